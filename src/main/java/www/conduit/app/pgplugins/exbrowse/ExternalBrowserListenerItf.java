package www.conduit.app.pgplugins.exbrowse;

/**
 * Interface implemented by external browser's activity to perform activity when<br>
 * new page is loaded into browser's WebView
 */
public interface ExternalBrowserListenerItf
{

	/**
	 * Invoked when new page was loaded
	 * @param url - new page
	 */
	public abstract void onURLLoad(String url);

	/**
	 * Invoked when external browser was closed
	 * @param closeReason - optional reason, can be null
	 * @param isExternalActivity - the link was shown by another app (YouTube)
	 */
	public abstract void onLinkClosed(String closeReason, boolean isExternalActivity);
}
