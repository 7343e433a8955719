/*
 * Stand-in for PhoneGap 1.x's com.phonegap.api.Plugin, which no package registry serves:
 * a native service that the page's script calls by name through DroidGap's bridge.
 */
package com.phonegap.api;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Plugin {
	public PhonegapActivity ctx;

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	public void setContext(PhonegapActivity ctx) {
		this.ctx = ctx;
	}

	public void sendJavascript(String statement) {
		ctx.sendJavascript(statement);
	}

	public void success(PluginResult result, String callbackId) {
		sendJavascript("PhoneGap.callbackSuccess(" + JSONObject.quote(callbackId) + "," + result.toJSONString() + ");");
	}

	public void error(PluginResult result, String callbackId) {
		sendJavascript("PhoneGap.callbackError(" + JSONObject.quote(callbackId) + "," + result.toJSONString() + ");");
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
