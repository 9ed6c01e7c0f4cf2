/*
 * Plays a list of audio items through the native engine returned by pfplayer.getWrapperObj(),
 * drawing cover art on a surface panel and showing a time label, a seek bar and a vertical volume
 * bar. onCreate builds the focus and phone listeners, then initComponents opens the first item,
 * wires the controls and calls play, which starts the engine, the AudioRenderer and the timer in
 * timeControl. Each timer tick reaches updateTime, which posts message 3 so the main-thread
 * handler refreshes the time and counts down to hiding the controls. The renderer reports through
 * setPlayingInfo, which posts message 4 so UpdatePlay can choose the next item by shuffle and loop
 * mode, or close. Threads share state through useControl_second (checkState, touch hold,
 * countdown) and m_changeTime (positions and divisor), and the static mediaItemsInfo and vendorKey
 * must be set before launch.
 */
package com.android.prodvd;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.enums.FilterState;
import com.android.prodvd.interfaces.OnMuviePlay;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.AudioRenderer;
import com.android.prodvd.ui.MediaSeekBar;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.ui.VerticalSeekBar;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.Assert;

/**
 * The activity is its own click listener for every button, its own row listener for the media info
 * list, the playback callback given to the renderer, and the tick listener given to timeControl,
 * so most events end up in the methods below.
 */
