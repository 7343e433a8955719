/*
 * Registers the app with the C2DM push service and forwards C2DM outcomes to the page.
 * registerPushNotification sends the registration intent; results and incoming messages come back
 * through the C2DMListenerItf callbacks, each of which calls
 * navigator.pushNotification.__pushNotifEvent with a type field.
 */
package www.conduit.app.pgplugins;

import android.app.PendingIntent;
import android.content.Intent;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;
import org.json.JSONObject;

import www.conduit.app.C2DMListenerItf;
import www.conduit.app.C2DMReceiver;

public class PushNotification extends Plugin implements C2DMListenerItf {
	/**
	 * Each event string starts with this and then closes the object literal and the call itself.
	 */
	private static final String PUSH_NOTIF_PREFIX = "navigator.pushNotification.__pushNotifEvent({type:";
	private static final String REGISTER_PUSH_NOTIFICATION = "registerPushNotification";
	private static final String UNREGISTER_PUSH_NOTIFICATION = "unregisterPushNotification";
	
	private static final String C2DM_INTENT_ACTION = "com.google.android.c2dm.intent.REGISTER";
	private static final String EX_C2DM_ID_NAME = "sender";
	private static final String C2DM_ID = "sender@push.example";
	private static final String CONDUIT_APP_INTENT = "app";

	public PushNotification() {		
		// Set at construction, so this instance is the receiver's listener before any action runs.
		C2DMReceiver.setC2DMListener(this);
	}
	
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
        if (action.equals(REGISTER_PUSH_NOTIFICATION)) {
            return registerPushNotification();
        } else if (action.equals(UNREGISTER_PUSH_NOTIFICATION)) {
        	return unregisterPushNotification();
        }

        return new PluginResult(Status.ERROR);
	}

	private PluginResult unregisterPushNotification() {
		// unregistration is not performed, success is always reported
		return new PluginResult(Status.OK);
	}

	private PluginResult registerPushNotification() {
		// The C2DM registration request names the calling app through a broadcast PendingIntent
		// under the app extra and the sender account under the sender extra; OK here means only
		// that the request was sent.
		Intent i = new Intent(C2DM_INTENT_ACTION);
		i.putExtra(CONDUIT_APP_INTENT, PendingIntent.getBroadcast(
													ctx.getApplicationContext(), 0, new Intent(), 0));
		
		i.putExtra(EX_C2DM_ID_NAME, C2DM_ID);
		ctx.startService(i);

		return new PluginResult(Status.OK);
	}

	@Override
	public void registerSuccess(String deviceRegistrationID) {
		String str = PUSH_NOTIF_PREFIX + "'registerSuccess', regId: '" + deviceRegistrationID + "'});";
		sendJavascript(str);
	}

	@Override
	public void registerFail() {
		String str = PUSH_NOTIF_PREFIX + "'registerFail'});";
		sendJavascript(str);
	}

	@Override
	public void handleNotif(String message) {
		// need to show push notification on Javascript
		String str = PUSH_NOTIF_PREFIX + "'pushNotification', message: " + JSONObject.quote(message) + "});";
		sendJavascript(str);
	}

	@Override
	public void unregisterSuccess() {
		String str = PUSH_NOTIF_PREFIX + "'unregisterSuccess'});";
		sendJavascript(str);
	}

	@Override
	public void unregisterFail() {
		String str = PUSH_NOTIF_PREFIX + "'unregisterFail'});";
		sendJavascript(str);
	}

}
