/*
 * Lets page JavaScript open a link in a full-screen or modal in-app browser activity, resize the
 * modal one and close it, while URLs with the video prefix go to the system viewer instead. The
 * open browser activity is the shared state: setExternalBrowserActivity stores it, onLinkClosed
 * clears it, openLink refuses while it is set, and setRect also needs the modal flag. URL changes
 * and closes reach the page as JavaScript calls through sendJavascript.
 */
package www.conduit.app.pgplugins;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Display;
import android.view.Surface;
import android.webkit.CookieManager;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.conduit.app.pgplugins.appcreator.PageActivity;
import www.conduit.app.pgplugins.exbrowse.BaseExternalBrowser;
import www.conduit.app.pgplugins.exbrowse.ExternalBrowserListenerItf;
import www.conduit.app.pgplugins.exbrowse.FullScrExternalBrowser;
import www.conduit.app.pgplugins.exbrowse.ModalExternalBrowser;

public class ExternalBrowser extends Plugin implements ExternalBrowserListenerItf {
	private static final String OPEN_LINK = "openLink";
	private static final String CLOSE_LINK = "closeLink";
	private static final String SET_RECT = "setRect";
	
	private static final int ACTIVITY_START_REQUEST_CODE = 0x1;
	private static final int YOUTUBE_ACTIVITY_REQUEST_CODE = 0x2;
	
	private static final String YOUTUBE_PREFIX = "http://www.youtube.com";
	
	// size of the html screen the rectangles are given in
	private static final int SCR_WIDTH = 320;
	private static final int SCR_HEIGHT = 480;
	
	/**
	 * Holds the most recently constructed instance so other classes can reach the plugin through
	 * getInstance; null until one is constructed.
	 */
	private static ExternalBrowser s_instance;
	
	/**
	 * The browser activity currently shown; null means no link is open.
	 */
	private BaseExternalBrowser m_externalBrowserAct = null;
	private boolean m_isModal = false;
	
	/**
	 * PhoneGap's plugins contructor
	 */
	public ExternalBrowser() {
		s_instance = this;
	}
	
	public static ExternalBrowser getInstance() {
		return s_instance;
	}

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		// Unknown actions, and a JSONException from a missing argument, fall through to a plain
		// ERROR result.
		try {
			if (action.equals(OPEN_LINK)) {
				return openLink(args.getJSONObject(0));
			}
			else if (action.equals(CLOSE_LINK)) {
				return closeLink();
			}
			else if (action.equals(SET_RECT)) {
				return setRect(args.getJSONObject(0));
			}
		}
		catch (JSONException e) {
		}
		
