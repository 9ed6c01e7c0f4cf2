package com.android.prodvd.interfaces;

/**
 * Basic transport controls for the player screen.
 */
public interface PlayerController {
	public void play();
	public void pause();
	/* stop video */
	public void stop();
	/*return  current screen orientation */
	public int getScreenOrientation();
	
}
