/*
 * Robolectric tests that drive the DVD player end to end, from the main menu and from the library
 * launcher, using DVD folders written under a temporary media folder. Before each test, the
 * pfplayer.media property is pointed at a fresh folder and pfplayer.region is set. dvd writes a
 * VIDEO_TS folder there; dvdInit walks the server list to ProDVD_DVDInit; playerIntent and openDvd
 * follow on to the player. waitFor polls a condition while running the main looper so work the
 * screens post can complete, and the assertions read the player's time text and the dialogs
 * Robolectric records.
 */
package com.android.prodvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.android.prodvd.adapters.TextItemsAdapter;
import com.android.prodvd.utils.res;

import smart.mobile.player.v2.LibTestApplicationActivity;
import tsst.app.wifiportabledvddrive.MainActivity;
import tsst.app.wifiportabledvddrive.R;

@RunWith(RobolectricTestRunner.class)
public class DvdPlayerTest {
	@Rule
	public TemporaryFolder media = new TemporaryFolder();

	@Before
	public void driveRegionOne() {
		// Both properties are set before each test, so no test sees a region that a previous test
		// changed.
		System.setProperty("pfplayer.media", media.getRoot().getPath());
		// After a change to a region 2 disc, the test expects 2,4; with 1,0, the change is
		// refused.
		System.setProperty("pfplayer.region", "1,5");
	}

