package com.android.prodvd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.ui.MediaSeekBar;
import com.android.prodvd.ui.VerticalSeekBar;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
         MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener,UpdateTimeListener, PlayerController {

    TextView bufferingInfo;
    public static int vendorKey;
    public static ChangeTime changeTime = null;
    public static volatile boolean isPlaying = false;
    LinearLayout panelControls;
    MediaSeekBar videoSeekBar;
    ProDVD_Subtitle subtitle;
    WebView subtitleBrowser;
    RelativeLayout topControl;
    ProgressBar dlnaLoadingProgress;
    TextView tCurrentTime;
    VerticalSeekBar volumeSeekBar;
    AudioManager audioManager;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    UpdateTimeControl timeControl;
    private MediaState mediaState;
    private ScreenReceiver screanLockReceiver;

    private int windowWidth;
    private int windowHeight;

    //Dvd buttons
    TextView leftClick = null;
    TextView rightClick = null;
    TextView topResetClick = null;
    int[] pktSize = new int[3];
    //---------
    syncclass useControl_second = null;

    private boolean isHardwareLoading;
    private int hardwarePlayingTime;
    private boolean isHardwarePlayback = false;
    DisplayMetrics outMetrics = new DisplayMetrics();
    private int activityForm = -1;

    private boolean isOptionDialogShowing = false;

    private boolean isDVD = false;

    EngineCallback callback = new EngineCallback(handler);

    int sizeChanged = 0;

    void setCurrentTime() {
        if (tCurrentTime != null) {
            // The controls countdown runs once per call. A touch refills it to the maximum, and
            // dropping below 0 hides the controls. -1 means the controls are already hidden and
            // stops further counting.
            if (useControl_second.secod >= 0) {
                useControl_second.secod--;
                if (useControl_second.isTouch) {
                    useControl_second.secod = useControl_second.maxSecond;
                }
                if (useControl_second.secod < 0) {
                    changeControllsVisible(View.GONE);
                }
            }

            // The subtitle controls use their own countdown and close when it drops below 0.
            if (subtitle != null)
                if (subtitle.srtParams != null)
                    if (subtitle.srtParams.closeTime >= 0) {
                        subtitle.srtParams.closeTime--;
                        if (subtitle.srtParams.closeTime < 0) {
                            srtContolsOpenOrClose(View.GONE);
                        }
                    }

            // State 4 during hardware loading shows an empty time instead of the position.
            if (mediaState.getStateMedia() == 4 && isHardwareLoading) {
                tCurrentTime.setText("");
            } else {
                if (!isDVD && !isHardwarePlayback) {
                    pfplayer.getWrapperObj().WrapperAvailablePktSize(pktSize);
                    // A reading of -124 in the first slot is replaced by 195, so it counts as
                    // enough buffered data instead of falling into the low-queue checks below.
                    if (pktSize[0] == -124) {
                        pktSize[0] = 195;
                    }
                    // A near-empty first queue (5 or less) with a large second queue (over 300) is
                    // lifted to 210, above the 200 resume threshold, so this pairing resumes
                    // playback instead of holding the buffering state.
                    if (pktSize[0] <= 5 && pktSize[1] > 300) {
                        pktSize[0] = 210;
                    }

                    // Buffering pauses only when nothing is already shown as loading, playback is
                    // at least 10 s behind the end (positions are divided by 1,000,000), the
                    // packet queues are low (first below 40 or second below 32, and first below
                    // 400 and second below 300), and the engine does not report corrupted media.
                    if (dlnaLoadingProgress.getVisibility() != View.VISIBLE
                            && changeTime.currentPositionInfo[1] / 1000000L <= changeTime.currentPositionInfo[0]
                            / 1000000L - 10L
                            && (pktSize[0] < 40 || pktSize[1] < 32) && pktSize[0] < 400 && pktSize[1] < 300
                            && pfplayer.getWrapperObj().WrapperIsMediaCorrupted() != 1) {
                        // The playing flag is read under the progress bar's lock; if playback is
                        // already stopped, nothing is paused and the buffering indicator is not
                        // shown.
                        synchronized (dlnaLoadingProgress) {
                            if (!isPlaying) {
                                return;
                            }
                        }
                        LogManager.writeDebug("pause 05");
                        pause();
                        dlnaLoadingProgress.setVisibility(View.VISIBLE);
                        bufferingInfo.setVisibility(View.VISIBLE);
                        bufferingInfo.setText("");
                        return;
                    } else if (dlnaLoadingProgress.getVisibility() == View.VISIBLE
                            && (pktSize[0] >= 200 && pktSize[1] >= 160 || pktSize[0] >= 400 || pktSize[1] >= 300
                            || changeTime.currentPositionInfo[1] / 1000000L >= changeTime.currentPositionInfo[0]
                            / 1000000L - 10L)) {
                        if (!isPlaying) {
                            LogManager.writeDebug("play setCurrent time 1");
                            play();
                        }
                        bufferingInfo.setVisibility(View.GONE);
                        dlnaLoadingProgress.setVisibility(View.GONE);
                    }

                    // If video/audio is corrupted
                    if (pfplayer.getWrapperObj().WrapperIsMediaCorrupted() == 1) {
                        if (!isPlaying) {
                            LogManager.writeDebug("play setCurrent time 2");
                            play();
                        }
                    }

                    if (dlnaLoadingProgress.getVisibility() == View.VISIBLE) {
                        // The percentage is the smaller of half the first queue (capped at 100)
                        // and the second queue scaled by 10/16. For example, queues of 120 and 96
                        // give min(60, 60) = 60%.
                        int f = pktSize[0] / 2;
                        if (f > 100) {
                            f = 100;
                        }
                        if (f > pktSize[1] * 10 / 16) {
                            bufferingInfo.setText(pktSize[1] * 10 / 16 + "%");
                        } else {
                            bufferingInfo.setText(f + "%");
                        }
                    }
                } else if (isDVD || dlnaLoadingProgress.getVisibility() != View.VISIBLE) {
                } else {
                    // Hardware playback counts down one tick per call. At 0 it restarts with a
                    // pause and then a play, and it hides the loading views. At -1 the countdown
                    // is idle, and the return skips the time display while loading is still shown.
                    if (hardwarePlayingTime != -1) {
                        if (hardwarePlayingTime == 0) {
                            LogManager.writeDebug("pause 06");
                            pause();
                            LogManager.writeDebug("play setCurrent time 3");
                            play();
                            dlnaLoadingProgress.setVisibility(View.GONE);
                            bufferingInfo.setVisibility(View.GONE);
                            bufferingInfo.setText(null);
                        }
                        hardwarePlayingTime--;
                    }
                    return;
                }
                if (isPlaying && !changeTime.isClickTouch) {
                    // Elapsed and total time show only when the total is known and ahead of the
                    // position. The seek bar maps position into 0..max, for example 30 of 120
                    // gives a quarter of max.
                    if (changeTime.currentPositionInfo[0] > 0 && changeTime.currentPositionInfo[0] > changeTime.currentPositionInfo[1]) {
                        String txt = LogManager.getTimeString((int) (changeTime.currentPositionInfo[1] / changeTime.elapsed));
                        txt += "/" + LogManager.getTimeString((int) (changeTime.currentPositionInfo[0] / changeTime.elapsed));
                        tCurrentTime.setText(txt);
                        videoSeekBar.setProgress((int) (changeTime.currentPositionInfo[1] * videoSeekBar.getMax() / changeTime.currentPositionInfo[0]));
                    } else {
                        String txt = LogManager.getTimeString((int) (changeTime.currentPositionInfo[1] / changeTime.elapsed));
                        tCurrentTime.setText(txt);
                        // With an unknown or past-the-end total, the seek bar resets to 0 only
                        // when the total is under 5 units of elapsed.
                        if (changeTime.currentPositionInfo[0] < changeTime.elapsed * 5) {
                            videoSeekBar.setProgress(0);
                        }
                    }
                }
            }
        }
    }

    private void changeControllsVisible(int flag) {
        LogManager.writeDebug("change controls visability " + flag);
        // While the DVD menu is on screen, the controls are always hidden whatever flag is passed,
        // so they never cover the menu.
        if (isDVD && (pfplayer.getWrapperObj().WrapperDVDIsMenuShowing()) == 1) {
            flag = View.GONE;
        }
        if (flag == View.GONE) {
            useControl_second.secod = -1;
            useControl_second.taochDowdUp = false;
        } else {
            useControl_second.secod = useControl_second.maxSecond;
        }
        if (topControl != null) {
            topControl.setVisibility(flag);
        }
        if (panelControls != null) {
            panelControls.setVisibility(flag);
        }
        if (volumeSeekBar!=null) {
            volumeSeekBar.setVisibility(flag);
        }
    }

    private void audioFocusLoss() {
        LogManager.writeDebug("begin audioFocusLoss...");
        // A DVD menu keeps running on audio focus loss; only normal playback pauses.
        if (isPlaying) {
            if (isDVD) {
                LogManager.writeDebug("before WrapperDVDIsMenuShowing...");
                int isShowing = pfplayer.getWrapperObj().WrapperDVDIsMenuShowing();
                LogManager.writeDebug("after WrapperDVDIsMenuShowing " + ((isShowing == 1) ? true : false));
                if (isShowing == 1) {
                    LogManager.writeWarning("LOSS AUDIO FOCUS event => DVD Menu is showing");
                    return;
                }
            }
            pause();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A zero vendor key finishes the activity, but setup below still runs in this call.
        if (vendorKey == 0) {
            LogManager.writeError("Incorrect vendor key.");
            finish();
        }
        LogManager.writeDebug("Is original DVD Menu : " + (ProDVD_DVDInit.isDVDOriginalMenu == 1 ? true : false));
        mediaState = new MediaState();
        timeControl = new UpdateTimeControl();
        timeControl.setUpdateTimeListener(this);
        mediaState.setStateMedia(getIntent().getIntExtra("m_isDVD", 0));
        // Media states 5 and 2 are treated as DVD; the state comes from the "m_isDVD" extra and
        // defaults to 0.
        isDVD = (mediaState.getStateMedia() == 5 || mediaState.getStateMedia() == 2);
        audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));

        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            private boolean isPlayingBeforeLoss;

            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        LogManager.writeDebug("AUDIOFOCUS_GAIN");
                        LogManager.writeDebug("Gain of audio focus of unknown duration.");
                        // Resume playback
                        if (isPlayingBeforeLoss) {
                            play();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        LogManager.writeDebug("AUDIOFOCUS_LOSS");
                        LogManager.writeDebug("Loss of audio focus of unknown duration.");
                        // Each loss records whether playback was running, so a later gain resumes
                        // only what the loss stopped.
                        isPlayingBeforeLoss = isPlaying;
                        audioFocusLoss();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        LogManager.writeDebug("AUDIOFOCUS_LOSS_TRANSIENT");
                        LogManager.writeDebug("Transient loss of audio focus.");
                        isPlayingBeforeLoss = isPlaying;
                        audioFocusLoss();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        LogManager.writeDebug("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        LogManager.writeDebug("Transient loss of audio focus where the loser of the audio focus can lower its output volume if it wants to continue playing, as the new focus owner doesn't require others to be silent.");
                        isPlayingBeforeLoss = isPlaying;
                        audioFocusLoss();
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        LogManager.writeDebug("AUDIOFOCUS_GAIN_TRANSIENT");
                        LogManager.writeDebug("Temporary gain anticipated to last a short amount of time.");
                        // Resume playback
                        if (isPlayingBeforeLoss) {
                            play();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        LogManager.writeDebug("AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                        // Resume playback
                        if (isPlayingBeforeLoss) {
                            play();
                        }
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.screanLockReceiver = new ScreenReceiver(this);
        registerReceiver(this.screanLockReceiver, filter);
        // The form toggles after each layout is chosen: form 2 builds the local player and sets 1,
        // and form 1 builds the DVD menu and sets 2.
        if (activityForm == -1) {
            if (isDVD) {
                activityForm = 1;
            } else {
                activityForm = 2;
            }
        }

        if (Build.VERSION.SDK_INT <= 8) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        isOptionDialogShowing = false;
        if (activityForm == 2) {
            setContentView(res.GetLayoutId(getBaseContext(), "prodvd_movie_play"));
            initComponents();
            // Local playback keeps the screen on at full brightness; the DVD menu layout clears
            // that flag with XOR only when it is set.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
                lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                lp.screenBrightness = 255f;
            }
            LogManager.writeDebug("On create  in Local ---------- ");
            activityForm = 1;
        } else {
            setContentView(res.GetLayoutId(getBaseContext(), "dvd_top_menu"));
            LogManager.writeDebug("On create  in DVD ---------- ");
            audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
            initControlsForDVD();
            activityForm = 2;
            //reset keep_screen_on flag
            if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
                lp.flags = lp.flags ^ WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            }
        }

        getWindow().setAttributes(lp);
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        // With the original DVD menu, engine callbacks are polled by posting message 500 every 250
        // ms until the activity finishes, or stops at once if the handler is null.
        if (ProDVD_DVDInit.isDVDOriginalMenu == 1 && isDVD) {
            pfplayer.getWrapperObj().WrapperSetCallback(callback, "callback", "(IILjava/lang/Object;)I");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!isFinishing()) {
                        if(handler != null) {
                            handler.sendEmptyMessage(500);
                            try {
                                Thread.sleep(250);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
							LogManager.writeDebug("handler is NULL => STOP [CHECK ENGINE CALLBACK EVENT] THREAD...");
							break;
						}
                    }
                }
            }, "Check Engine Callback").start();
        }
    }
    private void IfDVDMenuShowing() {
        if (isDVD && pfplayer.getWrapperObj().WrapperDVDIsMenuShowing() == 1) {
            // A pending size change is applied when the DVD menu shows, so the menu is drawn at
            // full video size.
            if (sizeChanged != 0) {
                getFullVideoSize();
            }
            if (topControl != null && useControl_second != null && topControl.getVisibility() == View.VISIBLE) {
                changeControllsVisible(View.GONE);
                useControl_second.secod = -1;
            }
        }
    }

    private void SetSubtitleSettings(boolean isVobSub) {

        // The side touch areas each take 10% of the window width at the left and right edges. The
        // top area is 30% wide, 50 px tall and centred, for example on a 1000 px window it is 300
        // px wide at left margin 350.
        leftClick.getLayoutParams().width = rightClick.getLayoutParams().width = (int) (windowWidth * 0.1);
        ((RelativeLayout.LayoutParams) leftClick.getLayoutParams()).leftMargin = 0;
        ((RelativeLayout.LayoutParams) rightClick.getLayoutParams()).leftMargin = (int) (windowWidth * 0.9);

        ((RelativeLayout.LayoutParams) topResetClick.getLayoutParams()).width = ((int) (windowWidth * 0.3));
        ((RelativeLayout.LayoutParams) topResetClick.getLayoutParams()).height = (50);
        ((RelativeLayout.LayoutParams) topResetClick.getLayoutParams()).leftMargin = ((int) (windowWidth * 0.5)) - topResetClick.getLayoutParams().width / 2;

        // VobSub and DVD subtitles are drawn by the engine, so the web view is hidden. Otherwise
        // it is 80% wide, centred, and placed 100 px above the bottom.
        if(isVobSub || isDVD) {
            subtitleBrowser.setVisibility(View.GONE);
        } else {
            ((RelativeLayout.LayoutParams) subtitleBrowser.getLayoutParams()).topMargin = windowHeight - ((RelativeLayout.LayoutParams) subtitleBrowser.getLayoutParams()).height - 100;
            ((RelativeLayout.LayoutParams) subtitleBrowser.getLayoutParams()).width = (int) (windowWidth * 0.8);
            ((RelativeLayout.LayoutParams) subtitleBrowser.getLayoutParams()).leftMargin = (int) (windowWidth * 0.1);
            subtitleBrowser.setVisibility(View.VISIBLE);
        }
    }
}
