package tsst.app.wifiportabledvddrive.Contents;

import android.graphics.drawable.Drawable;

/** One row of a file list: the name, a line of information under it and an icon; sorted by name. */
public class IconifiedText implements Comparable<IconifiedText> {
	private String mText;
	private String mInfo;
	private Drawable mIcon;

	public IconifiedText(String text, String info, Drawable icon) {
		mText = text;
		mInfo = info;
		mIcon = icon;
	}

	public String getText() {
		return mText;
	}

	public String getInfo() {
		return mInfo;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public int compareTo(IconifiedText other) {
		// The order ignores letter case, so "b.txt" sorts after "A.txt"; a null name in either
		// item throws.
		return mText.compareToIgnoreCase(other.mText);
	}
}
