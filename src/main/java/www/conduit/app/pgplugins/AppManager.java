/*
 * A PhoneGap plugin through which JavaScript controls the app shell: it builds the app, switches
 * pages, and shows, hides or changes buttons on the header and navigation bars. Most actions post
 * a Runnable to the UI thread and return NO_RESULT with the callback kept open. The Runnable later
 * answers through success or error with the same callback id. The two visibility queries answer at
 * once on the calling thread. setWaitingPage stores a page and asks JavaScript to show it, and a
 * later "showPage" action loads that stored page. So setWaitingPage must come before showPage.
 */
package www.conduit.app.pgplugins;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import java.io.InputStream;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.conduit.app.ConduitApp;
import www.conduit.app.ImageDownloader;
import www.conduit.app.pgplugins.appcreator.AppCreator;
import www.conduit.app.pgplugins.appcreator.PageActivity;

public class AppManager extends Plugin {
	/* App Manager constants */
	private static final String CREATE_APP = "createApp";
	private static final String SHOW_PAGE = "showPage";
	
	/* Header constant */
	private static final String ADD_INFO_BAR_BUTTON = "addInfoBarButton";
	private static final String REMOVE_INFO_BAR_BUTTON = "removeInfoBarButton";
	private static final String REMOVE_ALL_INFO_BAR_BUTTONS = "removeAllInfoBarButtons";	
	private static final String HIDE_INFO_BAR = "hideInfoBar";
	private static final String SHOW_INFO_BAR = "showInfoBar";
	private static final String TOGGLE_INFO_BAR = "toggleInfoBar";
	/**
	 * Action names are matched exactly, spelling included, against the strings the JavaScript side
	 * sends.
	 */
	private static final String IS_INFO_BAR_VISIBLE = "isInfoBarVisable";
	
	/* Navigation Bar constants */
	private static final String HIDE_NAV_BAR = "hideNavigationBar";
	private static final String SHOW_NAV_BAR = "showNavigationBar";
	private static final String TOGGLE_NAV_BAR = "toggleNavigationBar";
	private static final String IS_NAV_BAR_VISIBLE = "isNavigationBarVisable";
	
	private static AppManager s_instance;
	
	private static Activity s_currentPage;
	
	/**
	 * Set only by setWaitingPage and read by showPage.
	 */
	private PageActivity m_waitingPage;
	
	public AppManager() {
		s_instance = this;
	}
	
	public static AppManager getInstance() {
		return s_instance;
	}
	
