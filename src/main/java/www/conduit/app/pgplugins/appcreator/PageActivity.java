/*
 * Shows one page of the generated app in a WebView, inside a screen with an optional header, ad
 * bar and background image, each switched by a boolean intent extra that defaults to true.
 * onCreate picks the page by the index extra from the app data stored on the application and works
 * out its address, but the page is loaded later through loadUrl, at most once. onResume registers
 * the page with the header, audio controls and app manager, and onPause detaches the audio
 * controls again. A back press goes first to a script back button the page may register, and
 * otherwise depends on navigation type and app mode.
 */
package www.conduit.app.pgplugins.appcreator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import www.conduit.app.ConduitApp;
import www.conduit.app.ConduitMainAct;
import www.conduit.app.ImageDownloader;
import www.conduit.app.pgplugins.AppManager;
import www.conduit.app.pgplugins.appcreator.nav.AudioUIBinder;
import www.conduit.app.pgplugins.appcreator.nav.HeaderBuilder;
import www.conduit.app.pgplugins.exbrowse.ExternalBrowserListenerItf;

public class PageActivity extends Activity
{
	/*------------------------------------------------------------------------------
	 *
	 * consts
	 * 
	 *------------------------------------------------------------------------------
	 */
	private static final String LOG_TAG = "Web Console";
	private static final String FILE_PREFIX = "file:///android_asset/www/pages/";
	
	/*------------------------------------------------------------------------------
	 *
	 * member variables
	 * 
	 *------------------------------------------------------------------------------
	 */
	private WebView m_webView;
	private String m_pageId;
	private AppData m_appData;
	private ViewGroup m_headerLayout;
	/**
	 * Created only for remote pages, and dismissed and nulled on the first drawn picture.
	 */
	ProgressDialog m_activityIndicator;
	/**
	 * Set by the page's script through either bridge. While it is true, a back press goes to the
	 * script instead of the activity.
	 */
	private boolean m_hasBackBtn = false;
	private String m_pageUrl;
	/**
	 * Guards loadUrl so the page is loaded at most once per activity.
	 */
	private boolean m_shouldLoadUrl = true;
	/**
	 * Static, so one listener serves every page.
	 */
	private static ExternalBrowserListenerItf s_exBrowserListener;
	private AppManager m_appManager;
	
