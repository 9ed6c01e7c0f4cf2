/*
 * Shows the main menu laid out for the screen group in Globals.mDeviceResolutionType. On each
 * resume it copies the drive's address, the SMB credentials, the registration flag and the app
 * version into Globals, then draws the Wi-Fi status from them. The address comes either from the
 * Wi-Fi's DHCP server or from a typed preference, as AutoDetectIP says. Each menu button goes
 * through onClick, which opens the matching screen or, for the three players, hands over to
 * ProDVD_StartApplication.
 */
package tsst.app.wifiportabledvddrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.prodvd.ProDVD_StartApplication;

import jcifs.smb.NtlmPasswordAuthentication;

import tsst.app.wifiportabledvddrive.AudioCDPlayer.TrackList;
import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.SmartBackup.SmartBackup_Step1_SelectSource;

/**
 * The main menu that Intro opens. It reads the drive's address and the SMB password from the
 * preferences into Globals each time it comes back to the front.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	SharedPreferences mainPreference;
	ImageView ivWiFiStatus;
	TextView tvSSID;
	TextView tvConnectionStatus;
	TextView tvAppVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the screens talk to the drive from the UI thread
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);

		// Group 2 and any value not listed, 0 among them, get the 800 layout.
		if (Globals.mDeviceResolutionType == 4) { setContentView(R.layout.main_1024_phone); }
		else if (Globals.mDeviceResolutionType == 5) { setContentView(R.layout.main_1024_tablet); }
		else if (Globals.mDeviceResolutionType == 6) { setContentView(R.layout.main_1280_phone); }
		else if (Globals.mDeviceResolutionType == 7) { setContentView(R.layout.main_1280_tablet); }
		else if (Globals.mDeviceResolutionType == 1) { setContentView(R.layout.main_480); }
		else { setContentView(R.layout.main_800); }

		int[] buttons = { R.id.ImageButtonDVDPlayer, R.id.ImageButtonVideoPlayer, R.id.ImageButtonMusicPlayer,
				R.id.ImageButtonAudioCDPlayer, R.id.ImageButtonSmartBackup, R.id.ImageButtonFileManager,
				R.id.ImageButtonPhotoBackup, R.id.ImageButtonOnlineHelp, R.id.ImageButtonSetting };
		// Every button shares onClick, which tells them apart by id.
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		ivWiFiStatus = (ImageView) findViewById(R.id.ImageViewWiFiStatus);
		tvSSID = (TextView) findViewById(R.id.TextViewSSID);
		tvConnectionStatus = (TextView) findViewById(R.id.TextViewConnectionStatus);
		tvAppVersion = (TextView) findViewById(R.id.TextViewAppVersion);
		mainPreference = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// AutoDetectIP defaults to true, so a fresh install uses the DHCP address.
		if (mainPreference.getBoolean("AutoDetectIP", true)) {
			// This is null when Wi-Fi is off or no DHCP server is known.
			Globals.mServerIP = getDhcpServerIP();
		} else {
			// This is an empty string when no address was typed.
			Globals.mServerIP = mainPreference.getString("SmartHubIP", "");
		}
		String password = mainPreference.getString("SambaPassword", "");
		// Globals.auth is then null for the SMB helpers that read it.
		if (password.length() == 0) Globals.auth = null;
		else Globals.auth = new NtlmPasswordAuthentication(null, null, password);
		Globals.mIsRegistered = mainPreference.getBoolean("IsRegistered", false);
		try {
			// If the package can't be found, the label later reads just "Ver. ".
			Globals.mAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Globals.mAppVersion = "";
		}
		// This runs last because it shows Globals.mServerIP and mAppVersion as just set.
		showWiFiStatus();
	}

	// the drive is the access point: its address is the DHCP server's, packed low byte first
	private String getDhcpServerIP() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifiManager.isWifiEnabled() ? wifiManager.getDhcpInfo() : null;
		if (dhcp == null || dhcp.serverAddress == 0) return null;
		int ip = dhcp.serverAddress;
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	private void showWiFiStatus() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Disabled Wi-Fi and Wi-Fi not joined to a network show the same off icon with different
		// status text.
		if (!wifiManager.isWifiEnabled()) {
			ivWiFiStatus.setImageResource(R.drawable.main_wifi_off);
			tvSSID.setText("");
			tvConnectionStatus.setText(R.string.status_wifi_disabled);
		} else {
			WifiInfo info = wifiManager.getConnectionInfo();
			String ssid = (info == null) ? null : info.getSSID();
			// A network id of -1 means the phone is not joined to a network, even if it reports an
			// SSID.
			if (ssid == null || info.getNetworkId() == -1) {
				ivWiFiStatus.setImageResource(R.drawable.main_wifi_off);
				tvSSID.setText("");
				tvConnectionStatus.setText(R.string.status_wifi_not_connected);
			} else {
				ivWiFiStatus.setImageResource(R.drawable.main_wifi_on);
				tvSSID.setText(ssid);
				// When connected, the status line shows the drive's address, or nothing when it is
				// unknown.
				tvConnectionStatus.setText(Globals.mServerIP == null ? "" : Globals.mServerIP);
			}
		}
		tvAppVersion.setText("Ver. " + Globals.mAppVersion);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageButtonSmartBackup:
			startActivityForResult(new Intent(this, SmartBackup_Step1_SelectSource.class), 0);
			break;
		case R.id.ImageButtonDVDPlayer:
			// The three players differ only in the number passed, and each also passes whether
			// background buffering is supported.
			new ProDVD_StartApplication().CreatePlayer(this, 1, 0, Globals.mIsSupportBackgroundBuffering);
			break;
		case R.id.ImageButtonVideoPlayer:
			new ProDVD_StartApplication().CreatePlayer(this, 2, 0, Globals.mIsSupportBackgroundBuffering);
			break;
		case R.id.ImageButtonMusicPlayer:
			new ProDVD_StartApplication().CreatePlayer(this, 3, 0, Globals.mIsSupportBackgroundBuffering);
			break;
		case R.id.ImageButtonFileManager:
		case R.id.ImageButtonPhotoBackup:
			startActivity(new Intent(this, NullActivity.class));
			break;
		case R.id.ImageButtonAudioCDPlayer:
			startActivity(new Intent(this, TrackList.class));
			break;
		case R.id.ImageButtonSetting:
			startActivity(new Intent(this, Setting.class));
			break;
		case R.id.ImageButtonOnlineHelp:
			startActivity(new Intent(this, WebProductIntroduction.class));
			break;
		}
	}
}
