package com.android.prodvd;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.adapters.TextItemsAdapter;
import com.android.prodvd.enums.DVDOptions;
import com.android.prodvd.enums.SrtTools;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, 
		AdapterView.OnItemClickListener, UpdateTimeListener, PlayerController
{
	private int indexAudio = -1;
	private int indexSubtitle = -1;
	private int indexChapter = -1;
	private static int itemsFontSize = 22;
	private int activityForm = -1;
	private boolean isOptionDialogShowing = false;
	private boolean isMediaInfoShowing = false;
	private boolean isDVD = false;	
	private int activeServerID;	
	
	ListView controlView;
	ListView dvdControlListView;
	TextView textViewServerName;
	ProDVD_Subtitle subtitle;
	ThreadCheckDvd dvdThread;
	DVDOptions selectedObject;
	LowResOptions lowResOptions = new LowResOptions();
	
	/**
	 * Flags for the low resolution and server lists.
	 * NeedExit is set to true once an item of either list has been clicked.
	 */
	static class LowResOptions{
		boolean isStarted = false;
		boolean NeedExit = false;
	}
	
	private boolean isSyncProblemDialogEnabled = true;
	protected boolean isEnableSkipFrameMode = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{				
		// Both the low resolution list and the server list end up here; activityForm decides which
		// one was clicked, with 2 meaning the server list.
		if((parent.getId() == res.GetId(getBaseContext(), "ProDVD_LowResList"))||(parent.getId() == res.GetId(getBaseContext(), "ProDVD_ServerList")))
		{
			if(activityForm == 2)
			{
				lowResOptions.NeedExit = true;
				// Clicking the server that is already active does nothing beyond setting NeedExit,
				// so no new check thread is started.
				if(position != activeServerID) 
				{
				startLoading();	
					if (dvdThread != null)
						dvdThread = null; 
						// A fresh ThreadCheckDvd is built for every server change, because the
						// previous reference is dropped rather than restarted.
						dvdThread = new ThreadCheckDvd(handler, true);
						textViewServerName.setText(parent.getAdapter().getItem(position).toString());
						// activeServerID is recorded before the adapter check, so a later click on
						// the same position is ignored even if the thread never started.
						activeServerID = position;
						TextAdapter txAd = (TextAdapter)parent.getAdapter();
						if (txAd !=null) 
						{
							// items and uuid are both read at the clicked position, so the adapter
							// must keep the two arrays the same length and order.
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
				// Clicking the resolution that is already selected only closes the list; any other
				// position restarts playback at that resolution.
				if (adapter!=null && adapter.getSelectedPosition() == position)
				{
					closeLowResControl();
				}
				else 
				{
					isEnableSkipFrameMode = false;
					startPlayWithLowRes(position);
					// Switching resolution turns skip-frame mode off and turns the sync problem
					// dialog back on for the new stream.
					isSyncProblemDialogEnabled = true;
				}
				lowResOptions.NeedExit = true;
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
				// For non-DVD media with an active SRT tool, clicks go to the manual subtitle
				// options, even if a DVD option is selected.
				if(!isDVD && (subtitle.srtParams != null && subtitle.srtParams.srtTools != SrtTools.SrtTools_None)) {
					SrtManualOptions(view, position);
				}
				else if(selectedObject != null)
				{
					// When activityForm is 1, the choice is only stored in the index fields and
					// highlighted; no stream is switched until later.
					isOptionDialogShowing = (activityForm == 1) ? true : false;
					if(isOptionDialogShowing)
					{
						switch (selectedObject) {
						case EDSS_Audio:
							indexAudio = position;
							((TextItemsAdapter)dvdControlListView.getAdapter())
								.setSelectedChanged(position, itemsFontSize);
							break;
						case EDSS_Subtitles:
							indexSubtitle = position;
							((TextItemsAdapter)dvdControlListView.getAdapter())
								.setSelectedChanged(position, itemsFontSize);
							break;
						case EDSS_Chapters:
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
						case EDSS_Audio:
							// The first argument picks the stream kind, 1 for audio and 3 for
							// subtitles; a result above 0 means success, and the list highlight
							// moves either way.
							if (pfplayer.getWrapperObj().WrapperDVDSelectStream(1, position)> 0)
								showMessage("selected audio "+(position+1));
							else
								showMessage("can't selected audio");
							((TextItemsAdapter)dvdControlListView.getAdapter())
							   .setSelectedChanged(position, itemsFontSize);
							break;
						case EDSS_Subtitles:
							if (pfplayer.getWrapperObj().WrapperDVDSelectStream(3, position)> 0)
								showMessage("selected subtitle "+(position+1));
							else
								showMessage("can't selected subtitle");
							((TextItemsAdapter)dvdControlListView.getAdapter())
							    .setSelectedChanged(position, itemsFontSize);
							break;
						case EDSS_Options:
							((TextItemsAdapter)dvdControlListView.getAdapter())
							   .setSelectedChanged(position, itemsFontSize);
							break;
						case EDSS_Chapters:
							if (pfplayer.getWrapperObj().WrapperDVDSelectChapter(position)> 0)
								showMessage("selected chapter "+(position+1));
							else
								showMessage("can't selected chapter");	
							((TextItemsAdapter)dvdControlListView.getAdapter())
							    .setSelectedChanged(position, itemsFontSize);
							break;
						case EDSS_Titles:
							if (pfplayer.getWrapperObj().WrapperDVDSelectTitle(position)> 0)
								showMessage("Title selected "+(position+1));
							else
								showMessage("Can't select title");
							// Positions are zero-based, so position 0 is shown as title 1, next to
							// that title's duration.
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
	
	private void showMessage(String txt)
	{
		LogManager.writeDebug(txt);
	}
	
	/**
	 * A single "Not found" entry fills the DVD list or the control list, depending on isDVD, so
	 * neither list is left without an adapter.
	 */
	private void clearList(boolean isDVD)
	{
		LogManager.writeDebug("Clear List");
		if(isDVD) dvdControlListView.setAdapter(new TextItemsAdapter(this, new String[] { LocalLanguage.getValue("id_59", "Not found") }));
		else controlView.setAdapter(new TextAdapter(this, new String[] { LocalLanguage.getValue("id_59", "Not found") }, null));
	}

}
