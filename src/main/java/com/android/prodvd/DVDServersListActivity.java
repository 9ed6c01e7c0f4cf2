/*
 * Lets the user pick a DVD server found over DLNA and opens the DVD screen with its UUID. onCreate
 * builds the screen, initialises the player wrapper and starts a scan, then a background thread
 * posts message 5 each second until the activity finishes. The handler turns each of those
 * messages into a call to refresh, which reloads server names and UUIDs from the wrapper into the
 * adapter and keeps the current selection where it can. All screen state lives in static fields
 * shared by onCreate, refresh and dlnaScan, so onCreate must run before either of the other two.
 */
package com.android.prodvd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.prodvd.adapters.TextItemsAdapter;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.SystemInfo;
import com.android.prodvd.utils.res;

@SuppressLint("NewApi")
public class DVDServersListActivity extends Activity {

	protected Intent	intent;
	private static TextItemsAdapter adapter;
	static Activity     context;
	private static ListView serversListView;
	
	private static ProgressBar serverListRefreshProgress;
	
	private static int ORANGE = Color.rgb(242, 84, 20);
	private static int BLUE = Color.rgb(9, 131, 245);
	
	private static Button btnOk;
	private static Button btnCancel;
	private static Button btnRefresh;
	
	private Thread pollThread;
	
	/**
	 * One-row placeholder shown until servers are found; refresh and dlnaScan replace it.
	 */
	protected static String[] names = new String[]{LocalLanguage.getValue("id_70", "Empty")};
	protected static String[] uuid = new String[1];
	/**
	 * Slot 0 holds the chosen server's UUID and slot 1 its name; refresh keeps slot 0 pointing at
	 * a listed server, or null.
	 */
	protected static String[] selectedServer = new String[2];
	protected static String[] path = new String[1];
	protected static int count;
	/**
	 * Set by dlnaScan; refresh keeps the spinner up until servers appear or 10000 ms have passed
	 * since this time.
	 */
	protected static long scanStartTime;
    /**
     * Must be nonzero when onCreate runs, otherwise an error is logged and finish is called.
     */
    public static int vendorKey = 0;
	
