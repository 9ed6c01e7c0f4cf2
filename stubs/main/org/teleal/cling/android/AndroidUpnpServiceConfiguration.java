package org.teleal.cling.android;

import android.net.wifi.WifiManager;

/**
 * Stand-in for the Cling UPnP library's Android configuration (org.teleal.cling is served by no
 * registry here): it keeps the Wi-Fi manager the service runs on.
 */
public class AndroidUpnpServiceConfiguration {
	protected final WifiManager wifiManager;

	public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}
}