	/*------------------------------------------------------------------------------
	 *
	 * Activity implementation
	 * 
	 *------------------------------------------------------------------------------
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent startIntent = getIntent();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(ConduitApp.getLayout("page"));
		
		ConduitApp app = (ConduitApp)getApplication();
		int pageIndex = startIntent.getIntExtra("index",0);
		m_appData = app.getAppData();
		// The index defaults to 0, the first page. An index outside the pages array throws here.
		AppData.PageData pageData = m_appData.getPages()[pageIndex];
		m_pageId = pageData.getId();
		String url = pageData.getUrl();
		
		if (startIntent.getBooleanExtra("addHeader",true))
		{
			m_headerLayout = (ViewGroup)findViewById(ConduitApp.getId("page_header_layout"));
			HeaderBuilder.build(this,m_headerLayout);
		}
		
		if (startIntent.getBooleanExtra("putAd",true))
		{
			LinearLayout adBarLayout = (LinearLayout)findViewById(ConduitApp.getId("page_ad_container"));
			app.putAd(this,adBarLayout);
		}
		
		if (startIntent.getBooleanExtra("putBackground",true))
		{
			ImageView bgView = (ImageView)findViewById(ConduitApp.getId("page_background_img"));
			ImageDownloader.getInstance().download(
					((ConduitApp)getApplication()).getAppData().getBgImgUrl(),bgView,false);
		}
		
		LinearLayout rootLayout = (LinearLayout)findViewById(ConduitApp.getId("pageLayout"));
		// The WebView is made transparent below, so this color and the background image show
		// behind the page.
		rootLayout.setBackgroundColor(m_appData.getColors().getBgColor());
		
		m_webView = (WebView)findViewById(ConduitApp.getId("webView"));
	    m_webView.getSettings().setJavaScriptEnabled(true);
	    m_webView.setWebViewClient(new PageWebViewClient());
        m_webView.setWebChromeClient(new PageWebChromeClient());
        m_webView.setBackgroundColor(Color.TRANSPARENT);
        m_webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Registers this page's WebView under its page id for cross-page messages. It is
        // registered as the parent page so the script can toggle the back button.
        m_webView.addJavascriptInterface(new NativeComJSInterface(m_pageId, m_webView, this, true), "ComNative");
        m_webView.addJavascriptInterface(new PageMenuManager(), "ConduitMenuManager");
        m_webView.setPictureListener(new PagePictureListener());
        
        // Only http and https addresses load directly and show a cancelable progress dialog.
        // Anything else is treated as a local page folder.
        if (url.startsWith("http://") || url.startsWith("https://"))
        {
        	m_pageUrl = url;
        	m_activityIndicator = ProgressDialog.show(this, "", m_appData.getActivityText(), true, true);
        }
    	else
    	{
    		m_pageUrl = FILE_PREFIX + url + "/index.html";
    	}
    	
    	m_appManager = AppManager.getInstance();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (s_exBrowserListener != null)
		{
			// Each time any page comes back to the front, the external browser listener is told
			// its link closed.
			s_exBrowserListener.onLinkClosed(null,true);
		}
		
		// Without a header, the application's info bar buttons are removed instead of a header
		// being handed over.
		if (getIntent().getBooleanExtra("addHeader",true))
		{
			((ConduitApp)getApplication()).setHeaderLayout(m_headerLayout);
		}
		else
		{
			((ConduitApp)getApplication()).removeAllInfoBarButtons();
		}
		AppManager.setCurrentPage(this);
		m_appManager.setWaitingPage(this,m_pageId);
		
		// Audio controls need the header, so both the attach here and the detach in onPause run
		// only when a header was built.
		if (m_headerLayout != null)
		{
			AudioUIBinder.getInstance().attachUI(this);
		}
	}
	
	@Override
    protected void onPause()
    {
    	super.onPause();
    	
    	if (m_headerLayout != null)
    	{
    		AudioUIBinder.getInstance().detachUI(this);
    	}
    }
	
	@Override
	public void onBackPressed()
	{
		// The flag is cleared before the script is called, so a second press falls through unless
		// the script sets it again.
		if (m_hasBackBtn)
		{
			m_hasBackBtn = false;
			m_webView.loadUrl("javascript:conduitApi.__BCAPI.app.backBtnPressed()");
		}
		else if(this.m_appData.getPageCheckRevu())
		{
			// Tab layouts are the root screen. In the mode isRevu tests for, the experience is
			// reset and the activity steps back normally; otherwise the whole app closes.
			if(this.m_appData.isRevu())
			{
				m_appManager.resetExperience();
				super.onBackPressed();
			}
			else
			{
				this.finish();
				ConduitMainAct.closeApp();
			}
		}
		else
		{
			// List and grid layouts get the default back behavior.
			super.onBackPressed();
		}
	}
	
	public void setHasBackBtn(boolean value)
	{
		m_hasBackBtn = value;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	}
	
	public void loadUrl()
	{
		if (m_shouldLoadUrl)
		{
			m_webView.loadUrl(m_pageUrl);
			m_shouldLoadUrl = false;
		}
	}

	public static void setExternalBrowserListener(ExternalBrowserListenerItf externalBrowserListener)
	{
		s_exBrowserListener = externalBrowserListener;
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results are also passed on to the main activity's static handler.
		ConduitMainAct.onActivityResultStat(requestCode, resultCode, data);
	}
	
	/*------------------------------------------------------------------------------
	 *
	 * internal classes
	 * 
	 *------------------------------------------------------------------------------
	 */
	private class PageWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url)
        {
            // Returning true tells the WebView the link was handled here and must not be loaded.
            // Other schemes return false and load normally.
            boolean retVal = false;
          
            // Check if protocol is mailto
            if (url.startsWith("mailto:"))
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);  
                    intent.setData(Uri.parse(url));  
                    PageActivity.this.startActivity(intent);  
                }
                catch (ActivityNotFoundException e)
                {
                }
                // Counted as handled even when no app can open it, so the WebView never tries to
                // load a mailto link.
                retVal = true;
            }
   
            // Check if protocol is dial
            else if (url.startsWith("tel:"))
            {
                try
                {
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);  
                    intent.setData(Uri.parse(url));  
                    PageActivity.this.startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    System.out.println("Error dialing " + url + ": " + e.toString());
                }
                retVal = true;
            }
            
            return retVal;
        }
        
        /**
         * Logs the load error
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            Log.e(LOG_TAG, "PageWebViewClient.onReceivedError: Error code=" + errorCode +
                    " Description=" + description + " URL=" + failingUrl);
        }
    }
	
	private class PageWebChromeClient extends WebChromeClient
	{
		/**
		 * Forwards the page's console messages to the log.
		 */
		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID)
		{
			Log.d(LOG_TAG, sourceID + ": Line " + Integer.toString(lineNumber) + " : " + message);
		}
	}
	
	/**
	 * What the page's script may call on the page: its back button, and no other member of the activity
	 */
	private class PageMenuManager
	{
		public void setHasBackBtn(boolean value)
		{
			PageActivity.this.setHasBackBtn(value);
		}
	}
	
	private class PagePictureListener implements WebView.PictureListener
	{
		@Override
		public void onNewPicture(WebView view, Picture picture)
		{
			if (m_activityIndicator != null)
			{
				// A drawn picture means the page has rendered. Nulling the field makes later
				// pictures skip this step.
				m_activityIndicator.dismiss();
				m_activityIndicator = null;
			}
		}
	}
}
