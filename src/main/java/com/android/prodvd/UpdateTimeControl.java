package com.android.prodvd;

import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.utils.LogManager;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateTimeControl {

	private Timer showTime;
	private UpdateTimeListener lis;

	public void setUpdateTimeListener(UpdateTimeListener lis) {

		this.lis = lis;

	}

	/**
	 * Ticks every 1000 ms starting right away; calling it again while running does nothing.
	 */
	void startTimeTimer() {
		
		if (showTime == null) {
			showTime = new Timer();
			showTime.schedule(new updateTime(), 0, 1000);
		}
	}

	void stopTimeTimer() {
		LogManager.writeDebug("Update Time Control STOP TIMER....");
		if (showTime != null) {
			// The timer is cleared to null so startTimeTimer can create a new one.
			showTime.cancel();
			showTime.purge();
			showTime = null;
		}
	
	}

	@Override
	protected void finalize() throws Throwable {
		stopTimeTimer();
		lis = null;
		super.finalize();
	}

	protected void Destroy() {
		LogManager.writeDebug("Update Time Control DESTROY....");
		stopTimeTimer();
		lis = null;
	}

	/**
	 * The listener is checked on every tick because Destroy may set it to null while the timer
	 * thread is running.
	 */
	class updateTime extends TimerTask {
		@Override
		public void run() {
			if (lis != null) {
				lis.updateTime();
			}
		}
	}
}
