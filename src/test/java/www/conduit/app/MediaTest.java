/*
 * Checks the ConduitMedia plugin, the audio service binder from ConduitTestBase and the header
 * player inside a PageActivity, against Robolectric's ShadowMediaPlayer. Each test first registers
 * media info or failures for the track urls, since the shadow player needs them before it can
 * prepare. It then builds an app, calls init and setTracks, starts a track, and moves the main
 * looper's clock with playFor so that preparation, completion and scheduled errors happen. State
 * is read from the binder, the header views and notification 1.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import www.conduit.app.pgplugins.appcreator.PageActivity;
import www.conduit.app.pgplugins.audio.AudioPlayer;

/** Audio and the header player */
public class MediaTest extends ConduitTestBase {
	/**
	 * Two tracks in the JSON form that setTracks takes; the index given to play counts in this
	 * order.
	 */
	private static final String TRACKS = "[{\"name\":\"One\",\"url\":\"http://127.0.0.1:1/1.mp3\"},"
			+ "{\"name\":\"Two\",\"url\":\"http://127.0.0.1:1/2.mp3\"}]";

	private static String text(View view) {
		return ((TextView)view).getText().toString();
	}

	/**
	 * The now-playing notification has id 1; it is null once cancelled.
	 */
	private Notification nowPlaying() {
		return shadowOf((NotificationManager)m_main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	/**
	 * Moving the main looper's clock is what lets ShadowMediaPlayer's timed events, preparation,
	 * completion and errors, fire.
	 */
	private static void playFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void tracksPlayOneAfterTheOther() throws Exception {
		// MediaInfo(5000, 0): each track lasts 5000 ms and prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:1/1.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:1/2.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		exec("AppManager", "createApp", appData(2, 0));
		// The first init answers status 2 and a repeated one status 1.
		assertEquals(2, exec("ConduitMedia", "init").getInt("status"));
		assertEquals(1, exec("ConduitMedia", "init").getInt("status"));
		assertEquals(1, exec("ConduitMedia", "setTracks", TRACKS).getInt("status"));
		// Index 2 is past the two tracks and answers status 0; index 0 starts track One and the
		// notification.
		assertEquals(0, exec("ConduitMedia", "play", "2").getInt("status"));
		assertEquals(1, exec("ConduitMedia", "play", "0").getInt("status"));
		assertEquals(AudioPlayer.MEDIA_RUNNING, m_audio.getState());
		assertEquals("My App", shadowOf(nowPlaying()).getContentTitle());
		assertEquals("Now playing: One", shadowOf(nowPlaying()).getContentText());
		// After 5000 ms One completes and the service moves on to Two, updating the notification
		// text.
		playFor(5000);
		assertEquals("Two", m_audio.getCurrentTrackName());
		assertEquals("Now playing: Two", shadowOf(nowPlaying()).getContentText());
	}

	@Test
	public void headerPlayerShowsAndDrivesTheTracks() throws Exception {
		// One lasts 65000 ms and takes 100 ms to prepare, so the player first shows
		// loading_progress and only after playFor(100) the playing image.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:1/1.mp3"), new ShadowMediaPlayer.MediaInfo(65000, 100));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:1/2.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		exec("AppManager", "createApp", appData(2, 0));
		PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
		idle();
		View info = page.findViewById(ConduitApp.getId("music_info"));
		assertEquals(View.GONE, info.getVisibility());
		exec("ConduitMedia", "init");
		exec("ConduitMedia", "setTracks", TRACKS);
		m_main.exec("ConduitMedia", "play", "cb", "[\"0\"]");
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(ConduitApp.getId("loading_progress")).getVisibility());
		assertEquals(View.GONE, page.findViewById(ConduitApp.getId("playing_image")).getVisibility());
		playFor(100);
		assertEquals(View.VISIBLE, page.findViewById(ConduitApp.getId("playing_image")).getVisibility());
		assertEquals("One", text(page.findViewById(ConduitApp.getId("track_name"))));
		SeekBar seek = (SeekBar)page.findViewById(ConduitApp.getId("action_seek"));
		// The seek bar counts whole seconds: 65000 ms gives a max of 65.
		assertEquals(65, seek.getMax());
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 62, true);
		playFor(1000);
		// The label shows minutes and zero-padded seconds, so 62 s reads 1:02.
		assertEquals("1:02", text(page.findViewById(ConduitApp.getId("track_position"))));

		View play = page.findViewById(ConduitApp.getId("action_play"));
		// The play button toggles between paused and running.
		play.performClick();
		assertEquals(AudioPlayer.MEDIA_PAUSED, m_audio.getState());
		play.performClick();
		assertEquals(AudioPlayer.MEDIA_RUNNING, m_audio.getState());
		// Forward moves to Two, which prepares at once; back returns to One, which needs its 100
		// ms preparation before its name shows.
		page.findViewById(ConduitApp.getId("action_forward")).performClick();
		idle();
		assertEquals("Two", text(page.findViewById(ConduitApp.getId("track_name"))));
		page.findViewById(ConduitApp.getId("action_back")).performClick();
		playFor(100);
		assertEquals("One", text(page.findViewById(ConduitApp.getId("track_name"))));

		View controls = page.findViewById(ConduitApp.getId("music_control"));
		// The open/close image toggles music_control between GONE and VISIBLE.
		page.findViewById(ConduitApp.getId("open_close_player_image")).performClick();
		assertEquals(View.GONE, controls.getVisibility());
		page.findViewById(ConduitApp.getId("open_close_player_image")).performClick();
		assertEquals(View.VISIBLE, controls.getVisibility());

		// the last track ends and is played again at once: the player stays open
		page.findViewById(ConduitApp.getId("action_forward")).performClick();
		// Two is the last track and lasts 5000 ms, so after that the service stops.
		playFor(5000);
		assertEquals(AudioPlayer.MEDIA_STOPPED, m_audio.getState());
		play.performClick();
		// Three seconds into the replay it still runs and the info stays shown.
		playFor(3000);
		assertEquals(AudioPlayer.MEDIA_RUNNING, m_audio.getState());
		assertEquals(View.VISIBLE, info.getVisibility());
		// it ends again: the player closes a while later
		playFor(2000);
		// 2000 ms more makes 5000, so Two ends again; the info is still shown at that moment and
		// GONE 3000 ms later, with notification 1 cancelled.
		assertEquals(AudioPlayer.MEDIA_STOPPED, m_audio.getState());
		assertEquals(View.VISIBLE, info.getVisibility());
		playFor(3000);
		assertEquals(View.GONE, info.getVisibility());
		assertNull(nowPlaying());
	}

