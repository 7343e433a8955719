package www.conduit.app.pgplugins.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;

/**
 * This class implements the audio playback used by Conduit.
 *
 * Local audio files must reside in one of two places:
 * 		android_asset: file name must start with /android_asset/sound.mp3
 * 		sdcard: file name is just sound.mp3
 */
public class AudioPlayer implements OnCompletionListener, OnPreparedListener, OnErrorListener {

    // AudioPlayer modes
    public static int MEDIA_NONE = 0;
    public static int MEDIA_STARTING = 1;
    public static int MEDIA_RUNNING = 2;
    public static int MEDIA_PAUSED = 3;
    public static int MEDIA_STOPPED = 4;
    public static int MEDIA_ERROR = 5;

  /**
   * setState notifies the listener on every change, but stopPlaying writes mState directly, so no
   * listener call is made for an explicit stop.
   */
  private int mState = MEDIA_NONE;
  /**
   * The duration is in seconds and stays -1 until a source has been prepared.
   */
  private float mDuration = -1;
  private MediaPlayer mPlayer = null;
  private Context mContext;
  private boolean mPrepareOnly = false;
  private PlayerStateListener mListener;

    public interface PlayerStateListener {
        void onPlayerState(int state);
    }

    /**
   * Constructor.
   *
   * @param ctx 			The context used to open asset files.
   * @param listener		The listener notified of player state changes.
   */
    public AudioPlayer(Context ctx, PlayerStateListener listener) {
        mContext = ctx;
        mListener = listener;
    }

