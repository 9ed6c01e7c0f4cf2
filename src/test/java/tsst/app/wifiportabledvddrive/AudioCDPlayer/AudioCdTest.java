/*
 * Runs the audio CD player against the drive at 127.0.0.1. Before each test it writes three silent
 * WAV tracks into the drive's cd folder and registers their lengths with Robolectric's
 * MediaPlayer. The player is then reached the way a user would reach it: the main menu opens the
 * track list, and picking a row opens the player. The helpers wait on the main looper until the
 * player reports the expected track label, playing state and data source. The tests cover the
 * buttons, the seek bar, track ends under repeat and random, phone calls, turning the phone while
 * a track loads, and the no-CD and no-drive messages.
 */
package tsst.app.wifiportabledvddrive.AudioCDPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import tsst.app.wifiportabledvddrive.AppStart;
import tsst.app.wifiportabledvddrive.Drive;
import tsst.app.wifiportabledvddrive.MainActivity;
import tsst.app.wifiportabledvddrive.R;

/** The audio CD player against the drive's stand-in, whose CD holds three 3 s WAV tracks. */
@RunWith(RobolectricTestRunner.class)
public class AudioCdTest {
	/**
	 * This base URL must match the one AppStart.knowTheCdTracks registers lengths under.
	 * waitForTrack appends "0N.wav", which only works for tracks 1 to 9.
	 */
	static final String CD = "http://127.0.0.1:8080/cd/";

