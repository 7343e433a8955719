/*
 * Main PhoneGap activity. It shows a splash screen, loads the bundled index.html into the DroidGap
 * WebView, and registers the native plugin classes under the service names that page scripts call.
 * It then installs a WebView client and a JavaScript bridge named ComNative. A static reference to
 * the current instance is set in onCreate and cleared in onDestroy or closeApp. Through it, other
 * code can close the app, change orientation or forward activity results without holding the
 * activity.
 */
package www.conduit.app;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.phonegap.DroidGap;

import www.conduit.app.pgplugins.AppManager;
import www.conduit.app.pgplugins.appcreator.NativeComJSInterface;

public class ConduitMainAct extends DroidGap {

	/**
	 * Each name/class pair maps a JavaScript service name to the fully qualified plugin class that
	 * addService registers for it.
	 */
	private static final String APP_CREATOR_PLUGIN = "AppManager";
	private static final String APP_CREATOR_PLUGIN_CLASS = "www.conduit.app.pgplugins.AppManager";
	private static final String DEVICE_INFO_PLUGIN = "ExDeviceInfo";
	private static final String DEVICE_INFO_PLUGIN_CLASS = "www.conduit.app.pgplugins.DeviceInfoEx";
	private static final String APP_PLUGIN = "ConduitApp";
	private static final String APP_PLUGIN_CLASS = "www.conduit.app.pgplugins.ConduitAppPlugin";
	private static final String GESTURES_PLUGIN = "Gestures";
	private static final String GESTURES_PLUGIN_CLASS = "www.conduit.app.pgplugins.Gestures";
	private static final String PUSH_NOTIFICATION_PLUGIN = "PushNotification";
	private static final String PUSH_NOTIFICATION_PLUGIN_CLASS = "www.conduit.app.pgplugins.PushNotification";
	private static final String EXTERNAL_BROWSER_PLUGIN = "ExternalBrowser";
	private static final String EXTERNAL_BROWSER_PLUGIN_CLASS = "www.conduit.app.pgplugins.ExternalBrowser";
	private static final String ORIENTATION_PLUGIN = "ConduitOrientation";
	private static final String ORIENTATION_PLUGIN_CLASS = "www.conduit.app.pgplugins.ConduitOrientation";
	private static final String ADS_PLUGIN = "Ads";
	private static final String ADS_PLUGIN_CLASS = "www.conduit.app.pgplugins.Ads";
	private static final String SOCIAL_PLUGIN = "Social";
	private static final String SOCIAL_PLUGIN_CLASS = "www.conduit.app.pgplugins.Social";
	private static final String AUDIO_PLUGIN = "ConduitMedia";
	private static final String AUDIO_PLUGIN_CLASS = "www.conduit.app.pgplugins.audio.ConduitAudio";
	private static final String VIDEO_PLUGIN = "Video";
	private static final String VIDEO_PLUGIN_CLASS = "www.conduit.app.pgplugins.audio.Video";

	/** This is the file name of the index html file we load in the WebView */
	private static final String INDEX_HTML = "file:///android_asset/www/index.html";

	/**
	 * Holds the most recently created instance. The static methods below dereference it, so they
	 * need an activity that has passed onCreate and not yet reached onDestroy.
	 */
	private static ConduitMainAct s_thisActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set the static class member for future use
		s_thisActivity = this;

		// The reference is assigned before super.onCreate, so it is already set during DroidGap's
		// own setup.
		super.onCreate(savedInstanceState);

		// Add the proper splash screen to the DroidGap class splash screen
		super.setIntegerProperty("splashscreen", ConduitApp.getDrawableResource("splash_screen"));

		// Load the index html file
		super.loadUrl(INDEX_HTML);
		
		super.addService(DEVICE_INFO_PLUGIN, DEVICE_INFO_PLUGIN_CLASS);
		super.addService(APP_PLUGIN, APP_PLUGIN_CLASS);
		super.addService(GESTURES_PLUGIN, GESTURES_PLUGIN_CLASS);
		super.addService(PUSH_NOTIFICATION_PLUGIN, PUSH_NOTIFICATION_PLUGIN_CLASS);
		super.addService(EXTERNAL_BROWSER_PLUGIN, EXTERNAL_BROWSER_PLUGIN_CLASS);
		super.addService(ORIENTATION_PLUGIN, ORIENTATION_PLUGIN_CLASS);
		super.addService(APP_CREATOR_PLUGIN, APP_CREATOR_PLUGIN_CLASS);
		super.addService(ADS_PLUGIN, ADS_PLUGIN_CLASS);
		super.addService(SOCIAL_PLUGIN, SOCIAL_PLUGIN_CLASS);
		super.addService(AUDIO_PLUGIN, AUDIO_PLUGIN_CLASS);
		super.addService(VIDEO_PLUGIN, VIDEO_PLUGIN_CLASS);
		
		// Replaces the default client so that file URLs stay in appView; see ConduitWebViewClient
		// below.
		super.setWebViewClient(appView, new ConduitWebViewClient(this));

		// Exposes a NativeComJSInterface, bound to the same appView, to page scripts as the global
		// object ComNative.
		appView.addJavascriptInterface(new NativeComJSInterface("appbase", appView, this, false), "ComNative");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume registers this activity with AppManager as the current page, including a
		// return from another screen.
		AppManager.setCurrentPage(this);
		
	}

	/**
	 * Close the app.
	 */
	public static void closeApp(){
		// The reference is cleared after finishing, so a second call before another onCreate finds
		// it null.
		s_thisActivity.finish();
		s_thisActivity = null;
	}

	public static void setRequestedOrientationStat(int requestedOrientation) {
		s_thisActivity.setRequestedOrientation(requestedOrientation);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		s_thisActivity = null;
	}
	
	public static void onActivityResultStat(int requestCode, int resultCode, Intent intent) {
		// Lets code without the activity reference deliver a result into this instance's
		// onActivityResult handling.
		s_thisActivity.onActivityResult(requestCode, resultCode, intent);
	}

	// WebView client that keeps file URLs inside the app WebView, which holds the native bridge
	private class ConduitWebViewClient extends DroidGap.GapViewClient {

		private static final String FILE_PREFIX = "file://";

		public ConduitWebViewClient (DroidGap dg) {
			super(dg);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// File URLs load in the WebView; web pages and other schemes go to DroidGap, which opens their app
			if (url.startsWith(FILE_PREFIX)) {
				// Returning false makes the WebView load the URL itself, keeping local pages such
				// as index.html in this view.
				return false;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}

	}
}
