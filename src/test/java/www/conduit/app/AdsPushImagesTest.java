/*
 * Drives the Ads and PushNotification plugins, createApp and the image loading through exec from
 * ConduitTestBase, then checks what reaches the views, the app WebView's last url and the
 * notification manager. Each test builds an app from appData, launches the navigation activity
 * that createApp started, and feeds plugin calls or broadcasts. It idles the main looper after
 * each step so that posted work runs before the asserts. Images are polled for, because their
 * drawable is set some time after the row view is built.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import www.conduit.app.pgplugins.appcreator.PageActivity;
import www.conduit.app.pgplugins.appcreator.nav.ListNavActivity;

/** Ads, push notifications and images */
public class AdsPushImagesTest extends ConduitTestBase {
	/**
	 * Common start of every push event url that the app view loads; each assert appends the event
	 * type and its fields.
	 */
	private static final String PUSH_EVENT = "javascript:navigator.pushNotification.__pushNotifEvent({type:";

	/**
	 * Idling after the send lets the receivers run and their loadUrl be recorded before the caller
	 * reads lastUrl.
	 */
	private void broadcast(Intent intent) {
		m_main.sendBroadcast(intent);
		idle();
	}

	/**
	 * Polls at most 500 times with 10 ms sleeps, about 5 s in all, and idles each round so that a
	 * bitmap posted to the main thread gets set; on timeout it returns quietly and leaves the
	 * failure to the caller's assert.
	 */
	private static void waitForImage(ImageView view) throws InterruptedException {
		for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
			Thread.sleep(10);
			idle();
		}
	}

	@Test
	public void adsGoIntoTheCurrentAndEachNewContainer() throws Exception {
		// layoutType 2 gives a list app, so the next started activity is ListNavActivity, which
		// holds list_ad_container.
		exec("AppManager", "createApp", appData(2, 0));
		ListNavActivity list = launchNext(ListNavActivity.class);
		// A plain string where a JSON object is expected answers status 4 and shows no ad.
		assertEquals(4, exec("Ads", "displayAd", "not an ad").getInt("status"));
		// displayType 1 is a text ad: the container ends with two children, the first a TextView
		// holding the ad's text.
		exec("Ads", "displayAd", new JSONObject().put("displayType", 1).put("link", "http://ad.example/").put("text", "Buy"));
		LinearLayout container = (LinearLayout)list.findViewById(ConduitApp.getId("list_ad_container"));
		assertEquals(2, container.getChildCount());
		assertEquals("Buy", ((TextView)container.getChildAt(0)).getText().toString());
		// The click hands link and text to the app script, with the slashes escaped as JSON writes
		// them.
		container.performClick();
		assertEquals("javascript:AdsController.onAdClick(\"http:\\/\\/ad.example\\/\",\"Buy\")", lastUrl(m_appView));

		// displayType 2 replaces the text ad with an image ad, leaving a single child; its image
		// url points at port 1, so nothing loads.
		exec("Ads", "displayAd", new JSONObject().put("displayType", 2).put("link", "http://ad.example/").put("imageUrl", "http://127.0.0.1:1/ad.png"));
		assertEquals(1, container.getChildCount());
		// A page opened after the ad was set also shows it, as an ImageView first in its own
		// container.
		PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
		LinearLayout pageContainer = (LinearLayout)page.findViewById(ConduitApp.getId("page_ad_container"));
		assertTrue(pageContainer.getChildAt(0) instanceof ImageView);
	}

	@Test
	public void pushRegistersAndTurnsRepliesIntoEvents() throws Exception {
		// Registering starts the C2DM REGISTER service with the sender and a PendingIntent under
		// "app"; unregistering also answers status 1.
		assertEquals(1, exec("PushNotification", "registerPushNotification").getInt("status"));
		Intent register = shadowOf(m_main.getApplication()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("sender@push.example", register.getStringExtra("sender"));
		assertTrue(register.getParcelableExtra("app") instanceof PendingIntent);
		assertEquals(1, exec("PushNotification", "unregisterPushNotification").getInt("status"));

		// The REGISTRATION extras choose the event: an id is registerSuccess, an error alone
		// registerFail, error with unregistered unregisterFail, and unregistered alone
		// unregisterSuccess.
		String registration = "com.google.android.c2dm.intent.REGISTRATION";
		broadcast(new Intent(registration).putExtra("registration_id", "abc"));
		assertEquals(PUSH_EVENT + "'registerSuccess', regId: 'abc'});", lastUrl(m_appView));
		broadcast(new Intent(registration).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals(PUSH_EVENT + "'registerFail'});", lastUrl(m_appView));
		broadcast(new Intent(registration).putExtra("error", "x").putExtra("unregistered", "y"));
		assertEquals(PUSH_EVENT + "'unregisterFail'});", lastUrl(m_appView));
		broadcast(new Intent(registration).putExtra("unregistered", "y"));
		assertEquals(PUSH_EVENT + "'unregisterSuccess'});", lastUrl(m_appView));

		// The message is put in double quotes, so its single quotes pass as they are; it also
		// posts notification 0, whose content intent opens ConduitMainAct.
		broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hi 'all'"));
		assertEquals(PUSH_EVENT + "'pushNotification', message: \"Hi 'all'\"});", lastUrl(m_appView));
		Notification notification = shadowOf((NotificationManager)m_main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals(" Message=Hi 'all'", shadowOf(notification).getContentText());
		assertEquals(ConduitMainAct.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void imagesAreDownloadedAndIconsKeptInTheCache() throws Exception {
		// A real PNG, served by the JDK's HttpServer on a free port (port 0 picks one), so this
		// download succeeds.
		final byte[] png = Files.readAllBytes(Paths.get("res/drawable/ad_bg.png"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		// Port 1 has no listener, so the background image fails while the icon of page 0 comes
		// from the local server.
		JSONObject data = appData(2, 0).put("background_image_url", "http://127.0.0.1:1/unreachable.png");
		data.getJSONArray("pages").getJSONObject(0).put("icon", "http://127.0.0.1:" + server.getAddress().getPort() + "/i.png");
		exec("AppManager", "createApp", data);
		ListNavActivity list = launchNext(ListNavActivity.class);
		ListView listView = (ListView)list.findViewById(ConduitApp.getId("list_view"));
		ImageView icon = (ImageView)listView.getAdapter().getView(0, null, listView).findViewById(ConduitApp.getId("list_item_img"));
		waitForImage(icon);
		assertNotNull(icon.getDrawable());

		// With the server stopped, a fresh row view still gets its icon, which has to come from
		// what the first download kept.
		server.stop(0);
		icon = (ImageView)listView.getAdapter().getView(0, null, listView).findViewById(ConduitApp.getId("list_item_img"));
		waitForImage(icon);
		assertNotNull(icon.getDrawable());
		// The failed background download leaves its view without a drawable.
		assertNull(((ImageView)list.findViewById(ConduitApp.getId("list_background_img"))).getDrawable());
	}
}
