package com.android.prodvd.enums;

/**
 * Enumerate of DVD menu options
 */
public enum DVDOptions
{
	//Selection types
	Audio,//audio
	/**
	 * Subtitle track selection.
	 */
	Subtitle,//subtitle
	Menu,//popup menu
	Chapter,//chapter and title
	Title,
}
