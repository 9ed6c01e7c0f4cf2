/*
 * Tests the Setting screen against the drive at 127.0.0.1. It checks the version summary, the
 * AutoDetectIP switch, the DLNA rescan replies, the web pages Setting opens, serial number
 * registration, and that the UPnP service is declared. Setting is always reached through
 * MainActivity's Setting button, and preferences are clicked as rows of its list. The drive's
 * folders and settings file are reset before and after each test, so a setting such as dlna=off
 * cannot leak into the next test.
 */
package tsst.app.wifiportabledvddrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.UPnP.BrowserUpnpService;

/** Setting and the screens it opens, against the drive's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void useTheDrive() throws Exception {
		Drive.useAddress(context, "127.0.0.1");
		Drive.reset();
	}

	@After
	public void resetTheDrive() throws Exception {
		Drive.reset();
	}

	/**
	 * Robolectric records started activities but does not launch them. This builds the activity
	 * class named by a captured intent; the cast fails at once if the class is not an Activity.
	 */
	static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static Setting openSettings() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ImageButtonSetting).performClick();
		return (Setting) start(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * The preference's row is found by identity among the adapter's items, then clicked by
	 * position with a null view. The test fails if the key is not shown.
	 */
	static void click(Setting setting, String key) {
		ListView list = setting.getListView();
		ListAdapter items = list.getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i) == setting.findPreference(key)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail("no preference " + key);
	}

	@Test
	public void settingsShowTheVersionAndFollowAutoDetect() throws Exception {
		Setting setting = openSettings();
		// "1.0" has to match the app's version name, as read into Globals.
		assertEquals("1.0", Globals.mAppVersion);
		assertEquals(Globals.mAppVersion, setting.findPreference("version").getSummary());
		assertTrue(setting.findPreference("SmartHubIP").isEnabled());
		// AutoDetectIP starts false. Clicking it stores true and disables the manual SmartHubIP
		// field.
		click(setting, "AutoDetectIP");
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AutoDetectIP", false));
		assertFalse(setting.findPreference("SmartHubIP").isEnabled());
	}

	static String rescan() throws Exception {
		Setting setting = openSettings();
		// The test waits for the toast count to grow past its value before the click, so an older
		// toast is not taken as the drive's answer.
		int shown = ShadowToast.shownToastCount();
		click(setting, "RescanDLNA");
		Drive.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void rescanDLNAShowsTheDrivesAnswer() throws Exception {
		assertEquals(context.getString(R.string.message_dlna_rescan_ok), rescan());
	}

	@Test
	public void rescanFailsOnAnErrorReplyOrNoDrive() throws Exception {
		Drive.settings("dlna=off");
		assertEquals(context.getString(R.string.message_dlna_rescan_error), rescan());
		Drive.settings();
		Drive.useAddress(context, "127.0.0.2");
		assertEquals(context.getString(R.string.message_dlna_rescan_error), rescan());
	}

	@Test
	public void webPagesLoadInTheirWebView() throws Exception {
		Setting setting = openSettings();
		click(setting, "DeviceSetting");
		Activity page = start(shadowOf(setting).getNextStartedActivity());
		// DeviceSetting loads the drive's own web page, on port 8080 of its address.
		assertEquals("http://127.0.0.1:8080", shadowOf((WebView) page.findViewById(R.id.webconfigurationview)).getLastLoadedUrl());

		click(setting, "ProductIntroduction");
		// ProductIntroduction hands its URL to a browser. The main menu's online help has to load
		// that same URL in the app's WebView.
		Intent browser = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ImageButtonOnlineHelp).performClick();
		page = start(shadowOf(main).getNextStartedActivity());
		assertEquals(browser.getDataString(), shadowOf((WebView) page.findViewById(R.id.webconfigurationview)).getLastLoadedUrl());
	}

	static AlertDialog register(String serialNumber) throws Exception {
		Setting setting = openSettings();
		click(setting, "IsRegistered");
		Activity registration = start(shadowOf(setting).getNextStartedActivity());
		((EditText) registration.findViewById(R.id.EditTextSerialNumber)).setText(serialNumber);
		int shown = ShadowDialog.getShownDialogs().size();
		registration.findViewById(R.id.ButtonSerialOK).performClick();
		// The wait ends once at least two dialogs more than before have been shown. The newest
		// alert dialog is then taken as the result.
		Drive.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown + 1);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void registrationStoresAMatchingSerialNumber() throws Exception {
		// the drive's serial "RSE208BW0012345KR" (default) is labelled SE208BW0012345
		AlertDialog dialog = register("se208bw0012345");
		// The lowercase input is accepted, so the serial comparison ignores case.
		assertEquals(context.getString(R.string.summary_registered), message(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted by the OK click finish before the preference is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IsRegistered", false));
		// A freshly opened Setting must show the stored registration in its summary.
		assertEquals(context.getString(R.string.summary_registered), openSettings().findPreference("IsRegistered").getSummary());
	}

	@Test
	public void registrationRefusesAWrongNumberOrNoDrive() throws Exception {
		assertEquals(context.getString(R.string.serial_number_not_match), message(register("SE208BW0012346")));
		Drive.useAddress(context, "127.0.0.2");
		assertEquals(context.getString(R.string.serial_number_cmd_failed), message(register("SE208BW0012345")));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IsRegistered", false));
	}

	@Test
	public void upnpServiceIsDeclaredAndStarts() {
		Intent intent = new Intent(context, BrowserUpnpService.class);
		assertNotNull(context.getPackageManager().resolveService(intent, 0));
		// The service has to be found in the manifest and give a non-null binder once it is
		// created.
		assertNotNull(Robolectric.buildService(BrowserUpnpService.class, intent).create().get().onBind(intent));
	}
}
