/*
 * Shows only the notsupport layout and has no further behaviour.
 */
package tsst.app.wifiportabledvddrive;

import android.app.Activity;
import android.os.Bundle;

public class NullActivity  extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notsupport);
	}
}
