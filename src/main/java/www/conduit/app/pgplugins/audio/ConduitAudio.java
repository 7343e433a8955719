/*
 * Links page script to AudioService as a PhoneGap plugin. setContext binds to the service, and the
 * connection callback stores its binder. execute turns play, setTracks and init actions into
 * binder calls and answers INSTANTIATION_EXCEPTION until the binder arrives. onDestroy unbinds.
 */
package www.conduit.app.pgplugins.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.phonegap.api.PhonegapActivity;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConduitAudio extends Plugin {
    private static final String LOG_TAG = "Conduit Audio";

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast works because the service returns its in-process LocalBinder from onBind.
            mBinder = (AudioService.LocalBinder)service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBinder = null;
        }
    };

    AudioService.LocalBinder mBinder;

    @Override
    public PluginResult execute(String action, JSONArray data, String callbackId) {
        PluginResult result = null;

        if (mBinder == null) {
            result = new PluginResult(PluginResult.Status.INSTANTIATION_EXCEPTION, "");
        }
        else {
            boolean res = false;
            try {
                if (action.equals("play")) {
                    // The index arrives as a string. A non-numeric value throws
                    // NumberFormatException, which the general catch turns into ERROR.
                    res = mBinder.play(Integer.parseInt(data.getString(0)));
                }
                else if (action.equals("setTracks")) {
                    // Expects one string holding a JSON array of objects with name and url, such
                    // as [{"name":"A","url":"a.mp3"}].
                    AudioService.Track[] tracks = parseTracks(data.getString(0));
                    res = mBinder.setTracks(tracks);
                }
                else if (action.equals("init")) {
                    // init does nothing more; an OK result only shows that the service is bound.
                    res = true;
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                Log.d(LOG_TAG, "CunduitAudio exception: " + e);
                return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.d(LOG_TAG, "CunduitAudio exception: " + e);
                return new PluginResult(PluginResult.Status.ERROR);
            }
            // An unknown action leaves res false and yields NO_RESULT, as does a play request the
            // service refuses.
            result = new PluginResult(res ? PluginResult.Status.OK : PluginResult.Status.NO_RESULT);
        }

        return result;
    }

    @Override
    public void setContext(PhonegapActivity ctx) {
        super.setContext(ctx);

        bindService();
    }

    private AudioService.Track[] parseTracks(String tracksStr) throws JSONException {
        JSONArray jsonArr = new JSONArray(tracksStr);
        AudioService.Track[] tracks = new AudioService.Track[jsonArr.length()];

        for (int n = 0; n < tracks.length; ++n) {
            JSONObject jsonObj = jsonArr.getJSONObject(n);
            tracks[n] = new AudioService.Track();
            // getString throws JSONException when name or url is missing, so the whole list is
            // rejected.
            tracks[n].name = jsonObj.getString("name");
            tracks[n].url = jsonObj.getString("url");
        }
        return tracks;
    }

    private void bindService() {
        Intent intent = new Intent(ctx, AudioService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        ctx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        // Clearing the connection afterwards makes a second call do nothing.
        if (mConnection != null) {
            ctx.unbindService(mConnection);
            mConnection = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unbindService();
    }
}
