/*
 * Shows decoded video on a GL panel and draws picture subtitles on a second panel from a
 * background thread. initVideoRenderer stores the video size, starts OpenGL through the player
 * wrapper and hides the GL panel. setSubTitlePanel sizes a shared ARGB bitmap for the subtitle
 * stream, and start() shows the panels and launches a thread that fills that bitmap from the
 * wrapper and draws it. The subtitleThread field doubles as a stop signal: a running subtitle
 * thread exits once the field no longer refers to it. pause() and seekTo() reset the shared
 * subtitle timing under its lock, and destroyVideoRenderer() closes OpenGL, waits for the thread
 * and recycles the bitmap.
 */
package com.android.prodvd.renders;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.android.prodvd.enums.FilterState;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.pfplayer;
import com.android.prodvd.subtitles.SubtitleShowTimeControl;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.utils.LogManager;

public class VideoRenderer {

	private GLPanel glPanel;
	private Panel pgView; // PG SubtitlePanel
	/**
	 * Set by start() and cleared by destroy() or destroyVideoRenderer(); the subtitle loops
	 * compare the running thread with this field to decide whether to keep going.
	 */
	private Thread subtitleThread;
	// BitMaps
	private volatile Bitmap pgBitmap;
	//SubTitle Time Control
	private SubtitleShowTimeControl subtitleTime;
	/**
	 * Starts as STOP and start() sets RUN; getState and setState read and write it under this
	 * object's lock.
	 */
	private FilterState state;
	// Video size
	private int videoHeight;
	private int videoWidth;
	public VideoRenderer(GLPanel newGlPanel) {
		glPanel = newGlPanel;
		subtitleTime = new SubtitleShowTimeControl();
		state= FilterState.STOP;
	}

	public void setSubTitlePanel(Panel pgPanel,boolean dvdOn) {
		// Index 1 ends up holding the subtitle stream count, filled by the wrapper for files or
		// assigned from the DVD stream count.
		int[] subtitleInfo = new int[2];
		LogManager.writeDebug("setSubTitlePanel");

		if(!dvdOn){
			pfplayer.getWrapperObj().WrapperGetStreamsInfo(pfplayer.StreamMediaType.SUBTITLE,
					subtitleInfo);
		}else{
			subtitleInfo[1]= pfplayer.getWrapperObj().WrapperDVDGetStreamsCount(pfplayer.StreamMediaType.SUBTITLE);
		}


		// set pgBitMap for render
		if (subtitleInfo[1] <= 0) {

			// With no subtitle streams the bitmap is released. A later start() still launches the
			// thread, but it does nothing while pgBitmap is null.
			if (pgBitmap != null) {
				pgBitmap.recycle();
				pgBitmap = null;
			}
			LogManager.writeDebug("Subtitle Files there is no   "+subtitleInfo[1]);
			return;
		}

		// The panel is stored only once a stream is found, so start() launches no subtitle thread
		// while pgView is still null.
		pgView = pgPanel;

		int[] params = new int[2];
		//Get params of Subtitle codec. If error - use video sizes

		if(pfplayer.getWrapperObj().WrapperGetCodecTagParams(2, params)<0)
		{
			// A negative codec query result discards its sizes; the sizes saved by
			// initVideoRenderer replace them, so a 720x480 video gives a 720x480 panel and bitmap.
			LogManager.writeError("Incorrect size for Subtitle  --------------");
			params[0]=videoWidth;
			params[1]=videoHeight;
		}

		if (pgView != null)
			pgView.setSize(params[0], params[1]);

		// Any earlier bitmap is recycled before a new one is allocated, so repeated calls do not
		// hold two buffers.
		if (pgBitmap != null) {
			pgBitmap.recycle();
			pgBitmap = null;
		}
		try {
			// Codec sizes win, then video sizes. If neither pair is positive, pgBitmap stays null
			// and no subtitles render.
			if (params[0] > 0  && params[1] > 0) // PG
				pgBitmap = Bitmap.createBitmap(params[0], params[1], Bitmap.Config.ARGB_8888);
			else if (videoWidth >0 && videoHeight >0) // PG
				pgBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
			else
				LogManager.writeError("Incorrect video size for Subtitle panel !!!! \n\n\n");
		} catch (OutOfMemoryError e) {
 
			// On allocation failure pgBitmap stays null, and playback continues without subtitles.
			LogManager.writeDebug("Video Renderer Subtitle Bitmap error OutOfMemoryError: " + e.toString());
		}

	}

