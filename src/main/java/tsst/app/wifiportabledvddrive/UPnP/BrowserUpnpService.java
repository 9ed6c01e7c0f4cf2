/*
 * Hands the Cling Android UPnP service a configuration built on the given WifiManager; the empty
 * anonymous subclass keeps every inherited default.
 */
package tsst.app.wifiportabledvddrive.UPnP;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

public class BrowserUpnpService extends AndroidUpnpServiceImpl {

	@Override
	protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager) {};
	}

}
