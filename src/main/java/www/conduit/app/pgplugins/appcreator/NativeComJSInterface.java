/*
 * Passes messages between page scripts. Each instance registers its page's WebView and activity by
 * page id in shared maps. sendMessage finds the target page and runs a script call in its WebView,
 * passing the text and the sender's id.
 */
package www.conduit.app.pgplugins.appcreator;

import android.app.Activity;
import android.webkit.WebView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class NativeComJSInterface
{
	/**
	 * Shared by every page. A later registration with the same id replaces the earlier one.
	 */
	private static Map<String,WebView> s_pagesWebViews = Collections.synchronizedMap(new HashMap<String,WebView>());
	private static Map<String,Activity> s_pagesActivities = Collections.synchronizedMap(new HashMap<String,Activity>());
	
	private String m_pageId;
	private PageActivity m_pageActivity;

	public NativeComJSInterface(String pageId,WebView webView,Activity pageActivity,boolean isParentPage)
	{
		m_pageId = pageId;
		if (isParentPage)
		{
			// Set only for a parent page; otherwise it stays null.
			m_pageActivity = (PageActivity)pageActivity;
		}
		
		s_pagesWebViews.put(pageId,webView);
		s_pagesActivities.put(pageId,pageActivity);
	}
	
	public void sendMessage(String message)
	{
		String targetPageId = parseTarget(message);
		final WebView webView = s_pagesWebViews.get(targetPageId);
		Activity activity = s_pagesActivities.get(targetPageId);
		if (activity == null)
		{
			// no such page
			return;
		}
		
		//quote as a script string
		message = JSONObject.quote(parseMessageStr(message));
		final String statement = "javascript:msgReceiverEventListener(" + message + ",'" + m_pageId + "')";

		// Bridge calls arrive off the UI thread, and WebView calls must run on the UI thread.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				webView.loadUrl(statement);
			}
		});
	}
	
	public void addBackButton()
	{
		m_pageActivity.setHasBackBtn(true);
	}
	
	public void removeBackButton()
	{
		m_pageActivity.setHasBackBtn(false);
	}
	
	private String parseMessageStr(String message)
	{
		return message.substring(message.indexOf(':') + 1);
	}
	
	private String parseTarget(String message)
	{
		// The message format is prefix;target:payload. For example, "m;news:hi" gives target
		// "news" and payload "hi". Without a semicolon, the target starts at index 0.
		return message.substring(
				message.indexOf(';')+1,
				message.indexOf(':'));
	}
}
