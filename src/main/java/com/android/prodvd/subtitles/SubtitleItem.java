package com.android.prodvd.subtitles;

/**
 * One subtitle line: its text and its start and end times in milliseconds.
 */
public class SubtitleItem {
	private long startTime;
	private long endTime;
	/**
	 * The text starts as an empty string rather than null, but setText can still store null.
	 */
	private String text = "";

	public long getStartTime()
	{
		return startTime;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}
}
