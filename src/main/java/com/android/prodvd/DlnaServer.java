/*
 * Picks one DLNA server through the player wrapper and, for a hub server, polls the indexing state
 * of its drive. The constructor reads Wi-Fi state into isConnection. getServerNames then chooses a
 * server by manufacturer or by saved name, selects it in the wrapper, records its manufacturer and
 * IP, and calls StartIndexingTimer. Every 7 s that timer asks TCPConnect for a status value and
 * turns it into message 301, 302 or 303 on the handler given at construction. The connection type
 * and buffering flag are static settings that other classes read.
 */
package com.android.prodvd;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.TCPConnect;

import java.util.Timer;
import java.util.TimerTask;

class DlnaServer {
    private TCPConnect tpConnect;
    private boolean isConnection;
    private Handler handler;
    private String selectedManifacturName;
    private String hddIndexStatus;
    private boolean isServerLoaded;
    private boolean isFirstLoaded;
    private Timer indexingTimer;
    /**
     * Name used to find the server again on calls after the first load; replaced on every
     * successful selection.
     */
    static String selectedServerName = "SmartHub";
    private String serverIP;
    static void setConnectionType(int dlnaConnType)
    {
    	// Any value other than 1 is stored as 0, e.g. 2 becomes 0.
    	dlnaConnectionType = dlnaConnType;
    	if(dlnaConnectionType != 1)
    		dlnaConnectionType = 0;    		    	    	
    }
	
	private static boolean isBackgroundBufferingEnable;	
	static void setEnableBackgrounBuffering(boolean enable)
	{
		isBackgroundBufferingEnable = enable;
	}
	static boolean getEnableBackgrounBuffering()
	{
		return isBackgroundBufferingEnable;
	}
    
    private static int dlnaConnectionType; //0-smarthub;1-allshare	
	public static int getDlnaConnectionType() {
		return dlnaConnectionType;
	}

    /**
     * Sets isConnection from Wi-Fi being enabled and a nonzero DHCP address, returns null when
     * either check fails, and returns the stored serverIP otherwise.
     */
    private String getServerIPAddres(Context con)
	{
		int ipAddress = 0;
		String ip = null;
		WifiManager wifiManager = (WifiManager)con.getSystemService(Context.WIFI_SERVICE);		
		isConnection = wifiManager.isWifiEnabled();
		if (!isConnection) {
						
			LogManager.writeDebug("###########isConnection =wifiManager.isWifiEnabled(); " +isConnection );
			return ip;
		}
		
	  DhcpInfo d  = wifiManager.getDhcpInfo();   
	  ipAddress = d.ipAddress;         
	  // Only a missing address (0) means no connection; an address whose last byte is 128 or more
	  // reads as a negative int.
	  if(ipAddress == 0) {
		  isConnection = false;
		  return ip;
	  }
	  return serverIP;
	}
    
    /**
     * True only when Wi-Fi is enabled and the wrapper reports at least one server; counts of zero
     * or below give false.
     */
    public static boolean checkWiFiNetworkAndDlnaServersCount(Context con){
    LogManager.writeDebug("checkWiFiNetwork() called...");    
    WifiManager wifiManager = (WifiManager)con.getSystemService(Context.WIFI_SERVICE);		
	boolean isConnection = wifiManager.isWifiEnabled();
	if (!isConnection) {		
		LogManager.writeDebug("Wi-Fi is DISABLE.");		
		return false;
	}
	else{
	  int serversCount = pfplayer.getWrapperObj().WrapperDLNAGetServersCount();
      if(serversCount > 0){
    	  LogManager.writeDebug("Wi-Fi is ENABLE & DLNA Servers count " + serversCount);  
		  return true;
      }
      else{
    	  LogManager.writeDebug("DLNA Servers count = " + serversCount);  
    	  return false;
      }
 	}
    }
    
