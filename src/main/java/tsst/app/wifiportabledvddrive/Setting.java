/*
 * Shows the settings screen and keeps some entries in sync with stored preferences and Globals.
 * onResume refreshes the registration summary and enables the IP field only when auto-detect is
 * off. It disables rescan on old firmware and shows the app version. Clicks open WebConfiguration
 * or a product web page, toggle the IP field, or start a DLNA rescan. The rescan sends a TCP
 * command on a worker thread, and a handler reports the result in a Toast.
 */
package tsst.app.wifiportabledvddrive;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import tsst.app.wifiportabledvddrive.Globals.Globals;

public class Setting extends PreferenceActivity {
	EditTextPreference EditIPAddress;
	SharedPreferences mainPreference;
	PreferenceCategory category1;
	PreferenceCategory category3;
    private ProgressDialog loadingDialog;
    int mRescanDLNAResult;
    public static final int COMMAND_OK = 0;
    public static final int COMMAND_NG = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		mainPreference = PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so the summary reflects a change just made in ProductRegistration;
		// the value is also copied into Globals.mIsRegistered.
		Preference pIsRegistered = (Preference)findPreference("IsRegistered");
		Globals.mIsRegistered = mainPreference.getBoolean("IsRegistered", false);
		if (Globals.mIsRegistered) pIsRegistered.setSummary(R.string.summary_registered);
		else pIsRegistered.setSummary(R.string.summary_not_registered);
		
    	EditIPAddress = (EditTextPreference) findPreference("SmartHubIP");
    	// Auto-detect defaults to true, so the IP field stays disabled until the user turns
    	// auto-detect off.
    	EditIPAddress.setEnabled(!mainPreference.getBoolean("AutoDetectIP", true));
    	
    	Preference pRescanDLNA = findPreference("RescanDLNA");
		pRescanDLNA.setEnabled(!Globals.mIsOldFW );
			
		Preference pAppVersion = findPreference("version");
		pAppVersion.setSummary(Globals.mAppVersion);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Entries handled here return false; only unmatched entries go to the superclass.
		boolean result = false;

		if (preference.equals(findPreference("DeviceSetting"))) {
			Intent tabConfiguration = new Intent(this, WebConfiguration.class);
			startActivity(tabConfiguration);
		}
		else if (preference.equals(findPreference("SambaPassword"))) { }
		else if (preference.equals(findPreference("ProductIntroduction"))) { 
			Intent i = new Intent(Intent.ACTION_VIEW);
			Uri u = Uri.parse("http://www.drive-maker.example/qR/SE-208BW/");
			i.setData(u);
			startActivity(i);
		}
    	else if (preference.equals(findPreference("AutoDetectIP"))) {
    			// Re-reads the stored flag so the IP field's enabled state follows the checkbox.
    			EditIPAddress.setEnabled(!mainPreference.getBoolean("AutoDetectIP", true));
    	} else if (preference.equals(findPreference("RescanDLNA"))) {
			rescanDevice();
		} else {
    		result = super.onPreferenceTreeClick(preferenceScreen, preference);
    	}
    	
    	return result;
    }
	
	void rescanDevice() {
   	 	// This dialog is cancelable, unlike the registration one; the handler dismisses it either
   	 	// way.
   	 	loadingDialog = ProgressDialog.show(this, "Processing", getString(R.string.summary_dlna_rescan), true, true); 
   	 	Thread thread = new Thread(new Runnable() {
   		 	public void run() {
   		 		rescanDLNA();
   		 		handler.sendEmptyMessageDelayed(0, 300); 		 			
   		 	}
   	 	});
   	 	thread.start(); 	
	}
	
	private void rescanDLNA() {

		// Sends a 5-byte header with a zero length field and no payload.
		byte[] cmd = new byte[256];
		cmd[0] = (byte) 0x61; 
		cmd[1] = (byte) 0x10; 
		cmd[2] = (byte) 0x80; 
		cmd[3] = (byte) 0x00; 
		cmd[4] = (byte) 0x00; 
		TCPConnect tpConnect = new TCPConnect(cmd, 5);
		tpConnect.serverIP = Globals.mServerIP;
		tpConnect.serverPort = 6311;
		tpConnect.run();
		
		// A connection error, or a reply starting 0xe1 followed by 0x02 or 0x03, gives COMMAND_NG;
		// any other reply gives COMMAND_OK.
		if ( tpConnect.result != 0 ) {
			mRescanDLNAResult = COMMAND_NG;
		} else {
			if ( tpConnect.bReadBuffer[0] == (byte)0xe1 && (tpConnect.bReadBuffer[1] == 0x02 || tpConnect.bReadBuffer[1] == 0x03) ) {
				mRescanDLNAResult = COMMAND_NG;
			} else {
				mRescanDLNAResult = COMMAND_OK;
			}				
		} 
		return;
	}
	
	/**
	 * Created on the UI thread, so it can dismiss the dialog and show a Toast once the worker
	 * posts its message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();

			if ( mRescanDLNAResult == COMMAND_NG ) {
				Toast t = Toast.makeText(getApplicationContext(), R.string.message_dlna_rescan_error, Toast.LENGTH_SHORT);
				t.show();
			} else {
				Toast t = Toast.makeText(getApplicationContext(), R.string.message_dlna_rescan_ok, Toast.LENGTH_LONG);
				t.show();
			}

		}
	};


}
