package com.android.prodvd.interfaces;

/**
 * Callbacks used to decide which entries a file browser treats as playable media or as folders.
 */
public interface CompareFormatsListener {
	// this methot compare file extensions to the declered extensions
	public boolean getCompareFormats( String fileName);
	// this methot checking if selected object is classified as folder 
	public boolean getCompareIsFolder( int index, String pathItem);
}
