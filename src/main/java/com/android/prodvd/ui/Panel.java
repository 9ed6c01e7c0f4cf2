package com.android.prodvd.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.prodvd.interfaces.OnMuviePlay;
import com.android.prodvd.utils.LogManager;

import junit.framework.Assert;

/**
 * Surface that draws subtitle bitmaps scaled from src (bitmap size) into dest (surface size) and
 * calls the play listener once the surface size is known.
 */
public class Panel extends SurfaceView implements SurfaceHolder.Callback {
	
	Canvas canvas;
	private Rect src;
	private Rect dest;
	private OnMuviePlay onPlay;
	
	public void SetOnPlay(OnMuviePlay l)
	{
		onPlay = l;
	}
	/**
	 * The rectangle ends at left + width and top + height.
	 */
	private void setDestRect(int left, int top, int width, int height)
    {      
		synchronized (this) {
			    dest = new Rect(left,top,width + left,height + top);
		 }
       
    }
	/**
	 * Must be called before drawBitmap, which reads src.
	 */
	public void setSize(int w, int h)
    {
		LogManager.writeDebug("Panel set size: "+w + "x"+h);
		synchronized (this) {
			src = new Rect(0,0, w, h);
		}
		LogManager.writeDebug("Panel size: "+src.width() + "x"+src.height());
       
    }

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		
	}
	public void init() {
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        getHolder().setSizeFromLayout();
		getHolder().addCallback(this);
		setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
	}
	
	public Panel(Context context, AttributeSet attrs, int defstyle) {
		super(context, attrs, defstyle);
        init();
        setZOrderMediaOverlay(true);
	}
	
	public Panel(Context context) {
		super(context);
        init();
	}

	/**
	 * lockCanvas returns null while the surface is not there; then nothing is drawn.
	 */
	public synchronized int drawVobSub(Bitmap bmp,
			boolean ispg,float top , float left) throws Exception {
	
			Canvas canvas = getHolder().lockCanvas();
			if (canvas == null)
				return 1;
			synchronized (getHolder()) {

				canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
				
				if (ispg && bmp != null) {
					canvas.drawBitmap(bmp, left, top, null);
				}
			}
			getHolder().unlockCanvasAndPost(canvas);

		return 1;
	}
	
	/**
	 * The canvas must be non-opaque and the bitmap must have alpha, or the assertions throw; a
	 * null bmp fails the second assertion before the isPg check. The canvas is posted either way.
	 */
	public  int drawBitmap(Bitmap bmp, boolean isPg) throws Exception {
	
		Canvas canvas = getHolder().lockCanvas();
		synchronized (getHolder()) {
			
			if(canvas == null)
			{
				LogManager.writeError("Canvas object is NULL!!! Can't draw subtitle.");
				return 1;
			}
			try {
				canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
				// assertion check
			
				Assert.assertFalse("Canvas does not support per-pixel alpha", canvas.isOpaque() );
				Assert.assertTrue("Bitmap does not support per-pixel alpha", bmp.hasAlpha() );

				synchronized (bmp) {
					if (isPg && bmp != null) {
					    canvas.drawBitmap(bmp, src, dest, null);
					}
				}
			} finally {
				getHolder().unlockCanvasAndPost(canvas);
			}
		}
		return 1;
	}
	/**
	 * The surface is cleared only when dest is offset by more than 3 px; otherwise the bitmap is
	 * expected to cover it. Nothing is drawn before the surface has its size or while it is gone.
	 */
	public  int drawBitmap(Bitmap bmp) throws Exception {
		
		if (dest == null)
			return 1;
		canvas = getHolder().lockCanvas();
		synchronized (getHolder()) {
			if (canvas == null)
				return 1;
			if(dest.top>3 || dest.left>3)
			{
				canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
			}
			
			canvas.drawBitmap(bmp, src, dest, null);
			
		}
		getHolder().unlockCanvasAndPost(canvas);
		
		return 1;	
	}

	/**
	 * The listener fires only on the first size change and is then cleared, so later resizes do
	 * not restart playback.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
		setDestRect(0,0,width, height);
		
		
		if(onPlay != null)
		{
		  onPlay.MediaPlay(width, height);
		  onPlay = null;
		}
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		canvas = null;
		
	}
		
}
