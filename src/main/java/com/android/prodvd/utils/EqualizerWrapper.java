package com.android.prodvd.utils;

import android.media.audiofx.Equalizer;

/**
 * Equalizer on the global audio mix (session 0) while a DVD plays. Where the device offers no
 * equalizer, enable and disable do nothing.
 */
public class EqualizerWrapper {
	private Equalizer equalizer;

	public EqualizerWrapper() {
		try {
			// Priority 0 on audio session 0, the output mix. Devices without the effect throw
			// here, which leaves equalizer null.
			equalizer = new Equalizer(0, 0);
		} catch (Exception e) {
			LogManager.writeDebug("no equalizer: " + e.toString());
			equalizer = null;
		}
	}

	public void enable() {
		if (equalizer != null)
			equalizer.setEnabled(true);
	}

	public void disable() {
		if (equalizer != null) {
			equalizer.setEnabled(false);
			// A released equalizer cannot be used again, so null makes a later enable do nothing.
			equalizer.release();
			equalizer = null;
		}
	}
}
