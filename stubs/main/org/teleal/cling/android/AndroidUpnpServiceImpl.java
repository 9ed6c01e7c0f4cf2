package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the Cling UPnP library's Android service (org.teleal.cling is served by no registry
 * here): a plain Service that builds its configuration from the Wi-Fi manager when it starts.
 * Only the members that tsst.app.wifiportabledvddrive.UPnP.BrowserUpnpService uses.
 */
public class AndroidUpnpServiceImpl extends Service {
	protected AndroidUpnpServiceConfiguration configuration;

	@Override
	public void onCreate() {
		super.onCreate();
		configuration = createConfiguration((WifiManager) getSystemService(Context.WIFI_SERVICE));
	}

	protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A bare Binder here, unlike Cling's, which serves the UPnP service.
		return new Binder();
	}
}