	public int initVideoRenderer(final int newWidth, final int newHeight) {

		LogManager.writeDebug("init video render...." + newWidth + "x" + newHeight);
		// These sizes are the fallback for the subtitle bitmap in setSubTitlePanel, which only has
		// them if this runs first.
		videoHeight = newHeight;
		videoWidth = newWidth;

		LogManager.writeDebug("before init open GL");
		pfplayer.getWrapperObj().initOpenGL();
		LogManager.writeDebug("after init open GL");

		if ( glPanel.getVisibility() == View.VISIBLE) {

			// While the panel is showing, a texture change is flagged and one frame requested; the
			// 500 ms sleep gives the render thread time to draw it before the panel is hidden.
			glPanel.getVideoRender().setChangeTexture(true);
			glPanel.requestRender();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The panel always ends hidden and not playing here; start() makes it visible and playing
		// again.
		glPanel.setVisibility(View.GONE);
		LogManager.writeDebug("playing false 2");
		glPanel.getVideoRender().setPlaying(false);
		return 1;
	}


	public int destroyVideoRenderer() {

		LogManager.writeDebug("begin destroyVideoRender...");
		LogManager.writeDebug("before close open GL--- 0");
		pfplayer.getWrapperObj().closeOpenGL(0);

		LogManager.writeDebug("after close open GL---");

		// The subtitle thread fetches into and draws the bitmap: it is stopped and waited for
		// before the bitmap is recycled.
		Thread running = subtitleThread;
		// Clearing the field before join() makes both loops in the thread fail their
		// current-thread check, so the thread can end; join() still waits for any wrapper call
		// already in progress.
		subtitleThread = null;
		if (running != null) {
			try {
				running.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (pgBitmap != null) {
			pgBitmap.recycle();
			pgBitmap = null;
		}
		
		return 1;
	}



	//start playing mode for video render
	public int start() {

		LogManager.writeDebug("Begin Run of VideoRenderer");
		state=FilterState.RUN;
		
		LogManager.writeDebug("Before setPlaying flag");
		glPanel.getVideoRender().setPlaying(true);
		LogManager.writeDebug("After setPlaying flag");

	
		if (glPanel.getVisibility() != View.VISIBLE) {
		
			glPanel.setVisibility(View.VISIBLE);
		}
		LogManager.writeDebug("SetRender: RENDERMODE_CONTINUOUSLY");
		// Continuous mode keeps the GL panel redrawing every frame rather than only on
		// requestRender().
		glPanel.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

		if (pgView == null) {

			LogManager.writeDebug("End Run of VideoRenderer");
			return 1;
		}

		if (pgView.getVisibility() != View.VISIBLE) {
			pgView.setVisibility(View.VISIBLE);

		}
		
		// Replacing the reference makes any earlier subtitle thread see it is no longer current
		// and exit at its next check; that thread is not joined.
		if (subtitleThread != null) {
			subtitleThread = null;
		}
		subtitleThread = new Thread(new Runnable() {

			@Override
			@SuppressLint("NewApi")
			public void run() {
				Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
			
				// Without a bitmap there is nothing to fill, and the thread ends at once.
				if (pgBitmap != null) // PG
				{
					final Thread currentThread = Thread.currentThread();
				
				
					LogManager.writeDebug("subtitle Thread start");
					// Wait until the subtitle surface is valid, or this thread is no longer current
					while (!pgView.getHolder().getSurface().isValid() && currentThread == subtitleThread) {

						// The surface is checked again under the panel lock so the wait ends as
						// soon as it becomes valid.
						synchronized(pgView){
                           
							if(pgView.getHolder().getSurface().isValid()) break;
						
      					LogManager.writeDebug(" Checking time VISIBLE "+
      							(pgView.getVisibility() == View.VISIBLE)+" and INVISIBLE"
              		+(pgView.getVisibility() == View.INVISIBLE));
                        
                    }
						
						try {
							
							Thread.sleep(100);
							
						} catch (InterruptedException e) {
							LogManager.writeDebug("Exeption Thread");
							e.printStackTrace();
						}
					}

				
					LogManager.writeDebug( " Subtitle DVD center Thread start");

					// If no subtitle is marked as showing, the bitmap is drawn with false first,
					// which the log calls a clear.
					if (!subtitleTime.isShowing()) {

						try {
							
							LogManager.writeDebug("clear sub 1");
							pgView.drawBitmap(pgBitmap, false);

						} catch (Exception ex) {
							LogManager.writeDebug("Subtitle thread Exception "+ex.toString());

						}
					}

					// Each wrapper result picks a path: 0 or FILE_SEEK draws with false and loops
					// again, a negative value ends the thread, FILE_PAUSE also marks the subtitle
					// as showing, and any other positive value is drawn and kept as the display
					// time.
					int bufferResult = 1;
					while (bufferResult > 0) {
						// Stop when a newer subtitle thread has replaced this one
						if (currentThread != subtitleThread) {
						
							break;
						}

						LogManager.writeDebug("before GetSubtitleBuffer() ");
						bufferResult = pfplayer.getWrapperObj().WrapperGetSubtitleBuffer(pgBitmap);

						LogManager.writeDebug("after GetSubtitleBuffer ");

						if (bufferResult == pfplayer.FILE_PAUSE) // PG
						{
							subtitleTime.setShowing(true);
						}

						if (bufferResult == 0 || bufferResult == pfplayer.FILE_SEEK) {
							LogManager.writeDebug("subtitle Thread continue" +bufferResult+ "<br/>");

							try {

								LogManager.writeDebug("clear sub 2");

								pgView.drawBitmap(pgBitmap, false);
								// The while condition needs a positive value; without this reset a
								// result of 0 would end the loop after one clear.
								bufferResult = 1;

							} catch (Exception e) {
								e.printStackTrace();
								break;
							}
							continue;
						}

						// The bitmap is checked here too because setSubTitlePanel and
						// destroyVideoRenderer can set it to null while this thread runs.
						if (bufferResult < 0 || pgBitmap == null) {
							LogManager.writeError("subtitle Thread break " + bufferResult);
							break;
						}

						try {
							pgView.drawBitmap(pgBitmap,true);
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
						LogManager.writeDebug("After Drawing m_pg_bmp");
						synchronized (subtitleTime) {
							LogManager.writeDebug("n == "+bufferResult);
							// The positive result becomes the display time, so a return of 3000 is
							// stored as 3000, under the same lock that pause() and seekTo() take.
							subtitleTime.setDisplayTime(bufferResult);
							subtitleTime.setShowing(true);
						
						}

					}
					
					LogManager.writeDebug("-----------Subtitle Thread end");
				}
			}
		}, "Subtitle Thread");

		subtitleThread.start();

		LogManager.writeDebug("End Start of VideoRenderer");
		return 1;
	}



	public FilterState getState() {
	
		LogManager.writeDebug("VideoRender getState()");
        synchronized(this){
        	LogManager.writeDebug("VideoRender getState() begin");
               return state;
        }
       
	}

	public void setState(FilterState newState) {
		synchronized(this){
        state=newState;	
		}
	}



	public void setOnPlayingEndDecectListener(
			PlaybackFinishedListener listener) {
		glPanel.getVideoRender().setOnPlayingEndDecectListener(listener);
	}

	public int pause() {
		LogManager.writeDebug("BEGIN VIDEO RENDER ---- PAUSE...");
		synchronized (subtitleTime) {
			
			// Only the subtitle showing flag is cleared; the GL panel's playing flag is left as it
			// is.
			subtitleTime.setShowing(false);
		}

		LogManager.writeDebug("ENDzx VIDEO RENDER ---- PAUSE...");
		return 1;
	}

	public int seekTo() {

		synchronized (subtitleTime) {
			
			subtitleTime.setShowing(false);
			// Setting -1 along with clearing the flag drops the stored display time, so a subtitle
			// shown before the seek is not kept.
			subtitleTime.setDisplayTime(-1);
		}

		return 1;

	}

	public void destroy() {

		try {
			if (subtitleThread != null) {
				// Nulling the field tells the subtitle thread to exit at its next check without
				// waiting for it, and the bitmap is left allocated.
				subtitleThread = null;
			}
		} catch (Exception ex) {
			LogManager.writeDebug(ex.toString());

		}

	
}
}
