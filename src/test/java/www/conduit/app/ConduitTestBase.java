package www.conduit.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import www.conduit.app.pgplugins.appcreator.nav.AudioUIBinder;
import www.conduit.app.pgplugins.audio.AudioService;

/** Starts the app as the launcher does and plays the page script's part */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ConduitTestBase.RecordingWebView.class, ConduitTestBase.TargetSdkServiceIntents.class})
public abstract class ConduitTestBase {
	protected ConduitMainAct m_main;
	protected WebView m_appView;
	protected AudioService.LocalBinder m_audio;

	@Before
	public void startApp() {
		// a new process: no header player bound to an earlier service
		ReflectionHelpers.setStaticField(AudioUIBinder.class, "sInstance", null);
		// Bound before the main activity is built, so its bindService call finds this binder.
		m_audio = bindAudioService();
		m_main = Robolectric.buildActivity(ConduitMainAct.class).setup().get();
		m_appView = findWebView(m_main.getWindow().getDecorView());
	}

	/** Android connects the audio service when the app binds it */
	static AudioService.LocalBinder bindAudioService() {
		Application app = RuntimeEnvironment.getApplication();
		// The binder comes from the service's own onBind, so the test drives the same object the
		// app does.
		AudioService.LocalBinder binder = (AudioService.LocalBinder)Robolectric.setupService(AudioService.class).onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), binder);
		return binder;
	}

	/** Calls a plugin as the page's script does and returns its PluginResult */
	protected JSONObject exec(String service, String action, Object... args) throws Exception {
		// The args travel as a JSON array string, as from the script bridge; "cb" is the callback
		// id seen in callbackSuccess("cb",...).
		JSONObject result = new JSONObject(m_main.exec(service, action, "cb", new JSONArray(Arrays.asList(args)).toString()));
		// Runs the UI work the plugin posted, so callers can assert on it right away.
		idle();
		return result;
	}

	protected static void idle() {
		// Runs only tasks due now; delayed ones need idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String lastUrl(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** Every url that the WebView loaded */
	protected static List<String> loaded(WebView webView) {
		// Works only because RecordingWebView is registered in @Config.
		return ((RecordingWebView)Shadow.extract(webView)).m_urls;
	}

	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		private final List<String> m_urls = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String url) {
			// Recorded before super, so every url is kept and not only the last.
			m_urls.add(url);
			super.loadUrl(url);
		}
	}

	/** As Android: an implicit service intent is refused only from target SDK 21 on, the app's is below */
	@Implements(className = "android.app.ContextImpl")
	public static class TargetSdkServiceIntents extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
				super.validateServiceIntent(service);
			}
		}
	}

	// Depth first in child order, returning the first WebView found, or null when there is none.
	protected static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView)view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				WebView webView = findWebView(((ViewGroup)view).getChildAt(i));
				if (webView != null) {
					return webView;
				}
			}
		}
		return null;
	}

	/** The next activity that the app started */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Launches the next activity that the app started, as Android would */
	protected static <T extends Activity> T launchNext(Class<T> activityClass) {
		return launchNextController(activityClass).get();
	}

	protected static <T extends Activity> ActivityController<T> launchNextController(Class<T> activityClass) {
		Intent intent = nextStarted();
		// Fails at once when the app started some other activity.
		org.junit.Assert.assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(activityClass, intent).setup();
	}

	/** Draws the first picture of an activity's WebView, through its picture listener of that name */
	protected static void firstPicture(Activity activity, String listenerClass) throws Exception {
		// The listener is an inner class, so its only constructor takes the activity as its first
		// argument.
		java.lang.reflect.Constructor<?> constructor = Class.forName(listenerClass).getDeclaredConstructors()[0];
		constructor.setAccessible(true);
		WebView webView = findWebView(activity.getWindow().getDecorView());
		((WebView.PictureListener)constructor.newInstance(activity)).onNewPicture(webView, null);
	}

	/** App data as Conduit's page script hands it to createApp */
	protected static JSONObject appData(int layoutType, int appMode) throws Exception {
		// Page p1 is a local folder, and page p2 is an http url on port 1, where nothing answers;
		// both icons are empty.
		return new JSONObject().put("app_mode", appMode).put("activityText", "Loading...")
				.put("label", "My App").put("layoutType", layoutType)
				.put("background_image_url", "")
				.put("colors", new JSONObject().put("buttons", "#ff0000").put("background", "#8000ff00"))
				.put("pages", new JSONArray()
						.put(new JSONObject().put("pageFolder", "home").put("pageId", "p1").put("icon", "").put("label", "Home"))
						.put(new JSONObject().put("pageFolder", "http://127.0.0.1:1/news").put("pageId", "p2").put("icon", "").put("label", "News")));
	}
}
