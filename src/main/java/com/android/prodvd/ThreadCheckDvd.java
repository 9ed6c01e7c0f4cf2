/*
 * Finds a DVD server through the native pfplayer wrapper, opens the DVD on it and checks its
 * region, all on its own thread. Each outcome is reported to the Handler as an empty message with
 * a numeric code. With changeSelectedServer false it scans and polls for a server; with true it
 * selects the server whose UUID was given through setSelectedServer, which must be called before
 * start. The found path and the region array hr can be read through the getters after a result
 * message arrives.
 */
package com.android.prodvd;

import android.os.Handler;

import com.android.prodvd.utils.LogManager;

class ThreadCheckDvd extends Thread {

	private int[] hr;
	private int[] discregionsinfo;
	private int[] deviceregioninfo;
	private boolean changeSelectedServer;
	private String dvdPath;
	private String serverUUID;
	private Handler handler;
	
	/**
	 * Only the UUID is kept. It is used only when the thread was built with changeSelectedServer
	 * true.
	 */
	public void setSelectedServer(String selectedServerName, String serverUUID){
		this.serverUUID=serverUUID;
	}
	
	public ThreadCheckDvd(Handler h, boolean changeSelectedServer) {
		handler = h;
		this.changeSelectedServer = changeSelectedServer;
		// The native region check fills these arrays: hr has two slots and each region array has
		// nine.
		hr = new int[2];
		discregionsinfo = new int[9];
		deviceregioninfo = new int[9];
	}
	
	public String getDvdPath() {
		return dvdPath;
	}

	public int getDeviceregioninfo(int i) {
		return discregionsinfo[i];
	}

	public int getHr(int i) {
		return hr[i];
	}

	@Override
	protected void finalize() throws Throwable {
		hr = null;
		discregionsinfo = null;
		deviceregioninfo = null;
		handler = null;
		dvdPath = null;
		super.finalize();
	}
	
	@Override
	public void run() {
		String[] nameDvd = new String[2];
		
		int CheckingTime =15;// how many seconds wait to find a server
		
		boolean serverFound = false;
		if(changeSelectedServer == false){
		pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(pfplayer.ExecuteCommand.DLNA_SERVER_SCAN,
				nameDvd, DlnaServer.getDlnaConnectionType());
		// The count is lowered before each poll, so starting from 15 the loop runs 14 times, about
		// 14 seconds at one second of sleep each.
		while (CheckingTime > 1) {
			CheckingTime=CheckingTime-1;
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The native call writes the server name into nameDvd[0]. A result of 1 means a server
			// was selected, and the path is built from that name.
			int selectResult= pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(
					pfplayer.ExecuteCommand.SELECT_PLATINUM_DVD, nameDvd,
					DlnaServer.getDlnaConnectionType());
			if (selectResult == 1) {
				// For example, a name of "X" gives the path "/X/".
				dvdPath = "/" + nameDvd[0] + "/";
				serverFound = true;
				break;
			}else{
				// Message 70 is sent after every poll that finds no server, so there can be up to
				// 14 of them before a result.
				handler.sendEmptyMessage(70);
			}
			
			LogManager.writeDebug("------------After While + " + CheckingTime);
		}
		} else {
			// The UUID goes in through the same array the native call uses for its output, and
			// nameDvd[0] is read back as the path name. Any positive result counts as success.
			nameDvd[0] = serverUUID;
			LogManager.writeDebug("Send to WrapperDLNAExecuteCommand "+nameDvd[0]);
			int res = pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(pfplayer.ExecuteCommand.SELECT_DVD_SERVER_PATH,
					nameDvd, DlnaServer.getDlnaConnectionType());
			
			if(res > 0){
				dvdPath = "/" + nameDvd[0] + "/";
				serverFound = true;
			}else{
				LogManager.writeError("WrapperDLNAExecuteCommand(SELECT_SERVER,"+nameDvd[0]+","+DlnaServer.getDlnaConnectionType()+") return "+res);
			}
		}
				
		LogManager.writeDebug("------------After While + " + serverFound);
		if (serverFound == false) {

			// When no server is found, the thread waits one more second and then sends 61 without
			// calling any DVD init.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(61);
			return;
		} else {
			
			if (changeSelectedServer == false) {
				handler.sendEmptyMessage(71);
			}
			int initResult = pfplayer.getWrapperObj().WrapperDVDInit(dvdPath,
					pfplayer.ExecuteCommand.SELECT_PLATINUM_DVD,
					ProDVD_DVDInit.isDVDOriginalMenu);
			LogManager.writeDebug("TEST 1     " + "}" + initResult);

			// A failed init sends 61 and skips the region check.
			if (initResult < 0) {
				handler.sendEmptyMessage(61);
				return;
			}
			LogManager.writeDebug("TEST 2");

			// The result is mapped to messages as follows: -123 gives 66; any other negative gives
			// 101 if the media reports corruption and 61 if not; 0 with hr[0] equal to 0 gives 64;
			// 0 otherwise gives 63; and a positive result gives 60.
			int isRegionError = pfplayer.getWrapperObj().WrapperDVDCheckRegionCode(
					hr, discregionsinfo, deviceregioninfo);
			
			if (isRegionError == -123){
				handler.sendEmptyMessage(66);
				
			} else {
				LogManager.writeDebug("TEST 3 " + isRegionError);
				if (isRegionError < 0) {
					if ((pfplayer.getWrapperObj().WrapperIsMediaCorrupted() == 1)) {
						handler.sendEmptyMessage(101);
					} else {
						handler.sendEmptyMessage(61);
					}
				} else {

					if (isRegionError == 0 && hr[0] == 0) {
						handler.sendEmptyMessage(64);
						
					} else if (isRegionError == 0) {
						
							handler.sendEmptyMessage(63);
						
					} else {
						handler.sendEmptyMessage(60);
					}
				}

			}
		}

	}
}
