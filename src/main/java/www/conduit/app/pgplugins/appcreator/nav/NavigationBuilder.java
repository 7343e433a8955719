/*
 * Fills a navigation screen once, from its constructor. It places an ad in the screen's ad
 * container, then adds one entry per page in the app data, and each entry opens the page activity
 * with that page's index. A null page array adds nothing, and a page whose data throws is skipped
 * while the others are still added.
 */
package www.conduit.app.pgplugins.appcreator.nav;

import android.content.Intent;
import android.widget.LinearLayout;

import org.json.JSONException;

import www.conduit.app.ConduitApp;
import www.conduit.app.pgplugins.AppManager;
import www.conduit.app.pgplugins.appcreator.AppData;
import www.conduit.app.pgplugins.appcreator.PageActivity;

public class NavigationBuilder {
	NavigationActivityItf m_navActivityItf;

	public NavigationBuilder(NavigationActivityItf navActivityItf){
		m_navActivityItf = navActivityItf;
		ConduitApp conduitApp = (ConduitApp)m_navActivityItf.getActivity().getApplication();
        
		AppData appData = conduitApp.getAppData();
		LinearLayout adContainer = m_navActivityItf.getAdContainer();
		conduitApp.putAd(m_navActivityItf.getActivity(), adContainer);

		int pageArrLen = 0;
		AppData.PageData pages[] = appData.getPages();
		if(pages != null){
			pageArrLen = pages.length;
		}
		
		for(int i=0; i<pageArrLen; i++){
			try{
			    String pageIconUrl = pages[i].getIconUrl();
			    String pageLabel = pages[i].getLabel();
			    navActivityItf.addPage(createIntent(i), pageIconUrl, pageLabel);
			}catch(Exception e){
			}
		}
		
	}
	
    /**
     * Registers the built screen as the current page.
     */
    public void onResume() {
        AppManager.setCurrentPage(m_navActivityItf.getActivity());
    }	

    
	private Intent createIntent(int nIndex) throws JSONException{
	    Intent intent = new Intent(m_navActivityItf.getActivity(), PageActivity.class);
		// The index is the page's position in the app data array, so it matches only while that
		// array keeps the same order.
		intent.putExtra("index", nIndex);
		return intent;
	}
	
}