	@Before
	public void insertACd() throws Exception {
		// MainActivity reads this preference when it is built, so it has to be set before any
		// activity is built.
		Drive.useAddress(RuntimeEnvironment.getApplication(), "127.0.0.1");
		Drive.reset();
		// At 8000 one-byte frames per second, 24000 bytes last 3 s. knowTheCdTracks computes 24000
		// * 1000 / 8000 = 3000 ms, which the player shows as "00:03".
		byte[] silence = new byte[8000 * 3];
		for (String name : new String[] { "01.wav", "02.wav", "03.wav" }) {
			// The format is 8 kHz, 8-bit, mono, signed and little-endian. The length argument
			// counts frames, and a frame here is one byte, so it equals the byte count.
			AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(silence), new AudioFormat(8000, 8, 1, true, false), silence.length);
			AudioSystem.write(in, AudioFileFormat.Type.WAVE, new File(Drive.folder("cd"), name));
		}
		// This must run after the files exist, because it lists cd/ to register lengths. A track
		// written later would be unknown to MediaPlayer and would fail to load.
		AppStart.knowTheCdTracks();
	}

	@After
	public void resetTheDrive() throws Exception {
		Drive.reset();
	}

	static TrackList openTrackList() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ImageButtonAudioCDPlayer).performClick();
		TrackList list = Robolectric.buildActivity(TrackList.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// A toast here stands for an error such as no CD or no connection. waitFor gives up
		// silently after its limit, so the callers' own assertions decide whether the test fails.
		Drive.waitFor(() -> list.mReady || ShadowToast.shownToastCount() > 0);
		return list;
	}

	/** Picks a track in the list and waits until the player plays it. */
	static ActivityController<AudioPlayer> play(int track) throws Exception {
		TrackList list = openTrackList();
		ListView rows = (ListView) list.findViewById(R.id.list);
		// The track index is zero-based: play(1) clicks the second row, which is "Track 2" and
		// 02.wav. The click starts the player, and the test reads that start as the list's next
		// started activity.
		rows.getAdapter().getView(track, null, rows).performClick();
		ActivityController<AudioPlayer> player = Robolectric.buildActivity(AudioPlayer.class, shadowOf(list).getNextStartedActivity()).setup();
		waitForTrack(player.get(), track);
		return player;
	}

	static void waitForTrack(AudioPlayer player, int track) throws Exception {
		// The wait ends silently on timeout, so the asserts below make a missed track fail here.
		// They also check that the data source URL belongs to the same track as the label.
		Drive.waitFor(() -> player.mPlayer.isPlaying() && text(player, R.id.TextViewTrackNo).equals("Track " + (track + 1)));
		assertTrue(player.mPlayer.isPlaying());
		assertEquals("Track " + (track + 1), text(player, R.id.TextViewTrackNo));
		assertEquals(DataSource.toDataSource(CD + "0" + (track + 1) + ".wav"), shadowOf(player.mPlayer).getDataSource());
	}

	static String text(AudioPlayer player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	static int icon(AudioPlayer player, int id) {
		// The resource id the drawable was created from lets a test tell the play icon from the
		// pause icon.
		return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void click(AudioPlayer player, int id) {
		player.findViewById(id).performClick();
	}

	@Test
	public void aPickedTrackPlaysAndTheButtonsControlIt() throws Exception {
		AudioPlayer player = play(1).get();
		assertEquals("00:03", text(player, R.id.TextViewTotalTime));
		click(player, R.id.play);
		assertFalse(player.mPlayer.isPlaying());
		assertEquals(R.drawable.audioplayer_play, icon(player, R.id.play));
		click(player, R.id.play);
		assertTrue(player.mPlayer.isPlaying());
		assertEquals(R.drawable.audioplayer_pause, icon(player, R.id.play));

		SeekBar bar = (SeekBar) player.findViewById(R.id.progress);
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		// These three calls copy a user's drag: start, move to 2000, then release. The asserts
		// read 2000 as milliseconds ("00:02"). The 500 ms idle lets the player update its time
		// label.
		seek.onStartTrackingTouch(bar);
		seek.onProgressChanged(bar, 2000, true);
		seek.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("00:02", text(player, R.id.TextViewCurrentTime));
		assertTrue(player.mPlayer.getCurrentPosition() >= 2000);

		// From index 1, next goes to 2. Next from the last track wraps to 0, and prev from 0 wraps
		// back to 2.
		click(player, R.id.next);
		waitForTrack(player, 2);
		click(player, R.id.next);
		waitForTrack(player, 0);
		click(player, R.id.prev);
		waitForTrack(player, 2);
		click(player, R.id.stop);
		assertTrue(player.isFinishing());
	}

	void playToTheEnd() {
		// 3000 ms is the length of one track, so this runs the player to the end of the current
		// track.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
	}

	@Test
	public void theEndOfATrackFollowsRepeatAndRandom() throws Exception {
		AudioPlayer player = play(2).get();
		playToTheEnd(); // repeat all: from the last track to the first
		waitForTrack(player, 0);

		click(player, R.id.repeat); // repeat one
		playToTheEnd();
		waitForTrack(player, 0);

		click(player, R.id.repeat); // repeat off: stops after the last track
		// With repeat off, prev from the first track still wraps to the last track. That puts the
		// player where its end should stop playback.
		click(player, R.id.prev);
		waitForTrack(player, 2);
		playToTheEnd();
		assertEquals(player.getString(R.string.message_last_track), ShadowToast.getTextOfLatestToast());
		assertFalse(player.mPlayer.isPlaying());
		assertEquals(R.drawable.audioplayer_play, icon(player, R.id.play));
		click(player, R.id.play); // plays the last track again
		waitForTrack(player, 2);

		click(player, R.id.random);
		playToTheEnd();
		// The test only accepts random as working once a track other than the one that just ended
		// is playing.
		Drive.waitFor(() -> player.mPlayer.isPlaying() && !text(player, R.id.TextViewTrackNo).equals("Track 3"));
		assertTrue(player.mPlayer.isPlaying());
		assertNotEquals("Track 3", text(player, R.id.TextViewTrackNo));
	}

	@Test
	public void aCallPausesThePlayerAndItsEndResumesIt() throws Exception {
		ActivityController<AudioPlayer> controller = play(0);
		AudioPlayer player = controller.get();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE));
		// No looper is idled between setCallState and the asserts, so the player has to react
		// inside the call-state callback itself.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player.mPlayer.isPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player.mPlayer.isPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		controller.pause().stop().destroy(); // a call that ends after the player closed changes nothing
		assertEquals(PhoneStateListener.LISTEN_NONE, phone.getEventFlags()); // the closed player listens no more
		// This test passes just by running this line without an error after the player is
		// destroyed.
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
	}

	@Test
	public void turningThePhoneWhileATrackLoadsPlaysOn() throws Exception {
		ActivityController<AudioPlayer> controller = play(0);
		MediaPlayer loading = controller.get().mPlayer;
		click(controller.get(), R.id.next);
		// The loop sleeps instead of idling, so preparation that runs outside the main looper can
		// finish. It gives up after 500 × 10 ms = 5 s.
		for (int i = 0; i < 500 && shadowOf(loading).getState() != ShadowMediaPlayer.State.PREPARED; i++) Thread.sleep(10);
		controller.recreate(); // the phone turns while track 2 loads: the new player plays the picked track
		waitForTrack(controller.get(), 0);
	}

	@Test
	public void withoutAnAudioCdTheListSaysSo() throws Exception {
		// The second reset deletes the tracks written in insertACd, so the drive has an empty cd
		// folder.
		Drive.reset();
		openTrackList();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_no_audio_cd), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutTheDriveTheListSaysSoAndStopsLoading() throws Exception {
		Drive.useAddress(RuntimeEnvironment.getApplication(), "127.0.0.2");
		openTrackList();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_connection_lost), ShadowToast.getTextOfLatestToast());
		// The loading dialog must be gone after the failure, not left showing over the toast.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
