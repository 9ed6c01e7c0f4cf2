/*
 * Mutable record for one media entry: text fields that default to empty strings, a bitmap, state
 * flags and a duration.
 */
package com.android.prodvd;

import android.graphics.Bitmap;

public class ItemMediaInfo {

	public String	albumName = "";
	public String 	artist = "";
	public String	genre = "";
	public Bitmap 	bmp = null;
	
	public String fullPath = "";
	public String imagePath = "";
	public String displayName = "";

	public boolean isCreated;
	public boolean isLoading;
	public boolean isChecked;

	public ItemMediaInfo() {
		init();
	}
	
	/**
	 * Recycles a non-null bitmap on collection, so a bitmap given to setImage belongs to this
	 * item.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		albumName = null;
		artist = null;
		genre = null;
		if(bmp != null){
			bmp.recycle();
			bmp = null;
		}
		fullPath = null;
		imagePath = null;
		displayName = null;
		
		super.finalize();
	}

	private void init() {
		isCreated = false;
		isLoading = false;
		isChecked = false;

		bmp = null;
	}	

	public void setImage(Bitmap image) {
		bmp = image;
	}
	
	public void setFullPath(String FullPath) {
		fullPath = FullPath;
	}
	
	public void setDisplayName(String DisplayName) {
		displayName = DisplayName;
	}
	
	/**
	 * Setting a duration also marks the entry as created, which is what isFull reports; nothing
	 * else here sets isCreated to true.
	 */
	public void setDuration(long Duration) {
		duration = Duration;
		isCreated = true;
	}

	public long getDuration()
	{
		return duration;
	}

	public boolean isFull() {
		return isCreated;
	}

	public long duration;

}
