package www.conduit.app.pgplugins.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import www.conduit.app.ConduitApp;
import www.conduit.app.pgplugins.AppManager;

public class BaseSocialPage extends Activity
{
	private static final String LOG_TAG = "Web Console";
	protected WebView m_webView;
	
	 //--------------------------------------------------------------------------
	 // Activity
	 //--------------------------------------------------------------------------	
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, since Android rejects window features once content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

    	setContentView(ConduitApp.getLayout("external_browser"));

    	m_webView = (WebView)findViewById(ConduitApp.getId("webview_ext_browser"));

       	m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.setWebViewClient(new PageWebViewClient());	
		m_webView.setWebChromeClient(new PageWebChromeClient());
		m_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		// The layout's own sizes are overridden so the WebView always fills its parent here.
		ViewGroup.LayoutParams layoutParams = m_webView.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;		
		m_webView.setLayoutParams(layoutParams);

		AppManager.setCurrentPage(this);
	}

	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
    }

	 //--------------------------------------------------------------------------
	 // WebViewClient
	 //--------------------------------------------------------------------------
	
	private class PageWebViewClient extends WebViewClient
	{
		// only local pages load beside the native bridge; web pages and other links open in their app
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url.startsWith("file://"))
			{
				return false;
			}
			try
			{
				// Other schemes such as https or tel open in whatever app handles ACTION_VIEW. If
				// none exists, the exception is swallowed and the tap does nothing. Returning true
				// keeps the current page in the WebView either way.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			catch (ActivityNotFoundException e)
			{
			}
			return true;
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			Log.e(LOG_TAG, "PageWebViewClient.onReceivedError: Error code=" + errorCode + " Description=" + description + " URL=" + failingUrl);
		}

	}
	
	 //--------------------------------------------------------------------------
	 // WebChromeClient
	 //--------------------------------------------------------------------------
	
	private class PageWebChromeClient extends WebChromeClient
	{

		public void onConsoleMessage(String message, int lineNumber, String sourceID)
		{
			Log.d(LOG_TAG, sourceID + ": Line " + Integer.toString(lineNumber) + " : " + message);		
		}
		
	}		

}
