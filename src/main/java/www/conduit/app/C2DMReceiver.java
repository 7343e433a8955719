/*
 * Receives Google C2DM broadcasts and routes them by action: registration replies go to
 * handleRegistration and pushed messages go to handleMessage. Any other action is ignored. Both
 * paths report to one static listener set through setC2DMListener, which is shared by every
 * receiver instance. A message also posts a status-bar notification that opens ConduitMainAct when
 * tapped.
 */
package www.conduit.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This Class implements the Google C2DM notification
 *
 */
public class C2DMReceiver extends BroadcastReceiver {

	/**
	 * A fixed notification id means each new message replaces the previous notification rather
	 * than adding another.
	 */
	private final static int NOTIF_ID = 0;
	private static C2DMListenerItf s_c2dmListener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if( intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION") )
			handleRegistration(intent);
		else if( intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE") )
			handleMessage(context, intent);
	}

	/**
	 * Sets the listener that is told about C2DM events.
	 * 
	 * @param listener - will be called when notification arrives
	 */
	public static void setC2DMListener(C2DMListenerItf listener) {
		s_c2dmListener = listener;
	}
	
	private void handleMessage(Context context, Intent intent) {
		String str = intent.getStringExtra("message");
		
		// The listener is optional; without one, the notification below is still shown.
		if( s_c2dmListener != null) {
			s_c2dmListener.handleNotif(str);
		}
		
		// Show the message through the notification manager
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notifMan = (NotificationManager)context.getSystemService(ns);

		Notification notif = new Notification();
		notif.tickerText = "Got Notification";
		notif.when = System.currentTimeMillis();
		// The icon is looked up by name through reflection, and a failed lookup gives 0.
		notif.icon = ConduitApp.getDrawableResource("icon");
		
		Intent notifIntent = new Intent(context, ConduitMainAct.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifIntent, 0);
		
		// If the "message" extra is missing, str is null and the text reads " Message=null".
		String strContent = " Message="+str;

		notif.setLatestEventInfo(context, "Notification Content" , strContent, contentIntent);
		
		notifMan.notify(NOTIF_ID, notif);
		
	}
	
	private void handleRegistration(Intent intent) {
		// With no listener set, the registration reply is dropped entirely.
		if  ( s_c2dmListener != null ) {
			String id = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if( error != null ) {
				// When an error is present, the "unregistered" extra decides the case: present
				// means an unregister failure, absent means a register failure.
				String unreg = intent.getStringExtra("unregistered");
				if ( unreg == null ) {
					s_c2dmListener.registerFail();
				} else {
					s_c2dmListener.unregisterFail();
				}
			} else {
				// A reply with no error, no "unregistered" and no "registration_id" reaches no
				// callback.
				String unreg = intent.getStringExtra("unregistered");
				//Check unregister success
				if( unreg != null ) {
					s_c2dmListener.unregisterSuccess();
				} else {
					//Check register success
					if( id != null ) {
						s_c2dmListener.registerSuccess(id);
					}
				}
			}
		}
	}
}