	@Test
	public void aTrackThatCannotLoadShowsTheError() throws Exception {
		// as Android's player: a call that its state does not allow throws
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		// setDataSource on One throws IOException, which shows as MEDIA_ERROR, error_image and
		// error text in the header and in the notification.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:1/1.mp3"), new IOException("gone"));
		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(5000, 0);
		// Two prepares, then reports MEDIA_ERROR_UNKNOWN 1000 ms into playback.
		failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:1/2.mp3"), failing);
		exec("AppManager", "createApp", appData(2, 0));
		PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
		exec("ConduitMedia", "init");
		exec("ConduitMedia", "setTracks", TRACKS);
		exec("ConduitMedia", "play", "0");
		assertEquals(AudioPlayer.MEDIA_ERROR, m_audio.getState());
		assertEquals(View.VISIBLE, page.findViewById(ConduitApp.getId("error_image")).getVisibility());
		assertEquals("error loading audio track", text(page.findViewById(ConduitApp.getId("track_name"))));
		assertEquals("Error loading audio track", shadowOf(nowPlaying()).getContentText());

		// a stream that fails while it plays
		exec("ConduitMedia", "play", "1");
		// Starting another track hides error_image again, as INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, page.findViewById(ConduitApp.getId("error_image")).getVisibility());
		playFor(1000);
		assertEquals(AudioPlayer.MEDIA_ERROR, m_audio.getState());
		assertEquals(View.VISIBLE, page.findViewById(ConduitApp.getId("error_image")).getVisibility());
	}
}
