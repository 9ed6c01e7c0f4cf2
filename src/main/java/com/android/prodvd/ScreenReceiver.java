/*
 * Receives screen and unlock broadcasts and turns them into play or pause calls on the
 * PlayerController passed to the constructor. Screen-off pauses, screen-on plays only when the
 * keyguard is not blocking input, and unlocking plays only in landscape. The PowerManager and
 * KeyguardManager are fetched lazily and cached.
 */
package com.android.prodvd;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.PowerManager;

import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.utils.LogManager;

public class ScreenReceiver extends BroadcastReceiver {

	private PowerManager powerManager;
	private PlayerController controller;
	private KeyguardManager keyGuard;

	public ScreenReceiver(PlayerController controller) {
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			LogManager.writeDebug("Broadcast ACTION_USER_PRESENT");
			// Unlocking in portrait does not resume playback; only a landscape orientation
			// reported by the controller starts it again.
			if (controller.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				LogManager.writeDebug("ORIENTATION_LANDSCAPE => let's play...");
				controller.play();
			}
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			LogManager.writeDebug("Broadcast ACTION_SCREEN_OFF");
			// The screen state is checked again before pausing, so a screen-off broadcast that
			// arrives after the screen is back on does not pause playback.
			if (!getPowerManager(context).isScreenOn()) {
				controller.pause();
			}
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			LogManager.writeDebug("Broadcast ACTION_SCREEN_ON");
			// While the keyguard still restricts input, playback waits for ACTION_USER_PRESENT,
			// which the first branch handles.
			if (!getKeyGuard(context).inKeyguardRestrictedInputMode()) {
				controller.play();
			}
		} else {
			LogManager.writeDebug("Broadcast "+intent.getAction());
		}

	}

	private PowerManager getPowerManager(Context context) {
		LogManager.writeDebug("ScreanReciver getPowerManager...");
		// The service is looked up once, from the context of the first broadcast that needs it,
		// and reused after that.
		if (powerManager == null) {
			powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
		}
		return powerManager;
	}

	private KeyguardManager getKeyGuard(Context context) {
		LogManager.writeDebug("ScreanReciver getKeyGuard...");
		if (keyGuard == null) {
			keyGuard = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
		}
		return keyGuard;
	}

}
