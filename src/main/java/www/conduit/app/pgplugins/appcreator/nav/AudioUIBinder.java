/*
 * Keeps one shared controller that starts and binds to the audio service and mirrors its playback
 * state onto a mini player inside whichever activity is attached. An activity calls attachUI on
 * resume, which looks up the player views, wires their clicks to the service binder and binds if
 * needed. It calls detachUI on pause, which stops the equalizer animation and unbinds. While
 * connected, the binder reports changes through onAudioEvent, which moves to the UI thread, starts
 * or stops a one-second position ticker and redraws through updateUI. A stopped state hides the
 * player after three seconds unless running, starting or paused comes first.
 */
package www.conduit.app.pgplugins.appcreator.nav;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import www.conduit.app.ConduitApp;
import www.conduit.app.pgplugins.audio.AudioPlayer;
import www.conduit.app.pgplugins.audio.AudioService;

public class AudioUIBinder implements AudioService.AudioEventListener {
	/**
	 * Delay in milliseconds before a stopped player is hidden by mClosePlayer.
	 */
	private static final long CLOSE_PLAYER_TIMEOUT = 3000;
	/**
	 * Period in milliseconds of the position ticker, which runs only while the state is running.
	 */
	private static final long POS_UPDATE_INTERVAL = 1000;
	
	/**
	 * Created on the first getInstance call and then reused, so the binder, flags and handler
	 * below are shared by every activity that attaches.
	 */
	private static AudioUIBinder sInstance;
	
	/**
	 * Non-null only between onServiceConnected and an unbind or disconnect; every click handler
	 * and update checks it before use.
	 */
	private AudioService.LocalBinder mBinder;
	/**
	 * Set as soon as binding is requested, before any connection, so unbindService still unbinds
	 * if onServiceConnected has not fired yet.
	 */
	private boolean mBound;
	/**
	 * Whether the control row is expanded. It starts true, is flipped by the open/close arrow and
	 * carries over between activities because the instance is shared.
	 */
	private boolean mShowControls;
	
	/**
	 * The activity whose views are currently wired; onAudioEvent posts its work to this activity's
	 * UI thread.
	 */
	private Activity mActivity;

	private	View mMusicControl;
	private ImageView mOpenCloseImage;
	private View mMusicInfo;
	private ImageView mPlayButton;		
	private ImageView mBackButton;		
	private ImageView mForwardButton;	
	private SeekBar mSeekBar;
	private TextView mTrackName;	
	private TextView mTrackPosition;
	private View mLoadingProgress;
	private View mPlayingImage;
	private View mErrorImage;
    /**
     * Taken from the playing image's background, so that view's background must be an
     * AnimationDrawable or the cast in attachUI fails.
     */
    private AnimationDrawable mEqualizerAnim;
	
    private AudioUIBinder() {
    	mShowControls = true;
    }
    
    public static AudioUIBinder getInstance() {
    	if (sInstance == null) {
    		sInstance = new AudioUIBinder();
    	}
    	return sInstance;
    }
    
	/**
	 * Starts the service as well as binding to it, so under Android's rules it keeps running after
	 * the last unbind. Binding goes through the application context so the connection is not tied
	 * to one activity. Nothing happens while a binder already exists.
	 */
	public void bindService(Context ctx) {
		if (mBinder == null) {
			Intent startIntent = new Intent(ctx, AudioService.class);
			ctx.startService(startIntent);
			ctx.getApplicationContext().bindService(startIntent , mConnection, Context.BIND_AUTO_CREATE);
			mBound = true;
		}
	}
	
	/**
	 * Clears the binder here because Android does not call onServiceDisconnected for an explicit
	 * unbind.
	 */
	public void unbindService(Context ctx) {
		// bound, connected or not yet
		if (mBound) {
			ctx.getApplicationContext().unbindService(mConnection);
			mBinder = null;
			mBound = false;
		}
	}

	/**
	 * Bound to the looper of the thread that first creates the singleton; the position ticker and
	 * the close timer both run there.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Reschedules itself every second. onAudioEvent removes any pending copy before posting, so
	 * only one chain runs at a time.
	 */
	private Runnable mUpdatePosition = new Runnable() {
		public void run() {
			updatePosition();
			mHandler.postDelayed(mUpdatePosition, POS_UPDATE_INTERVAL);
		}
	};
	
