/*
 * Application subclass that keeps a static reference to itself from onCreate until onTerminate.
 * That reference lets static helpers reach package resources and the cache directory. The static
 * lookups map resource names to ids by reflecting over the generated R class of the running
 * package. Instance fields hold shared app data, header and nav-bar views that other components
 * set and read. putAd hands the activity and container to Ads before asking its instance to place
 * an ad.
 */
package www.conduit.app;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;

import www.conduit.app.pgplugins.Ads;
import www.conduit.app.pgplugins.AppManager;
import www.conduit.app.pgplugins.appcreator.AppData;

public class ConduitApp extends Application {
	
	private AppData m_appData;
	private ViewGroup m_headerLayout;
	private View m_navBar;
	private static ConduitApp s_this;
	private AppManager m_appManager; 
	
	@Override
	public void onCreate() {
		super.onCreate();
		s_this = this;
	}
	
	@Override 
	public void onTerminate() {
		super.onTerminate();
		s_this = null;
	}
	
	public static int getDrawableResource(String name)
	{
		int id = 0;
		try {
			// Returns 0 when the name is not a field of the drawable group or when any reflective
			// step throws.
			id = getResourcesClass("drawable").getField(name).getInt(null); 
		} catch (Exception e) {}
		return id; 
	}
	
	private static Class<?> getResourcesClass(String resourcesName) throws Exception {
		ClassLoader loader = ConduitMainAct.class.getClassLoader();
		// R is loaded under the package name reported by s_this, so onCreate must already have
		// run.
		Class<?> myClass = loader.loadClass(s_this.getPackageName() + ".R");
		Class<?>[] classes = myClass.getClasses();
		for (Class<?> c : classes) {
			// Inner class names look like "R$id", so a suffix match picks the group. With no
			// match, null is returned, the caller's getField throws, and the caller yields 0.
			if (c.getName().endsWith(resourcesName)) {
				return c;
			}
		}
		return null;
	}
	
	public static int getId(String id) {
		int retVal = 0;

		try {
			retVal = getResourcesClass("id").getField(id).getInt(null);
		} catch (Exception e) {}

		return retVal;
	}

	public static int getLayout(String id) {
		int retVal = 0;

		try {
			retVal = getResourcesClass("layout").getField(id).getInt(null);
		} catch (Exception e) {}

		return retVal;
	}
	
	public AppData getAppData() {
		return m_appData;
	}

	public void setAppData(AppData appData) {
		this.m_appData = appData;
	}
	
	public void setHeaderLayout(ViewGroup layout) {
		m_headerLayout = layout;
	}
	
	public ViewGroup getHeaderLayout() {
		return m_headerLayout; 
	}
	
	public void setNavBar(View navBar) {
		m_navBar = navBar; 
	}
	
	public View getNavBar() {
		return m_navBar;
	}
	
	public void setAppManager(AppManager appManager) {
		m_appManager = appManager;
	}
	
	public void removeAllInfoBarButtons() {
		m_appManager.removeAllInfoBarButtons(null);
	}
	
	public void putAd(Activity activity, LinearLayout container) {
		// The activity and container are handed to Ads before getInstance. If getInstance returns
		// null, no ad is placed.
		Ads.setCurAct(activity);
		Ads.setAdContainer(container);
		Ads adsMan = Ads.getInstance();
		if( adsMan != null ) {
			adsMan.putAd();
		}
}
	
	public static File getCacheDirStat() {
		return s_this.getCacheDir();
	}

}
