/*
 * Holds an album name and a bitmap; the finalizer recycles that bitmap, so a bitmap given to
 * setBitmap belongs to this item.
 */
package com.android.prodvd;

import android.graphics.Bitmap;

public class AlbumItem {
	private String albumName;
	private Bitmap bmp;
	
	@Override
	protected void finalize() throws Throwable
	{
		albumName = null;
		if(bmp != null){
			bmp.recycle();
		}
		bmp = null;
		super.finalize();
	}
	
	public void setAlbumName(String albumName)
	{
		this.albumName = albumName;
	}
	
	public String getAlbumName()
	{
		// A null name reads as an empty string.
		return albumName == null ? "" : albumName;
	}
	
	public Bitmap getBitmap()
	{
		return bmp;
	}
	
	public void setBitmap(Bitmap bmp)
	{
		this.bmp = bmp;
	}
	
}
