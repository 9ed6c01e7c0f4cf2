package com.android.prodvd.interfaces;

/**
 * Progress and completion callbacks for a file search, keyed by index.
 */
public interface SearchFileManagerLitsener {
	public void updateFileManager( int index);
	public void SearchFileManagerFinish( int index);

}
