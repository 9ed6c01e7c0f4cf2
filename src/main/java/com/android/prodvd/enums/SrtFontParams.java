/*
 * Font parameters: none, font family, size, style and color, one constant each.
 */
package com.android.prodvd.enums;

public enum SrtFontParams
{
	SrtFontParams_None, 

	SrtFontParams_FontFamily, 
	
	SrtFontParams_Size, 
	
	SrtFontParams_Style, 
	
	SrtFontParams_Color
}
