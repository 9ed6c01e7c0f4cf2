/*
 * Checks VideoViewActivity when it is started with the "VideoFile" extra. The path has to reach
 * the VideoView. The viewer's prepared and completion listeners are called by hand through
 * ShadowVideoView, using a MediaPlayer the test prepares for the same path. An empty file name
 * shows a toast and sets no path at all.
 */
package tsst.app.wifiportabledvddrive.FileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import tsst.app.wifiportabledvddrive.R;

/** The video viewer as a file manager would start it: by the "VideoFile" extra. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {
	static VideoViewActivity view(String file) {
		// The intent names the activity and carries only the "VideoFile" extra, as a file manager
		// would send it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class).putExtra("VideoFile", file);
		return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
	}

	@Test
	public void theFilePlaysAndTheViewerClosesWithOkAtItsEnd() throws Exception {
		String file = "/sdcard/movie.mp4";
		VideoViewActivity viewer = view(file);
		VideoView view = (VideoView) viewer.findViewById(R.id.VideoViewer);
		ShadowVideoView video = shadowOf(view);
		assertEquals(file, video.getVideoPath());

		// the view's player, 5 s long, gets ready
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(5000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(file);
		player.prepare();
		video.setDuration(5000);
		video.getOnPreparedListener().onPrepared(player);
		// The player the test passed in is playing afterwards, which shows the viewer's prepared
		// listener started playback.
		assertTrue(player.isPlaying());

		video.getOnCompletionListener().onCompletion(player); // stopped at 0 s: plays on
		assertFalse(viewer.isFinishing());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The seek moves the view to the end of the 5000 ms clip. This completion then counts as a
		// real end, and the viewer closes with RESULT_OK.
		view.seekTo(5000);
		video.getOnCompletionListener().onCompletion(player);
		assertTrue(viewer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
	}

	@Test
	public void anEmptyFileNameShowsAMessage() {
		VideoViewActivity viewer = view("");
		// The test only checks that the message contains "media file", not its full text.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("media file"));
		assertNull(shadowOf((VideoView) viewer.findViewById(R.id.VideoViewer)).getVideoPath());
	}
}
