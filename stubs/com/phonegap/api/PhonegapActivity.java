/*
 * Stand-in for PhoneGap 1.x's com.phonegap.api.PhonegapActivity, which no package registry serves:
 * the activity that the plugins get as their context.
 */
package com.phonegap.api;

import android.app.Activity;
import android.content.Intent;

public abstract class PhonegapActivity extends Activity {
	public abstract void sendJavascript(String statement);

	public abstract void startActivityForResult(Plugin plugin, Intent intent, int requestCode);
}