	/** A DVD folder: title 1 of two chapters (30 s, 20 s). */
	File dvd(String name, int region) throws Exception {
		// mkdirs also makes DVD and the named folder. The 30000 and 20000 byte VOBs make the 30 s
		// and 20 s chapters, 50 s in all, so 1000 bytes play one second here.
		File ts = new File(media.getRoot(), "DVD/" + name + "/VIDEO_TS");
		ts.mkdirs();
		Files.write(new File(ts, "VTS_01_1.VOB").toPath(), new byte[30000]);
		Files.write(new File(ts, "VTS_01_2.VOB").toPath(), new byte[20000]);
		Files.write(new File(ts, "VIDEO_TS.IFO").toPath(), ("region=" + region + "\n").getBytes());
		return ts;
	}

	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Each round checks first, then idles the main looper so posted UI work runs, then sleeps
		// 50 ms; the assertion fails the test after 20 s.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume until it is visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static View view(Activity a, String id) {
		return a.findViewById(res.GetId(a, id));
	}

	static String time(Activity player) {
		return ((TextView) view(player, "ProDVD_tCurrentTime")).getText().toString();
	}

	/** The play/pause button stops the time display, and starts it again. */
	static void pausesAndPlaysAgain(Activity player) throws InterruptedException {
		view(player, "ProDVD_iPlayAndPause").performClick();
		String paused = time(player);
		// 1.2 s is long enough for a running clock to move at least a second, so an unchanged text
		// means the player is paused.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(paused, time(player));
		view(player, "ProDVD_iPlayAndPause").performClick();
		waitFor("playing again", () -> !time(player).equals(paused));
	}

	/** Started by ProDVD_DVDInit once the disc is open and its region checked. */
	static Intent playerIntent(ProDVD_DVDInit init) throws InterruptedException {
		// The player is started some time after ProDVD_DVDInit opens, hence the wait.
		waitFor("player started", () -> shadowOf(init).peekNextStartedActivity() != null);
		return shadowOf(init).getNextStartedActivity();
	}

	DVDServersListActivity serverList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ImageButtonDVDPlayer).performClick();
		// start also asserts that the DVD button opened DVDServersListActivity.
		return start(DVDServersListActivity.class, shadowOf(main).getNextStartedActivity());
	}

	/** Waits until the server list shows the DVD server named name; its row. */
	static int listed(DVDServersListActivity list, String name) throws InterruptedException {
		ListView servers = (ListView) view(list, "serversListView");
		TextItemsAdapter names = (TextItemsAdapter) servers.getAdapter();
		// An array is used because the lambda cannot assign a local. The last matching row wins,
		// and the list must also be visible.
		int[] at = { -1 };
		waitFor("DVD server listed", () -> {
			for (int i = 0; i < names.getCount(); i++)
				if (name.equals(names.getObject(i)))
					at[0] = i;
			return servers.getVisibility() == View.VISIBLE && at[0] >= 0;
		});
		return at[0];
	}

	/** From the main menu's DVD button to ProDVD_DVDInit, choosing the DVD server named name. */
	ProDVD_DVDInit dvdInit(String name) throws InterruptedException {
		DVDServersListActivity list = serverList();
		shadowOf((ListView) view(list, "serversListView")).performItemClick(listed(list, name));
		view(list, "buttonOK").performClick();
		return start(ProDVD_DVDInit.class, shadowOf(list).getNextStartedActivity());
	}

	ProDVD_SmartMobileMoviePlayer openDvd(String name) throws InterruptedException {
		return start(ProDVD_SmartMobileMoviePlayer.class, playerIntent(dvdInit(name)));
	}

	static AlertDialog dialog(String text) throws InterruptedException {
		waitFor("dialog: " + text, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains(text));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are both now; the final 0 is the meta state.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A tap at the given height (share of the view's height); the looper then runs the layout. */
	static void tap(View v, float height) {
		// Both events land at mid-width; 100 ms of looper time lets the tap's posted work run.
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() * height);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() * height);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void dvdFromTheMainMenuPlaysPausesSeeksAndResumesItsBookmark() throws Exception {
		// A second DVD gives the server list more than one entry, so listed must find Movie by
		// name.
		dvd("Other", 0);
		// title 2: one chapter of 40 s
		Files.write(new File(dvd("Movie", 1), "VTS_02_1.VOB").toPath(), new byte[40000]);
		ProDVD_SmartMobileMoviePlayer player = openDvd("Movie");
		// This first wait also covers loading: it passes once a second or more of the 50 s title
		// has played.
		waitFor("playing, time shown", () -> time(player).matches("00:00:0[1-9]/00:00:50"));
		assertEquals(View.GONE, view(player, "DVDSettingsContent").getVisibility());

		pausesAndPlaysAgain(player);

		// a tap shows the controls
		View screen = view(player, "ProDVD_surfaceVIewForSubTitle");
		tap(screen, 0.5f);
		assertEquals(View.VISIBLE, view(player, "ProDVD_panel_control").getVisibility());
		view(player, "ProDVD_iNext").performClick();
		// Next goes to chapter 2, which starts 30 s in, after chapter 1.
		waitFor("chapter 2 at 30 s", () -> time(player).matches("00:00:3[0-2]/00:00:50"));
		// drag the seek bar to a quarter: 12 s of 50
		SeekBar seek = (SeekBar) view(player, "ProDVD_SeekBar");
		// A quarter of the width on the 50 s title is 12.5 s, hence 12 to 14 s are allowed.
		touch(seek, MotionEvent.ACTION_DOWN, seek.getWidth() / 4f, 1);
		touch(seek, MotionEvent.ACTION_UP, seek.getWidth() / 4f, 1);
		waitFor("seeked", () -> time(player).matches("00:00:1[2-4]/00:00:50"));

		// the disc's menu: the lower half of the screen picks title 2
		view(player, "ProDVD_iChange").performClick();
		waitFor("menu shown, controls hidden", () -> view(player, "ProDVD_panel_control").getVisibility() == View.GONE);
		// 0.75 of the height lies in the lower half, which picks title 2 of 40 s.
		tap(screen, 0.75f);
		waitFor("title 2 plays", () -> time(player).matches("00:00:0[1-9]/00:00:40"));

		view(player, "ProDVD_iStop").performClick();
		assertTrue(player.isFinishing());

		ProDVD_SmartMobileMoviePlayer again = openDvd("Movie");
		// Stopping left a bookmark; the positive button resumes from it, a second or more into
		// title 2.
		waitFor("bookmark offered", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("resumed at the bookmark", () -> time(again).matches("00:00:0[2-9]/00:00:40"));
		view(again, "ProDVD_iStop").performClick();
	}

	@Test
	public void noDvdServerLeavesNothingToChoose() throws Exception {
		DVDServersListActivity list = serverList();
		// With no DVD folder, 1.2 s lets the list settle on its Empty row.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		ListView servers = (ListView) view(list, "serversListView");
		assertEquals("Empty", ((TextItemsAdapter) servers.getAdapter()).getObject(0));
		shadowOf(servers).performItemClick(0);
		// Choosing the Empty row must not enable OK.
		assertFalse(view(list, "buttonOK").isEnabled());
		view(list, "buttonCancel").performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void regionMismatchAsksToChangeTheDrivesRegion() throws Exception {
		dvd("Movie", 2);
		ProDVD_DVDInit init = dvdInit("Movie");
		dialog("maximum 5 times allowed").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The player still starts after the change, with the disc's path relative to the media
		// folder.
		assertEquals("/DVD/Movie/", playerIntent(init).getStringExtra("m_path"));
		assertEquals("2,4", System.getProperty("pfplayer.region"));

		System.setProperty("pfplayer.region", "1,0");
		// With no changes left, the negative button closes the screen without starting a player.
		ProDVD_DVDInit refused = dvdInit("Movie");
		dialog("already changed maximum").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(refused.isFinishing());
		assertNull(shadowOf(refused).getNextStartedActivity());
	}

	@Test
	public void engineErrorsOnOpeningStopTheDvd() throws Exception {
		// a DVD folder without titles: WrapperDVDInit fails
		new File(media.getRoot(), "DVD/Empty/VIDEO_TS").mkdirs();
		ProDVD_DVDInit init = dvdInit("Empty");
		AlertDialog error = dialog("Please make sure DVD drive is connected");
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// The error dialog must appear only once; progress dialogs are left out of the count.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).count());
		error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(init).getNextStartedActivity());

		// the disc is gone once the player opens it: WrapperSetFilePath fails, nothing plays
		dvd("Other", 0);
		File movie = dvd("Movie", 0);
		// The player intent is taken while the disc exists; its files and folder are deleted
		// before the player opens.
		Intent play = playerIntent(dvdInit("Movie"));
		for (File f : movie.listFiles())
			f.delete();
		movie.delete();
		ProDVD_SmartMobileMoviePlayer player = start(ProDVD_SmartMobileMoviePlayer.class, play);
		waitFor("loading closed", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		// With nothing to play, the time text stays empty.
		assertFalse(ProDVD_SmartMobileMoviePlayer.isPlaying);
		assertEquals("", time(player));
		player.finish();
	}

	@Test
	public void launcherButtonsDoWhatTheySay() throws Exception {
		dvd("Movie", 0);
		LibTestApplicationActivity lib = Robolectric.buildActivity(LibTestApplicationActivity.class).setup().get();
		CheckBox streamer = lib.findViewById(smart.mobile.player.v2.R.id.isMovieStreamer);
		CheckBox buffering = lib.findViewById(smart.mobile.player.v2.R.id.enableBackgroundBuffering);
		streamer.setChecked(true);
		// Ticking the streamer box ticks background buffering too.
		assertTrue(buffering.isChecked());
		lib.findViewById(smart.mobile.player.v2.R.id.m_dvd).performClick();
		DVDServersListActivity list = start(DVDServersListActivity.class, shadowOf(lib).getNextStartedActivity());
		// The launcher's boxes set DlnaServer's connection type, 1 with the streamer, and its
		// buffering flag.
		assertEquals(1, DlnaServer.getDlnaConnectionType());
		assertTrue(DlnaServer.getEnableBackgrounBuffering());
		listed(list, "Movie");
		assertTrue(((TextView) view(list, "textNote")).getText().toString().contains("mobile device and PC"));
		view(list, "buttonCancel").performClick();

		streamer.setChecked(false);
		buffering.setChecked(false);
		lib.findViewById(smart.mobile.player.v2.R.id.m_video).performClick();
		// Without the streamer, Video opens ProDVD_MovieExplorer and both settings read as off.
		assertEquals(ProDVD_MovieExplorer.class.getName(), shadowOf(lib).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, DlnaServer.getDlnaConnectionType());
		assertFalse(DlnaServer.getEnableBackgrounBuffering());
		lib.findViewById(smart.mobile.player.v2.R.id.m_music).performClick();
		assertEquals(ProDVD_MusicExplorer.class.getName(), shadowOf(lib).getNextStartedActivity().getComponent().getClassName());
		lib.findViewById(smart.mobile.player.v2.R.id.serversCount).performClick();
		// With one DVD folder, one server is counted.
		assertEquals("MovieStreamer servers: 1", ShadowToast.getTextOfLatestToast());
		lib.findViewById(smart.mobile.player.v2.R.id.m_exit).performClick();
		assertTrue(lib.isFinishing());
	}

	@Test
	public void playerRecreatedWithTheDiscGoneClosesAndIsDestroyed() throws Exception {
		File movie = dvd("Movie", 0);
		ActivityController<ProDVD_SmartMobileMoviePlayer> player = Robolectric
				.buildActivity(ProDVD_SmartMobileMoviePlayer.class, playerIntent(dvdInit("Movie"))).setup();
		for (File f : movie.listFiles())
			f.delete();
		// recreated (a configuration change the player does not handle itself): WrapperDVDInit
		// fails, and finish() in onCreate goes straight to onDestroy
		player.pause().stop().destroy();
		ActivityController<ProDVD_SmartMobileMoviePlayer> again = Robolectric
				.buildActivity(ProDVD_SmartMobileMoviePlayer.class, player.get().getIntent()).create();
		// finish in onCreate marks the new activity as finishing before destroy runs.
		assertTrue(again.get().isFinishing());
		again.destroy();
		assertTrue(again.get().isDestroyed());
	}
}