	/**
	 * Receives the poll thread's message 5 and runs refresh here rather than on the poll thread;
	 * any other code is ignored.
	 */
	static Handler handler = new Handler()
    {
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	switch(msg.what){
	    	   case 5: // periodic server list refresh
	    		   refresh();
	    		   break;
	         
	    	}
	    }
    };
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(vendorKey == 0) {
			LogManager.writeError("Incorrect vendor key.");
			finish();
		}
        LogManager.writeDebug("Create DVD Servers Activity.....");    
        int id = res.GetLayoutId(getApplicationContext(), "dvd_servers_list");
        LogManager.writeDebug("Set layout as content id: " + id);
		setContentView(id);		
		
		TextView title = (TextView) findViewById(res.GetId(this,"titleTextView"));
		title.setText(LocalLanguage.getValue("id_111", "DVD Server List"));
		serverListRefreshProgress = (ProgressBar) findViewById(res.GetId(this,"refreshServerListProgress"));
				
		btnOk = (Button)findViewById(res.GetId(getBaseContext(), "buttonOK"));
		btnOk.setText(LocalLanguage.getValue("id_9", "OK"));
		btnOk.setOnClickListener(new View.OnClickListener()
        {
	         public void onClick(View v)
	         {
	        	 // Nothing happens until a server is chosen; the chosen UUID goes to the next
	        	 // screen as the "uuid" extra.
	        	 if (selectedServer[0] != null) {
	        		 intent.putExtra("uuid", selectedServer[0]);
	            	 startActivity(intent);
	                 finish();
	        	 }
	         }
        });	
		
		btnCancel = (Button)findViewById(res.GetId(getBaseContext(), "buttonCancel"));
		btnCancel.setText(LocalLanguage.getValue("id_28", "Cancel"));
		btnCancel.setOnClickListener(new View.OnClickListener()
        {
	         public void onClick(View v)
	         {
	        	finish();
	         }
        });	
		
		btnRefresh = (Button)findViewById(res.GetId(getBaseContext(), "buttonRefresh"));
		btnRefresh.setText(LocalLanguage.getValue("id_112", "Refresh"));
		btnRefresh.setOnClickListener(new View.OnClickListener()
        {
	         public void onClick(View v)
	         {
	        	dlnaScan();
	         }
        });
		
		TextView tvNote = (TextView)findViewById(res.GetId(this,"textNote"));
		// Connection type 1 gets the drive-and-network hint, and every other type gets the hub
		// hint.
		if(DlnaServer.getDlnaConnectionType() == 1)
		{
			tvNote.setText(LocalLanguage.getValue("id_110", "If DVD servers can't be found, please check DVD drive and network connection of mobile device and PC."));
		}
		else{        			
			tvNote.setText(LocalLanguage.getValue("id_113", "If DVD servers can not be found, please check if Smart Hub is powered on."));
		}
				
		serversListView = (ListView)findViewById(res.GetId(getBaseContext(), "serversListView"));
		
	    serversListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {  
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	        {
	        	if(adapter != null){
	        		LogManager.writeDebug("Click position: " + position);
	        		
	        		String serverName = (String)adapter.getObject(position);				
	        			LogManager.writeInfo("String "+serverName);
		
	        			// The placeholder row is recognised by its localized text and cannot be
	        			// selected.
	        			if(serverName != null && !serverName.equalsIgnoreCase(LocalLanguage.getValue("id_70", "Empty"))) {
	        				adapter.setSelectedChanged(position);
	        				selectedServer[1] = serverName;									
	        				selectedServer[0] = adapter.getUUID(position);					
	        				btnOk.setEnabled(selectedServer[0] != null);	       	            
	        			}									
	        	}
	        }	        
	    });
	    
	    context = this;
	    
		intent = new Intent(this, ProDVD_DVDInit.class);
		
		// Set here, before the OK handler can launch ProDVD_DVDInit.
		ProDVD_DVDInit.vendorKey = 1;
				
		adapter = new TextItemsAdapter(context, names);
		adapter.setHighlightColors(0, BLUE);
		serversListView.setAdapter(adapter);
		
		LogManager.writeDebug("Init Wrapper....");
		// The wrapper is initialised, given device details, then has DLNA loaded, in that order,
		// before the first scan is sent.
		int result = pfplayer.getWrapperObj().WrapperInit(SystemInfo.getProcessorCoreCount());	
		LogManager.writeDebug("WrapperInit return " + result);
		
		LogManager.writeDebug("before WrapperSetDeviceInfo ...");
		// CPU speed is divided by 1000 before passing, e.g. a reading of 1500000 goes over as
		// 1500; the buffering setting becomes 1 or 0.
		pfplayer.getWrapperObj().WrapperSetDeviceInfo(
				SystemInfo.getProcessorCoreCount(),
				(int)(SystemInfo.readCpuSpeed()/1000),
				SystemInfo.CPU_TYPE.ordinal(),
				DlnaServer.getEnableBackgrounBuffering() ? 1 : 0);
		LogManager.writeDebug("after WrapperSetDeviceInfo ");

		result = pfplayer.getWrapperObj().WrapperDLNALoad();	
		LogManager.writeDebug("WrapperDLNALoad return " + result);
		
		dlnaScan();
		
		// poll the server list once a second while the activity is alive
		pollThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// isFinishing is checked on each pass, so the thread ends within about a second of
				// the activity finishing; an interrupt only cuts one sleep short.
				for(;!context.isFinishing();)
				{
					handler.sendEmptyMessage(5);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {						
						e.printStackTrace();
					}					
				}					
			}
		});		
		pollThread.start();
		
		
		
	}
	
	 static void refresh()
	 {
		    LogManager.writeDebug("Check DVD Server count for connection type " + DlnaServer.getDlnaConnectionType());
			// A count of zero or less falls back to the one-row placeholder with a null UUID.
			count = pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(pfplayer.ExecuteCommand.GET_DVD_SERVERS_COUNT, path, DlnaServer.getDlnaConnectionType());
			LogManager.writeDebug("DLNA Server count: " + count);
			if (count > 0) {
				names = new String[count];
				uuid = new String[count];
				LogManager.writeDebug("Get Server Names....");
				// Fresh arrays sized to the count are filled in place by the wrapper.
				int result = pfplayer.getWrapperObj().WrapperDLNAGetDVDServerNames(names, uuid, count);
				LogManager.writeDebug("WrapperDLNAGetDVDServerNames return " + result);
			} else {
				names = new String[]{LocalLanguage.getValue("id_70", "Empty")};
				uuid = new String[1];
			}
			int index = -1;
			// Keeps the previous choice if its UUID, compared ignoring case, is still listed; e.g.
			// if it moved from row 2 to row 0, index becomes 0.
			if (selectedServer[0] != null) {
				for (int f = 0; f < uuid.length; f++) {
					if (uuid[f] != null && uuid[f].equalsIgnoreCase(selectedServer[0])) {
						index = f;
						break;
					}
				}
			}
			// If the choice is gone, the first server is picked; with no servers the selection
			// clears and index stays -1, which clears the highlight.
			if (index == -1) {
				if (count > 0) {
					index = 0;
					selectedServer[0] = uuid[0];
				} else {
					selectedServer[0] = null;
				}
			}
			
			adapter.setItems(names, uuid);
			adapter.setSelectedChanged(index);
			// Until servers appear or 10 s pass since dlnaScan, the list stays hidden behind the
			// spinner; a scan with no results shows the placeholder after about ten polls.
			if (count > 0 || System.currentTimeMillis() - scanStartTime >= 10000) {
				if (selectedServer[0] != null) {
					btnOk.setEnabled(true);
				}
				else {
					btnOk.setEnabled(false);
				}
				btnRefresh.setEnabled(true);
				serverListRefreshProgress.setVisibility(View.GONE);
				serversListView.setVisibility(View.VISIBLE);
			}
	 }
	 
	 static void dlnaScan() //init the scan nDlna Server
	 {
			// Resets to the placeholder, sends the scan command, hides the list and disables OK
			// and Refresh; refresh turns them back on once its reveal condition holds.
			names = new String[]{LocalLanguage.getValue("id_70", "Empty")};
			uuid = new String[1];
			pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(pfplayer.ExecuteCommand.DLNA_SERVER_SCAN, new String[] {""}, DlnaServer.getDlnaConnectionType());
			serversListView.setVisibility(View.INVISIBLE);
			serverListRefreshProgress.setVisibility(View.VISIBLE);
			btnOk.setEnabled(false);
			btnRefresh.setEnabled(false);
			adapter.setSelectedChanged(-1);
			// The 10 s reveal window in refresh counts from this moment.
			scanStartTime = System.currentTimeMillis();
	 }

}
