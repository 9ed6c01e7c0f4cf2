/*
 * Covers the entry screens. Intro hands off to MainActivity after a delay, each main menu button
 * starts its screen, and MainActivity sets Globals.mServerIP and Globals.auth. Those values come
 * from the DHCP server address, or from the preferences once automatic detection is off. Time is
 * advanced by idling the main looper, not by real waits.
 */
package tsst.app.wifiportabledvddrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.android.prodvd.DVDServersListActivity;
import com.android.prodvd.ProDVD_MovieExplorer;
import com.android.prodvd.ProDVD_MusicExplorer;

import tsst.app.wifiportabledvddrive.AudioCDPlayer.TrackList;
import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.SmartBackup.SmartBackup_Step1_SelectSource;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void introOpensTheMainMenuAfterItsDelay() {
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		// Nothing has started after 1000 ms, but MainActivity has after 1600 ms in all. So Intro's
		// delay lies between those two times, and Intro finishes itself when it hands off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(shadowOf(intro).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertEquals(true, intro.isFinishing());
	}

	@Test
	public void eachButtonStartsItsScreen() {
		// One MainActivity serves every button. Each getNextStartedActivity call takes one started
		// intent off the queue, so each check sees the intent of its own click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertStarts(main, R.id.ImageButtonDVDPlayer, DVDServersListActivity.class);
		assertStarts(main, R.id.ImageButtonVideoPlayer, ProDVD_MovieExplorer.class);
		assertStarts(main, R.id.ImageButtonMusicPlayer, ProDVD_MusicExplorer.class);
		// Both the file manager and the photo backup buttons start NullActivity.
		assertStarts(main, R.id.ImageButtonFileManager, NullActivity.class);
		assertStarts(main, R.id.ImageButtonPhotoBackup, NullActivity.class);
		assertStarts(main, R.id.ImageButtonSmartBackup, SmartBackup_Step1_SelectSource.class);
		assertStarts(main, R.id.ImageButtonSetting, Setting.class);
		assertStarts(main, R.id.ImageButtonAudioCDPlayer, TrackList.class);
		assertStarts(main, R.id.ImageButtonOnlineHelp, WebProductIntroduction.class);
	}

	static void assertStarts(Activity activity, int button, Class<?> target) {
		activity.findViewById(button).performClick();
		// If a click starts nothing, this is null and the test fails with a NullPointerException,
		// not an assertion message.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(target.getName(), started.getComponent().getClassName());
	}

	@Test
	public void serverAddressFollowsThePreferences() {
		Context context = RuntimeEnvironment.getApplication();
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.serverAddress = 0x0101A8C0; // 192.168.1.1, low byte first
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setDhcpInfo(dhcp);

		// The preferences are untouched here, so the address comes from the DHCP server address
		// and no auth is set.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("192.168.1.1", Globals.mServerIP);
		assertNull(Globals.auth);

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("AutoDetectIP", false)
				.putString("SmartHubIP", "10.0.0.7").putString("SambaPassword", "secret").commit();
		// The new address and password show up only after this pause and resume, so the activity
		// reads the preferences again during that cycle.
		controller.pause().resume();
		assertEquals("10.0.0.7", Globals.mServerIP);
		assertEquals("secret", Globals.auth.getPassword());
	}
}
