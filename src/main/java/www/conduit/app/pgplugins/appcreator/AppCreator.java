/*
 * Parses the app description into AppData and stores it on the application object, then starts the
 * activity for its navigation type. Both tab types share one activity.
 */
package www.conduit.app.pgplugins.appcreator;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import www.conduit.app.ConduitApp;
import www.conduit.app.pgplugins.appcreator.nav.GridNavActivity;
import www.conduit.app.pgplugins.appcreator.nav.ListNavActivity;
import www.conduit.app.pgplugins.appcreator.nav.TabNavActivity;

public class AppCreator
{
	/*------------------------------------------------------------------------------
	 *
	 * C'tor
	 * 
	 *------------------------------------------------------------------------------
	 */	
	public AppCreator(Activity activity,JSONObject appDataObj)
	{
		// Stored before any start call, because the launched activities read the app data back
		// from the application.
		AppData appData = new AppData(appDataObj);
		((ConduitApp)activity.getApplication()).setAppData(appData);

		Intent startIntent;
		
		int navType = appData.getNavType();
		// A navigation value outside 0 to 3 starts no activity, but the data stays stored.
		switch(navType)
		{
			case AppData.NAV_TAB:
			case AppData.NAV_TOP_TAB:
				startIntent = new Intent(activity,TabNavActivity.class);
				activity.startActivity(startIntent);
				break;
			case AppData.NAV_LIST:
				startIntent = new Intent(activity,ListNavActivity.class);
				activity.startActivity(startIntent);				
				break;
			case AppData.NAV_GRID:
				startIntent = new Intent(activity,GridNavActivity.class);
				activity.startActivity(startIntent);
				break;
		}
	}	
}
