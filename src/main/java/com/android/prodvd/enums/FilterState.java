package com.android.prodvd.enums;

/**
 * Enumerate of filter states
 */
public enum FilterState
{
	/**
	 * No state set.
	 */
	NONE,
	
	/**
	 * Initialization of filter
	 */
	INIT,
	
	/**
	 * Run filter process
	 */
	RUN,
	
	/**
	 * Paused state of filter
	 */
	PAUSE,
	
	/**
	 * Stopped state of filter
	 */
	STOP,
	
	/**
	 * Destroying of filter
	 */
	DESTROY
}
