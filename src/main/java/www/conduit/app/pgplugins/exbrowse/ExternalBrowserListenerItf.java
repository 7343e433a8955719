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
	 * @param resPayload - optional paylod, can be null
	 * @param preventBack - back navigation flag
	 */
	public abstract void onLinkClosed(String resPayload, boolean preventBack);
}
