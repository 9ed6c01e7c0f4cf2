package com.android.prodvd;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.prodvd.enums.SrtTools;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.ProDVD_VobSubRenderer;
import com.android.prodvd.renders.VideoRenderer;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.subtitles.SubtitleParams;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.ui.MediaSeekBar;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;
import java.util.List;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements
		View.OnClickListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener,
		AdapterView.OnItemClickListener, UpdateTimeListener,
		PlayerController {
	public static int[] videoInfo = new int[2];
	public static ChangeTime changeTime = null;
	public static volatile boolean isPlaying = false;
	public static List<ItemMediaInfo> mediaItemsOptions;
	int sizeChanged = 0;

	TextView leftClick = null;
	TextView rightClick = null;

	TextView topResetClick = null;
	LinearLayout m_DVD_content;
	protected float deltaX;
	protected float deltaY;
	String path;
	private MediaState mediaState;
	private boolean isHardwareLoading;
	GLPanel viewForDrawing;
	Panel viewForHardware;
	ProgressBar dlnaLoadingProgress;
	Panel viewForSubtitle;
	MediaPlayer hardwarePlayer = null;
	VideoRenderer videoRender = null;
	ProDVD_VobSubRenderer vobSubRender = null;
	private int windowHeight;
	private int windowWidth;
	syncclass useControl_second = null;
	CursorProperty cursorDirection = null;
	ProDVD_Subtitle subtitle;
	WebView subtitleBrowser;
	UpdateTimeControl timeControl;

	ImageView titleSelection;
	ImageView imgAspectRatio;

	View lastSelectionDVD;
	RelativeLayout optionDialog = null;
	private int streamCount = 2;

	private int checkPlayMovieNextOrBack = 1;
	ImageView btnStop;
	TextView bufferingInfo;

	private int error = -2;

	private boolean isHardwarePlayback = false;
	DisplayMetrics outMetrics = new DisplayMetrics();
	private int activityForm = -1;

	private boolean isOptionDialogShowing = false;
	private boolean isMediaInfoShowing = false;
	private boolean isDVD = false;
	private boolean isMusicPlaying = false;
	MediaSeekBar videoSeekBar;
	LowResOptions lowResOptions = new LowResOptions();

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

		try {
			btnStop.setImageResource(res.GetDrawable(getBaseContext(),
					"music_return_icon"));
			findViewById(res.GetId(getBaseContext(), "DVDSettingsContent"))
					.setBackgroundResource(
							res.GetDrawable(getBaseContext(),
									"background_sh_alpha"));

			m_DVD_content.setBackgroundResource(res.GetDrawable(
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
		// A negative result means the codec has no size of its own, so the subtitle panel falls
		// back to the video size.
		if (pfplayer.getWrapperObj().WrapperGetCodecTagParams(
				2, videoSize) < 0) {
			LogManager.writeDebug("Errrrrrrrrrrrrrrrror Text --------------");
			videoSize[0] = videoInfo[0];
			videoSize[1] = videoInfo[1];
		}
		viewForSubtitle.setSize(videoSize[0], videoSize[1]);
		// Sets the elapsed counter on the shared time object to 1000*1000 at every start.
		changeTime.elapsed = 1000 * 1000;
		useControl_second.taochDowdUp = true;
		getFullVideoSize();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Keep-screen-on is added only when it is missing, and brightness is forced only at that
		// point; the top menu clears the flag again.
		if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
			lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			lp.screenBrightness = 255.0f;
		}
		getWindow().setAttributes(lp);
		LogManager.writeDebug("play startDVDPlayback");
		play();
	}

	private void showDVDTopMenu() {
		LogManager.writeDebug("showDVDTopMenu() called...");
		// When the DVD's own menu is in use, going to the top menu closes the activity instead.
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

			m_DVD_content.setBackgroundResource(res.GetDrawable(
					getBaseContext(), "background_menu"));

		} catch (StackOverflowError e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();

		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
			lp.flags ^= (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		getWindow().setAttributes(lp);

		activityForm = 2;
		// A corrupted-media report from the wrapper opens dialog 1 once the menu is shown.
		if (pfplayer.getWrapperObj().WrapperIsMediaCorrupted() == 1) {
			showDialogBox(1);
		}
		setDefaultValue();

	}

	private void changePositionMonualSeek(int topPadding) {
		((RelativeLayout.LayoutParams) leftClick.getLayoutParams()).topMargin = topPadding;
		leftClick.setLayoutParams(leftClick.getLayoutParams());
		((RelativeLayout.LayoutParams) rightClick.getLayoutParams()).topMargin = topPadding;
		rightClick.setLayoutParams(rightClick.getLayoutParams());
		((RelativeLayout.LayoutParams) topResetClick.getLayoutParams()).topMargin = topPadding
				- ((RelativeLayout.LayoutParams) topResetClick
						.getLayoutParams()).height;
		topResetClick.setLayoutParams(topResetClick.getLayoutParams());

	}

	private void showManualControls(MotionEvent event, int newYPosition) {
		if (subtitle.srtParams != null) {
			subtitle.srtParams.cancelchangeText = -1;

			if (!vobSubRender.isExists()) {
				// Without a VobSub track, a tap that drifts more than 5 pixels horizontally is
				// treated as movement and does not open the manual controls.
				if (Math.abs(event.getX() - cursorDirection.lastToachX) > 5) {
					return;
				}
			}
			changePositionMonualSeek(newYPosition);
			// When both seek controls are already showing, the tap closes them; closeTime -100 is
			// written under the params lock.
			if ((leftClick.getVisibility() == View.VISIBLE && rightClick
					.getVisibility() == View.VISIBLE)) {

				srtContolsOpenOrClose(View.GONE);
				synchronized (subtitle.srtParams) {
					subtitle.srtParams.closeTime = -100;
				}

				return;
			}
			if (subtitle.srtParams != null) {
				subtitle.srtParams.closeTime = 5;
			}
			srtContolsOpenOrClose(View.VISIBLE);
		}
	}

	private void updateBrawser(String temp, String type) {

		if (subtitle != null && subtitleBrowser != null) {
			LogManager.writeDebug("Begin  UpdateBrawser ----");
			if (vobSubRender != null && vobSubRender.isExists()) {

				return;
			}
			if (subtitle.srtParams != null) {
				if (!subtitle.srtParams.disableSubtitle) {
					if (type.equals("show")) {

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
							// The browser is emptied and given 150 ms before the real text loads;
							// a width under 10 is raised to 50 and reloaded so the text is not
							// laid out in a collapsed view.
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

						// Unless the user has moved the subtitles, they are placed 100 pixels
						// above the bottom edge of the window.
						if (!subtitle.srtParams.isChange) {
							((RelativeLayout.LayoutParams) subtitleBrowser
									.getLayoutParams()).topMargin = windowHeight
									- ((RelativeLayout.LayoutParams) subtitleBrowser
											.getLayoutParams()).height - 100;
						}

						if (subtitleBrowser.getVisibility() != View.VISIBLE)
							subtitleBrowser.setVisibility(View.VISIBLE);
						// cancelchangeText counts shown text while it is not -1; "clear"
						// decrements it, and the text is only blanked when it equals -1.
						if (subtitle.srtParams.cancelchangeText != -1) {
							subtitle.srtParams.cancelchangeText++;
						}
						LogManager
								.writeDebug("End  UpdateBrawser  == "
										+ ((RelativeLayout.LayoutParams) subtitleBrowser
												.getLayoutParams()).width);

					} else {
						if (type.equals("clear")) {
							if (!subtitle.srtParams.isChange) {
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

	void checkingVideoStateAndPlay(boolean isThread) {
		int index = 100;
		LogManager.writeDebug("Start Player\n" + " + isThread " + isThread);

		// Marks a switch in progress; PlayMovieNextOrBack ignores requests while this is true, and
		// it is cleared only after videoPlayingChange returns.
		isMusicPlaying = true;
		subtitle.stop();

		vobSubRender.stop();

		timeControl.stopTimeTimer();
		LogManager.writeDebug("Subtitle stoped.");
		// stop the native player
		synchronized (pfplayer.wrapper) {
			useControl_second.checkState = 4;
			LogManager.writeDebug("Before Stop 1");
			pfplayer.getWrapperObj().WrapperStop();
			LogManager.writeDebug("After Stop 1");
		}
		// stoping HW Code
		if (isHardwarePlayback) {
			// Hardware

			useControl_second.checkState = -1;// for HW state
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
		// Hardware playback was already torn down above, and an idle software player needs no
		// wait, so both go straight to the start.
		if (isHardwarePlayback || (!isPlaying && !(viewForDrawing.getVideoRender().isPlaying()))) {
			useControl_second.checkState = -1;// for HW state after stop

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
				synchronized (useControl_second) {
					LogManager.writeDebug("--------WAIT |||||||####"
							+ useControl_second.checkState);
					// State 4 is the value written just before WrapperStop, so it means the stop
					// is still in progress; keep waiting while streams remain, but give up on the
					// last two polls.
					if (useControl_second.checkState == 4
							&& streamCount > 0 && index > 2) {
						LogManager.writeDebug("CONTINUE");
						continue;
					}
					// States -5 and -1 count as stopped; -1 is written back so the next start sees
					// the stopped state.
					if (useControl_second.checkState == -5
							|| useControl_second.checkState == -1) {
						LogManager.writeDebug("Start VIDEO PLAY by THREAD ");
						useControl_second.checkState = -1;// for HW state
						starVideoPlaybacktByThread(isThread);
						return;
					}
				}
			}
		}

		LogManager.writeDebug("--------WAIT |||||||####"
				+ useControl_second.checkState);
		// If the software player still reports playing after the wait, the start is skipped
		// instead of overlapping playback.
		if (isPlaying && !isHardwarePlayback) {
			return;
		}

		starVideoPlaybacktByThread(isThread);
	}

	private void starVideoPlaybacktByThread(boolean isThread) {
		LogManager.writeDebug("startVideoPlaybackByThread " + isThread);
		// With isThread the caller is already off the UI thread and playback starts inline;
		// otherwise the loading indicator is shown and playback starts on a new thread so the UI
		// is not blocked.
		if (isThread) {
			videoPlayingChange(true);
			isMusicPlaying = false;
		} else {
			dlnaLoadingProgress.setVisibility(View.VISIBLE);
			bufferingInfo.setText(null);
			bufferingInfo.setVisibility(View.GONE);
			Thread th = new Thread(new Runnable() {
				public void run() {
					videoPlayingChange(true);
					isMusicPlaying = false;
				}
			});
			th.start();
		}
	}

	private void CheckMoviePosition(int NextBack) {

		// Back wraps from the first item to the last: the index is first set to size so the
		// decrement leaves size-1.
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
					// Next wraps from the last item to the first by setting -1 before the
					// increment.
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
		// With a null list or cursor the path stays empty.
		if (cursorDirection == null || mediaItemsOptions == null) {
			LogManager.writeError("objects is null -------");
		} else {
			path = mediaItemsOptions.get(cursorDirection.currentMovieIndex).fullPath;			
		}

	}

	void PlayMovieNextOrBack(int NextBack, boolean isThread) {
		if (!isMusicPlaying && !isDVD) {
			LogManager.writeDebug("start Checking  old Path= " + path);
			// A list of zero or one item has nothing to switch to, so no stop or restart happens.
			if (mediaItemsOptions == null || mediaItemsOptions.size() <= 1) {
				return;
			}
			CheckMoviePosition(NextBack);
			checkPlayMovieNextOrBack = NextBack;
			checkingVideoStateAndPlay(isThread);
		}

	}

	private void checkTouchEvent(MotionEvent event) {
		LogManager.writeDebug("caLL checkTouchEvent()");
		if (cursorDirection != null) {
			lowResOptions.NeedExit = true;
			cursorDirection.currentToachX = event.getX();
			cursorDirection.currentToachY = event.getY();
			useControl_second.isTouch = false;

			// DVD menu
			if (isDVD
					&& pfplayer.getWrapperObj()
							.WrapperDVDIsMenuShowing() == 1
					&& dlnaLoadingProgress.getVisibility() != View.VISIBLE
					&& isPlaying) {
				if (cursorDirection.isMove) {
					return;
				}
				float deltaX = event.getX() - cursorDirection.lastToachX;
				float deltaY = event.getY() - cursorDirection.lastToachY;
				LogManager.writeDebug("BEFORE SEND TOUCH MOVE AROUND");
				// The threshold is one centimetre of finger travel, since dpi/2.54 converts dots
				// per inch to dots per centimetre; shorter drags are not sent to the DVD menu.
				if (Math.abs(deltaX) > (outMetrics.xdpi / 2.54f)
						|| Math.abs(deltaY) > (outMetrics.ydpi / 2.54f)) {
					int errorcode = -2;
					// The dominant axis picks the direction code: 2 up, 4 down, 1 left, 3 right.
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
					// isMove latches true once the wrapper returns 1, and further touches are
					// ignored by the check above while it stays set.
					if (!cursorDirection.isMove) {
						cursorDirection.isMove = errorcode == 1 ? true : false;
					}
				}
				LogManager.writeDebug("AFTER SEND TOUCH MOVE AROUND");
			}
			// DVD menu

			if (vobSubRender.isExists() && vobSubRender.isSelectedForChange()) {
				vobSubRender.setSelectedForChange(false);
				if (subtitle.srtParams == null) {
					subtitle.srtParams = new SubtitleParams();
				}
				showManualControls(event, vobSubRender.getTopPosition());

			} else if (optionDialog != null
					&& optionDialog.getVisibility() == View.VISIBLE) {
				CloseOptionDialog();
				isMediaInfoShowing = false;
				if (subtitle != null && subtitle.srtParams != null) {
					subtitle.srtParams.srtTools = SrtTools.SrtTools_None;
				}
				isOptionDialogShowing = false;
			} else {
				boolean flag;
				int w = (int) Math.abs(cursorDirection.currentToachX
						- cursorDirection.lastToachX);
				int h = (int) Math.abs(cursorDirection.currentToachY
						- cursorDirection.lastToachY);
				// A move counts as a swipe past 10% of the window on its dominant axis; on the
				// horizontal axis music playback or hardware loading in media state 4 also count.
				// Only a non-swipe toggles the controls.
				if (w > h) {
					flag = isMusicPlaying
							|| (mediaState.getStateMedia() == 4 && isHardwareLoading)
							|| (w > (windowWidth * 0.1)) ? true : false;
				} else {
					flag = h > (windowHeight * 0.1);
				}
				if (!flag) {

					synchronized (useControl_second) {
						// Toggles on alternate taps: a tap while the flag is set hides the
						// controls and clears it, and the next tap only sets it again.
						if (useControl_second.taochDowdUp) {
							useControl_second.taochDowdUp = false;
							changeControllsVisible(View.GONE);

						} else {
							useControl_second.taochDowdUp = true;
						}
					}
				}
			}
		}
	}

	private void getAspectRatioVideoSize() {
		if (sizeChanged != 1) {
			sizeChanged = 1;
		}
		// aspectRatio
		double[] asp = new double[2];
		pfplayer.getWrapperObj().WrapperGetVideoAspectRatio(asp);
		LogManager.writeDebug("--------------aspect Ratio ---- " + asp[0]);

		// Only the first element of the aspect pair is used as width/height; a ratio of 0 would
		// make the else branch give w=0.
		double ratio = asp[0];
		// Normal Video
		int sw, sh;
		sw = viewForDrawing.getVideoRender().getScreenWidth();
		sh = viewForDrawing.getVideoRender().getScreenHeight();
		int h = 0, w = 0;
		// Letterbox fit: when the screen is narrower than the aspect ratio needs, width is pinned
		// to the screen and height shrinks; otherwise height is pinned. Example: 800x480 screen,
		// ratio 1.777 gives 480*1.777=853 > 800, so w=800, h=450, x=0, y=15.
		if (sh * ratio > sw) {
			w = sw;
			h = (int) (w / ratio);
		} else {
			h = sh;
			w = (int) (h * ratio);
		}
		// Offsets center the scaled picture, splitting the leftover space evenly on both sides;
		// integer division drops an odd pixel.
		int x = (sw - w) / 2;
		int y = (sh - h) / 2;
		changeSize(w, h, x, y);
		imgAspectRatio.setImageResource(res.GetDrawable(getBaseContext(),
				"btn_orgsize"));
	}

	private void getFullVideoSize() {
		if (sizeChanged != 0) {
			sizeChanged = 0;
		}

		changeSize(viewForDrawing.getVideoRender().getScreenWidth(),
				viewForDrawing.getVideoRender().getScreenHeight(), 0, 0);
		imgAspectRatio.setImageResource(res.GetDrawable(getBaseContext(),
				"btn_aspect_ratio"));

	}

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

}
