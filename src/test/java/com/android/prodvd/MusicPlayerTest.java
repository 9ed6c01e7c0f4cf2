package com.android.prodvd;

import static com.android.prodvd.DvdPlayerTest.dialog;
import static com.android.prodvd.DvdPlayerTest.pausesAndPlaysAgain;
import static com.android.prodvd.DvdPlayerTest.time;
import static com.android.prodvd.DvdPlayerTest.touch;
import static com.android.prodvd.DvdPlayerTest.view;
import static com.android.prodvd.DvdPlayerTest.waitFor;
import static org.junit.Assert.assertEquals;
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
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.android.prodvd.adapters.ThumbnailAdapter;
import com.android.prodvd.utils.res;

import tsst.app.wifiportabledvddrive.MainActivity;
import tsst.app.wifiportabledvddrive.R;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
	@Rule
	public TemporaryFolder media = new TemporaryFolder();
	List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	/** The media folder; Wi-Fi with an address, so the explorer polls the drive's DLNA indexing. */
	@Before
	public void mediaFolderAndWifi() {
		// The test's media folder is found through this property, so it must be set before any
		// screen opens.
		System.setProperty("pfplayer.media", media.getRoot().getPath());
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0200007F;
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	@After
	public void closeScreens() {
		// Closes in reverse order of opening, so a player goes before the explorer that started
		// it.
		for (int i = opened.size() - 1; i >= 0; i--)
			close(opened.get(i).get());
	}

	void close(Activity a) {
		// Only screens kept in opened are closed, and a screen already destroyed is left alone, so
		// a screen closed during a test is not destroyed again here.
		for (ActivityController<? extends Activity> c : opened)
			if (c.get() == a && !a.isDestroyed())
				c.pause().stop().destroy();
	}

	/**
	 * Writes one RIFF chunk: a 4-character id, the data length as a little-endian int, then the
	 * data. The id must be 4 characters; ISO-8859-1 makes each one a single byte. An odd length
	 * gets one zero pad byte that the length does not count, e.g. 5 bytes of data take 4 + 4 + 5 +
	 * 1 = 14 bytes.
	 */
	static void chunk(ByteArrayOutputStream out, String id, byte[] data) {
		out.writeBytes(id.getBytes(StandardCharsets.ISO_8859_1));
		out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).array());
		out.writeBytes(data);
		if (data.length % 2 == 1)
			out.write(0);
	}

	/** A 16-bit mono 8 kHz WAV of the given seconds, with INFO tags title, artist, album, genre. */
	static File wav(File f, int seconds, String... tags) throws Exception {
		ByteArrayOutputStream info = new ByteArrayOutputStream(), body = new ByteArrayOutputStream(), riff = new ByteArrayOutputStream();
		info.writeBytes("INFO".getBytes(StandardCharsets.ISO_8859_1));
		// Tag i gets the i-th 4-letter INFO id: INAM, IART, IPRD, IGNR. A fifth tag runs past the
		// string and throws. Each value is stored zero-terminated.
		for (int i = 0; i < tags.length; i++)
			chunk(info, "INAMIARTIPRDIGNR".substring(4 * i, 4 * i + 4), (tags[i] + "\0").getBytes(StandardCharsets.UTF_8));
		body.writeBytes("WAVE".getBytes(StandardCharsets.ISO_8859_1));
		// PCM format 1, one channel, 8000 Hz, 16000 bytes a second (8000 × 2 bytes), 2-byte
		// blocks, 16 bits.
		chunk(body, "fmt ", ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).array());
		chunk(body, "LIST", info.toByteArray());
		// 16000 bytes of silence per second, e.g. 3 s gives 48000 bytes.
		chunk(body, "data", new byte[16000 * seconds]);
		// The RIFF length covers "WAVE" and every chunk after it, so it can only be written once
		// the body is complete.
		chunk(riff, "RIFF", body.toByteArray());
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), riff.toByteArray());
		return f;
	}

	/** A cover picture 7 pixels wide. */
	static void cover(File f) throws Exception {
		cover(f, 7);
	}

	static void cover(File f, int width) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// 5 pixels high; tests tell covers apart by width only.
		Bitmap.createBitmap(width, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Files.write(f.toPath(), png.toByteArray());
	}

	/** What the list's rows name: songs by title, albums, artists, genres, playlists. */
	static List<String> rows(Activity a, String list) {
		List<String> l = new ArrayList<>();
		Adapter ad = ((ListView) view(a, list)).getAdapter();
		// A list with no adapter yet reads as no rows.
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			l.add(o instanceof ItemMediaInfo ? ((ItemMediaInfo) o).displayName : o instanceof AlbumItem ? ((AlbumItem) o).getAlbumName() : o.toString());
		}
		return l;
	}

	static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	<T extends Activity> T open(Class<T> cls, Activity from) {
		// Fails if the screen started next is not the expected class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
		// A screen that finishes in onCreate is destroyed and never added to opened, so
		// closeScreens leaves it alone and tests can check isDestroyed.
		if (c.get().isFinishing()) // Android neither starts nor resumes it
			return c.destroy().get();
		opened.add(c);
		return c.start().postCreate(null).resume().visible().topActivityResumed(true).get();
	}

	ProDVD_MusicExplorer explorer() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ImageButtonMusicPlayer).performClick();
		return open(ProDVD_MusicExplorer.class, main);
	}

	void click(Activity a, String list, int row) {
		shadowOf((ListView) view(a, list)).performItemClick(row);
	}

	@Test
	public void serverMusicIsBrowsedByFolderAndPlaysOnToTheNextSong() throws Exception {
		wav(new File(media.getRoot(), "Songs/a.wav"), 1, "Alpha");
		wav(new File(media.getRoot(), "Songs/b.wav"), 1, "Beta");
		cover(new File(media.getRoot(), "Songs/b.png"));
		// c.wav and d.wav carry no tags; the server list still names every song by its file name.
		wav(new File(media.getRoot(), "Songs/c.wav"), 1);
		wav(new File(media.getRoot(), "Songs/d.wav"), 1);
		// The Music folder must not be listed; only Songs is expected below.
		wav(new File(media.getRoot(), "Music/hidden.wav"), 1);
		ProDVD_MusicExplorer explorer = explorer();
		waitFor("server folders listed", () -> rows(explorer, "ProDVD_ServerFolderList").equals(List.of("Songs")));
		assertEquals(media.getRoot().getName(), text(explorer, "serverName"));
		click(explorer, "ProDVD_ServerFolderList", 0);
		waitFor("songs listed", () -> rows(explorer, "ProDVD_ServerFileList").equals(List.of("a.wav", "b.wav", "c.wav", "d.wav")));
		assertEquals("/Songs", text(explorer, "ProDVD_ServerPath"));
		waitFor("indexing status from the drive", () -> text(explorer, "IndexingText").equals("DLNA Contents list update completed"));

		click(explorer, "ProDVD_ServerFileList", 0);
		ProDVD_SmartMobileAudioPlayer player = open(ProDVD_SmartMobileAudioPlayer.class, explorer);
		// Index 1 is the player, because the explorer was added first.
		opened.get(1).windowFocusChanged(true); // from now on each song's cover is drawn
		waitFor("first song", () -> text(player, "ProDVD_srtSubtitleControl").equals("a.wav   (1/4)"));
		// b.png, the cover beside b.wav, is the one 7 pixels wide.
		waitFor("on to the next, its cover drawn", () -> text(player, "ProDVD_srtSubtitleControl").equals("b.wav   (2/4)")
				&& player.currentBitmap != null && player.currentBitmap.getWidth() == 7);
		waitFor("closed after the last", player::isFinishing);
	}

	/** The explorer on the device's music (the media folder is the device's storage too), once its tags are read. */
	ProDVD_MusicExplorer device() throws Exception {
		// Device and server then read the same folder, so this works only with files at the root
		// or in its folders.
		ShadowEnvironment.setExternalStorageDirectory(media.getRoot().toPath());
		ProDVD_MusicExplorer explorer = explorer();
		// The device tab is switched to only after the server list has loaded.
		waitFor("server loaded", () -> !rows(explorer, "ProDVD_ServerFileList").isEmpty());
		view(explorer, "deviceImage").performClick();
		// Reading is done only once every file is created and the search has finished.
		waitFor("tags read", () -> explorer.m_AllFiles.size() > 0 && explorer.m_AllFiles.stream().allMatch(f -> f.isCreated)
				&& explorer.fileSearch.downloadFinish);
		return explorer;
	}

	@Test
	public void deviceMusicIsGroupedByItsTagsAndPlaysFromAGroup() throws Exception {
		wav(new File(media.getRoot(), "First/a.wav"), 3, "Alpha", "Ann", "First", "Rock");
		wav(new File(media.getRoot(), "First/b.wav"), 1, "Beta", "Bob", "First", "Jazz");
		wav(new File(media.getRoot(), "Second/c.wav"), 1, "Gamma", "Ann", "Second", "Rock");
		cover(new File(media.getRoot(), "First/cover.png"));
		ProDVD_MusicExplorer explorer = device();
		// Songs are listed by title, not by file name.
		waitFor("songs by title", () -> rows(explorer, "ProDVD_SongsList").equals(List.of("Alpha", "Beta", "Gamma")));

		view(explorer, "albumContent").performClick();
		assertEquals(List.of("First", "Second"), rows(explorer, "ProDVD_leftList"));
		// The first album's songs show without a click.
		assertEquals(List.of("Alpha", "Beta"), rows(explorer, "ProDVD_rightList"));
		ListView albums = (ListView) view(explorer, "ProDVD_leftList");
		// The album's cover comes from cover.png in the First folder.
		ImageView cover = albums.getAdapter().getView(0, null, albums).findViewById(res.GetId(explorer, "ProDVD_album_icon"));
		assertEquals(7, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
		click(explorer, "ProDVD_leftList", 1);
		assertEquals(List.of("Gamma"), rows(explorer, "ProDVD_rightList"));

		view(explorer, "artistContent").performClick();
		assertEquals(List.of("Ann", "Bob"), rows(explorer, "ProDVD_leftList"));
		assertEquals(List.of("Alpha", "Gamma"), rows(explorer, "ProDVD_rightList"));

		view(explorer, "genreContent").performClick();
		assertEquals(List.of("Jazz", "Rock"), rows(explorer, "ProDVD_leftList"));
		click(explorer, "ProDVD_leftList", 1);
		// Row 1 is Rock, because genres sort alphabetically.
		assertEquals(List.of("Alpha", "Gamma"), rows(explorer, "ProDVD_rightList"));
		click(explorer, "ProDVD_rightList", 0);
		ProDVD_SmartMobileAudioPlayer player = open(ProDVD_SmartMobileAudioPlayer.class, explorer);
		// The count is out of the genre's two songs, not all three.
		waitFor("the genre's first song", () -> text(player, "ProDVD_srtSubtitleControl").equals("Alpha   (1/2)"));
		waitFor("and its second", () -> text(player, "ProDVD_srtSubtitleControl").equals("Gamma   (2/2)"));
	}

	/** The explorer on the server's root; the player of its song at row. */
	ProDVD_SmartMobileAudioPlayer serverPlayer(List<String> songs, int row) throws Exception {
		ProDVD_MusicExplorer explorer = explorer();
		waitFor("songs listed", () -> rows(explorer, "ProDVD_ServerFileList").equals(songs));
		click(explorer, "ProDVD_ServerFileList", row);
		return open(ProDVD_SmartMobileAudioPlayer.class, explorer);
	}

	static int image(Activity a, String id) {
		return shadowOf(((ImageView) view(a, id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playerPausesSkipsSeeksRepeatsShufflesAndSetsTheVolume() throws Exception {
		for (String n : new String[] { "a", "b", "c" })
			wav(new File(media.getRoot(), n + ".wav"), 4);
		ProDVD_SmartMobileAudioPlayer player = serverPlayer(List.of("a.wav", "b.wav", "c.wav"), 0);
		// Songs are 4 s long, so any second from 1 to 3 shows it is playing.
		waitFor("playing", () -> time(player).matches("00:00:0[1-3]/00:00:04"));
		pausesAndPlaysAgain(player);

		view(player, "ProDVD_iNext").performClick();
		waitFor("next", () -> text(player, "ProDVD_srtSubtitleControl").equals("b.wav   (2/3)"));
		view(player, "ProDVD_iBack").performClick();
		waitFor("previous", () -> text(player, "ProDVD_srtSubtitleControl").equals("a.wav   (1/3)"));
		SeekBar seek = (SeekBar) view(player, "ProDVD_SeekBar");
		// Three quarters of the bar is 3 s of a 4 s song.
		touch(seek, MotionEvent.ACTION_DOWN, seek.getWidth() * 3 / 4f, 1);
		touch(seek, MotionEvent.ACTION_UP, seek.getWidth() * 3 / 4f, 1);
		waitFor("seeked to 3 s", () -> time(player).equals("00:00:03/00:00:04"));

		// repeat: all, then one; the song starts again instead of the next
		view(player, "ProDVD_music_loop").performClick();
		view(player, "ProDVD_music_loop").performClick();
		assertEquals(res.GetDrawable(player, "btn_loop_one_item"), image(player, "ProDVD_music_loop"));
		waitFor("the same song again", () -> time(player).startsWith("00:00:00/"));
		assertEquals("a.wav   (1/3)", text(player, "ProDVD_srtSubtitleControl"));

		view(player, "ProDVD_musicShuffle").performClick();
		assertEquals(res.GetDrawable(player, "btn_shuffle_enabled"), image(player, "ProDVD_musicShuffle"));
		view(player, "ProDVD_iNext").performClick();
		// Read after Next, so the shuffled order exists; its second entry is the song expected.
		// "abc".charAt turns that index back into a file name.
		int second = player.shuffleIndexes.get(1).Index;
		waitFor("the shuffled order's second song", () -> text(player, "ProDVD_srtSubtitleControl").equals("abc".charAt(second) + ".wav   (" + (second + 1) + "/3)"));

		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		assertTrue(volume > 0);
		view(player, "ProDVD_iVolumeControl").performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(res.GetDrawable(player, "btn_volume_mute"), image(player, "ProDVD_iVolumeControl"));
		// A second press restores the volume from before the mute, not a default.
		view(player, "ProDVD_iVolumeControl").performClick();
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		view(player, "ProDVD_iStop").performClick();
		waitFor("closed", player::isFinishing);
	}

	/** Answers the playlist name dialog that shows the name shown. */
	static void nameDialog(String shown, String name, int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(d).getView();
		assertEquals(shown, input.getText().toString());
		input.setText(name);
		d.getButton(button).performClick();
		// Lets the main looper run whatever the button posted before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void songsChosenAreSavedAsAPlaylistThatComesBackPlaysAndIsDeleted() throws Exception {
		// c.wav is written first but sorts last by its title Gamma.
		File gamma = wav(new File(media.getRoot(), "c.wav"), 2, "Gamma");
		wav(new File(media.getRoot(), "a.wav"), 2, "Alpha");
		wav(new File(media.getRoot(), "b.wav"), 2, "Beta");
		ProDVD_MusicExplorer explorer = device();
		view(explorer, "playlistContent").performClick();
		assertEquals(List.of("Create Playlist"), rows(explorer, "ProDVD_leftList"));
		click(explorer, "ProDVD_leftList", 0);
		nameDialog("My Playlist 001", "Road", AlertDialog.BUTTON_NEUTRAL);
		ListView songs = (ListView) view(explorer, "ProDVD_SongsList");
		// Rows 0 and 2 are Alpha and Gamma once sorted by title.
		for (int row : new int[] { 0, 2 })
			songs.getAdapter().getView(row, null, songs).findViewById(res.GetId(explorer, "ProDVD_IsChecked")).performClick();
		view(explorer, "ProDVD_AddToPlaylist").performClick();
		assertEquals(List.of("Create Playlist", "Road"), rows(explorer, "ProDVD_leftList"));
		assertEquals(List.of("Add Files", "Alpha", "Gamma"), rows(explorer, "ProDVD_rightList"));

		// a name in use is refused and asked again
		click(explorer, "ProDVD_leftList", 0);
		// "road" differs from "Road" only in case and is still refused.
		nameDialog("My Playlist 001", "road", AlertDialog.BUTTON_NEUTRAL);
		assertEquals("this name already used. Please, choose another name.", ShadowToast.getTextOfLatestToast());
		// The dialog comes back holding the refused name; Negative leaves it.
		nameDialog("road", "road", AlertDialog.BUTTON_NEGATIVE);

		close(explorer);
		// The playlist keeps the entry of a deleted file, shown by its file name.
		gamma.delete();
		ProDVD_MusicExplorer again = device();
		view(again, "playlistContent").performClick();
		assertEquals(List.of("Create Playlist", "Road"), rows(again, "ProDVD_leftList"));
		assertEquals(List.of("Add Files", "Alpha", "c.wav"), rows(again, "ProDVD_rightList"));
		click(again, "ProDVD_rightList", 2);
		// A missing file gives a player that closes itself in onCreate.
		assertTrue(open(ProDVD_SmartMobileAudioPlayer.class, again).isDestroyed());
		assertEquals("File is not available. Cannot play.", ShadowToast.getTextOfLatestToast());
		click(again, "ProDVD_rightList", 1);
		ProDVD_SmartMobileAudioPlayer player = open(ProDVD_SmartMobileAudioPlayer.class, again);
		// The count is still 2, because the missing entry stays in the playlist.
		waitFor("the playlist plays", () -> text(player, "ProDVD_srtSubtitleControl").equals("Alpha   (1/2)"));
		view(player, "ProDVD_iStop").performClick();

		// a long press on the playlist, then Delete
		ListView lists = (ListView) view(again, "ProDVD_leftList");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		lists.showContextMenuForChild(lists.getChildAt(1));
		// The long press turns the add button into Delete.
		assertEquals("Delete", ((Button) view(again, "ProDVD_AddToPlaylist")).getText().toString());
		view(again, "ProDVD_AddToPlaylist").performClick();
		assertEquals(List.of("Create Playlist"), rows(again, "ProDVD_leftList"));
		// The playlist must be gone from the engine's store too, not only from the list.
		assertEquals(0, pfplayer.getWrapperObj().WrapperGetPlaylistsCount());
	}

	@Test
	public void noServerIsReported() throws Exception {
		// This folder is never created, so no server is found.
		System.setProperty("pfplayer.media", new File(media.getRoot(), "none").getPath());
		ProDVD_MusicExplorer explorer = explorer();
		dialog("Can not connect to server");
		view(explorer, "serverName").performClick();
		dialog("No server found.");
	}

	@Test
	public void aFileTheEngineCannotOpenIsRefusedAndSkippedOnTheWay() throws Exception {
		wav(new File(media.getRoot(), "a.wav"), 2);
		// These bytes are not a RIFF file, so the engine cannot open b.wav.
		Files.write(new File(media.getRoot(), "b.wav").toPath(), "not a wave".getBytes());
		wav(new File(media.getRoot(), "c.wav"), 2);
		ProDVD_SmartMobileAudioPlayer refused = serverPlayer(List.of("a.wav", "b.wav", "c.wav"), 1);
		assertTrue(refused.isDestroyed());
		assertEquals("Unsupported media type. Cannot play.", ShadowToast.getTextOfLatestToast());
		// Index 0 is the explorer; the refused player was never added to opened.
		Activity explorer = opened.get(0).get();
		click(explorer, "ProDVD_ServerFileList", 0);
		ProDVD_SmartMobileAudioPlayer player = open(ProDVD_SmartMobileAudioPlayer.class, explorer);
		// After the 2 s of a.wav, playback jumps straight to c.wav.
		waitFor("b.wav skipped", () -> text(player, "ProDVD_srtSubtitleControl").equals("c.wav   (3/3)"));
	}

	@Test
	public void aSearchDestroyedWhileItsTagReaderWaitsForFilesEndsTheReader() throws Exception {
		wav(new File(media.getRoot(), "a.wav"), 1);
		ShadowEnvironment.setExternalStorageDirectory(media.getRoot().toPath());
		CountDownLatch destroyed = new CountDownLatch(1);
		ProDVD_FileSearch search = new ProDVD_FileSearch();
		// Each add blocks until the latch is released, holding the walk back while the reader
		// waits for files.
		search.pushMediaList(new ArrayList<ItemMediaInfo>() {
			@Override
			public boolean add(ItemMediaInfo found) { // the walk holds its find until the search is destroyed
				try {
					destroyed.await();
				} catch (InterruptedException e) {
				}
				return super.add(found);
			}
		});
		search.setFileType(0);
		// The search is handed empty lists before it starts.
		search.setGenresList(new ArrayList<>());
		search.SetTestAlbumAndArtistArray(new ArrayList<>(), new ArrayList<>());
		// Runs off the main thread so the test can wait on the reader and then destroy the search.
		new Thread(() -> search.doInBackground()).start();
		waitFor("the reader waits for files", () -> search.semaphore != null && search.semaphore.hasQueuedThreads());
		// Destroy must come before the walk is released; otherwise the reader would simply receive
		// a.wav.
		search.destroy();
		destroyed.countDown();
		waitFor("the reader ended", () -> search.downloadFinish);
	}

	@Test
	public void leavingWhileTheServerIsStillSoughtCrashesNothing() throws Exception {
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Catches exceptions thrown on the search's own threads, which would otherwise be lost.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			wav(new File(media.getRoot(), "a.wav"), 1);
			close(explorer()); // the search sleeps 3 s before each try
			// Longer than one 3 s pause, so at least one try starts after the explorer has closed.
			Thread.sleep(4000);
		} finally {
			// The previous handler is restored even if a step fails, so other tests are
			// unaffected.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(List.of(), crashes);
	}

	@Test
	public void songsWithoutAlbumKeepTheirOwnCoversAndRowsRecycledShowTheirSongAgain() throws Exception {
		wav(new File(media.getRoot(), "a.wav"), 1);
		wav(new File(media.getRoot(), "b.wav"), 1);
		// Each song without an album takes the picture with its own base name: 7 and 9 pixels
		// wide.
		cover(new File(media.getRoot(), "a.png"), 7);
		cover(new File(media.getRoot(), "b.png"), 9);
		ProDVD_MusicExplorer explorer = device();
		for (ItemMediaInfo song : explorer.m_AllFiles)
			assertEquals(song.displayName, song.displayName.equals("a.wav") ? 7 : 9, song.bmp.getWidth());

		ListView songs = (ListView) view(explorer, "ProDVD_SongsList");
		View row = songs.getAdapter().getView(0, null, songs);
		// The recycled row must show its song again after the header items are cleared.
		ThumbnailAdapter.clearHeaderItems();
		row = songs.getAdapter().getView(0, row, songs);
		assertEquals("a.wav", ((TextView) row.findViewById(res.GetId(explorer, "ProDVD_fileName"))).getText().toString());
	}

	@Test
	public void anArtistOrGenreInLowerCaseStaysChosenWhenItsTabComesBack() throws Exception {
		wav(new File(media.getRoot(), "a.wav"), 1, "Alpha", "ann", "One", "jazz");
		wav(new File(media.getRoot(), "b.wav"), 1, "Beta", "Bob", "One", "Rock");
		ProDVD_MusicExplorer explorer = device();
		view(explorer, "artistContent").performClick();
		// Uppercase sorts before lowercase by character code: 'B' (66) comes before 'a' (97).
		assertEquals(List.of("Bob", "ann"), rows(explorer, "ProDVD_leftList"));
		click(explorer, "ProDVD_leftList", 1);
		view(explorer, "genreContent").performClick();
		assertEquals(List.of("Rock", "jazz"), rows(explorer, "ProDVD_leftList"));
		click(explorer, "ProDVD_leftList", 1);
		view(explorer, "artistContent").performClick();
		// The lowercase artist picked earlier is still chosen after the tab comes back.
		assertEquals(List.of("Alpha"), rows(explorer, "ProDVD_rightList"));
		view(explorer, "genreContent").performClick();
		assertEquals(List.of("Alpha"), rows(explorer, "ProDVD_rightList"));
	}

	@Test
	public void loopingOverSongsThatAllFailClosesThePlayer() throws Exception {
		File a = wav(new File(media.getRoot(), "a.wav"), 2);
		Files.write(new File(media.getRoot(), "b.wav").toPath(), "not a wave".getBytes());
		ProDVD_SmartMobileAudioPlayer player = serverPlayer(List.of("a.wav", "b.wav"), 0);
		// One press sets repeat all.
		view(player, "ProDVD_music_loop").performClick();
		// With a.wav gone as well, every song fails; the player must close instead of looping
		// forever.
		a.delete();
		waitFor("closed", player::isFinishing);
	}

	@Test
	public void aClosedPlayerGivesTheAudioFocusBack() throws Exception {
		wav(new File(media.getRoot(), "a.wav"), 2);
		ProDVD_SmartMobileAudioPlayer player = serverPlayer(List.of("a.wav"), 0);
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		waitFor("focus requested", () -> shadowOf(audio).getLastAudioFocusRequest() != null);
		view(player, "ProDVD_iStop").performClick();
		waitFor("closed", player::isFinishing);
		// The Stop button only finishes the player; the destroy is what gives up the focus.
		close(player);
		// The focus must be abandoned with the same listener that requested it.
		assertEquals(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
	}

	@Test
	public void refreshOnAServerRootOfSongsListsItAgain() throws Exception {
		wav(new File(media.getRoot(), "a.wav"), 1);
		ProDVD_MusicExplorer explorer = explorer();
		waitFor("listed", () -> rows(explorer, "ProDVD_ServerFileList").equals(List.of("a.wav")));
		wav(new File(media.getRoot(), "b.wav"), 1);
		view(explorer, "currentFolderRefresh").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor("listed again", () -> rows(explorer, "ProDVD_ServerFileList").equals(List.of("a.wav", "b.wav")));
	}
}
