/*
 * Stand-in for PhoneGap 1.x's com.phonegap.api.PluginResult, which no package registry serves:
 * the answer of a plugin's execute, handed back to the page's callback by the bridge.
 */
package com.phonegap.api;

import org.json.JSONObject;

public class PluginResult {
	public enum Status { NO_RESULT, OK, INSTANTIATION_EXCEPTION, JSON_EXCEPTION, ERROR }

	private final Status m_status;
	private final String m_message;
	private boolean m_keepCallback = false;

	public PluginResult(Status status) {
		this(status, (Object)null);
	}

	public PluginResult(Status status, String message) {
		this(status, (Object)message);
	}

	public PluginResult(Status status, boolean message) {
		this(status, (Object)message);
	}

	public PluginResult(Status status, int message) {
		this(status, (Object)message);
	}

	public PluginResult(Status status, JSONObject message) {
		this(status, (Object)message);
	}

	private PluginResult(Status status, Object message) {
		m_status = status;
		m_message = message instanceof String ? JSONObject.quote((String)message) : String.valueOf(message);
	}

	public void setKeepCallback(boolean keepCallback) {
		m_keepCallback = keepCallback;
	}

	/** The result as the page's callback gets it */
	public String toJSONString() {
		return "{\"status\":" + m_status.ordinal() + ",\"message\":" + m_message + ",\"keepCallback\":" + m_keepCallback + "}";
	}
}
