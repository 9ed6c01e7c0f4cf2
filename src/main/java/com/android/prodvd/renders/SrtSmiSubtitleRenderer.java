/*
 * Shows text subtitles from an AsyncTask background thread and hands each one to a listener on the
 * UI thread. doInBackground loops: it counts down the current subtitle's display time in 100 ms
 * steps through the shared SubtitleShowTimeControl, publishes a clear when the time runs out, then
 * reads the playback position, asks the ProDVD_Subtitle for the item at that time and publishes it
 * with its display time. SetSubtitleObject and setSubtitleTimeControl must be called before
 * execution, since the loop uses both without checks.
 */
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

public class SrtSmiSubtitleRenderer extends AsyncTask<Void, String, String> {
	
	/**
	 * Static, so setting it on any instance changes it for all; with no listener the loop ends
	 * instead of publishing.
	 */
	public static UpdateDataListener listener;
	public void SetOnUpdateDataListener(UpdateDataListener listener){
		this.listener = listener;
		
	}
	/**
	 * Static like listener: false reads the native wrapper's position divided by 1000, true reads
	 * player only while it is playing, and otherwise timeInfo[1] keeps its last value.
	 */
	public static boolean isHardware = true;
	public static MediaPlayer player = null;
	private long[] timeInfo = new long[2];
	private ProDVD_Subtitle subtitle;
	private String subtitleText;
	public void SetSubtitleObject(ProDVD_Subtitle subtitle){
		this.subtitle = subtitle;
	}
	
	public void setHardware(boolean isHardware){
		this.isHardware = isHardware;
	}
	SubtitleShowTimeControl subtitleTime;
	public void setSubtitleTimeControl(SubtitleShowTimeControl timeControl){
		subtitleTime = timeControl;
	}
	/**
	 * onCancelled and NeedExit set it to false to stop the loop.
	 */
	private boolean isRunning = true;
	@Override
	protected void onCancelled() {
		isRunning = false;
		super.onCancelled();
	}
	
	public void NeedExit(){
		synchronized(this){
			isRunning = false;
		}
	}
	
	
	@Override
	protected String doInBackground(Void... args) {
		LogManager.writeDebug("srt subtitle Thread start");
		long displayTime;
		int status = 1;	 

		subtitleTime.setShowing(true);
		displayTime = subtitleTime.getDisplayTime();
		isRunning = true;
		try
		{
			mainLoop:
			while (status >=0 && isRunning) {
				// displayTime is zero after an idle pass, so the countdown runs only after a
				// subtitle was published.
				if (displayTime > 0){
					// count down the display time of the subtitle currently shown
					while (true){
						boolean keepWaiting = false;
						if (isRunning) {
							synchronized(subtitleTime){
								// Keeps waiting while at least 100 ms remain and showing is on;
								// other users of subtitleTime can end the wait by turning showing
								// off.
								keepWaiting = !(subtitleTime.getDisplayTime() - 100 < 0) && subtitleTime.isShowing();
							}
						}

						if (!keepWaiting)
						{	if( subtitleTime.getDisplayTime() < 100 )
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
							synchronized(subtitleTime){
								LogManager.writeDebug("exitTime - 100 == " + (subtitleTime.getDisplayTime() - 100));
								subtitleTime.setDisplayTime(subtitleTime.getDisplayTime() - 100);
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
				status = subtitle.getStatus();
				// Status 2 or 4 ends the task, while status 3 or no item falls through to a 500 ms
				// idle pass. A found item's display time is its end minus its start: 12000 to
				// 15500 shows for 3500 ms, which is 35 countdown steps.
				if (status ==2 || status == 4) {
					break;
				} else if (status != 3 && item != null) {
					subtitleText = subtitle.updateText(item.getText());
					displayTime = item.getEndTime() - item.getStartTime();
					if (listener != null) {
						LogManager.writeDebug("Before  Event");
						publishProgress(subtitleText, "show");
						LogManager.writeDebug("After  Event");
						synchronized(subtitleTime){
							LogManager.writeWarning("test 01");
							subtitleTime.setDisplayTime((int) displayTime  );
							subtitleTime.setShowing(true);
						}
						// Skips the idle sleep so the countdown starts at once.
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
				displayTime = 0;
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
