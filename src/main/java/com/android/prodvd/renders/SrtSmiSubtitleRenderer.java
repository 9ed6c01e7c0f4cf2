package com.android.prodvd.renders;

import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.android.prodvd.ProDVD_SmartMobileMoviePlayer;
import com.android.prodvd.interfaces.UpdateDataListener;
import com.android.prodvd.pfplayer;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.subtitles.SubtitleItem;
import com.android.prodvd.subtitles.SubtitleShowTimeControl;
import com.android.prodvd.utils.LogManager;

/**
 * Background task that shows text subtitles: it looks up the item for the current playback
 * position and publishes "show" or "clear" events to the listener on the UI thread.
 */
public class SrtSmiSubtitleRenderer extends AsyncTask<Void, String, String> {
	
	/**
	 * Static, so setting the listener on any instance replaces it for all instances.
	 */
	public static UpdateDataListener listener;
	public void SetOnUpdateDataListener(UpdateDataListener listener){
		this.listener = listener;
		
	}
	public static boolean isHardware = true;
	public static MediaPlayer player = null;
	private long[] timeInfo = new long[2];
	private ProDVD_Subtitle subtitle;
	private String subtitleText;
	public void SetSubtitleObject(ProDVD_Subtitle subtitle){
		this.subtitle = subtitle;
	}
	
	public void SetCheckSubtitleShowingObj(boolean isHardware){
		this.isHardware = isHardware;
	}
	SubtitleShowTimeControl srtSubtitle;
	public void setSubtitleParams(SubtitleShowTimeControl obj){
		srtSubtitle = obj;
	}
	/**
	 * Despite its name, true means keep running; onCancelled and NeedExit set it to false to stop
	 * the loop.
	 */
	private boolean isCancelled = true;
	@Override
	protected void onCancelled() {
		isCancelled = false;
		super.onCancelled();
	}
	
	public void NeedExit(){
		synchronized(this){
			isCancelled = false;
		}
	}
	
	
	@Override
	protected String doInBackground(Void... args) {
		LogManager.writeDebug("srt subtitle Thread start");
		long displaytime;
		int Status = 1;	 

		srtSubtitle.setShowing(true);
		displaytime = srtSubtitle.getDisplayTime();
		isCancelled = true;
		try
		{
			mainLoop:
			while (Status >=0 && isCancelled) {
				if (displaytime > 0){
					// count down the display time of the subtitle currently shown
					while (true){
						boolean keepWaiting = false;
						if (isCancelled) {
							synchronized(srtSubtitle){
								// The countdown continues only while at least 100 ms remain and
								// the subtitle is still marked as showing.
								keepWaiting = !(srtSubtitle.getDisplayTime() - 100 < 0) && srtSubtitle.isShowing();
							}
						}

						if (!keepWaiting)
						{	if( srtSubtitle.getDisplayTime() < 100 )
							{
	
								if (listener != null)
								{
									LogManager.writeDebug("Before  Event clear");
									publishProgress("","clear");
									LogManager.writeDebug("After  Event clear");
									break;
								}
								else
									break mainLoop;
							}
							break;
						} else {
							try {
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}
							synchronized(srtSubtitle){
								LogManager.writeDebug("exitTime - 100 == " + (srtSubtitle.getDisplayTime() - 100));
								srtSubtitle.setDisplayTime(srtSubtitle.getDisplayTime() - 100);
							}
						}
					}
				}
				
				if(!isHardware){ 
					pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(ProDVD_SmartMobileMoviePlayer.changeTime.currentPositionInfo);
					timeInfo[1] = ProDVD_SmartMobileMoviePlayer.changeTime.currentPositionInfo[1]/1000;
				}
				else if (player.isPlaying()) {
					timeInfo[1] = player.getCurrentPosition();
				}
				
				SubtitleItem item = subtitle.GetText(timeInfo[1]);
				Status = subtitle.getStatus();
				// Status 2 or 4 ends the task; status 3 skips the text and falls through to the
				// 500 ms idle poll.
				if (Status ==2 || Status == 4) {
					break;
				} else if (Status != 3 && item != null) {
					subtitleText = subtitle.updateText(item.getText());
					// Display time is the item's length, e.g. start 1000 and end 3500 give 2500
					// ms.
					displaytime = item.getEndTime() - item.getStartTime();
					if (listener != null) {
						LogManager.writeDebug("Before  Event");
						publishProgress(subtitleText, "show");
						LogManager.writeDebug("After  Event");
						synchronized(srtSubtitle){
							LogManager.writeWarning("test 01");
							srtSubtitle.setDisplayTime((int) displaytime  );
							srtSubtitle.setShowing(true);
						}
						// Goes straight to the countdown for the new item without idling.
						continue;
					} else
						break;
				}
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					LogManager.writeDebug( "  exception of Thread.sleep" );
					e.printStackTrace(); 
				}
				displaytime = 0;
			}
		}catch (ArrayIndexOutOfBoundsException e) {
			LogManager.writeDebug("----------------------------------srt Exeption Thread"+e.toString());
		}
		
		LogManager.writeDebug("srt subtitle Thread end<br/>");
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(String... progress) {
		if(listener!=null){
			listener.OnUpdateDataListener(progress[0], progress[1]);
		}
		super.onProgressUpdate(progress);
	}
}
