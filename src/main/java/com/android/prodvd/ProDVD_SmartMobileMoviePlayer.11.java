package com.android.prodvd;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.prodvd.adapters.ListItemAdapter;
import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.adapters.TextItemsAdapter;
import com.android.prodvd.enums.DVDOptions;
import com.android.prodvd.enums.FilterState;
import com.android.prodvd.enums.SrtFontParams;
import com.android.prodvd.enums.SrtTools;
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
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

// Movie player activity: chapter selection, hardware playback setup and its media callbacks,
// playing-state handling, and the list-building helpers for the file browser and font menu.
public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener ,AdapterView.OnItemClickListener,UpdateTimeListener,PlayerController
		 {

	
	public static int[] videoInfo = new int[2];
	
	public static ChangeTime changeTime = null;

	public static volatile boolean isPlaying = false;
	MediaPlayer hardwarePlayer = null;
	VideoRenderer videoRender = null;
	AudioRenderer audioRender = null;
	ProDVD_VobSubRenderer vobSubRender = null;

	private static int itemsFontSize = 22;


	MediaSeekBar videoSeekBar;
	TextView bufferingInfo;
	ProgressBar dlnaLoadingProgress;
	ListView dvdControlListView;

	ListView controlView;

	ImageView imgPlayPause;

	GLPanel viewForDrawing;
	Panel viewForHardware;

	ProDVD_Subtitle subtitle;

	private MediaState mediaState;

	syncclass useControl_second = null;

	String[] items = null;

	private int hardwarePlayingTime;
	
	private int streamCount = 2;

	private int indexChapter = -1;

	private boolean isHardwareLoading;

	private boolean isHardwarePlayback = false;

	private int activityForm = -1;

	private boolean isPutHomeButton = true;
	
	DVDOptions selectedObject;

	int clickHomeButton = 0;

	private void ChapterSelection() {
		int m_SelectionTitleIndex = pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex();
		int count = pfplayer.getWrapperObj().WrapperDVDGetChaptersCount(m_SelectionTitleIndex);

		LogManager.writeDebug("Current Title Index = " + m_SelectionTitleIndex + "Chapter  Count " + count);
		if (count > 0) {
			items = new String[count];

			for (int k = 0; k < count; k++) {
				// Labels are 1-based ("Chapter 1" to "Chapter N"), while list positions and
				// chapter indexes stay 0-based.
				items[k] = LocalLanguage.getValue("id_63", "Chapter") + " " + Integer.toString(k + 1);
			}

			
			dvdControlListView.setAdapter(new TextItemsAdapter(this, items));
			selectedObject =
			DVDOptions.Chapter;
			
			// In activityForm 1 the current chapter is captured once, so later rebuilds keep
			// highlighting that chapter instead of re-reading the wrapper.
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
			// With no chapters for the current title, the list is cleared instead of showing an
			// empty chapter menu.
			clearList(true);
		}
	}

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

		// Sets the elapsed counter to 100000 * 10 = 1000000.
		changeTime.elapsed = 100000 * 10;

		viewForDrawing.setVisibility(View.VISIBLE);

		// A result below -1 from initVideoRenderer closes the app. The subtitle renderers are only
		// detached from the hardware player when init succeeds.
		if (videoRender.initVideoRenderer(videoInfo[0], videoInfo[1]) < -1) {
			appClose();
		} else {
			SrtSmiSubtitleRenderer.player = null;
			ProDVD_VobSubRenderer.player = null;
			ProDVD_VobSubRenderer.isHardware = false;
		}
	}

	private synchronized boolean playVideo(String path) {
		boolean status = false;
		LogManager.writeDebug("Begin playVideo ");

		if (path != null) {
			try {
				if (hardwarePlayer != null) {
					hardwarePlayer = null;
				}
				hardwarePlayer = new MediaPlayer();

				LogManager.writeDebug("HW before reset 4");
				hardwarePlayer.reset();
				String[] FileNames = new String[1];

				if (mediaState.getStateMedia() == 4 && pfplayer.getWrapperObj().WrapperDLNAGetRealPath(FileNames) > 0) {
					LogManager.writeDebug("DLNA PATH=" + FileNames[0]);
					hardwarePlayer.setDataSource(FileNames[0]);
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

							// hardwarePlayingTime is 15 while the player buffers and goes back to
							// -1 when buffering ends.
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

						// Returning false from onInfo reports the event as unhandled to
						// MediaPlayer.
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

						// Returning false from onError reports it as unhandled, so MediaPlayer
						// goes on to call onCompletion, which applies the early-completion check.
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

				// The subtitle renderers are pointed at this player so they follow its clock.
				// resetPlayBackParams clears these pointers again.
				hardwarePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				SrtSmiSubtitleRenderer.player = hardwarePlayer;
				ProDVD_VobSubRenderer.player = hardwarePlayer;
				ProDVD_VobSubRenderer.isHardware = true;

				// For media state 4 the blocking prepare() runs on a worker thread and this method
				// returns false at once. The handler later gets 301 if prepare threw, or 302 if it
				// succeeded. Every other state prepares synchronously on the calling thread.
				if (mediaState.getStateMedia() == 4) {
					isPlaying = false;
					dlnaLoadingProgress.setVisibility(View.VISIBLE);
					isHardwareLoading = true;

					videoSeekBar.setEnabled(false);
					Thread Th_prepare = new Thread(new Runnable() {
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
					// Position and length are both set to 1 before the worker starts. onCompletion
					// reads the 1/1 pair as "playback never really began" and posts 301 instead of
					// stopping.
					changeTime.currentPositionInfo[0] = 1;
					changeTime.currentPositionInfo[1] = 1;

					Th_prepare.start();
					LogManager.writeInfo("before RETURN FALSE");
					return status;
				} else
					hardwarePlayer.prepare();

			} catch (Exception e) {
				e.printStackTrace();

				// Any failure while setting up or preparing the hardware player lands here: the
				// state is rolled back to the software renderers first, and message 300 is only
				// posted 1500 ms later from a separate thread, so the handler never runs before
				// the rollback is finished.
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

	public synchronized void pause() {
		LogManager.writeDebug("MoviePlayer pause...");
		// Pause does nothing when activityForm is 2 or when nothing is playing.
		if(activityForm != 2)
		{
	    	if (!isPlaying) {

	    	} else {
				imgPlayPause.setImageDrawable(getResources().getDrawable(res.GetDrawable(getBaseContext(), "btn_play")));

				// isPlaying is cleared while holding the lock on dlnaLoadingProgress, the same
				// object other code can lock on for this flag.
				synchronized (dlnaLoadingProgress) {
					isPlaying = false;
				}
				subtitle.pause();
				vobSubRender.pause();

				// Only one pipeline is paused: either the hardware player, or the native wrapper
				// together with the software video and audio renderers.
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

	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		LogManager.writeDebug("buffering percent ==" + percent);
		// The buffered percent is scaled to the seek bar range. For example, a max of 1000 at 40
		// percent gives a secondary progress of 400.
		videoSeekBar.setSecondaryProgress(videoSeekBar.getMax() * (percent) / 100);
	}

	public void onCompletion(MediaPlayer arg0) {

		LogManager.writeDebug("onCompletion called");

		if (isHardwarePlayback && isPlaying) {

			// Completion is ignored while clickHomeButton is 2, while isPutHomeButton is set, or
			// while a state-4 prepare is still loading.
			if (clickHomeButton != 2 && !isPutHomeButton
					&& !(mediaState.getStateMedia() == 4 && isHardwareLoading)) {
				LogManager.writeDebug("current position =" + changeTime.currentPositionInfo[1]
						+ "================  length" + changeTime.currentPositionInfo[0]);

				// Early completion is treated as a failure and sent to the 301 path rather than
				// stop(). That covers a reported position under 5000 on a media longer than 5000
				// (for example 3000 of 90000), and the 1/1 pair set before an asynchronous
				// prepare.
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

	@Override
	public void onPrepared(MediaPlayer arg0) {
		isHardwareLoading = false;
	}

	
	private synchronized void playingInfo(FilterState playingState, int streamType) {

		LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo");

		
		// Each call consumes one of the streams counted in streamCount, which starts at 2.
		streamCount--;
		
		LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ---- 0");
		// streamType 1 is the audio stream and 0 the video stream. A message goes to the handler
		// only when the reporting stream finds the other renderer already STOP, so only the later
		// of the two triggers it.
		if (streamType == 1 && videoRender.getState() == FilterState.STOP) {
			LogManager.writeDebug(" Begin Audio  SetPlayINfo"+ useControl_second.checkState);
			// A checkState of -1 means the wrapper is stopped here, under the wrapper lock, before
			// the end-of-playback message is sent.
			if (useControl_second.checkState == -1) {
				LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ---- 000");
				

				synchronized (pfplayer.wrapper) {
					LogManager.writeDebug("Before Stop 2");
					pfplayer.getWrapperObj().WrapperStop();
					LogManager.writeDebug("After Stop");
				}
			}
			LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ---- 001");

			synchronized (useControl_second) {
				LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ---- 002");
				// checkState 4 marks a stream change in progress. It is switched to -5 and the
				// method returns without sending message 4 and without marking this renderer STOP.
				if (useControl_second.checkState == 4) {
					LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ---- 003");

					useControl_second.checkState = -5;
					LogManager.writeDebug(" Audio change   SetPlayINfo");
					return;
				}
			}
			if (handler != null) {
				handler.sendEmptyMessage(4);
			}

		} else if (streamType == 0 && audioRender != null && audioRender.getState() == FilterState.STOP) {

			if (useControl_second.checkState == -1) {
				LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 001");
				synchronized (pfplayer.wrapper) {
					LogManager.writeDebug("Before Stop 3");
					pfplayer.getWrapperObj().WrapperStop();
					LogManager.writeDebug("After Stop");
				}
			}
			LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 002");

			synchronized (useControl_second) {
				LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 003");
				if (useControl_second.checkState == 4) {
					LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 004");

					LogManager.writeDebug(" Video change   SetPlayINfo");
					useControl_second.checkState = -5;
					return;
				}
			}
			LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 005");
			if (handler != null) {
				handler.sendEmptyMessage(4);
			}
		}

		LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 00");
		// The reporting stream's own renderer is marked STOP last, so the check above still sees
		// it as running.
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

	

	public void setPlayingInfo(FilterState playingState, int streamType) {
		playingInfo(playingState, streamType);
	}


	public String[] getSortString(String[] items) 
	{
		// Sorts the array in place and returns the same array. The ".." entry is sorted along with
		// the other names.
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

	void setPath() 
	{
		String[] fileNames = null;
		// Only a directory path fills the browser. A plain file path or an unreadable directory
		// leaves the list unchanged.
		File pFile = new File(subtitle.srtParams.subtitleFilePath);
		if (pFile.isDirectory()) 
		{
			List<String> list = new ArrayList<String>();
			File[] listFiles = pFile.listFiles();
			if (listFiles != null) 
			{
				// The names from list() are read by the same index as the File objects from
				// listFiles(), so both arrays are assumed to be in the same order.
				fileNames = pFile.list();
				int i;
				for (i = 0; i < listFiles.length; i++) 
				{
					// Hidden entries are skipped. Directories are always shown, and files only
					// when the subtitle format checker accepts their name.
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
				// One extra slot is reserved for the ".." entry, so even an empty directory yields
				// a one-item list.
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

	void setFonts() {
		String[] Items = { LocalLanguage.getValue("id_51", "Font family"), LocalLanguage.getValue("id_52", "Size"),
				LocalLanguage.getValue("id_53", "Style"), LocalLanguage.getValue("id_54", "Color") };
		setListViewToTextAdapter(Items);
		// For subtitle type 2, position 1 (Size) is disabled. The -1 is passed along with it as
		// given.
		if (subtitle.srtParams.subtitleType == 2) {
			int[] dis = { 1, -1 };
			((TextAdapter) controlView.getAdapter()).setDisablePosition(dis);
		}
		subtitle.srtParams.srtTools = SrtTools.SrtTools_SrtFont;
		subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_None;

	}

	void setListViewToTextAdapter(String[] Items) {
		if (Items != null) {
			// Every list built through this helper gets an alpha of 50.
			controlView.setAdapter(new TextAdapter(this, Items, null));
			((TextAdapter) controlView.getAdapter()).SetAlpha(50);

		}
	}

}
