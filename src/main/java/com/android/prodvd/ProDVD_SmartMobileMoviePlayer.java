/*
 * Plays local or DLNA movie files and DVDs in a single activity. An intent extra gives the media
 * state; onCreate then builds either the movie player layout (initComponents) or the DVD top-menu
 * layout (initControlsForDVD), and activityForm records which form is active. Software playback
 * goes through the native engine reached by pfplayer.getWrapperObj(), with the GL video renderer,
 * AudioRenderer and the subtitle renderers; hardware playback uses an android MediaPlayer on its
 * own Panel, and startVideoPlay chooses between the two from WrapperGetPlaybackStatus. Worker
 * threads and timers report back by posting integer codes to the shared handler, whose switch runs
 * each UI step on the main thread. The flags isPlaying, isHardwarePlayback, isSwitchingMovie and
 * syncState.checkState are shared between these threads, and switching files must stop the engine
 * and wait on checkState before videoPlayingChange opens the next entry.
 */
package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.android.prodvd.adapters.ListItemAdapter;
import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.adapters.TextItemsAdapter;
import com.android.prodvd.enums.DVDOptions;
import com.android.prodvd.enums.FilterState;
import com.android.prodvd.enums.SrtFontParams;
import com.android.prodvd.enums.SrtTools;
import com.android.prodvd.interfaces.CompareFormatsListener;
import com.android.prodvd.interfaces.OnMuviePlay;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateDataListener;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.AudioRenderer;
import com.android.prodvd.renders.ProDVD_VobSubRenderer;
import com.android.prodvd.renders.SrtSmiSubtitleRenderer;
import com.android.prodvd.renders.VideoRenderer;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.subtitles.SubtitleParams;
import com.android.prodvd.subtitles.htmlFontStyle;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.ui.MediaSeekBar;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.ui.VerticalSeekBar;
import com.android.prodvd.utils.EqualizerWrapper;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.NativeErrorException;
import com.android.prodvd.utils.SystemInfo;
import com.android.prodvd.utils.res;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import junit.framework.Assert;

/**
 * Media player Main Activity class
 *
 */
