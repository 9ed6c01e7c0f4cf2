/*
 * Renders VobSub picture subtitles over a Panel on a background thread, timed against the playback
 * position. setVobFilePath opens the native .idx/.sub pair and moves mState from -1 to 0,
 * initVobSub sizes the panel and allocates the shared bitmap, and start launches run. run
 * repeatedly asks the native wrapper for the picture due at the current position plus a user
 * offset, waits for its timestamp, draws it and counts down its display time. Control calls share
 * state with the loop through m_subtitleObj: pause, seekTo and stop change its showing flag,
 * display time or render state, and the loop reacts at its next check. checkCordinats and
 * changePosition let a touch drag the picture vertically.
 */
package com.android.prodvd.renders;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;

import com.android.prodvd.ProDVD_SmartMobileMoviePlayer;
import com.android.prodvd.pfplayer;
import com.android.prodvd.subtitles.SubtitleShowTimeControl;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.utils.LogManager;

public class ProDVD_VobSubRenderer implements Runnable{
	/**
	 * Shared with the render thread: its monitor guards the offset, display time and render state,
	 * and run returns when the render state is -1 or 2 and resyncs when it is 4.
	 */
	public SubtitleShowTimeControl m_subtitleObj= new SubtitleShowTimeControl(); 
	/**
	 * Chooses the position source in run: false reads the native wrapper's position info divided
	 * by 1000, true asks player.
	 */
	public static boolean isHardware = false;
	public static MediaPlayer player = null;
	Panel m_PgView = null;

	/**
	 * -1 means no subtitle open, 0 opened, 1 running and 2 paused; seekTo passes 4 to
	 * m_subtitleObj and then sets 1 again, and isExists also treats 3 as absent.
	 */
	private int mState = -1;
	
	/**
	 * Milliseconds added to the playback position when fetching a picture; LeftClick and
	 * RightClick move it by 500 and Reset zeroes it.
	 */
	private int g_elapsedTime =0;
	private boolean subtitleDisabled = false;

	/**
	 * Static, so every instance shares one bitmap and one set of out-parameters; the native
	 * picture call fills pts[0], the timestamp used to schedule the draw, and displayTime[0].
	 */
	static Bitmap  pg_bmp = null;
	private static long[] pts = new long[1];
	private static int[] displayTime = new int[1];

	/**
	 * Filled by the native picture call; index 0 is used as the x offset, 2 as the width and 3 as
	 * the height of the picture.
	 */
	int[] pictureRect;
	/**
	 * Set once the user drags the picture; after that CheckTopPosition stops resetting
	 * topPosition.
	 */
	private boolean isTopPositionChange;
	private volatile float topPosition;
	private float leftPosition;
	private boolean isSelectedForChange;
	
	public boolean isExists() {
		return (mState < 0 || mState ==3) ? false : true;
	}
	
	public ProDVD_VobSubRenderer(){
		mState = -1;
		pictureRect = new int[4];
	}

	public void LeftClick(){
		LogManager.writeDebug("Begin Left CLick");
		if(mState>=0){
			synchronized(m_subtitleObj){
				g_elapsedTime -=500;
			}
			LogManager.writeDebug("End Left CLick");
		}
	}
	
	public void RightClick(){
		LogManager.writeDebug("Begin Right CLick");
		if(mState>=0){
			synchronized(m_subtitleObj){
				g_elapsedTime +=500;
			}
			LogManager.writeDebug("End Right CLick");
		}
	}

	public void Reset(){
		LogManager.writeDebug("Begin Reset CLick");
		if(mState>=0){
			synchronized(m_subtitleObj){
				g_elapsedTime =0;
			}
			LogManager.writeDebug("End Reset CLick");
		}
	}
	
	/**
	 * A negative native result leaves mState unchanged, so a renderer still at -1 ignores later
	 * init, start and click calls.
	 */
	public void setVobFilePath(String path, long elapsedTime, int isDLNA){
		subtitleDisabled = false;
		LogManager.writeDebug("Set path: "+path);
		int  n = pfplayer.getWrapperObj().WrapperCreateVobSubtitle(path+".idx", path+".sub", elapsedTime,isDLNA);
		if(n>=0){
			mState = 0;
			LogManager.writeDebug("Set vob subtitle file path state: "+mState);
		}
		else{
			LogManager.writeDebug("Set vob subtitle file path: "+n);
		}
	}
	
