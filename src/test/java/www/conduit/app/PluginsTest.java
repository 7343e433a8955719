/*
 * Drives each plugin through the same exec path the page script uses, then checks the PluginResult
 * and what the plugin did: JavaScript statements sent to the app's WebView, activities started,
 * window attributes, requested orientation and sensor listeners. Status 1 is OK and 4 is ERROR,
 * the ordinals of PluginResult.Status. The browser tests depend on call order: a link must be
 * opened before its browser activity is launched and before setRect or closeLink succeed, and only
 * one link may be open at a time.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

import www.conduit.app.pgplugins.appcreator.NativeComJSInterface;
import www.conduit.app.pgplugins.appcreator.PageActivity;
import www.conduit.app.pgplugins.exbrowse.FullScrExternalBrowser;
import www.conduit.app.pgplugins.exbrowse.ModalExternalBrowser;
import www.conduit.app.pgplugins.social.SharePageAct;

/** Browser, share, video, orientation, device info, close app and shake */
public class PluginsTest extends ConduitTestBase {
	/**
	 * Binary name of the browser's nested picture listener, with $ marking the nested class; once
	 * firstPicture has been given it, the loading dialog is expected to be gone.
	 */
	private static final String BROWSER_PICTURE = "www.conduit.app.pgplugins.exbrowse.BaseExternalBrowser$EBPictureListener";

	/**
	 * Arguments for openLink; the modal test adds isModal and rect to them.
	 */
	private static JSONObject link(String url) throws Exception {
		return new JSONObject().put("url", url).put("title", "Title").put("activityText", "Wait");
	}

	@Test
	public void fullScreenLinkReportsItsUrlsAndItsClose() throws Exception {
		// A cookie is set first so the next assertion can show that opening a SignOut.aspx link
		// empties the cookie store.
		CookieManager.getInstance().setCookie("http://social.example/", "a=b");
		assertEquals(1, exec("ExternalBrowser", "openLink", link("http://social.example/SignOut.aspx")).getInt("status"));
		assertFalse(CookieManager.getInstance().hasCookies());
		ActivityController<FullScrExternalBrowser> browser = launchNextController(FullScrExternalBrowser.class);
		WebView webView = findWebView(browser.get().getWindow().getDecorView());
		assertEquals("http://social.example/SignOut.aspx", lastUrl(webView));
		// The loading dialog shows from launch until the page's first picture arrives.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		firstPicture(browser.get(), BROWSER_PICTURE);
		assertFalse(progress.isShowing());

		// Each page start in the browser is reported to the app's page, with the URL JSON-quoted
		// so each / becomes \/.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://a.example/2", null);
		assertEquals("javascript:navigator.webBrowser.__onURLChangedEvent(\"http:\\/\\/a.example\\/2\");", lastUrl(m_appView));
		// Only one link may be open, so a second openLink fails with ERROR while the first browser
		// is still alive.
		JSONObject again = exec("ExternalBrowser", "openLink", link("http://a.example/"));
		assertEquals(4, again.getInt("status"));
		assertEquals("Link already open", again.getString("message"));

		assertEquals(1, exec("ExternalBrowser", "closeLink").getInt("status"));
		// The close is reported once the activity is torn down, with reason null when closeLink
		// ended it.
		browser.pause().stop().destroy();
		assertEquals("javascript:navigator.webBrowser.__onLinkClosed('null');", lastUrl(m_appView));
		assertEquals("Link not open", exec("ExternalBrowser", "closeLink").getString("message"));

		// the page closes its own window
		exec("ExternalBrowser", "openLink", link("http://a.example/"));
		browser = launchNextController(FullScrExternalBrowser.class);
		webView = findWebView(browser.get().getWindow().getDecorView());
		// When the page closes its own window the reason is window_close, and it is reported by
		// the time the browser pauses.
		shadowOf(webView).getWebChromeClient().onCloseWindow(webView);
		browser.pause();
		assertEquals("javascript:navigator.webBrowser.__onLinkClosed('window_close');", lastUrl(m_appView));
	}

	@Test
	@Config(qualifiers = "w640dp-h960dp-mdpi")
	public void modalLinkStandsInItsScaledRectangle() throws Exception {
		// With no modal link open, setRect has nothing to move and returns ERROR.
		assertEquals("Illegal state", exec("ExternalBrowser", "setRect", new JSONObject()).getString("message"));
		exec("ExternalBrowser", "openLink", link("http://a.example/").put("isModal", true)
				.put("rect", new JSONObject().put("left", 10).put("top", 20).put("width", 160).put("height", 240)));
		// The screen is 640x960 pixels at mdpi and the page sees half of each side, so every rect
		// value doubles: 10,20,160,240 becomes x 20, y 40, 320 by 480.
		ModalExternalBrowser browser = launchNext(ModalExternalBrowser.class);
		WindowManager.LayoutParams params = browser.getWindow().getAttributes();
		assertEquals(20, params.x);
		assertEquals(40, params.y);
		assertEquals(320, params.width);
		assertEquals(480, params.height);

		exec("ExternalBrowser", "setRect", new JSONObject().put("left", 0).put("top", 0).put("width", 320).put("height", 480));
		params = browser.getWindow().getAttributes();
		assertEquals(0, params.x);
		// A rect covering the page's full 320x480 fills the screen's 960 pixel height.
		assertEquals(960, params.height);

		// the display turned 90 degrees: the page's screen is 480x320
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		display.setWidth(960);
		display.setHeight(640);
		display.setRotation(Surface.ROTATION_90);
		// The doubling still holds after rotation: left 240 becomes x 480, and 240 by 320 becomes
		// 480 by 640.
		exec("ExternalBrowser", "setRect", new JSONObject().put("left", 240).put("top", 0).put("width", 240).put("height", 320));
		params = browser.getWindow().getAttributes();
		assertEquals(480, params.x);
		assertEquals(480, params.width);
		assertEquals(640, params.height);
	}

