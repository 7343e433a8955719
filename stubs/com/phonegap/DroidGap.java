/*
 * Stand-in for PhoneGap 1.x's com.phonegap.DroidGap, which no package registry serves: the activity that
 * shows the app's page in a WebView and runs the plugins that the page's script calls through exec.
 */
package com.phonegap;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.phonegap.api.PhonegapActivity;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class DroidGap extends PhonegapActivity {
	protected WebView appView;
	private ImageView m_splashView;
	private final Map<String, String> m_services = new HashMap<String, String>();
	private final Map<String, Plugin> m_plugins = new HashMap<String, Plugin>();
	private Plugin m_activityResultCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.setWebViewClient(new GapViewClient(this));
		// the page's script reaches the plugins through this activity's exec
		appView.addJavascriptInterface(this, "DroidGap");
		m_splashView = new ImageView(this);
		m_splashView.setVisibility(View.GONE);
		FrameLayout root = new FrameLayout(this);
		root.addView(appView);
		root.addView(m_splashView);
		setContentView(root);
	}

	public void setIntegerProperty(String name, int value) {
		getIntent().putExtra(name, value);
	}

	public void loadUrl(String url) {
		int splashscreen = getIntent().getIntExtra("splashscreen", 0);
		if (splashscreen != 0) {
			// shown until the page has loaded
			m_splashView.setImageResource(splashscreen);
			m_splashView.setVisibility(View.VISIBLE);
		}
		appView.loadUrl(url);
	}

	public void addService(String serviceName, String className) {
		m_services.put(serviceName, className);
	}

	public void setWebViewClient(WebView view, WebViewClient client) {
		view.setWebViewClient(client);
	}

	/**
	 * Runs a plugin's action for the page's script: the plugin is made once by its class name.
	 *
	 * @return the PluginResult as JSON
	 */
	public String exec(String service, String action, String callbackId, String jsonArgs) {
		try {
			String className = m_services.get(service);
			Plugin plugin = m_plugins.get(className);
			if (plugin == null) {
				plugin = (Plugin)Class.forName(className).newInstance();
				plugin.setContext(this);
				m_plugins.put(className, plugin);
			}
			return plugin.execute(action, new JSONArray(jsonArgs), callbackId).toJSONString();
		} catch (Exception e) {
			return new PluginResult(PluginResult.Status.ERROR, e.toString()).toJSONString();
		}
	}

	@Override
	public void sendJavascript(final String statement) {
		runOnUiThread(new Runnable() {
			public void run() {
				appView.loadUrl("javascript:" + statement);
			}
		});
	}

	@Override
	public void startActivityForResult(Plugin plugin, Intent intent, int requestCode) {
		m_activityResultCallback = plugin;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (m_activityResultCallback != null) {
			m_activityResultCallback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onDestroy() {
		for (Plugin plugin : m_plugins.values()) {
			plugin.onDestroy();
		}
		super.onDestroy();
	}

	/** Opens the app of each url that is handed on to it; hides the splash screen once a page has loaded */
	public static class GapViewClient extends WebViewClient {
		private final DroidGap m_droidGap;

		public GapViewClient(DroidGap droidGap) {
			m_droidGap = droidGap;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			m_droidGap.startActivity(new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			m_droidGap.m_splashView.setVisibility(View.GONE);
		}
	}
}