		return new PluginResult(Status.ERROR);
	}
		
	/**
	 * Scales a rectangle from HTML coordinates to device pixels; returns null when rectObj is null
	 * or lacks any of left, top, width or height.
	 */
	private Rect parseRectangle(JSONObject rectObj)
	{
		Rect retVal = null;

		if (rectObj != null) {
			try {
				// need to take the device screen to html screen ratio
		        Display display = ctx.getWindowManager().getDefaultDisplay();
		        int displayWidth = display.getWidth();
		        int displayHeight = display.getHeight();
				
		        int htmlWidth, htmlHeight;   
		        
		        // In landscape the HTML space is 480x320, so the reference sizes are swapped to
		        // match the display's axes.
		        int orientation = display.getOrientation();
			    if ((orientation == Surface.ROTATION_0)
			    ||  (orientation == Surface.ROTATION_180)) {
			    	htmlWidth = SCR_WIDTH;
			    	htmlHeight = SCR_HEIGHT;
			    }
			    else {
	                htmlWidth = SCR_HEIGHT;
	                htmlHeight = SCR_WIDTH;
			    }
				 
			    float precentX, precentY;
			    // Example: a 480x800 portrait display gives ratios 1.5 and about 1.667, so left
			    // 10, top 20, width 100, height 50 becomes Rect(15, 33, 165, 116) after rounding
			    // each value.
			    precentX = (float)displayWidth / htmlWidth;
			    precentY = (float)displayHeight / htmlHeight;
		
			    int left = Math.round(rectObj.getInt("left") * precentX);
			    int top = Math.round(rectObj.getInt("top") * precentY);
			    int rectWidth = Math.round(rectObj.getInt("width") * precentX);
			    int rectHeight = Math.round(rectObj.getInt("height") * precentY);
			    retVal = new Rect(left, top, left + rectWidth, top + rectHeight);
			}
			catch (JSONException e) {
			}
		}
		
		return retVal;
	}
	
	private PluginResult setRect(JSONObject rectObj) {
		PluginResult retVal;
		// The do-while(false) lets a failed check break out to the single return.
		do {
			// this function is only available for a modal external browser that hasn't been closed
			if ((m_externalBrowserAct == null) || (m_isModal == false)) {
				retVal = new PluginResult(Status.ERROR, "Illegal state");
				break;
			}	
			
			Rect rect = parseRectangle(rectObj);
			
			if (rect == null) {
				retVal = new PluginResult(Status.ERROR, "Illegal arguments");
			}
			else {
				m_externalBrowserAct.setRectangle(rect);
				retVal = new PluginResult(Status.OK);				
			}
		} while (false);
		
		return retVal;
	}
	
	private PluginResult closeLink() {
		PluginResult retVal;
		do {
			if (m_externalBrowserAct == null) {
				retVal = new PluginResult(Status.ERROR, "Link not open");
				break;
			}
			
			// Only asks the activity to finish; the stored reference is not cleared here,
			// onLinkClosed is what clears it.
			m_externalBrowserAct.finish();
			retVal = new PluginResult(Status.OK);
		} while (false);
		
		return retVal;
	}
	
	private PluginResult openLink(JSONObject linkObj) {
		PluginResult retVal;
		do {
			if (m_externalBrowserAct != null) {
				// link already shown
				retVal = new PluginResult(Status.ERROR, "Link already open");
				break;
			}
			
			String url = null;
			String activityText = null;
			String title = "";
			Rect rect = null;
			
			// Reset before parsing so a video open or a parse error leaves the flag false.
			m_isModal = false;
			try {
				// need to parse with getString and not optString, because there is no default value
				url = linkObj.getString("url");
				
				// This one exact URL first clears every cookie in the app's CookieManager, then is
				// opened like any other.
				if (url.equals("http://social.example/SignOut.aspx")) {
					CookieManager cm = CookieManager.getInstance();
					cm.removeAllCookie();
				}
				
				// These URLs leave the app: no browser activity is stored, and the return arrives
				// in onActivityResult with YOUTUBE_ACTIVITY_REQUEST_CODE.
				if (url.startsWith(YOUTUBE_PREFIX)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					ctx.startActivityForResult(this, intent, YOUTUBE_ACTIVITY_REQUEST_CODE);
					// set listener so that we know when back button is pressed
					PageActivity.setExternalBrowserListener(this);
					// return OK here
					retVal = new PluginResult(Status.OK);
					break;
				}
				
				// optString and optBoolean give empty strings and false for absent keys, so only
				// url is required.
				activityText = linkObj.optString("activityText");
				title = linkObj.optString("title");
				m_isModal = linkObj.optBoolean("isModal");
				// get rectangle
				if (m_isModal) {
					JSONObject rectObj = linkObj.optJSONObject("rect");
					rect = parseRectangle(rectObj);
				}
			}
			catch (JSONException e) {
				retVal = new PluginResult(Status.ERROR);
				break;
			}

			Intent intent = new Intent();
			if (m_isModal) {
				intent.setClass(ctx, ModalExternalBrowser.class);
				// Without a valid rect the modal activity gets no dimentions extra; the extra
				// holds left, top, width and height in device pixels.
				if (rect != null) {
					// put rectangle in extra data of the intent
					intent.putExtra("dimentions", new int[] {rect.left, rect.top, rect.width(), rect.height()});
				}
			}
			else {
				intent.setClass(ctx, FullScrExternalBrowser.class);
			}
			
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			intent.putExtra("activityText", activityText);
			ctx.startActivityForResult(this, intent, ACTIVITY_START_REQUEST_CODE);
			retVal = new PluginResult(Status.OK);
		} while (false);
		
		return retVal;
	}
	
	

	@Override
	public void onURLLoad(String url) {
		// JSONObject.quote turns the URL into a quoted, escaped JavaScript string literal.
		String jsStr = "navigator.webBrowser.__onURLChangedEvent(" + JSONObject.quote(url) + ");";
		sendJavascript(jsStr);
	}

	public void setExternalBrowserActivity(BaseExternalBrowser pageActivity) {
		m_externalBrowserAct = pageActivity;
	}

	@Override
	public void onLinkClosed(String closeReason, boolean isExternalActivity) {

		// an external activity (youtube) is always reported, the own browser only while it is open
		if (!isExternalActivity && m_externalBrowserAct == null) {
			return;
		}
		
		// Clearing the reference allows the next openLink and makes later own-browser reports
		// no-ops.
		m_externalBrowserAct = null;
		PageActivity.setExternalBrowserListener(null);
		
		String jsStr = "navigator.webBrowser.__onLinkClosed('" + closeReason + "');";
		sendJavascript(jsStr);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the video viewer's return is handled; results for ACTIVITY_START_REQUEST_CODE are
		// ignored here.
		if (requestCode == YOUTUBE_ACTIVITY_REQUEST_CODE) {
			onLinkClosed(null, true);
		}
	}

}
