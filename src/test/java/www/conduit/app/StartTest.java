/*
 * Checks the main activity's startup: the index page loads under a splash screen that hides when
 * the page finishes, the ComNative bridge is attached, exec reaches registered plugins, and the
 * WebView client keeps asset links while sending others to outside activities.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.WebViewClient;

import org.junit.Test;

import www.conduit.app.pgplugins.appcreator.NativeComJSInterface;

public class StartTest extends ConduitTestBase {
	@Test
	public void startLoadsIndexRegistersServicesAndKeepsFileLinks() throws Exception {
		assertEquals("file:///android_asset/www/index.html", lastUrl(m_appView));
		// the splash screen stands over the page until it has loaded
		ImageView splash = (ImageView)((ViewGroup)m_appView.getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertNotNull(splash.getDrawable());
		shadowOf(m_appView).getWebViewClient().onPageFinished(m_appView, lastUrl(m_appView));
		assertEquals(View.GONE, splash.getVisibility());
		assertTrue(shadowOf(m_appView).getJavascriptInterface("ComNative") instanceof NativeComJSInterface);

		// a name that ConduitMainAct registers reaches its plugin
		assertEquals(1, exec("ExDeviceInfo", "getExtendedDeviceInfo").getInt("status"));
		// An unknown service has no class name, so DroidGap.exec fails to load a plugin, catches
		// the exception and returns ERROR, ordinal 4.
		assertEquals(4, exec("Nobody", "anything").getInt("status"));

		WebViewClient client = shadowOf(m_appView).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(m_appView, "file:///android_asset/www/a.html"));
		// web pages open in the browser, away from the native bridge
		assertTrue(client.shouldOverrideUrlLoading(m_appView, "https://a.example/"));
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://a.example/", web.getDataString());
		// tel: links open the dialer with ACTION_DIAL rather than ACTION_VIEW.
		assertTrue(client.shouldOverrideUrlLoading(m_appView, "tel:123"));
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:123", dial.getDataString());
	}
}
