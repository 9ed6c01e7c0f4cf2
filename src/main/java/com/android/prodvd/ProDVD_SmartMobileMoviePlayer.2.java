package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.AudioRenderer;
import com.android.prodvd.renders.ProDVD_VobSubRenderer;
import com.android.prodvd.renders.VideoRenderer;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.ui.MediaSeekBar;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.NativeErrorException;
import java.util.List;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener, UpdateTimeListener, PlayerController {


	/* =========================================================================
	 *  Statics
	 * ========================================================================= */

	public static List<ItemMediaInfo> mediaItemsOptions;

	public static int videoInfo[] = new int[2]; // ~Array coming from the wrapper.

	public static ChangeTime changeTime = null;

	public static volatile boolean isPlaying = false;


	/* =========================================================================
	 *  Fields
	 * ========================================================================= */

	int m_aTitleIndex;

	String musicFileName;

	String path;


	MediaSeekBar videoSeekBar;

	ProgressBar dlnaLoadingProgress;

	UpdateTimeControl timeControl;

	TextView bufferingInfo;
	ImageView imgAspectRatio, imgMediaInfo, infoLowRess;


	GLPanel viewForDrawing;
	Panel viewForSubtitle;
	Panel viewForHardware;

	ProgressDialog progressDialog;

	TextView leftClick = null, rightClick = null, topResetClick = null;


	AudioRenderer audioRender = null;
	MediaPlayer hardwarePlayer = null;

	VideoRenderer videoRender = null;
	ProDVD_VobSubRenderer vobSubRender = null;
	syncclass useControl_second = null;
	CursorProperty cursorDirection = null;

	int callbackCMD[] = new int[2];

	private int streamCount = 2;
	private int checkPlayMovieNextOrBack = 1;
	private int error = -2;

	private MediaState mediaState;

	private boolean isHardwarePlayback = false;
	private boolean isHardwareLoading;
	private boolean isBookmarkDialogShowing;

	private int softOptimizationFlag = 0;

	ThreadCheckDvd dvdThread;

	private boolean isDVD = false;

	private boolean isMusicPlaying = false;

	private boolean isSyncProblemDialogEnabled = true;

	int sizeChanged = 0;

	/* =========================================================================
	 *  Other
	 * ========================================================================= */


	@Override
	public void updateTime() {

		// check the player's time seek and update the display.
		if (!isHardwarePlayback) {
			int returnCodeFromPos = 1;
			// While the user is touching the seek bar the native position is not read;
			// returnCodeFromPos stays 1 so the display still refreshes from the values already in
			// changeTime.
			if (!changeTime.isClickTouch) {
				returnCodeFromPos = pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(
						changeTime.currentPositionInfo);
				if (returnCodeFromPos == 136 && isDVD && isSyncProblemDialogEnabled
						&& dlnaLoadingProgress.getVisibility() != View.VISIBLE
						&& pfplayer.getWrapperObj().WrapperGetCallbackEvent(callbackCMD) != 1) {

					// Cleared before posting message 103 so later timer ticks that still get 136
					// do not queue the dialog again.
					isSyncProblemDialogEnabled = false;
					handler.sendEmptyMessage(103);
				}
			} else {
				returnCodeFromPos = 1;
			}

			// Positive codes refresh the time display, -103 posts message 11, and -100 returns
			// before the hardware branch. Any other non-positive code stops the timer for good.
			if (returnCodeFromPos > 0) {
				if (handler != null) handler.sendEmptyMessage(3);
			} else if (returnCodeFromPos == -103) {
				handler.sendEmptyMessage(11);
			} else if (returnCodeFromPos == -100) {
				if (isDVD) handler.sendEmptyMessage(0);
				// Returns even when not a DVD, so no message is sent in that case.
				return;
			} else {
				timeControl.stopTimeTimer();
			}
		}

		try {
			// need to deal with hardware timer
			if (isHardwarePlayback && hardwarePlayer != null && hardwarePlayer.isPlaying()) {
				try {
					changeTime.currentPositionInfo[1] = hardwarePlayer.getCurrentPosition();
					changeTime.currentPositionInfo[0] = hardwarePlayer.getDuration();
				} catch (Exception ex) {
					LogManager.writeDebug(" error getting Duration time " + ex.toString());
				}
				// Sent even when reading the position or duration threw, so the display then shows
				// whatever values were left in currentPositionInfo.
				if (handler != null) handler.sendEmptyMessage(3);
			}
		} catch (Exception ex) {
			LogManager.writeDebug("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%                %%%%%%%%%%%%%%%%%%% TimeTimerError: " +
					ex.getMessage());
		}

	}


	/**
	 * Clears the reference only when the dialog was showing; a dialog that exists but is hidden is
	 * kept.
	 */
	private void stopLoading() {
		LogManager.writeDebug("MoviePlayer StopLoading");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		LogManager.writeDebug("MoviePlayer StopLoading complete");
	}


	/**
	 * Returns the input array itself when it is null or empty, or when prefix is null; otherwise
	 * returns a new array of the same length. Example: prefix "a/" turns {"a/x", null, "y"} into
	 * {"x", "", "y"}.
	 */
	private String[] deleteStringPrefix(String prefix, String[] strArray) {
		// strips the given prefix from each entry; null entries become empty strings
		if (strArray == null || prefix == null || strArray.length == 0) {
			return strArray;
		} else {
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
	 * Selects the current title, checks that the wrapper can play it and then starts playback. If
	 * isThread is true, the start is posted to the handler as message 50 instead of being called
	 * directly.
	 */
	private void videoPlayingChange(boolean isThread) {
		LogManager.writeDebug("Begin VideoPlayingChange isThread " + isThread);


		isHardwarePlayback = false;

		// Title selection applies only to DVDs that are not in their original menu mode; the title
		// count is fetched before the title is selected.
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
			// retries by calling itself. Each further failure adds another stack frame.
			CheckMoviePosition(checkPlayMovieNextOrBack);
			videoPlayingChange(isThread);
			return;
		}


		// A negative status means the current file cannot be played; it is skipped the same way as
		// a setFilePath failure.
		if (pfplayer.getWrapperObj().WrapperGetPlaybackStatus(Build.MODEL) < 0) {
			LogManager.writeDebug("can not call to  WrapperSetFilePath function");
			LogManager.writeDebug("can't support file");
			CheckMoviePosition(checkPlayMovieNextOrBack);
			videoPlayingChange(isThread);
			return;
		}
		// After a successful open, the direction resets to 1 and the stream and optimisation state
		// are reset for the new file.
		checkPlayMovieNextOrBack = 1;
		streamCount = 2;
		// Only the reference is dropped here; nothing in this method releases the old MediaPlayer.
		hardwarePlayer = null;
		softOptimizationFlag = 0;
		// A failure in audioRender.destroy() skips videoRender.destroy(), because both calls share
		// one try block.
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

	private void showPerformenceMessage() {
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

	private void checkSeekPos() {
		int[] value = new int[2];
		// Seeking is enabled only when the first value written for codec parameter 4 is 1. The
		// return code is ignored, so the array's initial 0 disables the seek bar if nothing is
		// written.
		pfplayer.getWrapperObj().WrapperGetCodecTagParams(4, value);
		if (value[0] == 1) {
			videoSeekBar.setEnabled(true);
		} else {
			videoSeekBar.setEnabled(false);

		}
	}

	private void changeSurfaceControls() {
		LogManager.writeDebug("ChangeSurfaceControls()...");

		if (viewForDrawing != null) {
			// DVD playback always uses the GL drawing surface together with the subtitle panel;
			// the hardware surface is hidden.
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
					viewForDrawing.getVideoRender().setPlaying(false);
				}

				// For files, the subtitle panel is only ever made visible here, never hidden.
				if (vobSubRender != null && vobSubRender.isExists()) {
					viewForSubtitle.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Alert types: 1 asks whether to change the drive region, 0 says the change limit is reached,
	 * 2 reports a failed change, 4 reports too many users, and any other value reports that no DVD
	 * drive or media was found.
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
								// The region change runs on a worker thread while the loading
								// dialog is shown. A result of 0 or less posts 65; otherwise the
								// thread posts 60.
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
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				// Search and Back are consumed, so the user can dismiss the dialog only with its
				// buttons.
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
			// Translated texts may carry a %d placeholder for the remaining count. Because the
			// check is > 0, a placeholder at index 0 is not replaced.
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
	 * Resets the buffering and playback UI, then picks hardware playback when the playback status
	 * is exactly 2.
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
		if (pfplayer.getWrapperObj().WrapperGetPlaybackStatus(Build.MODEL) == 2) {
			isHardwarePlayback = true;
		} else {
			isHardwarePlayback = false;
		}

		changeSurfaceControls();
		showPerformenceMessage();
		LogManager.writeDebug("WrapperGetPlaybackStatus " + isHardwarePlayback);
		changeLowResImage();
		// Fills videoInfo with the video size, index 0 then index 1, which is used to set up the
		// renderer and subtitle panel. A negative renderer init closes the activity.
		error = pfplayer.getWrapperObj().WrapperGetVideoInfo(videoInfo);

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
					updateBrawser("", "clear");
				} catch (Exception ex) {

					LogManager.writeDebug(ex.getMessage());

				}
			}
			// The elapsed value differs by three orders of magnitude between hardware playback
			// (1000) and wrapper playback (1000000).
			if (isHardwarePlayback) {
				changeTime.elapsed = 1000;
			} else {
				changeTime.elapsed = 1000000;
			}

			// sizeChanged selects the scaling mode: 0 is full size, 1 keeps the aspect ratio, and
			// any other value uses the original size.
			if (sizeChanged == 0) getFullVideoSize();
			else if (sizeChanged == 1) getAspectRatioVideoSize();
			else getOrginalVideoSize();


			changeLowResImage();
			LogManager.writeDebug("play startVideoPlay");
			play();

			updateTextFileName();
		}


	}

	/**
	 * Alert type 0 asks whether to stop, 1 reports a system error, and 2 reports too many users.
	 * Choosing the positive button closes the app for a DVD and stops playback otherwise.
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
	 * Works out the displayed name off the UI thread and posts message 10 when done; any exception
	 * leaves the name empty. Media state 4 takes the name from the media list; otherwise it takes
	 * the part of the path after the last "/".
	 */
	private void updateTextFileName() {
		if (!isDVD) {
			Thread th = new Thread(
					new Runnable() {

						@Override
						public void run() {
							try {
								if (mediaState.getStateMedia() == 4) {
									musicFileName = mediaItemsOptions.get(
											cursorDirection.currentMovieIndex).displayName;
								} else {
									musicFileName = path.substring(path.lastIndexOf("/") + 1);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								musicFileName = "";
							}
							handler.sendEmptyMessage(10);
						}
					});
			th.start();
		}
	}

	/**
	 * Called when playback ends. It stops the timer and clears isPlaying under the changeTime
	 * lock, then finishes a music track, shows the DVD top menu, or stops.
	 */
	void updatePlay() {
		useControl_second.checkState = -1;
		timeControl.stopTimeTimer();
		synchronized (changeTime) {
			isPlaying = false;
		}

		if (!isDVD && isMusicPlaying) {
			if (handler != null) handler.sendEmptyMessage(9);
			isMusicPlaying = false;
			useControl_second.checkState = -1;
		} else {
			if (isDVD) {
				showDVDTopMenu();
			} else {
				stop();
			}
		}
	}

	private void uiLock(boolean isUnLock) {
		setViewEnabled(imgMediaInfo, isUnLock);
		setViewEnabled(imgAspectRatio, isUnLock);
		setViewEnabled(infoLowRess, isUnLock);
	}

	private void setViewEnabled(View v, boolean enabled) {
		if (v == null) return;
		synchronized (v) {
			v.setEnabled(enabled);
		}
	}

	/**
	 * callbackCMD[0] is the event kind: 3 is buffering progress with the percentage in [1], 2 is
	 * buffering with no value, 4 is buffering done, and 1 shows dialog 1. The UI stays locked
	 * while events are pending and is unlocked once the status is not 1.
	 */
	void checkEngineCallback() {
		int status = pfplayer.getWrapperObj().WrapperGetCallbackEvent(callbackCMD);
		if (status == 1) {
			uiLock(false);
			if (bufferingInfo != null && dlnaLoadingProgress != null) {
				if (callbackCMD[0] == 3) {
					// DVD playback is paused while buffering and resumes on event 4 only if no
					// bookmark dialog or progress dialog is showing.
					if (ProDVD_SmartMobileMoviePlayer.isPlaying && isDVD) {
						LogManager.writeDebug("pause 01");
						pause();
					}
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.setMessage(String.valueOf(callbackCMD[1]) + " %");
					} else {
						bufferingInfo.setText(callbackCMD[1] + "%");
						if (bufferingInfo.getVisibility() != View.VISIBLE) {
							bufferingInfo.setVisibility(View.VISIBLE);
							dlnaLoadingProgress.setVisibility(View.VISIBLE);
						}
					}
				} else if (callbackCMD[0] == 2) {
					if (ProDVD_SmartMobileMoviePlayer.isPlaying && isDVD) {
						LogManager.writeDebug("pause 02");
						pause();
					}
					if (progressDialog == null || !progressDialog.isShowing()) {
						bufferingInfo.setText("");
						bufferingInfo.setVisibility(View.VISIBLE);
						dlnaLoadingProgress.setVisibility(View.VISIBLE);
					}
				} else if (callbackCMD[0] == 4) {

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
			if (callbackCMD[0] == 1) {
				LogManager.writeDebug("DTS");
				showDialog(1);
			}
		} else {
			if (bufferingInfo != null && dlnaLoadingProgress != null) {
				bufferingInfo.setVisibility(View.GONE);
				dlnaLoadingProgress.setVisibility(View.GONE);
				uiLock(true);
			}
		}
	}




}
