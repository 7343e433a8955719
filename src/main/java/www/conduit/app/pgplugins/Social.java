/*
 * Opens the share page activity on request and lets JavaScript dismiss it again; the activity to
 * dismiss is held in a static field filled through setSharePageAct.
 */
package www.conduit.app.pgplugins;

import android.content.Intent;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;

import www.conduit.app.pgplugins.social.SharePageAct;

public class Social extends Plugin {

	private static final String SHARE = "share";
	private static final String DISMISS_SHARE_PAGE = "dismissSharePage";
	
	/**
	 * Static, so it is shared by all Social instances; null when no page is recorded.
	 */
	private static SharePageAct s_sharePageAct = null;
	
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		// Any exception, and any unknown action, yields a plain ERROR.
		try {
			if (action.equals(SHARE)) {
				return share();
			}
			else if (action.equals(DISMISS_SHARE_PAGE)) {
				return dismissSharePage();
			}
		}
		catch (Exception e) {
		}
		
		return new PluginResult(Status.ERROR);
	}

	private PluginResult share() {
		Intent intent = new Intent(ctx, SharePageAct.class);
		ctx.startActivity(intent);
		return new PluginResult(Status.OK);
	}	

	private PluginResult dismissSharePage() {
		// Dismissing with no recorded page still reports OK.
		if (s_sharePageAct != null) {
			s_sharePageAct.finish();
			s_sharePageAct = null;
		}
		
		return new PluginResult(Status.OK);
	}
	
	public static void setSharePageAct(SharePageAct sharePageAct) {
		s_sharePageAct = sharePageAct;
	}
}
