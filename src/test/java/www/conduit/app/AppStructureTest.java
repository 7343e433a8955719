/*
 * Checks how createApp turns appData into one of the navigation activities, and how pages, back
 * presses, the info bar, the navigation bar and page messages behave afterwards. Each test calls
 * plugins through exec, which idles the main looper, then launches the activity that the app
 * started with launchNext, or builds a PageActivity directly with an index extra. Results are read
 * from views found by resource name, from the last url each WebView loaded, and from Robolectric
 * shadows of tabs, dialogs and intents. The layoutType picks the navigation: 2 list, 3 grid, 0
 * bottom tabs, 1 top tabs.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import www.conduit.app.pgplugins.appcreator.NativeComJSInterface;
import www.conduit.app.pgplugins.appcreator.PageActivity;
import www.conduit.app.pgplugins.appcreator.nav.GridNavActivity;
import www.conduit.app.pgplugins.appcreator.nav.ListNavActivity;
import www.conduit.app.pgplugins.appcreator.nav.TabNavActivity;

public class AppStructureTest extends ConduitTestBase {
	/**
	 * Binary name of the nested listener class; firstPicture loads it by reflection and calls
	 * onNewPicture as the WebView would after its first draw.
	 */
	private static final String PAGE_PICTURE = "www.conduit.app.pgplugins.appcreator.PageActivity$PagePictureListener";

	private static int id(String name) {
		return ConduitApp.getId(name);
	}

	/**
	 * The view found by that name must be a TextView; a missing view throws NullPointerException
	 * and another type ClassCastException.
	 */
	private static String text(View parent, String name) {
		return ((TextView)parent.findViewById(id(name))).getText().toString();
	}

	/**
	 * The index is the position in appData's pages: 0 is the local page p1, 1 the web page p2.
	 */
	private static PageActivity openPage(int index) {
		return Robolectric.buildActivity(PageActivity.class,
				new Intent().putExtra("index", index)).setup().get();
	}

	/** A tab by its label: its indicator, and the intent that the TabHost would start */
	private static ShadowTabHost.ShadowTabSpec tab(TabNavActivity nav, String label) {
		// The spec is found by its tag, which these tests give as the page label; the extracted
		// shadow exposes the indicator view and the content intent.
		return Shadow.extract(shadowOf(nav.getTabHost()).getSpecByTag(label));
	}

	@Test
	public void createAppBuildsEachNavigationType() throws Exception {
		// createApp answers the "cb" callback with status 1 before the list activity is launched.
		exec("AppManager", "createApp", appData(2, 0));
		assertTrue(lastUrl(m_appView).startsWith("javascript:PhoneGap.callbackSuccess(\"cb\",{\"status\":1"));
		ListNavActivity list = launchNext(ListNavActivity.class);
		assertEquals("My App", text(list.getWindow().getDecorView(), "header_text"));
		// "#ff0000" from colors.buttons parses to opaque red, 0xffff0000, and becomes the header
		// background.
		assertEquals(0xffff0000, ((ColorDrawable)list.findViewById(id("header_layout")).getBackground()).getColor());
		ListView listView = (ListView)list.findViewById(id("list_view"));
		// One row per page in appData order, so row 1 is News.
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals("News", text(listView.getAdapter().getView(1, null, listView), "list_item_text"));

		// A header icon and no label give a grid whose header text is empty.
		JSONObject iconHeader = appData(3, 0).put("icon", "http://127.0.0.1:1/h.png");
		iconHeader.remove("label");
		exec("AppManager", "createApp", iconHeader);
		GridNavActivity grid = launchNext(GridNavActivity.class);
		GridView gridView = (GridView)grid.findViewById(id("grid_view"));
		assertEquals("", text(grid.getWindow().getDecorView(), "header_text"));
		assertEquals("Home", text(gridView.getAdapter().getView(0, null, gridView), "list_item_text"));

		// With bottom tabs the tab activity has no header_text of its own.
		exec("AppManager", "createApp", appData(0, 0));
		TabNavActivity bottom = launchNext(TabNavActivity.class);
		assertEquals("News", text(tab(bottom, "News").getIndicatorAsView(), "tabsText"));
		assertNull(bottom.findViewById(id("header_text")));
		// getBooleanExtra with default true reads true, so a bottom tab's page is not told to skip
		// its header.
		assertTrue(tab(bottom, "Home").getContentAsIntent().getBooleanExtra("addHeader", true));
		// the tabs take the app's main colour, unselected and, in the first layer, selected
		View news = tab(bottom, "News").getIndicatorAsView();
		// Unselected, the indicator's current drawable is a GradientDrawable in the buttons
		// colour; selected, it turns into a LayerDrawable whose layer 0 has that colour.
		assertEquals(0xffff0000, ((GradientDrawable)news.getBackground().getCurrent()).getColor().getDefaultColor());
		news.setSelected(true);
		LayerDrawable selected = (LayerDrawable)news.getBackground().getCurrent();
		assertEquals(0xffff0000, ((GradientDrawable)selected.getDrawable(0)).getColor().getDefaultColor());

		// Top tabs hold the one header in tob_bar_header_layout, so each tab intent turns off
		// addHeader, putAd and putBackground, and the page built from it leaves page_header_layout
		// empty.
		exec("AppManager", "createApp", appData(1, 0));
		TabNavActivity top = launchNext(TabNavActivity.class);
		ViewGroup topHeader = (ViewGroup)top.findViewById(id("tob_bar_header_layout"));
		assertEquals(1, topHeader.getChildCount());
		assertEquals("My App", text(topHeader, "header_text"));
		Intent tab = tab(top, "News").getContentAsIntent();
		// Index 1 is News, the second page in appData.
		assertEquals(1, tab.getIntExtra("index", -1));
		assertFalse(tab.getBooleanExtra("addHeader", true));
		assertFalse(tab.getBooleanExtra("putAd", true));
		assertFalse(tab.getBooleanExtra("putBackground", true));
		PageActivity page = Robolectric.buildActivity(PageActivity.class, tab).setup().get();
		assertEquals(0, ((ViewGroup)page.findViewById(id("page_header_layout"))).getChildCount());

		// a missing key, a malformed colour and a page without its icon leave the rest of the app as given
		JSONObject partial = appData(2, 0);
		// Without activityText, with buttons set to "reddish", which does not parse, and with page
		// 0 missing its icon, the list still has both rows and the page background still reads
		// 0x8000ff00 from "#8000ff00".
		partial.remove("activityText");
		partial.getJSONObject("colors").put("buttons", "reddish");
		partial.getJSONArray("pages").getJSONObject(0).remove("icon");
		exec("AppManager", "createApp", partial);
		listView = (ListView)launchNext(ListNavActivity.class).findViewById(id("list_view"));
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals("Home", text(listView.getAdapter().getView(0, null, listView), "list_item_text"));
		assertEquals(0x8000ff00, ((ColorDrawable)openPage(0).findViewById(id("pageLayout")).getBackground()).getColor());
	}

	@Test
	public void navigationItemOpensItsPageWhichTheScriptLoads() throws Exception {
		exec("AppManager", "createApp", appData(2, 0));
		ListNavActivity list = launchNext(ListNavActivity.class);
		ListView listView = (ListView)list.findViewById(id("list_view"));
		// The click starts a PageActivity and asks the app script to showPage p1 with 0; the page
		// WebView loads nothing until showPage comes back through the AppManager plugin.
		listView.getAdapter().getView(0, null, listView).performClick();
		PageActivity page = launchNext(PageActivity.class);
		assertEquals("javascript:appbase.showPage(\"p1\", 0);", lastUrl(m_appView));
		WebView pageView = findWebView(page.findViewById(id("pageLayout")));
		assertNull(lastUrl(pageView));
		exec("AppManager", "showPage", "p1", 0);
		// A pageFolder that is a plain name resolves to index.html under the assets' www/pages
		// folder.
		assertEquals("file:///android_asset/www/pages/home/index.html", lastUrl(pageView));

		// mailto and tel urls are taken over (true) and become VIEW and DIAL intents; an http url
		// stays in the WebView (false).
		assertTrue(shadowOf(pageView).getWebViewClient().shouldOverrideUrlLoading(pageView, "mailto:a@b.example"));
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:a@b.example", mail.getDataString());
		assertTrue(shadowOf(pageView).getWebViewClient().shouldOverrideUrlLoading(pageView, "tel:5"));
		assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
		assertFalse(shadowOf(pageView).getWebViewClient().shouldOverrideUrlLoading(pageView, "http://a.example/"));
	}

	@Test
	public void webPageShowsProgressUntilItsFirstPicture() throws Exception {
		exec("AppManager", "createApp", appData(2, 0));
		// Page 1's folder is a web url, so opening it shows a ProgressDialog with activityText as
		// its message.
		PageActivity page = openPage(1);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("Loading...", shadowOf((ProgressDialog)progress).getMessage());
		exec("AppManager", "showPage", "p2", 0);
		// A pageFolder that is already a url is loaded as it is given.
		assertEquals("http://127.0.0.1:1/news", lastUrl(findWebView(page.findViewById(id("pageLayout")))));
		firstPicture(page, PAGE_PICTURE);
		// The dialog stays through loadUrl and closes only on the first picture.
		assertFalse(progress.isShowing());
	}

	@Test
	public void backCallsThePagesHandlerOnceThenLeaves() throws Exception {
		exec("AppManager", "createApp", appData(2, 0));
		// addBackButton, called through the page's ComNative interface, sends the first back press
		// to the page script as backBtnPressed and keeps the activity open.
		PageActivity page = openPage(0);
		WebView pageView = findWebView(page.findViewById(id("pageLayout")));
		((NativeComJSInterface)shadowOf(pageView).getJavascriptInterface("ComNative")).addBackButton();
		page.onBackPressed();
		assertEquals("javascript:conduitApi.__BCAPI.app.backBtnPressed()", lastUrl(pageView));
		assertFalse(page.isFinishing());
		// the page's script reaches its back button, and not the activity
		Object menu = shadowOf(pageView).getJavascriptInterface("ConduitMenuManager");
		assertFalse(menu instanceof Activity);
		Method setHasBackBtn = menu.getClass().getMethod("setHasBackBtn", boolean.class);
		setHasBackBtn.setAccessible(true);
		// After setHasBackBtn(true) one more press still keeps the page; the press after it
		// finishes the page but not the main activity.
		setHasBackBtn.invoke(menu, true);
		page.onBackPressed();
		assertFalse(page.isFinishing());
		page.onBackPressed();
		assertTrue(page.isFinishing());
		assertFalse(m_main.isFinishing());
	}

	@Test
	public void backInTabAppsResetsTheExperienceOrClosesTheApp() throws Exception {
		// app_mode 1: back from a tab page resets the experience in the app script and closes only
		// the page; app_mode 0 then closes the main activity too.
		exec("AppManager", "createApp", appData(0, 1));
		PageActivity page = openPage(0);
		page.onBackPressed();
		assertEquals("javascript:Experience.reset();", lastUrl(m_appView));
		assertTrue(page.isFinishing());
		assertFalse(m_main.isFinishing());

		exec("AppManager", "createApp", appData(0, 0));
		page = openPage(0);
		page.onBackPressed();
		assertTrue(page.isFinishing());
		assertTrue(m_main.isFinishing());
	}

	@Test
	public void backInListNavigationResetsTheExperienceOrClosesTheApp() throws Exception {
		// The list and grid activities follow the same app_mode rule as the tab pages.
		exec("AppManager", "createApp", appData(2, 1));
		ListNavActivity list = launchNext(ListNavActivity.class);
		list.onBackPressed();
		assertEquals("javascript:Experience.reset();", lastUrl(m_appView));
		assertTrue(list.isFinishing());
		assertFalse(m_main.isFinishing());

		exec("AppManager", "createApp", appData(3, 0));
		GridNavActivity grid = launchNext(GridNavActivity.class);
		grid.onBackPressed();
		assertTrue(grid.isFinishing());
		assertTrue(m_main.isFinishing());
	}

	@Test
	public void infoBarButtonsAndVisibility() throws Exception {
		// Before any app exists hideInfoBar answers status 4.
		assertEquals(4, exec("AppManager", "hideInfoBar").getInt("status"));

		exec("AppManager", "createApp", appData(2, 0));
		PageActivity page = openPage(0);
		// The callback message is the given id 7, and 7 also becomes the button's view id inside
		// header_left_layout, which is why findViewById(7) reaches it.
		exec("AppManager", "addInfoBarButton", 7, "http://127.0.0.1:1/i.png", true);
		assertEquals("javascript:PhoneGap.callbackSuccess(\"cb\",{\"status\":1,\"message\":7,\"keepCallback\":false});", lastUrl(m_appView));
		ViewGroup left = (ViewGroup)page.findViewById(id("header_left_layout"));
		assertEquals(1, left.getChildCount());
		page.findViewById(7).performClick();
		assertEquals("javascript:conduitApi.__BCAPI.app.infoBarBtnClicked(7)", lastUrl(m_appView));
		exec("AppManager", "removeInfoBarButton", 7);
		// Removing one button hides it with GONE and leaves it in the layout.
		assertEquals(View.GONE, page.findViewById(7).getVisibility());

		// An image name that cannot be found answers callbackError with status 4, and no button is
		// added.
		exec("AppManager", "addInfoBarButton", 8, "missing.png", false);
		assertTrue(lastUrl(m_appView).startsWith("javascript:PhoneGap.callbackError(\"cb\",{\"status\":4"));
		exec("AppManager", "removeAllInfoBarButtons");
		// removeAllInfoBarButtons empties the left layout, the hidden button 7 included.
		assertEquals(0, left.getChildCount());

		View header = page.findViewById(id("page_header_layout"));
		exec("AppManager", "hideInfoBar");
		// Hiding makes page_header_layout GONE; toggling from hidden shows it again;
		// isInfoBarVisable reports the state in its message.
		assertEquals(View.GONE, header.getVisibility());
		assertEquals("false", exec("AppManager", "isInfoBarVisable").getString("message"));
		exec("AppManager", "toggleInfoBar");
		assertEquals(View.VISIBLE, header.getVisibility());
		exec("AppManager", "hideInfoBar");
		exec("AppManager", "showInfoBar");
		assertTrue(exec("AppManager", "isInfoBarVisable").getBoolean("message"));
	}

	@Test
	public void navigationBarOfTabsAndNoneInLists() throws Exception {
		exec("AppManager", "createApp", appData(2, 0));
		exec("AppManager", "hideNavigationBar");
		// A list app has no tab bar, yet hideNavigationBar still succeeds and
		// isNavigationBarVisable reports false.
		assertTrue(lastUrl(m_appView).startsWith("javascript:PhoneGap.callbackSuccess("));
		assertFalse(exec("AppManager", "isNavigationBarVisable").getBoolean("message"));

		exec("AppManager", "createApp", appData(0, 0));
		TabNavActivity tabs = launchNext(TabNavActivity.class);
		exec("AppManager", "hideNavigationBar");
		// In a tab app these calls set the TabWidget's visibility.
		assertEquals(View.GONE, tabs.getTabWidget().getVisibility());
		assertFalse(exec("AppManager", "isNavigationBarVisable").getBoolean("message"));
		exec("AppManager", "toggleNavigationBar");
		assertEquals(View.VISIBLE, tabs.getTabWidget().getVisibility());
		exec("AppManager", "hideNavigationBar");
		exec("AppManager", "showNavigationBar");
		assertTrue(exec("AppManager", "isNavigationBarVisable").getBoolean("message"));
	}

	@Test
	public void pageMessagesReachTheirTarget() throws Exception {
		exec("AppManager", "createApp", appData(2, 0));
		PageActivity page = openPage(0);
		WebView pageView = findWebView(page.findViewById(id("pageLayout")));
		NativeComJSInterface pageCom = (NativeComJSInterface)shadowOf(pageView).getJavascriptInterface("ComNative");
		// A message is "m;target:body"; from page p1 to appbase the body goes in double quotes
		// followed by the sender's id, so a single quote passes as it is.
		pageCom.sendMessage("m;appbase:it's");
		idle();
		assertEquals("javascript:msgReceiverEventListener(\"it's\",'p1')", lastUrl(m_appView));
		// backslashes and line breaks stay inside the message
		pageCom.sendMessage("m;appbase:a\\'b\nc");
		idle();
		// Worked example: the backslash arrives doubled and the line break as the two characters
		// \n, so the script string stays on one line.
		assertEquals("javascript:msgReceiverEventListener(\"a\\\\'b\\nc\",'p1')", lastUrl(m_appView));
		((NativeComJSInterface)shadowOf(m_appView).getJavascriptInterface("ComNative")).sendMessage("m;p1:a:b");
		idle();
		assertEquals("javascript:msgReceiverEventListener(\"a:b\",'appbase')", lastUrl(pageView));
		// a page that is not open gets nothing
		pageCom.sendMessage("m;nobody:x");
	}
}