	/**
	 * Acts only after a successful setVobFilePath. The bitmap takes the native subtitle resolution
	 * and leftPosition centres it: a 720-wide picture on a 1280-wide panel gives (1280 - 720) / 2
	 * = 280.
	 */
	public void initVobSub(Panel pl){
		LogManager.writeDebug("begin init VobSub");
		if(mState>=0) {
			m_PgView = pl;
			int res[] = new int[2];
			LogManager.writeDebug("before WrapperGetVobSubtitleResalution()....");
			int n = pfplayer.getWrapperObj().WrapperGetVobSubtitleResalution(res);
			LogManager.writeDebug("WrapperGetVobSubtitleResalution() return "+n);
			LogManager.writeDebug("Subtitle size: "+res[0]+"x"+res[1]);
			m_PgView.setSize(res[0], res[1]);
			
			if(m_PgView.getVisibility()!=View.VISIBLE){
				m_PgView.setVisibility(View.VISIBLE);
			}
			LogManager.writeDebug("Recycle bitmap object...");
			if(pg_bmp!=null){
				pg_bmp.recycle();
				pg_bmp = null;
			}
			LogManager.writeDebug("create new Bitmap "+res[0]+"x"+res[1]);
			pg_bmp = Bitmap.createBitmap(res[0], res[1], Bitmap.Config.ARGB_8888);
			LogManager.writeDebug("Bitmap created sucsessful.");
			leftPosition = (m_PgView.getWidth() - res[0])/2f;
			LogManager.writeDebug("finish init VobSub");
		}
	}
	
	/**
	 * Hit test in panel coordinates against the picture rectangle. Example: leftPosition 280, x
	 * offset 100 and width 300; x = 500 gives 120, inside, while x = 350 gives -30 and is
	 * rejected. The vertical check compares y - topPosition with the height, and the result is
	 * also kept in isSelectedForChange.
	 */
	public boolean checkCordinats(float x, float y){
		if(subtitleDisabled) return false;
		isSelectedForChange = false;
		float tempX = x - leftPosition;
		tempX = tempX - pictureRect[0];
		if(tempX<0) return false;
		if(tempX > pictureRect[2]) return false;
		tempX = y - topPosition;
        if(tempX<0) return false;
        if(tempX > pictureRect[3]) return false;
        isSelectedForChange = true;
        return true;
	}

	/**
	 * Keeps the picture 10 pixels above the panel bottom until it is dragged: a panel height of
	 * 480 and a picture height of 60 give 410.
	 */
	private void CheckTopPosition(){
		if(!isTopPositionChange){
			topPosition =(float) m_PgView.getHeight()- pictureRect[3]-10;
		}
	}
	
