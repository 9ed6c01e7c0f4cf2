package com.android.prodvd.subtitles;

/**
 * An empty string means unset. updateText calls equals on each field, so none may be null.
 */
public class htmlFontStyle {
	
	/**
	 * Font Family of Subtitle
	 */
	public String fontFamily= "";
	/**
	 * Font Size of Subtitle
	 */
	public String fontSize="";
	/**
	 * Font Color of subtitle
	 */
	public String fontColor="";
	/**
	 * Font Style Of Subtitle
	 */
	public String fontStyle = "";
	

}
