/*
 * Robolectric tests that open the movie explorer from the main activity's Video button, wait for
 * its server and phone lists, start the movie player from a picked row and check playback, player
 * controls and subtitle display against the engine's clock. Each test points the pfplayer.media
 * property at its own temporary folder and gets a Wi-Fi DHCP address first. Explorers are recorded
 * and torn down after each test. The helpers run in a fixed order: explorer() builds it, listed()
 * waits for list sizes, pick() clicks a row and idles the main looper, and play() takes the
 * started intent, builds the player and drives its renderer by hand.
 */
package com.android.prodvd;

import static com.android.prodvd.DvdPlayerTest.view;
import static com.android.prodvd.DvdPlayerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.utils.res;

import tsst.app.wifiportabledvddrive.Drive;
import tsst.app.wifiportabledvddrive.MainActivity;
import tsst.app.wifiportabledvddrive.R;

/**
 * The movie explorer from the main menu's Video button: the drive's DLNA server (the engine's
 * stand-in on a media folder) and the phone's videos, one played in the movie player with its
 * subtitles; the drive's indexing status.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieExplorerTest {
	/**
	 * Three CRLF cues at 1–3 s, 4–5 s and 7–8 s; the first has two text lines, which the first
	 * test expects joined as "Hello<br>\nworld".
	 */
	static final String SRT = "1\r\n00:00:01,000 --> 00:00:03,000\r\nHello\r\nworld\r\n\r\n2\r\n00:00:04,000 --> 00:00:05,000\r\n"
			+ "Second cue\r\n\r\n3\r\n00:00:07,000 --> 00:00:08,000\r\nThird cue\r\n";
	/**
	 * Three SYNC points at 1000, 2500 and 4000 ms; the middle one holds only &nbsp;, which the
	 * tests expect to replace "Smi one" as an empty paragraph.
	 */
	static final String SMI = "<SAMI><HEAD><STYLE TYPE=\"text/css\"><!-- P { margin: 0 } --></STYLE></HEAD><BODY>\n"
			+ "<SYNC Start=1000><P>Smi one\n<SYNC Start=2500><P>&nbsp;\n<SYNC Start=4000><P>Smi two\n</BODY></SAMI>\n";

	/**
	 * Each test gets a fresh folder, so files written by one test never show up in another.
	 */
	@Rule
	public TemporaryFolder media = new TemporaryFolder();
	/**
	 * Only explorers go here; players end through stop() or by finishing themselves.
	 */
	List<ActivityController<?>> explorers = new ArrayList<>();

	@Before
	public void wifiOnAndMedia() {
		// The no-server test later points this at a missing subfolder, so the value is read when
		// an explorer is built, not only here.
		System.setProperty("pfplayer.media", media.getRoot().getPath());
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0201A8C0; // 192.168.1.2
		// Set before any explorer is built; the high-address test sets another address the same
		// way before building its own.
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	@After
	public void closeExplorers() {
		// Each controller goes through pause, stop and destroy, the lifecycle order after resume.
		for (ActivityController<?> explorer : explorers)
			explorer.pause().stop().destroy();
	}

	File file(File dir, String path, String text) throws Exception {
		File f = new File(dir, path);
		// Creates subfolders such as Movies/Old; an existing folder is fine because the result is
		// ignored.
		f.getParentFile().mkdirs();
		// Overwrites any existing file; an empty text gives a zero-byte file, which the last
		// failure test uses as an unsupported video.
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/** A video of the media folder: the engine's stand-in plays 1 s per 1000 bytes. */
	File video(String path, int seconds) throws Exception {
		// Each NUL char is one UTF-8 byte, so e.g. 8 seconds gives 8000 bytes, listed as 00:00:08.
		return file(media.getRoot(), path, new String(new char[seconds * 1000]));
	}

	static View row(ListView list, int i) {
		// Asks the adapter for a new row with no view to recycle, so a row can be read without the
		// list laying out children.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View row, String id) {
		// The id is looked up by name with res.GetId on the row's context, then the text view's
		// text is read.
		return ((TextView) row.findViewById(res.GetId(row.getContext(), id))).getText().toString();
	}

	static void pick(ListView list, int i) {
		// Uses i as both position and id, then idles the main looper so work posted by the click
		// has run before the caller goes on.
		list.performItemClick(row(list, i), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The engine's clock in ms. */
	static long ms() {
		// The second slot is read and divided by 1000; e.g. 2500000 gives 2500 ms.
		long[] p = new long[2];
		pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(p);
		return p[1] / 1000;
	}

	static String shown(Activity player) {
		// Before any subtitle is loaded there is no load data, and "" makes every contains check
		// false.
		ShadowWebView.LoadData data = shadowOf((WebView) view(player, "ProDVD_SubtitleBrauser")).getLastLoadData();
		return data == null ? "" : data.data;
	}

	/** Waits for a subtitle line; the engine's time when it shows. */
	static long waitShown(Activity player, String line) throws InterruptedException {
		// The clock is read after the wait succeeds, so the time can be somewhat later than the
		// moment the line appeared.
		waitFor("subtitle " + line, () -> shown(player).contains(line));
		return ms();
	}

	ProDVD_MovieExplorer explorer() {
		// The main activity is not added to the explorers list, so the teardown after the test
		// does not close it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ImageButtonVideoPlayer).performClick();
		// getNextStartedActivity consumes the intent, so each explorer() call sees only its own
		// start.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ProDVD_MovieExplorer.class.getName(), intent.getComponent().getClassName());
		// Built from the captured intent so the explorer gets whatever extras the main activity
		// put in it.
		ActivityController<ProDVD_MovieExplorer> explorer = Robolectric.buildActivity(ProDVD_MovieExplorer.class, intent).setup();
		explorers.add(explorer);
		return explorer.get();
	}

	/** Waits until the server's folder and file lists have these sizes. */
	static void listed(ProDVD_MovieExplorer explorer, int folders, int files) throws InterruptedException {
		// A folder list with no adapter counts as zero folders, but the file list must have an
		// adapter, so listed(…, 0, n) still waits for files.
		ListView folderList = (ListView) view(explorer, "ProDVD_ServerFolderList");
		ListView fileList = (ListView) view(explorer, "ProDVD_ServerFileList");
		waitFor("listed", () -> (folderList.getAdapter() == null ? 0 : folderList.getAdapter().getCount()) == folders
				&& fileList.getAdapter() != null && fileList.getAdapter().getCount() == files);
	}

	/**
	 * Robolectric gives the GL surface no thread: the test calls the renderer as that thread would,
	 * the surface's change once (which starts playing), then a frame every 40 ms while the player
	 * lives.
	 */
	static ProDVD_SmartMobileMoviePlayer play(Activity from) throws InterruptedException {
		// peek does not consume; the intent is taken right after, once it is known to exist.
		waitFor("player started", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(ProDVD_SmartMobileMoviePlayer.class.getName(), intent.getComponent().getClassName());
		ProDVD_SmartMobileMoviePlayer player = Robolectric.buildActivity(ProDVD_SmartMobileMoviePlayer.class, intent).setup().get();
		GLPanel panel = (GLPanel) view(player, "ProDVD_surfaceVIew");
		// Every GL call on this proxy does nothing and returns null.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> null);
		// Called once with the panel's size, as the GL thread would on surface creation.
		panel.getVideoRender().onSurfaceChanged(gl, panel.getWidth(), panel.getHeight());
		Thread frames = new Thread(() -> {
			// The loop ends when the player is finishing, after stop() or when it closes itself;
			// as a daemon it never keeps the JVM alive.
			while (!player.isFinishing()) {
				panel.getVideoRender().onDrawFrame(gl);
				SystemClock.sleep(40);
			}
		});
		frames.setDaemon(true);
		frames.start();
		// isPlaying is static, so it reflects whichever player set it last.
		waitFor("playing", () -> ProDVD_SmartMobileMoviePlayer.isPlaying);
		return player;
	}

	static String playing(Activity player) {
		// The file name of what is playing is read from this text view.
		return ((TextView) view(player, "ProDVD_srtSubtitleControl")).getText().toString();
	}

	static void stop(Activity player) {
		view(player, "ProDVD_iStop").performClick();
		// The stop click must finish the player at once, without waiting on the looper.
		assertTrue(player.isFinishing());
	}

	@Test
	public void serverVideosListedWithDurationsAndOnePlaysWithItsSubtitles() throws Exception {
		// Only a and b get subtitle files, in SRT and SAMI format, so Next from a shows a
		// different parser's output.
		video("Movies/a.avi", 8);
		video("Movies/b.mp4", 6);
		video("Movies/c.mkv", 4);
		video("Movies/d.mov", 4);
		video("Movies/e.wmv", 3);
		file(media.getRoot(), "Movies/a.srt", SRT);
		file(media.getRoot(), "Movies/b.smi", SMI);
		ProDVD_MovieExplorer explorer = explorer();
		// The explorer opens on tab 2, the server's tab.
		assertEquals(2, ((TabHost) view(explorer, "tabhost")).getCurrentTab());
		// At the root: the Movies folder and one file row, which is the "empty" placeholder
		// checked in the back test.
		listed(explorer, 1, 1);
		ListView folders = (ListView) view(explorer, "ProDVD_ServerFolderList");
		assertEquals("Movies", text(row(folders, 0), "ProDVD_treeitem_text"));
		pick(folders, 0);
		// five videos come in two batches of the engine
		listed(explorer, 1, 5);
		ListView files = (ListView) view(explorer, "ProDVD_ServerFileList");
		assertEquals("/Movies", ((TextView) view(explorer, "ProDVD_ServerPath")).getText().toString());
		assertEquals("a.avi", text(row(files, 0), "ProDVD_fileName"));
		// 8000 bytes give 8 s, shown as hh:mm:ss.
		assertEquals("00:00:08", text(row(files, 0), "ProDVD_fileDuration"));
		assertEquals("e.wmv", text(row(files, 4), "ProDVD_fileName"));
		assertEquals("00:00:03", text(row(files, 4), "ProDVD_fileDuration"));

		pick(files, 0);
		ProDVD_SmartMobileMoviePlayer player = play(explorer);
		waitFor("name shown", () -> playing(player).equals("a.avi"));
		long at = waitShown(player, "Hello<br>\nworld");
		// Cue 1 starts at 1000 ms; the window allows 250 ms early and up to the cue's end at 3000.
		assertTrue("shown at " + at, at >= 750 && at < 3000);
		waitFor("cleared", () -> shown(player).equals("<br/>"));
		// Cue 1 ends at 3000 ms, so the clearing "<br/>" may not come before 2750.
		assertTrue(ms() >= 2750);
		at = waitShown(player, "Second cue");
		// Cue 2 starts at 4000 ms, so 3750 up to its end at 5000.
		assertTrue("shown at " + at, at >= 3750 && at < 5000);

		// the next file, with its SAMI subtitles
		view(player, "ProDVD_iNext").performClick();
		// Next goes to the second listed file, b.mp4, and loads its .smi.
		waitFor("next file", () -> playing(player).equals("b.mp4"));
		at = waitShown(player, "Smi one");
		assertTrue("shown at " + at, at >= 750 && at < 2500);
		at = waitShown(player, "<p dir=\"ltr\">&#160;</p>");
		// The &nbsp; sync is at 2500 ms; 2250 up to the next sync at 4000.
		assertTrue("cleared at " + at, at >= 2250 && at < 4000);
		stop(player);
	}

	@Test
	public void refreshAndBackBrowseTheServer() throws Exception {
		video("Movies/new1.avi", 2);
		// Movies holds a file and the subfolder Old, so inside Movies there is one folder and one
		// file.
		video("Movies/Old/old.avi", 2);
		ProDVD_MovieExplorer explorer = explorer();
		listed(explorer, 1, 1);
		pick((ListView) view(explorer, "ProDVD_ServerFolderList"), 0);
		listed(explorer, 1, 1);
		ListView folders = (ListView) view(explorer, "ProDVD_ServerFolderList");
		assertEquals("Old", text(row(folders, 0), "ProDVD_treeitem_text"));
		// Written after the listing, so only Refresh can bring it into the list.
		video("Movies/new2.avi", 2);
		view(explorer, "currentFolderRefresh").performClick();
		// Moves the main looper's clock 300 ms so delayed work posted by Refresh runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		listed(explorer, 1, 2);
		// new2.avi is second, after new1.avi.
		assertEquals("new2.avi", text(row((ListView) view(explorer, "ProDVD_ServerFileList"), 1), "ProDVD_fileName"));

		// The back arrow returns from /Movies to the root.
		view(explorer, "ProDVD_ServerImagePreviuse").performClick();
		listed(explorer, 1, 1);
		assertEquals("Movies", text(row(folders, 0), "ProDVD_treeitem_text"));
		// The root has no files, so its file list has a single row reading "empty".
		assertEquals("empty", text(row((ListView) view(explorer, "ProDVD_ServerFileList"), 0), "ProDVD_ItemForText"));
		assertEquals("/", ((TextView) view(explorer, "ProDVD_ServerPath")).getText().toString());
	}

	@Test
	public void playerControlsActOnTheFile() throws Exception {
		// Files only at the root, so the server lists no folders.
		video("a.avi", 10);
		video("b.avi", 10);
		ProDVD_MovieExplorer explorer = explorer();
		listed(explorer, 0, 2);
		pick((ListView) view(explorer, "ProDVD_ServerFileList"), 1);
		ProDVD_SmartMobileMoviePlayer player = play(explorer);
		// ms() > 0 makes sure the clock has started before pausing.
		waitFor("b plays", () -> playing(player).equals("b.avi") && ms() > 0);

		view(player, "ProDVD_iPlayAndPause").performClick();
		long paused = ms();
		Thread.sleep(500);
		// Half a second of wall time leaves a paused clock where it was.
		assertEquals(paused, ms());
		view(player, "ProDVD_iPlayAndPause").performClick();
		waitFor("playing again", () -> ms() > paused);

		// a drag of the seek bar to its middle: 5 s of 10
		View seek = view(player, "ProDVD_SeekBar");
		// A touch down and up at half the bar's width: 5 s of this 10 s video; the window
		// 4500–7000 allows for playing on after the seek.
		DvdPlayerTest.touch(seek, MotionEvent.ACTION_DOWN, seek.getWidth() / 2f, 1);
		DvdPlayerTest.touch(seek, MotionEvent.ACTION_UP, seek.getWidth() / 2f, 1);
		waitFor("seeked", () -> ms() >= 4500 && ms() < 7000);

		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		view(player, "ProDVD_iVolumeControl").performClick();
		// The first click mutes the music stream; the second restores the volume saved before.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		view(player, "ProDVD_iVolumeControl").performClick();
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// full screen -> the video's 4:3 -> its own size -> full screen
		View hardware = view(player, "ProDVD_surfaceForHardware");
		view(player, "ProDVD_AspectRatio").performClick();
		RelativeLayout.LayoutParams size = (RelativeLayout.LayoutParams) hardware.getLayoutParams();
		// First click: height is width × 3/4 within 1 px, e.g. 640 wide gives 480 high.
		assertEquals(size.width * 3 / 4, size.height, 1);
		view(player, "ProDVD_AspectRatio").performClick();
		// Second click: the video's own 320 × 240.
		assertEquals(320, size.width);
		assertEquals(240, size.height);
		view(player, "ProDVD_AspectRatio").performClick();
		View screen = view(player, "ProDVD_surfaceVIew");
		// Third click: back to full screen, width being the surface view's larger side.
		assertEquals(Math.max(screen.getWidth(), screen.getHeight()), size.width);

		view(player, "ProDVD_iMovieInfo").performClick();
		assertEquals(View.VISIBLE, view(player, "ProDVD_OptionDialog").getVisibility());
		ListView info = (ListView) view(player, "ProDVD_listitems");
		// Row 0 ends with the file name, row 1 with its upper-case type.
		assertTrue(text(row(info, 0), "ProDVD_view_item").endsWith("b.avi"));
		assertTrue(text(row(info, 1), "ProDVD_view_item").endsWith("AVI"));
		view(player, "ProDVD_iMovieInfo").performClick();
		// A second click on the info button hides the dialog again.
		assertEquals(View.GONE, view(player, "ProDVD_OptionDialog").getVisibility());

		view(player, "ProDVD_iBack").performClick();
		// Back from b goes to a; back again from the first file wraps to the last, b.
		waitFor("previous file", () -> playing(player).equals("a.avi"));
		view(player, "ProDVD_iBack").performClick();
		waitFor("round to the last file", () -> playing(player).equals("b.avi"));
		stop(player);
	}

	/** Opens the subtitle menu and picks the rows with these texts, one list after the other. */
	static void menu(Activity player, String... rows) {
		// The same list view shows each level of the menu in turn.
		view(player, "ProDVD_iChange").performClick();
		ListView list = (ListView) view(player, "ProDVD_listitems");
		// For each name the first row whose text equals it is picked; a name that matches no row
		// is skipped silently, and pick's idle puts the next level's rows in the adapter.
		for (String name : rows)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (list.getAdapter().getItem(i).toString().equals(name)) {
					pick(list, i);
					break;
				}
	}

	@Test
	public void subtitleMenuSettingsActOnWhatIsShown() throws Exception {
		video("a.avi", 12);
		file(media.getRoot(), "a.srt", SRT);
		// Shifts the SAMI times to 8000, 9000 and 10000 ms, after all SRT cues; "1000" is replaced
		// first, so the "10000" made last is not changed again.
		file(media.getRoot(), "a.smi", SMI.replace("1000", "8000").replace("2500", "9000").replace("4000", "10000"));
		ProDVD_MovieExplorer explorer = explorer();
		listed(explorer, 0, 1);
		pick((ListView) view(explorer, "ProDVD_ServerFileList"), 0);
		ProDVD_SmartMobileMoviePlayer player = play(explorer);
		// Each pair is a submenu and a value: font family Arial, size 30, color Yellow.
		menu(player, "Font", "Font family", "Arial", "Size", "30", "Color", "Yellow");
		// A second click on the menu button closes the menu.
		view(player, "ProDVD_iChange").performClick();
		waitShown(player, "Hello");
		// The settings appear in the inline style of the loaded subtitle HTML.
		assertTrue(shown(player), shown(player).contains("color:Yellow;  font-size:30px;  font-family: Arial;"));

		// sync: a tap on the subtitles shows its buttons; four steps of 500 ms show the next line 2 s early
		View subtitles = view(player, "ProDVD_SubtitleBrauser");
		DvdPlayerTest.touch(subtitles, MotionEvent.ACTION_DOWN, 10, 10);
		DvdPlayerTest.touch(subtitles, MotionEvent.ACTION_UP, 10, 10);
		// A tap on the subtitles shows the sync button.
		assertEquals(View.VISIBLE, view(player, "ProDVD_srtRightClick").getVisibility());
		for (int i = 0; i < 4; i++)
			view(player, "ProDVD_srtRightClick").performClick();
		long at = waitShown(player, "Second cue");
		// Four steps of 500 ms move cue 2 from 4000 to about 2000 ms, hence 1750–3000.
		assertTrue("shown at " + at, at >= 1750 && at < 3000);

		menu(player, "Disable");
		// With the 2 s shift the third cue spans 5000–6000 ms, so at 5500 it would be on screen if
		// not disabled.
		waitFor("third cue's time", () -> ms() > 5500);
		assertFalse(shown(player).contains("Third cue"));

		// the other subtitle file of the video, which shows again (the old renderer may still take
		// the first line)
		menu(player, "Select File", "smi");
		// "Smi two" was moved to 10000 ms, so it may not show before 9750.
		at = waitShown(player, "Smi two");
		assertTrue("shown at " + at, at >= 9750);
		stop(player);
	}

	@Test
	public void indexingStatusOfTheDriveIsShown() throws Exception {
		// Set before the request below so the drive uses it for the indexing it starts.
		Drive.settings("index_seconds=4");
		try (Socket rescan = new Socket("127.0.0.1", 6311)) {
			// Five bytes are sent and one reply byte is checked; the socket is closed before the
			// explorer is built.
			rescan.getOutputStream().write(new byte[] { 0x61, 0x10, (byte) 0x80, 0, 0 });
			assertEquals(0xE1, rescan.getInputStream().read());
		}
		// The finally block resets the drive's settings even when a wait below times out.
		try {
			ProDVD_MovieExplorer explorer = explorer();
			TextView status = (TextView) view(explorer, "IndexingText");
			waitFor("updating", () -> status.getText().toString().equals("DLNA Contents list is now updating"));
			// The status must first show "updating", then "completed", in that order.
			waitFor("completed", () -> status.getText().toString().equals("DLNA Contents list update completed"));
		} finally {
			Drive.settings();
		}
	}

	@Test
	public void phoneVideosWithThumbnailsPlayAndTakeASubtitleFileFromTheirFolder() throws Exception {
		// The phone's videos come from Robolectric's external storage folder.
		File phone = Environment.getExternalStorageDirectory();
		// 3000 and 5000 bytes give 3 s and 5 s.
		file(phone, "Movies/x.mp4", new String(new char[3000]));
		file(phone, "Movies/y.avi", new String(new char[5000]));
		// Its name matches neither video, so it must be picked from the menu.
		file(phone, "Movies/other.srt", SRT);
		ProDVD_MovieExplorer explorer = explorer();
		listed(explorer, 0, 1);
		view(explorer, "deviceImage").performClick();
		assertEquals(0, ((TabHost) view(explorer, "tabhost")).getCurrentTab());
		ListView list = (ListView) view(explorer, "ProDVD_SongsList");
		// Also waits for the second row's duration, which may be filled in after the rows appear.
		waitFor("phone videos", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2
				&& text(row(list, 1), "ProDVD_fileDuration").equals("00:00:05"));
		assertEquals("x.mp4", text(row(list, 0), "ProDVD_fileName"));
		assertEquals("00:00:03", text(row(list, 0), "ProDVD_fileDuration"));
		ImageView thumbnail = (ImageView) row(list, 0).findViewById(res.GetId(explorer, "ProDVD_soundImage"));
		// The thumbnail bitmap is 104 pixels wide.
		assertEquals(104, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

		view(explorer, "folderContent").performClick();
		assertEquals(1, ((TabHost) view(explorer, "tabhost")).getCurrentTab());
		ListView folders = (ListView) view(explorer, "ProDVD_leftList");
		assertEquals("Movies", text(row(folders, 0), "ProDVD_ItemForText"));
		ListView inFolder = (ListView) view(explorer, "ProDVD_rightList");
		// Both videos are listed; the .srt file is not.
		assertEquals(2, inFolder.getAdapter().getCount());
		pick(inFolder, 0);
		ProDVD_SmartMobileMoviePlayer player = play(explorer);
		waitFor("x plays", () -> playing(player).equals("x.mp4"));
		menu(player, "Select File", "other.srt");
		waitShown(player, "Hello");
		stop(player);
	}

	@Test
	public void noServerUnsupportedOrMissingFilesAndABrokenSubtitleFile() throws Exception {
		// no server
		System.setProperty("pfplayer.media", new File(media.getRoot(), "none").getPath());
		explorer();
		waitFor("no server", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().equals("Can not connect to server"));

		// The first explorer stays registered and is torn down with the second after the test.
		System.setProperty("pfplayer.media", media.getRoot().getPath());
		file(media.getRoot(), "a.avi", "");
		video("b.avi", 3);
		// c.avi is deleted only after listing, so its row is there but the file is gone.
		File gone = video("c.avi", 3);
		// Dots in place of commas give timing lines the SRT parser does not take.
		file(media.getRoot(), "b.srt", SRT.replace(',', '.'));
		ProDVD_MovieExplorer explorer = explorer();
		listed(explorer, 0, 3);
		ListView files = (ListView) view(explorer, "ProDVD_ServerFileList");
		pick(files, 0);
		waitFor("unsupported", () -> "Unsupported media type. Cannot play.".equals(ShadowToast.getTextOfLatestToast()));
		gone.delete();
		pick(files, 2);
		waitFor("not available", () -> "File is not available. Cannot play.".equals(ShadowToast.getTextOfLatestToast()));
		// Neither failed pick started the player.
		assertNull(shadowOf(explorer).getNextStartedActivity());

		// a subtitle file without a timing line the parser knows shows nothing
		pick(files, 1);
		ProDVD_SmartMobileMoviePlayer player = play(explorer);
		// 2200 ms is inside cue 1's span of 1000–3000 ms, so "Hello" would be shown if the file
		// had been parsed.
		waitFor("past the cue", () -> ms() > 2200);
		assertFalse(shown(player).contains("Hello"));
		stop(player);
	}

	@Test
	public void anAddressWhoseLastByteIsHighStillShowsTheIndexingStatus() throws Exception {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0xC801A8C0; // 192.168.1.200
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		ProDVD_MovieExplorer explorer = explorer();
		TextView status = (TextView) view(explorer, "IndexingText");
		// With this address too, the status still reaches "completed".
		waitFor("status", () -> status.getText().toString().equals("DLNA Contents list update completed"));
	}

	@Test
	public void refreshTappedAwayFromTheServerLeavesItWorkingOnTheServer() throws Exception {
		video("Movies/new1.avi", 2);
		video("Movies/Old/old.avi", 2);
		ProDVD_MovieExplorer explorer = explorer();
		listed(explorer, 1, 1);
		pick((ListView) view(explorer, "ProDVD_ServerFolderList"), 0);
		listed(explorer, 1, 1);
		// Switches to the phone tab, taps Refresh there, then returns to the server tab through
		// oddImage.
		view(explorer, "deviceImage").performClick();
		view(explorer, "currentFolderRefresh").performClick();
		view(explorer, "oddImage").performClick();
		video("Movies/new2.avi", 2);
		view(explorer, "currentFolderRefresh").performClick();
		// The Refresh after returning must still list the server folder, now with new2.avi.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		listed(explorer, 1, 2);
	}

	/** Robolectric's surface hands out no canvas, as a surface that is not there yet. */
	@Test
	public void theSubtitlePanelDrawsNothingWithoutItsSurface() throws Exception {
		// Built on the application context, with no window or laid-out surface.
		Panel panel = new Panel(RuntimeEnvironment.getApplication());
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// 1 is returned both before and after an 8 × 8 surfaceChanged.
		assertEquals(1, panel.drawVobSub(picture, true, 0, 0));
		assertEquals(1, panel.drawBitmap(picture));
		panel.surfaceChanged(panel.getHolder(), 0, 8, 8);
		assertEquals(1, panel.drawBitmap(picture));
	}

	@Test
	public void refreshOnAServerRootOfFilesListsItAgain() throws Exception {
		video("a.avi", 2);
		ProDVD_MovieExplorer explorer = explorer();
		listed(explorer, 0, 1);
		video("b.avi", 2);
		view(explorer, "currentFolderRefresh").performClick();
		// At a root of files only, Refresh must list the files again, now two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		listed(explorer, 0, 2);
	}

	@Test
	public void nextWithNoFileLeftThatOpensStopsThePlayer() throws Exception {
		File a = video("a.avi", 10);
		File b = video("b.avi", 10);
		ProDVD_MovieExplorer explorer = explorer();
		listed(explorer, 0, 2);
		pick((ListView) view(explorer, "ProDVD_ServerFileList"), 0);
		ProDVD_SmartMobileMoviePlayer player = play(explorer);
		// Both files are deleted while a plays, so Next finds no file that opens.
		a.delete();
		b.delete();
		view(player, "ProDVD_iNext").performClick();
		waitFor("player closed", player::isFinishing);
	}

	/** Refresh tapped while the folder tapped just before waits to be listed lists again, without hanging. */
	@Test
	public void refreshRightAfterAFolderTapDoesNotHang() throws Exception {
		video("Movies/new1.avi", 2);
		video("Movies/Old/old.avi", 2);
		ProDVD_MovieExplorer explorer = explorer();
		listed(explorer, 1, 1);
		ListView folders = (ListView) view(explorer, "ProDVD_ServerFolderList");
		// No idle after the click, so the folder's listing is still pending when Refresh is
		// tapped.
		folders.performItemClick(row(folders, 0), 0, 0);
		video("Movies/new2.avi", 2);
		// An array so the watchdog's lambda can write the result.
		boolean[] hung = { false };
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				return;
			}
			// Records whether the explorer was still waiting, with NeedExit at -3, after 10 s.
			hung[0] = explorer.NeedExit == -3;
			explorer.NeedExit = 0; // ends the wait, so that the test fails instead of hanging
		});
		watchdog.start();
		// The click runs on the test thread and returns only when Refresh stops waiting.
		view(explorer, "currentFolderRefresh").performClick();
		// Interrupting ends the watchdog's sleep when Refresh returned in time; join makes sure
		// hung[0] is read only after the watchdog is done.
		watchdog.interrupt();
		watchdog.join();
		assertFalse("Refresh waited for good", hung[0]);
		listed(explorer, 1, 2);
	}
}