public class ProDVD_SmartMobileAudioPlayer extends Activity implements
        OnClickListener, PlaybackFinishedListener, OnItemClickListener,
        UpdateTimeListener {

    /**
     * musicShuffleOnOrOff is -1 while shuffle is off; otherwise it is the current position in
     * shuffleIndexes, not an index into mediaItemsInfo. musicLooping cycles 0 (off), 1 (all items,
     * btn_loop_all) and 2 (one item, btn_loop_one_item) in onClick.
     */
    int musicShuffleOnOrOff = -1, musicLooping = 0;
    /**
     * Direction of the last item change, 1 for next and 0 for back; needToSkeep reuses it to keep
     * stepping the same way past items that fail to open, and VideoPlayingChange resets it to 1.
     */
    int checkPlayMovieNextOrBack = 1;
    ImageView imgPlayPause, imgBack, imgNext, imgMusicShuffle, imgMusicLoop;
    Panel viewForDrawing;
    AudioRenderer audioRender;
    TextView tvCurrentTime;
    RelativeLayout layoutTopControl;
    LinearLayout layoutPanelControls;
    TextView tvSrtSubtitleControl;
    ImageView volumeView;
    VerticalSeekBar volumeSeekBar;
    MediaSeekBar seekBar;
    ItemMediaInfo m_activeItem = null;
    int windowWidth, windowHeight;
    TelephonyManager telephonyManager;
    PhoneStateListener phoneStateListener;
    /**
     * Starts false and is flipped to true by the first focus gain; only after that do later focus
     * gains re-show the surface and does play draw the art on its own thread.
     */
    private boolean isFirstDraw = false;
    /**
     * Set when the user leaves by the home key or onUserLeaveHint; while true onStop keeps
     * playback going and SetCurrentTime skips updates. The panel redraw callback and AppClose
     * clear it.
     */
    private boolean isPutHomeButton = false;

    /**
     * Atomic because the phone listener flips it with compare-and-set and getAndSet, and onStop
     * reads it to decide whether to keep playing.
     */
    private AtomicBoolean onCall = new AtomicBoolean(false);
    private boolean isMediaInfoShowing = false;
    private boolean isPlaying = false;
    private boolean isMusicPlaying = false;
    /**
     * Shuffled list of positions into mediaItemsInfo, rebuilt each time shuffle is switched on and
     * cleared when it is switched off.
     */
    List<ShuffleItem> shuffleIndexes = null;
    /**
     * checkState values used here: -1 normal playback, 1 stop requested so the next UpdatePlay
     * closes, 4 an item switch is stopping the engine, -5 the switch stop has been acknowledged.
     * secondsLeft counts timer ticks until the controls hide, maxSecond is its reload value,
     * isTouch holds the countdown, and hideOnNextTap makes the next plain tap hide the controls.
     */
    syncclass useControl_second = null;
    /**
     * currentPositionInfo[0] holds the duration and [1] the current position in engine units;
     * dividing by elapsed, set to 1000000, gives seconds for the labels.
     */
    ChangeTime m_changeTime = null;
    UpdateTimeControl timeControl;
    CursorProperty cursorDirection = null;
    RelativeLayout m_OptionDialog = null;
    ListView controlView;
    /**
     * Static so the caller fills the playlist before starting the activity; onDestroy sets it to
     * null, so a new launch needs it set again.
     */
    public static List<ItemMediaInfo> mediaItemsInfo;
    /**
     * Must be non-zero before onCreate runs, or the activity asks to finish.
     */
    public static int vendorKey;
    /**
     * Holds the media kind read from the "m_isDVD" extra and the engine state passed to
     * WrapperSetFilePath; a negative engine state disables opening files.
     */
    private MediaState mediaState;
    public static ProDVD_FileSearch m_LocalSearch = null;
    AudioManager audioManager;

    /**
     * Fetched lazily because onDestroy clears the field while abandonAudioFocus still needs the
     * manager.
     */
    private AudioManager getAudioManager() {
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        return audioManager;
    }

    /**
     * Called by timeControl on each tick; the engine fills m_changeTime.currentPositionInfo, and
     * only a positive result posts message 3. Once onDestroy sets handler to null, ticks stop
     * reaching the UI.
     */
    @Override
    public void updateTime() {

        if (pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(
                m_changeTime.currentPositionInfo) > 0 && handler != null)
            handler.sendEmptyMessage(3);
    }

    Bitmap currentBitmap;
    /**
     * Built in a field initializer, so it is bound to the main thread's looper, and every UI
     * change requested from worker threads or engine callbacks is routed through these message
     * codes.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            LogManager.writeDebug("AudioPlayer Message: " + msg.what);
            switch (msg.what) {
            // Message 3 comes from updateTime on each tick while the position query succeeds.
            case 3:
                SetCurrentTime();
                break;
            // Message 101 re-shows the surface after a focus gain, because it is made INVISIBLE
            // when focus is lost while paused.
            case 101:
                if (viewForDrawing != null) {
                    if (viewForDrawing.getVisibility() != View.VISIBLE)
                        viewForDrawing.setVisibility(View.VISIBLE);

                }

                break;
            case 4:
                UpdatePlay();
                break;
            case 9:
                VideoPlayingChange();
                break;
            case 10:
                // Looked up again if needed, since onDestroy clears this field while a title
                // thread may still post message 10.
                if (tvSrtSubtitleControl == null)
                    tvSrtSubtitleControl = (TextView) findViewById(res
                            .GetId(getBaseContext(),("ProDVD_srtSubtitleControl")));
                tvSrtSubtitleControl.setText(fileTitle);
                LogManager.writeDebug("Video File Name is " + fileTitle);
                break;

            case 20:
                play_pause();

                break;

            default:
                break;

            }
            // Returning false lets the Handler continue to its own handleMessage after this
            // callback.
            return false;
        }
    });
    /**
     * Written by the UpdateTextFileName worker thread and read only in message 10, after that
     * thread finishes building it.
     */
    String fileTitle;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * True until the first onResume and again after each onPause; onWindowFocusChanged hides the
     * surface on focus loss only while this is set.
     */
    boolean isPause = true;

    /**
     * Runs on the main thread for message 3. It is skipped while the user drags the seek bar, so
     * the timer does not overwrite the label the drag sets, and while the user is away via home.
     */
    void SetCurrentTime() {
        if (tvCurrentTime == null || m_changeTime.isClickTouch || isPutHomeButton)
            return;
        // Countdown for hiding the controls: if maxSecond were 5, six ticks without touch take
        // secondsLeft from 5 down to -1, and the controls hide. A touch in progress reloads it
        // each tick, and -1 stops the countdown until controls are shown again.
        if (useControl_second.secondsLeft >= 0) {
            useControl_second.secondsLeft--;
            if (useControl_second.isTouch)
                useControl_second.secondsLeft = useControl_second.maxSecond;
            if (useControl_second.secondsLeft < 0)
                CloseFunctionallyControlls(View.GONE);

        }
        // With a known duration that differs from the position, the label reads position/total and
        // the bar shows the percent played: position 45000000 of 180000000 gives 45 and 180
        // seconds, and progress 25 on the 0–100 bar set in initComponents.
        if (m_changeTime.currentPositionInfo[0] > 0
                && m_changeTime.currentPositionInfo[0] != m_changeTime.currentPositionInfo[1]) {
            String txt = "";
            txt = LogManager
                    .getTimeString((int) (m_changeTime.currentPositionInfo[1] / m_changeTime.elapsed));

            txt += "/"
                    + LogManager
                            .getTimeString((int) (m_changeTime.currentPositionInfo[0] / m_changeTime.elapsed));

            tvCurrentTime.setText(txt);
            seekBar.setProgress((int) (m_changeTime.currentPositionInfo[1] * 100 / m_changeTime.currentPositionInfo[0]));

        } else {
            // With no duration yet (0), or with the position equal to the duration, only the
            // elapsed time is shown and the seek bar is left as is.
            String txt = LogManager
                    .getTimeString((int) (m_changeTime.currentPositionInfo[1] / m_changeTime.elapsed));
            tvCurrentTime.setText(txt);
        }

    }

    /**
     * Releases everything the activity holds: the phone listener first so no call event arrives
     * mid-teardown, then views, lists, audio focus and both cached bitmaps. Setting handler to
     * null stops updateTime and setPlayingInfo from posting.
     */
    @Override
    protected void onDestroy() {
        LogManager.writeDebug("MusicPlayer onDestroy called....!!!!!!!!!!!!!!");

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager = null;

        // Locked on the activity while clearing the label that SetCurrentTime checks for null
        // before writing.
        synchronized (this) {
            tvCurrentTime = null;
        }
        imgPlayPause = null;
        imgBack = null;
        imgNext = null;
        imgMusicShuffle = null;
        imgMusicLoop = null;
        viewForDrawing = null;
        layoutTopControl = null;
        layoutPanelControls = null;
        tvCurrentTime = null;
        tvSrtSubtitleControl = null;
        volumeView = null;
        seekBar = null;

        m_activeItem = null;
        mediaItemsInfo = null;
        if (shuffleIndexes != null) {
            shuffleIndexes.clear();
            shuffleIndexes = null;
        }
        audioRender = null;

        volumeSeekBar = null;
        // The focus play() requested is given back when the player closes.
        getAudioManager().abandonAudioFocus(audioFocusListener);
        audioManager = null;

        cursorDirection = null;
        m_OptionDialog = null;

        if (controlView != null) {
            controlView.removeAllViewsInLayout();
            controlView.setAdapter(null);
            controlView = null;
        }

        // Recycling frees the native pixel memory of the decoded cover art now rather than waiting
        // for collection.
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }

        if (logoAudio != null) {
            logoAudio.recycle();
            logoAudio = null;
        }
        fileTitle = null;
        phoneStateListener = null;
        // updateTime and setPlayingInfo both check this field before posting, so late ticks and
        // engine callbacks become no-ops.
        handler = null;
        m_LocalSearch = null;

        // Unbinds drawables from the whole layout tree under ProDVD_Parent so the views release
        // their images.
        res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "ProDVD_Parent")));

        System.gc();
        super.onDestroy();
    }

    /**
     * Two outcomes: while the user has gone home or a call is active, playback continues in the
     * background; otherwise it is a real stop that resets modes, ends the timer and halts the
     * engine.
     */
    @Override
    protected void onStop() {

        // Background case: the panel gets a callback that clears the home flag and redraws the
        // cover art once the surface is drawn again.
        if (isPutHomeButton || onCall.get()) {

            viewForDrawing.SetOnPlay(new OnMuviePlay() {
                @Override
                public void MediaPlay(int width, int height) {
                    isPutHomeButton = false;
                    DrawIconFunction();
                }
            });
        }
        else {

            LogManager.writeDebug(isPutHomeButton + "   " + onCall.get());

            // Shuffle and loop modes reset so a later start begins with both off.
            musicShuffleOnOrOff = -1;
            musicLooping = 0;

            if (timeControl != null)
                timeControl.Destroy();

            try {
                synchronized (m_changeTime) {
                    isPlaying = false;
                }
                // The engine is stopped only while in normal playback (-1); checkState is then set
                // to 1 so the UpdatePlay that follows closes the activity instead of moving to
                // another item.
                if (pfplayer.wrapper != null) {
                    synchronized (useControl_second) {
                        if (useControl_second.checkState == -1) {
                            LogManager.writeDebug("Begin WrapperStop");
                            pfplayer.getWrapperObj().WrapperStop();
                            LogManager.writeDebug("End WrapperStop");
                        }
                        useControl_second.checkState = 1;
                    }
                }
                audioRender = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        super.onStop();
    }

    /**
     * The system calls this when the user leaves by the home key or similar, so onStop can tell
     * that exit from a real close.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        isPutHomeButton = true;
    }

    Bitmap logoAudio = null;

    /**
     * Leaving via home only forwards the focus loss. Other focus losses hide the surface while
     * paused; a focus gain redraws the art on a worker thread.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (isPutHomeButton && !hasFocus)
            super.onWindowFocusChanged(hasFocus);
        else {
            if (!hasFocus) {
                if (isPause)
                    viewForDrawing.setVisibility(View.INVISIBLE);
            } else {
                // A worker thread is used because it sleeps and polls the surface, which must not
                // block the main thread.
                Thread th = new Thread() {

                    @Override
                    public void run() {
                        // On the first gain it only sets isFirstDraw; on later gains it waits 500
                        // ms and posts message 101 so the main thread makes the surface visible
                        // again.
                        if (isFirstDraw) {
                            try {

                                Thread.sleep(500);

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(101);
                        } else
                            isFirstDraw = !isFirstDraw;

                        SurfaceHolder holder = viewForDrawing.getHolder();
                        Surface surface = holder.getSurface();
                        // Polls every 100 ms until the surface can take a canvas, since lockCanvas
                        // returns null before then and DrawIconFunction would draw nothing.
                        while (!surface.isValid()) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        DrawIconFunction();

                    }

                };
                th.start();
            }
            LogManager.writeDebug("AudioPlayer hasFocus " + hasFocus);
            super.onWindowFocusChanged(hasFocus);

        }
    }

    /**
     * Only records the paused state; playback itself is left to onStop, the focus listener and the
     * phone listener.
     */
    @Override
    protected void onPause() {
        super.onPause();

        isPause = true;
    }


    /**
     * The bar is synced with the stream volume here because the volume may have been changed
     * elsewhere while the activity was away; the controls are shown again with the countdown
     * restarted.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // volumeSeekBar must already be set by SetStyleFOfControls; it is not set when
        // initComponents stopped early.
        volumeSeekBar.setProgress(getAudioManager()
                .getStreamVolume(AudioManager.STREAM_MUSIC));
        isPause = false;

        CloseFunctionallyControlls(View.VISIBLE);

    }

    /**
     * Order matters: the state and timer objects must exist before initComponents, whose play()
     * calls timeControl.startTimeTimer() and fails the assertion if it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A zero vendorKey logs an error and asks the activity to finish.
        if (vendorKey == 0) {
            LogManager.writeError("Incorrect vendor key.");
            finish();
        }

        mediaState = new MediaState();
        timeControl = new UpdateTimeControl();
        timeControl.setUpdateTimeListener(this);
        // m_isDVD
        mediaState.setStateMedia(getIntent().getIntExtra("m_isDVD", MediaState.LOCAL_AUDIO));

        LogManager.writeDebug("SurfaceView.Rotate 0"

        + "Rotate "
                + getWindowManager().getDefaultDisplay().getRotation()
                + " getWindowManager().getDefaultDisplay().getOrientation() "
                + getWindowManager().getDefaultDisplay().getOrientation());

        // The layout must be set before initComponents, which finds every view by name through
        // res.
        setContentView(res.GetLayoutId(getBaseContext(),("prodvd_audio_play")));

        // Forces landscape only on SDK levels up to the named constant; newer devices keep the
        // manifest or sensor orientation.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }
        // Built before initComponents because play() requests focus with this listener. Any loss
        // pauses and remembers whether music was playing; any gain resumes only if it was.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

            // Overwritten on each loss and not cleared on gain, so it reflects the state at the
            // most recent loss.
            private boolean isPlayingBeforeLoss;

            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:

                    LogManager.writeDebug("AUDIOFOCUS_GAIN");
                    // play() returns at once if already playing, so a repeated gain does no harm.
                    if (isPlayingBeforeLoss)
                        play();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:

                    LogManager.writeDebug("AUDIOFOCUS_GAIN_TRANSIENT");
                    if (isPlayingBeforeLoss)
                        play();
                    break;

                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:

                    LogManager.writeDebug("AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    if (isPlayingBeforeLoss)
                        play();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                    LogManager.writeDebug("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    // Saved before pause() clears isPlaying, otherwise the gain would always see
                    // false.
                    isPlayingBeforeLoss = isPlaying;
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS: {

                    LogManager.writeDebug("AUDIOFOCUS_LOSS");
                    isPlayingBeforeLoss = isPlaying;
                    // PAUSE THE AUDIO PLAYING
                    pause();
                }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {

                    LogManager.writeDebug("AUDIOFOCUS_LOSS_TRANSIENT");
                    isPlayingBeforeLoss = isPlaying;
                    // PAUSE THE AUDIO PLAYING
                    pause();
                }
                    break;
                }

            }
        };

        // Opens the first item and may close the activity when it cannot be played.
        initComponents();
        // Created after initComponents because only a shuffle click, which comes later, fills it.
        shuffleIndexes = new ArrayList<ProDVD_SmartMobileAudioPlayer.ShuffleItem>();

        // Pauses around phone calls and resumes afterwards. For an incoming call RINGING pauses,
        // OFFHOOK finds onCall already set and does nothing, and IDLE resumes once.
        phoneStateListener = new PhoneStateListener()

        {

            // Remembers whether the call interrupted playback, so IDLE resumes only music that was
            // playing when the call began.
            AtomicBoolean isPlayingBeforeCall = new AtomicBoolean(false);

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                LogManager.writeDebug("onCall = " + onCall + " Number: " + incomingNumber);
                if (state == TelephonyManager.CALL_STATE_RINGING) {

                    LogManager.writeDebug("PHONE CALL_STATE_RINGING");

                    LogManager.writeDebug("Before PHONE CALL isPlaying = " + isPlaying);
                    // Set even when paused, so onStop keeps the background path during the call.
                    onCall.set(true);

                    if (isPlaying) {
                        isPlayingBeforeCall.set(true);
                        play_pause();
                    }

                } else if (state == TelephonyManager.CALL_STATE_IDLE) {

                    LogManager.writeDebug("PHONE CALL_STATE_IDLE");

                    // compareAndSet makes IDLE act once per call and ignores IDLE events when no
                    // call was seen.
                    if (onCall.compareAndSet(true, false)) {
                        LogManager.writeDebug("PHONE onCall = " + onCall);
                        if (isPlayingBeforeCall.getAndSet(false)) {
                            play_pause();
                        }
                        LogManager.writeDebug("PHONE onCall set " + onCall);
                    }

                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

                    LogManager.writeDebug("PHONE CALL_STATE_OFFHOOK");

                    // getAndSet covers outgoing calls, which reach OFFHOOK without RINGING; a call
                    // already marked by RINGING is not paused twice.
                    if (!onCall.getAndSet(true)) {
                        LogManager.writeDebug("PHONE onCall =" + onCall);

                        if (isPlaying) {
                            isPlayingBeforeCall.set(true);
                            play_pause();
                        }

                    }

                    LogManager.writeDebug("PHONE onCall set  =" + onCall);

                }
                super.onCallStateChanged(state, incomingNumber);
            }

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                super.onServiceStateChanged(serviceState);
                LogManager.writeDebug("@@@@@@@@onServiceStateChanged " + serviceState.toString());

            }

            @Override
            public void onDataConnectionStateChanged(int state) {
                super.onDataConnectionStateChanged(state);
                LogManager.writeDebug("@@@@@@@@@@@@@@@@onDataConnectionStateChanged " + state);
            }

            @Override
            public void onSignalStrengthChanged(int asu) {
                super.onSignalStrengthChanged(asu);
                LogManager.writeDebug("@@@@@@@@onSignalStrengthChanged " + asu);
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);

                LogManager.writeDebug("@@@@@@@@@@@@@@@@@@onSignalStrengthsChanged "
                        + signalStrength.toString());
            }

        };
        // Only call state is requested, so the other overridden callbacks only log when the system
        // delivers them.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Returns true, consuming the key, for every listed key. Back, search, headset hook,
     * play/pause and the volume keys start tracking so onKeyUp acts only on keys whose press this
     * activity saw; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean vt = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_CALL: // KEYCODE 5
            LogManager.writeDebug("onKeyDown: KEYCODE_CALL");
            break;
        case KeyEvent.KEYCODE_ENDCALL: // KEYCODE 6
            LogManager.writeDebug("onKeyDown: KEYCODE_ENDCALL");
            break;
        case KeyEvent.KEYCODE_HOME:
            LogManager.writeDebug("onKeyDown: KEYCODE_HOME");
            isPutHomeButton = true;
            break;
        case KeyEvent.KEYCODE_BACK:
            LogManager.writeDebug("onKeyDown: KEYCODE_BACK");
            event.startTracking();
            break;
        case KeyEvent.KEYCODE_SEARCH:
            LogManager.writeDebug("onKeyDown: KEYCODE_SEARCH");
            event.startTracking();
            break;
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: // KEYCODE_90
            LogManager.writeDebug("onKeyDown: KEYCODE_MEDIA_FAST_FORWARD");
            break;
        case KeyEvent.KEYCODE_MEDIA_REWIND: // KEYCODE_89
            LogManager.writeDebug("onKeyDown: KEYCODE_MEDIA_REWIND");
            break;
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS: // KEYCODE_88
            LogManager.writeDebug("onKeyDown: KEYCODE_MEDIA_PREVIOUS");
            break;

        case KeyEvent.KEYCODE_MEDIA_NEXT: // KEYCODE_87
            LogManager.writeDebug("onKeyDown: KEYCODE_MEDIA_NEXT");
            break;
        case KeyEvent.KEYCODE_HEADSETHOOK: // KEYCODE_79
            LogManager.writeDebug("onKeyDown: KEYCODE_HEADSETHOOK");
            event.startTracking();
            break;
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: // KEYCODE_85
            LogManager.writeDebug("onKeyDown: KEYCODE_MEDIA_PLAY_PAUSE");
            event.startTracking();
            break;
        case KeyEvent.KEYCODE_MEDIA_STOP: // KEYCODE_86
            LogManager.writeDebug("onKeyDown: KEYCODE_MEDIA_STOP");
            break;
        case KeyEvent.KEYCODE_MINUS: // KEYCODE_69
            break;
        case KeyEvent.KEYCODE_PLUS: // KEYCODE_81
            LogManager.writeDebug("onKeyDown: KEYCODE_PLUS");
            break;
        default:
            // Volume keys are kept from super here; the volume change happens on key up through
            // volumeSeekBar, whose listener sets the stream volume.
            if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                    && keyCode != KeyEvent.KEYCODE_VOLUME_UP)
                vt = super.onKeyDown(keyCode, event);
            else
                event.startTracking();
            break;

        }
        return vt;
    }

    /**
     * Acts on release. A tracked back key closes the media info panel if open, otherwise stops
     * playback; headset hook and play/pause toggle playback; tracked volume keys step the volume
     * bar.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean vt = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_SEARCH:
            if (!event.isTracking())
                vt = super.onKeyUp(keyCode, event);

            break;
        case KeyEvent.KEYCODE_BACK:

            // Only a back press that started in this activity is handled; an untracked one goes to
            // the default behaviour.
            if (event.isTracking()) {
                if (isMediaInfoShowing) {
                    m_OptionDialog.setVisibility(View.GONE);
                    isMediaInfoShowing = false;
                } else {
                    StopPlayback();
                }
            } else
                vt = super.onKeyUp(keyCode, event);

            break;
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: // KEYCODE_90
            break;
        case KeyEvent.KEYCODE_MEDIA_REWIND: // KEYCODE_89
            break;
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS: // KEYCODE_88
            break;

        case KeyEvent.KEYCODE_MEDIA_NEXT: // KEYCODE_87
            break;
        // Both the headset hook and the media play/pause key toggle through play_pause, which
        // checks isPlaying.
        case KeyEvent.KEYCODE_HEADSETHOOK: // KEYCODE_79
            play_pause();
            break;
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: // KEYCODE_85
            play_pause();
            break;
        case KeyEvent.KEYCODE_MEDIA_STOP: // KEYCODE_86
            break;
        case KeyEvent.KEYCODE_MINUS: // KEYCODE_69
            break;
        case KeyEvent.KEYCODE_PLUS: // KEYCODE_81
            break;
        default:
            // Shows the volume bar and moves it by one step; the bar's listener applies the new
            // value to STREAM_MUSIC and swaps the mute icon.
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && event.isTracking()) {
                if (volumeSeekBar.getVisibility() == View.GONE)
                    volumeSeekBar.setVisibility(View.VISIBLE);
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                    volumeSeekBar.incrementProgressBy(-1);
                else
                    volumeSeekBar.incrementProgressBy(1);
            } else
                vt = super.onKeyUp(keyCode, event);

            break;
        }

        return vt;
    }

    /**
     * GONE hides the controls and sets secondsLeft to -1, which stops the countdown in
     * SetCurrentTime; any other flag shows them and restarts the countdown at maxSecond.
     */
    private void CloseFunctionallyControlls(int flag) {
        // hideOnNextTap is cleared on hide so the next tap shows the controls rather than hiding
        // them twice.
        if (flag == View.GONE) {
            useControl_second.secondsLeft = -1;
            useControl_second.hideOnNextTap = false;
        } else
            useControl_second.secondsLeft = useControl_second.maxSecond;

        // Each view is null-checked because timer ticks can arrive after onDestroy has cleared
        // them.
        if (layoutTopControl != null)
            layoutTopControl.setVisibility(flag);
        if (layoutPanelControls != null)
            layoutPanelControls.setVisibility(flag);
        if (tvCurrentTime != null)
            tvCurrentTime.setVisibility(flag);
        if (volumeSeekBar != null)
            volumeSeekBar.setVisibility(flag);

    }

    /**
     * Clears the home flag before finishing so onStop takes the full stop path rather than keeping
     * playback alive.
     */
    public void AppClose() {
        LogManager.writeDebug("AudioPlayer AppClose() called...");
        timeControl.stopTimeTimer();
        isPutHomeButton = false;

        // After this, play() would fail its assertion, so nothing may start playback once AppClose
        // has run.
        timeControl = null;
        finish();

    }


    /**
     * Callback registered on the renderer in initComponents; it may arrive off the main thread, so
     * it only adjusts checkState and posts message 4.
     */
    @Override
    public void setPlayingInfo(FilterState state, int streamType) {
        LogManager.writeDebug("CALL SetPlayINfo");
        // In normal playback the engine is stopped under the wrapper lock that
        // checkingVideoStateAndPlay also uses around its own stop.
        if (useControl_second.checkState == -1) {

            synchronized (pfplayer.wrapper) {
                LogManager.writeDebug("Before Stop");
                pfplayer.getWrapperObj().WrapperStop();
                LogManager.writeDebug("After Stop");
            }

        }

        // While an item switch is in progress (4), setting -5 releases the wait loop in
        // checkingVideoStateAndPlay and no UpdatePlay is posted.
        synchronized (useControl_second) {
            if (useControl_second.checkState == 4) {

                useControl_second.checkState = -5;
                return;
            }
        }
        // UpdatePlay then runs on the main thread; a null handler means the activity is being
        // destroyed.
        if (handler != null)
            handler.sendEmptyMessage(4);

    }

    /**
     * Any row tap closes the media info panel and drops its adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (isMediaInfoShowing) {
            controlView.setAdapter(null);
            m_OptionDialog.setVisibility(View.GONE);
            isMediaInfoShowing = false;
        }

    }

    /**
     * One shuffled entry; Index is the position in mediaItemsInfo it stands for.
     */
    static class ShuffleItem {
        int Index = -1;

    }


    /**
     * Returns true once m_activeItem opens and reports a non-negative status. On failure, while
     * tries exceeds 1, it moves one item in direction checkPlayMovieNextOrBack and retries with
     * tries - 1. For three items starting at A: A fails, B is tried with 2, B fails, C is tried
     * with 1, C fails and false comes back.
     */
    private boolean needToSkeep(int tries) {

        // A negative engine state means no file can be opened, so the caller closes.
        if (mediaState.getStateForPlayerEngine() < 0)
            return false;

        int errorCore = 0;

        // The engine is given the device model and the app's native library folder before each
        // open.
        String libraryPath = "/data/data/" + getPackageName() + "/lib/";

        LogManager.writeDebug("before WrapperSetEnvParams -----");
        pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0,
                libraryPath);
        LogManager.writeDebug("after WrapperSetEnvParams ------- ");

        LogManager
                .writeDebug("before WrapperSetFilePath,  WrapperGetPlaybackStatus-----");
        errorCore = pfplayer.getWrapperObj().WrapperSetFilePath(
                m_activeItem.fullPath, mediaState.getStateForPlayerEngine(),
                0, 0, 0);

        // An open result of zero or below stops the engine before any move to another item.
        if (errorCore <= 0) {
            LogManager.writeDebug("before WrapperStop ...");
            pfplayer.getWrapperObj().WrapperStop();
            LogManager.writeDebug("after WrapperStop ...");
        }

        // on failure, move to the neighbouring item and try again, until every item has been tried
        if (errorCore > 0
                && pfplayer.getWrapperObj().WrapperGetPlaybackStatus(
                        Build.MODEL) >= 0
                || (tries > 1 && CheckMoviePosition(checkPlayMovieNextOrBack) && needToSkeep(tries - 1))) {
            LogManager
                    .writeDebug("after WrapperSetFilePath,  WrapperGetPlaybackStatus-----");
            return true;
        }

        // Either tries ran out or CheckMoviePosition found no further item in that direction
        // without looping.
        return false;
    }


    /**
     * Loads m_activeItem into the engine and starts it. It runs after a switch or at the end of an
     * item and closes the activity when no item can be opened.
     */
    void VideoPlayingChange() {

        LogManager.writeDebug("Begin VideoPlayingChange");

        // With shuffle on and not looping one item, the item is taken from the current shuffle
        // position, which CheckMoviePosition has already advanced.
        if (musicLooping != 2 && musicShuffleOnOrOff != -1) {
            LogManager.writeDebug("Before Music "
                    + " m_MusicShuffleOnOrOff " + musicShuffleOnOrOff);

            m_activeItem = mediaItemsInfo.get(shuffleIndexes.get(musicShuffleOnOrOff).Index);
            LogManager.writeDebug("After Music  m_MusicShuffleOnOrOff ");
            cursorDirection.currentMovieIndex = shuffleIndexes.get(musicShuffleOnOrOff).Index;
        }
        // mediaItemsInfo.size() sets how many items may be tried; a single path from the intent
        // gets one try.
        if (!needToSkeep(mediaItemsInfo == null ? 1 : mediaItemsInfo.size())) {
            AppClose();
        } else {
            // The cached tag art belongs to the previous item, so it is dropped and
            // DrawIconFunction decodes again for the new one.
            if (currentBitmap != null) {
                currentBitmap.recycle();

            }
            currentBitmap = null;
            // A successful open resets the retry direction to forward.
            checkPlayMovieNextOrBack = 1;
            try {
                // Focus is released here and requested again by play(); failures are only logged
                // so the change can continue.
                audioRender.destroy();
                getAudioManager().abandonAudioFocus(audioFocusListener);
            } catch (Exception ex) {
                LogManager.writeDebug(ex.toString());
            }
            isPlaying = false;
            seekBar.setProgress(0);
            // Restores the divisor that turns engine units into seconds.
            m_changeTime.elapsed = 1000000;

            int value[] = new int[2];
            LogManager
                    .writeDebug("before WrapperGetCodecTagParams is support seek ???");

            // value[0] equal to 1 enables the seek bar for this item; any other value disables
            // dragging.
            pfplayer.getWrapperObj().WrapperGetCodecTagParams(4, value);
            LogManager
                    .writeDebug("after WrapperGetCodecTagParams is support seek ???");
            if (value[0] == 1) {

                seekBar.setEnabled(true);

            } else {

                seekBar.setEnabled(false);
            }

            // play() returns early if isPlaying is still true, which is why isPlaying was cleared
            // just above.
            play();
            UpdateTextFileName();
            LogManager.writeDebug("End VideoPlayCheck");
        }

    }

    /**
     * Builds the title on a worker thread and hands it to the main thread through message 10.
     */
    public void UpdateTextFileName(){
        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    fileTitle = "";


                    // Shows a 1-based position: index 2 in a list of 10 gives name   (3/10). An
                    // exception here, such as a missing list, leaves the title empty.
                    fileTitle = m_activeItem.displayName + "   ("
                            + (cursorDirection.currentMovieIndex + 1) + "/"
                            + mediaItemsInfo.size() + ")";

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                // handler is not null-checked here, unlike in updateTime and setPlayingInfo.
                handler.sendEmptyMessage(10);
            }
        });
        th.start();
    }

    /**
     * Runs on the main thread for message 4 after the renderer's callback. It closes when a stop
     * was requested, finishes a switch in progress, or picks what plays next from the loop and
     * shuffle modes.
     */
    void UpdatePlay() {
        // checkState 1 is set by StopPlayback, onStop and the end-of-list case in
        // PlayMovieNextOrBack, so the activity closes here.
        if (useControl_second.checkState == 1) {
            AppClose();
        } else {
            useControl_second.checkState = -1;
            synchronized (m_changeTime) {
                isPlaying = false;
            }

            // A switch from checkingVideoStateAndPlay is under way, so the new item is loaded here
            // and the switch flags are reset.
            if (isMusicPlaying) {
                if (handler != null)
                    VideoPlayingChange();
                isMusicPlaying = false;

                useControl_second.checkState = -1;

                synchronized (m_changeTime) {
                    isPlaying = false;
                }


            } else {

                // Loop-one (2), or a single item with shuffle or loop-all, replays the current
                // item. Otherwise shuffle and loop-all advance; with both off the last item closes
                // and earlier items advance. Example: three items, index 2, modes off: AppClose.
                if (musicLooping != 2
                        && (mediaItemsInfo.size() != 1 || (musicShuffleOnOrOff == -1 && musicLooping != 1)))
                    if (musicShuffleOnOrOff != -1) {

                        PlayMovieNextOrBack(1);

                    } else if (musicLooping == 1) {

                        PlayMovieNextOrBack(1);
                    } else if (cursorDirection.currentMovieIndex >= mediaItemsInfo.size() - 1)
                        AppClose();
                    else {

                        PlayMovieNextOrBack(1);
                    }
                else {
                    // Replays the current item: VideoPlayingChange reopens m_activeItem, or for
                    // shuffle the entry at musicShuffleOnOrOff.
                    LogManager.writeDebug("Before Music " + " Looping ");

                    VideoPlayingChange();
                    LogManager.writeDebug("After Music " + " Looping ");
                }

            }
        }

    }

    /**
     * Draws the item's bitmap, or its embedded tag art for DLNA audio, or the default jacket
     * image, scaled to fit the surface.
     */
    void DrawIconFunction() {
        try {

            Bitmap m_logoAudio;
            m_logoAudio = null;

            int height = viewForDrawing.getHeight();
            int width = viewForDrawing.getWidth();

            // The item's own bitmap wins; then, for DLNA audio, the cached or freshly read tag
            // picture; then the default jacket.
            m_logoAudio = m_activeItem.bmp;

            if (m_logoAudio == null) {

                // WrapperGetAudioTagInfo writes into static buffers of ProDVD_FileSearch, and
                // fields[3] is used as the byte length of the picture stored in buffer.
                if (mediaState.getStateMedia() == MediaState.DLNA_AUDIO) {
                    if (currentBitmap != null) {
                        m_logoAudio = currentBitmap;
                    } else if (pfplayer.getWrapperObj()
                            .WrapperGetAudioTagInfo(m_activeItem.fullPath,
                            		ProDVD_FileSearch.infos,
                            		ProDVD_FileSearch.fields,
                            		ProDVD_FileSearch.buffer, 1) >= 0) {

                        try{
                            // A zero length means the tag holds no picture, so the default image
                            // is used instead.
                            if (ProDVD_FileSearch.fields[3] > 0) {
                                currentBitmap = BitmapFactory.decodeByteArray(ProDVD_FileSearch.buffer, 0,
                                        ProDVD_FileSearch.fields[3], ProDVD_FileSearch.bitmapFactory);
                                m_logoAudio = currentBitmap;
                            }
                        } catch (OutOfMemoryError ex){
                            System.gc();
                            ex.printStackTrace();
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }
                }

                // The default jacket is decoded once into logoAudio and reused for every item that
                // has no art.
                if (m_logoAudio == null) {
                    if(logoAudio == null)
                        logoAudio = BitmapFactory.decodeResource(getResources(),
                            res.GetDrawable(getBaseContext(),"defult_album_jacket"));
                m_logoAudio = logoAudio;
                }

            }

            // lockCanvas gives null when the surface is not ready, and then nothing is drawn.
            Canvas canvas = viewForDrawing.getHolder().lockCanvas();
            if (canvas != null) {
                Rect desRect = null;
                // First the art is fitted to the surface height. Surface 800x480 with a 500x500
                // image: scaledWidth 480 fits, giving rectangle 160,0 to 640,480, centred
                // horizontally.
                int scaledWidth = ((m_logoAudio.getWidth() * height) / m_logoAudio
                        .getHeight());
                // Too wide after the height fit: fit to width instead. Surface 480x800 with
                // 500x500 gives scaledWidth 800, larger than 480, so scaledHeight 480.
                if (width < scaledWidth) {
                    scaledWidth = width;

                    int scaledHeight = ((m_logoAudio.getHeight() * width) / m_logoAudio
                            .getWidth());
                    // The width-fitted art is inset 20 px at each side and centred vertically:
                    // 20,160 to 460,640 for the 480x800 example.
                    desRect = new Rect(20, ((height - scaledHeight) / 2), width - 20,
                            ((height - scaledHeight) / 2) + scaledHeight);
                } else {
                    desRect = new Rect(((width - scaledWidth) / 2), 0,
                            ((width - scaledWidth) / 2) + scaledWidth, height);
                }

                Rect srcRect = new Rect(0, 0, m_logoAudio.getWidth(),
                        m_logoAudio.getHeight());

                // CLEAR mode wipes the whole canvas to transparent, so the previous item's art
                // does not show around smaller art.
                canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);

                canvas.drawBitmap(m_logoAudio, srcRect, desRect, null);
                viewForDrawing.getHolder().unlockCanvasAndPost(canvas);
            }
        } catch (OutOfMemoryError ex){
            ex.printStackTrace();
        }  catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sizes the surface and panels to the display, then builds the volume bar and its mute button.
     * It ends by showing the controls with hideOnNextTap set, so the first plain tap hides them.
     */
    void SetStyleFOfControls() {

        // measuring width and height
        windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        windowHeight = getWindowManager().getDefaultDisplay().getHeight();

        // setting width and height....
        ((RelativeLayout.LayoutParams) viewForDrawing.getLayoutParams()).height = windowHeight;
        ((RelativeLayout.LayoutParams) viewForDrawing.getLayoutParams()).width = windowWidth;
        ((RelativeLayout.LayoutParams) viewForDrawing.getLayoutParams())
                .setMargins(0, 0, 0, 0);

        // option dialog Margins

        ((RelativeLayout.LayoutParams) m_OptionDialog.getLayoutParams())
                .setMargins((int) (windowWidth * .20), (int) (windowHeight * .1),
                        (int) (windowWidth * .2), (int) (windowHeight * .1));

        // layout top control setting alphas
        layoutTopControl.getBackground().setAlpha(150);

        // Set again here, before any label is drawn, as the divisor from engine units to seconds.
        m_changeTime.elapsed = 1000000;
        // panel controls alpha
        layoutPanelControls.getBackground().setAlpha(150);

        // sound volume setting....
        volumeSeekBar = (VerticalSeekBar) findViewById(res
                .GetId(getBaseContext(),"ProDVD_AudioSeekBar"));
        RelativeLayout.LayoutParams volumeBarParams = (RelativeLayout.LayoutParams) volumeSeekBar
                .getLayoutParams();

        // The volume bar takes 47% of the display height: 800 px gives 376 px.
        volumeBarParams.height = (int) (windowHeight * 0.47f);
        volumeBarParams.rightMargin = 20;
        volumeSeekBar.setLayoutParams(volumeBarParams);

        volumeView = (ImageView) findViewById(res.GetId(getBaseContext(),"ProDVD_iVolumeControl"));

        // The volume icon works as a mute toggle; its tag keeps the level to restore.
        volumeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                volumeSeekBar.setVisibility(View.VISIBLE);

                if (useControl_second != null)
                    useControl_second.secondsLeft = useControl_second.maxSecond;
                v.startAnimation(AnimationUtils.loadAnimation(v.getContext(),
                        res.GetAnimId(getBaseContext(),("clicked_anim"))));

                // At zero the saved level comes back from the tag; otherwise the current level is
                // saved in the tag and the volume goes to 0, which also swaps in the mute icon
                // through the bar's listener.
                if (volumeSeekBar.getProgress() == 0)
                    volumeSeekBar.setProgress(Integer.parseInt(volumeView
                            .getTag().toString()));
                else {
                    volumeView.setTag(volumeSeekBar.getProgress());
                    volumeSeekBar.setProgress(0);
                }
            }

        });

        // Initialize the Volume
        try {
            int max = getAudioManager().getStreamMaxVolume(
                    AudioManager.STREAM_MUSIC);
            int cur = getAudioManager()
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            LogManager.writeDebug("Audio Max Value is == " + max);

            volumeSeekBar.setMax(max);
            // A silent stream starts at half the maximum: a maximum of 15 gives 7.
            if (cur == 0) {
                getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC,
                        max / 2, 0);
                cur = max / 2;
            }
            volumeSeekBar.setProgress(cur);
            // Seeds the mute toggle with the starting level so the first unmute has a value to
            // restore.
            volumeView.setTag(cur);
        } catch (Exception ex) {
            LogManager.writeDebug("can not Give Audio Service. "
                    + ex.toString());
        }
        volumeSeekBar
                .setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(
                            VerticalSeekBar seekBar) {
                        // While the bar is held, isTouch makes SetCurrentTime keep reloading the
                        // countdown, so the controls stay visible.
                        synchronized (useControl_second) {
                            useControl_second.isTouch = false;
            }

                    }

                    @Override
                    public void onStartTrackingTouch(
                            VerticalSeekBar seekBar) {

                        synchronized (useControl_second) {
                            useControl_second.isTouch = true;
            }

                    }

                    @Override
                    public void onProgressChanged(
                            VerticalSeekBar seekBar,
                            int progress, boolean fromUser) {
                        // Each change sets STREAM_MUSIC directly, so key steps, drags and mute
                        // clicks all reach the system volume through this one place.
                        if (useControl_second != null)
                            useControl_second.secondsLeft = useControl_second.maxSecond;

                        getAudioManager().setStreamVolume(
                                AudioManager.STREAM_MUSIC, progress, 0);
                        if (progress == 0)
                            volumeView.setImageResource(res.GetDrawable(getBaseContext(),"btn_volume_mute"));
                        else
                            volumeView.setImageResource(res.GetDrawable(getBaseContext(),"btn_volume"));

                    }
                });

        // showing functional controls.
        CloseFunctionallyControlls(View.VISIBLE);
        // Set after showing the controls, which clears nothing here, so a plain tap on the surface
        // hides them at once.
        useControl_second.hideOnNextTap = true;


        // layout panel control click listener
        layoutPanelControls.setOnClickListener(this);

        // top control click listener
        layoutTopControl.setOnClickListener(this);

    }

    /**
     * Finds and wires every view, chooses the first item, and opens it in the engine. Only when
     * the open and the status check succeed does it set up touch, surface and controls and start
     * playback; otherwise it shows a message where one applies and closes.
     */
    void initComponents() {

        LogManager.writeDebug("Begin initComponents");

        isPlaying = false;
        isMusicPlaying = false;

        // These shared state objects must exist before any listener below and before the first
        // timer tick.
        cursorDirection = new CursorProperty();
        useControl_second = new syncclass();
        m_changeTime = new ChangeTime();

        imgPlayPause = (ImageView) findViewById(res.GetId(getBaseContext(),"ProDVD_iPlayAndPause"));
        imgBack = (ImageView) findViewById(res.GetId(getBaseContext(),"ProDVD_iBack"));
        imgNext = (ImageView) findViewById(res.GetId(getBaseContext(),"ProDVD_iNext"));
        ImageView m_stop = (ImageView) findViewById(res.GetId(getBaseContext(),"ProDVD_iStop"));
        tvCurrentTime = (TextView) findViewById(res.GetId(getBaseContext(),"ProDVD_tCurrentTime"));
        ImageView m_MovieInfo = (ImageView) findViewById(res.GetId(getBaseContext(),"ProDVD_iMovieInfo"));
        layoutPanelControls = (LinearLayout) findViewById(res.GetId(getBaseContext(),"ProDVD_panel_control"));
        layoutTopControl = (RelativeLayout) findViewById(res.GetId(getBaseContext(),("ProDVD_topcontrol")));

        imgMusicShuffle = (ImageView) findViewById(res.GetId(getBaseContext(),"ProDVD_musicShuffle"));
        imgMusicLoop = (ImageView) findViewById(res.GetId(getBaseContext(),"ProDVD_music_loop"));

        imgMusicShuffle.setOnClickListener(this);
        imgMusicLoop.setOnClickListener(this);

        m_MovieInfo.setOnClickListener(this);

        isPlaying = false;
        // Chooses the item at the "m_ActiveIndex" extra when the static list has it.
        cursorDirection.currentMovieIndex = getIntent()
                .getIntExtra("m_ActiveIndex", 0);
        if (mediaItemsInfo != null && mediaItemsInfo.size() > cursorDirection.currentMovieIndex)
            m_activeItem = mediaItemsInfo
                    .get(cursorDirection.currentMovieIndex);
        // Without a list or with an index out of range, a single item is built from the "m_path"
        // extra.
        if (m_activeItem == null) {
            m_activeItem = new ItemMediaInfo();
            m_activeItem.fullPath = getIntent().getStringExtra("m_path");
            // The display name is the text after the last slash: /sdcard/Music/a.mp3 gives a.mp3.
            m_activeItem.displayName = m_activeItem.fullPath.substring(m_activeItem.fullPath.lastIndexOf("/") + 1);
        }
        audioRender = new AudioRenderer();

        viewForDrawing = (Panel) findViewById(res
                .GetId(getBaseContext(),"ProDVD_surfaceVIew"));
        imgPlayPause.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        m_stop.setOnClickListener(this);

        m_OptionDialog = (RelativeLayout) findViewById(res
                .GetId(getBaseContext(),"ProDVD_OptionDialog"));
        controlView = (ListView) findViewById(res.GetId(getBaseContext(),"ProDVD_listitems"));
        m_OptionDialog.setVisibility(View.GONE);
        isMediaInfoShowing = false;
        controlView.setOnItemClickListener(this);

        viewForDrawing.setKeepScreenOn(false);

        seekBar = (MediaSeekBar) findViewById(res
                .GetId(getBaseContext(),"ProDVD_SeekBar"));

        seekBar.setThumbOffset(1);
        // Seek drags set isClickTouch, which makes progress changes seek the engine and pauses
        // label updates in SetCurrentTime; isTouch holds the hide countdown.
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                synchronized (m_changeTime) {
                    m_changeTime.isClickTouch = false;
            }
                synchronized (useControl_second) {
                    useControl_second.isTouch = false;
            }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                synchronized (m_changeTime) {
                    m_changeTime.isClickTouch = true;

            }
                synchronized (useControl_second) {
                    useControl_second.isTouch = true;
            }

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                try {
                    // Only progress changes during a user drag seek; setProgress calls from
                    // SetCurrentTime arrive with isClickTouch false and are ignored.
                    if (m_changeTime.isClickTouch) {
                        // Percent to engine position: duration 200000000 at progress 30 gives
                        // 60000000.
                        double m_CurrentTimePosition = ((double) m_changeTime.currentPositionInfo[0] *
                                (double) progress) / 100;
                        LogManager.writeDebug("   before WrapperSeekPosition "
                                + m_CurrentTimePosition);
                        pfplayer.getWrapperObj().WrapperSeekPosition(
                                (long) m_CurrentTimePosition);
                        LogManager.writeDebug("   after WrapperSeekPosition "
                                + m_CurrentTimePosition);
                        // Divided by 1E06 to show seconds: 60000000 shows 60 seconds on the label.
                        m_CurrentTimePosition /= 1E06;
                        tvCurrentTime.setText(LogManager
                                .getTimeString((int) m_CurrentTimePosition));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        seekBar.setMax(100);

        // rendering first MovieIndex
        if (m_activeItem.fullPath.startsWith("//")) {
            // A path that begins with two slashes is reduced to one before it goes to the engine.
            m_activeItem.fullPath = m_activeItem.fullPath.substring(1);
        }

        LogManager.writeDebug("Call to pfplayer");
        int m_Index = mediaState.getStateForPlayerEngine();
        // A negative engine state skips opening and all of the setup below.
        if (m_Index >= 0) {

            LogManager.writeDebug("Begin WrapperSetEnvParams");
            String libraryPath = "/data/data/" + getPackageName() + "/lib/";
            pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0,
                    libraryPath);

            LogManager.writeDebug("End WrapperSetEnvParams");

            LogManager.writeDebug("Begin WrapperSetFilePath");
            int errorCore = 0;

            errorCore = pfplayer.getWrapperObj().WrapperSetFilePath(
                    m_activeItem.fullPath, m_Index, 0, 0, 0);
            currentBitmap = null;
			LogManager.writeDebug("End WrapperSetFilePath");
            // A negative open result ends the activity; two result codes get a toast first, and
            // other negative codes close without one.
            if (errorCore < 0) {

                if (errorCore == pfplayer.PlayerEngine.UNSUPPORTED_MEDIA_TYPE) {
                    Toast.makeText(this, LocalLanguage.getValue("id_12", "Unsupported media type. Cannot play."),
                            Toast.LENGTH_SHORT).show();

                } else if (errorCore == pfplayer.PlayerEngine.FILE_NOT_AVALIBLE) {
                    Toast.makeText(this,
                            LocalLanguage.getValue("id_13", "File is not available. Cannot play."),
                            Toast.LENGTH_SHORT).show();

                }
                LogManager.writeDebug("before WrapperStop()...");
				pfplayer.getWrapperObj().WrapperStop();
                LogManager.writeDebug("after WrapperStop()");

                // The engine is stopped before closing so it does not keep the file open.
                AppClose();

            } else {

                int m_movieStatus = 0;
                LogManager.writeDebug("Before GetPlaybackStatus ");
                m_movieStatus = pfplayer.getWrapperObj().WrapperGetPlaybackStatus(Build.MODEL);
                LogManager.writeDebug("After GetPlaybackStatus value is : "
                        + m_movieStatus);

                if (m_movieStatus == pfplayer.PlayerEngine.UNSUPPORTED_MEDIA_TYPE)
                    Toast.makeText(this, LocalLanguage.getValue("id_12", "Unsupported media type. Cannot play."),
                            Toast.LENGTH_SHORT).show();
                // A negative status after a successful open closes as well; the unsupported-type
                // case has already shown its toast above.
                if (m_movieStatus < 0) {

                    LogManager.writeDebug("before WrapperStop()...");

                    pfplayer.getWrapperObj().WrapperStop();
                    LogManager.writeDebug("after WrapperStop()");
                    AppClose();
                } else {

                    int value[] = new int[2];
                    LogManager
                            .writeDebug("before WrapperGetCodecTagParams support seek?");

                    pfplayer.getWrapperObj().WrapperGetCodecTagParams(4, value);
                    LogManager.writeDebug("after WrapperGetCodecTagParams.. ");

                    // value[0] equal to 1 enables the seek bar, as in VideoPlayingChange.
                    if (value[0] == 1) {

                        seekBar.setEnabled(true);

                    } else {

                        seekBar.setEnabled(false);
                    }

                    // Handles taps and drags on the cover surface: a press shows the controls, a
                    // vertical drag sets the volume, and the release decides in checkTouchEvent
                    // whether it was a tap.
                    OnTouchListener toachEvent = new OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                            // A press on hidden controls shows them and clears hideOnNextTap so
                            // this same tap does not hide them; on visible controls it only
                            // restarts the countdown.
                            case MotionEvent.ACTION_DOWN:

                                if (cursorDirection != null) {
                                    cursorDirection.lastToachX = event.getX();
                                    cursorDirection.audioValumeY = cursorDirection.lastToachY = event
                                            .getY();
                                    if (layoutTopControl != null
                                            && layoutTopControl.getVisibility() != View.VISIBLE) {
                                        CloseFunctionallyControlls(View.VISIBLE);
                                        useControl_second.hideOnNextTap = false;

                                    } else
                                        useControl_second.secondsLeft = useControl_second.maxSecond;

                                    // Holds the countdown until checkTouchEvent clears the flag on
                                    // release.
                                    synchronized (useControl_second) {
                                        useControl_second.isTouch = true;
                                    }

                                }

                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (cursorDirection != null) {

                                    // k scales vertical movement to volume steps: maximum 15,
                                    // height 800, a 40 px move gives 15*40*2/800, which truncates
                                    // to 1.
                                    int h = (int) Math.abs(event.getY()
                                            - cursorDirection.audioValumeY);
                                    int k = (volumeSeekBar.getMax() * h * 2)
                                            / windowHeight;
                                    // A drag longer than 80% of the display height jumps by the
                                    // full range.
                                    if (h > 0.8 * windowHeight)
                                        k = volumeSeekBar.getMax();
                                    if (volumeSeekBar.getVisibility() == View.GONE)
                                        volumeSeekBar
                                                .setVisibility(View.VISIBLE);

                                    if (cursorDirection.audioValumeY > event
                                            .getY()) {
                                        if (volumeSeekBar.getProgress() < volumeSeekBar
                                                .getMax())
                                            volumeSeekBar.incrementProgressBy(k);
                                    } else {
                                        if (volumeSeekBar.getProgress() > 0)
                                            volumeSeekBar
                                                    .incrementProgressBy(-k);
                                    }
                                    // The anchor moves only once a step has been applied, so small
                                    // moves add up until they reach a whole step.
                                    if (k != 0)
                                        cursorDirection.audioValumeY = event
                                                .getY();
                                }

                                break;
                            case MotionEvent.ACTION_CANCEL:

                                // Cancel and release both end the touch the same way.
                                checkTouchEvent(event);
                                break;
                            case MotionEvent.ACTION_UP:

                                checkTouchEvent(event);
                                break;
                            }
                            // Returning false leaves the event unconsumed, so the surface's click
                            // listener also gets taps.
                            return false;
                        }

                    };

                    viewForDrawing.setOnTouchListener(toachEvent);
                    viewForDrawing
                            .setOnClickListener(ProDVD_SmartMobileAudioPlayer.this);

                    viewForDrawing.setTag("Surface");

                    tvSrtSubtitleControl = (TextView) findViewById(res
                            .GetId(getBaseContext(),("ProDVD_srtSubtitleControl")));
                    tvSrtSubtitleControl.setVisibility(View.VISIBLE);
                    tvSrtSubtitleControl.setText("");

                    // The surface is set to a normal type, RGB_565 and below other windows before
                    // any art is drawn onto it.
                    viewForDrawing.getHolder().setType(
                            SurfaceHolder.SURFACE_TYPE_NORMAL);
                    viewForDrawing.getHolder().setFormat(
                            PixelFormat.RGB_565);
                    viewForDrawing.setZOrderOnTop(false);

                    // The renderer gets its callback before play() starts it, so the first item's
                    // report reaches setPlayingInfo.
                    audioRender.setOnPlayingEndDecectListener(this);
                    SetStyleFOfControls();

                    // Must follow SetStyleFOfControls, which sets up the volume bar and the time
                    // divisor used as soon as ticks arrive.
                    play();

                    UpdateTextFileName();

                    LogManager.writeDebug("End initComponents\n");
                }



            }
        }
    }

    /**
     * Ends a touch on the surface. It releases the countdown hold, closes the media info panel if
     * open, and otherwise treats short moves as a tap that toggles hiding.
     */
    void checkTouchEvent(MotionEvent event) {
        int h, w;

        LogManager.writeDebug("Begin checkTouchEvent --");
        if (cursorDirection != null) {

            cursorDirection.currentToachX = event.getX();
            cursorDirection.currentToachY = event.getY();
            // Clearing isTouch lets the hide countdown run again.
            useControl_second.isTouch = false;

            // A tap while the media info panel is open only closes the panel.
            if (m_OptionDialog != null
                    && m_OptionDialog.getVisibility() == View.VISIBLE) {
                m_OptionDialog.setVisibility(View.GONE);
                isMediaInfoShowing = false;

            } else {

                w = (int) Math.abs(cursorDirection.currentToachX
                        - cursorDirection.lastToachX);
                h = (int) Math.abs(cursorDirection.currentToachY
                        - cursorDirection.lastToachY);
                // The larger of the two moves decides the axis; a horizontal move during an item
                // switch is ignored.
                if (w > h) {

                    if (isMusicPlaying)
                        return;
                    LogManager
                            .writeDebug("start Checking  old Path= " + m_activeItem.fullPath);
                    // Moves over 10% of the display are drags, not taps: on an 800 px wide display
                    // a 50 px move is a tap and a 90 px move is not.
                    if (w > windowWidth * .1)
                        return;

                } else if (h > windowHeight * 0.1) {

                    return;
                }

                // Taps alternate: one that finds hideOnNextTap set hides the controls, any other
                // sets it so the next tap hides.
                synchronized (useControl_second) {
                    if (useControl_second.hideOnNextTap) {

                        useControl_second.hideOnNextTap = false;
                        CloseFunctionallyControlls(View.GONE);

                    } else {
                        useControl_second.hideOnNextTap = true;

                    }

                }

            }

        }

    }


    /**
     * Switches to the item CheckMoviePosition has just chosen. It stops the engine, waits for the
     * stop to be acknowledged, then loads the new item.
     */
    void checkingVideoStateAndPlay() {
        LogManager.writeDebug("Start Player\n");

        // isMusicPlaying blocks a second switch and other navigation until this one is done.
        if (!isMusicPlaying) {
            isMusicPlaying = true;

            // State 4 is set under the wrapper lock shared with setPlayingInfo, so the callback
            // that follows this stop sees 4 and answers with -5.
            synchronized (pfplayer.wrapper) {
                useControl_second.checkState = 4;
                LogManager.writeDebug("Before Stop 1");
				pfplayer.getWrapperObj().WrapperStop();
                LogManager.writeDebug("After Stop 2");
            }

            // Waits in 100 ms steps while playing until setPlayingInfo moves checkState away from
            // 4; if already paused it goes on at once. Every caller shown runs on the main thread.
            while (isPlaying && useControl_second.checkState == 4)
                try {

                    Thread.sleep(100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            // Clearing isPlaying lets play() inside VideoPlayingChange start the new item.
            isPlaying = false;
            useControl_second.checkState = -1;

            VideoPlayingChange();


            isMusicPlaying = false;

        }
    }

    /**
     * Moves m_activeItem one step in the given direction and returns whether a step was possible.
     * With shuffle on it always succeeds; otherwise list ends wrap only when some loop mode is on.
     */
    private boolean CheckMoviePosition(int NextOrBack) {

            // Shuffle mode moves through shuffleIndexes with wrap-around, then maps the position
            // to a list index.
            if (musicShuffleOnOrOff != -1) {
                // Next wraps: four items at position 3 go to 0.
                if (NextOrBack == 1)
                    musicShuffleOnOrOff = ++musicShuffleOnOrOff % mediaItemsInfo.size();
                else {

                    // Back wraps: at position 0 with four items, size 4 is taken and decremented
                    // to 3.
                    if (musicShuffleOnOrOff <= 0)
                        musicShuffleOnOrOff = mediaItemsInfo.size();
                    musicShuffleOnOrOff--;

                }
                m_activeItem = mediaItemsInfo.get(shuffleIndexes.get(musicShuffleOnOrOff).Index);
                cursorDirection.currentMovieIndex = shuffleIndexes.get(musicShuffleOnOrOff).Index;

            } else if (NextOrBack == 0) {

                // At the first item, or outside the list, back fails when looping is off; with any
                // loop mode it sets the index to the size so the decrement reaches the last item.
                if (cursorDirection.currentMovieIndex <= 0
                        || cursorDirection.currentMovieIndex >= mediaItemsInfo.size()) {

                    if (musicLooping == 0)
                        return false;
                    else
                        cursorDirection.currentMovieIndex = mediaItemsInfo.size();
                }
                synchronized (cursorDirection) {
                    cursorDirection.currentMovieIndex--;
                }
                m_activeItem = mediaItemsInfo.get(cursorDirection.currentMovieIndex);

            } else {
                    // next
                    if (cursorDirection.currentMovieIndex == mediaItemsInfo.size() - 1) {
                        // At the last item next fails when looping is off; otherwise the index
                        // becomes -1 so the increment reaches 0.
                        if (musicLooping == 0)
                            return false;
                        else
                            cursorDirection.currentMovieIndex = -1;
                    }
                LogManager.writeDebug("test 1");
                synchronized (cursorDirection) {
                    cursorDirection.currentMovieIndex++;
            }
                m_activeItem = mediaItemsInfo.get(cursorDirection.currentMovieIndex);
            }
            return true;
        }




    /**
     * Handles Back and Next buttons and end-of-item advances. It is ignored during a switch and
     * for lists of one item or none.
     */
    void PlayMovieNextOrBack(int NextOrBack) {

        if (!isMusicPlaying) {

            LogManager.writeDebug("start Checking  old Path= " + m_activeItem.fullPath);

            // With no list or a single item there is nothing to switch to.
            if (mediaItemsInfo == null || mediaItemsInfo.size() <= 1)
                return;
            // Stored for needToSkeep so unplayable items are skipped in the same direction.
            checkPlayMovieNextOrBack = NextOrBack;
            // No item in that direction: a stop is requested and the engine stopped. A paused
            // player closes now; a playing one closes when UpdatePlay finds checkState 1.
            if (!CheckMoviePosition(NextOrBack)) {
                synchronized (useControl_second) {
                    useControl_second.checkState = 1;
            }
                LogManager.writeDebug("Before wrapperStop\n");
				pfplayer.getWrapperObj().WrapperStop();
                LogManager.writeDebug("After wrapperStop\n");
                // While playing, the close is left to UpdatePlay, which is reached after the
                // renderer's callback.
                if (!isPlaying)
                    AppClose();

            } else
                checkingVideoStateAndPlay();
        }
    }

    /**
     * Starts or resumes the engine, renderer and tick timer and shows the pause icon; a call while
     * already playing is only logged.
     */
    public void play() {

        if (isPlaying) {
            LogManager.writeWarning("Cancel play() already playing!");
            return;
        } else {

            LogManager.writeDebug("Begin Play Funtion");
            // The focus result is only logged; playback continues whether or not focus is granted.
            int result = getAudioManager().requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                LogManager.writeDebug("AUDIO FOCUS REQUEST GRANTED");
            } else {
                LogManager.writeDebug("AUDIO FOCUS REQUEST DENIED");
            }

            // Set before the engine is started, so the focus and phone listeners see the player as
            // playing from here on.
            isPlaying = true;
            imgPlayPause.setImageDrawable(getResources().getDrawable(res.GetDrawable(getBaseContext(),"btn_pause")));

            try {

	            LogManager.writeDebug("Before wrapperPlay\n");
	            pfplayer.getWrapperObj().WrapperPlay();
	            LogManager.writeDebug("After wrapperPlay\n");
            } catch (Exception e) {
                LogManager.writeDebug(e.toString());
            }

            // Assert.fail throws, so play() cannot run once onStop or AppClose has cleared the
            // renderer or timer.
            if (audioRender == null)
                Assert.fail("audioRender NULL");
            audioRender.start();

            LogManager.writeDebug("Playing");

            if (timeControl == null)
                Assert.fail("timeControl NULL");
            timeControl.startTimeTimer();

            // Before the first focus gain the surface is not ready; onWindowFocusChanged does that
            // first draw.
            if (isFirstDraw) {
                Thread th = new Thread() {

                    @Override
                    public void run() {

                        DrawIconFunction();
                    }
                };
                th.start();
            }

            LogManager.writeDebug("End Play Funtion");

        }
    }

    /**
     * Pauses the engine and renderer and shows the play icon; a call while paused is only logged.
     * The tick timer keeps running, so the hide countdown continues.
     */
    private void pause() {

        if (!isPlaying) {
            LogManager.writeWarning("Cancel pause() already in PAUSE mode!");
            return;
        } else {

            imgPlayPause.setImageDrawable(getResources().getDrawable(res.GetDrawable(getBaseContext(),"btn_play")));

            isPlaying = false;


            LogManager.writeDebug("Before wrapperPause\n");
			pfplayer.getWrapperObj().WrapperPause();
            LogManager.writeDebug("After wrapperPause\n");

            LogManager.writeDebug("Paused");

            audioRender.pause();

        }
    }

    /**
     * Single toggle used by the button, headset and media keys, the phone listener and message 20.
     */
    private void play_pause() {

        LogManager.writeDebug("play_pause started...");

        if (!isPlaying)
            play();
        else
            pause();

    }

    /**
     * Every button and the surface click here. The view's resource entry name picks the action,
     * and most taps restart the hide countdown.
     */
    @Override
    public void onClick(View v) {

        // Every view given this listener in the code has an id, which the entry-name lookup needs.
        String m_idName = getResources().getResourceEntryName(v.getId());

        // The two control bars have click listeners only so their taps are consumed and do not
        // fall through; they do nothing here.
        if (m_idName.equals("ProDVD_topcontrol")
                || m_idName.equals("ProDVD_panel_control"))
            return;
        // Taps on the surface, tagged "Surface" in initComponents, get no click animation and do
        // not restart the countdown.
        if (v.getTag() != "Surface") {
            v.startAnimation(AnimationUtils.loadAnimation(v.getContext(),res.GetAnimId(getBaseContext(),("clicked_anim"))));

            useControl_second.secondsLeft = useControl_second.maxSecond;
        }

        // Toggles the media info panel; when opening, it queries the engine and builds one text
        // row per fact.
        if (m_idName.equals("ProDVD_iMovieInfo")) {

            if (m_OptionDialog != null) {

                if (m_OptionDialog.getVisibility() != View.VISIBLE) {

                    String[] m_Name = new String[2];
                    int[] m_streamCount = new int[4];
                    int[] m_ActiveIndex = new int[4];
                    long[] m_fileSize = new long[1];
                    int[] info = new int[4];
                    // WrapperGetMediaInfo fills the arrays passed in: m_Name[0] is shown as the
                    // format, m_streamCount[1] is used as the audio stream count, m_fileSize[0] as
                    // bytes.
                    pfplayer.getWrapperObj().WrapperGetMediaInfo(m_Name,
                            m_streamCount, m_ActiveIndex, m_fileSize);

                    ArrayList<String> m_MediaInfo = new ArrayList<String>();

                    TextView m_commment = (TextView) findViewById(res
                            .GetId(getBaseContext(),"ProDVD_topComment"));
                    m_commment.setTextColor(Color.YELLOW);
                    m_commment.setText(LocalLanguage.getValue("id_34","Media Info"));
                    m_commment.setVisibility(View.VISIBLE);
                    m_MediaInfo.add(LocalLanguage.getValue("id_35", "File Path")
                            + ":           "
                            + (mediaState.getStateMedia() == MediaState.DLNA_AUDIO ? m_activeItem.displayName
                                    : m_activeItem.fullPath));
                    m_MediaInfo.add(LocalLanguage.getValue("id_36", "Format")
                            + ":              " + m_Name[0]);
                    // Whole megabytes only: 5500000 bytes show 5MB, while a file under 1 MB shows
                    // an empty size.
                    int mb = (int) (m_fileSize[0] / (1024 * 1024));
                    String m_fSize = "";
                    if (mb > 0)
                        m_fSize = mb + "MB ";
                    m_MediaInfo.add(LocalLanguage.getValue("id_37",
                            "File size")
                            + ":            "
                            + m_fSize);
                    m_MediaInfo
                            .add(LocalLanguage.getValue("id_38", "File duration")
                                    + ":    "
                                    + LogManager
                                            .getTimeString((int) (m_changeTime.currentPositionInfo[0] / m_changeTime.elapsed))
                                    + " sec");


                    // VideoIndex stays -1 here; AudioIndex marks the Audio heading row for the
                    // adapter.
                    int VideoIndex = -1, AudioIndex = -1;
                        if (m_streamCount[1] > 0) {
                            AudioIndex = m_MediaInfo.size();
                        m_MediaInfo.add(LocalLanguage.getValue("id_44", "Audio"));
                    }
                    // One block per audio stream with codec, channels and sample rate; numbered
                    // headings appear only with more than one stream, and the loop stops at the
                    // first failing codec query.
                    for (int k = 0; k < m_streamCount[1]; k++) {

                        if (pfplayer.getWrapperObj().WrapperGetCodecInfo(1, k, info,m_Name) < 0)
                            break;

                        if (m_streamCount[1] > 1)
                            m_MediaInfo.add(LocalLanguage.getValue("id_44", "Audio")
                                    + "[" + (k + 1) + "]");
                            m_MediaInfo.add(LocalLanguage.getValue("id_40", "Codec")
                                    + ":              " + m_Name[0]);
                            m_MediaInfo.add(LocalLanguage.getValue("id_45", "Channel")
                                    + ":           " + info[0]);
                            m_MediaInfo.add(LocalLanguage.getValue("id_46",
                                    "Sample rate") + ":     " + info[1]);
                    }


                    String[] items = new String[m_MediaInfo.size()];
                    for (int k = 0; k < m_MediaInfo.size(); k++)
                        items[k] = m_MediaInfo.get(k);
                    // The rows are shown at alpha 50, and the heading indexes are handed to the
                    // adapter after it is set.
                    controlView.setAdapter(new TextAdapter(this, items, null));
                    ((TextAdapter) controlView.getAdapter()).SetAlpha(50);
                    m_OptionDialog.setVisibility(View.VISIBLE);

                    LogManager.writeDebug("VideoIndex = " + VideoIndex + "   Audio Index = " + AudioIndex);
                    // Slot 0 is the video heading and slot 1 the audio heading; -1 means no such
                    // row.
                    int[] m_indexs = new int[2];
                    m_indexs[0] = VideoIndex;
                    m_indexs[1] = AudioIndex;
                    ((TextAdapter) controlView.getAdapter()).setUpdateFonts(m_indexs);
                    isMediaInfoShowing = true;
                } else {
                    m_OptionDialog.setVisibility(View.GONE);
                    isMediaInfoShowing = false;
                }

            }

        } else if (m_idName.equals("ProDVD_iStop")) {

            StopPlayback();

        } else if (m_idName.equals("ProDVD_iPlayAndPause"))
            play_pause();

        else if (m_idName.equals("ProDVD_iBack"))
            PlayMovieNextOrBack(0);

        else if (m_idName.equals("ProDVD_iNext"))
            PlayMovieNextOrBack(1);
        else if (m_idName.equals("ProDVD_musicShuffle")) {

            // Switching shuffle on builds a random order of all items, starting at position 0; the
            // current item keeps playing and the order is used at the next change. Without a list,
            // the click only resets shuffle to off.
            if (musicShuffleOnOrOff == -1 && mediaItemsInfo != null) {

                imgMusicShuffle.setImageResource(res.GetDrawable(getBaseContext(),"btn_shuffle_enabled"));

                musicShuffleOnOrOff = 0;
                shuffleIndexes.clear();
                for (int k = 0; k < mediaItemsInfo.size(); k++) {
                    ShuffleItem item = new ShuffleItem();
                    item.Index = k;
                    shuffleIndexes.add(item);
                }

                // Three items could become 2, 0, 1, so the next change plays item 0.
                Collections.shuffle(shuffleIndexes);

            } else {
                shuffleIndexes.clear();

                imgMusicShuffle.setImageResource(res.GetDrawable(getBaseContext(),"btn_shuffle_disabled"));
                musicShuffleOnOrOff = -1;

            }
        } else if (m_idName.equals("ProDVD_music_loop")) {
            // Each click moves to the next loop mode, off, all, then one, and shows its icon.
            if (musicLooping == 0) {
                musicLooping = 1;
                imgMusicLoop.setImageResource(res.GetDrawable(getBaseContext(),"btn_loop_all"));

            } else if (musicLooping == 1) {
                imgMusicLoop.setImageResource(res.GetDrawable(getBaseContext(),"btn_loop_one_item"));
                musicLooping = 2;
            } else {
                imgMusicLoop.setImageResource(res.GetDrawable(getBaseContext(),"btn_loop_disabled"));
                musicLooping = 0;

            }

        } else if (m_idName.equals("ProDVD_srtSubtitleControl")) {
        } else if (m_idName.equals("ProDVD_surfaceVIew")) {
        }


    }

    /**
     * Requests a stop and halts the engine; checkState 1 makes the next UpdatePlay close the
     * activity.
     */
    private void StopPlayback() {

        synchronized (useControl_second) {
            useControl_second.checkState = 1;
        }
        LogManager.writeDebug("Before wrapperStop\n");
		pfplayer.getWrapperObj().WrapperStop();
        LogManager.writeDebug("After wrapperStop\n");

		LogManager.writeDebug("Stoppped");
        LogManager.writeDebug("m_isPlaying = " + isPlaying);

        // When paused, no engine callback is awaited, so the activity closes here; while playing,
        // UpdatePlay closes it.
        if (!isPlaying)
            AppClose();

    }
}
