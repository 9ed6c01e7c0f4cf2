/*
 * Holds mutable touch, countdown and check-state fields shared by reference.
 */
package com.android.prodvd;

public class syncclass {
	public boolean isTouch = false;
	public int secondsLeft ;
	public int maxSecond = 10;
	public boolean hideOnNextTap = true;
	public int checkState=-1;

}
