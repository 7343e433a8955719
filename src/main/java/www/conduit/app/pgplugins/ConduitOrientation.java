package www.conduit.app.pgplugins;

import android.content.pm.ActivityInfo;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;
import org.json.JSONException;

import www.conduit.app.ConduitMainAct;

/**
 * This plugin gives the running application the ability to lock its orientation
 * in the device. The application can be locked to landscape or portrait orientation.
 * When the orientation is locked, the device's physical orientation is ignored.
 * There is an ability to unlock the orientation, that means that the various
 * device orientations are natural again.
 */
public class ConduitOrientation extends Plugin {
	
	private static final String UNLOCK_ORIENTATION = "unlockOrientation";
	private static final String LOCK_ORIENTATION = "lockOrientation";
	/**
	 * Only exactly 0 and 90 are accepted. Other values, such as 180 or 270, return ERROR without
	 * changing orientation.
	 */
	private static final int PORTRAIT = 0;
	private static final int LANDSCAPE = 90;
	private static final int DEGREE_ARG_INDEX = 0;
	
	@Override
	public PluginResult execute(String action, JSONArray args, String executeCallbackId) {
		return action.equals(LOCK_ORIENTATION) ? lockOrientation(args) :
				(action.equals(UNLOCK_ORIENTATION) ? unlockOrientation() : new PluginResult(Status.ERROR));
	}
	
	private PluginResult unlockOrientation() {
		// UNSPECIFIED lets the system follow the device's physical orientation again.
		ConduitMainAct.setRequestedOrientationStat(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		return new PluginResult(Status.OK);
	}
	
	private PluginResult lockOrientation(JSONArray args) {
		int orientation;
		try {
			// JSONArray.getInt also converts numeric strings, so "90" locks landscape.
			int degrees = args.getInt(DEGREE_ARG_INDEX);
			switch (degrees) {
			case LANDSCAPE:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case PORTRAIT:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			default:
				// invalid value for degrees.
				return new PluginResult(Status.ERROR);
			}
		} catch (JSONException e) {
			// A missing or non-numeric argument reports JSON_EXCEPTION, distinct from the ERROR
			// for an unsupported angle.
			return new PluginResult(Status.JSON_EXCEPTION);
		}
		ConduitMainAct.setRequestedOrientationStat(orientation);
		return new PluginResult(Status.OK);
	}
}
