package com.android.prodvd.interfaces;

/**
 * Notified when an entry's path changes from oldPath to newPath.
 */
public interface UpdateDataListener {
	public void OnUpdateDataListener( final String oldPath, final String newPath);
}
