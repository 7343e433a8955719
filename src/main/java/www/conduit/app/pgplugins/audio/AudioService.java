/*
 * Plays an ordered list of audio tracks in a bound service that owns one AudioPlayer. Clients use
 * LocalBinder to set tracks, play by index, pause, resume, seek and step between tracks. Player
 * state changes come back through one callback, which moves to the next track on stop, posts a
 * notification on error and tells the single registered listener. An ongoing notification names
 * the current track. The current index stays at -1 until play selects a track, and onComplete
 * returns it there.
 */
package www.conduit.app.pgplugins.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import www.conduit.app.ConduitApp;
import www.conduit.app.ConduitMainAct;

public class AudioService extends Service {

    /**
     * Only one listener is kept; registering another replaces it.
     */
    public interface AudioEventListener {
        void onAudioEvent();
    }

    public static class Track {
        public String name;
        public String url;
    }

    public class LocalBinder extends Binder {
        public void registerEventListener(AudioEventListener listener) {
            mListener = listener;
        }

        /**
         * Replaces the list but leaves the current index, URL and name as they were.
         */
        public boolean setTracks(Track[] tracks) {
            mTracks = tracks;
            return true;
        }

        public boolean play(int idx) {
            return AudioService.this.play(idx);
        }

        public boolean resume() {
            return AudioService.this.resume();
        }

        /**
         * Succeeds only while the player is running; the notification text then switches to the
         * paused message.
         */
        public boolean pause() {
            if (mAudioPlayer.pausePlaying()) {
                AudioService.this.notify("Paused: " + getCurrentTrackName());
                if (mListener != null) {
                    mListener.onAudioEvent();
                }
                return true;
            }

            return false;
        }

        public int getState() {
            return mAudioPlayer.getState();
        }

        public String getCurrentTrackName() {
            return mCurrentTrackName;
        }

        public long getCurrentTrackPosition() {
            return mAudioPlayer.getCurrentPosition();
        }

        /**
         * Seconds become milliseconds, so 90 seeks to 90000; the player accepts this only while
         * running or paused.
         */
        public boolean setCurrentTrackPosition(int posInSec) {
            return mAudioPlayer.seekToPlaying(posInSec * 1000);
        }

        public float getCurrentTrackDuration() {
            // Passing null means that, with no player created yet, the result is 0 rather than
            // preparing a file; otherwise it is the last duration read, in seconds.
            return mAudioPlayer.getDuration(null);
        }

        public boolean prevTrack() {
            // With index 0 or -1 there is no previous track. The result is true once play is
            // called, even if play then fails.
            if (mTracks != null && mCurrentTrackIdx > 0) {
                play(mCurrentTrackIdx - 1);
                return true;
            }
            return false;
        }

        public boolean nextTrack() {
            // With three tracks, index 2 has no next track, and index -1 is refused as well.
            if (mTracks != null && mCurrentTrackIdx >= 0 && mCurrentTrackIdx < mTracks.length - 1) {
                play(mCurrentTrackIdx + 1);
                return true;
            }
            return false;
        }

        public void onComplete() {
            // Removes the notification and clears the selection, but the track list stays set.
            mNotificationManager.cancelAll();

            initState();
        }
    }

