/*
 * SeekBar that keeps half its thumb's minimum width as thumbOffset. On every setProgress it uses a
 * thumb offset of 0 for progress at or below that value, and thumbOffset otherwise.
 */
package com.android.prodvd.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MediaSeekBar extends SeekBar { 
	protected int thumbOffset; 

	@Override public synchronized void setProgress(int progress) {
				// A superclass offset of exactly 1 is left untouched in both branches. Example: a
				// 30 px thumb gives thumbOffset 15, so progress 10 uses offset 0 and progress 40
				// uses 15.
				if(progress <= thumbOffset && super.getThumbOffset()!=1){ 
					super.setThumbOffset(0);}
				else if(super.getThumbOffset()!=1)  super.setThumbOffset(thumbOffset);
				
				 super.setProgress(progress);
	}
	
	@Override public void setThumb(Drawable dr) {
		thumbOffset = dr.getMinimumWidth()/2;
		super.setThumb(dr);
	}
	  public MediaSeekBar(Context context) {
		super(context);
	}
	  public MediaSeekBar(Context context, AttributeSet attr)
	    {
	        super(context, attr);
	    }
	  public MediaSeekBar(Context context, AttributeSet attr,
              int defStyle)
	  {
		  super(context, attr, defStyle);
	  }
}
