/*
 * Plays the video whose path arrives in the launching intent's "VideoFile" extra, locked to
 * landscape and sized to the screen's display metrics. onCreate reads the path, sizes the view,
 * then, for a non-empty path, sets the source and attaches the controller and the listeners.
 * Playback starts once the player reports it is prepared. The path field is shared with the
 * completion listener, which uses it to reopen the video.
 */
package tsst.app.wifiportabledvddrive.FileManager;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.MediaController;
import android.widget.Toast;

import tsst.app.wifiportabledvddrive.R;
import tsst.app.wifiportabledvddrive.widgets.TSSTVideoViewer;

/** Plays the video file passed in the "VideoFile" extra */
public class VideoViewActivity extends Activity {
    private static final String TAG = "MediaPlayerDemo";

    private TSSTVideoViewer mVideoView;

    private String path = "";

    private MediaPlayer.OnPreparedListener onPrepared = new MediaPlayer.OnPreparedListener(
    ) {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }
    };

    private MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Example: a stop at 30000 ms of a 90000 ms video reloads the path, seeks to 30000 and
            // plays on; a position equal to the duration counts as the real end and closes the
            // activity.
            int currentPosition = mVideoView.getCurrentPosition();
            int duration = mVideoView.getDuration();
            // Stopped before the end: reopen and resume from the same position
            if (currentPosition < duration) {
                mVideoView.setVideoPath(path);
                mVideoView.seekTo(currentPosition);
                mVideoView.start();
            }
            else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    };
    
    // Handle errors
    private MediaPlayer.OnErrorListener onError = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning false tells the player the error was not handled here.
			return false;
		}
 	};

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.videoview);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        mVideoView = (TSSTVideoViewer) findViewById(R.id.VideoViewer);

        path = getIntent().getExtras().getString("VideoFile");
        // Must come after mVideoView is looked up, since setVideoSize dereferences it.
        setVideoSize();

        if("".equals(path)){
            // Tell the user to provide a media file URL.
            Toast.makeText(VideoViewActivity.this,
                    "Please edit VideoViewDemo Activity, " + "and set path"
                    + " variable to your media file URL/path", Toast.LENGTH_LONG).show();
        }else{
        mVideoView.setVideoPath(path);

        // Attach the media controls and the playback listeners
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.requestFocus();
        mVideoView.setOnPreparedListener(onPrepared);
        mVideoView.setOnCompletionListener(onCompletion);
        mVideoView.setOnErrorListener(onError);
        }
    }
    
    /**
     * Hands the full display metrics to the viewer, which uses them for its size.
     */
    private void setVideoSize() {
		// Get the dimensions of the screen
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	
		// Let the view size itself to the screen
		mVideoView.setDisplayMetrics(displayMetrics);
	}
   
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reports RESULT_OK on every destroy, whether or not the video reached its end.
		setResult(Activity.RESULT_OK);
	}
}