public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener,
		UpdateTimeListener, PlayerController {

	/** Root View */
	RelativeLayout topControl;
	/** Hardware video playback view */
	Panel viewForHardware;
	/** SW video playback view */
	GLPanel viewForDrawing;
	/** Subtitle view */
	Panel viewForSubtitle;
	/** SW audio render */
	AudioRenderer audioRender = null;
	/** System media player HW video playback */
	MediaPlayer hardwarePlayer = null;
	/** Video renderer callback */
	VideoRenderer videoRender = null;
	/** VobSub sw renderer */
	ProDVD_VobSubRenderer vobSubRender = null;
	/** Equalizer instance */
	EqualizerWrapper equalizerWrapper = null;

	/**
	 * Shared with worker threads. checkState carries the stop handshake (-1 idle, 4 stop
	 * requested, -5 stop acknowledged, 1 stopped by stop()), secondsLeft counts ticks until the
	 * controls hide, isTouch holds that countdown, and hideOnNextTap decides what a tap does.
	 * Several listeners lock on this object, so it must exist before any touch arrives.
	 */
	syncclass syncState = null;
	/** Wrapper commands step class */
	CursorProperty cursorDirection = null;
	/** Execute command complete result */
	int[] callbackEvent = new int[2];

	/**
	 * Filled by WrapperAvailablePktSize in setCurrentTime. Its first two entries decide when
	 * software file playback pauses to buffer and when it resumes, and they also drive the
	 * percentage shown in bufferingInfo.
	 */
	int[] pktSize = new int[3];

	/** Left controls on video panel (current position and all movie time) */
	TextView tCurrentTime;
	/** DVD movie name, video name, bookmark position time */
	TextView srtSubtitleControl;
	/** Movie position controller */
	MediaSeekBar videoSeekBar;
	/** Volume controller */
	VerticalSeekBar volumeSeekBar;
	/** bottom controls panel with buttons */
	LinearLayout panelControls;

	/** bottom Left click color switcher */
	TextView leftClick = null;
	/** bottom Right click color switcher */
	TextView rightClick = null;
	/** top Reset panel color switcher */
	TextView topResetClick = null;

	/**
	 * Overlay panel reused for media info, subtitle settings, the subtitle file browser and the
	 * font lists. CloseOptionDialog only hides it, so each caller clears isMediaInfoShowing,
	 * isOptionDialogShowing or srtTools itself.
	 */
	RelativeLayout optionDialog = null;
	/**
	 * Mute button. Its tag holds the volume to restore when unmuting; SetStyleOfControls first
	 * sets it from the stream volume.
	 */
	ImageView imgVolumeView;
	/**
	 * Row texts for the DVD title, chapter, audio or subtitle list. The array is rebuilt on each
	 * selection, so a position clicked in dvdControlListView indexes the latest one.
	 */
	String[] items = null;

	/** back button for all kind of playback */
	ImageView imgBack;
	/** Aspect Ratio button, only used for video playback */
	ImageView imgAspectRatio;
	/** File List button for all kind of playback */
	ImageView imgNext;
	/** Movie Information button, only used for video playback */
	ImageView imgMediaInfo;
	/** Info button for show enabled low resolution mode and change low resolution mode possibility */
	ImageView infoLowRess;
	/** Audio button for change audio track */
	ImageView audioSelection;
	/** Subtitle button for change subtitle track */
	ImageView subtitleSelection;
	/** TitleSelection button */
	ImageView titleSelection;
	/** Chapter button */
	ImageView chapterSelection;
	/** Stop button for all kind of playback */
	ImageView imgStop;
	/** Play/Pause button for all kind of playback */
	ImageView imgPlayPause;
	/**
	 * Start button of the DVD layout. In the top-menu form it opens the disc; during playback the
	 * same listener applies the pending chapter, audio and subtitle choices and resumes.
	 */
	ImageView btnStart;
	/**
	 * Back button of the DVD layout. In the top menu it closes the activity; during playback it
	 * discards pending choices and resumes. Its icon switches between the home and return images.
	 */
	ImageView btnStop;

	/** Last selected DVD control button */
	View lastSelectionDVD;
	/** Currently selected DVD option */
	DVDOptions selectedObject;

	/**
	 * Holds lowResSelection, the SW 100/50/25% list. Message 201 shows it and 202 hides it, both
	 * posted by lowResAnimationRun.
	 */
	LinearLayout lowResLayout;
	ListView lowResSelection;

	/**
	 * Modal wait dialog from startLoading. stopLoading dismisses it and sets it to null, and the
	 * engine-callback code checks whether it is showing to decide where a buffering percentage
	 * goes.
	 */
	ProgressDialog progressDialog;
	/**
	 * Spinner shown while buffering. Its visibility is also read as state: setCurrentTime and the
	 * touch handlers treat VISIBLE as buffering in progress, and pause() locks on this view while
	 * it clears isPlaying.
	 */
	ProgressBar dlnaLoadingProgress;
	/**
	 * Label beside the spinner; shows a percentage, "Sync", "Buffering..." or nothing.
	 */
	TextView bufferingInfo;

	/**
	 * Thread started from onItemClick to connect to a newly chosen server. The region-change
	 * dialog also reads region information from it.
	 */
	ThreadCheckDvd dvdThread;

	/**
	 * Calls updateTime while its timer runs. play() starts it; stop, updatePlay and the
	 * file-switch path stop it.
	 */
	UpdateTimeControl timeControl;

	/**
	 * Reset to 2 for each opened file and decreased by every playingInfo report. The wait loop in
	 * checkingVideoStateAndPlay keeps waiting on checkState 4 only while it is above zero.
	 */
	private int streamCount = 2;

	/**
	 * Last movement of a DVD-menu drag, compared with delta in the ACTION_MOVE handler.
	 */
	protected float deltaX;
	protected float deltaY;

	/** Screen lock receiver */
	private ScreenReceiver screenLockReceiver;
	// whether play file next or back
	private int checkPlayMovieNextOrBack = 1;
	// entries that failed to open one after the other since the last file that opened
	private int failedOpens = 0;

	/** Web Browser for subtitle software rendering */
	WebView subtitleBrowser;
	/** Internal subtitle instance */
	ProDVD_Subtitle subtitle;

	/**
	 * Display size cached by SetStyleOfControls, DVD_UI_Settings and
	 * chooseVideoSoftwareOptimizationFlag. It feeds layout margins, the swipe thresholds and the
	 * volume gesture.
	 */
	private int windowWidth;
	private int windowHeight;

	/**
	 * Server list panel of the DVD top menu. openLowResControl and closeLowResControl show and
	 * hide it while activityForm is 2.
	 */
	LinearLayout dvdServerListLayout = null;
	LinearLayout dvdContent;
	TextView textViewServerName;		// name of the active server
	/* Server ID for connecting */
	private int activeServerID;
	/* DVD Folder path on server */
	String path;
	/* DVD Browser menu list count */
	int m_aTitleIndex;

	/* choose active item index */
	int activeIndex = -1;

	/**
	 * Middle list of the DVD layout. What its rows mean depends on selectedObject and the latest
	 * items array.
	 */
	ListView dvdControlListView;
	ListView dvdServerListView; 		// Active servers list

	/**
	 * Set in onResume and cleared in onPause. play() returns without doing anything while it is
	 * false.
	 */
	private boolean isFront;  //true  == activity in foreground

	/**
	 * Font size passed to TextItemsAdapter.setSelectedChanged for the highlighted DVD list row.
	 */
	private static int itemsFontSize = 22;

	/**
	 * Must be set to a non-zero value before the activity starts; onCreate finishes the activity
	 * when it is 0.
	 */
	public static int vendorKey;

	/**
	 * Dialog ids for showDialog and onCreateDialog. The same numbers passed to showDialogBox
	 * select different message boxes there: showDialogBox(DIALOG_BOOKMARK) asks whether to stop
	 * unsmooth playback, and showDialogBox(DTS_AUDIO_NOT_SUPPORT) reports a system error.
	 */
	private static final int DIALOG_BOOKMARK = 0;
	private static final int DTS_AUDIO_NOT_SUPPORT = 1;
	private static final int AUDIO_VIDEO_SYNC_PROBLEM = 2;

	/**
	 * Pending choices made in the DVD options overlay during playback; -1 means no pending change.
	 * The start button applies them, and every path that closes the overlay resets them to -1.
	 */
	private int indexAudio = -1;
	private int indexSubtitle = -1;
	private int indexChapter = -1;

	/**
	 * Answer from the bookmark dialog. It is passed to WrapperResumeByBookMark when the dialog is
	 * dismissed.
	 */
	protected boolean resumeByBookmark = false;
	/**
	 * Last return code from an engine call. A negative value from WrapperSetFilePath aborts the
	 * open.
	 */
	private int error = -2;

	/* if hardware playback was failed run with SW */
	private boolean isHardwarePlayback = false;

	/**
	 * Static playlist for next and back. It is set outside this class and cleared in
	 * clearAllVariables, and cursorDirection.currentMovieIndex indexes into it.
	 */
	public static List<ItemMediaInfo> mediaItemsOptions;

	/** Current media state */
	private MediaState mediaState;

	/**
	 * Static holder of the position pair: currentPositionInfo[0] is the duration and [1] the
	 * position. Both are divided by elapsed before LogManager.getTimeString; elapsed is 1000 for
	 * MediaPlayer milliseconds and 1000000 for the engine. isClickTouch is true while the user
	 * drags the seek bar.
	 */
	public static ChangeTime changeTime = null;

	/** If screen optimisation is needed */
	private int softOptimizationFlag = 0;

	/** Information about current Screen */
	DisplayMetrics outMetrics = new DisplayMetrics();

	/**
	 * Whether playback is running.
	 * Volatile because other threads read the playing flag; the play/pause toggle depends on it.
	 */
	public static volatile boolean isPlaying = false;

	/** Event when Pause button are clicked */
	public static boolean isPaused = false;
	/**
	 * Volatile so that a change made on one thread is seen by the others.
	 * Volatile because the low-res animation thread reads this flag after the UI thread sets it.
	 */
	private volatile boolean optimizationChanged;

	/** Activity form for video playback */
	private int activityForm = -1;

	/**
	 * Countdown set to 15 when MediaPlayer reports buffering start and to -1 at buffering end.
	 * While the spinner shows, setCurrentTime decreases it each tick and, when it reaches 0,
	 * pauses and plays again.
	 */
	private int hardwarePlayingTime;
	/**
	 * Position to restore on the next play(), or -1 when there is none. The hardware path stores
	 * milliseconds and seeks to them directly; the software path multiplies by 1000 for
	 * WrapperSeekPosition.
	 */
	private long seekPositionAfterPutHome = -1;

	/**
	 * Set when the activity may be leaving (startLoading, onUserLeaveHint, onWindowFocusChanged in
	 * the DVD form, onStop) and cleared when window focus returns. While it is set, onCompletion
	 * takes no action and regaining focus skips the surface-restart thread.
	 */
	private boolean isPutHomeButton = true;

	/** Is option dialog showing */
	private boolean isOptionDialogShowing = false;
	/**
	 * True while optionDialog shows media info. Back, a tap or a list click closes it and clears
	 * this flag.
	 */
	private boolean isMediaInfoShowing = false;

	/**
	 * Fixed in onCreate from the media state. Most branches choose between DVD and file behaviour
	 * on this flag.
	 */
	private boolean isDVD = false;
	/**
	 * Marks a file switch in progress. While it is true PlayMovieNextOrBack ignores requests, and
	 * updatePlay continues the switch instead of stopping.
	 */
	private boolean isSwitchingMovie = false;

	/**
	 * Checkbox inside the sync dialog. onPrepareDialog ticks it again each time the dialog
	 * reopens.
	 */
	private CheckBox isCheckSyncEnabled;
	/**
	 * True while MediaPlayer.prepare runs on the DLNA prepare thread. play(), the key handlers and
	 * onClick return early while it is set for DLNA video.
	 */
	private boolean isHardwareLoading;

	/**
	 * While true, play() refuses to start a DVD and buffering completion does not resume it.
	 */
	private boolean isBookmarkDialogShowing;

	/**
	 * Engine position saved when a DVD's decode resolution is changed. setFilePath and play() pass
	 * it to WrapperUpdatePlaybackTime while optimizationChanged is set.
	 */
	private long microSec;

	/**
	 * Subtitle button. For files it opens the subtitle settings; for DVDs it opens the disc menu
	 * or the options overlay.
	 */
	ImageView iChange;

	/**
	 * List inside optionDialog. Depending on srtTools it holds media info, the subtitle main menu,
	 * the file browser or the font lists.
	 */
	ListView controlView;

	/**
	 * Video width and height filled by WrapperGetVideoInfo. The renderer setup calls read it from
	 * several places.
	 */
	public static int[] videoInfo = new int[2];
	
	/**
	 * Name shown in srtSubtitleControl. A worker thread in updateTextFileName sets it, and message
	 * 10 displays it.
	 */
	String movieFileName;

	/**
	 * Flags for the low resolution and server lists.
	 * needExit is set to true once an item of either list has been clicked.
	 */
	static class LowResOptions {
		/**
		 * Prevents a second animation thread from starting; a second click sets needExit instead.
		 */
		boolean isStarted = false;
		/**
		 * Tells lowResAnimationRun to stop waiting and close the list at its next 100 ms check.
		 */
		boolean needExit = false;
	}

	/**
	 * Set to null in clearAllVariables; the animation loop checks for that before each sleep.
	 */
	LowResOptions lowResOptions = new LowResOptions();

	/**
	 * Runs on its own thread started from onClick. It only posts 201 and 202, so the list opens
	 * and closes on the UI thread.
	 */
	Runnable lowResAnimationRun = new Runnable() {
		
		@Override
		public void run() {
			// open the low resolution controls, wait up to 5 seconds
			// (or until asked to exit), then close them
			lowResOptions.needExit = false;
			handler.sendEmptyMessage(201);

			// Polls every 100 ms for at most 50 rounds, about 5 seconds in total. Setting needExit
			// therefore closes the controls within roughly 100 ms.
			for (int i = 0; (i < 50) && (lowResOptions != null) && (!lowResOptions.needExit); i++) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// clearAllVariables sets handler to null once the activity is destroyed; the check
			// then skips the close message.
			if (handler != null) {
				handler.sendEmptyMessage(202);
			}
			
			// Cleared only after the close message is posted, so a click during the wait ends this
			// thread instead of starting another.
			lowResOptions.isStarted = false;
		}
	};

	@Override
	public void onAttachedToWindow() {
		LogManager.writeInfo("onAttachedToWindow");
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		LogManager.writeInfo("onDetachedFromWindow");
		super.onDetachedFromWindow();
	}

	@Override
	public void onLowMemory() {
		LogManager.writeInfo("onLowMemory");
		super.onLowMemory();
	}

	/**
	 * Part of PlayerController; returns one of the Configuration.ORIENTATION_* constants.
	 */
	@Override
	public int getScreenOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/** System notify us when Configuration are changed */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		LogManager.writeInfo("onConfigurationChanged");

		// Only landscape restarts playback: 500 ms later a timer thread clears isPaused and posts
		// 305, which hides the buffering views and calls play() on the UI thread.
		switch (newConfig.orientation) {
		default:
			LogManager.writeInfo("ORIENTATION_UNKNOWN");
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			LogManager.writeInfo("ORIENTATION_LANDSCAPE");
			new Timer().schedule(new TimerTask() {
				
				@Override
				public void run() {
					LogManager.writeInfo("Play by task after orientation set to LANDSCAPE...");
					isPaused = false;
					handler.sendEmptyMessage(305);
				}
			}, 500);
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			LogManager.writeInfo("ORIENTATION_PORTRAIT");
			break;
		case Configuration.ORIENTATION_SQUARE:
			LogManager.writeInfo("ORIENTATION_SQUARE");
			break;
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		LogManager.writeInfo("onPostCreate");
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		LogManager.writeInfo("onPostResume");
		super.onPostResume();
	}

	@Override
	protected void onRestart() {
		LogManager.writeInfo("MoviePlayer onRestart");
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogManager.writeInfo("onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onUserInteraction() {
		LogManager.writeInfo("onUserInteraction");
		super.onUserInteraction();
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		LogManager.writeInfo("onWindowAttributesChanged");
		super.onWindowAttributesChanged(params);
	}


	/**
	 * Dialog for AUDIO_VIDEO_SYNC_PROBLEM; onPrepareDialog rebinds and refreshes it each time it
	 * reopens.
	 */
	private AlertDialog avSyncDialog = null;

	/**
	 * Gate for the sync check in updateTime. It is cleared when the dialog is requested, and the
	 * dismiss listener keeps it cleared only when the user chose auto sync with "do not show
	 * again" ticked.
	 */
	private boolean isSyncProblemDialogEnabled = true;

	protected boolean isUserAgree = true;

	/**
	 * State of the "do not show again" box; it is reset to true whenever the sync dialog is
	 * prepared.
	 */
	protected boolean isSyncChecked = true;

	/**
	 * Auto-sync choice. The sync dialog sets it, picking a resolution by hand clears it, and while
	 * it is true setFilePath enables skip-frame mode in the engine and the resolution button shows
	 * the auto icon.
	 */
	protected boolean isEnableSkipFrameMode = false;

	/**
	 * Bookmark position text built in getBookmarkPreview; onCreateDialog asserts that it is set.
	 */
	String bookmarkPositionTime = null;

	/**
	 * Drag distance that a DVD-menu move must exceed before WrapperTouchMove is called again. It
	 * is computed once, when the object is built, from outMetrics.xdpi divided by 2.54 and by 3.
	 */
	protected float delta = (outMetrics.xdpi /
			2.54f) /3.0f;

	/**
	 * 0 in normal use, 1 once appClose has run (onStop then releases everything), and 2 after
	 * onStop has paused playback for a return later. The OnMuviePlay callbacks that onStop
	 * installs set it back to 0.
	 */
	int clickHomeButton = 0;

	/**
	 * Display mode cycled by the aspect ratio button: 0 full screen, 1 aspect ratio, 2 original
	 * size. startVideoPlay applies it again to each new file.
	 */
	int sizeChanged = 0;

	/**
	 * Created in onCreate; play() requests focus with it and stop() abandons it.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusListener;

	AudioManager audioManager;

	/**
	 * Movie player main handler
	 */
	Handler handler = new Handler(new Handler.Callback() {

		// Every case runs on the UI thread. Codes arrive from timers, worker threads and engine
		// callbacks that must not touch views themselves.
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			// 0: stops playback, which ends in appClose and closes the activity.
			case 0:
				isPlaying = false;
				stop();
				break;

			// 3: refreshes the time text, seek bar, auto-hide countdown and buffering state;
			// updateTime posts it on each tick.
			case 3:

				setCurrentTime();
				break;

			// 4: posted by playingInfo once both renderers have stopped.
			case 4:

				updatePlay();

				break;
			case 5:

				viewForSubtitle.setVisibility(View.VISIBLE);
				break;
			case 6:
				LogManager.writeDebug("EEERRRRRRRRRRRRRROOOOOOOOOOOOOOORRRR == ");
				viewForSubtitle.setVisibility(View.INVISIBLE);
				break;
			// 7: redraws the current subtitle text with the current style.
			case 7:

				updateBrowser(subtitle.getCurrentSubtitle(), "");
				break;
			// 9: continues a file switch after the old file's renderers reported they had stopped.
			case 9:

				videoPlayingChange(false);
				break;

			// 10: posted by the thread in updateTextFileName after it set movieFileName; the
			// lookup covers a label not found yet.
			case 10:

				if(srtSubtitleControl == null){
					srtSubtitleControl = (TextView) findViewById(res.GetId(getBaseContext(),"ProDVD_srtSubtitleControl"));
				}

				srtSubtitleControl.setText(movieFileName);
				LogManager.writeDebug("Video File Name is " + movieFileName);
				break;

			// 11: updateTime got -103 from the engine; asks whether to stop the unsmooth playback.
			case 11:
				showDialogBox(DIALOG_BOOKMARK);
				break;

			case 25:
				srtControlsOpenOrClose(View.GONE);
				break;

			case 35:
				viewForDrawing.setVisibility(View.INVISIBLE);
				break;

			// 50: startVideoPlay on the UI thread, posted by videoPlayingChange(true) from worker
			// threads.
			case 50:
				startVideoPlay();
				break;

			// 60: the region change succeeded; the title button is selected again and the title
			// list refilled.
			case 60:
				stopLoading();
				lastSelectionDVD.setSelected(false);
				titleSelection.setEnabled(true);
				lastSelectionDVD = titleSelection;
				lastSelectionDVD.setSelected(true);
				setDefaultValue();
				break;

			// 61 to 66 map connection outcomes from worker threads to the alert types of
			// showDialogBoxForDVDConnection.
			case 61:
				showDialogBoxForDVDConnection(3);
				break;

			case 63:
				showDialogBoxForDVDConnection(1);
				break;

			case 64:
				showDialogBoxForDVDConnection(0);
				break;

			case 65:
				showDialogBoxForDVDConnection(2);
				break;

			case 66:
				showDialogBoxForDVDConnection(4);
				break;

			// Starts DVD playback at once, without the bookmark check of case 100; the loading
			// indicator is stopped as there.
			case 99:
				stopLoading();
				startDVDPlayback();
				break;

			// 100: setFilePath succeeded for a DVD. When the engine has a bookmark, the dialog is
			// shown first and its dismiss listener starts playback.
			case 100:
				stopLoading();
				if (pfplayer.getWrapperObj().WrapperIsBookMarkAvailable() == 1) {
					showDialog(DIALOG_BOOKMARK);
				} else {
					startDVDPlayback();
				}
				break;

			// 101: setFilePath failed on the DVD thread; a corrupt disc also gets the system error
			// box.
			case 101:
				stopLoading();
				if (pfplayer.getWrapperObj().WrapperIsMediaCorrupted() == 1) {
					showDialogBox(DTS_AUDIO_NOT_SUPPORT);
				}

				showMessage("initialisation playback failed ");
				break;

			// 102: decides again which surface is visible; posted after window focus returns.
			case 102:
				changeSurfaceControls();
				break;

			// 103: posted by updateTime after return code 136. It is skipped while the spinner
			// shows, and the engine event is read again here because it may have changed since the
			// post.
			case 103:
				if (dlnaLoadingProgress.getVisibility() == View.VISIBLE)
					return false;

				// callbackEvent holds two ints and is passed in to receive the command result. Any
				// result other than 1 shows the sync problem dialog.
				if (pfplayer.getWrapperObj().WrapperGetCallbackEvent(callbackEvent) != 1) {
					showDialog(AUDIO_VIDEO_SYNC_PROBLEM);
				}

				break;
			case 201:
				openLowResControl();
				break;
			case 202:
				closeLowResControl();
				break;
			// 300: the MediaPlayer could not be set up and resetPlayBackParams switched to
			// software; playVideo posts this 1.5 s after the failure.
			case 300:
				LogManager.writeDebug("Error text");

				if (viewForDrawing.getVisibility() != View.VISIBLE) {
					viewForDrawing.setVisibility(View.VISIBLE);
				}

				stopLoading();
				showPerformanceMessage();

				if (!isPlaying) {
					LogManager.writeDebug("play handler 300");
					play();
				}

				changeLowResImage();

				LogManager.writeDebug("End Playing");

				break;
			// 301: a DLNA prepare failed or hardware playback ended too early. Resets to software
			// and plays; DLNA video also re-checks seeking and hides the spinner.
			case 301:

				resetPlayBackParams();

				showPerformanceMessage();

				LogManager.writeDebug("play handler 301");
				play();
				changeLowResImage();

				if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO) {

					checkSeekPos();

					dlnaLoadingProgress.setVisibility(View.GONE);
					isHardwareLoading = false;
				}

				break;
			// 302: the DLNA prepare finished, or the drawing surface became valid again after
			// focus returned.
			case 302:
				LogManager.writeDebug("play handler 302");
				play();
				changeLowResImage();
				LogManager.writeDebug("End Playing");
				if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO) {
					
					checkSeekPos();
					
					dlnaLoadingProgress.setVisibility(View.GONE);
					isHardwareLoading = false;
				}
				break;

			// 304: the software surface was created while nothing was playing; the video renderer
			// is set up again at the stored size.
			case 304:
				videoRender.initVideoRenderer(videoInfo[0], videoInfo[1]);
				LogManager.writeDebug("play handler 304");
				play();
				updateTextFileName();
				break;

			// 305: hides the buffering views and plays. 306 does the opposite: shows "Sync" with
			// the spinner and pauses.
			case 305:

				if (dlnaLoadingProgress != null && bufferingInfo != null) {
					dlnaLoadingProgress.setVisibility(View.INVISIBLE);
					bufferingInfo.setVisibility(View.INVISIBLE);
					bufferingInfo.setText("");
				}

				play();

				break;

			case 306:

				if (dlnaLoadingProgress != null && bufferingInfo != null) {
					dlnaLoadingProgress.setVisibility(View.VISIBLE);

					bufferingInfo.setText("Sync");
					bufferingInfo.setVisibility(View.VISIBLE);
				}

				pause();

				break;

			// 402 and 403 show and dismiss the wait dialog.
			case 402:
				startLoading();
				break;

			case 403:
				stopLoading();
				break;

			// 500: posted every 250 ms by the engine-callback thread started in onCreate for DVDs
			// with the original menu.
			case 500:
				checkEngineCallback();
				IfDVDMenuShowing();
				break;

			default:
				break;
			}

			// Returning false lets Handler.handleMessage run as well, which does nothing for a
			// plain Handler.
			return false;
		}

	});

	/**
	 * Passed to WrapperSetCallback in onCreate, together with the handler it was built with.
	 */
	EngineCallback callback = new EngineCallback(handler);

	/**
	 * Bookmark preview frame filled by WrapperGetFirstImage; onCreateDialog asserts that it is
	 * set.
	 */
	Bitmap frameBitmap = null;


	/**
	 * Called by timeControl while its timer runs. It only reads positions and posts messages,
	 * leaving all view changes to the handler.
	 */
	@Override
	public void updateTime() {

		// check the player's time seek and update the display.
		if (!isHardwarePlayback) {
			// Starts at 1 so that, during a seek-bar drag, the display keeps refreshing without
			// querying the engine.
			int returnCodeFromPos = 1;
			if (!changeTime.isClickTouch) {
				// A positive code refreshes the display. -103 posts 11 (ask to stop), -100 stops a
				// DVD, and any other non-positive code stops the timer.
				returnCodeFromPos = pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(
						changeTime.currentPositionInfo);
				// Code 136 during DVD playback starts the sync check at most once: the flag is
				// cleared before posting 103 and is restored only when the dialog is dismissed.
				if (returnCodeFromPos == 136 && isDVD && isSyncProblemDialogEnabled
						&& dlnaLoadingProgress.getVisibility() != View.VISIBLE
						&& pfplayer.getWrapperObj().WrapperGetCallbackEvent(callbackEvent) != 1) {

					isSyncProblemDialogEnabled = false;
					handler.sendEmptyMessage(103);
				}
			} else {
				returnCodeFromPos = 1;
			}

			if (returnCodeFromPos > 0) {
				if (handler != null) handler.sendEmptyMessage(3);
			} else if (returnCodeFromPos == -103) {
				handler.sendEmptyMessage(11);
			} else if (returnCodeFromPos == -100) {
				if (isDVD) handler.sendEmptyMessage(0);
				return;
			} else {
				timeControl.stopTimeTimer();
			}
		}

		// Hardware time comes from MediaPlayer in milliseconds, matching elapsed = 1000.
		try {
			// need to deal with hardware timer
			if (isHardwarePlayback && hardwarePlayer != null && hardwarePlayer.isPlaying()) {
				try {
					changeTime.currentPositionInfo[1] = hardwarePlayer.getCurrentPosition();
					changeTime.currentPositionInfo[0] = hardwarePlayer.getDuration();
				} catch (Exception ex) {
					LogManager.writeDebug(" error getting Duration time " + ex.toString());
				}
				if (handler != null) handler.sendEmptyMessage(3);
			}
		} catch (Exception ex) {
			LogManager.writeDebug("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%                %%%%%%%%%%%%%%%%%%% TimeTimerError: " +
					ex.getMessage());
		}

	}


	/**
	 * Does nothing when no dialog is showing. Setting the field to null makes the next
	 * startLoading create a fresh dialog.
	 */
	private void stopLoading() {
		LogManager.writeDebug("MoviePlayer StopLoading");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		LogManager.writeDebug("MoviePlayer StopLoading complete");
	}


	private String[] deleteStringPrefix(String prefix, String[] strArray) {
		// strips the given prefix from each entry; null entries become empty strings
		if (strArray == null || prefix == null || strArray.length == 0) {
			// A null or empty input comes back as the same array, not a copy.
			return strArray;
		} else {
			// Example with prefix "MovieStreamer": "MovieStreamerHome" becomes "Home", "Home"
			// stays "Home", and null becomes "".
			String returnValue[] = new String[strArray.length];

			for (int i = 0; i < strArray.length; i++) {
				if (strArray[i] == null) {
					returnValue[i] = "";
					continue;
				}
				if (strArray[i].startsWith(prefix))
					returnValue[i] = strArray[i].substring(prefix.length());
				else returnValue[i] = strArray[i];
			}
			return returnValue;
		}

	}

	/**
	 * Opens the entry at path and starts it. isThread true means the caller is a worker thread, so
	 * the final start is posted as message 50 instead of being run directly.
	 */
	private void videoPlayingChange(boolean isThread) {
		LogManager.writeDebug("Begin VideoPlayingChange isThread " + isThread);


		isHardwarePlayback = false;

		// Without the original DVD menu, the title index saved by startPlayWithLowRes is selected
		// again before the disc is reopened.
		if (isDVD && ProDVD_DVDInit.isDVDOriginalMenu != 1) {
			pfplayer.getWrapperObj().WrapperDVDGetTitlesCount();
			pfplayer.getWrapperObj().WrapperDVDSelectTitle(m_aTitleIndex);
			LogManager.writeDebug("TITLE CHANGE TO " + m_aTitleIndex
					+ "---------------------------------------------------------------------");
		}


		try {
			setFilePath();
		} catch (NativeErrorException e) {
			e.printStackTrace();
			// On failure, CheckMoviePosition moves to the next or previous entry and the method
			// retries by calling itself, until every entry of the list has failed; then playback
			// stops (message 0).
			if (mediaItemsOptions == null || ++failedOpens >= mediaItemsOptions.size()) {
				failedOpens = 0;
				handler.sendEmptyMessage(0);
				return;
			}
			CheckMoviePosition(checkPlayMovieNextOrBack);
			videoPlayingChange(isThread);
			return;
		}


		// A negative playback status counts as a failed open and follows the same rule. Example
		// with 3 entries moving forward: failures at two entries move on each time, and the third
		// failure resets the count and posts 0.
		if (pfplayer.getWrapperObj().WrapperGetPlaybackStatus(Build.MODEL) < 0) {
			LogManager.writeDebug("can not call to  WrapperSetFilePath function");
			LogManager.writeDebug("can't support file");
			if (mediaItemsOptions == null || ++failedOpens >= mediaItemsOptions.size()) {
				failedOpens = 0;
				handler.sendEmptyMessage(0);
				return;
			}
			CheckMoviePosition(checkPlayMovieNextOrBack);
			videoPlayingChange(isThread);
			return;
		}
		// After a successful open, the direction resets to 1, the failure count to 0, and the
		// stream and optimisation state are reset for the new file.
		checkPlayMovieNextOrBack = 1;
		failedOpens = 0;
		streamCount = 2;
		// Dropping the MediaPlayer reference makes play() build a new one through playVideo if the
		// new file is played by hardware.
		hardwarePlayer = null;
		softOptimizationFlag = 0;
		// The renderers are torn down so startVideoPlay can set them up for the new video size; a
		// failure here is only logged.
		try {
			audioRender.destroy();
			videoRender.destroy();
		} catch (Exception ex) {
			LogManager.writeDebug(ex.toString());
		}

		if (isThread) handler.sendEmptyMessage(50);
		else startVideoPlay();
		LogManager.writeDebug("End VideoPlayCheck");

	}

	/**
	 * Shows a long toast when the engine's codec parameter 5 reports 0 during software playback;
	 * hardware playback skips the check.
	 */
	private void showPerformanceMessage() {
		int[] m_value = new int[1];
		if (!isHardwarePlayback
				&& pfplayer.getWrapperObj().WrapperGetCodecTagParams(5, m_value) > 0) {
			if (m_value[0] == 0)
				Toast.makeText(
						this,
						LocalLanguage.getValue("id_32",
								"Your device is not powerful enough to play this video smoothly."),
						Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Enables the seek bar only when the engine's codec parameter 4 reports 1; any other value
	 * disables it.
	 */
	private void checkSeekPos() {
		int[] value = new int[2];
		pfplayer.getWrapperObj().WrapperGetCodecTagParams(4, value);
		if (value[0] == 1) {
			videoSeekBar.setEnabled(true);
		} else {
			videoSeekBar.setEnabled(false);

		}
	}

	/**
	 * Chooses the visible surface. DVDs draw through viewForDrawing with the subtitle panel. Files
	 * show viewForHardware or viewForDrawing according to isHardwarePlayback, and show the
	 * subtitle panel only when a VobSub is loaded.
	 */
	private void changeSurfaceControls() {
		LogManager.writeDebug("ChangeSurfaceControls()...");

		if (viewForDrawing != null) {
			if (isDVD) {
				viewForHardware.setVisibility(View.INVISIBLE);
				viewForDrawing.setVisibility(View.VISIBLE);
				viewForSubtitle.setVisibility(View.VISIBLE);
				LogManager.writeDebug("Text is  m_ViewForSubtitle ----------------------------m_ViewForSubtitle "
						+ viewForSubtitle.getVisibility());
			} else {
				if (isHardwarePlayback) {
					if (viewForHardware.getVisibility() != View.VISIBLE) {
						viewForHardware.setVisibility(View.VISIBLE);
					}
					viewForDrawing.setVisibility(View.INVISIBLE);
				} else {
					viewForHardware.setVisibility(View.INVISIBLE);
					viewForDrawing.setVisibility(View.VISIBLE);
					LogManager.writeDebug("playing false 1");
					// Marks the GL renderer as not playing; play() reads this flag to decide
					// whether software playback is already running.
					viewForDrawing.getVideoRender().setPlaying(false);
				}

				if (vobSubRender != null && vobSubRender.isExists()) {
					viewForSubtitle.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Alert types: 1 asks whether to change the drive region (Yes starts the change on a worker
	 * thread), 0 says the change limit is reached, 2 says the change failed, 4 says the user limit
	 * is reached, and any other value shows the can't-connect title. No, and OK on every other
	 * type, both use BUTTON_NEGATIVE and finish the activity.
	 */
	private void showDialogBoxForDVDConnection(final int _alertType) {
		stopLoading();
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						Thread th = new Thread(new Runnable() {
							@Override
							public void run() {
								// The region change runs off the UI thread. Its result comes back
								// as 65 (failure, alert type 2) or 60 (refresh the title list).
								int errprcode = pfplayer.getWrapperObj().WrapperDVDChangeRegionCode(
										dvdThread.getDeviceregioninfo((1)));
								if (errprcode <= 0) handler.sendEmptyMessage(65);
								else handler.sendEmptyMessage(60);
							}
						});
						startLoading();
						th.start();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						finish();
						break;
					default:
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Back and search are consumed, and setCanceledOnTouchOutside(false) below ignores outside
		// touches, so only the buttons close the dialog.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				return false;
			}
		});
		if (_alertType == 1) {
			String messageText = LocalLanguage
					.getValue(
							"id_3",
							"Your drive and DVD region does not match.\n"
									+ "In order to play the DVD, you need to change the drive's region.\nDo you want to change it? ( maximum "
									+ (dvdThread.getHr(0)) + " times allowed)");
			// A localized text may carry a %d placeholder; it is filled with the same getHr(0)
			// count that the default text shows.
			if (messageText.indexOf("%d") > 0)
				messageText = messageText.replace("%d", (dvdThread.getHr(0)) + "");
			LogManager.writeDebug("Show Text =" + messageText + "    ==" + dvdThread.getHr(0));
			builder.setMessage(messageText);
			builder.setPositiveButton(LocalLanguage.getValue("id_7", "Yes"), dialogClickListener);
			builder.setNegativeButton(LocalLanguage.getValue("id_8", "No"), dialogClickListener);
		} else {
			builder.setNegativeButton(LocalLanguage.getValue("id_9", " OK "), dialogClickListener);
			if (_alertType == 0) {
				String messageText = LocalLanguage
						.getValue(
								"id_4",
								"Your drive and DVD region  does not match.\n"
										+ "In order to play DVD, you need to change the drive's region.\n"
										+ "But you have already changed maximum 5 times allowed.");
				builder.setMessage(messageText);
			} else if (_alertType == 2) {
				builder.setMessage(LocalLanguage.getValue("id_5", "Changing region code failed!"));
			} else if (_alertType == 4) {
				builder.setMessage(LocalLanguage
						.getValue("id_104",
								"2 user is already playing DVD. (maximum 2 user allowed.) Try again later."));
			} else {
				builder.setMessage(LocalLanguage
						.getValue("id_107",
								"Please make sure DVD drive is connected and DVD media is in the drive."));
				builder.setTitle(LocalLanguage.getValue("id_6", "Can not connect to DVD."));
			}
		}


		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Runs on the UI thread after a file has been opened. It resets the loading views and seek
	 * bar, picks hardware or software from the engine status, sets up the video renderer and
	 * subtitles, applies the chosen display size and plays.
	 */
	private void startVideoPlay() {
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

		dlnaLoadingProgress.setVisibility(View.GONE);
		isHardwareLoading = false;
		bufferingInfo.setText(null);
		bufferingInfo.setVisibility(View.GONE);
		isHardwarePlayback = false;
		isPlaying = false;
		videoSeekBar.setProgress(0);
		checkSeekPos();
		rightClick.setVisibility(View.GONE);
		leftClick.setVisibility(View.GONE);
		topResetClick.setVisibility(View.GONE);
		// FIRST_TRY_HW sends the file to MediaPlayer first; play() then creates the player through
		// playVideo.
		if (pfplayer.getWrapperObj().WrapperGetPlaybackStatus(Build.MODEL) == pfplayer.PlayerEngine.FIRST_TRY_HW) {
			isHardwarePlayback = true;
		} else {
			isHardwarePlayback = false;
		}

		changeSurfaceControls();
		showPerformanceMessage();
		LogManager.writeDebug("WrapperGetPlaybackStatus " + isHardwarePlayback);
		changeLowResImage();
		error = pfplayer.getWrapperObj().WrapperGetVideoInfo(videoInfo);

		// A negative result from the renderer setup closes the activity instead of playing.
		if (videoRender.initVideoRenderer(videoInfo[0], videoInfo[1]) < 0) {
			LogManager.writeDebug("finish.....");
			finish();
		} else {
			if (!isDVD) {
				viewForSubtitle.setSize(videoInfo[0], videoInfo[1]);
			} else {
				videoRender.setSubTitlePanel(viewForSubtitle, isDVD);
			}
			SrtSubtitleTools();
			{
				try {
					updateBrowser("", "clear");
				} catch (Exception ex) {

					LogManager.writeDebug(ex.getMessage());

				}
			}
			// elapsed scales the positions for getTimeString: 1000 for MediaPlayer milliseconds
			// and 1000000 for the engine's units.
			if (isHardwarePlayback) {
				changeTime.elapsed = 1000;
			} else {
				changeTime.elapsed = 1000000;
			}

			// Applies the display mode chosen for the previous file (sizeChanged 0, 1 or 2) to the
			// new one.
			if (sizeChanged == 0) getFullVideoSize();
			else if (sizeChanged == 1) getAspectRatioVideoSize();
			else getOriginalVideoSize();


			changeLowResImage();
			LogManager.writeDebug("play startVideoPlay");
			play();

			updateTextFileName();
		}


	}

	/**
	 * Message boxes: type 0 asks whether to stop unsmooth playback, 1 reports a system error, 2
	 * reports that another user holds the disc. Only the positive button acts: it closes a DVD
	 * player or stops file playback, which also closes. Type 0 also offers No, which only
	 * dismisses.
	 */
	public void showDialogBox(int _alertType) {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						if (isDVD) appClose();
						else stop();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					default:
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				return false;
			}
		});
		if (_alertType == 0) {
			// Every ". " becomes a period and a line break, so a localized text written on one
			// line still puts each sentence on its own line.
			String messageText = LocalLanguage.getValue("id_33",
					"Your  device can not play this video smoothly.\n"
							+ " Do you want to stop?").replace(". ", ".\n");
			builder.setMessage(messageText);

			builder.setNegativeButton(LocalLanguage.getValue("id_8", "No"), dialogClickListener);
			builder.setPositiveButton(LocalLanguage.getValue("id_7", "Yes"), dialogClickListener);
		} else {
			if (_alertType == 1) {
				String messageText = LocalLanguage
						.getValue(
								"id_103",
								"System error occurred. Please check your DVD "
										+ "drive and network connection.");
				builder.setMessage(messageText);
			} else if (_alertType == 2) {
				String messageText = LocalLanguage
						.getValue("id_104",
								"1 user is already playing DVD. (maximum 1 user allowed.) Try again later.");
				builder.setMessage(messageText);
			}
			builder.setPositiveButton(LocalLanguage.getValue("id_9", "OK"), dialogClickListener);
		}
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Files only. The name is worked out on a short thread and shown through message 10: DLNA
	 * entries use the playlist display name, local ones the text after the last '/', e.g.
	 * "/sdcard/Movies/a.mp4" gives "a.mp4". Any exception leaves an empty name.
	 */
	private void updateTextFileName() {
		if (!isDVD) {
			Thread th = new Thread(
					new Runnable() {

						@Override
						public void run() {
							try {
								if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO) {
									movieFileName = mediaItemsOptions.get(
											cursorDirection.currentMovieIndex).displayName;
								} else {
									movieFileName = path.substring(path.lastIndexOf("/") + 1);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								movieFileName = "";
							}
							handler.sendEmptyMessage(10);
						}
					});
			th.start();
		}
	}

	/**
	 * Handles message 4, posted when both renderers have stopped. A file switch in progress
	 * continues with message 9; otherwise a DVD returns to its top menu and a file stops and
	 * closes.
	 */
	void updatePlay() {
		// -1 marks the engine as idle for the wait loop in checkingVideoStateAndPlay and for
		// onStop.
		syncState.checkState = -1;
		timeControl.stopTimeTimer();
		// isPlaying is cleared under the same lock that the next and back handlers in onClick
		// hold.
		synchronized (changeTime) {
			isPlaying = false;
		}

		if (!isDVD && isSwitchingMovie) {
			if (handler != null) handler.sendEmptyMessage(9);
			isSwitchingMovie = false;
			syncState.checkState = -1;
		} else {
			if (isDVD) {
				showDVDTopMenu();
			} else {
				stop();
			}
		}
	}

	/**
	 * false disables the info, aspect and resolution buttons while engine events are pending; true
	 * enables them again.
	 */
	private void uiLock(boolean isUnLock) {
		setViewEnabled(imgMediaInfo, isUnLock);
		setViewEnabled(imgAspectRatio, isUnLock);
		setViewEnabled(infoLowRess, isUnLock);
	}

	/**
	 * Ignores null views; locks on the view so concurrent callers change its enabled state one at
	 * a time.
	 */
	private void setViewEnabled(View v, boolean enabled) {
		if (v == null) return;
		synchronized (v) {
			v.setEnabled(enabled);
		}
	}

	/**
	 * callbackEvent[0] is the event kind: 3 is buffering progress with the percentage in [1], 2 is
	 * buffering with no value, 4 is buffering done, and 1 shows dialog 1. The UI stays locked
	 * while events are pending and is unlocked once the status is not 1.
	 */
	void checkEngineCallback() {
		// Called every 250 ms through message 500; it only acts when the engine reports an event
		// with status 1.
		int status = pfplayer.getWrapperObj().WrapperGetCallbackEvent(callbackEvent);
		if (status == 1) {
			uiLock(false);
			if (bufferingInfo != null && dlnaLoadingProgress != null) {
				if (callbackEvent[0] == 3) {
					// Buffering during DVD playback pauses it. Completion (event 4) resumes it
					// unless the bookmark dialog or the wait dialog is up.
					if (ProDVD_SmartMobileMoviePlayer.isPlaying && isDVD) {
						LogManager.writeDebug("pause 01");
						pause();
					}
					// While the wait dialog shows, the percentage goes into its message instead of
					// the small buffering label.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.setMessage(String.valueOf(callbackEvent[1]) + " %");
					} else {
						bufferingInfo.setText(callbackEvent[1] + "%");
						if (bufferingInfo.getVisibility() != View.VISIBLE) {
							bufferingInfo.setVisibility(View.VISIBLE);
							dlnaLoadingProgress.setVisibility(View.VISIBLE);
						}
					}
				} else if (callbackEvent[0] == 2) {
					if (ProDVD_SmartMobileMoviePlayer.isPlaying && isDVD) {
						LogManager.writeDebug("pause 02");
						pause();
					}
					if (progressDialog == null || !progressDialog.isShowing()) {
						bufferingInfo.setText("");
						bufferingInfo.setVisibility(View.VISIBLE);
						dlnaLoadingProgress.setVisibility(View.VISIBLE);
					}
				} else if (callbackEvent[0] == 4) {

					LogManager.writeDebug("Callback Buffering complete.");
					if (isDVD
							&& !isBookmarkDialogShowing
							&& (progressDialog == null || !progressDialog.isShowing())) {
						LogManager.writeDebug("play on callback 4");
						play();
					}
					bufferingInfo.setVisibility(View.GONE);
					dlnaLoadingProgress.setVisibility(View.GONE);
				}
			}
			if (callbackEvent[0] == 1) {
				LogManager.writeDebug("DTS");
				showDialog(DTS_AUDIO_NOT_SUPPORT);
			}
		} else {
			if (bufferingInfo != null && dlnaLoadingProgress != null) {
				bufferingInfo.setVisibility(View.GONE);
				dlnaLoadingProgress.setVisibility(View.GONE);
				uiLock(true);
			}
		}
	}

    /**
     * Handles message 3 on the UI thread. Apart from the time text, it counts down the auto-hide
     * of the controls and of the subtitle seek buttons, and for software file playback it decides
     * from the engine's packet sizes whether to pause for buffering or to resume.
     */
    void setCurrentTime() {
        if (tCurrentTime != null) {
            // secondsLeft counts ticks. While a finger is down it is held at maxSecond; once it
            // falls below 0 the controls hide and it stays at -1 until they are shown again.
            if (syncState.secondsLeft >= 0) {
                syncState.secondsLeft--;
                if (syncState.isTouch) {
                    syncState.secondsLeft = syncState.maxSecond;
                }
                if (syncState.secondsLeft < 0) {
                    changeControlsVisible(View.GONE);
                }
            }

            // closeTime counts down the same way for the subtitle seek buttons, which hide when it
            // drops below 0. A value of -100 keeps the countdown off.
            if (subtitle != null)
                if (subtitle.srtParams != null)
                    if (subtitle.srtParams.closeTime >= 0) {
                        subtitle.srtParams.closeTime--;
                        if (subtitle.srtParams.closeTime < 0) {
                            srtControlsOpenOrClose(View.GONE);
                        }
                    }

            // While a DLNA file is still preparing in MediaPlayer there is no position to show.
            if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO && isHardwareLoading) {
                tCurrentTime.setText("");
            } else {
                if (!isDVD && !isHardwarePlayback) {
                    // The adjustments below treat a -124 code, or a near-empty first level with a
                    // second level over 300, as enough buffered data.
                    pfplayer.getWrapperObj().WrapperAvailablePktSize(pktSize);
                    if (pktSize[0] == -124) {
                        pktSize[0] = 195;
                    }
                    // Example: [3, 320] becomes [210, 320], which passes the resume test below
                    // because 210 >= 200 and 320 >= 160.
                    if (pktSize[0] <= 5 && pktSize[1] > 300) {
                        pktSize[0] = 210;
                    }

                    // Pauses to buffer when the spinner is hidden, more than 10 seconds remain,
                    // either level is low (first below 40 or second below 32), neither level is
                    // high, and the engine reports no corrupt media. Example: [30, 100] with 60 s
                    // left pauses, and [250, 200] does not.
                    if (dlnaLoadingProgress.getVisibility() != View.VISIBLE
                            && changeTime.currentPositionInfo[1] / 1000000L <= changeTime.currentPositionInfo[0]
                            / 1000000L - 10L
                            && (pktSize[0] < 40 || pktSize[1] < 32) && pktSize[0] < 400 && pktSize[1] < 300
                            && pfplayer.getWrapperObj().WrapperIsMediaCorrupted() != 1) {
                        // isPlaying is read again under the lock pause() uses, so a pause that has
                        // already happened is not repeated.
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
                        // Resume condition: the first level reaches 200 with the second at 160, or
                        // either level is high on its own (400 or 300), or the last 10 seconds
                        // have been reached.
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

                    // The label shows the smaller of half the first level (capped at 100) and the
                    // second level times 10/16. Example: [120, 64] gives min(60, 40), shown as
                    // "40%".
                    if (dlnaLoadingProgress.getVisibility() == View.VISIBLE) {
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
                    // Hardware buffering of a file: the countdown starts at 15 and drops by one
                    // per tick. At 0 the player is paused and played again and the spinner hidden;
                    // the count then reaches -1 and stops.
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
                // The seek bar maps position onto its range, whose maximum is the display width
                // set in initComponents. Example: max 800 and position 30 of 120 minutes give
                // progress 200.
                if (isPlaying && !changeTime.isClickTouch) {
                    if (changeTime.currentPositionInfo[0] > 0 && changeTime.currentPositionInfo[0] > changeTime.currentPositionInfo[1]) {
                        String txt = LogManager.getTimeString((int) (changeTime.currentPositionInfo[1] / changeTime.elapsed));
                        txt += "/" + LogManager.getTimeString((int) (changeTime.currentPositionInfo[0] / changeTime.elapsed));
                        tCurrentTime.setText(txt);
                        videoSeekBar.setProgress((int) (changeTime.currentPositionInfo[1] * videoSeekBar.getMax() / changeTime.currentPositionInfo[0]));
                    } else {
                        String txt = LogManager.getTimeString((int) (changeTime.currentPositionInfo[1] / changeTime.elapsed));
                        tCurrentTime.setText(txt);
                        // With no duration, or a duration not past the position, only the position
                        // text shows; the bar goes back to 0 when the duration is under 5 seconds.
                        if (changeTime.currentPositionInfo[0] < changeTime.elapsed * 5) {
                            videoSeekBar.setProgress(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the top bar, bottom panel and volume bar together; an open DVD menu forces
     * hiding. Showing restarts the countdown at maxSecond, and hiding sets it to -1 so
     * setCurrentTime stops counting.
     */
    private void changeControlsVisible(int flag) {
        LogManager.writeDebug("change controls visability " + flag);
        if (isDVD && (pfplayer.getWrapperObj().WrapperDVDIsMenuShowing()) == 1) {
            flag = View.GONE;
        }
        if (flag == View.GONE) {
            syncState.secondsLeft = -1;
            syncState.hideOnNextTap = false;
        } else {
            syncState.secondsLeft = syncState.maxSecond;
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

    /**
     * Pauses when audio focus is lost, except while a DVD menu is showing; then playback is left
     * running.
     */
    private void audioFocusLoss() {
        LogManager.writeDebug("begin audioFocusLoss...");
        if (isPlaying) {
            if (isDVD) {
                LogManager.writeDebug("before WrapperDVDIsMenuShowing...");
                int isShowing = pfplayer.getWrapperObj().WrapperDVDIsMenuShowing();
                LogManager.writeDebug("after WrapperDVDIsMenuShowing " + (isShowing == 1));
                if (isShowing == 1) {
                    LogManager.writeWarning("LOSS AUDIO FOCUS event => DVD Menu is showing");
                    return;
                }
            }
            pause();
        }
    }

    /**
     * Reads the media state from the intent, sets up audio focus handling and the screen receiver,
     * and builds the file player or the DVD top menu.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not end this method, so the rest of onCreate still runs when the key is 0.
        if (vendorKey == 0) {
            LogManager.writeError("Incorrect vendor key.");
            finish();
        }
        LogManager.writeDebug("Is original DVD Menu : " + (ProDVD_DVDInit.isDVDOriginalMenu == 1));
        mediaState = new MediaState();
        timeControl = new UpdateTimeControl();
        timeControl.setUpdateTimeListener(this);
        // The intent extra "m_isDVD" holds the media state; DLNA_DVD and LOCAL_DVD select the DVD
        // behaviour.
        mediaState.setStateMedia(getIntent().getIntExtra("m_isDVD", 0));
        isDVD = (mediaState.getStateMedia() == MediaState.DLNA_DVD || mediaState.getStateMedia() == MediaState.LOCAL_DVD);
        audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));

        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            // Records whether playback was running when focus was lost, so any kind of focus gain
            // resumes only what was playing before.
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

        // The receiver gets user-present and screen on/off broadcasts; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.screenLockReceiver = new ScreenReceiver(this);
        registerReceiver(this.screenLockReceiver, filter);
        // activityForm starts at -1, so this sets 1 for a DVD and 2 for a file. The branch below
        // then swaps them: files build the player layout and end at 1, and DVDs build the top menu
        // and end at 2.
        if (activityForm == -1) {
            if (isDVD) {
                activityForm = 1;
            } else {
                activityForm = 2;
            }
        }

        // Devices at API level 8 or lower are kept in landscape.
        if (Build.VERSION.SDK_INT <= 8) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        isOptionDialogShowing = false;
        if (activityForm == 2) {
            setContentView(res.GetLayoutId(getBaseContext(), "prodvd_movie_play"));
            initComponents();
            // File playback keeps the screen on at full brightness. The DVD branch removes the
            // flag while the top menu shows, and startDVDPlayback sets it again.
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
                // The XOR only runs when the flag is set, so it always clears it.
                lp.flags = lp.flags ^ WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            }
        }

        getWindow().setAttributes(lp);
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        // With the original DVD menu, engine events are polled every 250 ms by posting 500 until
        // the activity finishes or handler becomes null.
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
    /**
     * Runs with each engine poll. While the DVD menu shows, the video returns to full-screen size
     * and any visible controls are hidden.
     */
    private void IfDVDMenuShowing() {
        if (isDVD && pfplayer.getWrapperObj().WrapperDVDIsMenuShowing() == 1) {
            if (sizeChanged != 0) {
                getFullVideoSize();
            }
            if (topControl != null && syncState != null && topControl.getVisibility() == View.VISIBLE) {
                changeControlsVisible(View.GONE);
                syncState.secondsLeft = -1;
            }
        }
    }

    private void SetSubtitleSettings(boolean isVobSub) {

        // Subtitle seek buttons: left and right each take 10% of the width at the two edges, and
        // reset takes 30%, is centred and is 50 px high. Example: width 800 gives 80 px buttons at
        // 0 and 720 and a 240 px reset at 280.
        leftClick.getLayoutParams().width = rightClick.getLayoutParams().width = (int) (windowWidth * 0.1);
        ((RelativeLayout.LayoutParams) leftClick.getLayoutParams()).leftMargin = 0;
        ((RelativeLayout.LayoutParams) rightClick.getLayoutParams()).leftMargin = (int) (windowWidth * 0.9);

        ((RelativeLayout.LayoutParams) topResetClick.getLayoutParams()).width = ((int) (windowWidth * 0.3));
        ((RelativeLayout.LayoutParams) topResetClick.getLayoutParams()).height = (50);
        ((RelativeLayout.LayoutParams) topResetClick.getLayoutParams()).leftMargin = ((int) (windowWidth * 0.5)) - topResetClick.getLayoutParams().width / 2;

        // Text subtitles get a browser across the middle 80%, 100 px above its bottom edge; VobSub
        // and DVDs hide the browser.
        if(isVobSub || isDVD) {
            subtitleBrowser.setVisibility(View.GONE);
        } else {
            ((RelativeLayout.LayoutParams) subtitleBrowser.getLayoutParams()).topMargin = windowHeight - ((RelativeLayout.LayoutParams) subtitleBrowser.getLayoutParams()).height - 100;
            ((RelativeLayout.LayoutParams) subtitleBrowser.getLayoutParams()).width = (int) (windowWidth * 0.8);
            ((RelativeLayout.LayoutParams) subtitleBrowser.getLayoutParams()).leftMargin = (int) (windowWidth * 0.1);
            subtitleBrowser.setVisibility(View.VISIBLE);
        }
    }
	
	/**
	 * Called at the end of initComponents, once the views exist. It sizes controls from the
	 * display, ties the volume bar to the music stream, and for files sets the time unit and wires
	 * the subtitle seek buttons.
	 */
	void SetStyleOfControls() {
		
		windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		viewForDrawing.getVideoRender().setWindowSize(windowWidth, windowHeight, !isDVD);
		
		((RelativeLayout.LayoutParams)optionDialog.getLayoutParams()).setMargins((int)(windowWidth*0.2), (int)(windowHeight*0.1), (int)(windowWidth*0.2), (int)(windowHeight*0.1));
		
		// The volume bar takes half the window height. The option panel set just above keeps 20%
		// side margins and 10% top and bottom margins, e.g. 160 px and 48 px on 800x480.
		volumeSeekBar.getLayoutParams().height = (int)(windowHeight* 0.5f);
		
		((RelativeLayout.LayoutParams)volumeSeekBar.getLayoutParams()).rightMargin = 20;
		
		
		imgVolumeView = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iVolumeControl"));
		imgVolumeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				volumeSeekBar.setVisibility(View.VISIBLE);
				
				if(syncState!=null)
					syncState.secondsLeft = syncState.maxSecond;
				
				v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(
						getBaseContext(), "clicked_anim")));
				
				// Mute toggle: the volume before muting is kept in the view's tag
				if(volumeSeekBar.getProgress()==0)
					volumeSeekBar.setProgress(Integer.parseInt(imgVolumeView.getTag().toString()));
				else
				{
					// The level before muting is kept so the next press can restore it; the first
					// value is set from the stream volume further down.
					imgVolumeView.setTag(volumeSeekBar.getProgress());
					volumeSeekBar.setProgress(0);
				}
			}
		});
		try
		{
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int maxVal = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int currentVal = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			LogManager.writeDebug("Audio Max Value is == "+maxVal);
			volumeSeekBar.setMax(maxVal);
			// A muted stream is raised to half of its maximum before the bar is set, e.g. 7 of 15.
			if(currentVal==0)
			{
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVal/2,0);
				currentVal = maxVal/2;
				
			}
			volumeSeekBar.setProgress(currentVal);
			imgVolumeView.setTag(currentVal);
			
			if(isDVD&&equalizerWrapper!=null)
				equalizerWrapper.enable();
			
		}catch (Exception e) {
			e.printStackTrace();
			LogManager.writeDebug("can not Give Audio Service. ");
			
		}

		
		volumeSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(VerticalSeekBar seekBar) {
				// These blocks lock on syncState itself and do not check it for null,
				// unlike onProgressChanged below, so it must be assigned before the bar can be
				// touched.
				synchronized (syncState) {
					syncState.isTouch = false;
				}
			}
			
			public void onStartTrackingTouch(VerticalSeekBar seekBar) {
				synchronized (syncState) {
					syncState.isTouch = true;
				}
			}
			
			public void onProgressChanged(VerticalSeekBar seekBar, int progress,
					boolean fromUser) {
				
				// Any volume change resets secondsLeft to maxSecond.
				if(syncState!=null)
					syncState.secondsLeft = syncState.maxSecond;
				
				// Every change of the bar, including key presses and swipes that step it, sets the
				// music stream volume here; the icon switches to mute at 0.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,0);
				if(progress==0)
					imgVolumeView.setImageResource(res.GetDrawable(
							getBaseContext(), "btn_volume_mute"));
				else
					imgVolumeView.setImageResource(res.GetDrawable(
							getBaseContext(), "btn_volume"));
			}
		});
		
		// Alpha 170 of 255 makes both panel backgrounds partly transparent; a missing background
		// only causes a logged exception.
		try{ topControl.getBackground().setAlpha(170);}catch (Exception e) {e.printStackTrace();}
		try{ panelControls.getBackground().setAlpha(170);}catch(Exception e) {e.printStackTrace();}
		
		leftClick = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_srtLeftClick"));
		rightClick = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_srtRightClick"));
		topResetClick = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_srtTopResetClick"));
		
		
		// Files only. Hardware uses millisecond positions and needs its renderer set up now, and a
		// failed setup closes the activity.
		if(!isDVD)
		{
			if(isHardwarePlayback)
			{
				changeTime.elapsed = 1000;
				if(videoRender.initVideoRenderer(videoInfo[0], videoInfo[1])<0)
	            {   
	    			appClose();
	    			return;
	            }
			}
			else
				changeTime.elapsed = 1000*1000;
			
			changeControlsVisible(View.VISIBLE);
			
			// hideOnNextTap true means the first tap on the surface hides the controls just shown.
			syncState.hideOnNextTap = true;        
			leftClick.setTag("Left");
			rightClick.setTag("Right");
			topResetClick.setTag("Reset");
			topResetClick.setText(LocalLanguage.getValue("id_60", "Reset"));
			
			SetSubtitleSettings(false);
			
			View.OnClickListener m_srtClickLis = new View.OnClickListener() {
				public void onClick(View v) {
					String TagInfo = (String) v.getTag();
					v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(
							getBaseContext(), "clicked_anim")));
					
					// With a VobSub loaded the buttons move its image. Otherwise they seek the
					// text subtitles from the current position in milliseconds and keep the
					// buttons up for 5 more ticks.
					if(vobSubRender.isExists())
					{
						if(TagInfo.equals("Left"))
						{
							vobSubRender.LeftClick();
						}
						if(TagInfo.equals("Right"))
						{
							vobSubRender.RightClick();
						}
						if(TagInfo.equals("Reset"))
						{
							vobSubRender.Reset();
						}
					}
					else if(subtitle.srtParams!=null)
					{
						synchronized (subtitle.srtParams) {
							subtitle.srtParams.closeTime  = 5;
						}
						
						long time = 0;
						if(isHardwarePlayback)
						{
							time = hardwarePlayer.getCurrentPosition();               
						}
						else
						{
							pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(changeTime.currentPositionInfo);
							time = changeTime.currentPositionInfo[1]/1000;
						}
						
						if(TagInfo.equals("Left"))
						{
							LogManager.writeDebug("Back Click");
							subtitle.SeekBack(time);
						}
						if(TagInfo.equals("Right"))
						{
							LogManager.writeDebug("Next Click");
							subtitle.SeekFast(time);
						}
						if(TagInfo.equals("Reset"))
						{
							subtitle.Reset(time);
						}
					}
				}
			};
			leftClick.setOnClickListener(m_srtClickLis);
			rightClick.setOnClickListener(m_srtClickLis);
			topResetClick.setOnClickListener(m_srtClickLis);
			iChange.setImageResource(res.GetDrawable(getBaseContext(), "btn_subtitle"));
		}
		else
			subtitleBrowser.setVisibility(View.GONE);
		iChange.setVisibility(View.VISIBLE); 
		imgAspectRatio.setImageResource(res.GetDrawable(getBaseContext(), "btn_aspect_ratio"));
		panelControls.setOnClickListener(this);
		topControl.setOnClickListener(this);
		
		videoSeekBar.setSecondaryProgress(0);
		
	}
	
	/**
	 * Both branches end in appClose, so stopping closes the activity. Hardware releases the
	 * MediaPlayer first; software sets checkState to 1 and stops the engine. Synchronized with
	 * play and pause on this activity.
	 */
	public synchronized void stop()
	{
		LogManager.writeDebug(" Video Stop Function Begin");
		subtitle.stop();
		vobSubRender.stop();
		timeControl.stopTimeTimer();
		// On this path the engine is not told to stop.
		if(isHardwarePlayback)
		{
			LogManager.writeDebug("Stop hardware player...");
			if(hardwarePlayer!= null)
			{
				videoRender.pause();
				videoRender.destroy();
				
				LogManager.writeDebug("HW before release 1");
				hardwarePlayer.stop();
				hardwarePlayer.reset();
				hardwarePlayer.release();
				hardwarePlayer = null;
			}

			audioManager.abandonAudioFocus(audioFocusListener);
			
			appClose();
		}
		else
		{
			synchronized (syncState) { syncState.checkState = 1;}
			LogManager.writeDebug("Before wrapperStop\n");
			pfplayer.getWrapperObj().WrapperStop();
			LogManager.writeDebug("After wrapperStop\n");
			LogManager.writeDebug("Stoppped");
			audioManager.abandonAudioFocus(audioFocusListener);
			appClose();
			LogManager.writeDebug("Video Stop Function End");
		}
	}
	
	/**
	 * Search, menu and back, and volume keys outside the DVD top menu, are only tracked here. The
	 * work happens in onKeyUp, which checks isTracking and isCanceled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret = true;
		
		LogManager.writeDebug("------------ONKeyDown----------------"+keyCode);
		    
		if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU)
			event.startTracking();   
		else
		{
			// While a DLNA file is preparing, every key is tracked and consumed.
			if(mediaState.getStateMedia() == MediaState.DLNA_VIDEO && isHardwareLoading)
			{
				event.startTracking();   
				return ret;
			}
			
			// These keys are consumed without further handling
			switch (keyCode) {
			case KeyEvent.KEYCODE_MINUS:
			case KeyEvent.KEYCODE_PLUS:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_STOP:
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MEDIA_REWIND:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				return ret;
			}
			
			if((activityForm != 2 && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) || keyCode == KeyEvent.KEYCODE_BACK)
				event.startTracking();  
			else
				ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private void CloseOptionDialog()
	{
		optionDialog.setVisibility(View.GONE);
	}
	
	/**
	 * Back is handled in layers: it closes the subtitle tools, then media info, then the DVD
	 * options overlay (resuming playback), and only then stops and closes. In the DVD top menu,
	 * back closes the activity at once.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		boolean ret = true;
		
		LogManager.writeDebug("onKeyUP "+keyCode);
			
			if(!((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) && event.isTracking())){
				
				if(keyCode == KeyEvent.KEYCODE_BACK && event.isTracking())
				{
					if(!event.isCanceled()){
						
						if(activityForm == 2)
						{
							appClose();
							return ret;
						}
						else
						{
							if(subtitle.srtParams != null&&subtitle.srtParams.srtTools != SrtTools.SrtTools_None)
							{
								subtitle.srtParams.srtTools = SrtTools.SrtTools_None;
								CloseOptionDialog();
								return ret;
							}
							else if(isMediaInfoShowing)
							{
								CloseOptionDialog();
								isMediaInfoShowing = false;
								return ret;
							}
							else if(isOptionDialogShowing)
							{
								indexSubtitle = indexChapter = indexAudio = -1;
								
								findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setVisibility(View.GONE);
								
								LogManager.writeDebug("play onKeyUp");
								
								 play();
								
								CloseOptionDialog();
								isOptionDialogShowing = false;
								
								return ret;
							}
							else if(activityForm == 1)
							{							
								stop();
								return ret;
							}
						}
					}
				}
				
				if(activityForm == 2)
				{
					ret = super.onKeyUp(keyCode, event);
				}
				else
				{
					if(mediaState.getStateMedia() == MediaState.DLNA_VIDEO && isHardwareLoading)
					{
						return ret;
					}
					
					// Volume keys are handled here only when onKeyDown tracked them; all other
					// keys go to the framework.
					if(!(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (!event.isTracking()) )
					{
						ret = super.onKeyUp(keyCode, event);
					}
					else
					{
						// The first volume key press only reveals hidden controls. When they are
						// already visible, the press resets secondsLeft to maxSecond. Both paths then
						// step the seek bar by one, and its listener sets the stream volume.
						if(topControl!=null && topControl.getVisibility()!= View.VISIBLE)
							changeControlsVisible(View.VISIBLE);
						else
						{
							syncState.secondsLeft = syncState.maxSecond;
						}
						
						if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
							volumeSeekBar.incrementProgressBy(-1);
						else
							volumeSeekBar.incrementProgressBy(1);
					}
				}
			}
			return ret;			
	}
	
	/**
	 * The dialog from this show() overload cannot be cancelled, and its key listener also consumes
	 * search. Setting isPutHomeButton makes onWindowFocusChanged take its first branch while the
	 * dialog takes and returns focus, so no 102 or 302 is posted then.
	 */
	public void startLoading() {
		
		LogManager.writeDebug("MoviePlayer StartLoading() ");
		
		progressDialog = ProgressDialog.show(ProDVD_SmartMobileMoviePlayer.this, "", LocalLanguage.getValue("id_10","Please wait")+"..." , false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				LogManager.writeDebug("Key Code  = "+keyCode);
			    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			    	return true;
			    }
			    
			    return false;
			}
		});
		
		progressDialog.show();
		
		isPutHomeButton = true;
	}
	
	/**
	 * Finds the DVD layout views and sizes the side columns: the navigation column gets 27% of
	 * (width - 30) when that exceeds 970 and 24% otherwise, and the DVD navigation column gets
	 * 40%. Example: width 800 gives 770, so 184 px and 308 px.
	 */
	private void DVD_UI_Settings(int TopUi){
		
			windowWidth = getWindowManager().getDefaultDisplay().getWidth();
			windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		
			dvdControlListView = (ListView) findViewById(res.GetId(getBaseContext(), "dvdCenterContentList"));
			titleSelection = (ImageView) findViewById(res.GetId(getBaseContext(), "dvdTitleContent"));
			chapterSelection = (ImageView) findViewById(res.GetId(getBaseContext(), "dvdChapterContent"));
			audioSelection = (ImageView) findViewById(res.GetId(getBaseContext(), "dvdAudioContent"));
			subtitleSelection = (ImageView) findViewById(res.GetId(getBaseContext(), "dvdSubtitleContent"));
			textViewServerName = (TextView) findViewById(res.GetId(getBaseContext(), "dvdProviderName"));
			
			textViewServerName.setOnClickListener(this);
			
			dvdContent = (LinearLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_ContentControl"));
			
			btnStart = (ImageView) findViewById(res.GetId(getBaseContext(), "dvdPlaybackStart"));
			btnStop = (ImageView) findViewById(res.GetId(getBaseContext(), "dvdNeedToBack"));
			
			titleSelection.setOnClickListener(this);
			chapterSelection.setOnClickListener(this);
			audioSelection.setOnClickListener(this);
			subtitleSelection.setOnClickListener(this);
			dvdControlListView.setOnItemClickListener(this);
			
			findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setOnClickListener(this);
			
			lastSelectionDVD = titleSelection;
			lastSelectionDVD.setSelected(true);
			
			int width = windowWidth-30;
			
			LinearLayout ll = (LinearLayout)findViewById(res.GetId(getBaseContext(), "NavigationLinear"));
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
			
			if(width>970)
				lp.width = width*27/100;
			else
				lp.width = width*24/100;
			
			ll.setLayoutParams(lp);
			
			ll = (LinearLayout)findViewById(res.GetId(getBaseContext(), "dvdNavigationLinear"));
			lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
			
			lp.width = width*40/100;
			
			ll.setLayoutParams(lp);
	}
	
	/**
	 * Clears the DVD layout backgrounds and passes its image views to res.unbindDrawables;
	 * clearAllVariables calls it.
	 */
	private void clearDvdImages() {
		findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setBackgroundDrawable(null);
		
		dvdContent.setBackgroundDrawable(null);
		
		res.unbindDrawables(audioSelection);
		res.unbindDrawables(chapterSelection);
		res.unbindDrawables(titleSelection);
		res.unbindDrawables(subtitleSelection);
		res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "dvdNonMusicImage")));
		res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")));
	}
	
	/**
	 * Shows the server list in the DVD top-menu form and the resolution list during playback;
	 * closeLowResControl does the reverse.
	 */
	private void openLowResControl() {
		
		if(activityForm == 2){
			if(dvdServerListLayout != null)
			{
				dvdServerListLayout.setVisibility(View.VISIBLE);
				dvdServerListLayout.setEnabled(true);
			}
		}
		else{
			if(lowResLayout != null)
			{
				lowResLayout.setVisibility(View.VISIBLE);
				lowResLayout.setEnabled(true);
			}
		}
	}
	
	private void closeLowResControl()
	{
		if(activityForm == 2){
			if(dvdServerListLayout != null)
			{
				dvdServerListLayout.setVisibility(View.GONE);
				dvdServerListLayout.setEnabled(false);
			}
		}
		else{
			if(lowResLayout != null)
			{
				lowResLayout.setVisibility(View.GONE);
				lowResLayout.setEnabled(false);
			}
		}
	}

    /**
     * Opens path in the engine. DVDs use engine mode 3 and the intent path; files use the mode
     * from the media state. A negative result stops the engine and is thrown as
     * NativeErrorException. After a successful DVD open with a bookmark, the preview for the
     * dialog is prepared.
     */
    private void setFilePath() throws NativeErrorException {
        LogManager.writeDebug("setFilePath started...");
        int playerState;
        if (isDVD) {
            path = getIntent().getStringExtra("m_path");
            playerState = 3;
        } else {
            playerState = mediaState.getStateForPlayerEngine();
        }
        LogManager.writeDebug("before WrapperSetEnvParams");
        // The engine receives the device model and the app's lib folder, e.g.
        // "/data/data/<package>/lib/".
        pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0, "/data/data/" + getPackageName() + "/lib/");

        LogManager.writeDebug("before WrapperSetManufacterName");
        // After a DVD resolution change the engine is given the device maker and the position
        // saved in microSec.
        if (isDVD && optimizationChanged) {
            pfplayer.getWrapperObj().WrapperSetManufacterName(Build.MANUFACTURER);
            LogManager.writeDebug("before WrapperUpdatePlaybackTime " + microSec);
            pfplayer.getWrapperObj().WrapperUpdatePlaybackTime(microSec);
        }
        if (isEnableSkipFrameMode) {
            LogManager.writeDebug("before WrapperEnableSkipFrameMode");
            pfplayer.getWrapperObj().WrapperEnableSkipFrameMode();
            LogManager.writeDebug("after WrapperEnableSkipFrameMode");
        }
        LogManager.writeDebug("before WrapperSetFilePath");
        error = pfplayer.getWrapperObj().WrapperSetFilePath(path, playerState, softOptimizationFlag, 1, 0);
        LogManager.writeDebug("after WrapperSetFilePath "+error);
        if (error < 0) {
            LogManager.writeDebug("before wrapperStop because SetFilePath err");
            pfplayer.getWrapperObj().WrapperStop();

            LogManager.writeDebug("after wrapperStop because SetFilePath err");
            throw new NativeErrorException("WrapperSetFilePath", error);
        }

        LogManager.writeDebug("Before check DVD bookmark isDVD = " + isDVD);
        if (isDVD && 1 == pfplayer.getWrapperObj().WrapperIsBookMarkAvailable())
        {
        	LogManager.writeDebug("Bookmark is available");
        	getBookmarkInfo();
        }
    }
    
