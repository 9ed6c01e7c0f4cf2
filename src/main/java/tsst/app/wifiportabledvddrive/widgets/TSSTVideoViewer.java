/*
 * A VideoView that ignores the parent's measure specs and always sizes itself to the full pixel
 * width and height of the supplied display metrics.
 */
package tsst.app.wifiportabledvddrive.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.VideoView;

public class TSSTVideoViewer extends VideoView {
	private DisplayMetrics mDisplayMetrics;

	public TSSTVideoViewer(Context context) {
		super(context);
	}

	public TSSTVideoViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// setDisplayMetrics must run before the first measure pass, because mDisplayMetrics starts
		// out null.
		int deviceWidth = mDisplayMetrics.widthPixels;
		int deviceHeight = mDisplayMetrics.heightPixels;
		setMeasuredDimension(deviceWidth, deviceHeight);
	}

	public void setDisplayMetrics(DisplayMetrics metrics) {
		mDisplayMetrics = metrics;
	}
}
