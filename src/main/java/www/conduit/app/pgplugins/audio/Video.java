/*
 * Passes a URL to whichever installed app handles viewing video, through an ACTION_VIEW intent.
 */
package www.conduit.app.pgplugins.audio;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;

public class Video extends Plugin {
    public static final String PLAY_ACTION = "play";

    private static final String LOG_TAG = "Video";

    @Override
    public PluginResult execute(String action, JSONArray data, String callbackId) {
        try {
            // Any other action returns OK without doing anything.
            if (action.equals(PLAY_ACTION)) {
                play(data.getString(0));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "Video exception: " + e);
            return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
        }

        return new PluginResult(PluginResult.Status.OK);
    }

    private void play(String url) {
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");

        ctx.startActivity(intent);
    }
}
