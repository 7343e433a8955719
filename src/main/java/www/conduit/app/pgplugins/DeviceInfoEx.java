package www.conduit.app.pgplugins;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is in charge of those APIs that the Phonegap plugin
 * does not provide but needed to be accessed in the javascript
 */
public class DeviceInfoEx extends Plugin {
	
	private static final String GET_EXTENDED_DEVICE_INFO = "getExtendedDeviceInfo";
	
	@Override
	public PluginResult execute(String action, JSONArray args, String executeCallbackId) {
		return action.equals(GET_EXTENDED_DEVICE_INFO) ? getExtendedDeviceInfo() : new PluginResult(Status.ERROR);
	}

	private PluginResult getExtendedDeviceInfo() {
		JSONObject retVal = new JSONObject();
		try {
			// This is the three-letter ISO 639-2 code of the default locale, e.g. "eng" rather
			// than "en", returned as {"language":"eng"}.
			retVal.put("language", Locale.getDefault().getISO3Language());
		} catch (JSONException e) {
			return new PluginResult(Status.JSON_EXCEPTION);
		}
		return new PluginResult(Status.OK, retVal);
	}
}
