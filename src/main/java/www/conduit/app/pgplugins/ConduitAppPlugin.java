/*
 * Closes the app when JavaScript sends "closeApp". Any other action returns ERROR.
 */
package www.conduit.app.pgplugins;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;

import www.conduit.app.ConduitMainAct;

public class ConduitAppPlugin extends Plugin {
	private static final String CLOSE_APP = "closeApp";
	
	@Override
	public PluginResult execute(String action, JSONArray args, String executeCallbackId) {
		return action.equals(CLOSE_APP) ? closeApp() : new PluginResult(Status.ERROR);
	}
	
	private PluginResult closeApp() {
		// Returns OK right after asking ConduitMainAct to close.
		ConduitMainAct.closeApp();
		return new PluginResult(Status.OK);
	}
}