	@Override
	public PluginResult execute(String action, JSONArray args, String executeCallbackId) {
		// Keeping the callback open is what lets the posted Runnable's later success or error
		// reach the JavaScript caller. If argument parsing throws, for example from args.getInt on
		// a missing entry, the result is ERROR and nothing is posted.
		PluginResult result;
		
		try {
			/* App Manager */
			if(action.equals(CREATE_APP)) {
				createApp(args.getJSONObject(0), executeCallbackId);
				result = new PluginResult(Status.NO_RESULT);
				result.setKeepCallback(true);
			} else if (action.equals(ADD_INFO_BAR_BUTTON)) {
				// Arguments are, in order: button id, icon URL or asset path, and true for the
				// left side.
				addInfoBarButton(args.getInt(0), args.getString(1), args.getBoolean(2),
						executeCallbackId);
				
				result = new PluginResult(PluginResult.Status.NO_RESULT);
				result.setKeepCallback(true);
			} else if (action.equals(REMOVE_INFO_BAR_BUTTON)) {
				removeInfoBarButton(args.getInt(0), executeCallbackId);
				
				result = new PluginResult(PluginResult.Status.NO_RESULT);
				result.setKeepCallback(true);
			} else if (action.equals(REMOVE_ALL_INFO_BAR_BUTTONS)) {
				removeAllInfoBarButtons(executeCallbackId);
				
				result = new PluginResult(PluginResult.Status.NO_RESULT);
				result.setKeepCallback(true);
			} else if (action.equals(HIDE_INFO_BAR)) {
				hideInfoBar(executeCallbackId);
				
				result = new PluginResult(PluginResult.Status.NO_RESULT);
				result.setKeepCallback(true);
			} else if (action.equals(SHOW_INFO_BAR)){
				showInfoBar(executeCallbackId);
				
				result = new PluginResult(PluginResult.Status.NO_RESULT);
				result.setKeepCallback(true);
			} else if (action.equals(TOGGLE_INFO_BAR)){
				toggleInfoBar(executeCallbackId);
				
				result = new PluginResult(PluginResult.Status.NO_RESULT);
				result.setKeepCallback(true);
			} else if (action.equals(IS_INFO_BAR_VISIBLE)) {
				result = isInfoBarVisable();
				
			} else if (action.equals(HIDE_NAV_BAR)) {
				hideNavigationBar(executeCallbackId);
				
				result = new PluginResult(PluginResult.Status.NO_RESULT);
				result.setKeepCallback(true);
			} else if (action.equals(SHOW_NAV_BAR)) {
				showNavigationBar(executeCallbackId);
				
				result = new PluginResult(PluginResult.Status.NO_RESULT);
				result.setKeepCallback(true);			
			} else if (action.equals(TOGGLE_NAV_BAR)) {
				toggleNavigationBar(executeCallbackId);
				
				result = new PluginResult(PluginResult.Status.NO_RESULT);
				result.setKeepCallback(true);
			} else if (action.equals(IS_NAV_BAR_VISIBLE)) {
				result = isNavigationBarVisable();
	
			} else if (action.equals(SHOW_PAGE)){
				showPage(executeCallbackId);
				
				result = new PluginResult(PluginResult.Status.NO_RESULT);
				result.setKeepCallback(true);	
			} else {
				result = new PluginResult(Status.ERROR);
			}
		}
		catch (Exception e) {
			result = new PluginResult(Status.ERROR);
		}
		
		return result;
	}

	private void showPage(final String callbackId) {
		final AppManager manager = this; 
		Runnable takeShowPage = new Runnable() {
			public void run() {
				// This needs m_waitingPage to be set. The Runnable has no catch, so a null page
				// throws on the UI thread and OK is never sent.
				m_waitingPage.loadUrl();
				
				manager.success(new PluginResult(Status.OK), callbackId);
			}
		};
		
		ctx.runOnUiThread(takeShowPage);
	}

	private void showInfoBar(final String callbackId) {
		final AppManager manager = this; 
		Runnable takeShowInfoBar = new Runnable() {
			public void run() {
				ViewGroup infoBar = ((ConduitApp)ctx.getApplication()).getHeaderLayout();
				
				infoBar.setVisibility(View.VISIBLE);
				manager.success(new PluginResult(Status.OK), callbackId);
			}
		};
		
		ctx.runOnUiThread(takeShowInfoBar);
	}

	private void hideInfoBar(final String callbackId) {
		final AppManager manager = this; 
		Runnable takeHideInfoBar = new Runnable() {
			public void run() {
				ViewGroup infoBar = ((ConduitApp)ctx.getApplication()).getHeaderLayout();
				
				infoBar.setVisibility(View.GONE);
				
				manager.success(new PluginResult(Status.OK), callbackId);
			}
		};
		
		ctx.runOnUiThread(takeHideInfoBar);
	}

