/*
 * Shows the bundled share page in the inherited WebView after registering itself with Social. The
 * "ComNative" JavaScript object is added before loadUrl, so the page's scripts can reach it from
 * the first load.
 */
package www.conduit.app.pgplugins.social;

import android.os.Bundle;

import www.conduit.app.pgplugins.Social;
import www.conduit.app.pgplugins.appcreator.NativeComJSInterface;

/**
 * Activity that displays the local share page
 */
public class SharePageAct extends BaseSocialPage
{
	/**
	 * Id that tags this page's native bridge.
	 */
	private static final String SHARE_PAGE_ID = "sharePageId";
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Social.setSharePageAct(this);
        
        m_webView.addJavascriptInterface(new NativeComJSInterface(SHARE_PAGE_ID, m_webView, this, false), "ComNative");

    	m_webView.loadUrl("file:///android_asset/www/pages/share/index.html");
    }
}
