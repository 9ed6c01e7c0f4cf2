/*
 * Hosts a GLVideoRenderer on a GLSurfaceView. The constructor builds the renderer around this
 * view, registers it, asks for focus and marks it not playing. Callers then reach the renderer
 * through getVideoRender or setMoviePadding. The focus and render-mode overrides only log before
 * deferring to GLSurfaceView.
 */
package com.android.prodvd.ui;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.android.prodvd.interfaces.OnMuviePlay;
import com.android.prodvd.renders.GLVideoRenderer;
import com.android.prodvd.utils.LogManager;

public class GLPanel extends GLSurfaceView {

	public OnMuviePlay onPlay;
	private GLVideoRenderer renderer;

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
	    LogManager.writeDebug("GL Panel Focus changed " + gainFocus);
	    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	    LogManager.writeDebug("GL Panel Window Focus changed " + hasWindowFocus);

	    super.onWindowFocusChanged(hasWindowFocus);
	}

	public GLPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRenderer();
	}

	public void SetOnPlay(OnMuviePlay l) {
		onPlay = l;
	}
	
	/**
	 * GLSurfaceView accepts setRenderer only once per view and starts its render thread there, so
	 * this runs from the constructor; setRenderMode is only valid after this call.
	 */
	private void setRenderer() {
		
		renderer = new GLVideoRenderer(this);
		setRenderer(renderer);
		requestFocus();
        LogManager.writeDebug("playing false 4");
        // Leaves the renderer in the not-playing state right after it is registered.
        renderer.setPlaying(false);
	}

	@Override
	public void setRenderMode(int renderMode) {
		// Any mode other than RENDERMODE_CONTINUOUSLY is logged as RENDERMODE_WHEN_DIRTY.
		if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
			LogManager.writeError("RENDERMODE_CONTINUOUSLY");
		} else {
			LogManager.writeError("RENDERMODE_WHEN_DIRTY");
		}
		
		super.setRenderMode(renderMode);
	}
	
	public GLVideoRenderer getVideoRender(){
		
		return renderer;
	}
	
	/**
	 * Forwards to the renderer; it is set in the constructor, so it is never null here.
	 */
	public void setMoviePadding(int left, int top, int w, int h){
		
		renderer.setMoviePadding(left, top, w, h);
	}
}