/**
 * Starts DVD playback, setting the file path on a background thread.
 */
    private void initForDVDPlayback() {
        // Any connection the engine reports blocks playback with box type 2. Otherwise the path is
        // set on a worker thread, which reports back with 100 on success or 101 on failure.
        if (!isDVDNotWatchingAnyone()) {
            showDialogBox(2);
        } else {
            softOptimizationFlag = chooseVideoSoftwareOptimizationFlag();
            activityForm = 2;
            changeControlsVisible(View.GONE);
            startLoading();
            Thread thr = new Thread(new Runnable() {
                public void run() {
                    try {
                        setFilePath();
                        handler.sendEmptyMessage(100);
                    } catch (NativeErrorException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(101);
                    }
                }
            });
            thr.start();
        }
    }

    /**
     * Initializing the control panel for DVD playback
     */
    private void initControlsForDVD() {
        // Builds the DVD top menu, opens the disc and fills in the server name and the title list.
        DVD_UI_Settings(0);
        View.OnClickListener m_btn_clListener = new View.OnClickListener() {
            public void onClick(View v) {
                String Id = getResources().getResourceEntryName(v.getId());
                // One listener serves start, the disc image and back. In the top-menu form start
                // opens the disc; during playback it applies each pending chapter, audio and
                // subtitle choice that differs from the current one, clears them and resumes.
                if (Id.equals("dvdPlaybackStart")
                        || Id.equals("dvdNonMusicImage")) {
                    // Button Start has been pressed
                    if (activityForm == 2) {
                        v.startAnimation(AnimationUtils.loadAnimation(v
                                .getContext(), res.GetAnimId(getBaseContext(),
                                "clicked_anim")));
                        initForDVDPlayback();
                    } else {
                        if (indexChapter != -1
                                && indexChapter != pfplayer.getWrapperObj()
                                        .WrapperDVDGetCurrentChapterIndex()) {
                            pfplayer.getWrapperObj().WrapperDVDSelectChapter(
                                    indexChapter);
                        }
                        if (indexAudio != -1
                                && indexAudio != pfplayer.getWrapperObj()
                                        .WrapperDVDGetActiveStreamIndex(pfplayer.StreamMediaType.AUDIO)) {
                            pfplayer
                                    .getWrapperObj()
                                    .WrapperDVDSelectStream(pfplayer.StreamMediaType.AUDIO, indexAudio);
                        }
                        if (indexSubtitle != -1
                                && indexSubtitle != pfplayer.getWrapperObj()
                                        .WrapperDVDGetActiveStreamIndex(pfplayer.StreamMediaType.SUBTITLE)) {
                            // The extra "Disable" row sits at index count, one past the last
                            // stream, and choosing it passes -1 to the engine. Example: with 3
                            // streams, index 3 selects -1.
                            if (indexSubtitle == pfplayer.getWrapperObj()
                                    .WrapperDVDGetStreamsCount(pfplayer.StreamMediaType.SUBTITLE)) {
                                // Disable Subtitle
                                LogManager
                                        .writeDebug(" --------------Disable Subtitle ----------");
                                indexSubtitle = -1;
                            }
                            pfplayer.getWrapperObj().WrapperDVDSelectStream(pfplayer.StreamMediaType.SUBTITLE,
                                    indexSubtitle);
                        }
                        indexSubtitle = -1;
                        indexChapter = -1;
                        indexAudio = -1;
                        isOptionDialogShowing = false;

                        findViewById(
                                res.GetId(getBaseContext(), "DVDSettingsContent"))
                                .setVisibility(View.GONE);
                        play();
                    }
                } else if (Id.equals("dvdNeedToBack")) {
                    if (activityForm == 2) {
                        appClose();
                    } else {
                        indexSubtitle = -1;
                        indexChapter = -1;
                        indexAudio = -1;
                        isOptionDialogShowing = false;

                        findViewById(
                                res.GetId(getBaseContext(), "DVDSettingsContent"))
                                .setVisibility(View.GONE);
                        play();
                    }
                }
            }
        };

        btnStart.setOnClickListener(m_btn_clListener);
        btnStop.setOnClickListener(m_btn_clListener);

        findViewById(res.GetId(getBaseContext(), "dvdNonMusicImage"))
                .setOnClickListener(m_btn_clListener);

        path = getIntent().getStringExtra("m_path");
        LogManager.writeDebug("File Path =" + path);
        LogManager.writeDebug("Before  DVD  init" + getIntent().getIntExtra("m_isDVD", 0));
        
        int m_errorcode = 0;
        // "m_isDVDloaded" equal to 1 means the disc is already open. It is reset to -100 so that
        // the next call goes through WrapperDVDInit.
        if(getIntent().getIntExtra("m_isDVDloaded", -100) == 1)
        {
        	getIntent().putExtra("m_isDVDloaded", -100);
        	m_errorcode = 1;
        }
        else
        {
        	m_errorcode = pfplayer.getWrapperObj().WrapperDVDInit(path, 1, ProDVD_DVDInit.isDVDOriginalMenu);
        }
        
        LogManager.writeDebug("After  DVD  init");
        // A negative result closes the activity without building the player controls.
        if (m_errorcode < 0) {
            LogManager.writeDebug("can't load DVD "+m_errorcode);
            appClose();
        } else {
            initComponents();
            dvdServerListView = (ListView) findViewById(res.GetId(
                    getBaseContext(), "ProDVD_ServerList"));
            dvdServerListLayout = (LinearLayout) findViewById(res.GetId(
                    getBaseContext(), "ProDVD_ServerListLayout"));

            // Tapping the list area ends the wait in lowResAnimationRun, which then hides the
            // list.
            dvdServerListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lowResOptions.needExit = true;
                }
            });
            
            dvdServerListView.setOnItemClickListener(this);

            dvdServerListView.bringToFront();

            // With no DLNA servers, the server name is not shown and playback is not started
            // automatically.
            int serverCount = pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(
                    pfplayer.ExecuteCommand.GET_DVD_SERVERS_COUNT, new String[] { "" },
                    DlnaServer.getDlnaConnectionType());
            LogManager.writeDebug("Server Count is " + serverCount);
            if (serverCount > 0) {
                String serverNames[] = new String[serverCount];
                String uuid[] = new String[serverCount];
                // The returned value indexes the active server in serverNames, so it has to lie in
                // 0..serverCount-1 for the lookups below.
                activeServerID = pfplayer.getWrapperObj()
                        .WrapperDLNAGetDVDServerNames(serverNames, uuid, serverCount);
                serverNames = deleteStringPrefix("MovieStreamer", serverNames);
                LogManager.writeDebug("Server Name ====="
                        + serverNames[activeServerID]);
                textViewServerName.setText(serverNames[activeServerID]);

                // Fills in the provider name and the title list for the chosen server.
                setDefaultValue();

                // With the original disc menu playback starts at once instead of waiting for the
                // start button.
                if (ProDVD_DVDInit.isDVDOriginalMenu == 1) {
                    initForDVDPlayback();
                }
            }
        }
    }

