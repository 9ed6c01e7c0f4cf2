/*
 * Tracks touch coordinates and detects double clicks; -1 marks the coordinates and the movie index
 * as unset until set.
 */
package com.android.prodvd;

public class CursorProperty {
	
	public float currentToachX;
	public float currentToachY; 
	
	//init
	public CursorProperty(){
		currentToachX = -1.f;
		currentToachY = -1.f;
		lastToachX = -1.f;
		lastToachY = -1.f;
		currentMovieIndex = -1;
	}
	
	public void		setLastClickTime(long value){
		this.lastClickTime = value;
	}
	
	public boolean 	isDblClick(long value){
		// Counts as a double click when at most 500 units have passed since the last recorded
		// click, e.g. 1000 then 1400 is true and 1000 then 1501 is false.
		if( (value - lastClickTime) <= 500)
			return true;
			else 
				return false;
	}
	
	public float lastToachX;
	public float lastToachY; 
	
	public boolean isMove;
	public float audioValumeY;

	public int	 currentMovieIndex;
	//DBL click
	private long lastClickTime;
	
}
