package com.android.prodvd;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.adapters.TextItemsAdapter;
import com.android.prodvd.enums.DVDOptions;
import com.android.prodvd.enums.SrtTools;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.subtitles.SubtitleParams;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;
import java.util.ArrayList;
import java.util.List;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements
		View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		PlaybackFinishedListener, AdapterView.OnItemClickListener, UpdateTimeListener,
		PlayerController {

	public static List<ItemMediaInfo> mediaItemsOptions;
	
	// Width and height of movie
	private int windowWidth;
	private int windowHeight;

	public static ChangeTime changeTime = null;
	/**
	 * Volatile because other threads read the playing flag; the play/pause toggle depends on it.
	 */
	public static volatile boolean isPlaying = false;
	
	syncclass useControl_second = null;

	CursorProperty cursorDirection = null;

	RelativeLayout optionDialog = null;

	ProDVD_Subtitle subtitle;

	private int activeServerID;

	// Controll of Dvd
	ListView dvdControlListView;
	// Controll content
	ListView controlView;
	ImageView chapterSelection;
	ImageView infoLowRess;
	ListView dvdServerListView;

	View lastSelectionDVD;

	String[] items = null;

	int activeIndex = -1;
	int sizeChanged = 0;

	private static int itemsFontSize = 22;
	
	ProgressBar dlnaLoadingProgress;

	// Main window
	GLPanel viewForDrawing;

	// File path
	String path;
	private boolean isHardwareLoading;

	@Override
	public void onClick(View v) {
		String idName = this.getResources().getResourceEntryName(v.getId());

		// Clicks on these container views are swallowed so they cannot trigger any action below.
		if (idName.equals("ProDVD_topcontrol")
				|| idName.equals("ProDVD_panel_control")
				|| idName.equals("DVDSettingsContent"))
			return;

		if (v.getTag() == "Surface")
			LogManager.writeDebug("Surface onClick() ...");

		// Any click except on the surface resets the control-hide countdown, by setting secod back
		// to maxSecond, and plays the click animation.
		if (useControl_second != null && v.getTag() != "Surface") {
			useControl_second.secod = useControl_second.maxSecond;
			v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(getBaseContext(), "clicked_anim")));
		}

		// In media state 4 with hardware loading in progress, every button is ignored. The
		// aspect-ratio cycling and the playback commands below only run once this check passes.
		if (mediaState.getStateMedia() == 4
				&& isHardwareLoading)
			return;

		if (idName.equals("ProDVD_AspectRatio")) {

			// Cycles through three display modes, 0, 1, 2 and back to 0: full size, aspect-ratio
			// size and original size. Each click moves to the next mode.
			sizeChanged++;
			sizeChanged %= 3;
			LogManager.writeDebug("Aspect ratio flag: " + sizeChanged);
			if (sizeChanged == 0) {
				getFullVideoSize();
			}

			else if (sizeChanged == 1) {
				getAspectRatioVideoSize();
			} else {
				getOrginalVideoSize();
			}
			LogManager.writeDebug("Aspect ratio factor: " + sizeChanged);
		}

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
					// For a DVD, the current position is read before the optimization change is
					// flagged. The microSec value kept here comes from index 1 of
					// currentPositionInfo.
					microSec = changeTime.currentPositionInfo[1];
				}
				
				optimizationChanged = true;
				// Only one low-res animation thread runs at a time. A second click asks the
				// running thread to exit rather than starting another one.
				if (!lowResOptions.isStarted) {
					lowResOptions.isStarted = true;
					new Thread(lowResAnimationRun, "LowResAnimation").start();
				} else {
					lowResOptions.NeedExit = true;
				}
			}

		} else if (idName.equals("dvdProviderName")) {
			if (DlnaServer.getDlnaConnectionType() != 0) {
				int k = pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(
						6, new String[]{""},
						DlnaServer.getDlnaConnectionType());
				LogManager.writeDebug("Server Count is " + k);
				if (k > 0) {
					String serverNames[] = new String[k];
					String uuid[] = new String[k];

					activeServerID = pfplayer.getWrapperObj()
							.WrapperDLNAGetDVDServerNames(serverNames, uuid, k);

					// The "MovieStreamer" prefix is removed from the names before they are shown.
					// The uuid array is left index-aligned with the names.
					serverNames = deleteStringPrefix("MovieStreamer", serverNames);

					dvdServerListView.setAdapter(new TextAdapter(this, serverNames,
							uuid));
					// The native call returns a negative ID when no server is active, and in that
					// case no row is highlighted.
					if (activeServerID >= 0)
						((TextAdapter) dvdServerListView.getAdapter())
								.setSelectedChanged(activeServerID);
					if (!lowResOptions.isStarted) {
						lowResOptions.isStarted = true;
						new Thread(lowResAnimationRun, "LowRes").start();
					} else {
						lowResOptions.NeedExit = true;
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
							+ ((mediaState.getStateMedia() == 4) ? mediaItemsOptions
									.get(cursorDirection.currentMovieIndex).displayName : path));
					m_MediaInfo.add(LocalLanguage.getValue("id_36", "Format")
							+ ":              " + m_Name[0]);

					// Size is shown in whole megabytes, rounding down. Files under 1 MB show an
					// empty size, for example 900000 bytes gives 0 and so "".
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

						// Records the list position of the "Video" header so the adapter can style
						// it differently through setUpdateFonts. The value stays -1 when there is
						// no video stream.
						VideoIndex = m_MediaInfo.size();
						m_MediaInfo.add(LocalLanguage.getValue("id_39",
								"Video"));
					}

					int k = 0;
					// The loop stops early if the native codec query fails and returns a negative
					// value, so fewer entries than streamCount may appear.
					while (k < streamCount[0]
							&& pfplayer.getWrapperObj().WrapperGetCodecInfo(
									0, k, info,
									m_Name) >= 0) {
						// Per-stream numbered headers such as "Video[1]" appear only when there is
						// more than one stream of that kind.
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
						// Average frame rate is info[2]/info[3] as a float; for example 30000/1001
						// gives "29.97003", which the code below cuts to "29.97". If info[3] is 0,
						// the float division yields "Infinity" or "NaN" and no exception is
						// thrown.
						String txt = "" + (info[2] / (info[3] * 1.0f));
						try {
							// Keep at most two digits after the decimal point
							if (txt.indexOf(".") >= 0) {
								int lastIndexOf = txt.lastIndexOf(".");
								// Keeps the dot plus at most two following characters. With
								// "29.97003" the dot is at index 2, eight minus two gives six,
								// which is more than two, so the end is 2+3=5 and "29.97" remains.
								// With "25.0" the remainder is two, so the end is 2+2=4 and the
								// string stays "25.0".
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
									1, k, info,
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

			if (!isPlaying)
				play();
			else
				pause();

		} else if (idName.equals("ProDVD_iBack")) {
			// Locking on changeTime serializes chapter and movie switching with other code that
			// locks the same object. changeTime must be non-null here or the lock throws.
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
						// At chapter 0 the back button does nothing, because there is no previous
						// chapter.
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

						// The next button does nothing on the last chapter, at index count-1, of
						// the current title.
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
			if (isMediaInfoShowing) {
				isMediaInfoShowing = false;
				optionDialog.setVisibility(View.GONE);
			}

			if (!isDVD) {
				if (pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount() <= 0) {
					Toast.makeText(ProDVD_SmartMobileMoviePlayer.this,
							LocalLanguage.getValue("id_100",
									"Subtitle not available."),
							Toast.LENGTH_SHORT).show();
				} else {

					if (subtitle.srtParams == null) {
						subtitle.srtParams = new SubtitleParams();
						subtitle.srtParams.srtTools = SrtTools.SrtTools_None;
					}

					// The subtitle button toggles. If a subtitle tool is active, the button closes
					// the dialog; otherwise it opens the settings.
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
				// On a DVD this button toggles the settings panel. Opening it in non-original-menu
				// mode pauses playback and starts on the chapter list.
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
						changeControllsVisible(View.GONE);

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
			int count = pfplayer.getWrapperObj().WrapperDVDGetStreamsCount(
					1);
			// A negative stream count is treated as a native failure, and the list is cleared.
			if (count < 0)
				clearList(true);
			else {
				items = new String[count];
				if (pfplayer.getWrapperObj().WrapperDVDFillStreamNames(
						1, count, items) > 0) {
					selectedObject = DVDOptions.Audio;
					dvdControlListView.setAdapter(new TextItemsAdapter(this,
							items));
					// On the first open with activityForm 1, the active audio stream index is
					// cached. Later openings then highlight indexAudio rather than asking the
					// native layer again.
					if(activityForm == 1 && indexAudio == -1){
						indexAudio = pfplayer.getWrapperObj()
								.WrapperDVDGetActiveStreamIndex(
										1);
					}
					
					
					if (indexAudio == -1)
						((TextItemsAdapter) dvdControlListView.getAdapter())
								.setSelectedChanged(pfplayer.getWrapperObj()
										.WrapperDVDGetActiveStreamIndex(
												1), itemsFontSize);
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
							3);

			if (count < 0)
				clearList(true);
			else {
				// One extra slot for the "Disable" entry
				items = new String[count
						+ ((activityForm == 1) ? 1 : 0)];
				if (pfplayer.getWrapperObj().WrapperDVDFillStreamNames(
						3, count, items) > 0) {
					dvdControlListView.setAdapter(new TextItemsAdapter(this,
							items));
					if (activityForm == 1 && indexSubtitle == -1) {
						indexSubtitle = pfplayer
								.getWrapperObj()
								.WrapperDVDGetActiveStreamIndex(
										3);
					}

					if (activityForm == 1) {
						items[count] = LocalLanguage.getValue("id_47",
								"Disable");
						// If no subtitle index was chosen yet, the "Disable" row at position count
						// is selected. After this, indexSubtitle is never -1 when activityForm is
						// 1.
						if (indexSubtitle == -1)
							indexSubtitle = count;
					}

					if (indexSubtitle == -1)
						((TextItemsAdapter) dvdControlListView.getAdapter())
								.setSelectedChanged(pfplayer
										.getWrapperObj()
										.WrapperDVDGetActiveStreamIndex(
												3), itemsFontSize);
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
			// Surface taps only drive DVD menu navigation. They are ignored outside a DVD or when
			// no menu is showing.
			if (!isDVD || pfplayer.getWrapperObj().WrapperDVDIsMenuShowing() != 1) {
				return;
			}

			if (dlnaLoadingProgress.getVisibility() == View.VISIBLE)
				return;
			if (isPlaying) {
					if (cursorDirection != null) {
						// A quick second tap without movement acts as ENTER. Otherwise the tap is
						// forwarded with the view size so the native side can map the coordinates.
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
						// After a drag the last-click time is reset to 0, so the next tap cannot
						// pair with it and count as a double click.
						if (cursorDirection.isMove)
							cursorDirection.setLastClickTime(0);
						else
							cursorDirection.setLastClickTime(System
									.currentTimeMillis());
					}
			}
		}
	}

	private int streamCount = 2;

	/**
	 * A value of -1 means not yet chosen by the user; the active native stream is highlighted
	 * instead.
	 */
	private int indexAudio = -1;
	private int indexSubtitle = -1;
	
	private long microSec;

	private boolean isHardwarePlayback = false;

	private boolean isOptionDialogShowing = false;
	private boolean isMediaInfoShowing = false;

	private boolean isDVD = false;
	DVDOptions selectedObject;

	private MediaState mediaState;

	private int activityForm = -1;

	LowResOptions lowResOptions = new LowResOptions();

	/**
	 * Volatile because the low-res animation thread reads this flag after the UI thread sets it.
	 */
	private volatile boolean optimizationChanged;
}
