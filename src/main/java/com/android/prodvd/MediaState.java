/*
 * Holds the current media kind as one of six constants and maps it to the engine's index.
 */
package com.android.prodvd;

import com.android.prodvd.utils.LogManager;

public class MediaState {
	static final int LOCAL_AUDIO = 0;
	static final int LOCAL_VIDEO = 1;
	static final int LOCAL_DVD = 2; 
	
	static final int DLNA_AUDIO = 3; 
	static final int DLNA_VIDEO = 4;
	static final int DLNA_DVD = 5;
	
	/**
	 * Volatile, so a value set on one thread is seen by reads on another.
	 */
	private volatile int stateMedia;
	
	
	
	public int getStateMedia() {
		return stateMedia;
	}
	public void setStateMedia(int stateMedia) {
		this.stateMedia = stateMedia;
	}
	/*-1-unknown; 0-local file; 1-local DVD; 2-DLNA file; 3-DLNA DVD;*/
	int getStateForPlayerEngine(){
		// Values that match no constant stay -1; e.g. DLNA_VIDEO (4) gives 2 and LOCAL_DVD gives
		// 1.
		int index = -1;
		if(stateMedia == LOCAL_AUDIO || stateMedia == LOCAL_VIDEO)			
			index = 0;
		else if(stateMedia == DLNA_AUDIO || stateMedia == DLNA_VIDEO)
			index = 2;
		else if(stateMedia == LOCAL_DVD)
			index = 1;
		else if(stateMedia == DLNA_DVD)
			index = 3;
		
		LogManager.writeDebug("Index---"+index);
		return index;
	}
}