	/**
	 * A top of 5 or less snaps to 0 without redrawing. A move that would put the bottom within 5
	 * pixels of the panel edge is undone. Only an accepted move pins the position and redraws, and
	 * the redraw is skipped while disabled or paused.
	 */
	public void changePosition(float dY){
		topPosition +=dY;
        if(topPosition<=5) topPosition = 0;
        else if(topPosition + pictureRect[3]> m_PgView.getHeight()-5){
        	topPosition -=dY;
        }else{
        	if(!isTopPositionChange) isTopPositionChange=true;
			if(!subtitleDisabled && mState != 2) {
				try {
					m_PgView.drawVobSub(pg_bmp, true, topPosition, leftPosition);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }
	}
	
	public int getTopPosition(){
		return (int) topPosition;
	}
	
	public boolean isSelectedForChange(){
		return isSelectedForChange;
	}
	
	public void setSelectedForChange(boolean flag){
		isSelectedForChange = flag;
	}
	
	Thread vobSubThead;
	/**
	 * Ignored before a file is opened or while already running. The stored thread is replaced, and
	 * run keeps looping only while it is the stored thread, so an older thread leaves its outer
	 * loop at the next check.
	 */
	public void start(){
		synchronized(m_subtitleObj){
			if(mState<0|| mState == 1)return;
			mState = 1;
			m_subtitleObj.setRenderState(mState);
		}
		LogManager.writeDebug("SubVobTitle Begin Run");
		if(vobSubThead!=null){
			vobSubThead = null;
		}
		vobSubThead = new Thread(this, "VobSub Render");
		vobSubThead.start();
		LogManager.writeDebug("SubVobTitle End Run");
	}
	
	@Override
	public void run() {
		LogManager.writeDebug("SubVobTitle Thread start");
		m_subtitleObj.setShowing(true);
		// Only the stored thread waits for the surface; the wait ends when the surface becomes
		// valid or the render state becomes -1.
		boolean isTrue =(Thread.currentThread() == vobSubThead);
		while(isTrue && m_subtitleObj.getRenderState() != -1){
			if(!m_PgView.getHolder().getSurface().isValid()){
				LogManager.writeDebug("--------------SubVobTitle---------");
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					LogManager.writeDebug("SubVobTitle Exeption Thread");
					e.printStackTrace();
				}
			}else break;
		}
		LogManager.writeDebug("SubVobTitle center Thread start");
		// Showing was set true above, so this clears the panel only if pause, seekTo or stop
		// turned it off in the meantime.
		if(!m_subtitleObj.isShowing()){
			try {
				m_PgView.drawVobSub(pg_bmp, false, topPosition, leftPosition);
			} catch (Exception e) {
				LogManager.writeDebug("SubVobTitle Subtitle thread Exception " + e.toString());
			}
		}
		Thread cThead = Thread.currentThread();
		int vobRet =1;
		while(vobRet>0 && cThead==vobSubThead){
			try {
				// count down the display time of the picture currently shown
				while(isTrue){
					synchronized(m_subtitleObj)
					{
						// Leaves the countdown once fewer than 100 ms remain or showing is off;
						// pause sets 2 ms and seekTo -1 to cut it short.
						if( m_subtitleObj.getDisplayTime()-100 < 0 || !m_subtitleObj.isShowing() )
						{
							break;
						}
					}
					try{Thread.sleep(100);}catch(Exception e){e.printStackTrace();}
					synchronized(m_subtitleObj){
						LogManager.writeDebug("bingo");
						m_subtitleObj.setDisplayTime( m_subtitleObj.getDisplayTime() - 100);
					}
				}

				// A picture whose time has run out is cleared before the next one is fetched.
				if (m_subtitleObj.getDisplayTime() < 100){
						m_PgView.drawVobSub(pg_bmp, false, topPosition, leftPosition);
				}
				long currentpositionTime;
				if(!isHardware)
				{
					pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(ProDVD_SmartMobileMoviePlayer.changeTime.currentPositionInfo);
					currentpositionTime = ProDVD_SmartMobileMoviePlayer.changeTime.currentPositionInfo[1]/1000;
				}else{
					currentpositionTime = player.getCurrentPosition();
				}
				LogManager.writeDebug("before WrapperGetVobSubtitlePicture()....");
				// Fills pg_bmp, pts, displayTime and pictureRect for the offset position; a
				// negative return is retried after 300 ms further down.
				vobRet = pfplayer.getWrapperObj().WrapperGetVobSubtitlePicture(currentpositionTime+g_elapsedTime, pg_bmp, pts, displayTime, pictureRect);
				LogManager.writeDebug("WrapperGetVobSubtitlePicture() return "+vobRet);
				LogManager.writeInfo("Display time: "+displayTime[0]);
				CheckTopPosition();
				 
				LogManager.writeDebug("----------_AFTER " + vobRet);
	
				// wait until the next picture is due, unless stopped or seeking
				long waitBeforeNextDraw = pts[0] - currentpositionTime - g_elapsedTime;
				// Example: pts 5000, position 4000 and offset 500 give 500 ms; three 150 ms sleeps
				// leave 50, which ends the wait.
				do {
					synchronized(m_subtitleObj){
						// States 2 and -1 end the thread. State 4 (seek) waits up to 300 ms on the
						// monitor, which releases it, then zeroes the fetched display time so the
						// countdown after the skipped draw starts at 0.
						if(m_subtitleObj.getRenderState() == 2 || m_subtitleObj.getRenderState() == -1) {
							LogManager.writeDebug(" test 0,1");
							return;
						}else if(m_subtitleObj.getRenderState() == 4) 
						{
							try 
							{
								m_subtitleObj.wait(300);
							} catch (Exception e) 
							{
							e.printStackTrace();
							}
							displayTime[0]=0;
							LogManager.writeDebug(" test 0.11");
							break;
						}
					}
					if(waitBeforeNextDraw <= 100) break;
					try {
						Thread.sleep(150);
						waitBeforeNextDraw -=150;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while(isTrue);
				LogManager.writeDebug(" test 1");
				// No picture was found: after 300 ms the loop retries, and the 20 ms display time
				// makes the next countdown end at once and clear the panel.
				if(vobRet<0){
					try {
						Thread.sleep(300);
						vobRet = 1;
						m_subtitleObj.setDisplayTime(20);
						m_subtitleObj.setShowing(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					LogManager.writeDebug("subtitle Thread break " + vobRet + "<br/>");
					continue;
				}
				LogManager.writeDebug(" test 2");
				// After a seek the fetched picture is skipped and the render state returns to
				// running; otherwise it is drawn unless disabled or paused.
				if(m_subtitleObj.getRenderState() == 4){
					m_subtitleObj.setRenderState(1);
				} else {
					LogManager.writeDebug("Before  Drawing Display Time " + displayTime[0] + " Current Time "
						+ LogManager.getTimeString((int)(currentpositionTime/1000)) + "PTS TIME " + LogManager.getTimeString((int)(pts[0]/1000)));
					if(pg_bmp==null) return;
					if(!subtitleDisabled && mState != 2) {
						m_PgView.drawVobSub(pg_bmp, true,topPosition,leftPosition);
					}
					LogManager.writeDebug("After  Drawing");
				}
				// Starts the countdown for the picture just handled, which the inner loop runs
				// down at the top of the next pass.
				synchronized(m_subtitleObj){
					m_subtitleObj.setDisplayTime(displayTime[0]);
					m_subtitleObj.setShowing(true);
				}
				LogManager.writeDebug(" test 3");
						
			}catch (Exception e) {
				LogManager.writeDebug("Exeption Thread");
				e.printStackTrace();
				break;
			}
		}
		LogManager.writeDebug("subtitle Thread end<br/>");
	}
	
	/**
	 * Turning showing off with 2 ms ends the thread's countdown and clears the picture, and mState
	 * 2 stops drawing in run and changePosition.
	 */
	public void pause(){
		LogManager.writeDebug("Begin Pause");
		synchronized(this){
			if(mState<0|| mState == 2)return;
			mState = 2;
		}
		synchronized(m_subtitleObj){
			m_subtitleObj.setShowing(false);
			m_subtitleObj.setDisplayTime(2);
		}
		LogManager.writeDebug("End  Pause");
	}
	
	/**
	 * Signals a seek to the render thread through render state 4 while mState goes back to 1;
	 * showing off and -1 ms end the current countdown. Always returns 1.
	 */
	public int seekTo(){
		if(mState>=0){
			synchronized(m_subtitleObj){
				m_subtitleObj.setShowing(false);
				m_subtitleObj.setDisplayTime(-1);
				mState = 4;
				m_subtitleObj.setRenderState(mState);
				mState = 1;
			}
		}
		return 1;
	}
	
	/**
	 * The flag is read by checkCordinats, changePosition and run to skip hit tests and drawing.
	 */
	public void setDisableSubtitle(boolean isDisabled){
		if(mState>=0){
			synchronized(m_PgView)	{
				subtitleDisabled = isDisabled;
			}
			try {
				if(isDisabled)
					m_PgView.drawBitmap(pg_bmp,true);
				else{
					LogManager.writeDebug("clear sub 3");
					m_PgView.drawBitmap(pg_bmp,false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * State -1 makes the render loop return at its next check (showing false ends its countdown);
	 * once the thread has ended, destroy() closes the native subtitle and recycles the bitmap.
	 */
	public void stop(){
		Thread running;
		synchronized(m_subtitleObj){
			mState = -1;
			m_subtitleObj.setRenderState(mState);
			m_subtitleObj.setShowing(false);
			running = vobSubThead;
		}
		// Joining before destroy keeps the native close and the bitmap recycle from running while
		// the thread may still use them.
		if (running != null) {
			try {
				running.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		destroy();
	}
	
	/**
	 * Clearing vobSubThead makes a thread still in its outer loop exit at the next check.
	 * Exceptions from the native close or the recycle are only logged.
	 */
	public void destroy(){
		LogManager.writeDebug("begin DESTROY VobSubRender");
		try{
			LogManager.writeDebug("before WrapperCloseVobSubtitle...");
			pfplayer.getWrapperObj().WrapperCloseVobSubtitle();
			LogManager.writeDebug("after WrapperCloseVobSubtitle");
			if(vobSubThead!=null){
				vobSubThead = null;
			}

			LogManager.writeDebug("Recycle bitmap before destroy...");
			if (pg_bmp != null) {
				pg_bmp.recycle();
				pg_bmp = null;
			}
		
		}catch(Exception ex){
			LogManager.writeDebug(ex.toString());
		}
		LogManager.writeDebug("finish DESTROY VobSubRender");
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		pictureRect = null;
	}
}