	private Runnable mClosePlayer = new Runnable() {
		public void run() {
			mMusicInfo.setVisibility(View.GONE);
			mMusicControl.setVisibility(View.GONE);
			if (mBinder != null) {
				mBinder.onComplete();
			}
		}
	};	
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This cast works only for a service in this process whose onBind returns its
			// LocalBinder.
			mBinder = (AudioService.LocalBinder)service;
			mBinder.registerEventListener(AudioUIBinder.this);
			// Draws the current state at once, because a steady state may not send another event.
			updateUI();
		}

		public void onServiceDisconnected(ComponentName name) {
			mBinder = null;
		}
	};
	
	/**
	 * Must be called after the activity's content view is set, since it finds the player views by
	 * resource name; a missing view makes a cast or listener call throw. The first attach binds,
	 * and later attaches with a live binder only redraw.
	 */
	public void attachUI(Activity activity) {
		mActivity = activity;
		mMusicControl = activity.findViewById(ConduitApp.getId("music_control"));
		mOpenCloseImage = (ImageView)activity.findViewById(ConduitApp.getId("open_close_player_image"));
		mOpenCloseImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mShowControls = !mShowControls;
				mMusicControl.setVisibility(mShowControls ? View.VISIBLE : View.GONE);
				mOpenCloseImage.setImageResource(mShowControls ?
					ConduitApp.getDrawableResource("player_arrow_up") :
					ConduitApp.getDrawableResource("player_arrow_down"));
			}
		});
		mMusicInfo = activity.findViewById(ConduitApp.getId("music_info"));
		mPlayButton = (ImageView)activity.findViewById(ConduitApp.getId("action_play"));
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mBinder == null) {
					return;
				}
				// Running pauses; paused, stopped or error resumes; starting ignores the tap.
				int state = mBinder.getState();
				if (state == AudioPlayer.MEDIA_RUNNING) {
					mBinder.pause();
				} else if (state == AudioPlayer.MEDIA_PAUSED 
						|| state == AudioPlayer.MEDIA_STOPPED 
						|| state == AudioPlayer.MEDIA_ERROR) {
					mBinder.resume();
				}
			} 
		});
		mBackButton = (ImageView)activity.findViewById(ConduitApp.getId("action_back"));
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mBinder != null) {
					mBinder.prevTrack();
				}
			} 
		}); 
		mForwardButton = (ImageView)activity.findViewById(ConduitApp.getId("action_forward"));
		mForwardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mBinder != null) {
					mBinder.nextTrack();
				}
			} 
		});
		mSeekBar = (SeekBar)activity.findViewById(ConduitApp.getId("action_seek"));
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// setProgress in updatePosition also fires this callback with fromUser false, and
				// that case is ignored so the ticker never seeks.
				if (fromUser && mBinder != null) {
					// The progress value goes straight to the binder. When the seek is accepted,
					// the label and bar are redrawn at once instead of waiting for the next tick.
					if (mBinder.setCurrentTrackPosition(progress)) {
						updatePosition();
					}
				}
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		mTrackName = (TextView)activity.findViewById(ConduitApp.getId("track_name"));
		mTrackPosition = (TextView)activity.findViewById(ConduitApp.getId("track_position"));
		mLoadingProgress = activity.findViewById(ConduitApp.getId("loading_progress"));
		mPlayingImage = activity.findViewById(ConduitApp.getId("playing_image"));
		mErrorImage = activity.findViewById(ConduitApp.getId("error_image"));
		mEqualizerAnim = (AnimationDrawable) mPlayingImage.getBackground();
		if (mBinder == null) {
			bindService(mActivity);
		} else {
			updateUI();
		}
	}
	
	/**
	 * Called from onPause. Unbinding clears the binder, so the next attachUI binds again to the
	 * still-started service.
	 */
	public void detachUI(Context ctx) {
		if (mEqualizerAnim != null && mEqualizerAnim.isRunning()) {
			mEqualizerAnim.stop();
		}
		unbindService(ctx);
	}
	
	/**
	 * Running, starting or paused keep the player open and refresh the track name, seek bar
	 * maximum and position. Stopped or error reset the button and time, show the error icon only
	 * on error and start the close timer only on stop. Any other state leaves the views as they
	 * are.
	 */
	private void updateUI() {
		if (mBinder == null) {
			return;
		}
		int state = mBinder.getState();
		boolean isPlaying = state == AudioPlayer.MEDIA_RUNNING;
		boolean isLoading = state == AudioPlayer.MEDIA_STARTING;
		boolean isPaused = state == AudioPlayer.MEDIA_PAUSED;
		boolean isStopped = state == AudioPlayer.MEDIA_STOPPED;
		boolean isError = state == AudioPlayer.MEDIA_ERROR;
		if (isPlaying || isLoading || isPaused) {
			// playing again: the player stays open
			mHandler.removeCallbacks(mClosePlayer);
			mMusicInfo.setVisibility(View.VISIBLE);
			mMusicControl.setVisibility(mShowControls ? View.VISIBLE : View.GONE);
			mErrorImage.setVisibility(View.INVISIBLE);
			// Starting swaps the equalizer for the spinner; paused shows the equalizer frozen, and
			// running animates it.
			if (isLoading) {
				mPlayingImage.setVisibility(View.GONE);
				mLoadingProgress.setVisibility(View.VISIBLE);
				if (mEqualizerAnim.isRunning()) {
					mEqualizerAnim.stop();
				}
			} else {
				mPlayingImage.setVisibility(View.VISIBLE);
				mLoadingProgress.setVisibility(View.GONE);
				if (isPlaying && !mEqualizerAnim.isRunning()) {
					mEqualizerAnim.start();
				} else if (!isPlaying && mEqualizerAnim.isRunning()) {
					mEqualizerAnim.stop();
				}
			}
			mPlayingImage.setVisibility(isLoading ? View.GONE : View.VISIBLE);
			mLoadingProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
			mPlayButton.setImageResource(isPlaying 
					? ConduitApp.getDrawableResource("pause_selector") 
					: ConduitApp.getDrawableResource("play_selector"));
			mTrackName.setText(mBinder.getCurrentTrackName());
			mSeekBar.setMax((int)mBinder.getCurrentTrackDuration());
			updatePosition();
		} else if (isStopped || isError){
			mPlayButton.setImageResource(ConduitApp.getDrawableResource("play_selector"));
			mTrackPosition.setText("0:00");
			mEqualizerAnim.stop();
			mLoadingProgress.setVisibility(View.GONE);
			mErrorImage.setVisibility(isError ? View.VISIBLE : View.INVISIBLE);
			if (isError) {
				mTrackName.setText("error loading audio track");
			}
			if (isStopped) {
				// Posted without removing earlier posts, so repeated stops add more timers.
				// removeCallbacks in any later running, starting or paused update cancels all of
				// them.
				mHandler.postDelayed(mClosePlayer, CLOSE_PLAYER_TIMEOUT);
			}
		}
	}

	/**
	 * Converts the binder position from milliseconds to seconds, which are used for both the label
	 * and the bar progress. For example 65000 ms gives 65 s and "1:05", and 3725000 ms gives hour
	 * 1, min 2, sec 5 and "1:2:05". A negative position shows 0:00 with an empty bar.
	 */
	private void updatePosition() {
		if (mBinder == null) {
			return;
		}
		long pos = mBinder.getCurrentTrackPosition();
		if (pos < 0) {
			mTrackPosition.setText("0:00");
			mSeekBar.setProgress(0);
		} else {
			pos /= 1000;
			long sec = pos % 60;
			long min = (pos / 60) % 60;
			long hour = (pos / 3600) % 60;
			String position = "";
			if (hour > 0) {
				position += hour + ":";
			}
			position += min + ":" + (sec < 10 ? "0" : "") + sec;
			mTrackPosition.setText(position);
			mSeekBar.setProgress((int)pos);
		}
	}

	/**
	 * Touches views, so all work is posted to the attached activity's UI thread, which means
	 * attachUI must have run first. A running state restarts the ticker from now and any other
	 * state cancels it, then the whole UI is redrawn.
	 */
	@Override
	public void onAudioEvent() {
		Runnable r = new Runnable() {
			public void run() {
				if (mBinder != null) {
					int state = mBinder.getState();
					if (state == AudioPlayer.MEDIA_RUNNING) {
						mHandler.removeCallbacks(mUpdatePosition);
						mHandler.post(mUpdatePosition);
					} else {
						mHandler.removeCallbacks(mUpdatePosition);
					}
					updateUI();							
				}
			}
		};
		mActivity.runOnUiThread(r);
	}

}
