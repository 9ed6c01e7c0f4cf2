package com.android.prodvd.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/** Class to implements ping request to the Wi-Fi server */
public final class Ping {
	
	/** Timeout for ICMP packet. */
	private final static int TIMEOUT = 10000;

	/** Single ping process for application. */
	private static Process process = null;

	/**
	 * Start or stop ping process. If ping process already work we never start a second one.
	 * If ping process already stopped - we will never stop it.
	 * 
	 * @param ping Start ping or not.
	 * @param con Android context.
	 * @param h Message handler.
	 */
	public static void doPing(boolean ping, Context con, Handler h) {

		// Stopping clears process so the next start check sees no running ping.
		if (!ping) {
			// try to stop ping process
			if (process != null) {
				synchronized (process) {
					process.destroy();
					
					LogManager.writeDebug("ping process terminated successful.");
					
					process = null;
				}
			}

		} else {
			// try to start ping process
			if (!isProcessTerminated(process)){
				LogManager.writeDebug("ping alredy working now.");
				return;
			}

		    String hrIP = getHumanReadableServerIP(con, false);
			if(hrIP != null){
		
                Message msg = h.obtainMessage();
                // Handler receives the server IP under what == 666 before the ping starts.
                msg.what = 666;
                msg.obj = hrIP;
                h.sendMessage(msg);
                startPing(hrIP);
				
			} else {
				LogManager.writeDebug("Human readable IP string is NULL");
			}
		}
	}

	/**
	 * Start ping process.
	 * 
	 * @param humanReadableIP Human readable Access Point IP address.
	 */
	private synchronized static void startPing(String humanReadableIP) {

		String[] args = new String[3];
		args[0] = "/system/bin/ping"; // command
		args[1] = "-q"; // make ping quiet
		args[2] = humanReadableIP; // to this ip

		try {
			ProcessBuilder cmd = new ProcessBuilder(args);
			process = cmd.start();
			LogManager.writeDebug("PING process started ...");
		} catch (IOException ex) {
			ex.printStackTrace();
			
			LogManager.writeDebug("Can't use native ping: " + ex.getMessage());
			// When the ping binary cannot start, a single reachability check only logs; no process
			// is kept.
			try {
				InetAddress ia = InetAddress.getByName(humanReadableIP);
				if (ia.isReachable(TIMEOUT)) {
					LogManager.writeDebug("Using Java ICMP request instead ...");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks if the process has terminated.
	 * 
	 * @param process Checked process.
	 * @return True if process is terminate else false.
	 */
	private static boolean isProcessTerminated(Process process) {
		if (process == null) {
			return true; // mean potentially terminated
		}
		// exitValue throws IllegalThreadStateException while the process is still running.
		synchronized (process) {
			try {
				process.exitValue();
				return true;
			} catch (IllegalThreadStateException notTerminated) {
				return false;
			}
		}
	}

	/**
	 * Gets human readable ip address of the server, to which we are connected.
	 *
	 * @param context Android context.
	 * @param showMessage Display a message or not.
	 * @return Human readable IP address.
	 */
	private static String getHumanReadableServerIP(Context context, boolean showMessage) {

		if (context == null) {
			throw new IllegalArgumentException("Can't get Wi-Fi Manager bacause context is NULL");
		}

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		if (!wifiManager.isWifiEnabled()) {
			LogManager.writeDebug("Wi-Fi is DISABLE.");
			if(showMessage){
			    Toast.makeText(context, "Wi-Fi is disabled.", Toast.LENGTH_LONG).show();
			}
		} else {

			// The DHCP server address is used as the target; zero means none is known.
			int ipAddr = wifiManager.getDhcpInfo().serverAddress;

			// the address is packed little-endian, so a valid one may be negative
			if (ipAddr==0){
				LogManager.writeDebug("Wrong IP Adress " + ipAddr);
				if(showMessage){
					Toast.makeText(context, "Wrong IP Adress "+ipAddr, Toast.LENGTH_LONG).show();
				}		
			}else{
				InetAddress ia = intToInetAddress(ipAddr);
				
				if (ia == null) {
					LogManager.writeDebug("Unknown host " + ipAddr);
					if(showMessage){
						Toast.makeText(context, "Unknown host "+ipAddr, Toast.LENGTH_LONG).show();
					}	
				} else {
					return ia.getHostAddress();
				}
			}
		}
		return null;
	}

	/** Make human readable IP address from integer.
	 * 
     * @param ipAdress IP address as integer.
     * @return IP address as human readable string.
     */
	private static InetAddress intToInetAddress(int ipAdress) {
		// The int holds the lowest byte as the first octet, so the bytes are taken low to high.
		byte[] bytes = { (byte) (ipAdress & 0xff),
				(byte) (ipAdress >> 8 & 0xff),
				(byte) (ipAdress >> 16 & 0xff),
				(byte) (ipAdress >> 24 & 0xff) };
		InetAddress ia = null;
		try {
			ia = InetAddress.getByAddress(bytes);
		} catch (UnknownHostException e) {
			// null is returned
		}
		return ia;
	}
    
    /**
     * Java ICMP request implementation.
     * 
     * @param context Android context.
     * @param timeOutInMilisec Timeout in millisecond.
     * @param showMessage Display a message to user or not.
     * @return True if ping is successful else false.
     */
    public static boolean isReachable(Context context, int timeOutInMilisec, boolean showMessage) {
    	
        String hrIP = getHumanReadableServerIP(context, showMessage);
    	
        if (hrIP != null) {
            LogManager.writeDebug("Start ping " + hrIP);
            
            // The timeout is checked only after a server IP is found.
            if (timeOutInMilisec <= 0) {
                throw new IllegalArgumentException("isReachable illegal TIMEOUT: " + timeOutInMilisec);
            }
            InetAddress ia;
            try {
                LogManager.writeDebug("ping " + hrIP + " with " + timeOutInMilisec + " timeout");
                
                ia = InetAddress.getByName(hrIP);
                boolean bresult = ia.isReachable(timeOutInMilisec);
    
                if (!bresult && showMessage) {
                    Toast.makeText(context, "AP not reachable", Toast.LENGTH_LONG).show();
                }
                return bresult;
                
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
        } else {
            LogManager.writeDebug("Human readable IP string is NULL");
        }
        
        return false;
    }
}
