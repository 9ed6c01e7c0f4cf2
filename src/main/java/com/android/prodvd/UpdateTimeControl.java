/*
 * Calls the listener's updateTime once a second on a Timer thread, starting at once. Calling start
 * twice keeps a single timer. Stop can be called again safely, and Destroy also drops the
 * listener.
 */
package com.android.prodvd;

import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.utils.LogManager;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateTimeControl {

	private Timer timer;
	private UpdateTimeListener listener;

	public void setUpdateTimeListener(UpdateTimeListener listener) {

		this.listener = listener;

	}

	void startTimeTimer() {
		
		// The null check keeps a single timer running. A delay of 0 makes the first tick fire
		// right away.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new UpdateTimeTask(), 0, 1000);
		}
	}

	void stopTimeTimer() {
		LogManager.writeDebug("Update Time Control STOP TIMER....");
		if (timer != null) {
			timer.cancel();
			timer.purge();
			// A cancelled Timer cannot be scheduled again, so the field is cleared and the next
			// start builds a new one.
			timer = null;
		}
	
	}

	@Override
	protected void finalize() throws Throwable {
		stopTimeTimer();
		listener = null;
		super.finalize();
	}

	protected void Destroy() {
		LogManager.writeDebug("Update Time Control DESTROY....");
		stopTimeTimer();
		listener = null;
	}

	class UpdateTimeTask extends TimerTask {
		@Override
		public void run() {
			// The listener can be cleared by Destroy between ticks, so it is checked on every run.
			if (listener != null) {
				listener.updateTime();
			}
		}
	}
}
