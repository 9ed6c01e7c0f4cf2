/*
 * Mutable holder for a two-value position array, a flag and an elapsed count.
 */
package com.android.prodvd;

public class ChangeTime {
	public long currentPositionInfo[] = new long[2];
	
	boolean	isClickTouch = false;
	
	public int elapsed = 1000 * 1000;
}