/**
 * creating dialog
 */
    protected Dialog onCreateDialog(int id) {
        // Builds each managed dialog once; the framework reuses it and calls onPrepareDialog
        // before each later show.
        Dialog dialog = null;

        switch (id) {
        case DIALOG_BOOKMARK:
        {
            // While it is true, play() refuses to start the DVD; the dismiss listener clears it.
            isBookmarkDialogShowing = true;

            AlertDialog.Builder bookmarksDialogBuilder = new AlertDialog.Builder(this);

            bookmarksDialogBuilder
                    .setPositiveButton(
                            LocalLanguage.getValue("id_7", "Yes"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    LogManager.writeDebug("BOOKMARK DIALOG - click YES");
                                    resumeByBookmark = true;
                                }
                            });
            bookmarksDialogBuilder
                    .setNegativeButton(
                            LocalLanguage.getValue("id_8", "No"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    LogManager.writeDebug("BOOKMARK DIALOG - click NO");
                                    resumeByBookmark = false;
                                }
                            });
            bookmarksDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LogManager.writeDebug("BOOKMARK DIALOG - CANCEL");
                    resumeByBookmark = false;
                }
            });

            LayoutInflater inflater = LayoutInflater.from(this);
            int styleId = res.GetLayoutId(this, "bookmark_dialog");
            View layout = inflater.inflate(styleId, null);

            TextView timeTextView = (TextView) layout.findViewById(res.GetId(this, "PositionTextView"));
            // Both assertions throw when getBookmarkPreview has not run; setFilePath runs it
            // before posting 100.
            Assert.assertNotNull("bookmark dialog time string is NULL", bookmarkPositionTime);
            timeTextView.setText(bookmarkPositionTime);

            ImageView frameImageView = (ImageView) layout.findViewById(res.GetId(this, "FrameImageView"));
            Assert.assertNotNull("bookmark dialog frame Bitmap is NULL", frameBitmap);
            frameImageView.setImageBitmap(frameBitmap);

            ViewGroup.LayoutParams params = frameImageView.getLayoutParams();
            // The image view takes the bitmap's exact size, which getBookmarkPreview has already
            // scaled.
            params.height = frameBitmap.getHeight();
            params.width = frameBitmap.getWidth();
            frameImageView.setLayoutParams(params);

            bookmarksDialogBuilder.setView(layout);

            AlertDialog bookmarksDialog = bookmarksDialogBuilder.create();
            dialog = bookmarksDialog;
            // Yes, No and cancel only set resumeByBookmark. Dismissal follows each of them, passes
            // the choice to the engine and starts playback.
            bookmarksDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isBookmarkDialogShowing = false;
                    LogManager.writeDebug("before WrapperResumeByBookMark(" + resumeByBookmark + ")");
                    pfplayer.getWrapperObj().WrapperResumeByBookMark(resumeByBookmark);
                    LogManager.writeDebug("after WrapperResumeByBookMark(" + resumeByBookmark + ")");
                    LogManager.writeDebug("cal satrtDVDPlayback()");
                    startDVDPlayback();
				}
			});
            break;
        }
        case DTS_AUDIO_NOT_SUPPORT:
        {
            AlertDialog.Builder dtsDialog = new AlertDialog.Builder(this);
            dtsDialog.setPositiveButton(LocalLanguage.getValue("id_9", "OK"),
                    null);
            dtsDialog.setMessage(LocalLanguage.getValue("id_108", "DTS audio is not supported. Please select Dolby Digital audio in menu screen."));
            dialog = dtsDialog.create();
            break;
        }
        case AUDIO_VIDEO_SYNC_PROBLEM:
        {
            AlertDialog.Builder avSyncDialogBuilder = new AlertDialog.Builder(this);
            avSyncDialogBuilder.setPositiveButton(
                    LocalLanguage.getValue("id_7", "Yes"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            isEnableSkipFrameMode = true;
                        }
                    });
            avSyncDialogBuilder.setNegativeButton(
                    LocalLanguage.getValue("id_8", "No"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            isEnableSkipFrameMode = false;
                        }
                    });

            avSyncDialog = avSyncDialogBuilder.create();
            LayoutInflater inflater = getLayoutInflater();
            int audioVideoSyncDialogLayoutId = res.GetLayoutId(this, "audio_video_sync_dlg");
            View layout = inflater.inflate(audioVideoSyncDialogLayoutId, null);
            isCheckSyncEnabled = (CheckBox) layout.findViewById(res.GetId(this, "isCheckSyncEnabled"));
            isCheckSyncEnabled.setText(LocalLanguage.getValue("id_115", "Do not show this message again for this DVD."));
            isCheckSyncEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isSyncChecked = isChecked;
                    LogManager.writeDebug("Sync isChecked " + isSyncChecked);
                }
            });

            String messageText = LocalLanguage.getValue("id_114",
                    "Audio and Video do not sync while play at %d%c.  Do you want to switch to auto sync mode?");
            // "%d%c" becomes the decode percentage and a percent sign, e.g. "at 50%.";
            // getDecodeMode gives -1 when no resolution row applies.
            messageText = messageText.replace("%d%c", Integer.toString(getDecodeMode()) + "%");
            messageText = messageText.replace(". ", ".\n");
            avSyncDialog.setMessage(messageText);
            avSyncDialog.setCanceledOnTouchOutside(false);
            avSyncDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogManager.writeDebug("Sync Problem dialog on DISMISS ");
                    // The dialog stays enabled unless the user both chose auto sync and ticked "do
                    // not show again".
                    isSyncProblemDialogEnabled = !isSyncChecked || !isEnableSkipFrameMode;
                    pfplayer.getWrapperObj().WrapperSyncMessageStatus(isEnableSkipFrameMode, isSyncChecked);
                    // Auto sync restarts at a lower resolution: a single-core ARMv6 under 1000000
                    // kHz, or any single core under 700000 kHz, gets list position 1 (SW 50%), and
                    // everything else position 0 (SW 100%). Example: one core at 600000 kHz gives
                    // position 1.
                    if (isEnableSkipFrameMode) {
                        long oneGHzInKHz = 1000000L;
                        long cpuSpeedKHz = SystemInfo.readCpuSpeed();
                        int coreCount = SystemInfo.getProcessorCoreCount();
                        // slow single-core CPUs skip frames, the rest keep every frame
                        if (coreCount == 1 && cpuSpeedKHz < oneGHzInKHz && cpuSpeedKHz > 0
                                && SystemInfo.CPU_TYPE == SystemInfo.CPU.ARM6) {
                            startPlayWithLowRes(1);
                        } else if (coreCount == 1 && cpuSpeedKHz < 700000L && cpuSpeedKHz > 0) {
                            startPlayWithLowRes(1);
                        } else {
                            startPlayWithLowRes(0);
                        }
                    }
                }
            });

            avSyncDialog.setView(layout);
            dialog = avSyncDialog;
        }
        break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * Runs each time a managed dialog is shown again. For the sync dialog it rebuilds the message
     * for the current resolution and ticks the checkbox again.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        LogManager.writeDebug("Prepare dialog...");
        switch (id) {

        case AUDIO_VIDEO_SYNC_PROBLEM:
            LogManager.writeDebug("Prepare dialog: AUDIO_VIDEO_SYNC_PROBLEM");
            avSyncDialog = (AlertDialog) dialog;
            String messageText = LocalLanguage.getValue("id_114",
                    "Audio and Video do not sync while play at %d%c.  Do you want to switch to auto sync mode?");
            messageText = messageText.replace("%d%c", Integer.toString(getDecodeMode()) + "%");
            messageText = messageText.replace(". ", ".\n");
            avSyncDialog.setMessage(messageText);
            isCheckSyncEnabled.setChecked(true);
            isSyncChecked = true;
            super.onPrepareDialog(id, avSyncDialog);
            break;

        default:
            break;
        }
        super.onPrepareDialog(id, dialog);
    }
    
    
    /**
     * Maps the highlighted row of the resolution list to a percentage: row 0 gives 100, row 1
     * gives 50, row 2 gives 25. Hardware, loading, a missing list or adapter, or any other row
     * gives -1.
     */
    private int getDecodeMode()
    {
        int iDecodeMode = -1;
        LogManager.writeDebug("getDecodeMode...");

        if (isHardwarePlayback || isHardwareLoading)
        {
            LogManager.writeError("Incorrect state for getDecodeMode()");
            return iDecodeMode;
        }

        if (lowResSelection == null)
        {
            LogManager.writeError("lowResSelection ListView in NULL");
            return iDecodeMode;
        }

        TextAdapter adapter = (TextAdapter) lowResSelection.getAdapter();
        if (adapter == null)
        {
            LogManager.writeError("TextAdapter object from lowResSelection ListView in NULL");
            return iDecodeMode;
        }
        int selectedPos = adapter.getSelectedPosition();
        if (selectedPos == 0)
        {
            iDecodeMode = 100;
        }
        else if (selectedPos == 1)
        {
            iDecodeMode = 50;
        }
        else if (selectedPos == 2)
        {
            iDecodeMode = 25;
        }
        return iDecodeMode;
    }
    
    /**
     * True when the engine reports fewer than one connection.
     */
    private boolean isDVDNotWatchingAnyone()
    {
		LogManager.writeDebug("isDVDNotWatchingAnyone() satrted...");
		int connectedUsers = pfplayer.getWrapperObj().WrapperGetConnectionsCount();
		LogManager.writeDebug("WrapperGetConnectionsCount() == " + connectedUsers);
		if(connectedUsers < 1)
		{
			return true;
		}
		return false;
    }

    /**
     * Defaults to the 25% option. Only a screen larger than 480x320 with an unknown (100 kHz or
     * less) or fast (over 819200 kHz) CPU gets AUTO_DETECT. Example: 800x480 at 1000000 kHz gives
     * AUTO_DETECT, while 480x320 stays at 25%.
     */
    private int chooseVideoSoftwareOptimizationFlag()
    {  	
		LogManager.writeDebug("chooseVideoSoftwareOptimizationFlag() satrted...");
		int deviceOptimizationFlag = pfplayer.SoftwareOptimization._25_PERCENT;
		this.windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		this.windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		LogManager.writeDebug("WINDOW SIZE: " + windowWidth + "x" + windowHeight);

		if (windowWidth > 480 || windowHeight > 320)
		{
			long cpuSpeedKHz = SystemInfo.readCpuSpeed();
			// unknown or very fast CPU on a large screen
			if(cpuSpeedKHz <= 100 || cpuSpeedKHz > 819200)
			{
				deviceOptimizationFlag = pfplayer.SoftwareOptimization.AUTO_DETECT;
			}
		}
    	return deviceOptimizationFlag;
    }

    /**
     * Reads the video size and builds the preview. A result below 1 from WrapperGetVideoInfo
     * becomes a NativeErrorException, which setFilePath passes on to its caller.
     */
    private void getBookmarkInfo() throws NativeErrorException
    {
		LogManager.writeDebug("getBookmarkInfo() started...");

    	int retVal = pfplayer.getWrapperObj().WrapperGetVideoInfo(videoInfo);
    	LogManager.writeDebug("WrapperGetBookMarkInfo video size:" + videoInfo[0] + "x" + videoInfo[1]);
    	if (retVal < 1)
    	{
    		throw new NativeErrorException("WrapperGetBookMarkInfo", retVal);
    	}
    	getBookmarkPreview(videoInfo[0], videoInfo[1]);
    }

    /**
     * The preview height is a third of the display height, but no taller than the video; the width
     * follows the video's aspect, and both are rounded down to multiples of 4. Example: display
     * height 480 and video 720x576 give 200x160.
     */
    private void getBookmarkPreview(int videoWidth, int videoHeight) throws NativeErrorException
    {
		LogManager.writeDebug("getBookmarkPreview() started..."+videoWidth+"x"+videoHeight);
		Display display = getWindowManager().getDefaultDisplay();
		double scaleRatio = display.getHeight() / 3.0;
		int scaledHeight = (int) (scaleRatio <= videoHeight ? scaleRatio : (videoHeight));

		int scaledWidth = (int) (scaledHeight * ((double) videoWidth / videoHeight));
		scaledHeight -= (scaledHeight % 4);
		scaledWidth -= (scaledWidth % 4);

		LogManager.writeDebug("getBookmarkPreview at size: " + scaledWidth + "x" + scaledHeight);
		frameBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.RGB_565);

		LogManager.writeDebug("before WrapperGetFirstImage");
		long[] positionTime = new long[1];
		int imageResult = pfplayer.getWrapperObj().WrapperGetFirstImage(frameBitmap.getWidth(), frameBitmap.getHeight(), false, frameBitmap, positionTime);
		LogManager.writeDebug("after WrapperGetFirstImage");
		LogManager.writeDebug("WrapperBookMarkPreview result: " + Integer.toString(imageResult));
		
		if (imageResult < 1)
		{
			throw new NativeErrorException("WrapperGetFirstImage", imageResult);
		}
		
		// positionTime is divided by 1E06 and passed to getTimeString for the dialog label.
		bookmarkPositionTime = LogManager.getTimeString((int) (positionTime[0] / 1E06));
    }

    /**
     * Refreshes the DVD top menu: the provider name goes into srtSubtitleControl, and without the
     * original menu the title list is built with title 1 and chapter 1 selected. No titles, or a
     * failed select on corrupt media, shows the system error box.
     */
    private void setDefaultValue()
    {
        String[] mProviderName = new String[2];
        mProviderName[0] = "";
        LogManager.writeDebug("stage 5");
        pfplayer.getWrapperObj().WrapperDVDGetProviderName(mProviderName);
        try
        {

            // A blank or whitespace-only name clears the label.
            if ((!mProviderName[0].trim().equals("")) && (!mProviderName[0].equals(""))
                    && (mProviderName[0].trim().length() != 0))
            {
                srtSubtitleControl.setText(mProviderName[0]);
            }
            else
                srtSubtitleControl.setText("");

        }
        catch (Exception e)
        {
            LogManager.writeDebug(" DVDGET ProviderName " + e.getMessage());
        }

        if (ProDVD_DVDInit.isDVDOriginalMenu == 1)
        {
            findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setVisibility(View.GONE);
        }
        else
        {
            int dvdTitlesCount = pfplayer.getWrapperObj().WrapperDVDGetTitlesCount();
            LogManager.writeDebug("  ============pfplayer.getWrapperObj().WrapperDVDGetTitlesCount() ===" + dvdTitlesCount);

            if (dvdTitlesCount > 0)
            {
                if (pfplayer.getWrapperObj().WrapperDVDSelectTitle(0) >= 0)
                {
                    pfplayer.getWrapperObj().WrapperDVDSelectChapter(0);
                    LogManager.writeDebug("stage 3");
                    items = new String[dvdTitlesCount];
                    for (int i = 0; i < dvdTitlesCount; i++)
                    {
                        items[i] = LocalLanguage.getValue("id_62", "Title") + " " + String.valueOf(i + 1) + " [" + LogManager.getTimeString(pfplayer.getWrapperObj().WrapperDVDGetDuration(i)) + "]";
                    }

                    setTitleInfo(LocalLanguage.getValue("id_62", "Title") + " " + "1",
                            LogManager.getTimeString(pfplayer.getWrapperObj().WrapperDVDGetDuration(0)));

                    LogManager.writeDebug("stage 4");
                    TextItemsAdapter adapter = new TextItemsAdapter(
                            ProDVD_SmartMobileMoviePlayer.this,
                            items);
                    dvdControlListView.setAdapter(adapter);
                    ((TextItemsAdapter) dvdControlListView.getAdapter()).setSelectedChanged(0, itemsFontSize);
                    selectedObject = DVDOptions.Title;
                    LogManager.writeDebug("stage 6");
                }
                else
                {
                    LogManager.writeDebug("stage 1");
                    if (pfplayer.getWrapperObj().WrapperIsMediaCorrupted() == 1)
                    {
                        LogManager.writeDebug("stage 2");
                        showDialogBox(1);
                    }
                }
            }
            else
            {
                showDialogBox(1);
            }
        }
    }

    /**
     * Shows the selected title's name and duration in the DVD top menu.
     */
    private void setTitleInfo(String TitleName, String Duration)
    {
        TextView tCurrentName = (TextView) findViewById(res.GetId(getBaseContext(), "selectedtitleName"));
        tCurrentName.setText(TitleName);
        TextView tCurrentDuration = (TextView) findViewById(res.GetId(getBaseContext(), "selectedtitleDuration"));
        tCurrentDuration.setText(Duration);
    }

    /**
     * Looks for external subtitles beside a local file, trying name.srt, then name.smi, then
     * name.idx together with name.sub, and uses the first one found; DLNA video asks the server
     * instead. Example: /sdcard/a.mp4 is checked as /sdcard/a.srt, /sdcard/a.smi and
     * /sdcard/a.idx.
     */
    private void SrtSubtitleTools()
    {
        LogManager.writeDebug("bEGIN SrtSubTitle ");
        if (!isDVD)
        {
            if (subtitleBrowser != null)
            {
                subtitleBrowser.setVisibility(View.GONE);
            }
            if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO)
            {
                selectSubtitleThrough(-1, "");
            }
            else
            {
                String m_Name;
                // The playlist path is used when the index is in range; otherwise the intent path
                // is used.
                if (mediaItemsOptions != null && cursorDirection.currentMovieIndex < mediaItemsOptions.size())
                    m_Name = mediaItemsOptions.get(cursorDirection.currentMovieIndex).fullPath;
                else
                    m_Name = path;
                // srtParams is reset first so a subtitle from the previous file does not carry
                // over.
                subtitle.srtParams = null;
                if (m_Name.lastIndexOf(".") >= 0)
                {
                    m_Name = m_Name.substring(0, m_Name.lastIndexOf("."));
                    if (subtitleBrowser != null)
                    {
                        subtitleBrowser.setVisibility(View.GONE);
                    }
                    try
                    {
                        File file = new File(m_Name + ".srt");
                        if (file.exists())
                        {
                            subtitle.srtParams = new SubtitleParams();
                            subtitle.srtParams.disableSubtitle = false;
                            subtitle.srtParams.subtitleFilePath = m_Name + ".srt";
                            subtitle.srtParams.subtitleType = SubtitleParams.SRT_SUBTITLE;

                            subtitle.SetFilePath(m_Name + ".srt");
                            if (subtitleBrowser != null)
                            {
                                subtitleBrowser.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                        else
                        {
                            LogManager.writeDebug("can't create TextSubtitle ");
                            if (subtitleBrowser != null)
                            {
                                subtitleBrowser.setVisibility(View.GONE);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        LogManager.writeDebug("Error text = " + e.getMessage());
                        if (subtitleBrowser != null)
                        {
                            subtitleBrowser.setVisibility(View.GONE);
                        }
                    }
                    try
                    {
                        File file = new File(m_Name + ".smi");
                        if (file.exists())
                        {
                            subtitle.srtParams = new SubtitleParams();
                            subtitle.srtParams.disableSubtitle = false;
                            subtitle.srtParams.subtitleFilePath = m_Name + ".smi";
                            subtitle.srtParams.subtitleType = SubtitleParams.SMI_SUBTITLE;

                            if (subtitleBrowser != null)
                            {
                                subtitleBrowser.setVisibility(View.VISIBLE);
                            }

                            subtitle.SetFilePath(m_Name + ".smi");
                            return;
                        }
                        else
                        {
                            LogManager.writeDebug("can't create TextSubtitle ");
                            if (subtitleBrowser != null)
                            {
                                subtitleBrowser.setVisibility(View.GONE);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        LogManager.writeDebug("Error text = " + e.getMessage());

                        if (subtitleBrowser != null)
                        {
                            subtitleBrowser.setVisibility(View.GONE);
                        }
                    }
                    try
                    {
                        File file = new File(m_Name + ".idx");
                        if (file.exists())
                        {
                            File file2 = new File(m_Name + ".sub");

                            // An .idx without its .sub is ignored.
                            if (!file2.exists())
                            {
                                return;
                            }
                            vobSubRender.setVobFilePath(m_Name, 0L, 0);
                            vobSubRender.initVobSub(viewForSubtitle);
                        }
                        else
                        {
                            LogManager.writeDebug("has no VubSub subtitle= ");
                        }
                    }
                    catch (Exception e)
                    {
                        LogManager.writeDebug("Error text = " + e.getMessage());
                    }
                    LogManager.writeDebug("End Subtitle Function\n");
                }
            }
        }
    }

    /**
     * Sets the resolution button icon for hardware, auto sync, or the engine's current 100/50/25
     * setting read from codec parameter 1, and moves the list highlight to match (-1 when there is
     * no match).
     */
    void changeLowResImage()
    {
    	int codecTagParamEnabling = 1;
        if (isHardwarePlayback)
        {
            infoLowRess.setImageResource(res.GetDrawable(getBaseContext(), "btn_hw"));
        }
        else
        {
	        int[] activeOptions = new int[2];
	        pfplayer.getWrapperObj().WrapperGetCodecTagParams(codecTagParamEnabling, activeOptions);
	        int state = -1;
	        if(isEnableSkipFrameMode)
	            {
	                infoLowRess.setImageResource(res.GetDrawable(getBaseContext(), "btn_sw_auto"));
	            }
	            else
	            {
	                if (activeOptions[0] == 100)
	                {
	                    state = 0;
	                    infoLowRess.setImageResource(res.GetDrawable(getBaseContext(), "btn_sw_three"));
	                }
	                else if (activeOptions[0] == 50)
	                {
	                    state = 1;
	                    infoLowRess.setImageResource(res.GetDrawable(getBaseContext(), "btn_sw_two"));
	                }
	                else if (activeOptions[0] == 25)
	                {
	                    state = 2;
	                    infoLowRess.setImageResource(res.GetDrawable(getBaseContext(), "btn_sw_one"));
	                }
	                else
	                {
	                    LogManager.writeError("UNDEFINED State in changeLowResImage!!!");
	                }
	            }
	            ((TextAdapter) lowResSelection.getAdapter()).setLowResPos(state);
        }
    }

    /**
     * Substitutes 1000 for the enter animation id and keeps the exit animation.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim)
    {
        super.overridePendingTransition(1000, exitAnim);
    }
	
	/*********************************************************************************
	* Method Name : initComponents
	* Description : initializes the player's views, listeners, renderers and
	* 			  : starts the playback engine for the selected file.
	* Parameters  : no parameter
	* Return      : it nothing returns
	*********************************************************************************/
	void initComponents() {
		// Called once per layout from onCreate (files) or initControlsForDVD (DVDs); every control
		// that other methods use is found and wired here.
		LogManager.writeDebug("Begin initComponents");
		if (isDVD == true) {
			//check equalizerWrapper is created. 
			//if not created equalizer object. avoid double creating.
			if (equalizerWrapper == null) {
				equalizerWrapper = new EqualizerWrapper();
			}
			frameBitmap=null;
		}

		getWindow().setFormat(PixelFormat.TRANSPARENT); 
		bufferingInfo=(TextView) findViewById(res.GetId(getBaseContext(), "bufferingText"));
		
		isPlaying=false;
		isSwitchingMovie=false;
		// Fresh state holders; the touch and seek listeners below lock on syncState and
		// changeTime.
		cursorDirection=new CursorProperty();
		syncState=new syncclass(); 
		
		changeTime=new ChangeTime();
		vobSubRender=new ProDVD_VobSubRenderer();
		
		// ********************************************************************************
		// Begin create control components for player
		// played button 
		imgPlayPause = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iPlayAndPause"));
		// back button
		imgBack = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iBack"));
		
		// next button
		imgNext = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iNext"));
		// stop button
		imgStop = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iStop"));
				
		// change button
		iChange = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iChange"));
		// textView for current time
		tCurrentTime = (TextView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_tCurrentTime"));
		// media info for player.
		
		imgMediaInfo = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iMovieInfo"));
		
		// panel for controll's layout
		panelControls = (LinearLayout) findViewById(res.GetId(
				getBaseContext(), "ProDVD_panel_control"));
		topControl = (RelativeLayout) findViewById(res.GetId(
				getBaseContext(), "ProDVD_topcontrol"));
		
		infoLowRess = (ImageView) findViewById(res.GetId(getBaseContext(),"ProDVD_info_LowRess"));
		infoLowRess.setOnClickListener(this);
		// end control componetnts 
		// ********************************************************************************
		
		// audio valume bar for player
		volumeSeekBar = (VerticalSeekBar) findViewById(res.GetId(getBaseContext(),
				"ProDVD_AudioSeekBar"));
		
		// media info
		imgMediaInfo.setOnClickListener(this);
		
		isPlaying=false;
		audioRender=new AudioRenderer();
		subtitle =new ProDVD_Subtitle();
		viewForDrawing = (GLPanel) findViewById(res.GetId(getBaseContext(),
												"ProDVD_surfaceVIew"));	
		viewForSubtitle = (Panel)findViewById(res.GetId(getBaseContext(), "ProDVD_surfaceVIewForSubTitle"));
		viewForHardware = (Panel)findViewById(res.GetId(getBaseContext(), "ProDVD_surfaceForHardware"));
		
		dlnaLoadingProgress= (ProgressBar)findViewById(res.GetId(getBaseContext(), "ProDVD_DLNA_Loading"));
		
		// RGBA_8888 gives the subtitle surface an alpha channel, unlike the RGB_565 video surface
		// set further down.
		viewForSubtitle.getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		viewForSubtitle.getHolder().setFormat(PixelFormat.RGBA_8888);
		videoRender = new VideoRenderer(viewForDrawing);
	
		// aspect ratio button
		imgAspectRatio = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_AspectRatio"));
		imgAspectRatio.setOnClickListener(this);
		
		// add listeners for buttons of Controlls Panel.
		imgPlayPause.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		iChange.setOnClickListener(this);
		imgNext.setOnClickListener(this);
		imgStop.setOnClickListener(this);
		optionDialog=(RelativeLayout)findViewById(res.GetId(getBaseContext(),
				"ProDVD_OptionDialog"));
		optionDialog.setVisibility(View.GONE);
		
		isMediaInfoShowing=false;
		
		controlView = (ListView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_listitems"));
		
		subtitleBrowser=(WebView)findViewById(res.GetId(getBaseContext(), "ProDVD_SubtitleBrauser"));
		
		lowResSelection=(ListView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_LowResList"));
		lowResLayout=(LinearLayout) findViewById(res.GetId(getBaseContext(),
				"ProDVD_LowResLayout"));
		lowResSelection.setOnItemClickListener(this);
		// Row order matches getDecodeMode and startPlayWithLowRes: 0 is 100%, 1 is 50%, 2 is 25%.
		lowResSelection.setAdapter(new TextAdapter(ProDVD_SmartMobileMoviePlayer.this,new String[]{"SW 100%","SW 50%","SW 25%"},null));
		
	
		if (isDVD==false) {
			// Subtitle text only reaches the view through loadData; scripts, plugins, extra
			// windows and zoom are turned off.
			subtitleBrowser.getSettings().setJavaScriptEnabled(false);
			subtitleBrowser.setScrollContainer(false);
			
			
			if(Build.VERSION.SDK_INT>=14){
				subtitleBrowser.getSettings().setBuiltInZoomControls(true);
				subtitleBrowser.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			}else {
				subtitleBrowser.getSettings().setBuiltInZoomControls(false);
			}
			subtitleBrowser.setVerticalScrollBarEnabled(false);
			subtitleBrowser.setHorizontalScrollBarEnabled(false);
			subtitleBrowser.setScrollbarFadingEnabled(false);
			subtitleBrowser.getSettings().setBlockNetworkLoads(false);
			subtitleBrowser.getSettings().setBlockNetworkImage(false);
			subtitleBrowser.getSettings().setLoadsImagesAutomatically(false);
			subtitleBrowser.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			subtitleBrowser.getSettings().setPluginsEnabled(false);
			subtitleBrowser.getSettings().setSupportMultipleWindows(false);
			subtitleBrowser.getSettings().setSupportZoom(false);
			subtitleBrowser.getSettings().setSavePassword(false);
			subtitleBrowser.setWebChromeClient(new WebChromeClient() {
			  @Override
			  public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				  LogManager.writeDebug(message + " -- From line "
	                         + lineNumber + " of "
	                         + sourceID);
				  super.onConsoleMessage(message, lineNumber, sourceID);
			   }
			});
			
			subtitleBrowser.clearCache(true);
			subtitleBrowser.clearHistory();
			subtitleBrowser.setKeepScreenOn(true);
			subtitleBrowser.setWebViewClient(new WebViewClient() {
				
			  @Override
			  public void onReceivedError(WebView view, int errorCode,
		                                  String description, String failingUrl) {
				  // On a load error the view is blanked instead of showing an error page.
				  view.loadData("", "text/html", "UTF-8");
				  LogManager.writeDebug("WebView Error Code =" + errorCode);
			   }
			  
			  @Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true stops any link inside the subtitle text from loading a page.
					return true;
				}
			});			
			subtitleBrowser.setBackgroundColor(Color.argb(0, 0, 0, 0));
		}else {
			try {
				subtitleBrowser.setBackgroundColor(Color.argb(0, 0, 0, 0));
				subtitleBrowser.setVisibility(View.GONE);
				subtitleBrowser.setEnabled(false);
				subtitleBrowser.clearFormData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		controlView.setOnItemClickListener(this);
		
		// Z-order: hardware and software video sit at the bottom, and the subtitle surface goes on
		// top of everything.
		viewForHardware.setZOrderMediaOverlay(false);
		viewForHardware.setZOrderOnTop(false);		
		viewForSubtitle.setZOrderOnTop(true);
		viewForSubtitle.setZOrderMediaOverlay(true);

		viewForDrawing.setZOrderMediaOverlay(false);
		viewForDrawing.setZOrderOnTop(false);
		
		//set listener for SeekBar
		videoSeekBar = (MediaSeekBar) findViewById(res.GetId(
				getBaseContext(), "ProDVD_SeekBar"));
		videoSeekBar.setThumbOffset(1);
		videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Lifting the finger clears both drag flags. The software seek itself
						// happens in the touch listener's ACTION_UP below.
						synchronized (changeTime) {
							changeTime.isClickTouch=false;
						}
					    synchronized(syncState ){
							syncState.isTouch=false;
						 }
						
					    if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO &&
									isHardwareLoading) {
								}
					}
					public void onStartTrackingTouch(SeekBar seekBar) {
						
						synchronized (changeTime) {changeTime.isClickTouch=true;}
						synchronized (syncState ) { syncState.isTouch=true;}
						
					    if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO &&
									isHardwareLoading) {
						}
					}

					public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
						
						if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO &&
								isHardwareLoading) {
							}else {
						// Software playback: dragging only previews the target time in the label,
						// e.g. progress 400 of max 800 previews the midpoint of the duration.
						if ( changeTime.isClickTouch&&!isHardwarePlayback) {
							long[] indicator=new long[2];
							double temp=(double) progress/seekBar.getMax();
							indicator[0]=changeTime.currentPositionInfo[0];
							indicator[1]=(long) (indicator[0]*temp);							
							if (indicator[0]>0) {
								String text=LogManager.getTimeString((int)(indicator[1]/changeTime.elapsed) );
								text+="/"+LogManager.getTimeString((int)(indicator[0]/changeTime.elapsed));
									tCurrentTime.setText(text );
							}						
						}else {
							// for hardware
							 if( changeTime.isClickTouch&& isHardwarePlayback&& hardwarePlayer!=null ) {
								 // Hardware playback seeks on every change to duration × progress
								 // / max in milliseconds, e.g. 600000 ms at 200 of 800 seeks to
								 // 150000 ms. Subtitles follow, and the label shows the target in
								 // seconds.
								 double duration=hardwarePlayer.getDuration();
								 duration*=progress;
								 duration/=seekBar.getMax();								 
								 hardwarePlayer.seekTo( (int)duration);
								 videoRender.seekTo();
								 vobSubRender.seekTo();
								 if (subtitle.srtParams!=null) {
									subtitle.seekTo((long)duration);
									subtitleBrowser.loadData("", "text/html", "UTF-8");
								 }
								 duration/=1000.0;
								 tCurrentTime.setText(LogManager.getTimeString((int)duration)	);
							 }
						}
						}
					}
		});
				
		videoSeekBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				
				boolean processedEvent = false;

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					break;

				case MotionEvent.ACTION_UP:

					// Software seek on release: target = duration × progress / max, in engine
					// units. When the bar is at its end, a file is stopped instead of seeked.
					if ( changeTime.isClickTouch && !isHardwarePlayback ) {
						processedEvent = true;
					
						videoRender.seekTo();
						double temp=changeTime.currentPositionInfo[0];
						temp*=videoSeekBar.getProgress();
						temp=(temp)/videoSeekBar.getMax();
						long seek=(long) (temp);
						if (isDVD==false &&  (videoSeekBar.getProgress() >= videoSeekBar.getMax())) {
							stop();
							break;
						}
						LogManager.writeDebug("duration: " + changeTime.currentPositionInfo[0] +"   seek:  "+seek);
						LogManager.writeDebug("Before WrapperSeekPosition "+ seek);
						pfplayer.getWrapperObj().WrapperSeekPosition( seek);
						LogManager.writeDebug("After WrapperSeekPosition" + "\n");
						
						// Divided by 1000 for the subtitle renderers, the same millisecond scale
						// the hardware path uses, and by 1000 again for the seconds label.
						temp/=1000.0;
						vobSubRender.seekTo();
						if(subtitle.srtParams!=null ){
							subtitle.seekTo((long)temp);
							subtitleBrowser.loadData("", "text/html", "UTF-8");
						}
						
						temp=(temp/1000);
						LogManager.writeDebug("Set time to TextView: " + (int)temp);
						tCurrentTime.setText(LogManager.getTimeString((int)temp));
						synchronized (changeTime) {
							changeTime.isClickTouch=false;
						}
					}

					break;

				case MotionEvent.ACTION_CANCEL:
					LogManager.writeDebug("SeekBar ACTION_CANEL");	
					synchronized (changeTime) {changeTime.isClickTouch=false;}
					processedEvent = true;
										
					break;

				}

				return processedEvent;
			}
		});

		// The seek bar's range is the display width, so each pixel of drag is one step.
		videoSeekBar.setMax(getWindowManager().getDefaultDisplay().getWidth());

		isHardwarePlayback = false;

		if (!isDVD) {
			// Called when the hardware surface is ready. Software playback hides it; hardware sets
			// up the renderer at the engine's size, or at the surface size when the engine
			// reported 10 px or less, and plays.
			viewForHardware.SetOnPlay(new OnMuviePlay() {
				public void MediaPlay(int width, int height) {
					LogManager.writeDebug("m_ViewForHardware        SetOnPlay");
					if (!isHardwarePlayback) {
						viewForHardware.setVisibility( View.INVISIBLE ) ;
					} else if (!isPlaying) {
							LogManager
									.writeDebug("Playing Video --------------");
							int res;
							if ((videoInfo[0]>10)&&(videoInfo[1]>10)) {
								res = videoRender.initVideoRenderer(videoInfo[0], videoInfo[1]);
							}
							else {
								res = videoRender.initVideoRenderer(width, height);
							}
							if (res < 0) {
								appClose();
							} else {
								
								LogManager.writeDebug("play MediaPlay 1");
								play();
								updateTextFileName();
							}
						}
				}
			});

			// Software surface ready: posts 35 to hide it under hardware playback, or 304 to set
			// up rendering and play when nothing is playing.
			viewForDrawing.SetOnPlay(new OnMuviePlay() {
										public void MediaPlay(int width,int height) {
											LogManager.writeDebug("Drawing---Play Video ");
											if (isHardwarePlayback) {
												ProDVD_SmartMobileMoviePlayer.this.handler.sendEmptyMessage(35);
											} else {													
												if (!isPlaying)	{													
													ProDVD_SmartMobileMoviePlayer.this.handler.sendEmptyMessage(304);
												}
											}
										}});
			
			
			// <set addition parameters >
			path = getIntent().getStringExtra("m_path");		
			
			String m_packPath ="/data/data/"+getPackageName()+"/lib/";

			int m_Index;
			LogManager.writeDebug("Call to pfplayer");
			
			// A negative engine mode from the media state stops the setup here; the rest of this
			// method is skipped.
			if((m_Index=mediaState.getStateForPlayerEngine())< 0 ) {			
				return;
			}
			
			LogManager.writeDebug("Begin WrapperSetFilePath");
			pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0,
					m_packPath);
			LogManager.writeDebug("after SetEnvParams");
			
			
			// DLNA video skips WrapperSetFilePath here; error is set to 1 so the check below
			// passes.
			if (mediaState.getStateMedia() != MediaState.DLNA_VIDEO) {
				LogManager.writeDebug("before SetFilePath " + path);
				error = pfplayer.getWrapperObj().WrapperSetFilePath(path,
						m_Index, softOptimizationFlag, 1, 0);
				LogManager.writeDebug("after SetFilePath " + error);
			}else {
				error=1;
			}		
			LogManager.writeDebug("End WrapperSetFilePath");
			
			//if exucute player has errors
			if (error < 0) {
				if (error == pfplayer.PlayerEngine.UNSUPPORTED_MEDIA_TYPE) {
					Toast.makeText(
							this,
							LocalLanguage.getValue("id_12",
									"Unsupported media type. Cannot play."),
							Toast.LENGTH_SHORT).show();
				} else if (error == pfplayer.PlayerEngine.FILE_NOT_AVALIBLE) {
					Toast.makeText(
							this,
							LocalLanguage.getValue("id_13",
									"File is not available. Cannot play."),
							Toast.LENGTH_SHORT).show();
				}
				if (isDVD == false) {
					LogManager.writeDebug("before WrapperStop set file path error");
					pfplayer.getWrapperObj().WrapperStop();
					LogManager.writeDebug("after  WrapperStop set file path error");
				}

				appClose();
				return;
			}

			int[] value = new int[2];
			pfplayer.getWrapperObj().WrapperGetCodecTagParams(
					4, value);
			if (value[0] == 1) {
				videoSeekBar.setEnabled(true);
			} else {
				videoSeekBar.setEnabled(false);
			}		
			//get playing status
			LogManager.writeDebug("Before GetPlaybackStatus ");

			int val = pfplayer.getWrapperObj().WrapperGetPlaybackStatus(
					Build.MODEL);

			LogManager.writeDebug("After GetPlaybackStatus value is : " + val);
			
			// Status 0 or below ends file playback; FIRST_TRY_HW sends the file to MediaPlayer
			// first.
			if (val <= 0) {
				if (val == pfplayer.PlayerEngine.UNSUPPORTED_MEDIA_TYPE) {
					Toast.makeText(
							this,
							LocalLanguage.getValue("id_12",
									"Unsupported media type. Cannot play."),
							Toast.LENGTH_SHORT).show();
				}
				if (isDVD == false) {
					LogManager
							.writeDebug("before WrapperStop set file path error");
					pfplayer.getWrapperObj().WrapperStop();
					LogManager.writeDebug("after  WrapperStop set file path error");
				}
				appClose();
				return;
			}
			// The playlist index of the opened file comes from "m_ActiveIndex", default 0.
			cursorDirection.currentMovieIndex = getIntent().getIntExtra("m_ActiveIndex", 0);

			if (val == pfplayer.PlayerEngine.FIRST_TRY_HW) {
				isHardwarePlayback = true;
			} 
			
			
			error=pfplayer.getWrapperObj().WrapperGetVideoInfo( videoInfo);
			videoRender.setSubTitlePanel(viewForSubtitle, isDVD);
			
			subtitleBrowser.setOnClickListener(this);
			// Lets the user drag the subtitle text vertically. ACTION_DOWN sets cancelchangeText
			// to 10, and UP or CANCEL may clear the text and toggles the seek buttons through
			// showManualControls.
			subtitleBrowser.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					RelativeLayout.LayoutParams prm= (RelativeLayout.LayoutParams)v.getLayoutParams();
					if (subtitle!=null&&subtitle.srtParams!=null) {	
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:{	
							// for changed position	
							cursorDirection.lastToachX= event.getX();
							cursorDirection.lastToachY=event.getY();
							if (subtitle!=null&&subtitle.srtParams!=null) {
								subtitle.srtParams.cancelchangeText=10;	
							}
							break;
						}
						case MotionEvent.ACTION_MOVE:{
							// Movement is applied only once the finger is 5 px or more away
							// horizontally from the press. The new top margin is the raw Y minus
							// the view height, and it is kept between 40 px and the window height
							// minus that height.
							boolean isHorisontal=Math.abs(event.getX()-cursorDirection.lastToachX)<5;
							if ( isHorisontal==false) {
								prm.topMargin=(int)event.getRawY()-v.getHeight();
								if ( prm.topMargin>=40 && prm.topMargin<windowHeight-v.getHeight()) {
									v.setLayoutParams(prm);
									if (leftClick.getVisibility()==View.VISIBLE) {
										changePositionManualSeek(prm.topMargin);
									}
									if (subtitle.srtParams!=null&&!subtitle.srtParams.isPositionChanged) {subtitle.srtParams.isPositionChanged=true;}
								}
							}
							break;
						}
						case MotionEvent.ACTION_UP:{
							v.setFocusable(false);
							if( subtitle.srtParams!=null&& subtitle.srtParams.cancelchangeText<10){
								updateBrowser("", "");
							}
							showManualControls(event,prm.topMargin);
							break;
						}
						case MotionEvent.ACTION_CANCEL:{
							v.setFocusable(false);
							v.setFocusable(false);
							if( subtitle.srtParams!=null&& subtitle.srtParams.cancelchangeText<10){
								updateBrowser("", "");
							}
							showManualControls(event,prm.topMargin);
							break;
						}						

						}
					}
					return false;
				}
			});
			
			SrtSubtitleTools();
			

		}

		streamCount = 2;
		
		// Shared by the three surfaces and the root layout. Down shows the controls or restarts
		// their countdown and forwards DVD-menu touches; move drives DVD-menu drags, VobSub
		// repositioning or the volume swipe; up and cancel go to checkTouchEvent.
		View.OnTouchListener toachEvent=new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (cursorDirection != null) {
						LogManager.writeDebug("ACTION_DOWN");	
						cursorDirection.lastToachX =cursorDirection.currentToachX =event.getX();
						cursorDirection.audioValumeY = cursorDirection.lastToachY = cursorDirection.currentToachY = event.getY();
						
						if ( isDVD
								&& pfplayer.getWrapperObj()
										.WrapperDVDIsMenuShowing() == 1 && dlnaLoadingProgress.getVisibility()!=View.VISIBLE && isPlaying) {
							LogManager.writeDebug("before WrapperTouchMove()");
							pfplayer.getWrapperObj().WrapperTouchMove(
									(int) event.getX(), (int) event.getY(),
									viewForDrawing.getWidth(),
									viewForDrawing.getHeight());
							LogManager.writeDebug("after WrapperTouchMove()");
							cursorDirection.isMove = false;
						}
						// A press on the VobSub image leaves the controls as they are.
						if ( vobSubRender.isExists()
								&& vobSubRender.checkCordinats(event.getX(),
										event.getY())) {
							break;
						}
						if (topControl != null && topControl.getVisibility() != View.VISIBLE) {
							changeControlsVisible(View.VISIBLE);		
							 syncState.hideOnNextTap=false;
						}else { syncState.secondsLeft=( syncState.maxSecond);	}
						synchronized (syncState) {
							syncState.isTouch=true;
						}		
					}
					break;
				}
				case MotionEvent.ACTION_UP: {		
					LogManager.writeDebug("ACTION_UP");					
					checkTouchEvent(event);
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					if (cursorDirection!=null) {					
						if (isDVD&& pfplayer.getWrapperObj().WrapperDVDIsMenuShowing() == 1&& dlnaLoadingProgress.getVisibility()!=View.VISIBLE&&isPlaying){
								deltaX=event.getX()-cursorDirection.currentToachX;
								deltaY=event.getY()-cursorDirection.currentToachY;							
							if((Math.abs(deltaX)>delta)||(Math.abs(deltaY)>delta)){								
								LogManager.writeDebug("before WrapperTouchMove");
								int val = pfplayer
										.getWrapperObj()
										.WrapperTouchMove(
												(int) event
														.getX(),
												(int) event
														.getY(),
												viewForDrawing
														.getWidth(),
												viewForDrawing
														.getHeight());			
								LogManager.writeDebug("after WrapperTouchMove " + val);
								if (cursorDirection.isMove == false)
									cursorDirection.isMove = (val == 1);
								cursorDirection.currentToachX =event.getX();
								cursorDirection.currentToachY = event.getY();
							}
						} else{	
							// Volume swipe: step = max × distance × 2 / window height, or the full
							// range past 80% of the height. Example: max 15, height 480 and 40 px
							// up give 2 steps; upward raises the volume.
							int differents=(int) Math.abs(event.getY()-cursorDirection.audioValumeY); 	
							//verify subtitle is selected for changes position
							if(vobSubRender.isExists()  &&vobSubRender.isSelectedForChange()) {	
								if(differents>4) {
									vobSubRender.changePosition(event.getY()-cursorDirection.audioValumeY);
									cursorDirection.audioValumeY = event.getY();
									changePositionManualSeek(vobSubRender.getTopPosition());
								}
								break;
							}	
							if (isDVD) {
								LogManager.writeDebug("before WrapperDVDIsMenuShowing check ");
								int val = pfplayer.getWrapperObj()
												.WrapperDVDIsMenuShowing();

								LogManager.writeDebug("after WrapperDVDIsMenuShowing check " + val);
								if (val == 1) {
									break;
								}
							}
							int temp=volumeSeekBar.getMax();
							temp=  (temp*differents*2)/windowHeight;
							if (differents>(0.8*windowHeight) ) {
								temp=volumeSeekBar.getMax();
							}
						
							if (volumeSeekBar.getVisibility() == View.GONE) {
								volumeSeekBar.setVisibility(View.VISIBLE);
							}
							if (cursorDirection.audioValumeY > event.getY()) {
								if (volumeSeekBar.getProgress() < volumeSeekBar
										.getMax()) {
									volumeSeekBar
											.incrementProgressBy(temp);
								}
							} else {
								if (volumeSeekBar.getProgress() > 0) {
									volumeSeekBar
											.incrementProgressBy(-temp);
								}
							}
							// The reference point moves only after a non-zero step, so small
							// movements add up until they make a step.
							if (temp!=0) {
								cursorDirection.audioValumeY = event.getY();						
							}							
						}
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					LogManager.writeDebug("ACTION_CANEL");					
					checkTouchEvent(event);
					break;
				}
				
				}
				return false;
			}
		};
		viewForDrawing.setOnTouchListener(toachEvent);
		viewForDrawing.setOnClickListener(ProDVD_SmartMobileMoviePlayer.this);
		
		viewForSubtitle.setOnTouchListener(toachEvent);
		viewForSubtitle.setOnClickListener(ProDVD_SmartMobileMoviePlayer.this);
	
		viewForHardware.setOnTouchListener(toachEvent);
		viewForHardware.setOnClickListener(ProDVD_SmartMobileMoviePlayer.this);
		
		viewForDrawing.setTag("Surface");
		viewForSubtitle.setTag("Surface");
		viewForHardware.setTag("Surface");
		
		View  linearLayout=findViewById(res.GetId(
				getBaseContext(), "ProDVD_MoviePlayRootLayout"));
		linearLayout.setOnTouchListener(toachEvent);
		
		linearLayout.setOnClickListener(this);
		linearLayout.setTag("Surface");

		
		LogManager.writeDebug("Start Srt Subtitle \n");

		srtSubtitleControl = (TextView)findViewById(res.GetId(getBaseContext(), "ProDVD_srtSubtitleControl"));
		srtSubtitleControl.setVisibility(View.VISIBLE);

		viewForDrawing.getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		viewForDrawing.getHolder().setFormat(PixelFormat.RGB_565);

		videoRender.setOnPlayingEndDecectListener(this);
		audioRender.setOnPlayingEndDecectListener(this);

		SetStyleOfControls();
		if( !isDVD){
		changeLowResImage();
		showPerformanceMessage();
		
		// The static listener lets the text subtitle renderers push text here, which updateBrowser
		// loads into the WebView.
		SrtSmiSubtitleRenderer.listener = new UpdateDataListener() {
			
			@Override
			public void OnUpdateDataListener(String str,String type) {
				updateBrowser(str,type);				
			}
		};
		}
		LogManager.writeDebug("End initComponents\n");
	}

	/**
	 * Switches from the top menu to playback. It disables the title button, sets up the renderer
	 * at the DVD's size, sizes the subtitle panel from codec parameter 2 (falling back to the
	 * video size), turns keep-screen-on back on and plays.
	 */
	private void startDVDPlayback() {
		LogManager.writeDebug("StartDVDPlayback started");
		titleSelection.setEnabled(false);
		error = pfplayer.getWrapperObj().WrapperGetVideoInfo(
				videoInfo);
		videoRender.initVideoRenderer(videoInfo[0], videoInfo[1]);
		activityForm = 1;
		videoSeekBar.setProgress(0);
		findViewById(res.GetId(getBaseContext(), "DVDSettingsContent"))
				.setVisibility(View.GONE);

		// StackOverflowError is caught along with exceptions, so a failure to set these images
		// does not prevent playback from starting.
		try {
			btnStop.setImageResource(res.GetDrawable(getBaseContext(),
					"music_return_icon"));
			findViewById(res.GetId(getBaseContext(), "DVDSettingsContent"))
					.setBackgroundResource(
							res.GetDrawable(getBaseContext(),
									"background_sh_alpha"));

			dvdContent.setBackgroundResource(res.GetDrawable(
					getBaseContext(), "background_menu_alpha"));

		} catch (StackOverflowError e) {
			System.gc();
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}
		viewForHardware.setVisibility(View.GONE);
		videoRender.setSubTitlePanel(viewForSubtitle, isDVD);
		changeLowResImage();
		int[] videoSize = new int[2];
		if (pfplayer.getWrapperObj().WrapperGetCodecTagParams(
				2, videoSize) < 0) {
			LogManager.writeDebug("Errrrrrrrrrrrrrrrror Text --------------");
			videoSize[0] = videoInfo[0];
			videoSize[1] = videoInfo[1];
		}
		viewForSubtitle.setSize(videoSize[0], videoSize[1]);
		changeTime.elapsed = 1000 * 1000;
		syncState.hideOnNextTap = true;
		getFullVideoSize();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
			lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			lp.screenBrightness = 255.0f;
		}
		getWindow().setAttributes(lp);
		LogManager.writeDebug("play startDVDPlayback");
		play();
	}

	/**
	 * Returns from playback to the DVD top menu and refreshes it; with the original disc menu the
	 * activity closes instead.
	 */
	private void showDVDTopMenu() {
		LogManager.writeDebug("showDVDTopMenu() called...");
		if (ProDVD_DVDInit.isDVDOriginalMenu == 1) {
			activityForm = 2;
			LogManager.writeDebug("Before call appClose()...");
			appClose();
			return;
		}
		lastSelectionDVD.setSelected(false);
		titleSelection.setEnabled(true);
		lastSelectionDVD = titleSelection;
		lastSelectionDVD.setSelected(true);
		findViewById(res.GetId(getBaseContext(), "DVDSettingsContent"))
				.setVisibility(View.VISIBLE);
		try {
			btnStop.setImageResource(res.GetDrawable(getBaseContext(),
					"music_home_icon"));
			findViewById(res.GetId(getBaseContext(), "DVDSettingsContent"))
					.setBackgroundResource(
							res.GetDrawable(getBaseContext(),
									"background_sh"));

			dvdContent.setBackgroundResource(res.GetDrawable(
					getBaseContext(), "background_menu"));

		} catch (StackOverflowError e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();

		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The XOR only runs when the flag is set, so the screen may turn off while the menu shows.
		if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
			lp.flags ^= (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		getWindow().setAttributes(lp);

		activityForm = 2;
		if (pfplayer.getWrapperObj().WrapperIsMediaCorrupted() == 1) {
			showDialogBox(1);
		}
		setDefaultValue();

	}

	/**
	 * Moves the left and right seek buttons to the given top margin, and the reset button just
	 * above them (the margin minus its own height, 50 px from SetSubtitleSettings).
	 */
	private void changePositionManualSeek(int topPadding) {
		((RelativeLayout.LayoutParams) leftClick.getLayoutParams()).topMargin = topPadding;
		leftClick.setLayoutParams(leftClick.getLayoutParams());
		((RelativeLayout.LayoutParams) rightClick.getLayoutParams()).topMargin = topPadding;
		rightClick.setLayoutParams(rightClick.getLayoutParams());
		((RelativeLayout.LayoutParams) topResetClick.getLayoutParams()).topMargin = topPadding
				- ((RelativeLayout.LayoutParams) topResetClick
						.getLayoutParams()).height;
		topResetClick.setLayoutParams(topResetClick.getLayoutParams());

	}

	/**
	 * Toggles the subtitle seek buttons after a tap on the subtitle. Visible buttons are hidden
	 * and their countdown turned off (-100); hidden ones appear for 5 ticks. For text subtitles a
	 * horizontal move of more than 5 px does nothing.
	 */
	private void showManualControls(MotionEvent event, int newYPosition) {
		if (subtitle.srtParams != null) {
			subtitle.srtParams.cancelchangeText = -1;

			if (!vobSubRender.isExists()) {
				if (Math.abs(event.getX() - cursorDirection.lastToachX) > 5) {
					return;
				}
			}
			changePositionManualSeek(newYPosition);
			if ((leftClick.getVisibility() == View.VISIBLE && rightClick
					.getVisibility() == View.VISIBLE)) {

				srtControlsOpenOrClose(View.GONE);
				synchronized (subtitle.srtParams) {
					subtitle.srtParams.closeTime = -100;
				}

				return;
			}
			if (subtitle.srtParams != null) {
				subtitle.srtParams.closeTime = 5;
			}
			srtControlsOpenOrClose(View.VISIBLE);
		}
	}

	/**
	 * Renders subtitle HTML into subtitleBrowser. Type "show" loads the text; "clear" lowers the
	 * counter and may blank the view; any other type, including "", blanks the view only when
	 * cancelchangeText is -1. Nothing happens while a VobSub is active or subtitles are disabled.
	 */
	private void updateBrowser(String temp, String type) {

		if (subtitle != null && subtitleBrowser != null) {
			LogManager.writeDebug("Begin  UpdateBrawser ----");
			if (vobSubRender != null && vobSubRender.isExists()) {

				return;
			}
			if (subtitle.srtParams != null) {
				if (!subtitle.srtParams.disableSubtitle) {
					if (type.equals("show")) {

						// The view is resized and loaded empty, then loaded with the text after
						// 150 ms; a width under 10 px is raised to 50 and the page reloaded first.
						try {

							((RelativeLayout.LayoutParams) subtitleBrowser
									.getLayoutParams()).height = 100;
							((RelativeLayout.LayoutParams) subtitleBrowser
									.getLayoutParams()).height = RelativeLayout.LayoutParams.WRAP_CONTENT;

							if (((RelativeLayout.LayoutParams) subtitleBrowser
									.getLayoutParams()).width == 0) {
								((RelativeLayout.LayoutParams) subtitleBrowser
										.getLayoutParams()).width = (int) (windowWidth * 0.8);

							}
							subtitleBrowser.setLayoutParams(subtitleBrowser
									.getLayoutParams());
							subtitleBrowser.loadData("", "text/html", "UTF-8");

							try {
								Thread.sleep(150);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							if (((RelativeLayout.LayoutParams) subtitleBrowser
									.getLayoutParams()).width < 10) {
								((RelativeLayout.LayoutParams) subtitleBrowser
										.getLayoutParams()).width = 50;
								subtitleBrowser.reload();
							}
							subtitleBrowser.loadData(temp, "text/html", "UTF-8");
						} catch (Exception ex) {
							ex.printStackTrace();
							LogManager.writeDebug("Can't show Text");
						}

						// Unless the user dragged the subtitle, it stays 100 px above the bottom
						// of the window.
						if (!subtitle.srtParams.isPositionChanged) {
							((RelativeLayout.LayoutParams) subtitleBrowser
									.getLayoutParams()).topMargin = windowHeight
									- ((RelativeLayout.LayoutParams) subtitleBrowser
											.getLayoutParams()).height - 100;
						}

						if (subtitleBrowser.getVisibility() != View.VISIBLE)
							subtitleBrowser.setVisibility(View.VISIBLE);
						// While it is not -1 the counter goes up with each shown text and down
						// with each clear. ACTION_DOWN starts it at 10, and showManualControls
						// sets it back to -1.
						if (subtitle.srtParams.cancelchangeText != -1) {
							subtitle.srtParams.cancelchangeText++;
						}
						LogManager
								.writeDebug("End  UpdateBrawser  == "
										+ ((RelativeLayout.LayoutParams) subtitleBrowser
												.getLayoutParams()).width);

					} else {
						if (type.equals("clear")) {
							if (!subtitle.srtParams.isPositionChanged) {
								((RelativeLayout.LayoutParams) subtitleBrowser
										.getLayoutParams()).topMargin = windowHeight
										- ((RelativeLayout.LayoutParams) subtitleBrowser
												.getLayoutParams()).height - 100;
							}
							if (subtitle.srtParams.cancelchangeText != -1) {
								subtitle.srtParams.cancelchangeText--;
							}
						}

						try {

							if (subtitle.srtParams.cancelchangeText == -1) {

								subtitle.SubtitleText = "";
								subtitleBrowser.loadData("<br/>", "text/html",
										"UTF-8");

							}
						} catch (Exception ex) {
							ex.printStackTrace();
							subtitleBrowser.loadData("<br/>", null, null);
						}
					}

				}
			}
		}
	}

	/**
	 * Stops the current file and starts the one at path. It stops subtitles, the timer and the
	 * engine (checkState 4) and releases a MediaPlayer; if software playback was running, it then
	 * polls every 100 ms for at most 100 rounds, about 10 s, until playingInfo acknowledges (-5)
	 * or the state is -1.
	 */
	void checkingVideoStateAndPlay(boolean isThread) {
		int index = 100;
		LogManager.writeDebug("Start Player\n" + " + isThread " + isThread);

		// Marks a switch in progress; PlayMovieNextOrBack ignores requests while this is true, and
		// it is cleared after videoPlayingChange returns, or when the start below is skipped.
		isSwitchingMovie = true;
		subtitle.stop();

		vobSubRender.stop();

		timeControl.stopTimeTimer();
		LogManager.writeDebug("Subtitle stoped.");
		// stop the native player
		synchronized (pfplayer.wrapper) {
			// The engine is stopped under the same wrapper lock that playingInfo uses for its own
			// stop calls.
			syncState.checkState = 4;
			LogManager.writeDebug("Before Stop 1");
			pfplayer.getWrapperObj().WrapperStop();
			LogManager.writeDebug("After Stop 1");
		}
		// stoping HW Code
		if (isHardwarePlayback) {
			// Hardware

			syncState.checkState = -1;// for HW state
			try {
				videoRender.pause();
				videoRender.destroy();
				LogManager.writeDebug("HW before release 2");
				hardwarePlayer.stop();
			
				hardwarePlayer.release();
				hardwarePlayer = null;
			} catch (Exception ex) {
				LogManager.writeDebug(" m_hardPlayer err Code "
						+ ex.toString());

			}
			// Hardware

		}
		LogManager.writeDebug("Start After HW stop " + isPlaying);
		// Hardware playback, or software already stopped, needs no wait.
		if (isHardwarePlayback || (!isPlaying && !(viewForDrawing.getVideoRender().isPlaying()))) {
			syncState.checkState = -1;// for HW state after stop

		} else {
			LogManager.writeDebug("SW && isPlaying");
			// wait until the software player reports that it has stopped
			while (index-- > 0) {
				LogManager.writeInfo("Index " + index);
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
					LogManager.writeDebug(ex.toString());
				}
				synchronized (syncState) {
					LogManager.writeDebug("--------WAIT |||||||####"
							+ syncState.checkState);
					// State 4 means the stop has not been acknowledged yet; the loop waits while
					// streams are still expected and more than two rounds remain.
					if (syncState.checkState == 4
							&& streamCount > 0 && index > 2) {
						LogManager.writeDebug("CONTINUE");
						continue;
					}
					if (syncState.checkState == -5
							|| syncState.checkState == -1) {
						LogManager.writeDebug("Start VIDEO PLAY by THREAD ");
						syncState.checkState = -1;// for HW state
						startVideoPlaybackByThread(isThread);
						return;
					}
				}
			}
		}

		LogManager.writeDebug("--------WAIT |||||||####"
				+ syncState.checkState);
		// If the software player still reports playing after the wait, the start is skipped
		// instead of overlapping playback, and the switch is no longer in progress.
		if (isPlaying && !isHardwarePlayback) {
			isSwitchingMovie = false;
			return;
		}

		startVideoPlaybackByThread(isThread);
	}

	/**
	 * With isThread true the caller is already a worker thread and opens the file itself;
	 * otherwise a new thread does it while the spinner shows. Either way isSwitchingMovie is
	 * cleared once videoPlayingChange returns.
	 */
	private void startVideoPlaybackByThread(boolean isThread) {
		LogManager.writeDebug("startVideoPlaybackByThread " + isThread);
		if (isThread) {
			videoPlayingChange(true);
			isSwitchingMovie = false;
		} else {
			dlnaLoadingProgress.setVisibility(View.VISIBLE);
			bufferingInfo.setText(null);
			bufferingInfo.setVisibility(View.GONE);
			Thread th = new Thread(new Runnable() {
				public void run() {
					videoPlayingChange(true);
					isSwitchingMovie = false;
				}
			});
			th.start();
		}
	}

	/**
	 * Moves currentMovieIndex one step around the playlist and loads that entry's path. 0 steps
	 * back, wrapping from the first entry to the last; any other value steps forward, wrapping
	 * from the last to the first. Example with 4 entries: back from 0 gives 3, next from 3 gives
	 * 0.
	 */
	private void CheckMoviePosition(int NextBack) {

		if (NextBack == 0) {// if back
			if (cursorDirection.currentMovieIndex <= 0) {
				cursorDirection.currentMovieIndex = mediaItemsOptions.size();
			}
			LogManager.writeDebug("Current Position = id "
					+ cursorDirection.currentMovieIndex);
			path = "";
			synchronized (cursorDirection) {
				cursorDirection.currentMovieIndex--;
			}
		} else { // if next
			if (cursorDirection != null) {
				synchronized (cursorDirection) {
					if (mediaItemsOptions != null
							&& cursorDirection != null
							&& cursorDirection.currentMovieIndex == (mediaItemsOptions
									.size() - 1)) {
						cursorDirection.currentMovieIndex = -1;
					}
					LogManager.writeDebug("test 1");
					cursorDirection.currentMovieIndex++;
				}
			}

			path = "";
		}
		LogManager.writeDebug("before path...");		
		if (cursorDirection == null || mediaItemsOptions == null) {
			LogManager.writeError("objects is null -------");
		} else {
			path = mediaItemsOptions.get(cursorDirection.currentMovieIndex).fullPath;			
		}

	}

	/**
	 * Ignored for DVDs, during a switch, and with fewer than two entries. The direction is
	 * remembered so that failed opens keep moving the same way.
	 */
	void PlayMovieNextOrBack(int NextBack, boolean isThread) {
		if (!isSwitchingMovie && !isDVD) {
			LogManager.writeDebug("start Checking  old Path= " + path);
			if (mediaItemsOptions == null || mediaItemsOptions.size() <= 1) {
				return;
			}
			CheckMoviePosition(NextBack);
			checkPlayMovieNextOrBack = NextBack;
			checkingVideoStateAndPlay(isThread);
		}

	}

	/**
	 * Finishes a touch gesture. It sets needExit, records the end point and releases the countdown
	 * hold before deciding what the gesture did.
	 */
	private void checkTouchEvent(MotionEvent event) {
		LogManager.writeDebug("caLL checkTouchEvent()");
		if (cursorDirection != null) {
			lowResOptions.needExit = true;
			cursorDirection.currentToachX = event.getX();
			cursorDirection.currentToachY = event.getY();
			syncState.isTouch = false;

			// DVD menu
			if (isDVD
					&& pfplayer.getWrapperObj()
							.WrapperDVDIsMenuShowing() == 1
					&& dlnaLoadingProgress.getVisibility() != View.VISIBLE
					&& isPlaying) {
				// A drag already sent to the menu by ACTION_MOVE is not sent again as a direction.
				if (cursorDirection.isMove) {
					return;
				}
				float deltaX = event.getX() - cursorDirection.lastToachX;
				float deltaY = event.getY() - cursorDirection.lastToachY;
				LogManager.writeDebug("BEFORE SEND TOUCH MOVE AROUND");
				// xdpi / 2.54 is pixels per centimetre, so a move longer than 1 cm on either axis
				// becomes a direction along the larger axis: up sends 2, down 4, left 1, right 3.
				if (Math.abs(deltaX) > (outMetrics.xdpi / 2.54f)
						|| Math.abs(deltaY) > (outMetrics.ydpi / 2.54f)) {
					int errorcode = -2;
					if (Math.abs(deltaY) > Math.abs(deltaX)) {
						if (deltaY < 0) {
							errorcode = pfplayer.getWrapperObj()
									.WrapperTouchMoveAround(2);
						} else {
							errorcode = pfplayer.getWrapperObj()
									.WrapperTouchMoveAround(4);
						}

					} else {
						if (deltaX < 0) {
							errorcode = pfplayer.getWrapperObj()
									.WrapperTouchMoveAround(1);
						} else {
							errorcode = pfplayer.getWrapperObj()
									.WrapperTouchMoveAround(3);
						}
					}
					if (!cursorDirection.isMove) {
						cursorDirection.isMove = errorcode == 1;
					}
				}
				LogManager.writeDebug("AFTER SEND TOUCH MOVE AROUND");
			}
			// DVD menu

			if (vobSubRender.isExists() && vobSubRender.isSelectedForChange()) {
				// A VobSub just dragged into place gets its seek buttons at its new top; srtParams
				// is created first because showManualControls needs it.
				vobSubRender.setSelectedForChange(false);
				if (subtitle.srtParams == null) {
					subtitle.srtParams = new SubtitleParams();
				}
				showManualControls(event, vobSubRender.getTopPosition());

			} else if (optionDialog != null
					&& optionDialog.getVisibility() == View.VISIBLE) {
				// An open option panel closes and its flags are reset instead of toggling the
				// controls.
				CloseOptionDialog();
				isMediaInfoShowing = false;
				if (subtitle != null && subtitle.srtParams != null) {
					subtitle.srtParams.srtTools = SrtTools.SrtTools_None;
				}
				isOptionDialogShowing = false;
			} else {
				boolean flag;
				// A move counts as a swipe past 10% of the window on its larger axis; a tap that
				// is not a swipe toggles the controls.
				int w = (int) Math.abs(cursorDirection.currentToachX
						- cursorDirection.lastToachX);
				int h = (int) Math.abs(cursorDirection.currentToachY
						- cursorDirection.lastToachY);
				// A move counts as a swipe past 10% of the window on its dominant axis; on the
				// horizontal axis a movie switch in progress or hardware loading in media state 4
				// also count.
				// Only a non-swipe toggles the controls.
				if (w > h) {
					flag = isSwitchingMovie
							|| (mediaState.getStateMedia() == MediaState.DLNA_VIDEO && isHardwareLoading)
							|| (w > (windowWidth * 0.1));
				} else {
					flag = h > (windowHeight * 0.1);
				}
				if (!flag) {

					synchronized (syncState) {
						// Controls just shown by ACTION_DOWN have hideOnNextTap false, so the
						// first tap leaves them up and sets the flag; the next tap hides them.
						if (syncState.hideOnNextTap) {
							syncState.hideOnNextTap = false;
							changeControlsVisible(View.GONE);

						} else {
							syncState.hideOnNextTap = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Fits the engine's aspect ratio inside the screen and centres it. Example: screen 800x480
	 * with ratio 16/9: 480 × 1.78 = 853 > 800, so the video is 800x450 at y = 15.
	 */
	private void getAspectRatioVideoSize() {
		if (sizeChanged != 1) {
			sizeChanged = 1;
		}
		// aspectRatio
		double[] asp = new double[2];
		pfplayer.getWrapperObj().WrapperGetVideoAspectRatio(asp);
		LogManager.writeDebug("--------------aspect Ratio ---- " + asp[0]);

		double ratio = asp[0];
		// Normal Video
		int sw, sh;
		sw = viewForDrawing.getVideoRender().getScreenWidth();
		sh = viewForDrawing.getVideoRender().getScreenHeight();
		int h = 0, w = 0;
		if (sh * ratio > sw) {
			w = sw;
			h = (int) (w / ratio);
		} else {
			h = sh;
			w = (int) (h * ratio);
		}
		int x = (sw - w) / 2;
		int y = (sh - h) / 2;
		changeSize(w, h, x, y);
		imgAspectRatio.setImageResource(res.GetDrawable(getBaseContext(),
				"btn_orgsize"));
	}

	/**
	 * Stretches the video over the whole screen from (0, 0).
	 */
	private void getFullVideoSize() {
		if (sizeChanged != 0) {
			sizeChanged = 0;
		}

		changeSize(viewForDrawing.getVideoRender().getScreenWidth(),
				viewForDrawing.getVideoRender().getScreenHeight(), 0, 0);
		imgAspectRatio.setImageResource(res.GetDrawable(getBaseContext(),
				"btn_aspect_ratio"));

	}

	/**
	 * The software renderer takes these as its padding. For files the hardware surface gets the
	 * same size and offset, while DVDs hide it.
	 */
	private void changeSize(int width, int height, int newX, int newY) {

		viewForDrawing.setMoviePadding(newX, newY, width, height);
		if (!isDVD) {
			((RelativeLayout.LayoutParams) viewForHardware.getLayoutParams()).height = height;
			((RelativeLayout.LayoutParams) viewForHardware.getLayoutParams()).width = width;
			((RelativeLayout.LayoutParams) viewForHardware.getLayoutParams())
					.setMargins(newX, newY, 0, 0);
		} else if (viewForHardware.getVisibility() == View.VISIBLE) {
			viewForHardware.setVisibility(View.GONE);
		}

	}


    /**
     * Shows the video at its native size when it fits; when one side overflows, that side fills
     * the screen and the other keeps the aspect, and when both overflow it fills the screen. The
     * result is centred. Example: screen 800x480 and video 640x720 give 426x480 at x = 187.
     */
    private void getOriginalVideoSize() {

        pfplayer.getWrapperObj().WrapperGetVideoInfo(videoInfo);
        LogManager.writeDebug("WrapperGetVideoInfo() return: " + videoInfo[0]
                + "x" + videoInfo[1]);

        int sw = viewForDrawing.getVideoRender().getScreenWidth();
        int sh = viewForDrawing.getVideoRender().getScreenHeight();
        int m_SurfaceW;
        int m_SurfaceH;

        if (sw >= videoInfo[0]) {
            if (sh >= videoInfo[1]) {
                m_SurfaceW = videoInfo[0];
                m_SurfaceH = videoInfo[1];
            } else {
                m_SurfaceH = sh;
                m_SurfaceW = (videoInfo[0] * m_SurfaceH) / videoInfo[1];
            }
        } else {
            if (sh >= videoInfo[1]) {
                m_SurfaceW = sw;
                m_SurfaceH = (videoInfo[1] * sw) / videoInfo[0];
            } else {
                m_SurfaceW = sw;
                m_SurfaceH = sh;
            }
        }
        int x = (sw - m_SurfaceW) / 2;
        int y = (sh - m_SurfaceH) / 2;

        changeSize(m_SurfaceW, m_SurfaceH, x, y);

        imgAspectRatio.setImageResource(res.GetDrawable(getBaseContext(), "btn_full_screen"));
        if (sizeChanged != 2)
            sizeChanged = 2;


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Drops references to views, renderers and helpers; onDestroy calls it. handler and
     * lowResOptions become null, which ends the worker loops that check them.
     */
    private void clearAllVariables() {
        LogManager.writeWarning("CLEAR ALL VARIABLES");

        if (isDVD) {
            {
                clearDvdImages();
                if (equalizerWrapper != null)
                    equalizerWrapper.disable();
                equalizerWrapper = null;

            }
        }
        LogManager.writeDebug("Begin  clearAllVariavles");
        // subtitle is cleared under the activity's own lock, the one that stop, play and pause
        // hold.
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

        // This locks on cursorDirection itself, which is null when the controls were never built
        // (a DVD that failed to open closes the player before initComponents); then there is
        // nothing to clear.
        if (cursorDirection != null)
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
        movieFileName = null;
        progressDialog = null;
        dvdContent = null;
        btnStart = null;
        btnStop = null;
        lowResOptions = null;
        handler = null;
        mediaState = null;

        LogManager.writeDebug("End  clearAllVariavles");
    }

    @Override
    protected void onDestroy() {
        LogManager
                .writeDebug("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$               onDestroy                  ================BBBBBBBBBEEEEEEEEEEEEEN");
        // Removes keep-screen-on if it is set.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
            lp.flags ^= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            LogManager.writeDebug("OKOK");
        }
        if (screenLockReceiver != null) {
            unregisterReceiver(screenLockReceiver);
            screenLockReceiver = null;
        }

        // The video renderer is destroyed before clearAllVariables() nulls the field, or it could
        // no longer be reached.
        if (videoRender!=null)
            videoRender.destroyVideoRenderer();

        clearAllVariables();
        try {
            // activityForm 2 means the DVD top-menu layout is current; otherwise the player layout
            // is released.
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
        if (activityForm == 2) {
            super.onStop();
        } else {
            if (clickHomeButton == 1) {
                LogManager.writeDebug("clickHomeButton == 1");
                try {
                    if (activityForm == 1) {
                        LogManager.writeDebug("activityForm == 1");
                        timeControl.stopTimeTimer();
                        synchronized (changeTime) {
                            isPlaying = false;
                        }
                        if (pfplayer.wrapper != null) {
                            // A stop is already in progress when checkState is not -1, so the
                            // engine is left to finish it.
                            synchronized (syncState) {
                                // WrapperStop() is only called when checkState is -1, under the
                                // lock the other users of syncState also take.
                                if (syncState.checkState == -1) {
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
                clickHomeButton = 2;
                LogManager.writeDebug("pause 04");
                pause();
                LogManager.writeDebug("playViaHardWare==" + isHardwarePlayback);
                if (isHardwarePlayback == false) {
                    LogManager.writeDebug("playViaHW " + isHardwarePlayback);
                    // The new OnMuviePlay callback on the hardware panel resets clickHomeButton
                    // and resumes playback.
                    viewForHardware.setVisibility(View.VISIBLE);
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
                        seekPositionAfterPutHome = hardwarePlayer.getCurrentPosition();
                        hardwarePlayer.stop();
                        LogManager.writeDebug("HW before reset 2");
                        hardwarePlayer.reset();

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
        volumeSeekBar.setProgress(audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    protected void onUserLeaveHint() {
        LogManager.writeDebug("MoviePlayer onUserLeaveHint");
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
                                    // Polls every 100 ms, with no limit, until the surface is
                                    // valid.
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
            if (clickHomeButton != 1) {
                isPaused = true;
            }
            pause();
        }


        super.onPause();
        LogManager.writeDebug("onPause after super");
    }

    /**
     * Synchronized with pause and stop. Returns with no effect while hardware is preparing, in the
     * background, already playing, or with the bookmark dialog up. Otherwise requests audio focus
     * (a refusal is only logged), sets isPlaying, and starts either MediaPlayer or the engine with
     * both renderers, the subtitles and the timer.
     */
    @Override
    public synchronized void play() {
        LogManager.writeDebug("Begin Play Funtion");
        LogManager.writeDebug("is HW: " + isHardwarePlayback);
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
        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            LogManager.writeWarning("AUDIOFOCUS_REQUEST_FAILED");
        } else {
            LogManager.writeDebug("AUDIOFOCUS_REQUEST_GRANTED");
        }
        isPlaying = true;
        imgPlayPause.setImageDrawable(getResources().getDrawable(res.GetDrawable(getBaseContext(), "btn_pause")));
        if (isHardwarePlayback) {
            // A missing MediaPlayer is created through playVideo. For DLNA that returns false
            // while preparing on a thread, and message 302 calls play() again when preparation is
            // done.
            if ((hardwarePlayer != null || playVideo(path)) && hardwarePlayer != null) {
                timeControl.startTimeTimer();
                SrtSmiSubtitleRenderer.isHardware = true;
                subtitle.start();
                // A position saved in onStop is applied before starting and then cleared.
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
            // After a resolution change the subtitles are moved to the engine's position divided
            // by 1000, the millisecond scale they use.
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


    /**
     * clickHomeButton 1 tells onStop and onPause that the activity is closing, not going to the
     * background.
     */
    public void appClose() {
        LogManager.writeDebug("Begin  AppClose Functio n");
        clickHomeButton = 1;
        LogManager.writeDebug("AppClose call finish()");
        finish();
    }

    private void srtControlsOpenOrClose(int VisibleOrGone) {
        leftClick.setVisibility(VisibleOrGone);
        rightClick.setVisibility(VisibleOrGone);
        topResetClick.setVisibility(VisibleOrGone);
    }

    /**
     * Restarts the current title or file at list row pos. The engine flag is pos + 1 (1 for SW
     * 100%, 2 for 50%, 3 for 25%), the position is saved in milliseconds for play() to restore,
     * and the restart runs on a worker thread behind the wait dialog.
     */
    private void startPlayWithLowRes(int pos) {
        LogManager.writeDebug("startPlayWithLowRes begin.... pos = " + pos);
        softOptimizationFlag = pos + 1;

        if (isDVD)
            if (ProDVD_DVDInit.isDVDOriginalMenu != 1) {
                m_aTitleIndex = pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex();
            }
        startLoading();

        seekPositionAfterPutHome = changeTime.currentPositionInfo[1] / 1000L;

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                checkingVideoStateAndPlay(true);
            }
        });
        th.start();

    }

	/**
	 * Single click handler for every button and surface of both layouts; it dispatches on the
	 * view's resource entry name.
	 */
	@Override
	public void onClick(View v) {
		String idName = this.getResources().getResourceEntryName(v.getId());

		// Clicks on the panel backgrounds are ignored.
		if (idName.equals("ProDVD_topcontrol")
				|| idName.equals("ProDVD_panel_control")
				|| idName.equals("DVDSettingsContent"))
			return;

		if (v.getTag() == "Surface")
			LogManager.writeDebug("Surface onClick() ...");

		// Any click except on the surface resets the control-hide countdown, by setting secondsLeft back
		// to maxSecond, and plays the click animation.
		if (syncState != null && v.getTag() != "Surface") {
			syncState.secondsLeft = syncState.maxSecond;
			v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(getBaseContext(), "clicked_anim")));
		}

		if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO
				&& isHardwareLoading)
			return;

		// The aspect button cycles 0, 1, 2, 0: full screen, aspect ratio, original size.
		if (idName.equals("ProDVD_AspectRatio")) {

			sizeChanged++;
			sizeChanged %= 3;
			LogManager.writeDebug("Aspect ratio flag: " + sizeChanged);
			if (sizeChanged == 0) {
				getFullVideoSize();
			}

			else if (sizeChanged == 1) {
				getAspectRatioVideoSize();
			} else {
				getOriginalVideoSize();
			}
			LogManager.writeDebug("Aspect ratio factor: " + sizeChanged);
		}

		// The resolution list opens only when codec parameter 3 reports 1. For DVDs the position
		// is saved into microSec first, and optimizationChanged makes the next open and play
		// restore position and subtitles.
		if (infoLowRess != null && v.getId() == infoLowRess.getId()) {
			if (isHardwarePlayback) {
				return;
			}

			int value[] = new int[2];
			LogManager.writeDebug("before WrapperGetCodecTagParams()...");
			pfplayer.getWrapperObj().WrapperGetCodecTagParams(
					3, value);
			LogManager.writeDebug("after WrapperGetCodecTagParams()");

			if (value[0] == 1) {

				if (isDVD) {
					pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(
							changeTime.currentPositionInfo);
					microSec = changeTime.currentPositionInfo[1];
				}
				
				optimizationChanged = true;
				if (!lowResOptions.isStarted) {
					lowResOptions.isStarted = true;
					new Thread(lowResAnimationRun, "LowResAnimation").start();
				} else {
					lowResOptions.needExit = true;
				}
			}

		} else if (idName.equals("dvdProviderName")) {
			// Server list: only shown when a DLNA connection type is set. Names lose the
			// "MovieStreamer" prefix, and the active server is highlighted.
			if (DlnaServer.getDlnaConnectionType() != 0) {
				int serverCount = pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(
						pfplayer.ExecuteCommand.GET_DVD_SERVERS_COUNT, new String[]{""},
						DlnaServer.getDlnaConnectionType());
				LogManager.writeDebug("Server Count is " + serverCount);
				if (serverCount > 0) {
					String serverNames[] = new String[serverCount];
					String uuid[] = new String[serverCount];

					activeServerID = pfplayer.getWrapperObj()
							.WrapperDLNAGetDVDServerNames(serverNames, uuid, serverCount);

					serverNames = deleteStringPrefix("MovieStreamer", serverNames);

					dvdServerListView.setAdapter(new TextAdapter(this, serverNames,
							uuid));
					if (activeServerID >= 0)
						((TextAdapter) dvdServerListView.getAdapter())
								.setSelectedChanged(activeServerID);
					if (!lowResOptions.isStarted) {
						lowResOptions.isStarted = true;
						new Thread(lowResAnimationRun, "LowRes").start();
					} else {
						lowResOptions.needExit = true;
					}
				}
			}

		} else if (idName.equals("ProDVD_iMovieInfo")) {

			if (optionDialog != null) {
				if (optionDialog.getVisibility() == View.GONE) {
					String m_Name[] = new String[2];
					int streamCount[] = new int[4];
					int m_ActiveIndex[] = new int[4];
					long m_fileSize[] = new long[1];
					int info[] = new int[4];

					// WrapperGetMediaInfo fills the format name, the stream counts ([0] video, [1]
					// audio) and the file size.
					pfplayer.getWrapperObj().WrapperGetMediaInfo(m_Name,
							streamCount, m_ActiveIndex, m_fileSize);

					ArrayList<String> m_MediaInfo = new ArrayList<String>();

					TextView m_commment = ((TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_topComment")));
					m_commment.setTextColor(0xffffff00);
					m_commment.setText(LocalLanguage.getValue("id_34",
							"Media Info"));
					m_commment.setVisibility(View.VISIBLE);

					m_MediaInfo.add(LocalLanguage.getValue("id_35", "File Path")
							+ ":           "
							+ ((mediaState.getStateMedia() == MediaState.DLNA_VIDEO) ? mediaItemsOptions
									.get(cursorDirection.currentMovieIndex).displayName : path));
					m_MediaInfo.add(LocalLanguage.getValue("id_36", "Format")
							+ ":              " + m_Name[0]);

					// Size in whole MB, left empty below 1 MB. Example: 734003200 bytes gives
					// "700MB ".
					int mb = (int) (m_fileSize[0] / (1024 * 1024));
					String m_fSize = "";
					if (mb > 0)
						m_fSize = String.valueOf(mb) + "MB ";

					m_MediaInfo.add(LocalLanguage.getValue("id_37",
							"File size") + ":            " + m_fSize);
					m_MediaInfo.add(LocalLanguage.getValue("id_38",
							"File duration")
							+ ":    "
							+ LogManager
									.getTimeString((int) (changeTime.currentPositionInfo[0] / changeTime.elapsed))
							+ " sec");
					int VideoIndex = -1;
					int AudioIndex = -1;
					if (streamCount[0] > 0) {

						VideoIndex = m_MediaInfo.size();
						m_MediaInfo.add(LocalLanguage.getValue("id_39",
								"Video"));
					}

					int k = 0;
					while (k < streamCount[0]
							&& pfplayer.getWrapperObj().WrapperGetCodecInfo(
									pfplayer.StreamMediaType.VIDEO, k, info,
									m_Name) >= 0) {
						if (streamCount[0] > 1)
							m_MediaInfo.add(LocalLanguage.getValue("id_39",
									"Video")
									+ "["
									+ (k + 1) + "]");
						m_MediaInfo.add(LocalLanguage.getValue("id_40", "Codec")
								+ ":              " + m_Name[0]);
						m_MediaInfo.add(LocalLanguage.getValue("id_41", "Width")
								+ ":               " + info[0]);
						m_MediaInfo.add(LocalLanguage.getValue("id_42", "Height")
								+ ":              " + info[1]);
						// Frame rate is info[2] / info[3], cut to two decimals. Example: 30000 /
						// 1001 prints as 29.97003 and is cut to "29.97".
						String txt = "" + (info[2] / (info[3] * 1.0f));
						try {
							// Keep at most two digits after the decimal point
							if (txt.indexOf(".") >= 0) {
								int lastIndexOf = txt.lastIndexOf(".");
								txt = txt
										.substring(
												0,
												lastIndexOf
														+ ((txt.length() - txt
																.lastIndexOf(".")) > 2 ? 3
																: (txt.length() - txt
																.lastIndexOf("."))));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						m_MediaInfo.add(LocalLanguage.getValue("id_43",
								"Frame rate")
								+ ":       " + txt + "fps");

						k++;
					}

					if (streamCount[1] > 0) {
						AudioIndex = m_MediaInfo.size();
						m_MediaInfo.add(LocalLanguage.getValue("id_44", "Audio"));
					}
					k = 0;
					while (k < streamCount[1]
							&& pfplayer.getWrapperObj().WrapperGetCodecInfo(
									pfplayer.StreamMediaType.AUDIO, k, info,
									m_Name) >= 0) {
						if (streamCount[1] > 1)
							m_MediaInfo.add(LocalLanguage.getValue("id_44",
									"Audio")
									+ "["
									+ (k + 1)
									+ "]");
						m_MediaInfo.add(LocalLanguage.getValue("id_40", "Codec")
								+ ":              " + m_Name[0]);
						m_MediaInfo.add(LocalLanguage.getValue("id_45",
								"Channel")
								+ ":           " + info[0]);
						m_MediaInfo.add(LocalLanguage.getValue("id_46",
								"Sample rate")
								+ ":     " + info[1]);

						k++;
					}

					String items[] = new String[m_MediaInfo.size()];
					for (k = 0; k < m_MediaInfo.size(); k++)
						items[k] = m_MediaInfo.get(k);

					setListViewToTextAdapter(items);
					optionDialog.setVisibility(View.VISIBLE);
					optionDialog.setEnabled(true);

					LogManager.writeDebug("VideoIndex = " + VideoIndex
							+ "   Audio Index = " + AudioIndex);
					// The row indexes of the "Video" and "Audio" headers, or -1 when a header is
					// absent, go to the adapter's setUpdateFonts.
					int m_indexs[] = new int[2];
					m_indexs[0] = VideoIndex;
					m_indexs[1] = AudioIndex;

					((TextAdapter) controlView.getAdapter())
							.setUpdateFonts(m_indexs);
					isMediaInfoShowing = true;
					return;
				} else {
					CloseOptionDialog();
					isMediaInfoShowing = false;
					if (subtitle.srtParams != null)
						subtitle.srtParams.srtTools = SrtTools.SrtTools_None;
				}
			}

		} else if (idName.equals("ProDVD_iStop")) {
			stop();

		} else if (idName.equals("ProDVD_iPlayAndPause")) {

			// The same button toggles between play and pause according to isPlaying.
			if (!isPlaying)
				play();
			else
				pause();

		} else if (idName.equals("ProDVD_iBack")) {
			// Back: files switch to the previous entry. DVDs step to the previous chapter, staying
			// at chapter 0, or with the original menu call WrapperDVDSetProgram(false).
			synchronized (changeTime) {
			if (!isDVD) {
				PlayMovieNextOrBack(0, false);
			} else {
				if (ProDVD_DVDInit.isDVDOriginalMenu == 1) {
					pfplayer.getWrapperObj().WrapperDVDSetProgram(false);
				} else {
					if (pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex() >= 0) {

						int m_ChapterIndex = pfplayer.getWrapperObj()
								.WrapperDVDGetCurrentChapterIndex();
						if (m_ChapterIndex != 0) {
							pfplayer.getWrapperObj().WrapperDVDSelectChapter(
									m_ChapterIndex - 1);
							LogManager.writeDebug("Pressed back Chapter");
						}
					}
				}
			}
			}
		} else if (idName.equals("ProDVD_iNext")) {
			synchronized (changeTime) {
			if (!isDVD)
				PlayMovieNextOrBack(1, false);
			else {
				if (ProDVD_DVDInit.isDVDOriginalMenu == 1)
					pfplayer.getWrapperObj().WrapperDVDSetProgram(true);
				else {
					if (pfplayer.getWrapperObj()
							.WrapperDVDGetCurrentTitleIndex() >= 0) {
						int m_ChapterIndex = pfplayer.getWrapperObj()
								.WrapperDVDGetCurrentChapterIndex();

						// Steps to the next chapter only when the current one is not the last of
						// the title.
						if ((pfplayer.getWrapperObj()
								.WrapperDVDGetChaptersCount(
										pfplayer.getWrapperObj()
												.WrapperDVDGetCurrentTitleIndex()) - 1) != m_ChapterIndex) {
							pfplayer.getWrapperObj().WrapperDVDSelectChapter(
									m_ChapterIndex + 1);
							LogManager.writeDebug("Pressed Next Chapter");
						}
					}
				}
			}
			}
		} else if (idName.equals("ProDVD_iChange")) {
			// The subtitle button first closes media info if it is showing.
			if (isMediaInfoShowing) {
				isMediaInfoShowing = false;
				optionDialog.setVisibility(View.GONE);
			}

			if (!isDVD) {
				// DLNA video without server subtitles only shows a toast.
				if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO && pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount() <= 0) {
					Toast.makeText(ProDVD_SmartMobileMoviePlayer.this,
							LocalLanguage.getValue("id_100",
									"Subtitle not available."),
							Toast.LENGTH_SHORT).show();
				} else {

					if (subtitle.srtParams == null) {
						subtitle.srtParams = new SubtitleParams();
						subtitle.srtParams.srtTools = SrtTools.SrtTools_None;
					}

					// A second press closes the subtitle tools.
					if (subtitle.srtParams.srtTools != SrtTools.SrtTools_None) {
						subtitle.srtParams.srtTools = SrtTools.SrtTools_None;
						CloseOptionDialog();

					} else {

						setMainSettings();
						optionDialog.setVisibility(View.VISIBLE);
						optionDialog.setEnabled(true);

						TextView tvTop = ((TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_topComment")));
						tvTop.setText(LocalLanguage.getValue("id_50",
								"Subtitle Settings"));
						tvTop.setTextColor(0xffffff00);
						tvTop.setVisibility(View.VISIBLE);
						
						if (subtitle.srtParams.disableSubtitle)
							((TextAdapter) controlView.getAdapter())
								.setSelectedChanged(0);
					}
				}

			} else {
				// DVD: with the original menu the disc menu is called at full size and playback
				// resumes; otherwise playback pauses and the options overlay opens on the chapter
				// list.
				if (isOptionDialogShowing) {
					findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setVisibility(View.GONE);
					isOptionDialogShowing = false;
				} else {
					activeIndex = -1;
					v.clearAnimation();
					if (ProDVD_DVDInit.isDVDOriginalMenu == 1) {
						getFullVideoSize();
						LogManager.writeDebug("before Wrapper DVD Menu Call");
						pfplayer.getWrapperObj().WrapperDVDMenuCall();
						LogManager.writeDebug("after Wrapper DVD Menu Call");
						changeControlsVisible(View.GONE);

						if (!isPlaying)
							play();
					} else {

						(findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")))
								.setVisibility(View.VISIBLE);
						LogManager.writeDebug("before call MoviePause");
						pause();

						lastSelectionDVD.setSelected(false);
						lastSelectionDVD = chapterSelection;
						lastSelectionDVD.setSelected(true);
						ChapterSelection();
						isOptionDialogShowing = true;
					}
				}
			}

		} else if (idName.equals("dvdAudioContent")) {
			v.clearAnimation();
			lastSelectionDVD.setSelected(false);
			v.setSelected(true);
			lastSelectionDVD = v;
			// A negative count shows "Not found". Otherwise the list highlights the pending
			// choice, which during playback starts at the active stream, or the active stream
			// itself.
			int count = pfplayer.getWrapperObj().WrapperDVDGetStreamsCount(
					pfplayer.StreamMediaType.AUDIO);
			if (count < 0)
				clearList(true);
			else {
				items = new String[count];
				if (pfplayer.getWrapperObj().WrapperDVDFillStreamNames(
						pfplayer.StreamMediaType.AUDIO, count, items) > 0) {
					selectedObject = DVDOptions.Audio;
					dvdControlListView.setAdapter(new TextItemsAdapter(this,
							items));
					if(activityForm == 1 && indexAudio == -1){
						indexAudio = pfplayer.getWrapperObj()
								.WrapperDVDGetActiveStreamIndex(
										pfplayer.StreamMediaType.AUDIO);
					}
					
					
					if (indexAudio == -1)
						((TextItemsAdapter) dvdControlListView.getAdapter())
								.setSelectedChanged(pfplayer.getWrapperObj()
										.WrapperDVDGetActiveStreamIndex(
												pfplayer.StreamMediaType.AUDIO), itemsFontSize);
					else 
						((TextItemsAdapter) dvdControlListView.getAdapter())
						.setSelectedChanged(indexAudio, itemsFontSize);
				} else {
					clearList(true);
					showMessage(" no Found");
				}
			}

		} else if (idName.equals("dvdChapterContent")) {

			lastSelectionDVD.setSelected(false);
			v.setSelected(true);
			lastSelectionDVD = v;
			v.clearAnimation();
			ChapterSelection();

		} else if (idName.equals("dvdTitleContent")) {
			v.clearAnimation();
			lastSelectionDVD.setSelected(false);
			v.setSelected(true);
			lastSelectionDVD = v;
			int count = pfplayer.getWrapperObj().WrapperDVDGetTitlesCount();
			if (count > 0) {
				items = new String[count];
				for (int i = 0; i < count; i++) {
					items[i] = LocalLanguage.getValue("id_62", "Title")
							+ " "
							+ String.valueOf(i + 1)
							+ " ["
							+ LogManager.getTimeString(pfplayer.getWrapperObj()
									.WrapperDVDGetDuration(i)) + "]";
				}
				dvdControlListView.setAdapter(new TextItemsAdapter(this, items));
				((TextItemsAdapter) dvdControlListView.getAdapter())
						.setSelectedChanged(pfplayer.getWrapperObj()
								.WrapperDVDGetCurrentTitleIndex(), itemsFontSize);

				selectedObject = DVDOptions.Title;
			} else
				clearList(true);

		} else if (idName.equals("dvdSubtitleContent")) {

			v.clearAnimation();
			lastSelectionDVD.setSelected(false);
			v.setSelected(true);
			lastSelectionDVD = v;
			int count = pfplayer.getWrapperObj()
					.WrapperDVDGetStreamsCount(
							pfplayer.StreamMediaType.SUBTITLE);

			if (count < 0)
				clearList(true);
			else {
				// One extra slot for the "Disable" entry
				items = new String[count
						+ ((activityForm == 1) ? 1 : 0)];
				if (pfplayer.getWrapperObj().WrapperDVDFillStreamNames(
						pfplayer.StreamMediaType.SUBTITLE, count, items) > 0) {
					dvdControlListView.setAdapter(new TextItemsAdapter(this,
							items));
					if (activityForm == 1 && indexSubtitle == -1) {
						indexSubtitle = pfplayer
								.getWrapperObj()
								.WrapperDVDGetActiveStreamIndex(
										pfplayer.StreamMediaType.SUBTITLE);
					}

					// The "Disable" row is at index count and is highlighted when no stream is
					// active.
					if (activityForm == 1) {
						items[count] = LocalLanguage.getValue("id_47",
								"Disable");
						if (indexSubtitle == -1)
							indexSubtitle = count;
					}

					if (indexSubtitle == -1)
						((TextItemsAdapter) dvdControlListView.getAdapter())
								.setSelectedChanged(pfplayer
										.getWrapperObj()
										.WrapperDVDGetActiveStreamIndex(
												pfplayer.StreamMediaType.SUBTITLE), itemsFontSize);
					else
						((TextItemsAdapter) dvdControlListView.getAdapter())
								.setSelectedChanged(indexSubtitle, itemsFontSize);

					selectedObject = DVDOptions.Subtitle;
				} else
					clearList(true);
			}

		} else if (idName.equals("ProDVD_SubtitleBrauser")) {

		} else if (idName.equals("ProDVD_srtSubtitleControl")) {

		} else if (idName.equals("ProDVD_surfaceVIew")) {

		} else if (idName.equals("ProDVD_surfaceVIewForSubTitle")) {

			LogManager.writeDebug("Subtitle Surface Click");
			// Subtitle-surface clicks only matter inside a playing DVD menu without buffering. A
			// click that isDblClick accepts and that did not follow a drag sends action 0; any
			// other sends the touch point to WrapperTouchScreen.
			if (!isDVD || pfplayer.getWrapperObj().WrapperDVDIsMenuShowing() != 1) {
				return;
			}

			if (dlnaLoadingProgress.getVisibility() == View.VISIBLE)
				return;
			if (isPlaying) {
					if (cursorDirection != null) {
						if (!cursorDirection.isMove
								&& cursorDirection.isDblClick(System
										.currentTimeMillis())) {

							LogManager.writeDebug("before WrapperTouchMoveAround ENTER");
							pfplayer.getWrapperObj().WrapperTouchMoveAround(
									0);
							LogManager.writeDebug("after WrapperTouchMoveAround ENTER");
						} else {
							LogManager.writeDebug("before WrapperTouchScreen " + windowWidth + "x"
											+ windowHeight);
							pfplayer.getWrapperObj().WrapperTouchScreen(
									(int) cursorDirection.currentToachX,
									(int) cursorDirection.currentToachY,
									viewForDrawing.getWidth(),
									viewForDrawing.getHeight());
							LogManager.writeDebug("after WrapperTouchScreen");
						}
						// A drag resets the last click time so the next click cannot count as a
						// double click.
						if (cursorDirection.isMove)
							cursorDirection.setLastClickTime(0);
						else
							cursorDirection.setLastClickTime(System
									.currentTimeMillis());
					}
			}
		}
	}

	/**
	 * Fills the list with "Chapter 1" to "Chapter n" for the current title and highlights the
	 * pending or current chapter.
	 */
	private void ChapterSelection() {
		int currentTitleIndex = pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex();
		int count = pfplayer.getWrapperObj().WrapperDVDGetChaptersCount(currentTitleIndex);

		LogManager.writeDebug("Current Title Index = " + currentTitleIndex + "Chapter  Count " + count);
		if (count > 0) {
			items = new String[count];

			for (int k = 0; k < count; k++) {
				items[k] = LocalLanguage.getValue("id_63", "Chapter") + " " + Integer.toString(k + 1);
			}

			
			dvdControlListView.setAdapter(new TextItemsAdapter(this, items));
			selectedObject =
			DVDOptions.Chapter;
			
			if (activityForm == 1 && indexChapter == -1) {
				indexChapter = pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex();
			}
			LogManager.writeDebug("$  _________________________((((((((((((((((((((((())=== "
					+ pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex() + "m_aIndexChapter   =="
					+ indexChapter);
			if (indexChapter == -1) {
				((TextItemsAdapter) dvdControlListView.getAdapter()).setSelectedChanged(pfplayer.getWrapperObj()
						.WrapperDVDGetCurrentChapterIndex(), itemsFontSize);
			} else {
				((TextItemsAdapter) dvdControlListView.getAdapter()).setSelectedChanged(indexChapter, itemsFontSize);
			}
		} else {
			clearList(true);
		}
	}

	/**
	 * Falls back from MediaPlayer to software: it drops the player, switches the surfaces, sets
	 * elapsed to 1000000 and sets up the renderer again. The subtitle renderers lose their
	 * MediaPlayer reference, and only a renderer result below -1 closes the activity.
	 */
	private void resetPlayBackParams() {
		LogManager.writeDebug("ResetPlaybackParams");

		if (hardwarePlayer != null) {
			LogManager.writeDebug("HW before reset 3");
			hardwarePlayer.reset();
		}
		hardwarePlayer = null;
		isHardwarePlayback = false;
		isPlaying = false;

		viewForHardware.setVisibility(View.INVISIBLE);

		changeTime.elapsed = 100000 * 10;

		viewForDrawing.setVisibility(View.VISIBLE);

		if (videoRender.initVideoRenderer(videoInfo[0], videoInfo[1]) < -1) {
			appClose();
		} else {
			SrtSmiSubtitleRenderer.player = null;
			ProDVD_VobSubRenderer.player = null;
			ProDVD_VobSubRenderer.isHardware = false;
		}
	}

	/**
	 * Creates and prepares a MediaPlayer for path. A local file prepares right here and the method
	 * returns true. DLNA video prepares on a thread, returns false, and posts 302 on success or
	 * 301 on failure. Any exception falls back to software and posts 300 after 1.5 s.
	 */
	private synchronized boolean playVideo(String path) {
		boolean status = false;
		LogManager.writeDebug("Begin playVideo ");

		if (path != null) {
			try {
				if (hardwarePlayer != null) {
					hardwarePlayer.release();
					hardwarePlayer = null;
				}
				hardwarePlayer = new MediaPlayer();

				LogManager.writeDebug("HW before reset 4");
				hardwarePlayer.reset();
				String[] realPath = new String[1];

				// DLNA video plays from the address WrapperDLNAGetRealPath returns, when it
				// returns one.
				if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO && pfplayer.getWrapperObj().WrapperDLNAGetRealPath(realPath) > 0) {
					LogManager.writeDebug("DLNA PATH=" + realPath[0]);
					hardwarePlayer.setDataSource(realPath[0]);
				} else {
					hardwarePlayer.setDataSource(path);
				}

				hardwarePlayer.setDisplay(viewForHardware.getHolder());
				hardwarePlayer.setOnBufferingUpdateListener(this);
				hardwarePlayer.setOnCompletionListener(this);
				hardwarePlayer.setOnPreparedListener(this);
				hardwarePlayer.setOnVideoSizeChangedListener(this);

				hardwarePlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						switch (what) {
						case MediaPlayer.MEDIA_INFO_UNKNOWN:

							LogManager.writeError("MEDIA_INFO_UNKNOWN  extra: " + extra);
							LogManager.writeError("Unspecified media player info.");

							break;
						case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:

							LogManager.writeInfo("MEDIA_INFO_VIDEO_TRACK_LAGGING  extra: " + extra);
							LogManager
									.writeInfo("The video is too complex for the decoder: it can't decode frames fast enough.");

							break;
						case MediaPlayer.MEDIA_INFO_BUFFERING_START:

							LogManager.writeInfo("MEDIA_INFO_BUFFERING_START  extra: " + extra);
							LogManager
									.writeInfo("MediaPlayer is temporarily pausing playback internally in order to buffer more data.");

							dlnaLoadingProgress.setVisibility(View.VISIBLE);
							bufferingInfo.setVisibility(View.VISIBLE);
							bufferingInfo.setText(LocalLanguage.getValue("id_105", "Buffering..."));

							// Starts the 15-tick countdown that setCurrentTime uses to pause and
							// restart hardware playback while the spinner shows.
							hardwarePlayingTime = 15;

							break;

						case MediaPlayer.MEDIA_INFO_BUFFERING_END:

							LogManager.writeInfo("MEDIA_INFO_BUFFERING_END  extra: " + extra);
							LogManager
									.writeInfo("MediaPlayer is resuming playback after filling buffers.");

							dlnaLoadingProgress.setVisibility(View.GONE);
							bufferingInfo.setVisibility(View.GONE);
							bufferingInfo.setText(null);
							hardwarePlayingTime = -1;
							break;

						case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:

							LogManager.writeError("MEDIA_INFO_BAD_INTERLEAVING  extra: " + extra);
							LogManager
									.writeError("Bad interleaving means that a media has been improperly interleaved or not interleaved at all, e.g has all the video samples first then all the audio ones.");

							break;

						case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:

							LogManager.writeInfo("MEDIA_INFO_NOT_SEEKABLE  extra: " + extra);
							LogManager.writeInfo("The media cannot be seeked (e.g live stream)");

							break;

						case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:

							LogManager.writeInfo("MEDIA_INFO_METADATA_UPDATE  extra: " + extra);
							LogManager.writeInfo("A new set of metadata is available.");

							break;

						default:

							LogManager.writeError("What:  " + what + "  extra: " + extra);

							break;
						}

						return false;
					}
				});

				hardwarePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						switch (what) {
						case MediaPlayer.MEDIA_ERROR_UNKNOWN:

							LogManager.writeError("MEDIA_ERROR_UNKNOWN  extra: " + extra);
							LogManager.writeError("Unspecified media player error.");

							break;

						case MediaPlayer.MEDIA_ERROR_SERVER_DIED:

							LogManager.writeError("MEDIA_ERROR_SERVER_DIED  extra: " + extra);
							LogManager.writeError("Media server died.");

							break;
						default:
							LogManager.writeError("MediaPlyer ERROR What:  " + what + "  extra: " + extra);

							break;
						}

						return false;
					}
				});

				hardwarePlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

					@Override
					public void onSeekComplete(MediaPlayer mp) {
						LogManager.writeDebug("HW player Seek Completed ");
					}
				});

				LogManager.writeDebug("KKKKKKKKKKKLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLL                   __________________Seek Completed ");

				hardwarePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// The subtitle renderers read the position from this player.
				SrtSmiSubtitleRenderer.player = hardwarePlayer;
				ProDVD_VobSubRenderer.player = hardwarePlayer;
				ProDVD_VobSubRenderer.isHardware = true;

				if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO) {
					isPlaying = false;
					dlnaLoadingProgress.setVisibility(View.VISIBLE);
					isHardwareLoading = true;

					videoSeekBar.setEnabled(false);
					Thread prepareThread = new Thread(new Runnable() {
						public void run() {
							try {

								LogManager.writeDebug("Begin  -------------\tm_hardPlayer.prepare();");
								hardwarePlayer.prepare();
								LogManager.writeDebug("End  -------------\tm_hardPlayer.prepare();");
							} catch (IllegalStateException e) {
								LogManager.writeDebug("E  IllegalStateException" + e.toString());

								isHardwareLoading = false;
								handler.sendEmptyMessage(301);

								return;
							} catch (IOException e) {

								LogManager.writeDebug("E  IOException" + e.toString());
								isHardwareLoading = false;
								handler.sendEmptyMessage(301);
								return;
							}

							isHardwareLoading = false;

							handler.sendEmptyMessage(302);

						}
					});
					// Position and duration 1/1 mark a player still preparing; onCompletion then
					// posts 301 instead of stopping.
					changeTime.currentPositionInfo[0] = 1;
					changeTime.currentPositionInfo[1] = 1;

					prepareThread.start();
					LogManager.writeInfo("before RETURN FALSE");
					return status;
				} else
					hardwarePlayer.prepare();

			} catch (Exception e) {
				e.printStackTrace();

				LogManager.writeDebug("##############HARDWARE PROBLEM  ###############" + e.toString());
				resetPlayBackParams();

				Thread th = new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (handler != null) {
							handler.sendEmptyMessage(300);
						}
					}
				});
				th.start();

				
				LogManager.writeDebug(e.toString());
				return false;
			}

			LogManager.writeDebug("End playVideo");
			status = true;
		}

		return status;
	}

	/**
	 * No effect in the DVD top-menu form or when not playing. Clears isPlaying under the
	 * dlnaLoadingProgress lock that setCurrentTime checks, then pauses the subtitles and either
	 * the MediaPlayer or the engine and both renderers.
	 */
	public synchronized void pause() {
		LogManager.writeDebug("MoviePlayer pause...");
		if(activityForm != 2)
		{
	    	if (!isPlaying) {

	    	} else {
				imgPlayPause.setImageDrawable(getResources().getDrawable(res.GetDrawable(getBaseContext(), "btn_play")));

				synchronized (dlnaLoadingProgress) {
					isPlaying = false;
				}
				subtitle.pause();
				vobSubRender.pause();

				if (isHardwarePlayback && hardwarePlayer != null) {
					hardwarePlayer.pause();
				} else {
					LogManager.writeDebug("Before wrapperPause\n");
					pfplayer.getWrapperObj().WrapperPause();
					LogManager.writeDebug("After wrapperPause\n");
					videoRender.pause();
					audioRender.pause();
				}
			}
		}
	}

	/**
	 * Shows MediaPlayer's buffered percentage as secondary progress, e.g. 50% on a bar of max 800
	 * gives 400.
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		LogManager.writeDebug("buffering percent ==" + percent);
		videoSeekBar.setSecondaryProgress(videoSeekBar.getMax() * (percent) / 100);
	}

	/**
	 * Hardware end of stream. It is ignored after a leave, while loading, or when not playing.
	 * Completion less than 5000 ms into a longer file, or at the 1/1 marker, posts 301 to retry in
	 * software; otherwise playback stops and closes.
	 */
	public void onCompletion(MediaPlayer mp) {

		LogManager.writeDebug("onCompletion called");

		if (isHardwarePlayback && isPlaying) {

			if (clickHomeButton != 2 && !isPutHomeButton
					&& !(mediaState.getStateMedia() == MediaState.DLNA_VIDEO && isHardwareLoading)) {
				LogManager.writeDebug("current position =" + changeTime.currentPositionInfo[1]
						+ "================  length" + changeTime.currentPositionInfo[0]);

				if ((changeTime.currentPositionInfo[1] < 5000 && changeTime.currentPositionInfo[0] > 5000)
						|| (changeTime.currentPositionInfo[1] == 1 && changeTime.currentPositionInfo[0] == 1)) {
					handler.sendEmptyMessage(301);
				} else {

					stop();

				}
			}
		} else {
			LogManager.writeDebug("Exit On complete");
		}

	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (width == 0 || height == 0) {
			LogManager.writeDebug("invalid video width(" + width + ") or height(" + height + ")");
		}
	}

	/**
	 * Clears the loading flag as soon as MediaPlayer reports that it is prepared.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		isHardwareLoading = false;
	}

	
	/**
	 * Reached through setPlayingInfo, which both renderers call; streamType 0 is video and 1
	 * audio. When the other renderer has already stopped, this is the last stream: with checkState
	 * -1 the engine is stopped; with 4 (a switch waiting in checkingVideoStateAndPlay) it
	 * acknowledges with -5 and returns; otherwise message 4 runs updatePlay. Finally the reporting
	 * renderer is marked STOP.
	 */
	private synchronized void playingInfo(FilterState playingState, int streamType) {

		LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo");

		
		// Counts down the streams still expected, which the wait loop in checkingVideoStateAndPlay
		// reads.
		streamCount--;
		
		LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ---- 0");
		if (streamType == 1 && videoRender.getState() == FilterState.STOP) {
			LogManager.writeDebug(" Begin Audio  SetPlayINfo"+ syncState.checkState);
			// -1 means no stop is in progress yet, so the engine is stopped here.
			if (syncState.checkState == -1) {
				LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ---- 000");
				

				synchronized (pfplayer.wrapper) {
					LogManager.writeDebug("Before Stop 2");
					pfplayer.getWrapperObj().WrapperStop();
					LogManager.writeDebug("After Stop");
				}
			}
			LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ---- 001");

			synchronized (syncState) {
				LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ---- 002");
				if (syncState.checkState == 4) {
					LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ---- 003");

					syncState.checkState = -5;
					LogManager.writeDebug(" Audio change   SetPlayINfo");
					return;
				}
			}
			if (handler != null) {
				handler.sendEmptyMessage(4);
			}

		} else if (streamType == 0 && audioRender != null && audioRender.getState() == FilterState.STOP) {

			if (syncState.checkState == -1) {
				LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 001");
				synchronized (pfplayer.wrapper) {
					LogManager.writeDebug("Before Stop 3");
					pfplayer.getWrapperObj().WrapperStop();
					LogManager.writeDebug("After Stop");
				}
			}
			LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 002");

			synchronized (syncState) {
				LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 003");
				if (syncState.checkState == 4) {
					LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 004");

					LogManager.writeDebug(" Video change   SetPlayINfo");
					syncState.checkState = -5;
					return;
				}
			}
			LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 005");
			if (handler != null) {
				handler.sendEmptyMessage(4);
			}
		}

		LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 00");
		if (streamType == 0) 
		{
			LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ---- 0001");
		   videoRender.setState(FilterState.STOP);
		}
		LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 01");
		
		if (streamType == 1) 
		{
			LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ---- 0002");
			audioRender.setState(FilterState.STOP);
		}
		LogManager.writeDebug(" End PlayingInfo  SetPlayINfo");
	}

	

	/**
	 * The synchronized playingInfo handles the two renderers' reports one at a time.
	 */
	public void setPlayingInfo(FilterState playingState, int streamType) {
		playingInfo(playingState, streamType);
	}


	/**
	 * Sorts in place, ignoring case, and returns the same array; an exception in a comparison
	 * counts as equal.
	 */
	public String[] getSortString(String[] items) 
	{
		Arrays.sort(items, new Comparator<String>() 
		{
			@Override
			public int compare(String object1, String object2) 
			{
				try {
					object1 = object1.toLowerCase();
					object2 = object2.toLowerCase();
					if (object1 == null)
						return 0;

					return object1.compareToIgnoreCase(object2);
				} catch (Exception e) {
				}
				return 0;
			}
		});
		return items;
	}

	/**
	 * Lists subtitle choices in the folder subtitleFilePath: visible subfolders and files that
	 * ListItemAdapter.m_srt accepts, plus "..", then sorts them. When the path is not a directory
	 * the list is left unchanged.
	 */
	void setPath() 
	{
		String[] fileNames = null;
		File pFile = new File(subtitle.srtParams.subtitleFilePath);
		if (pFile.isDirectory()) 
		{
			List<String> list = new ArrayList<String>();
			File[] listFiles = pFile.listFiles();
			if (listFiles != null) 
			{
				fileNames = pFile.list();
				int i;
				for (i = 0; i < listFiles.length; i++) 
				{
					// Hidden entries are skipped; folders are listed without checking their names.
					if (listFiles[i].isHidden())
						continue;
					else if (listFiles[i].isDirectory())
						list.add(fileNames[i]);
					else if (ListItemAdapter.m_srt != null
							&& ListItemAdapter.m_srt.getCompareFormats(fileNames[i]) == true) 
					{
						list.add(fileNames[i]);
					}
				}
				fileNames = new String[list.size() + 1];

				if (fileNames != null && fileNames.length != 0) 
				{
					fileNames[0] = "..";
					for (i = 0; i < list.size(); i++) 
					{
						fileNames[i + 1] = list.get(i);
					}
					fileNames = getSortString(fileNames);
					controlView.setAdapter(new ListItemAdapter(this, fileNames, true));
				}
			}
		}
	}

	/**
	 * Shows the four font settings and enters font mode with no setting picked.
	 */
	void setFonts() {
		String[] Items = { LocalLanguage.getValue("id_51", "Font family"), LocalLanguage.getValue("id_52", "Size"),
				LocalLanguage.getValue("id_53", "Style"), LocalLanguage.getValue("id_54", "Color") };
		setListViewToTextAdapter(Items);
		// For SMI subtitles, position 1 (Size) is disabled. The -1 is passed along with it as
		// given.
		if (subtitle.srtParams.subtitleType == SubtitleParams.SMI_SUBTITLE) {
			int[] dis = { 1, -1 };
			((TextAdapter) controlView.getAdapter()).setDisablePosition(dis);
		}
		subtitle.srtParams.srtTools = SrtTools.SrtTools_SrtFont;
		subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_None;

	}

	/**
	 * A null array keeps the current list; the new list is drawn at alpha 50.
	 */
	void setListViewToTextAdapter(String[] Items) {
		if (Items != null) {
			controlView.setAdapter(new TextAdapter(this, Items, null));
			((TextAdapter) controlView.getAdapter()).SetAlpha(50);

		}
	}

	/**
	 * DLNA only. Index -1 picks the server's "srt" subtitle if one is listed, else the first, and
	 * does not start it; a given Index also seeks to the current position and starts. "idx" and
	 * "sub" go to the VobSub renderer, "srt" and "smi" to the text renderer through the address
	 * the server returns, and other names are only logged.
	 */
	public void selectSubtitleThrough(final int Index, String m_Name) {
		LogManager.writeDebug("Begin SelectSubtitleThrough Index " + Index + "Name " + m_Name);

		if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO) {

			long seekposition = 0;
			boolean isSeek = Index >= 0;
			int SubType = -1;
			int m_index = Index;
			if (m_index < 0) {

				int k = pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount();
				if (k <= 0) {
					LogManager.writeDebug("  WrapperDLNAGetSubtitlesCount is    " + k);
					return;
				}
				m_index = 0;
				String[] Names = new String[k];
				pfplayer.getWrapperObj().WrapperDLNAFillSubtitlesNames(Names, k);
				m_Name = Names[m_index];
				for (int i = 0; i < k; ++i) {
					if (Names[i].trim().toLowerCase().equalsIgnoreCase("srt")) {
						m_index = i;
						m_Name = Names[i];
						break;
					}
				}

			}

			if (m_Name.equalsIgnoreCase("srt")) {
				SubType = SubtitleParams.SRT_SUBTITLE;
			}
			if (m_Name.equalsIgnoreCase("smi")) {
				SubType = SubtitleParams.SMI_SUBTITLE;
			}
			if (isSeek) {
				if (isHardwarePlayback && hardwarePlayer != null) {
					seekposition = hardwarePlayer.getCurrentPosition();
				} else {
					// Engine position divided by 1000, the millisecond scale of the hardware path.
					seekposition = ((changeTime.currentPositionInfo[1]) / 1000);
				}

			}

			subtitle.stop();
			vobSubRender.stop();
			if (rightClick != null) {
				rightClick.setVisibility(View.GONE);
				leftClick.setVisibility(View.GONE);
				topResetClick.setVisibility(View.GONE);
			}
			if (subtitleBrowser != null) {
				subtitleBrowser.setVisibility(View.GONE);

			}
			String[] m_te = new String[2];
			if (m_Name.equalsIgnoreCase("idx") || m_Name.equalsIgnoreCase("sub")) {
				// m_te receives the subtitle address; the text branch passes m_te[0] to SetUrl.
				pfplayer.getWrapperObj().WrapperDLNASelectSubtitle(m_index, m_Name, m_te);

				vobSubRender.setVobFilePath("", seekposition, 1);
				vobSubRender.initVobSub(viewForSubtitle);
				subtitleBrowser.loadData("", "text/html", "UTF-8");
				if (isSeek) {
					vobSubRender.start();
				}

			} else {
				if (SubType < 0) {

					LogManager.writeDebug("Not  yet support this subtitle :" + m_Name + " Index =" + m_index);

				} else {
					/*
					 * Subtitle type: 1 selects SRT, 2 selects SMI.
					 */

					LogManager.writeDebug("Index " + m_index + "Name " + m_Name);
					subtitle.srtParams = new SubtitleParams();
					subtitle.srtParams.disableSubtitle = false;
					subtitle.srtParams.subtitleFilePath = null;
					pfplayer.getWrapperObj().WrapperDLNASelectSubtitle(m_index, m_Name, m_te);
					subtitle.srtParams.subtitleType = SubType;
					if (subtitleBrowser != null) {
						subtitleBrowser.setVisibility(View.VISIBLE);
					}
					subtitle.SetUrl(m_te[0]);
					if (isSeek) {
						subtitle.seekTo(seekposition);
						subtitle.start();
					}

					LogManager.writeDebug("-----------_URL----------------" + m_te[0]);
					LogManager.writeDebug("End  SelectSubtitleThrough");
				}

			}

		}
	}

	/**
	 * Returns false for DLNA video, whose names are not local paths.
	 */
	public boolean compareIsFolder(int index, String Name) {

		boolean temp = false;
		if (mediaState.getStateMedia() != MediaState.DLNA_VIDEO) {
			temp = new File(this.subtitle.srtParams.subtitleFilePath + "/" + Name).isDirectory();
		}
		return temp;
	}

	/**
	 * Main subtitle menu: Disable, Select File, Font. With no subtitle type yet, dis[0] is 1
	 * unless DLNA has no subtitles (-1), and dis[1] is 0 only when a VobSub is loaded; both go to
	 * setDisablePosition.
	 */
	private void setMainSettings() {
		String[] m = { LocalLanguage.getValue("id_47", "Disable"), LocalLanguage.getValue("id_48", "Select File"),
				LocalLanguage.getValue("id_49", "Font") };

		subtitle.srtParams.srtTools = SrtTools.SrtTools_Main;
		this.setListViewToTextAdapter(m);
		if (subtitle.srtParams.subtitleType == -1) {
			int[] dis = new int[2];

			if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO) {

				int k = pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount();
				if (k <= 0)
					dis[0] = -1;
				else
					dis[0] = 1;
			} else {
				dis[0] = 1;
			}
			dis[1] = vobSubRender.isExists() ? 0 : -1;

			((TextAdapter) controlView.getAdapter()).setDisablePosition(dis);
		}
	}

	/**
	 * Handles a click in the subtitle panel according to srtTools: the main menu, the file
	 * browser, or the font settings.
	 */
	void SrtManualOptions(View view, int pos) {

		if (subtitle.srtParams.srtTools == SrtTools.SrtTools_Main) {

			// toggle subtitle display
			if (pos == 0) {
				// Disable toggles both text and VobSub subtitles, updates the check mark and
				// closes the panel.
				if (subtitle.exists() || vobSubRender.isExists()) {

					ImageView img = (ImageView) (view.findViewById(res.GetId(getBaseContext(),
							"ProDVD_selectedImage")));
					if (img != null) {
						if (subtitle.srtParams.disableSubtitle == true) {
							img.setImageBitmap(null);
						} else {
							img.setImageResource(res.GetDrawable(getBaseContext(), "prodvd_selected_png"));
						}

						updateBrowser("", "");
						vobSubRender.setDisableSubtitle(!subtitle.srtParams.disableSubtitle);
						subtitle.srtParams.disableSubtitle = !subtitle.srtParams.disableSubtitle;
						CloseOptionDialog();
						subtitle.srtParams.srtTools = SrtTools.SrtTools_None;
					} else {
						LogManager.writeDebug("not fount img");
					}
				}
			}

			else if (pos == 1) {
				subtitle.srtParams.srtTools = SrtTools.SrtTools_SrtFileSelection;
				// Filter used by setPath: accepts existing files ending in .srt, .smi, .sub or
				// .idx in any letter case inside subtitleFilePath.
				ListItemAdapter.m_srt = new CompareFormatsListener() {

					@Override
					public boolean getCompareFormats(String fileName) {
						boolean temp = false;
						try {
							LogManager.writeDebug("CompareFormatsListener " + fileName);

							if ((fileName.toLowerCase().endsWith(".srt") || fileName.toLowerCase().endsWith(".smi")
									|| fileName.toLowerCase().endsWith(".sub") || fileName.toLowerCase().endsWith(
									".idx"))) {
								temp = new File(subtitle.srtParams.subtitleFilePath + "/" + fileName).isFile();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return temp;
					}

					@Override
					public boolean getCompareIsFolder(int Index, String Name) {
						return compareIsFolder(Index, Name);
					}
				};

				if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO) {
					int k = pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount();
					if (k <= 0)
						return;
					String[] m_StringNames = new String[k];
					k = pfplayer.getWrapperObj().WrapperDLNAFillSubtitlesNames(m_StringNames, k);
					if (k >= 0) {

						controlView.setAdapter(new ListItemAdapter(this, m_StringNames, true));
						return;

					}
				}
				// The browser starts in the movie's folder, or in external storage when there is
				// no folder before the name, e.g. "/a.mp4".
				String Path = mediaItemsOptions.get(cursorDirection.currentMovieIndex).fullPath;

				if (Path.lastIndexOf("/") > 0) {
					subtitle.srtParams.subtitleFilePath = Path.substring(0, Path.lastIndexOf("/"));
				} else {
					subtitle.srtParams.subtitleFilePath = Environment.getExternalStorageDirectory().getPath();
				}
				setPath();

			} else if (pos == 2) {

				if (subtitle.srtParams.subtitleType == -1)
					return;
				setFonts();
			}
		} else if (subtitle.srtParams.srtTools == SrtTools.SrtTools_SrtFileSelection) // look for SRT file
		{
			if (mediaState.getStateMedia() == MediaState.DLNA_VIDEO) {
				subtitle.stop();
				selectSubtitleThrough(pos, ((TextView) view.findViewById(res
						.GetId(getBaseContext(), "ProDVD_treeitem_text"))).getText().toString());
				setMainSettings();
				return;
			} else {

				// Row 0 goes up one folder but never above "/" and never out of "/system".
				// Example: "/sdcard/Movies" becomes "/sdcard", and "/sdcard" becomes "/".
				if (pos == 0) {

					if (!subtitle.srtParams.subtitleFilePath.equals("/")
							&& !subtitle.srtParams.subtitleFilePath.equals("/system")) {
						if (subtitle.srtParams.subtitleFilePath.length() > 2) {
							if (subtitle.srtParams.subtitleFilePath.lastIndexOf("/") == 0) {
								subtitle.srtParams.subtitleFilePath = subtitle.srtParams.subtitleFilePath.substring(0,
										subtitle.srtParams.subtitleFilePath.lastIndexOf("/") + 1);
							} else {
								subtitle.srtParams.subtitleFilePath = subtitle.srtParams.subtitleFilePath.substring(0,
										subtitle.srtParams.subtitleFilePath.lastIndexOf("/"));
							}

							setPath();

						}
					}
				}

				else {
					// Any other row appends its name: a folder is opened, and a subtitle file is
					// loaded.
					subtitle.srtParams.subtitleFilePath += "/"
							+ ((TextView) view.findViewById(res.GetId(getBaseContext(), "ProDVD_treeitem_text")))
									.getText().toString();

					if (new File(subtitle.srtParams.subtitleFilePath).isDirectory()) {
						setPath();
					} else {
						try {
							String m_pathTemp = subtitle.srtParams.subtitleFilePath.toLowerCase();
							if ((m_pathTemp.endsWith(".srt") || m_pathTemp.endsWith(".smi")
									|| m_pathTemp.endsWith(".idx") || m_pathTemp.endsWith(".sub"))
									&& new File(subtitle.srtParams.subtitleFilePath).isFile()) {
								LogManager.writeDebug("set Srt Path=" + subtitle.srtParams.subtitleFilePath);
								subtitle.stop();
								vobSubRender.stop();
								if (subtitleBrowser != null) {
									subtitleBrowser.setVisibility(View.GONE);
								}
								if (m_pathTemp.endsWith(".smi")) {
									if (subtitle.srtParams != null) {
										subtitle.srtParams.subtitleType = SubtitleParams.SMI_SUBTITLE;
									}
								} else if (m_pathTemp.endsWith(".srt")) {
									if (subtitle.srtParams != null) {
										subtitle.srtParams.subtitleType = SubtitleParams.SRT_SUBTITLE;
									}
								} else {
									// VobSub files: the renderer gets the path without its
									// extension and the current position in milliseconds, and
									// starts at once.
									long time = 0;
									if (isHardwarePlayback) {
										time = hardwarePlayer.getCurrentPosition();
									} else {
										time = ((changeTime.currentPositionInfo[1]) / 1000);
									}
									vobSubRender.setVobFilePath(subtitle.srtParams.subtitleFilePath.substring(0,
											subtitle.srtParams.subtitleFilePath.lastIndexOf(".")), time, 0);
									vobSubRender.initVobSub(viewForSubtitle);
									vobSubRender.start();
									subtitleBrowser.loadData("", "text/html", "UTF-8");
									setMainSettings();
									return;

								}
								updateBrowser("", "");
								setMainSettings();
								subtitle.SetFilePath(subtitle.srtParams.subtitleFilePath);

								if (subtitleBrowser != null) {
									subtitleBrowser.clearFormData();
									subtitleBrowser.cancelLongPress();
									subtitleBrowser.clearFocus();
									if (isHardwarePlayback) {
										subtitle.seekTo(hardwarePlayer.getCurrentPosition());
									} else {
										pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(
												changeTime.currentPositionInfo);
										subtitle.seekTo((changeTime.currentPositionInfo[1]) / 1000);
									}

									subtitleBrowser.setVisibility(View.VISIBLE);
									subtitle.start();
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return;
				}
			}
		} else if (subtitle.srtParams.srtTools == SrtTools.SrtTools_SrtFont) {

			String text = ((TextView) view.findViewById(res.GetId(getBaseContext(), "ProDVD_view_item"))).getText()
					.toString();
			if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_None) {

				if (text.equals(LocalLanguage.getValue("id_52", "Size"))) {
					String[] item = { "10", "12", "14", "16", "18", "20", "22", "24", "26", "28", "30", "32", "36",
							"40" };
					this.setListViewToTextAdapter(item);
					if (subtitle.srtParams.fontsActiveIndexs[SubtitleParams.FONT_SIZE] != -1) {

						((TextAdapter) (controlView.getAdapter()))
								.setSelectedChanged(subtitle.srtParams.fontsActiveIndexs[SubtitleParams.FONT_SIZE]);

					} else {
						// Binary search works here because every size has two digits, so string
						// order equals numeric order.
						int index = Arrays.binarySearch(item, "" + ProDVD_Subtitle.defaultFontSize);
						((TextAdapter) (controlView.getAdapter())).setSelectedChanged(index);
					}
					subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_Size;
					return;
				}
				// Family, style and colour are offered only for an existing SRT subtitle.
				if (!subtitle.exists()
						|| (subtitle.exists() && subtitle.srtParams != null && subtitle.srtParams.subtitleType == SubtitleParams.SMI_SUBTITLE)) {
					return;
				}
				if (text.equals(LocalLanguage.getValue("id_51", "Font family"))) {
					subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_FontFamily;

					String[] items = ProDVD_Subtitle.readAllFonts();
					this.setListViewToTextAdapter(items);

					if (subtitle.srtParams.fontsActiveIndexs[SubtitleParams.FONT_FAMILY] != -1) {

						((TextAdapter) (controlView.getAdapter()))
								.setSelectedChanged(subtitle.srtParams.fontsActiveIndexs[SubtitleParams.FONT_FAMILY]);

					}

				} else if (text.equals(LocalLanguage.getValue("id_53", "Style"))) {

					String[] item = { LocalLanguage.getValue("id_55", "Normal"),
							LocalLanguage.getValue("id_56", "Bold"), LocalLanguage.getValue("id_57", "Italic"),
							LocalLanguage.getValue("id_58", "Underline") };
					this.setListViewToTextAdapter(item);
					if (subtitle.srtParams.fontsActiveIndexs[SubtitleParams.FONT_STYLE] != -1) {

						((TextAdapter) (controlView.getAdapter()))
								.setSelectedChanged(subtitle.srtParams.fontsActiveIndexs[SubtitleParams.FONT_STYLE]);

					}
					subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_Style;
				} else {

					this.setListViewToTextAdapter(ProDVD_Subtitle.ColorNames);

					if (subtitle.srtParams.fontsActiveIndexs[SubtitleParams.FONT_COLOR] != -1) {

						((TextAdapter) (controlView.getAdapter()))
								.setSelectedChanged(subtitle.srtParams.fontsActiveIndexs[SubtitleParams.FONT_COLOR]);

					}
					subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_Color;

				}
			} // for No option
			else if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_Color) {

				// Picking a value stores its row and the HTML style, redraws the current subtitle
				// and goes back to the font menu.
				subtitle.srtParams.fontsActiveIndexs[SubtitleParams.FONT_COLOR] = pos;
				if (subtitle.srtParams.htmlStyle == null)
					subtitle.srtParams.htmlStyle = new htmlFontStyle();
				subtitle.srtParams.htmlStyle.fontColor = ((TextView) (view.findViewById(res.GetId(getBaseContext(),
						"ProDVD_view_item")))).getText().toString();
				updateBrowser(subtitle.getCurrentSubtitle(), "");
				setFonts();
				return;
			} // for Color
			else if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_Size) {
				if (subtitle.srtParams.htmlStyle == null)
					subtitle.srtParams.htmlStyle = new htmlFontStyle();
				subtitle.srtParams.htmlStyle.fontSize = ((TextView) (view.findViewById(res.GetId(getBaseContext(),
						"ProDVD_view_item")))).getText().toString();
				subtitle.srtParams.fontsActiveIndexs[SubtitleParams.FONT_SIZE] = pos;
				updateBrowser(subtitle.getCurrentSubtitle(), "");
				setFonts();
			} // for Size
			else if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_Style) {
				String txt = ((TextView) (view.findViewById(res.GetId(getBaseContext(), "ProDVD_view_item")))).getText()
						.toString();
				if (txt.equals(LocalLanguage.getValue("id_55", "Normal"))) {
					txt = "Normal";
				} else if (txt.equals(LocalLanguage.getValue("id_56", "Bold"))) {
					txt = "Bold";
				} else if (txt.equals(LocalLanguage.getValue("id_57", "Italic"))) {
					txt = "Italic";
				} else {
					txt = "Underline";
				}
				subtitle.srtParams.fontsActiveIndexs[SubtitleParams.FONT_STYLE] = pos;
				if (subtitle.srtParams.htmlStyle == null)
					subtitle.srtParams.htmlStyle = new htmlFontStyle();
				subtitle.srtParams.htmlStyle.fontStyle = txt;
				updateBrowser(subtitle.getCurrentSubtitle(), "");
				setFonts();
			} // for Style
			else if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_FontFamily) {
				LogManager.writeDebug("set font family back ");
				String txt = ((TextView) (view.findViewById(res.GetId(getBaseContext(), "ProDVD_view_item")))).getText()
						.toString();
				LogManager.writeDebug("Set Family name = " + txt);
				if (subtitle.srtParams.htmlStyle == null)
					subtitle.srtParams.htmlStyle = new htmlFontStyle();
				subtitle.srtParams.htmlStyle.fontFamily = txt;
				subtitle.srtParams.fontsActiveIndexs[SubtitleParams.FONT_FAMILY] = pos;
				updateBrowser(subtitle.getCurrentSubtitle(), "");
				setFonts();
			} // for family
		}
	}

	/**
	 * One handler for every list: resolution, servers, option panel and DVD lists.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{				
		// The resolution and server lists share this branch; activityForm tells them apart, and 2
		// is the DVD top menu that holds the server list.
		if((parent.getId() == res.GetId(getBaseContext(), "ProDVD_LowResList"))||(parent.getId() == res.GetId(getBaseContext(), "ProDVD_ServerList")))
		{
			if(activityForm == 2)
			{
				lowResOptions.needExit = true;
				// Clicking the server that is already active does nothing beyond setting needExit,
				// so no new check thread is started.
				if(position != activeServerID) 
				{
				// Connecting to another server runs in ThreadCheckDvd, which reports back through
				// handler.
				startLoading();	
					if (dvdThread != null)
						dvdThread = null; 
						dvdThread = new ThreadCheckDvd(handler, true);
						textViewServerName.setText(parent.getAdapter().getItem(position).toString());
						activeServerID = position;
						TextAdapter txAd = (TextAdapter)parent.getAdapter();
						if (txAd !=null) 
						{
							dvdThread.setSelectedServer(txAd.items[position], txAd.uuid[position]);
							dvdThread.start();
						}
						else
							LogManager.writeError("MoviePlayer onItemClick => TextAdapter object is NULL!");	
				}
			}
			else//low res list
			{
				TextAdapter adapter = (TextAdapter) parent.getAdapter();
				// Picking the resolution already in use only closes the list; any other restarts
				// at that resolution with auto sync off.
				if (adapter!=null && adapter.getSelectedPosition() == position)
				{
					closeLowResControl();
				}
				else 
				{
					isEnableSkipFrameMode = false;
					startPlayWithLowRes(position);
					isSyncProblemDialogEnabled = true;
				}
				lowResOptions.needExit = true;
			}
		}
		else
		{
			if(isMediaInfoShowing)
			{
				CloseOptionDialog();
				isMediaInfoShowing = false;
			}
			else
			{
				if(!isDVD && (subtitle.srtParams != null && subtitle.srtParams.srtTools != SrtTools.SrtTools_None)) {
					SrtManualOptions(view, position);
				}
				else if(selectedObject != null)
				{
					// During playback DVD choices are only recorded as pending for the start
					// button to apply; in the top menu they go to the engine at once.
					isOptionDialogShowing = (activityForm == 1);
					if(isOptionDialogShowing)
					{
						switch (selectedObject) {
						case Audio:
							indexAudio = position;
							((TextItemsAdapter)dvdControlListView.getAdapter())
								.setSelectedChanged(position, itemsFontSize);
							break;
						case Subtitle:
							indexSubtitle = position;
							((TextItemsAdapter)dvdControlListView.getAdapter())
								.setSelectedChanged(position, itemsFontSize);
							break;
						case Chapter:
							indexChapter = position;
							((TextItemsAdapter)dvdControlListView.getAdapter())
								.setSelectedChanged(position, itemsFontSize);
							break;
						default:
							break;
						}
										
					}
					else
					{
						LogManager.writeDebug("-------------------------ISO -----------");
						switch (selectedObject) {
						case Audio:
							// The first argument picks the stream kind; a result above 0 means
							// success, and the list highlight moves either way.
							if (pfplayer.getWrapperObj().WrapperDVDSelectStream(pfplayer.StreamMediaType.AUDIO, position)> 0)
								showMessage("selected audio "+(position+1));
							else
								showMessage("can't selected audio");
							((TextItemsAdapter)dvdControlListView.getAdapter())
							   .setSelectedChanged(position, itemsFontSize);
							break;
						case Subtitle:
							if (pfplayer.getWrapperObj().WrapperDVDSelectStream(pfplayer.StreamMediaType.SUBTITLE, position)> 0)
								showMessage("selected subtitle "+(position+1));
							else
								showMessage("can't selected subtitle");
							((TextItemsAdapter)dvdControlListView.getAdapter())
							    .setSelectedChanged(position, itemsFontSize);
							break;
						case Menu:
							((TextItemsAdapter)dvdControlListView.getAdapter())
							   .setSelectedChanged(position, itemsFontSize);
							break;
						case Chapter:
							if (pfplayer.getWrapperObj().WrapperDVDSelectChapter(position)> 0)
								showMessage("selected chapter "+(position+1));
							else
								showMessage("can't selected chapter");	
							((TextItemsAdapter)dvdControlListView.getAdapter())
							    .setSelectedChanged(position, itemsFontSize);
							break;
						case Title:
							if (pfplayer.getWrapperObj().WrapperDVDSelectTitle(position)> 0)
								showMessage("Title selected "+(position+1));
							else
								showMessage("Can't select title");
							setTitleInfo(LocalLanguage.getValue("id_62", "Title")+" "+(position+1),
									LogManager.getTimeString(pfplayer.getWrapperObj().WrapperDVDGetDuration(position)));
							((TextItemsAdapter)dvdControlListView.getAdapter())
							    .setSelectedChanged(position,itemsFontSize);
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Only logs; nothing is shown to the user.
	 */
	private void showMessage(String txt)
	{
		LogManager.writeDebug(txt);
	}
	
	/**
	 * Shows a single "Not found" row. The parameter shadows the isDVD field and picks which list
	 * is cleared.
	 */
	private void clearList(boolean isDVD)
	{
		LogManager.writeDebug("Clear List");
		if(isDVD) dvdControlListView.setAdapter(new TextItemsAdapter(this, new String[] { LocalLanguage.getValue("id_59", "Not found") }));
		else controlView.setAdapter(new TextAdapter(this, new String[] { LocalLanguage.getValue("id_59", "Not found") }, null));
	}
}
