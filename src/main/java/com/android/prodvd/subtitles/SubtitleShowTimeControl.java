/*
 * Holds a display time, a showing flag and a render state for one subtitle session, and each
 * setter logs the new value. ProDVD_Subtitle creates a fresh instance after each load, zeroes the
 * display time on seek, clears the flag on pause and passes the instance to the renderer.
 */
package com.android.prodvd.subtitles;

import com.android.prodvd.utils.LogManager;

public class SubtitleShowTimeControl
{
    private int      displayTime;
    private boolean  isShowing;
    private int      renderState;

    public SubtitleShowTimeControl()
    {
    	LogManager.writeDebug("Construct SubtitleShowTimeControl");
        displayTime = 0;
        isShowing   = false;
        renderState = 0;
    }

    public int getDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(int displayTime) {
		LogManager.writeDebug("Subtitle show time control DISPLAY TIME: " + displayTime);
		this.displayTime = displayTime;
	}

	public boolean isShowing() {
		return isShowing;
	}

	public void setShowing(boolean isShowing) {
		LogManager.writeDebug("setShowing " + isShowing);
		this.isShowing = isShowing;
	}

	public int getRenderState() {
		return renderState;
	}

	public void setRenderState(int renderState) {
		LogManager.writeDebug("NEED EXIT: " + renderState);
		this.renderState = renderState;
	}	
}
