/*
 * Constants for none, main, file selection and font, each with the Srt prefix.
 */
package com.android.prodvd.enums;

public enum SrtTools
{
	SrtTools_None, 

	SrtTools_Main, 
	
	SrtTools_SrtFileSelection, 
	
	SrtTools_SrtFont
}
