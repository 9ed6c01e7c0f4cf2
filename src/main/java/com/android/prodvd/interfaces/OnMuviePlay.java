package com.android.prodvd.interfaces;

/**
 * Called once with the surface size when the video surface is first set up.
 */
public interface OnMuviePlay {
	public void MediaPlay( int width, int height);
}