	private void toggleInfoBar(final String callbackId) {
		final AppManager manager = this;
		Runnable takeToggleInfoBar = new Runnable() {
			public void run() {
				ViewGroup infoBar = ((ConduitApp)ctx.getApplication()).getHeaderLayout();
				
				// Anything not VISIBLE, including INVISIBLE, becomes VISIBLE.
				infoBar.setVisibility(infoBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

				manager.success(new PluginResult(PluginResult.Status.OK), callbackId);
			}
		};
		
		ctx.runOnUiThread(takeToggleInfoBar);
		
	}
	
	/**
	 * Not posted to the UI thread: the boolean is returned directly as the result value.
	 */
	private PluginResult isInfoBarVisable() {
		boolean isVisible;
		ViewGroup infoBar = ((ConduitApp)ctx.getApplication()).getHeaderLayout();
		
		isVisible = (infoBar.getVisibility() == View.VISIBLE);
		
		return new PluginResult(PluginResult.Status.OK, isVisible);
	}

	private void showNavigationBar(final String callbackId) {
		final AppManager manager = this; 
		Runnable takeShowNavBar = new Runnable() {
			public void run() {
				View navigationBar = ((ConduitApp)ctx.getApplication()).getNavBar();			
				// Without a navigation bar, nothing changes but OK is still reported.
				if(navigationBar != null) {
					navigationBar.setVisibility(View.VISIBLE);
				}
				
				manager.success(new PluginResult(PluginResult.Status.OK), callbackId);
			}
		};

		ctx.runOnUiThread(takeShowNavBar);
	}

	private void hideNavigationBar(final String callbackId) {
		final AppManager manager = this; 
		Runnable takeHideNavBar = new Runnable() {
			public void run() {
				View navigationBar = ((ConduitApp)ctx.getApplication()).getNavBar();			
				if(navigationBar != null) {
					navigationBar.setVisibility(View.GONE);
				}
				
				manager.success(new PluginResult(PluginResult.Status.OK), callbackId);
			}
		};

		ctx.runOnUiThread(takeHideNavBar);
		
	}

	private void toggleNavigationBar(final String callbackId) {
		final AppManager manager = this;
		Runnable takeToggleNavBar = new Runnable() {
			public void run() {
				View navigationBar = ((ConduitApp)ctx.getApplication()).getNavBar();			
				if(navigationBar != null) {
					navigationBar.setVisibility(navigationBar.getVisibility() 
							== View.VISIBLE ? View.GONE : View.VISIBLE);
				}
				manager.success(new PluginResult(PluginResult.Status.OK), callbackId);
			}
		};
		
		ctx.runOnUiThread(takeToggleNavBar);
	}

	private PluginResult isNavigationBarVisable(){
		// This stays false when the application has no navigation bar.
		boolean isNavBarVisable = false;
		View navigationBar = ((ConduitApp)ctx.getApplication()).getNavBar();			
		if(navigationBar != null) {
			isNavBarVisable =  (navigationBar.getVisibility() == View.VISIBLE);
		}
		
		return new PluginResult(PluginResult.Status.OK, isNavBarVisable);
	}
	
	/**
	 * The button is hidden, not removed, so it keeps its id and its place in the header. A missing
	 * id is swallowed and still reported as OK.
	 */
	private void removeInfoBarButton(final int id, final String callbackId) {
		final AppManager manager = this; 
		Runnable takeRemoveInfoBarButton = new Runnable() {
			public void run() {
				try {
					ViewGroup headerLayout = ((ConduitApp)ctx.getApplication()).getHeaderLayout();
					headerLayout.findViewById(id).setVisibility(View.GONE);
				}catch(Exception e) {
				}
				
				manager.success(new PluginResult(PluginResult.Status.OK), callbackId);
			}
		};
		
		ctx.runOnUiThread(takeRemoveInfoBarButton);
	}
		
	/**
	 * A null callbackId skips the reply. If the header layout is null, no reply is sent and the
	 * kept callback stays pending.
	 */
	public void removeAllInfoBarButtons(final String callbackId){
		final AppManager manager = this;
		Runnable takeRemoveInfoBarButtons = new Runnable() {
			public void run() {
				ViewGroup headerLayout = ((ConduitApp)ctx.getApplication()).getHeaderLayout();
				if(headerLayout != null) {
					LinearLayout header = (LinearLayout)headerLayout.findViewById(ConduitApp.getId("header_right_layout"));
					header.removeAllViews();
					header = (LinearLayout)headerLayout.findViewById(ConduitApp.getId("header_left_layout"));
					header.removeAllViews();
					
					if(callbackId != null){
						manager.success(new PluginResult(PluginResult.Status.OK), callbackId);
					}
				}
			}
		};
		
		ctx.runOnUiThread(takeRemoveInfoBarButtons);
	}
	
	private void addInfoBarButton(final int buttonId, final String iconUrl, final boolean isLeftButton,
			final String callbackId) throws Exception {
		final AppManager manager = this; 
		
		Runnable takeAddInfoBarButton = new Runnable() {
			
			public void run() {
				try {
					ImageView buttonImageView = new ImageView(ctx);
					
					// Remote icons go to the image downloader. Anything else is read as an asset
					// path under "www/" after normalizing, for example "img/../icons/a.png"
					// becomes "www/icons/a.png". A path that is not a valid URI throws and is
					// reported as an error.
					if(iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
						ImageDownloader.getInstance().download(iconUrl, buttonImageView, false);
					}
					else {
						URI uri = new URI("www/" + iconUrl);
						String url = uri.normalize().getPath();
						InputStream btnStream = ctx.getAssets().open(url);
						Bitmap btnBmp = BitmapFactory.decodeStream(btnStream);
						btnStream.close();
						// DENSITY_DEFAULT (160) marks the asset bitmap as medium density, so it is
						// scaled against the screen density when drawn.
						btnBmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
						buttonImageView.setImageBitmap(btnBmp);
					}
					
					// The id is what removeInfoBarButton later looks up with findViewById.
					buttonImageView.setId(buttonId);
					buttonImageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					buttonImageView.setOnClickListener(new View.OnClickListener() {
	    		    	
						// Built once with the id in place. For id 7, the string is
						// conduitApi.__BCAPI.app.infoBarBtnClicked(7).
						private final String JS_FUNCTION = "conduitApi.__BCAPI.app.infoBarBtnClicked(" + buttonId + ")";
	    		    	
						public void onClick(View v) {
	    		    		ctx.sendJavascript(JS_FUNCTION);
	    		    	}
	    		    });
	    		    
					ViewGroup headerLayout = ((ConduitApp)ctx.getApplication()).getHeaderLayout();
					LinearLayout header = (LinearLayout)headerLayout.findViewById(isLeftButton ? 
	    		    				ConduitApp.getId("header_left_layout") : ConduitApp.getId("header_right_layout"));
					
                    header.addView(buttonImageView);
	    		    
	    		    // The reply carries buttonId so JavaScript can match it with later remove
	    		    // calls.
	    		    manager.success(new PluginResult(PluginResult.Status.OK, buttonId), callbackId);
				}
				catch(Exception e){
					manager.error(new PluginResult(PluginResult.Status.ERROR), callbackId);
				}
			}
		};
		
		ctx.runOnUiThread(takeAddInfoBarButton);
	}
	
	private void createApp(final JSONObject appDataObj, final String callbackId) throws JSONException {
		((ConduitApp)ctx.getApplication()).setAppManager(this);
		
		final AppManager manager = this;
		Runnable takeCreateApp = new Runnable() {
			public void run() {
				// Building AppCreator with the activity and the app data is the whole step; the
				// object is not kept.
				new AppCreator(ctx, appDataObj);
				manager.success(new PluginResult(PluginResult.Status.OK), callbackId);
			}
		};
		
		ctx.runOnUiThread(takeCreateApp);
	}
	
	/**
	 * Static, so it is shared by every AppManager instance and read without any instance.
	 */
	public static void setCurrentPage(Activity page) {
		s_currentPage = page;
	}
	
	public static Activity getCurrentPage() {
		return s_currentPage;
	}
	
	public void setWaitingPage(PageActivity page, String pageId) {
		m_waitingPage = page;
		
	    final String JS_FUNCTION = "appbase.showPage(%s, 0);";

		// The page id is passed as a quoted JSON string, and a null id becomes "null".
		sendJavascript(String.format(JS_FUNCTION, JSONObject.quote(String.valueOf(pageId))));

	}
	
	public void resetExperience() {
		sendJavascript("Experience.reset();");
	}
}
