package www.conduit.app;

/**
 * 
 * Interface of Google C2DM notification
 *
 */
public interface C2DMListenerItf {

	/**
	 * A function to be called when received notification
	 * @param str the notification
	 */
	public abstract void handleNotif(String str);

	/**
	 * A function to be called when registration succeeded
	 * @param registeration_id the Google C2DM id
	 */
	public abstract void registerSuccess(String registeration_id);

	/**
	 * A function to be called when unregistration succeeded
	 */
	public abstract void unregisterSuccess();

	/**
	 * A function to be called when registration failed
	 */
	public abstract void registerFail();

	/**
	 * A function to be called when unregistration failed
	 */
	public abstract void unregisterFail();

}
