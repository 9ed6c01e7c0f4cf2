package com.android.prodvd;

/**
 * One playlist name in the music explorer's playlist list, with its check mark.
 */
public class ItemsPlayList {
	private String name;
	private boolean checked;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	/**
	 * toString gives the name alone, so a view that prints the item shows just the playlist name.
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
