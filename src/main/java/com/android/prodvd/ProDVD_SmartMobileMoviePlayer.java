package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.prodvd.enums.DVDOptions;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.AudioRenderer;
import com.android.prodvd.renders.ProDVD_VobSubRenderer;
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
import java.util.Timer;
import java.util.TimerTask;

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

	syncclass useControl_second = null;
	/** Wrapper commands step class */
	CursorProperty cursorDirection = null;
	/** Execute command complete result */
	int[] callbackCMD = new int[2];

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

	RelativeLayout optionDialog = null;
	ImageView imgVolumeView;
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
	ImageView btnStart;
	ImageView btnStop;

	/** Last selected DVD control button */
	View lastSelectionDVD;
	/** Currently selected DVD option */
	DVDOptions selectedObject;

	LinearLayout lowResLayout;
	ListView lowResSelection;

	ProgressDialog progressDialog = null;
	ProgressBar dlnaLoadingProgress;
	TextView bufferingInfo;

	ThreadCheckDvd dvdThread;

	UpdateTimeControl timeControl;

	private int streamCount = 2;

	protected float deltaX = 0;
	protected float deltaY = 0;

	/** Screen lock receiver */
	private ScreenReceiver screanLockReceiver;
	// whether play file next or back
	private int checkPlayMovieNextOrBack = 1;

	/** Web Browser for subtitle software rendering */
	WebView subtitleBrowser;
	/** Internal subtitle instance */
	ProDVD_Subtitle subtitle;

	private int windowWidth;
	private int windowHeight;

	LinearLayout m_DVDServerListLayout = null;
	LinearLayout m_DVD_content;
	TextView textViewServerName = null;
	/* Server ID for connecting */
	private int activeServerID;
	/* DVD Folder path on server */
	String path;
	/* DVD Browser menu list count */
	int m_aTitleIndex = 0;

	/* choose active item index */
	int activeIndex = -1;

	ListView dvdControlListView = null;
	ListView dvdServerListView = null;

	private boolean isFront;

	private static int itemsFontSize = 22;

	public static int vendorKey;

	/**
	 * Dialog ids passed to showDialog and showDialogBox. Each must stay distinct.
	 */
	private static final int DIALOG_BOOKMARK = 0;
	private static final int DTS_AUDIO_NOT_SUPPORT = 1;
	private static final int AUDIO_VIDEO_SYNC_PROBLEM = 2;

	private int indexAudio = -1;
	private int indexSubtitle = -1;
	private int indexChapter = -1;

	protected boolean resumeByBookmark = false;
	private int error = -2;

	/* if hardware playback was failed run with SW */
	private boolean isHardwarePlayback = false;

	public static List<ItemMediaInfo> mediaItemsOptions;

	/** Current media state */
	private MediaState mediaState;

	public static ChangeTime changeTime = null;

	/** If screen optimisation is needed */
	private int softOptimizationFlag = 0;

	/** Information about current Screen */
	DisplayMetrics outMetrics = new DisplayMetrics();

	/** Whether playback is running */
	public static volatile boolean isPlaying = false;

	/** Event when Pause button are clicked */
	public static boolean isPaused = false;
	/**
	 * Volatile so that a change made on one thread is seen by the others.
	 */
	private volatile boolean optimizationChanged = false;

	/** Activity form for video playback */
	private int activityForm = -1;

	private int hardwarePlayingTime;
	private long seekPositionAfterPutHome = -1;

	private boolean isPutHomeButton = true;

	/** Is option dialog showing */
	private boolean isOptionDialogShowing = false;
	private boolean isMediaInfoShowing = false;

	private boolean isDVD = false;
	private boolean isMusicPlaying = false;

	private CheckBox isCheckSyncEnabled;
	private boolean isHardwareLoading = false;

	private boolean isBookmarkDialogShowing = false;

	private long microSec;

	ImageView iChange;

	ListView controlView;

	/**
	 * Two-element array read by message 304. It is static, so every instance shares it.
	 */
	public static int[] videoInfo = new int[2];
	
	String musicFileName;

	static class LowResOptions {
		boolean isStarted = false;
		boolean NeedExit = false;
	}

	LowResOptions lowResOptions = new LowResOptions();

	/**
	 * Runs off the UI thread. isStarted is reset when it finishes.
	 */
	Runnable lowResAnimationRun = new Runnable() {
		
		@Override
		public void run() {
			// open the low resolution controls, wait up to 5 seconds
			// (or until asked to exit), then close them
			lowResOptions.NeedExit = false;
			// UI changes are posted to the handler because this runnable does not run them
			// directly. Message 201 opens the controls and 202 closes them.
			handler.sendEmptyMessage(201);

			// Polls every 100 ms for at most 50 rounds, about 5 seconds in total. Setting NeedExit
			// therefore closes the controls within roughly 100 ms.
			for (int i = 0; (i < 50) && (lowResOptions != null) && (!lowResOptions.NeedExit); i++) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (handler != null) {
				handler.sendEmptyMessage(202);
			}
			
			// Cleared only after the close message is sent, so a new run is not started while this
			// one is still open.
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

	@Override
	public int getScreenOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/** System notify us when Configuration are changed */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		LogManager.writeInfo("onConfigurationChanged");

		switch (newConfig.orientation) {
		default:
			LogManager.writeInfo("ORIENTATION_UNKNOWN");
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			LogManager.writeInfo("ORIENTATION_LANDSCAPE");
			// Playback resumes 500 ms after switching to landscape. The timer runs on its own
			// thread, so play() is reached through message 305 on the handler rather than called
			// here.
			new Timer().schedule(new TimerTask() {
				
				@Override
				public void run() {
					LogManager.writeInfo("Play by task after orientation set to LANDSCAPE...");
					isPaused = false;
					// Message 305 hides the buffering indicators and then calls play().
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


	private AlertDialog avSyncDialog = null;

	private boolean isSyncProblemDialogEnabled = true;

	protected boolean isUserAgree = true;

	protected boolean isSyncChecked = true;

	protected boolean isEnableSkipFrameMode = false;

	String bookmarkPositionTime = null;

	/**
	 * Computed once, when the field is initialised, from outMetrics as it is at that moment. Later
	 * changes to outMetrics do not update it. xdpi / 2.54 gives pixels per centimetre, and
	 * dividing by 3 gives a third of that. For example, xdpi 254 gives 254 / 2.54 / 3 ≈ 33.3
	 * pixels.
	 */
	protected float delta = outMetrics.xdpi / 2.54f / 3;

	int clickHomeButton = 0;

	int sizeChanged = 0;

	private AudioManager.OnAudioFocusChangeListener audioFocusListener;

	AudioManager audioManager = null;

	/**
	 * Movie player main handler
	 */
	Handler handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			// Clears isPlaying before calling stop().
			case 0:
				isPlaying = false;
				stop();
				break;

			case 3:

				setCurrentTime();
				break;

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
			case 7:

				updateBrawser(subtitle.getCurrentSubtitle(), "");
				break;
			case 9:

				videoPlayingChange(false);
				break;

			case 10:

				// Looked up lazily, because this message can arrive before the view field has been
				// assigned.
				if(srtSubtitleControl == null){
					srtSubtitleControl = (TextView) findViewById(res.GetId(getBaseContext(),"ProDVD_srtSubtitleControl"));
				}

				srtSubtitleControl.setText(musicFileName);
				LogManager.writeDebug("Video File Name is " + musicFileName);
				break;

			case 11:
				showDialogBox(DIALOG_BOOKMARK);
				break;

			case 25:
				srtContolsOpenOrClose(View.GONE);
				break;

			case 35:
				viewForDrawing.setVisibility(View.INVISIBLE);
				break;

			case 50:
				startVideoPlay();
				break;

			case 60:
				stopLoading();
				lastSelectionDVD.setSelected(false);
				titleSelection.setEnabled(true);
				lastSelectionDVD = titleSelection;
				lastSelectionDVD.setSelected(true);
				setDefaultValue();
				break;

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

			// Falls through to case 100, so after startDVDPlayback the loading indicator is also
			// stopped and the bookmark check runs.
			case 99:
				
				startDVDPlayback();
				// falls through

			case 100:
				stopLoading();
				// A bookmark is offered only when the wrapper reports 1. Otherwise playback starts
				// straight away.
				if (pfplayer.getWrapperObj().WrapperIsBookMarkAvailable() == 1) {
					showDialog(DIALOG_BOOKMARK);
				} else {
					startDVDPlayback();
				}
				break;

			case 101:
				stopLoading();
				// The corrupted-media dialog is extra. The failure message is shown in every case.
				if (pfplayer.getWrapperObj().WrapperIsMediaCorrupted() == 1) {
					showDialogBox(DTS_AUDIO_NOT_SUPPORT);
				}

				showMessage("initialisation playback failed ");
				break;

			case 102:
				changeSurfaceControls();
				break;

			case 103:
				// Returning here skips the callback query while the loading progress is visible.
				// It has the same effect as break, because every path returns false.
				if (dlnaLoadingProgress.getVisibility() == View.VISIBLE)
					return false;

				// callbackCMD holds two ints and is passed in to receive the command result. Any
				// result other than 1 shows the sync problem dialog.
				if (pfplayer.getWrapperObj().WrapperGetCallbackEvent(callbackCMD) != 1) {
					showDialog(AUDIO_VIDEO_SYNC_PROBLEM);
				}

				break;
			case 201:
				openLowResControl();
				break;
			case 202:
				closeLowResControl();
				break;
			case 300:
				LogManager.writeDebug("Error text");

				if (viewForDrawing.getVisibility() != View.VISIBLE) {
					viewForDrawing.setVisibility(View.VISIBLE);
				}

				stopLoading();
				showPerformenceMessage();

				// play() is called only when playback is not already running. Messages 301 and 302
				// call play() unconditionally.
				if (!isPlaying) {
					LogManager.writeDebug("play handler 300");
					play();
				}

				changeLowResImage();

				LogManager.writeDebug("End Playing");

				break;
			case 301:

				// Playback parameters are reset before play() is called again.
				resetPlayBackParams();

				showPerformenceMessage();

				LogManager.writeDebug("play handler 301");
				play();
				changeLowResImage();

				if (mediaState.getStateMedia() == 4) {

					checkSeekPos();

					dlnaLoadingProgress.setVisibility(View.GONE);
					isHardwareLoading = false;
				}

				break;
			case 302:
				LogManager.writeDebug("play handler 302");
				play();
				changeLowResImage();
				LogManager.writeDebug("End Playing");
				if (mediaState.getStateMedia() == 4) {
					
					checkSeekPos();
					
					dlnaLoadingProgress.setVisibility(View.GONE);
					isHardwareLoading = false;
				}
				break;

			case 304:
				// Indexes 0 and 1 of videoInfo are passed to the renderer before playback starts,
				// so they must be filled before message 304 is sent.
				videoRender.initVideoRenderer(videoInfo[0], videoInfo[1]);
				LogManager.writeDebug("play handler 304");
				play();
				updateTextFileName();
				break;

			case 305:

				// These views may not exist yet, so the indicators are only touched when both are
				// non-null. play() runs either way.
				if (dlnaLoadingProgress != null && bufferingInfo != null) {
					dlnaLoadingProgress.setVisibility(View.INVISIBLE);
					bufferingInfo.setVisibility(View.INVISIBLE);
					String text = "";
					bufferingInfo.setText(text);
				}

				play();

				break;

			case 306:

				// Shows "Sync" with the progress indicator before pausing. Message 305 clears both
				// again.
				if (dlnaLoadingProgress != null && bufferingInfo != null) {
					dlnaLoadingProgress.setVisibility(View.VISIBLE);

					bufferingInfo.setText("Sync");
					bufferingInfo.setVisibility(View.VISIBLE);
				}

				pause();

				break;

			case 402:
				startLoading();
				break;

			case 403:
				stopLoading();
				break;

			case 500:
				checkEngineCallback();
				IfDVDMenuShowing();
				break;

			default:
				break;
			}

			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}

	});

	/**
	 * Must stay below the handler field. Field initialisers run in declaration order, so moving
	 * this line above would pass a null handler.
	 */
	EngineCallback callback = new EngineCallback(handler);

	Bitmap frameBitmap = null;

}