    /**
     * Destroy player and stop audio playing.
     */
    public void destroy() {
        if(mPlayer != null) {
            if(mState == MEDIA_RUNNING || mState == MEDIA_PAUSED) {
                mPlayer.stop();
                setState(MEDIA_STOPPED);
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

  /**
   * Start or resume playing audio file.
   *
   * @param file        The name of the audio file.
   */
    public boolean startPlaying(String file) {

        try {
            // If this is a new request to play audio, or stopped
            if (mPlayer == null || mState == MEDIA_STOPPED || mState == MEDIA_STARTING || mState == MEDIA_ERROR) {

                if (mPlayer != null) {
                    if(mState == MEDIA_STARTING) {
                        // A player still preparing is replaced rather than reset, and the new
                        // player needs the error listener attached again.
                        mPlayer.release();
                        mPlayer = new MediaPlayer();
                        mPlayer.setOnErrorListener(this);
                    } else {
                        // reset returns a stopped or errored player to idle so that a new data
                        // source can be set.
                        mPlayer.reset();
                    }
                } else {
                    mPlayer = new MediaPlayer();
                    mPlayer.setOnErrorListener(this);
                }

                // If streaming file
                if (this.isStreaming(file)) {
                    mPlayer.setDataSource(file);
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    //if it's a streaming file, play mode is implied
                    setState(MEDIA_STARTING);
                    mPlayer.setOnPreparedListener(this);
                    // Streams prepare asynchronously so buffering does not block, and onPrepared
                    // starts playback.
                    mPlayer.prepareAsync();
                }
                // If local file
                else {
                    if (file.startsWith("/android_asset/")) {
                        // 15 is the length of "/android_asset/", so "/android_asset/sound.mp3"
                        // opens asset "sound.mp3".
                        String f = file.substring(15);
                        AssetFileDescriptor fd = mContext.getAssets().openFd(f);
                        mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                        fd.close();
                    }
                    else {
                        mPlayer.setDataSource("/sdcard/" + file);
                    }
                    setState(MEDIA_STARTING);
                    mPlayer.setOnPreparedListener(this);
                    // Local files prepare synchronously, so the duration can be read right after.
                    mPlayer.prepare();

                    //Get duration
                    mDuration = getDurationInSeconds();
                }
            }
            // If we have already played audio, then just continue where we left off
            else if (mState == MEDIA_PAUSED || mState == MEDIA_STARTING) {
                // A paused player continues from its current position.
                mPlayer.start();
                setState(MEDIA_RUNNING);
                return true;
            }
            // If we are currently playing, then ignore
            else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPlayer.reset();
            setState(MEDIA_ERROR);
            return false;
        }
        return true;
    }

  /**
   * Stop playing the audio file.
   */
  public boolean stopPlaying() {
    if (mState == MEDIA_RUNNING || mState == MEDIA_PAUSED) {
      mPlayer.stop();
      mState = MEDIA_STOPPED;
    }
    else {
      return false;
    }
	    return true;
	}

  /**
   * Seek or jump to a new time in the track.
   */
  public boolean seekToPlaying(int milliseconds) {
    if (mPlayer == null) {
      return false;
    }
    else if (mState == MEDIA_RUNNING || mState == MEDIA_PAUSED) {
      mPlayer.seekTo(milliseconds);
    }
    else {
      return false;
    }
    return true;
  }

    public boolean pausePlaying() {
        // If playing, then pause
        if (mState == MEDIA_RUNNING) {
            mPlayer.pause();
            setState(MEDIA_PAUSED);
        } else  {
            return false;
        }
        return true;
    }

    /**
     * When the playback has completed.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        // onError returns false, which makes MediaPlayer call onCompletion as well, and this guard
        // keeps MEDIA_ERROR from becoming MEDIA_STOPPED.
        if(mState != MEDIA_ERROR) {
            setState(MEDIA_STOPPED);
        }
    }

	/** 
	 * Get current position of playback.
	 * 
	 * @return position in msec or -1 if not playing
	 */
	public long getCurrentPosition() {
		long curPos = -1;
		try {
            if (mState == MEDIA_RUNNING || mState == MEDIA_PAUSED) {
                curPos = mPlayer.getCurrentPosition();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curPos;
	}

  /**
   * Determine if playback file is streaming or local.
   * It is streaming if file name contains "http://" or "https://"
   *
   * @param file The file name
   * @return T=streaming, F=local
   */
  public boolean isStreaming(String file) {
    if (file.contains("http://") || file.contains("https://")) {
      return true;
    }
    else {
      return false;
    }
  }

    /** Get duration of an audio file.
     * The duration is only available after the file has been prepared.
     * 
     * @param file
     * @return
     */
    public float getDuration(String file) {
		// With a player, this returns the cached duration, which is -1 before prepare. Without a
		// player, a non-null file triggers a prepare-only load, and a null file gives 0.
		return mPlayer != null ? mDuration : file != null ? setPlaysToPrepareOnly(file) : 0;
	}

    private float setPlaysToPrepareOnly(String file) {
        // The flag makes onPrepared skip start, and onPrepared clears it again.
        mPrepareOnly = true;
        startPlaying(file);
        return mDuration;
    }

    /**
     * Callback to be invoked when the media source is ready for playback.
     * 
     * @param player
     */
    @Override
    public void onPrepared(MediaPlayer player) {
      // Listen for playback completion
      player.setOnCompletionListener(this);
      mDuration = getDurationInSeconds();
      // If start playing after prepared
      if(!mPrepareOnly && getState() == MEDIA_STARTING) {
            player.start();
            setState(MEDIA_RUNNING);
        }
        mPrepareOnly = false;
    }

    /**
     *
     * @return the duration in seconds
     */
    private float getDurationInSeconds() {
        // Milliseconds to seconds, so 183500 ms gives 183.5.
        return mPlayer.getDuration() / 1000.0f;
    }

    /**
     * When error is returned from the mediaplayer.
     * 
     * @param player
     * @param what
     * @param extra
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // in the Error state only reset is allowed
        player.reset();
        setState(MEDIA_ERROR);
        // Returning false lets MediaPlayer also invoke onCompletion.
        return false;
    }

    private void setState(int state) {
        mState = state;
        // The listener is called synchronously on every state change and must not be null.
        mListener.onPlayerState(state);
    }

    public int getState() {
        return mState;
    }

    public void setVolume(float volume) {
        // This requires a player to exist.
        mPlayer.setVolume(volume, volume);
    }
}