	public void StartIndexingTimer()
	{		
		LogManager.writeDebug("StartIndexingTimer()...");
		// Nothing starts unless the constructor's Wi-Fi check passed; a manufacturer that is not a
		// hub stops any running timer instead.
		if(isConnection) {				
			if(!isSmartHub())
			{				
				stopTimer();	
			} 
			else 
			{		
				// Only one timer runs at a time, so later calls while it is running do nothing.
				if(indexingTimer == null) {	
					
					tpConnect = new TCPConnect();
					
					// The connection targets the IP stored by getServerNames, so this must follow
					// a successful selection.
					tpConnect.serverIP = serverIP;
					
					hddIndexStatus = null;					
					indexingTimer = new Timer();
					UpdateTimeTask timeTask = new UpdateTimeTask();
					// The first scheduled run comes after 7 s, so the task is also run once
					// directly on the calling thread to get a status at once.
					indexingTimer.schedule(timeTask, 7*1000, 7*1000);	
					timeTask.run();
				}			
			}	
		}
	}
	/**
	 * Runs on the timer thread; any exception stops the timer.
	 */
	class UpdateTimeTask extends TimerTask {
		@Override
		public void run() {
    try {  
				if(!isSmartHub())
					stopTimer();
				if(isConnection) {													
					// A shifted value of 3 gives "11" and sends 302, and 0 gives "0" and sends
					// 303; a negative value gives a 32-digit string that only the suffix tests can
					// match, and anything unmatched sends 301.
					hddIndexStatus = checkDLNAIndexing();
					LogManager.writeDebug("Status is =="+ hddIndexStatus );
					// report the indexing state of the hub's drive
					if(hddIndexStatus != null)			
							if(hddIndexStatus.equals("0")||hddIndexStatus.endsWith("0000")){	
								handler.sendEmptyMessage(303);
							} else if(hddIndexStatus.equals("11")||hddIndexStatus.endsWith("0011")||
									  hddIndexStatus.endsWith("1100")||hddIndexStatus.endsWith("1111")){	
								handler.sendEmptyMessage(302);
							} else {
								handler.sendEmptyMessage(301);
							}
			 }
				else
				{
					// A failed read clears isConnection, so the next tick ends the timer here.
					stopTimer();
				}

	   	  }
	   		  catch(Exception e) {
	   			e.printStackTrace();
	   			stopTimer();
	   		  }
	   	  
		}
	}
		
	public void stopTimer()
	{	
		// tpConnect is created together with the timer, so it is set whenever the timer is.
		if(indexingTimer != null)
    	{
        	indexingTimer.cancel();
        	indexingTimer = null;
        	tpConnect.destroy();
        	tpConnect = null;
    	}
	}
	
	public void destroy()
	{
		stopTimer();
		handler = null;		
		serverIP = null;
		selectedManifacturName = null;
	}	
	
    public DlnaServer(Activity activity, Handler handler){
		this.handler = handler;
		isServerLoaded = false;
		isFirstLoaded = false;
		indexingTimer = null;
		
		// Called only for its effect on isConnection; the returned address is not stored.
		getServerIPAddres(activity.getBaseContext());		
	}

	public boolean isServerLoaded() {
		return isServerLoaded;
	}

	public void setServerLoaded(boolean isServerLoaded) {
		this.isServerLoaded = isServerLoaded;
	} 

    /**
     * Returns the first index whose lowercased manufacturer compares equal to or after either
     * fixed hub string ignoring case, so a name that starts with one of them matches; -1 if none
     * does.
     */
    private int ConnectToSmartHub(String[] manufacturers) 
    {    	
		int m_selectedIndex = -1;
		for(int i=0; i<manufacturers.length; i++) {						
			if(manufacturers[i].toLowerCase().compareToIgnoreCase("tsst")>=0 || 
					manufacturers[i].toLowerCase().compareToIgnoreCase("toshiba samsung") >= 0) {
					m_selectedIndex = i;
				    break;
				}
				 									
		}    
		return m_selectedIndex;
    }
    
    /**
     * Returns the first index whose manufacturer equals either fixed string ignoring case, or -1.
     */
    private int ConnectToAllShare(String[] manufacturers) 
    {    	
		int m_selectedIndex = -1;
		for(int i=0; i<manufacturers.length; i++) {						
			if(manufacturers[i].equalsIgnoreCase("SAMSUNG Electronics")||
					manufacturers[i].equalsIgnoreCase("Samsung Electronics Co., Ltd")) {
					m_selectedIndex = i;					
				    break;
				}
				 									
		}    
		return m_selectedIndex;
    }

	
	/**
	 * Applies the same ordering test as the hub matcher to the manufacturer stored by
	 * getServerNames; false before any selection.
	 */
	public boolean isSmartHub()
	{
		return (selectedManifacturName != null && (selectedManifacturName.toLowerCase().compareToIgnoreCase("tsst")>=0 || 
				selectedManifacturName.toLowerCase().compareToIgnoreCase("toshiba samsung")>=0));					
	}
	
