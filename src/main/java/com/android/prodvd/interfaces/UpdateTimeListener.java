package com.android.prodvd.interfaces;

/**
 * Called to refresh a displayed playback time.
 */
public interface UpdateTimeListener {
	public void updateTime();
}
