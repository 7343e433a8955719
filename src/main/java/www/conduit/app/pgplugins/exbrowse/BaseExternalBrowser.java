package www.conduit.app.pgplugins.exbrowse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import www.conduit.app.ConduitApp;
import www.conduit.app.pgplugins.ExternalBrowser;

/**
 * This class is used to implement the Phonegap's<br>
 * ExternalBrowser Object
 */
public abstract class BaseExternalBrowser extends Activity
{
	private WebView m_webView;
	private ProgressDialog m_activityIndicator;
	private static final String WINDOW_CLOSE_STR = "window_close";
	private boolean m_isWindowClose = false;
	
	/**
	 * Common code invoked by subclasses
	 */
	protected void init()
	{
		// The dialog is indeterminate and can be cancelled. It is dismissed on the first drawn
		// picture, or in onDestroy if no picture arrives.
		m_activityIndicator = ProgressDialog.show(this, "", getIntent().getStringExtra("activityText"), true, true);

		ExternalBrowser.getInstance().setExternalBrowserActivity(this);
		
		// The caller receives RESULT_FIRST_USER; no code in this class sets another result.
		setResult(Activity.RESULT_FIRST_USER);

    	try{
    		setContentView(ConduitApp.getLayout("external_browser"));
    	}catch (Exception e) {
    		// Without the layout, init stops here: no WebView is set up, no URL loads, and the
    		// dialog stays until onDestroy.
    		return;
		}
		
    	Intent i = getIntent();
    	String url = i.getStringExtra("url");
    	setTitle(i.getStringExtra("title"));	
    	
    	try {			
			m_webView = (WebView)findViewById(ConduitApp.getId("webview_ext_browser"));
		}catch (Exception e) {
			return;
		}
    	
		m_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		m_webView.setWebViewClient(new EBWebViewClient());
		m_webView.setWebChromeClient(new EBWebChromeClient());
		m_webView.setPictureListener(new EBPictureListener());
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setSupportZoom(true);
		m_webView.getSettings().setBuiltInZoomControls(true);
		
    	m_webView.loadUrl(url);
	}

	protected void onPause()
	{
	    super.onPause();
	    
	    if (isFinishing())
	    {
	    	// The close is reported only when the activity is finishing, not on an ordinary pause.
	    	// The reason is "window_close" only when page script closed the window, otherwise
	    	// null.
	    	ExternalBrowser.getInstance().onLinkClosed((m_isWindowClose) ? WINDOW_CLOSE_STR : null, false);
	    }
	}
	
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
    }
    
	/**
	 * External browser was destroyed
	 */
	protected void onDestroy()
	{
	    super.onDestroy();
	    // Clears the singleton's reference so it does not keep a destroyed activity.
	    ExternalBrowser.getInstance().setExternalBrowserActivity(null);
	    if (null != m_activityIndicator) { m_activityIndicator.dismiss(); }
	}
	
	/**
	 * Subclass must implement this method
	 * @param rect - new rectangle
	 */
	public abstract void setRectangle(final Rect rect);

	/**
	 * Private class to perform implementation of some WebViewClient activity
	 *
	 */
	private class EBWebViewClient extends WebViewClient 
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			//Entering new location
	    	ExternalBrowser exBrowser = ExternalBrowser.getInstance();
	    	if (null != exBrowser)
	    	{
	    		//Notify external browser object that new location was entered
	    		exBrowser.onURLLoad(url);
	    	}
		}
	}
	
	private class EBWebChromeClient extends WebChromeClient
	{
		public void onCloseWindow(WebView window)
		{
			super.onCloseWindow(window);
			BaseExternalBrowser.this.finish();
			// finish() only requests the close and onPause runs later, so this flag is still set
			// in time for onLinkClosed.
			BaseExternalBrowser.this.m_isWindowClose = true;
		}
	}
	
 	/**
 	 * This class implements the functionality 
 	 * when WebView finish loading the page
 	 */
 	private class EBPictureListener implements WebView.PictureListener
 	{
	    /**
	     *  Callback method called when loading a page is completed
	     */
		public void onNewPicture(WebView view, Picture picture)
		{
			if (null != m_activityIndicator)
			{
				m_activityIndicator.dismiss();
				// Nulling makes only the first picture dismiss the dialog; later redraws and
				// onDestroy skip it.
				m_activityIndicator = null;
			}
		}
 	}

}
