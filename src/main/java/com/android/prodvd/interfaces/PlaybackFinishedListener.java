package com.android.prodvd.interfaces;

import com.android.prodvd.enums.FilterState;

/**
 * Receives end-of-playback notices; the audio renderer passes thread id 1, the video renderer 0.
 */
public interface PlaybackFinishedListener {

	public void setPlayingInfo(final FilterState info, int threadID);
	
}
