package com.android.prodvd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.prodvd.enums.DVDOptions;
import com.android.prodvd.interfaces.OnMuviePlay;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.AudioRenderer;
import com.android.prodvd.renders.ProDVD_VobSubRenderer;
import com.android.prodvd.renders.SrtSmiSubtitleRenderer;
import com.android.prodvd.renders.VideoRenderer;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.ui.MediaSeekBar;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.ui.VerticalSeekBar;
import com.android.prodvd.utils.EqualizerWrapper;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;
import java.util.List;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements
        View.OnClickListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener,
        AdapterView.OnItemClickListener, UpdateTimeListener, PlayerController

{
    public static List<ItemMediaInfo> mediaItemsOptions;
    public static int[] videoInfo = new int[2];
    private MediaState mediaState;
    MediaSeekBar videoSeekBar;
    public static ChangeTime changeTime = null;
    AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    VerticalSeekBar volumeSeekBar;
    ProgressDialog progressDialog;
    RelativeLayout optionDialog = null;
    private volatile boolean optimizationChanged;
    private boolean isFront;  //true  == activity in foreground
    public static volatile boolean isPlaying = false;
    public static boolean isPaused = false;
    GLPanel viewForDrawing;
    Panel viewForHardware;
    Panel viewForSubtitle;
    MediaPlayer hardwarePlayer = null;
    WebView subtitleBrowser;
    String musicFileName;
    String[] items = null;

    private int error = -2;

    LinearLayout m_DVD_content;
    ProgressBar dlnaLoadingProgress;
    private boolean isHardwarePlayback = false;

    VideoRenderer videoRender = null;
    ProDVD_VobSubRenderer vobSubRender = null;
    EqualizerWrapper equalizerWrapper = null;
    syncclass useControl_second = null;
    private long microSec;
    CursorProperty cursorDirection = null;


    UpdateTimeControl timeControl;

    ThreadCheckDvd dvdThread;

    private boolean isHardwareLoading;
    ProDVD_Subtitle subtitle;


    TextView leftClick = null;
    TextView rightClick = null;
    TextView topResetClick = null;

    AudioRenderer audioRender = null;

    private int softOptimizationFlag = 0;
    private int activityForm = -1;
    ImageView infoLowRess;

    LowResOptions lowResOptions = new LowResOptions();
    LinearLayout lowResLayout;
    ListView lowResSelection;


    ImageView imgPlayPause;
    ImageView imgBack;
    ImageView imgNext;
    ImageView iChange;
    ImageView imgAspectRatio;
    ImageView imgVolumeView;
    ImageView btnStart;
    ImageView btnStop;


    String path;
    private long seekPositionAfterPutHome = -1;
    private boolean isPutHomeButton = true;


    int clickHomeButton = 0;
    int m_aTitleIndex;
    RelativeLayout topControl;
    LinearLayout panelControls;
    TextView textViewServerName;
    ListView controlView;
    ImageView titleSelection;
    ImageView chapterSelection;
    ImageView audioSelection;
    ImageView subtitleSelection;
    ListView dvdControlListView;
    private boolean isBookmarkDialogShowing;
    int sizeChanged = 0;
    DVDOptions selectedObject;
    TextView tCurrentTime;
    TextView srtSubtitleControl;
    private boolean isDVD = false;

    private ScreenReceiver screanLockReceiver;


    /**
     * Reads the decoded video size from the wrapper into the shared videoInfo array, then sizes
     * and centers the drawing surface for it.
     */
    private void getOrginalVideoSize() {

        pfplayer.getWrapperObj().WrapperGetVideoInfo(videoInfo);
        LogManager.writeDebug("WrapperGetVideoInfo() return: " + videoInfo[0]
                + "x" + videoInfo[1]);

        int sw = viewForDrawing.getVideoRender().getScreenWidth();
        int sh = viewForDrawing.getVideoRender().getScreenHeight();
        int m_SurfaceW;
        int m_SurfaceH;

        // Fit the video inside the screen while keeping its aspect ratio; a video already smaller
        // than the screen keeps its own size. Example: a 1920x1080 video on an 800x1280 screen
        // fails the width test and passes the height test, giving 800x450 at offset (0, 415).
        if (sw >= videoInfo[0]) {
            if (sh >= videoInfo[1]) {
                m_SurfaceW = videoInfo[0];
                m_SurfaceH = videoInfo[1];
            } else {
                m_SurfaceH = sh;
                // Only the height overflows, so the height is pinned to the screen and the width
                // is scaled by the same ratio. This divides by the video height, so a zero height
                // from the wrapper throws ArithmeticException.
                m_SurfaceW = (videoInfo[0] * m_SurfaceH) / videoInfo[1];
            }
        } else {
            // Only the width overflows, so the width is pinned and the height is scaled. A zero
            // video width throws here.
            if (sh >= videoInfo[1]) {
                m_SurfaceW = sw;
                m_SurfaceH = (videoInfo[1] * sw) / videoInfo[0];
            } else {
                // Both sides overflow, so the surface fills the whole screen and the aspect ratio
                // is not kept in this branch.
                m_SurfaceW = sw;
                m_SurfaceH = sh;
            }
        }
        // Center the surface. The offset is zero on an axis where the surface fills the screen.
        int x = (sw - m_SurfaceW) / 2;
        int y = (sh - m_SurfaceH) / 2;

        changeSize(m_SurfaceW, m_SurfaceH, x, y);

        imgAspectRatio.setImageResource(res.GetDrawable(getBaseContext(), "btn_full_screen"));
        // A value of 2 marks that the original size is shown, and the aspect button now shows the
        // full-screen icon.
        if (sizeChanged != 2)
            sizeChanged = 2;


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Drops every view, renderer and player reference so the destroyed activity can be collected.
     * Afterwards every field used by play(), pause() and the focus callbacks is null.
     */
    private void clearAllVariavles() {
        LogManager.writeWarning("CLEAR ALL VARIABLES");

        // The equalizer is only released for DVD playback. It is disabled before the reference is
        // dropped.
        if (isDVD) {
            {
                clearDvdImages();
                if (equalizerWrapper != null)
                    equalizerWrapper.disable();
                equalizerWrapper = null;

            }
        }
        LogManager.writeDebug("Begin  clearAllVariavles");
        // The subtitle is cleared under the activity lock so that synchronized play() never sees a
        // half-cleared subtitle.
        synchronized (this) {
            tCurrentTime = null;
            if (subtitle != null)
                subtitle.srtParams = null;
            subtitle = null;
        }
        imgPlayPause = null;
        imgBack = null;
        imgNext = null;
        iChange = null;
        imgAspectRatio = null;
        infoLowRess = null;
        imgVolumeView = null;
        viewForDrawing = null;
        viewForSubtitle = null;
        viewForHardware = null;

        topControl = null;
        panelControls = null;


        tCurrentTime = null;


        srtSubtitleControl = null;

        subtitleBrowser = null;
        leftClick = null;
        rightClick = null;
        topResetClick = null;
        videoSeekBar = null;

        lowResLayout = null;
        lowResSelection = null;

        dlnaLoadingProgress = null;
        volumeSeekBar = null;
        audioRender = null;
        hardwarePlayer = null;
        videoRender = null;
        vobSubRender = null;

        // This locks on cursorDirection itself, so it throws NullPointerException if the field is
        // already null, for example on a second call.
        synchronized (cursorDirection) {
            cursorDirection = null;
            mediaItemsOptions = null;
        }

        optionDialog = null;
        if (controlView != null) {
            controlView.removeAllViewsInLayout();
            controlView = null;
        }
        audioManager = null;
        if (dvdControlListView != null) {
            dvdControlListView.removeAllViewsInLayout();
            dvdControlListView.setAdapter(null);
            dvdControlListView = null;
        }

        // notifyAll() without holding the thread's monitor throws IllegalMonitorStateException.
        // The catch swallows it, and the reference is dropped either way.
        if (dvdThread != null) {
            try {
                dvdThread.notifyAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dvdThread = null;
        }
        items = null;
        titleSelection = null;
        chapterSelection = null;
        audioSelection = null;
        subtitleSelection = null;
        textViewServerName = null;
        path = null;
        selectedObject = null;
        subtitle = null;
        musicFileName = null;
        progressDialog = null;
        m_DVD_content = null;
        btnStart = null;
        btnStop = null;
        lowResOptions = null;
        // After this, delayed runnables and worker threads find handler null, and they check for
        // that before sending messages.
        handler = null;
        mediaState = null;

        LogManager.writeDebug("End  clearAllVariavles");
    }

    @Override
    protected void onDestroy() {
        LogManager
                .writeDebug("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$               onDestroy                  ================BBBBBBBBBEEEEEEEEEEEEEN");
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // XOR clears the keep-screen-on flag only because the test above guarantees it is set.
        // Without the test, XOR would turn the flag on.
        if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
            lp.flags ^= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            LogManager.writeDebug("OKOK");
        }
        if (screanLockReceiver != null) {
            unregisterReceiver(screanLockReceiver);
            screanLockReceiver = null;
        }

        // The video renderer is destroyed before clearAllVariavles() nulls the field, or it could
        // no longer be reached.
        if (videoRender!=null)
            videoRender.destroyVideoRenderer();

        clearAllVariavles();
        try {
            // Form 2 uses the DVD settings layout and the other forms use the movie player layout,
            // so drawables are unbound from whichever root is shown. Lookup failures are only
            // logged.
            if (activityForm == 2) {
                findViewById(res.GetId(getBaseContext(), "DVDSettingsContent"))
                        .setBackgroundDrawable(null);
                res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")));
            } else {
                res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "ProDVD_MoviePlayRootLayout")));
            }
        } catch (UnsupportedOperationException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getResources().flushLayoutCache();

        System.gc();

        LogManager
                .writeDebug("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$               onDestroy                  ================ENNNNNND");
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        LogManager.writeDebug("MoviePlayer onStop()");
        // Form 2 needs no playback teardown on stop.
        if (activityForm == 2) {
            super.onStop();
        } else {
            // A value of 1 is set by appClose(), so the app is closing. The native and hardware
            // players are stopped and released for good instead of paused.
            if (clickHomeButton == 1) {
                LogManager.writeDebug("clickHomeButton == 1");
                try {
                    if (activityForm == 1) {
                        LogManager.writeDebug("activityForm == 1");
                        timeControl.stopTimeTimer();
                        // isPlaying is cleared under the changeTime lock so time-update code
                        // holding that lock sees a consistent state. This throws if changeTime was
                        // never set.
                        synchronized (changeTime) {
                            isPlaying = false;
                        }
                        if (pfplayer.wrapper != null) {
                            synchronized (useControl_second) {
                                // WrapperStop() is only called when checkState is -1, under the
                                // lock the other users of useControl_second also take.
                                if (useControl_second.checkState == -1) {
                                    LogManager.writeDebug("Begin WrapperStop");
                                    pfplayer.getWrapperObj().WrapperStop();
                                    LogManager.writeDebug("End WrapperStop");
                                }
                            }
                        }
                        audioRender = null;
                        if (hardwarePlayer != null) {
                            LogManager.writeDebug("reset and release HW Player");
                            LogManager.writeDebug("HW before reset 1");
                            hardwarePlayer.reset();
                            hardwarePlayer.release();
                        }
                        hardwarePlayer = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // A value of 2 means playback went to the background and should resume. The
                // callback set below puts the value back to 0 once the surface reports it can
                // play.
                clickHomeButton = 2;
                LogManager.writeDebug("pause 04");
                pause();
                LogManager.writeDebug("playViaHardWare==" + isHardwarePlayback);
                if (isHardwarePlayback == false) {
                    LogManager.writeDebug("playViaHW " + isHardwarePlayback);
                    viewForHardware.setVisibility(View.VISIBLE);
                    // Software playback resumes through the hardware panel's play callback. The
                    // panel is made visible so that callback fires, then hidden again when it
                    // does.
                    viewForHardware.SetOnPlay(new OnMuviePlay() {

                        @Override
                        public void MediaPlay(int width, int height) {
                            clickHomeButton = 0;
                            if (isHardwarePlayback == false) {
                                viewForHardware.setVisibility(View.INVISIBLE);
                            }

                            LogManager.writeDebug("play MediaPlay 3");

                            play();
                        }
                    });
                } else {
                    isPutHomeButton = true;
                    if (hardwarePlayer != null) {
                        LogManager.writeDebug("reset and release HW Player");
                        // The hardware player cannot survive the background, so its position is
                        // saved and play() seeks back to it after rebuilding the player.
                        seekPositionAfterPutHome = hardwarePlayer.getCurrentPosition();
                        LogManager.writeDebug("HW before reset 2");
                        hardwarePlayer.reset();

                        hardwarePlayer.stop();
                        hardwarePlayer.release();

                    }
                    hardwarePlayer = null;
                    viewForHardware.SetOnPlay(new OnMuviePlay() {

                        @Override
                        public void MediaPlay(int width, int height) {
                            clickHomeButton = 0;
                            if (vobSubRender != null && vobSubRender.isExists()) {
                                if (viewForSubtitle.getVisibility() != View.VISIBLE)
                                    viewForSubtitle.setVisibility(View.VISIBLE);
                            }
                            LogManager.writeDebug("play MediaPlay 2");
                            play();
                        }
                    });
                }
            }

            super.onStop();
        }
    }

    @Override
    protected void onResume() {
        LogManager.writeDebug("MoviePlayer onResume()");
        super.onResume();
        isFront = true;

        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        // Syncs the volume slider with the music stream, since the volume may have changed while
        // the activity was away.
        volumeSeekBar.setProgress(audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    protected void onUserLeaveHint() {
        LogManager.writeDebug("MoviePlayer onUserLeaveHint");
        // Leaving through Home or Recents marks the next focus change as a return from the
        // background.
        isPutHomeButton = true;
        super.onUserLeaveHint();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        LogManager.writeDebug("MoviePlayer hasFocus  = " + hasFocus);
        if (activityForm == 2) {
            LogManager.writeDebug("Activity form: " + activityForm);
            if (hasFocus == false) {
                LogManager.writeDebug("Has focus: " + hasFocus);
                viewForDrawing.setVisibility(View.INVISIBLE);
                viewForSubtitle.setVisibility(View.INVISIBLE);
                viewForHardware.setVisibility(View.GONE);
            } else {
                // In form 2, the redraw message 102 is delayed by one second after focus returns,
                // so the views are ready first.
                viewForHardware.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (handler != null)
                            handler.sendEmptyMessage(102);
                    }
                }, 1000);
            }
            isPutHomeButton = true;
            super.onWindowFocusChanged(hasFocus);
            LogManager.writeDebug("onWindowFocusChange finished");
        } else {
            LogManager.writeDebug("onFocusChange... isPutHomeButton: "
                    + isPutHomeButton);
            // The first focus gain after leaving only clears the flag. The next gain with hidden
            // views restarts rendering.
            if (isPutHomeButton) {
                isPutHomeButton = !hasFocus;
                LogManager.writeDebug("onFocusChange... isPutHomeButton: "
                        + isPutHomeButton);
                super.onWindowFocusChanged(hasFocus);
                LogManager.writeDebug("onWindowFocusChange finished");
            } else {
                if (hasFocus) {
                    LogManager.writeDebug("hasFocus is TRUE");
                    if (viewForDrawing.getVisibility() != View.VISIBLE) {
                        // This runs on a worker thread because it sleeps and polls until the
                        // surface is valid. That poll never ends if the surface stays invalid.
                        // Message 302 is sent only after the wait.
                        Thread th = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (handler != null)
                                    handler.sendEmptyMessage(102);

                                if (!isHardwarePlayback) {
                                    // wait until the drawing surface is ready
                                    SurfaceHolder holder = viewForDrawing.getHolder();
                                    final Surface surface = holder.getSurface();
                                    while (!surface.isValid()) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                }
                                if (handler != null)
                                    handler.sendEmptyMessage(302);
                            }
                        };
                        th.start();
                    }
                }
                super.onWindowFocusChanged(hasFocus);
                LogManager.writeDebug("onWindowFocusChange finished");
            }
        }
    }

    @Override
    protected void onPause() {
        LogManager.writeDebug("MoviePlayer onPause()");
        LogManager.writeDebug("isPutHomeButton = " + isPutHomeButton);
        isFront = false;
        if (isDVD) {
            // A close (value 1) does not set the user-paused flag, so only a real interruption is
            // remembered as paused.
            if (clickHomeButton != 1) {
                isPaused = true;
            }
            pause();
        }


        super.onPause();
        LogManager.writeDebug("onPause after super");
    }

    @Override
    public synchronized void play() {
        LogManager.writeDebug("Begin Play Funtion");
        LogManager.writeDebug("is HW: " + isHardwarePlayback);
        // play() is ignored while the hardware player is loading, while the activity is in the
        // background, or when playback is already running. That stops repeated callbacks from
        // starting playback twice.
        if (isHardwareLoading) return;
        if (!isFront) {
            LogManager.writeWarning("Cancel play() function =>  is Foreground: " + isFront);
            return;
        }
        if (isHardwarePlayback) {
            if (isPlaying) {
                LogManager.writeWarning("HW Already playing!");
                return;
            }
        } else {
            // Software playback counts as running only if the flag and the renderer agree, so a
            // stopped renderer with a stale flag can still be restarted.
            if (isPlaying && viewForDrawing.getVideoRender().isPlaying()) {
                LogManager.writeWarning("SW Already playing!");
                return;
            }
            if (isDVD) {
                if (isBookmarkDialogShowing) {
                    LogManager.writeWarning("Cancel play() DVD Bookmark showing");
                    return;
                }
            }
        }
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // Playback starts even when audio focus is refused. The failure is only logged.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            LogManager.writeWarning("AUDIOFOCUS_REQUEST_FAILED");
        } else {
            LogManager.writeDebug("AUDIOFOCUS_REQUEST_GRANTED");
        }
        isPlaying = true;
        imgPlayPause.setImageDrawable(getResources().getDrawable(res.GetDrawable(getBaseContext(), "btn_pause")));
        if (isHardwarePlayback) {
            // Creates the hardware player through playVideo(path) only when none exists. It goes
            // ahead only if a player is present afterwards.
            if ((hardwarePlayer != null || playVideo(path)) && hardwarePlayer != null) {
                timeControl.startTimeTimer();
                SrtSmiSubtitleRenderer.isHardware = true;
                subtitle.start();
                // -1 means there is no pending resume position. The saved value is in
                // milliseconds, the unit MediaPlayer.seekTo expects.
                if (seekPositionAfterPutHome != -1) {
                    hardwarePlayer.seekTo((int) seekPositionAfterPutHome);
                    seekPositionAfterPutHome = -1;
                }
                hardwarePlayer.start();
                vobSubRender.start();
                LogManager.writeDebug("---End Play Funtion");
            }
        } else {
            if (isDVD) {
                // After an optimization change, the native DVD engine is first moved to the saved
                // position, given in microseconds.
                if (optimizationChanged) {
                    LogManager.writeDebug("Before WrapperUpdatePlaybackTime " + microSec);
                    pfplayer.getWrapperObj().WrapperUpdatePlaybackTime(microSec);
                    LogManager.writeDebug("after WrapperUpdatePlaybackTime");
                }
            }
            LogManager.writeDebug("Before wrapperPlay\n");
            error = pfplayer.getWrapperObj().WrapperPlay();
            LogManager.writeDebug("After wrapperPlay\n");
            if (error < 0) {
                LogManager.writeDebug("Error has into WrapperPlay errorCode : " + error);
            }

            if (!isDVD) {
                if (seekPositionAfterPutHome != -1) {
                    // The saved position is stored in milliseconds, and the wrapper seek takes
                    // microseconds, hence the multiplication by 1000.
                    pfplayer.getWrapperObj().WrapperSeekPosition(seekPositionAfterPutHome * 1000L);
                    seekPositionAfterPutHome = -1;
                }
            }


            videoRender.start();
            audioRender.start();
            SrtSmiSubtitleRenderer.isHardware = false;
            ProDVD_VobSubRenderer.isHardware = false;
            vobSubRender.start();
            subtitle.start();
            // After an optimization change, the subtitle is realigned to the native position,
            // converted from microseconds to milliseconds. Negative times are skipped.
            if (optimizationChanged) {
                LogManager.writeDebug("before WrapperGetCurrentPositionInfo");
                pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(changeTime.currentPositionInfo);
                LogManager.writeDebug("after WrapperGetCurrentPositionInfo " + changeTime.currentPositionInfo[1]);
                long time = (long) (changeTime.currentPositionInfo[1] / 1000.);
                if (time >= 0) {
                    subtitle.seekTo(time);
                }
            }
            optimizationChanged = false;
            LogManager.writeDebug("Playing");
            timeControl.startTimeTimer();

            LogManager.writeDebug("End Play Funtion");
        }
    }


    public void appClose() {
        LogManager.writeDebug("Begin  AppClose Functio n");
        // This marks the close so onStop() releases the players instead of only pausing.
        clickHomeButton = 1;
        LogManager.writeDebug("AppClose call finish()");
        finish();
    }

    private void srtContolsOpenOrClose(int VisibleOrGone) {
        leftClick.setVisibility(VisibleOrGone);
        rightClick.setVisibility(VisibleOrGone);
        topResetClick.setVisibility(VisibleOrGone);
    }

    private void startPlayWithLowRes(int pos) {
        LogManager.writeDebug("startPlayWithLowRes begin.... pos = " + pos);
        // Stores the chosen low-resolution item as a 1-based flag, so position 0 becomes 1 and the
        // value 0 stays free for no optimization.
        softOptimizationFlag = pos + 1;

        if (isDVD)
            if (ProDVD_DVDInit.isDVDOriginalMenu != 1) {
                m_aTitleIndex = pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex();
            }
        startLoading();

        // Saves the current position in milliseconds (from microseconds) so play() resumes there
        // after the reload.
        seekPositionAfterPutHome = changeTime.currentPositionInfo[1] / 1000L;

        // Restart runs off the UI thread because checkingVideoStateAndPlay may block while the
        // video state is checked.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                checkingVideoStateAndPlay(true);
            }
        });
        th.start();

    }


}