    /**
     * Every notification uses this id, so each new message replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final int TRACK_IDX_UNSELECTED = -1;
    private Track[] mTracks;
    private int mCurrentTrackIdx;
    private String mCurrentTrackUrl;
    private String mCurrentTrackName;
    private NotificationManager mNotificationManager;
    private AudioPlayer mAudioPlayer;
    private final IBinder mBinder = new LocalBinder();
    private AudioEventListener mListener;

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mAudioPlayer = new AudioPlayer(this, new AudioPlayer.PlayerStateListener() {
            @Override
            public void onPlayerState(int state) {
                // A natural end of playback reaches here through setState and starts the next
                // track. stopPlaying sets its state directly without the callback, so a manual
                // stop inside play does not trigger this advance.
                if (state == AudioPlayer.MEDIA_STOPPED) {
                    if (mTracks != null && mCurrentTrackIdx < mTracks.length - 1 && mCurrentTrackIdx >= 0) {
                        AudioService.this.play(mCurrentTrackIdx + 1);
                    }
                }
                else if (state == AudioPlayer.MEDIA_ERROR) {
                    AudioService.this.notify("Error loading audio track");
                }

                if (mListener != null) {
                    mListener.onAudioEvent();
                }
            }
        });

        initState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mAudioPlayer.destroy();
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    private void initState() {
        mCurrentTrackIdx = TRACK_IDX_UNSELECTED;
        mCurrentTrackUrl = "";
        mCurrentTrackName = "";
    }

    /**
     * START_STICKY asks the system to recreate the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    protected void notify(String msg) {
        Intent notificationIntent = new Intent(this, ConduitMainAct.class);
        // Tapping the notification opens the main activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification notification = new Notification(ConduitApp.getDrawableResource("icon"), msg,
                System.currentTimeMillis());
        // An ongoing notification cannot be swiped away by the user.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.setLatestEventInfo(this,
                ((ConduitApp)getApplication()).getAppData().getHeaderLabel(), msg, pendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public boolean resume() {
        int state = mAudioPlayer.getState();

        // A paused player does not count as playing here, so resume calls startPlaying, which
        // continues paused audio from its position.
        boolean isPlaying = (state == AudioPlayer.MEDIA_RUNNING || state == AudioPlayer.MEDIA_STARTING);

        boolean suc = false;

        if (isPlaying) {
            suc = true;
        }
        else {
            // The resolved URL is used only for playback; the stored URL stays the original, so
            // the comparison in play still matches it.
            String sUrl = resolveSoundCloudUrl(mTracks[mCurrentTrackIdx].url);

            if (mAudioPlayer.startPlaying(sUrl)) {
                mCurrentTrackName = mTracks[mCurrentTrackIdx].name;
                mCurrentTrackUrl = mTracks[mCurrentTrackIdx].url;
                notify("Now playing: " + mCurrentTrackName);

                if (mListener != null) {
                    mListener.onAudioEvent();
                }

                suc = true;
            }
        }

        return suc;
    }

    private String resolveSoundCloudUrl(String url) {
        // Applies only up to API level 7 and to URLs with this path. It reads the Location header
        // without following the redirect; if the request fails or the header is absent, the
        // original URL is kept.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1 &&
                url.contains("soundcloud/transformStream")) {
            //resolve the redirection manually on old devices
            try {
                URL newUrl = new URL(url);
                HttpURLConnection ucon = (HttpURLConnection) newUrl.openConnection();
                ucon.setInstanceFollowRedirects(false);
                String sLocation = ucon.getHeaderField("Location");
                ucon.disconnect();
                if (sLocation != null) {
                    url = sLocation;
                }
            }
            catch (IOException e) {}
        }
        return url;
    }

    public boolean play(int idx) {
        boolean suc = false;

        if (mTracks != null && idx >= 0 && idx < mTracks.length) {
            int state = mAudioPlayer.getState();

            // Unlike resume, paused counts here, so a paused track is stopped before a different
            // one starts.
            boolean isPlaying = (state == AudioPlayer.MEDIA_RUNNING || state == AudioPlayer.MEDIA_PAUSED || state == AudioPlayer.MEDIA_STARTING);

            // if different track
            if (!mCurrentTrackUrl.equals(mTracks[idx].url)) {
                mCurrentTrackIdx = idx;

                // if playing currently
                if (isPlaying) {
                    // stopPlaying leaves the player stopped, which makes startPlaying reset it and
                    // load the new source.
                    mAudioPlayer.stopPlaying();
                }
            }

            suc = resume();
        }

        return suc;
    }
}