	/**
	 * Runs the TCP exchange on the calling thread; on result 0 it returns element 1 of the read
	 * buffer shifted right by 4 as a binary string, otherwise it returns null and clears
	 * isConnection.
	 */
	private String checkDLNAIndexing()
	{
		String hddIndexStatus = null;
		tpConnect.run();
		if(tpConnect.result == 0)
		hddIndexStatus = Integer.toBinaryString(tpConnect.bReadBuffer[1] >> 4);
		else{	
	    LogManager.writeDebug("Error In555555555555555555555555");
		isConnection =false;
		}
		 return hddIndexStatus;
	}
	
	
	/**
	 * triesLeft 0 lets the search fall back to the other connection type's manufacturer; any
	 * other value fails instead. Returns true at once if a server is already loaded.
	 */
	boolean getServerNames(int triesLeft)
	{
		LogManager.writeDebug("getServerNames()....");
		if (isServerLoaded)
			return true;
		LogManager.writeDebug("before GetServerCounts..... ");	
		int nServerCount = pfplayer.getWrapperObj().WrapperDLNAGetServersCount();
		LogManager.writeDebug("GetServer Count value is " + nServerCount);
		// Zero and negative counts both fail without changing any state.
		if(nServerCount < 0) { 
			LogManager.writeDebug("Error  GetServer Count ! value is " + nServerCount);
			return false;
		}
		else if(nServerCount == 0) {			
			LogManager.writeDebug(" Server Count is null");
			return false;
		}		
		
		String serverNames[] = new String[nServerCount];		
		String manufacturers[] = new String[nServerCount];
		String ipAddresses[] = new String[nServerCount];
		String uuids[] = new String[nServerCount];
		LogManager.writeDebug("DLNAFillServerNames BEFORE...");
		
		if(pfplayer.getWrapperObj().WrapperDLNAFillServerNames(serverNames, manufacturers, ipAddresses, uuids, nServerCount) < 0) {
			LogManager.writeDebug("Error WrapperDLNAFillServerNames ");
			return false;
		}	
		LogManager.writeDebug("DLNAFillServerNames end");
		
		int m_selectedIndex = -1;
		// Manufacturer matching runs only until the first load: type 0 tries the hub matcher, type
		// 1 the other one, and the other matcher is a fallback only when triesLeft is 0. A miss
		// with triesLeft nonzero returns before isFirstLoaded is set, so the next call matches
		// again.
		if(!isFirstLoaded)
		{							
			
			if(dlnaConnectionType == 0){				
				LogManager.writeDebug("dlnaConnectionType  "+ dlnaConnectionType + "===ConnectToSmartHub ");
				m_selectedIndex = ConnectToSmartHub(manufacturers);
				if(m_selectedIndex == -1){
					if(triesLeft == 0){
						m_selectedIndex = ConnectToAllShare(manufacturers);										
					}
					else return false;
				}
			}
			else{
				m_selectedIndex = ConnectToAllShare(manufacturers);
				LogManager.writeDebug("m_selectedIndex  "+ m_selectedIndex + "===ConnectToAllShare ");
				if(m_selectedIndex == -1){
					if(triesLeft == 0){
						m_selectedIndex = ConnectToSmartHub(manufacturers);										
					}
					else return false;
				}													
			}					
			isFirstLoaded = true;				

			// If the fallback also finds nothing, the first server is used.
			if(m_selectedIndex == -1){
				m_selectedIndex = 0;
			}
		}			
		
		// Reached with -1 only on later loads, where the server is looked up by the name saved
		// from the last selection.
		if(m_selectedIndex == -1){				
			for(int j=0; j<nServerCount; j++){
				if(serverNames[j].equalsIgnoreCase(selectedServerName)){
					m_selectedIndex = j;
					break;					
				}
			}						
		}			
		if(m_selectedIndex < 0) {
			LogManager.writeDebug("Selected Server not");
			return false;
		}	
		if(uuids[m_selectedIndex]==null) {
			LogManager.writeDebug("UUID is NULL!");
			return false;
		}
		if(pfplayer.getWrapperObj().WrapperDLNASelectServer(uuids[m_selectedIndex]) < 0) {
			LogManager.writeDebug("can't selection DLNA Server");
			return false;
		}
		
		// Stored only after the wrapper accepts the selection; StartIndexingTimer relies on the
		// manufacturer and IP set here.
		selectedManifacturName = manufacturers[m_selectedIndex];
		serverIP = ipAddresses[m_selectedIndex];	
		LogManager.writeDebug("ServerIP ========" + serverIP);   
		LogManager.writeDebug("SelectedServerNam  "+ serverNames[m_selectedIndex]);
		selectedServerName = serverNames[m_selectedIndex];
		isServerLoaded = true;
		// 303 is sent before the timer starts, so the first status shown is the same one the
		// indexing check gives for "0"; after destroy there is no screen to send it to.
		if(handler != null)
			handler.sendEmptyMessage(303);
		StartIndexingTimer();
		
		LogManager.writeDebug("getServerNames()end...");		
		return true;
	}
	
}
