/*
 * Draws video frames from the pfplayer wrapper on a GLSurfaceView. On surface creation and change,
 * the wrapper's GL state is closed (argument 1 while the player is paused, else 0) and then
 * initialised again. onSurfaceChanged also records landscape dimensions, applies full-screen
 * padding and fires the panel's one-shot onPlay callback. onDrawFrame draws while isPlaying is
 * set. A negative draw result other than FILE_SEEK reports STOP with id 0 and, unless it is
 * FILE_PAUSE, closes GL. The static lock orders the playing flag and these close/init steps
 * against setPlaying calls from other threads.
 */
package com.android.prodvd.renders;

import android.opengl.GLSurfaceView;
import android.os.Process;

import com.android.prodvd.ProDVD_SmartMobileMoviePlayer;
import com.android.prodvd.enums.FilterState;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.pfplayer;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.utils.LogManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLVideoRenderer implements GLSurfaceView.Renderer {

	/**
	 * Static, so every renderer instance shares the same monitor.
	 */
	private static Object lock = new Object();
	private GLPanel  glPanel;
	private boolean changeTexture;
	private PlaybackFinishedListener playbackListener;
	private int drawResult;
	private boolean isSetFullScreen;
	private volatile boolean isPlaying;
	
	private int screenWidth;
	private int screenHeight;
	
	
	public GLVideoRenderer(GLPanel panel) {
		glPanel = panel;
	}
	
	
	public void setMoviePadding(int startx, int starty, int width, int height) {
		pfplayer.getWrapperObj().originalPas(startx, starty, width, height);
	}
	
	/**
	 * The wider side always becomes screenWidth, e.g. a 480x800 surface gives screenWidth 800 and
	 * screenHeight 480.
	 */
	private void process(int w, int h) {
		LogManager.writeDebug("GLVideoRender process()...");
		
		if( w > h)
		{
			screenWidth = w;
			screenHeight = h;
		}
		else
		{
			screenWidth = h;
			screenHeight = w;
		}

		

		// Full screen means the movie area starts at the origin and covers the whole landscape
		// surface.
		if ( isSetFullScreen) {
				setMoviePadding(0, 0, screenWidth, screenHeight);
				LogManager.writeDebug("--process() " + screenWidth+"x"+screenHeight);	        			
		}
				
		if (ProDVD_SmartMobileMoviePlayer.isPaused) {
			LogManager.writeDebug("before close openGL() 1");
			pfplayer.getWrapperObj().closeOpenGL(1);
			LogManager.writeDebug("after close openGL() 1");
		} else {
			LogManager.writeDebug("before close openGL() 0");
			pfplayer.getWrapperObj().closeOpenGL(0);
			LogManager.writeDebug("after close openGL() 0");
		}
		 
		LogManager.writeDebug("before init openGL()");
		pfplayer.getWrapperObj().initOpenGL();
    	LogManager.writeDebug("---process() " + screenWidth+"x"+screenHeight);	
		LogManager.writeDebug("Killing texture");
		// onPlay is cleared after the call, so MediaPlay fires once for each time the panel sets
		// it.
		if (glPanel.onPlay != null) {
			glPanel.onPlay.MediaPlay(w,h);
			glPanel.onPlay = null;
		}
		// process runs from onSurfaceChanged, so this lowers the GL thread's priority.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
	}

	public int getScreenWidth() {
		return screenWidth;
	}
	
	public int getScreenHeight() {
		return screenHeight;
	}

	public void setOnPlayingEndDecectListener(PlaybackFinishedListener l) {
		playbackListener = l;
	}


	/**
	 * These values hold only until the next onSurfaceChanged, where process overwrites the size
	 * from the surface.
	 */
	public void setWindowSize(int windowWidth, int windowHeight, boolean flag)
	{
		screenWidth = windowWidth;
		screenHeight = windowHeight;
		isSetFullScreen = flag;
	}
	
	public void setPlaying(boolean isPlaying)
	{
		LogManager.writeDebug("set Playing flag");
		synchronized (lock) {
			LogManager.writeDebug("GL Render is playing: " + isPlaying);
			this.isPlaying = isPlaying;
		}
	}
	
	public boolean isPlaying()
	{
		LogManager.writeDebug("GLVideoRender isPlaying()");
		synchronized (lock) {
			LogManager.writeDebug("GLVideoRender isPlaying " + isPlaying);
			return isPlaying;
		}
	}
	
	public void setChangeTexture(boolean isTexture) {
		changeTexture = isTexture;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		LogManager.writeDebug("onSurfaceCreated() called...");
		if (ProDVD_SmartMobileMoviePlayer.isPaused) {
			LogManager.writeDebug("before close openGL...  1");
			pfplayer.getWrapperObj().closeOpenGL(1);
		} else {
			LogManager.writeDebug("before close openGL... 0");
			pfplayer.getWrapperObj().closeOpenGL(0);
		}
		 
		LogManager.writeDebug("before init openGL...");
		pfplayer.getWrapperObj().initOpenGL();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		LogManager.writeDebug("onSurfaceChanged() called...");
		gl.glViewport(0, 0, w, h);
		synchronized (lock) {
			process(w, h);
		}
	}


	/* Draw frame */
	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (lock) {
			// When not playing, the panel switches to drawing on request, so frames stop until the
			// next request.
			if( !isPlaying)
			{
	        	LogManager.writeWarning("PLAYING FALSE");

				glPanel.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				return;
			}
			
			// A pending texture change uses this frame to close and re-init GL and draws no video.
			if (changeTexture)
			{
				if (ProDVD_SmartMobileMoviePlayer.isPaused) 
				{
					LogManager.writeDebug("Close openGL 1");
					pfplayer.getWrapperObj().closeOpenGL(1);
					LogManager.writeDebug("after openGL 1");
				} 
				else 
				{
					LogManager.writeDebug("Close openGL 0");
					pfplayer.getWrapperObj().closeOpenGL(0);
					LogManager.writeDebug("after Close openGL 0");
				} 
				 
				LogManager.writeDebug("Init openGL");
				pfplayer.getWrapperObj().initOpenGL();
				LogManager.writeDebug("after Init openGL");
				changeTexture = false;
				return;
			}
			
		}
		
		/*Draw video*/
		drawResult = pfplayer.getWrapperObj().drawVideoFrame();
	
		 
		// drawVideoFrame runs between the two locked sections, so setPlaying is not blocked during
		// a draw.
		synchronized (lock) {
			
			/*stop playing*/
			if( drawResult < 0)
			{
				
	        	LogManager.writeDebug("Video Renderer Thread Finish came flag is:" + drawResult);
	        	// A seek result keeps playback going with no report.
	        	if( drawResult == pfplayer.FILE_SEEK)
	        	{
	        		drawResult = 1;
	        		return;
	        	}
	        	
	        	if( drawResult != pfplayer.FILE_PAUSE)
	        	{
		        	if( playbackListener != null){
		        		playbackListener.setPlayingInfo(FilterState.STOP,0);
		        	}

					if (ProDVD_SmartMobileMoviePlayer.isPaused) 
					{
						LogManager.writeDebug("close openGL_ 1");
						pfplayer.getWrapperObj().closeOpenGL(1);
					} 
					else 
					{
						LogManager.writeDebug("close openGL_ 0");
						pfplayer.getWrapperObj().closeOpenGL(0);
					} 
	        	}
	        	
				// FILE_PAUSE clears the playing flag only when the activity's isPlaying is already
				// false; any other negative result always clears it.
				if( drawResult != pfplayer.FILE_PAUSE || (drawResult == pfplayer.FILE_PAUSE && ProDVD_SmartMobileMoviePlayer.isPlaying == false))
				{
	       	        setPlaying(false);

				}
				drawResult = 100;
	       
			}
			
			
			// After a stop has cleared the flag, the panel leaves continuous rendering at once.
			if( !isPlaying)
			{
	        	glPanel.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			}

		}

	}
}