	@Test
	public void youTubeLinkOpensTheVideoAppAndReportsItsClose() throws Exception {
		exec("ExternalBrowser", "openLink", link("http://www.youtube.com/watch?v=1"));
		// YouTube links skip the built-in browser and go to a viewer that the main activity starts
		// for a result.
		ShadowActivity.IntentForResult video = shadowOf(m_main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, video.intent.getAction());
		assertEquals("http://www.youtube.com/watch?v=1", video.intent.getDataString());
		// The result reaches the plugin through DroidGap.onActivityResult, which calls the plugin
		// that started the activity; the close is then reported with reason null.
		shadowOf(m_main).receiveResult(video.intent, Activity.RESULT_OK, null);
		assertEquals("javascript:navigator.webBrowser.__onLinkClosed('null');", lastUrl(m_appView));

		// coming back to a page tells it too
		exec("AppManager", "createApp", appData(2, 0));
		exec("ExternalBrowser", "openLink", link("http://www.youtube.com/watch?v=2"));
		List<String> sent = loaded(m_appView);
		// Only statements sent after this point count, so an earlier onLinkClosed can't satisfy
		// the check.
		int before = sent.size();
		// Starting a PageActivity plays the return to a page; the close is expected among the
		// statements that follow.
		Robolectric.buildActivity(PageActivity.class).setup();
		assertTrue(sent.subList(before, sent.size()).contains("javascript:navigator.webBrowser.__onLinkClosed('null');"));
	}

	@Test
	public void sharePageOpensAndIsDismissed() throws Exception {
		exec("Social", "share");
		SharePageAct share = launchNext(SharePageAct.class);
		WebView webView = findWebView(share.getWindow().getDecorView());
		assertEquals("file:///android_asset/www/pages/share/index.html", lastUrl(webView));
		((NativeComJSInterface)shadowOf(m_appView).getJavascriptInterface("ComNative")).sendMessage("m;sharePageId:hi");
		idle();
		assertEquals("javascript:msgReceiverEventListener(\"hi\",'appbase')", lastUrl(webView));
		// links lead away from the page that holds the bridge, into the browser
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// The share page's own asset links stay in its WebView, while web links go to an
		// ACTION_VIEW activity instead.
		assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/www/pages/share/a.html"));
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://social.example/share"));
		assertEquals("http://social.example/share", nextStarted().getDataString());
		exec("Social", "dismissSharePage");
		assertTrue(share.isFinishing());
	}

	@Test
	public void videoPlayStartsTheViewer() throws Exception {
		exec("Video", "play", "http://v.example/a.mp4");
		Intent viewer = nextStarted();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("http://v.example/a.mp4", viewer.getDataString());
		assertEquals("video/*", viewer.getType());
	}

	@Test
	public void orientationLocksAndUnlocks() throws Exception {
		// 90 degrees locks landscape and 0 locks portrait; 45 is not an accepted angle, so it
		// fails with ERROR and leaves the last lock in place.
		exec("ConduitOrientation", "lockOrientation", 90);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, m_main.getRequestedOrientation());
		exec("ConduitOrientation", "lockOrientation", 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, m_main.getRequestedOrientation());
		assertEquals(4, exec("ConduitOrientation", "lockOrientation", 45).getInt("status"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, m_main.getRequestedOrientation());
		exec("ConduitOrientation", "unlockOrientation");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, m_main.getRequestedOrientation());
	}

	@Test
	public void deviceInfoGivesTheLanguageAndCloseAppFinishes() throws Exception {
		// The default locale is changed only for this call and restored in finally so that other
		// tests keep theirs; Germany's ISO 639-2 code is deu.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("deu", exec("ExDeviceInfo", "getExtendedDeviceInfo").getJSONObject("message").getString("language"));
		} finally {
			Locale.setDefault(locale);
		}
		exec("ConduitApp", "closeApp");
		assertTrue(m_main.isFinishing());
	}

	@Test
	public void shakeIsReportedWhileRegistered() throws Exception {
		SensorManager sensors = (SensorManager)m_main.getSystemService(Context.SENSOR_SERVICE);
		// a device without an accelerometer takes no listener
		shadowOf(sensors).setForceListenersToFail(true);
		assertEquals(4, exec("Gestures", "registerShake").getInt("status"));
		shadowOf(sensors).setForceListenersToFail(false);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		assertEquals(1, exec("Gestures", "registerShake").getInt("status"));
		// The first reading on its own reports no shake; the shake is reported only after a
		// second, very different reading, and idle runs the statement posted to the UI thread.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 0, 0}).build());
		assertFalse(lastUrl(m_appView).contains("shake"));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.8f, 0}).build());
		idle();
		assertEquals("javascript:navigator.gestures.shakeEvent();", lastUrl(m_appView));
		exec("Gestures", "unregisterShake");
		// unregisterShake removes the listener it registered, leaving the sensor manager with
		// none.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
