/*
 * Shows the device's music in song, album, artist, genre and playlist tabs, or the folders and
 * files of a DLNA server, and starts the audio player activity on a chosen track. Local tracks
 * come from MediaStore in getAudioFiles and from a ProDVD_FileSearch that calls updateFileManager
 * back. Album, artist and genre picks filter m_AllFiles into m_aFiles. Server browsing keeps
 * m_dlna_path as a stack of folder names: initServerSearch posts message 19, and SearchFromServer
 * fetches children batch by batch through FullChildItems, partly on a worker thread. Each batch
 * posts message 20 so m_handle redraws. NeedExit, guarded by the m_dlna_path lock, lets a new
 * listing stop a running one.
 */
package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.prodvd.adapters.AlbumsAdapter;
import com.android.prodvd.adapters.ListItemAdapter;
import com.android.prodvd.adapters.PlayListItemsAdapter;
import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.adapters.TextItemsAdapter;
import com.android.prodvd.adapters.ThumbnailAdapter;
import com.android.prodvd.enums.MusicTagTypes;
import com.android.prodvd.interfaces.SearchFileManagerLitsener;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.SystemInfo;
import com.android.prodvd.utils.res;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the item-click listener for every list view, the tab-change listener of mTabHost, and
 * the click listener of the navigation images and the refresh and back buttons. It is also the
 * callback target that fileSearch reports to through setOnUpdateFileManager. Tab indices 0 to 5
 * follow the order of the setupTab calls in onCreate: song, album, artist, genre, playlist,
 * server.
 */
public class ProDVD_MusicExplorer extends Activity implements OnItemClickListener, SearchFileManagerLitsener, OnTabChangeListener,android.view.View.OnClickListener

{

    /**
     * onCreate logs an error and calls finish while this is still 0, so whoever starts the
     * activity sets it first. StartActivity does the same with the player's vendorKey, setting it
     * to 1 before launching the player.
     */
    public static int vendorKey=0;  
	/**
	 * State of the playlist tab, created on its first visit in onTabChanged. PlaylistNames keeps
	 * the "Create Playlist" row at index 0 and the stored names from index 1 on.
	 * m_LastSelectedItems keeps an "Add Files" row at index 0 and the tracks from index 1 on,
	 * which is why the save, delete and play code skips index 0.
	 */
	static class PlaylistOptions
    {
    	String LastPlaylistName="";
    	List<ItemsPlayList> PlaylistNames=null;//Full Playlist names including EMPTYPLAYLISTNAME
    	List<ItemMediaInfo> m_LastSelectedItems=null;//for particular (selected) playlist
		int m_aIndexPlayList=-1;//selected playlist name index in PlaylistNames
		
    } 
	
	/**
	 * Per-child arrays for the current server folder, parallel to values and IDS. SearchFromServer
	 * allocates them with one slot per child, and the wrapper fills them batch by batch.
	 * FullChildItems treats keys[k] == 1 as a folder and exts[k] == 1 as a playable file; durs
	 * holds the duration copied into each file entry.
	 */
	int[] exts ;
   	long[] durs ;
   		
   	int[] keys;
	
	int m_aIndexArtists=-1;//artist index
	int m_aIndexAlbums =-1;//albums index
	/**
	 * The string "NULL" marks that no album has been chosen yet, and updateFileManager then
	 * selects album 0. SelectionAlbum replaces a name ending in "<unknown>" with an empty string,
	 * and later matching uses that empty string.
	 */
	String m_aIndexAlbumName = "NULL";//active index album name
	int m_aIndexGenres = -1;//genre index
	int m_aIndexFolders =-1;//not used
	/**
	 * -1 means no folder of the shown folder list is chosen. ServerFolderSelected sets it to the
	 * clicked row, and FullChildItems resets it to -1 as soon as the new listing turns out to hold
	 * folders. A value of 0 or more after a listing therefore points at a folder that held no
	 * subfolders.
	 */
	int indexServerFolder =-1;//server folder list index
	/**
	 * Set to -1 when a listing failed or held no folders and the path was stepped back.
	 * UpdateServerFiles then appends the chosen folder to the shown path. ServerFolderSelected(-1)
	 * clears the flag instead of popping, because the pop has already happened.
	 */
	int serverFolderExit =0;//if server folder list is not empty then be 0.
	/**
	 * Index of the local tab shown: 0 song, 1 album, 2 artist, 3 genre, 4 playlist. onItemClick,
	 * StartActivity and updateFileManager branch on it, and onTabChanged sets it.
	 */
	int m_ActiveTypeIndex =0;//default is 0 // tab index
	/**
	 * Folder names from the server root, with "/" at index 0 once a server is loaded; for example,
	 * [/, Music, Rock] stands for "/Music/Rock". SearchFromServer passes the whole list to the
	 * wrapper. The list object is also the lock that guards NeedExit, and every size() > 1 check
	 * keeps the root from being removed.
	 */
	List<String> m_dlna_path=null; //dlna server path string list .
	ProDVD_FileSearch fileSearch =null;
	boolean m_isLocalLoaded =false;//local searching flag (search music function is called first time)
	ProgressBar m_ServerLoading_bar=null;
	
	/**
	 * Holds the server names shown in m_ServerLists, filled by ShowServerList and indexed by
	 * onItemClick. Its isFirstSelected flag stops ShowServerList from moving the current server to
	 * the top once the user has picked one.
	 */
	ProDVD_MovieExplorer.ServerListOptions m_ServerOptions = new ProDVD_MovieExplorer.ServerListOptions();
	AlertDialog.Builder alert;
	EditText input;
	
	
	private TabHost mTabHost;
	
	/**
	 * Entries that FullChildItems builds for the playable files of the current server folder;
	 * fullPath holds the server item id. SearchFromServer clears the list before each listing, and
	 * StartActivity hands it to the player in server view.
	 */
	List<ItemMediaInfo> m_ServerFiles ;//dlna server files Item List
	/**
	 * Local tracks, filled by getAudioFiles in onCreate and passed to fileSearch. The song tab
	 * shows this list directly, and the other tabs filter it or match against it. m_Artist,
	 * m_Genres, m_Albums and m_FolderList are handed to fileSearch in the same way in onCreate.
	 */
	List<ItemMediaInfo> m_AllFiles=null ;//all device files
	List<String> m_Artist=null;
	List<String> m_Genres=null;
	List<String> m_FolderList=null;
	ArrayList<String> m_ActivePlayList=null;
	ArrayList<String> serverFolderList=null;
	/**
	 * Tracks of the chosen album, artist or genre, rebuilt by the Selection methods. StartActivity
	 * also refills it with a playlist's tracks, minus the header row, before handing it to the
	 * player.
	 */
	List<ItemMediaInfo> m_aFiles=null; // other item list
	
	List<AlbumItem> m_Albums=null;
	ImageView deviceIcon ;
	ImageView serverIcon ;
	
	TextView indexingText;
	
	
	ThumbnailAdapter m_adapter;
	ListView m_leftList;
	ListView m_rightList;
	ListView m_songsList;
	ListView m_ServerFolderView;
	ListView m_ServerFileView;
	
	
	ListView m_ServerLists;
	
	LinearLayout m_addPlaylistControl;
	
	LinearLayout m_ServerListLayout;
	int m_window_width ;
		
	TextView pathTitle;	
	LinearLayout navigationLinear ;
	TextView m_ServerName ;
	
	ImageView songImage;
	ImageView playlistImage;
	ProgressDialog m_prDialog=null;
    /**
     * The highlighted tab icon. onClick and onTabChanged unselect it before selecting another, so
     * only one icon stays highlighted, and onClick ignores a click on this same icon.
     */
    View lastSelectedView;
	PlaylistOptions m_PlCont = null;
	/**
	 * Builds the progress dialog on the first call and reuses it afterwards, showing it again when
	 * it is hidden. Its key listener consumes the search key and passes every other key on.
	 * m_handle messages 0 and 1, updateFileManager and SearchFileManagerFinish dismiss it.
	 */
	public void StartLoading()
	 {
	    try{
	
			if(m_prDialog==null)
			{
			    m_prDialog = ProgressDialog.show(this, "", LocalLanguage.getValue("id_10", "Please wait")+"...", true);//start loading
			    m_prDialog.setOnKeyListener(new Dialog.OnKeyListener() {
					
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						LogManager.writeDebug("Key Code  = "+keyCode);
						return keyCode==KeyEvent.KEYCODE_SEARCH;
					}
				});
			}
		 }
		   catch (Exception e){
			e.printStackTrace();
		    }
			if(m_prDialog!=null && !m_prDialog.isShowing())
			{
			    m_prDialog.show();
			}
	 }
	/**
	 * Delete-mode flags set by onCreateContextMenu on the playlist tab. bIsDeleteItems is true
	 * while the bar's button reads Delete. bIsLeft tells whether whole playlists (left list) or
	 * tracks of a playlist (right list) are being checked. While bIsDeleteItems is set, onClick
	 * ignores everything but the exit image, onItemClick ignores clicks, and onTabChanged keeps
	 * tab 4. The bar's add and cancel buttons clear the flag.
	 */
	boolean bIsLeft=false;
	boolean bIsDeleteItems=false;
	
	 
	/**
	 * Display names and item ids of the current server folder's children, indexed like keys.
	 * FullChildItems copies them into the folder list and into the file entries.
	 */
	String[] values ;
	String[] IDS ;
	
	
	/**
	 * Sent to the player as the "m_isDVD" extra. StartActivity sets it to DLNA_AUDIO in server
	 * view and to LOCAL_AUDIO otherwise.
	 */
	int playerMediaState = MediaState.LOCAL_AUDIO;
	
	/**
	 * True while the server panes are shown: openServerControls sets it and the device icon clears
	 * it. It decides whether clicks, item clicks and updateFileManager act on server data or on
	 * local data.
	 */
	boolean isDLNA =false;
	
	private void setupTabHost() {
		mTabHost = (TabHost)findViewById(res.GetId(getBaseContext(), "tabhost"));
	    mTabHost.setup();
	}
	
	/**
	 * Shows a message with one button. Search and back are consumed and touches outside are
	 * ignored, so the OK button is the way to close it.
	 */
	private void ShowMessageBox(String mesageText)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnKeyListener(new Dialog.OnKeyListener() {
					
					
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if(keyCode==KeyEvent.KEYCODE_SEARCH || keyCode==KeyEvent.KEYCODE_BACK) return true;
						return false;
					}
				});
		builder.setMessage(mesageText);
		
		builder.setNegativeButton(LocalLanguage.getValue("id_9","OK"), null);
		builder.show().setCanceledOnTouchOutside(false);
		 
    }
	
	/**
	 * Starts fileSearch the first time the device view opens and never again after that. The
	 * progress dialog is shown only when getAudioFiles found no tracks, and updateFileManager
	 * dismisses it once files exist.
	 */
	private void getLocalLoaded()
	{
		if(!m_isLocalLoaded )
		{
			if(m_AllFiles.size()==0)
			{
				StartLoading();//start loading
			}
			fileSearch.execute();
			m_isLocalLoaded = true;
		}
	}
	//one of server is opened
	private void StartLoadingServer()
	{
	
		 // Does nothing while a server is already loaded. onItemClick clears the loaded flag when
		 // another server is picked, so this runs again. The server tab opens at once, and the
		 // server names are fetched off the UI thread, with the result coming back through
		 // m_handle.
		 if(!dlna.isServerLoaded())
		 {
			 StartLoading();//start loading 
			 openServerControls();
			 // No folder of the root is chosen yet, so a refresh lists the root again.
			 indexServerFolder = -1;
			 Thread serverLoadingThread = new Thread(new Runnable() {
						public void run() {
							// The thread tries up to 3 times, sleeping 3 s before each try and
							// passing 2, 1, then 0. Either way it reports the result with message
							// 1 (loaded) or 0 (error), unless the screen is gone by then.
							int k=3;
							while(k>0)
							{
								 try {
									 	Thread.sleep(3*1000);
									 } catch (InterruptedException e) {
										 e.printStackTrace();
									 }
								 k--;
								 if(dlna.getServerNames(k))
									 {
									 	break;
										 
									 }
							}
							if(dlna.isServerLoaded() && m_handle!=null)
								m_handle.sendEmptyMessage(1);
							else if(m_handle!=null)
								m_handle.sendEmptyMessage(0);
						}						 
			 }, "Loading Server (MusicExplorer)");
				serverLoadingThread.start();
		 }
	}//StartLoadingServer

	
	
	private void OpenServerListControl()
	{
		if(m_ServerListLayout!=null)
		{
			m_ServerListLayout.setVisibility(View.VISIBLE);
			m_ServerListLayout.setEnabled(true);
			
		}
	}
	private void CloseServerListControl()
	{
		if(m_ServerListLayout!=null)
		{
			// Only a visible list is hidden, so calling this while the list is closed changes
			// nothing.
			if(m_ServerListLayout.getVisibility()==View.VISIBLE)
			{
				m_ServerListLayout.setVisibility(View.GONE);
				m_ServerListLayout.setEnabled(false);
			}
			
		}
	}
	
	/**
	 * Switches to server view. Tab 5 is the server tab, added last in onCreate, and isDLNA makes
	 * onClick, onItemClick and updateFileManager act on server data from now on.
	 */
	private void openServerControls()
	{
		isDLNA = true;
		m_ServerName.setText(DlnaServer.selectedServerName);
		mTabHost.setCurrentTab(5);
		LogManager.writeDebug("%%%%%%%%%%%%%%%%%%%%"+mTabHost.getCurrentTabTag());
		
		
	}
	
	/**
	 * set the widths of the panels from the screen size
	 */
	private void calculateSize()
	{
		// Takes the longer display side minus 30 as the width, since the activity runs in
		// landscape. For a 1280 x 800 display that gives 1250, which is above 970. The device
		// panel then gets 24% (300), navigation 10% (125), and the left list and the server folder
		// list 27% each (337). For an 800 x 480 display the width is 770, so the device panel gets
		// 21% (161).
		if(getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight())
			 m_window_width =  getWindowManager().getDefaultDisplay().getWidth() - 30;
		else
			m_window_width =  getWindowManager().getDefaultDisplay().getHeight() - 30;
		
		int width = m_window_width;
		LinearLayout ll = (LinearLayout)findViewById(res.GetId(getBaseContext(), "DevicesLinear"));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		if(width>970)
		   lp.width =  width*24/100;
		else
		   lp.width =  width*21/100;
		ll.setLayoutParams(lp);
		
		ll = (LinearLayout)findViewById(res.GetId(getBaseContext(), "NavigationLinear"));
		lp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lp.width =  width*10/100;
		ll.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams)m_leftList.getLayoutParams();
		lp.width =  width*27/100;
		m_leftList.setLayoutParams(lp);
		
		lp = (LinearLayout.LayoutParams)m_ServerFolderView.getLayoutParams();
		lp.width =  width*27/100;
		m_ServerFolderView.setLayoutParams(lp);
	}
	
	/**
	 * Runs on the UI thread and carries work posted by the server-loading thread, the listing
	 * worker and the button handlers; it is also passed to DlnaServer in onCreate. onDestroy sets
	 * it to null, and the server-loading thread checks for null before sending.
	 */
	Handler m_handle = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			LogManager.writeDebug("MusicExplorer Message "+msg.what);
			if((msg.what==0 || msg.what==1) && m_prDialog!=null && m_prDialog.isShowing())//stop progress message
 			{
				m_prDialog.dismiss();
 			}
			
			switch(msg.what)
			{
								
				case 0://error server not load
					
					ShowMessageBox(LocalLanguage.getValue("id_11", "Can not connect to server"));
					
					
					break;
					
				// A loaded server starts browsing from the root again. The tryLock call matches
				// the one made when the server icon opens server view, and the device icon calls
				// tryUnLock when leaving it.
				case 1://dlna server loaded
					m_ServerName.setText(DlnaServer.selectedServerName);
					// A newly loaded server starts browsing again from the root, with no folder
					// chosen.
					m_dlna_path.clear();
					m_dlna_path.add("/");	
					indexServerFolder = -1;
					initServerSearch();
					fileSearch.tryLock();
					break;
					 
				case 201://statr show server names list
					OpenServerListControl();
					break;
					
				case 202://Close server names
					CloseServerListControl();
					break;
					
				case 19: //search the current server folder
					SearchFromServer();
					break;
					
				case 20: //Update ServerFile Folder List
					UpdateServerFiles();
					break;
				case 21: //Stop Progress bar
					m_ServerLoading_bar.setVisibility(View.INVISIBLE);
					break;
				// Sent by the refresh button. With no chosen folder, the current path is listed
				// again. Otherwise the index still points at a folder in the shown list, as
				// happens after a leaf whose listing stepped the path back, and
				// ServerFolderSelected appends that name again and lists it.
				case 23:
					if(indexServerFolder == -1)
						initServerSearch();
					else
					ServerFolderSelected(indexServerFolder);					
					break;
				// Indexing status messages: 301 and 302 show a text and make the label visible if
				// needed, and 303 clears the text but leaves the label visible.
				case 301:
					indexingText.setText(LocalLanguage.getValue("id_101", "DLNA Contents list is now updating"));
					if(indexingText.getVisibility() != View.VISIBLE)
						indexingText.setVisibility(View.VISIBLE);
						break;
				case 302:
					indexingText.setText(LocalLanguage.getValue("id_102", "DLNA Contents list update completed"));
					if(indexingText.getVisibility() != View.VISIBLE)
						indexingText.setVisibility(View.VISIBLE);
						break;
				case 303:
						indexingText.setText(null);
						break;				
					
				default:
					break;
			}
		}
	};
	boolean m_isLoaded =false;
	
	/**
	 * Listing progress. startIndex is the next child to fetch, and m_childCount is the total from
	 * WrapperDLNAGetDirectoryChildItemsCount. errorCode is the count of the last batch or a
	 * negative error, and b_isFolderHas records whether any folder was seen in this listing.
	 */
	int startIndex = 0;
	
	int errorCode=-1;
	boolean b_isFolderHas =false;
	int m_childCount=0;
	/**
	 * Stop state shared between the UI thread and the worker. initServerSearch sets 20 when a
	 * listing is queued, ExitFromDownloadFiles sets -3 to ask it to stop, and the listing code
	 * sets 0 when it ends or obeys. These hand-overs are written under the m_dlna_path lock.
	 */
	int NeedExit = 0;
	
	 /**
	  * Fetches the next batch of children from startIndex and stores it. It returns true when the
	  * batch was stored, and false when the fetch failed or a stop was requested, which ends the
	  * worker loop. For example, with 25 children a first batch of 10 moves startIndex from 0 to
	  * 10, and the next call fetches from 10 on. Each stored batch posts message 20, so the panes
	  * show what has arrived so far.
	  */
	 private boolean FullChildItems()
	 {
		
		 errorCode = pfplayer.getWrapperObj().WrapperDLNAGetCurrentDirNextChildItems(values,IDS, keys,durs,exts, startIndex, m_childCount);
		if(errorCode>=0)
		{
			synchronized(m_dlna_path)
			{							
					// A pending stop (-3) is acknowledged here by resetting NeedExit to 0, and the
					// batch just fetched is dropped. This is the reset that ExitFromDownloadFiles
					// polls for.
					if(NeedExit == -3)
					{
						if(indexServerFolder == 0) 
							{
							   indexServerFolder = -1;
							   if(m_dlna_path.size()>1)m_dlna_path.remove(m_dlna_path.size()-1);
							   
							}
						NeedExit = 0;
						return false;
					}
			}
			
			for(int k=startIndex; k<startIndex+errorCode;k++)
			{
				// The first folder of a listing replaces the old folder list. A listing without
				// folders leaves the parent's folders on screen, which is why a leaf keeps its
				// parent's list.
				if(keys[k]==1)
				{
					if(!b_isFolderHas)
					{
						b_isFolderHas = true;
						indexServerFolder = -1;
						synchronized(serverFolderList)
						{
							serverFolderList.clear();
						}
						LogManager.writeDebug("Clear Folder List");
					}
					// At the server root (path holds only "/"), the "Video" and "Photo" containers
					// are hidden, and so is "Music" on SmartHub servers. Names already in the list
					// are not added again. The list is changed under its lock, which the UI thread
					// copies it under.
					synchronized(serverFolderList)
					{
						if(m_dlna_path.size()==1)
						{
							if(!((dlna.isSmartHub() && values[k].equals("Music")) || values[k].equals("Video") || values[k].equals("Photo")))
							{
								if(serverFolderList.indexOf(values[k])<0)
									serverFolderList.add(values[k]);
							}
						}
						else if(serverFolderList.indexOf(values[k])<0)
						{
							serverFolderList.add(values[k]);
						}
					}
						
				}
				else if(exts[k]==1)
				{
					// Only entries flagged as files become playable items; an entry flagged as
					// neither a folder nor a file is skipped.
					ItemMediaInfo m_opOptions = new ItemMediaInfo();						
						m_opOptions.fullPath = IDS[k];
						m_opOptions.displayName=values[k];								
						m_opOptions.duration = durs[k];							
						m_opOptions.isCreated=true;
					
					m_ServerFiles.add(m_opOptions);
			}
			}
			  m_handle.sendEmptyMessage(20);
			  startIndex = startIndex+errorCode;
			  
			  
			return true;
				}
				else
				{
					// A failed batch steps the path back one level, never past the root, and marks
					// serverFolderExit. It then redraws the panes and acknowledges any stop by
					// resetting NeedExit.
					serverFolderExit = -1;
						LogManager.writeDebug("Error WrapperDLNAGetCurrentDirNextChildItems");
						if(m_dlna_path.size()>1)m_dlna_path.remove(m_dlna_path.size()-1);
					m_handle.sendEmptyMessage(20);
					synchronized(m_dlna_path)
					{								
						
						NeedExit = 0;
					}
					return false;
				}
	}
	
	
	
	
	
	/**
	 * Runs on the UI thread from message 19. It asks the wrapper for the child count of the full
	 * path, sizes the arrays to that count and fetches the first batch here. If more children
	 * remain, a worker thread fetches the rest. A count of 0 or less is handled like a failed
	 * folder: the path steps back, the panes are redrawn and the progress bar is hidden.
	 */
	public void SearchFromServer()
	 {	
			if(m_dlna_path.size()<=0) return;
			m_ServerFiles.clear();
			
			LogManager.writeDebug("Begin -- SearchFromServer-----"+m_dlna_path);
			
			int count =  pfplayer.getWrapperObj().WrapperDLNAGetDirectoryChildItemsCount(m_dlna_path.toArray(), m_dlna_path.size());
		
				if(count<=0)
				{					
					serverFolderExit = -1;
					if(m_dlna_path.size()>1)m_dlna_path.remove(m_dlna_path.size()-1);
																
					LogManager.writeDebug("Error"+count);
					  m_handle.sendEmptyMessage(20);
					 
					  synchronized(m_dlna_path)
						{	
							
						    NeedExit = 0;
						}	
					  
					  m_ServerLoading_bar.setVisibility(View.GONE);
					
				}
				else
				{
					LogManager.writeDebug("$$$$$$$$$$$$$$$$$  Child Item Count = "+count);
					
					b_isFolderHas = false;
					// The arrays are sized to the child count, so batches written from startIndex
					// up to m_childCount - 1 land inside them.
					keys = new int[count];
					values=null;
					IDS=null;
					values = new String[count];
					IDS=new String[count];
					
					exts = new int[count];
				   	durs = new long[count];
				   	startIndex = 0;
				   	errorCode = -1;
					m_childCount=count;
				   	// A failed or stopped first batch sets errorCode to 0 and count to -1. The
				   	// test below is then false, so the worker is not started. The negative count
				   	// also skips the leaf step-back, which the failure path has already done.
				   	if(!FullChildItems()){errorCode = 0;count=-1;}
					// For example, 25 children with a first batch of 10 gives 10 < 25, so the
					// worker fetches the remaining 15. A first batch of all 25 finishes here
					// instead.
					if(errorCode<count)
					{
						
						mServerDownloadThread = new Thread()
						{
							public void run()
							{
						  
							  // The remaining batches are fetched off the UI thread. The loop ends
							  // when every child has been fetched or when a batch fails or is told
							  // to stop.
							  while(startIndex<m_childCount)
							  {
								  if(!FullChildItems())break;
							  }
							  
							  // A listing that held no folder is treated as a leaf: the path steps
							  // back so the folder pane keeps showing the parent's children. A
							  // failed batch (errorCode < 0) has already stepped back.
							  if(!b_isFolderHas && errorCode>=0)
							  {
								  serverFolderExit = -1;
								  if(m_dlna_path.size()>1)m_dlna_path.remove(m_dlna_path.size()-1);
								  m_handle.sendEmptyMessage(20);
								  
							  }
							  
							  synchronized(m_dlna_path)
							  {								
								
									NeedExit = 0;
							   }
							  // Message 21 hides the progress bar on the UI thread, because
							  // Android views are changed only from that thread.
							  m_handle.sendEmptyMessage(21);
							  
						   	 }
						};
						mServerDownloadThread.start();
					}
					else
					{
						// The whole listing arrived in the first batch, so the end-of-listing
						// steps run here on the UI thread instead of in a worker. A failed first
						// batch (count -1) has already stepped back.
						if(!b_isFolderHas && count>=0)
						{
							serverFolderExit = -1;
							if(m_dlna_path.size()>1)m_dlna_path.remove(m_dlna_path.size()-1);
							  m_handle.sendEmptyMessage(20);
								
						}
						synchronized(m_dlna_path)
						{								
							
								NeedExit = 0;
						}
						m_ServerLoading_bar.setVisibility(View.GONE);
					 	
					}
					
					LogManager.writeDebug("-----END FUNCTION-----");
				}
	}
	/**
	 * Rebuilds the folder pane from serverFolderList. The list is copied into an array under its
	 * lock, because the worker may add names while this runs. When a folder is chosen, the row at
	 * indexServerFolder is highlighted and scrolled to.
	 */
	private void ServerFolderUpdater ()
	{
		if(serverFolderList==null) return ;
		if(serverFolderList.size()<=0) m_ServerFolderView.setAdapter(null); 
		LogManager.writeDebug("Begin ServerFolderUpdater "+serverFolderList.size());
		String[] m_items;
		synchronized(serverFolderList)
		{
			m_items = new String[serverFolderList.size()];
			for(int k=0;k<serverFolderList.size();k++)
			{
				m_items[k] = serverFolderList.get(k);
			}
		}
		
		ListItemAdapter m_a = new ListItemAdapter(this, m_items,false);
		
		m_ServerFolderView.setAdapter(m_a);
		
		if(indexServerFolder!=-1)
		{
			m_a.setPosition(indexServerFolder);
			m_ServerFolderView.setSelection(indexServerFolder);
		}
		LogManager.writeDebug("End ServerFolderUpdater ");
	}
	/**
	 * Shows the server files of the current folder, or a single "empty" row when there are none.
	 * onItemClick checks that m_ServerFiles is not empty before playing, so that row is never
	 * played. The list's saved state is restored after the adapter swap, so each new batch keeps
	 * the scroll position.
	 */
	private void ServerUpdateActiveFolder()
	{
		
		if(m_ServerFiles==null) return ;
		LogManager.writeDebug("ServerUpdateActiveFolder");
		ThumbnailAdapter ad;
		Parcelable state;
		if(m_ServerFiles.size()<=0)
		{
            m_ServerFileView.setAdapter(new TextItemsAdapter(this, new String[] { LocalLanguage.getValue("id_70", "empty")}));
		}
		else
		{
			 ad = new ThumbnailAdapter(this, m_ServerFiles);
			 
			 state = m_ServerFileView.onSaveInstanceState();
		     if(ad!=null)
		     {
		    	 m_ServerFileView.setAdapter(ad);
		     }
		     m_ServerFileView.onRestoreInstanceState(state);  
		     ThumbnailAdapter.isAlbum = true;
		}
	}
	/**
	 * Joins the path entries after the root with "/": [/, Music, Rock] gives "/Music/Rock", and
	 * [/] alone gives "/".
	 */
	String GetDLNAPath()
	{
		String path="";  
		if(m_dlna_path.size() == 1) path = "/";
		
		for(int k=1;k<m_dlna_path.size();k++)
		{
			path+="/"+m_dlna_path.get(k);
		}
		LogManager.writeDebug("Size ="+m_dlna_path.size()+"  Path ="+path);
		return path;
 }
	/**
	 * Only acts when a listing was started (NeedExit == 20). It sets -3, under the lock the
	 * listing code resets NeedExit with, and then polls every 100 ms until a worker or the listing
	 * code puts NeedExit back to 0. There is no timeout, and the caller blocks until then.
	 */
	private void ExitFromDownloadFiles()
	{
		// A listing still queued as message 19 runs first, as it would have, so there is a listing
		// to acknowledge the exit (the wait below would block the thread that must run it).
		if(m_handle != null && m_handle.hasMessages(19))
		{
			m_handle.removeMessages(19);
			SearchFromServer();
		}
		 synchronized(m_dlna_path)
		 {
			if(NeedExit!=20) return;
			NeedExit = -3;
		 }
			while(NeedExit == -3)
			{
				
				synchronized(m_dlna_path)
				{
					if(NeedExit!=-3) return;
				}
				try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}
	}
	
	 /**
	  * Stops any listing still running, then marks a new one as queued (NeedExit 20) before
	  * posting message 19. A stop request that arrives before SearchFromServer runs therefore
	  * finds 20 and waits for it. The method sleeps 150 ms on the calling thread first.
	  */
	 void initServerSearch()
	 {
		 try {
				Thread.sleep(150);
				} catch (InterruptedException e) {
				e.printStackTrace();
				}
		ExitFromDownloadFiles();
		serverFolderExit = 0;
		NeedExit = 20;
		m_ServerLoading_bar.setVisibility(View.VISIBLE);
	   
		m_handle.sendEmptyMessage(19);
		
	 }	
	/**
	 * Redraws both server panes and then the path title. When serverFolderExit is -1, the path was
	 * stepped back from a leaf, so the chosen folder's name is added back to show where the listed
	 * files came from. Path [/, Music] with folder Rock gives "/Music/Rock"; at the root, "//Rock"
	 * is trimmed to "/Rock". Both branches release keysEnable for the refresh and back buttons.
	 */
	private void UpdateServerFiles()
	{
		ServerFolderUpdater();
		updateFileManager(1);
		if(serverFolderList!=null && indexServerFolder>=0 && serverFolderList.size()!=0 && serverFolderList.size()>indexServerFolder)
		{
			LogManager.writeDebug("m_dlna_path  = "+m_dlna_path);
			String txt ;
			
			
			if(serverFolderExit == -1) {
				txt= GetDLNAPath()+"/"+serverFolderList.get(indexServerFolder);
				if(txt.startsWith("//"))txt=txt.substring(1);
			}
			else txt = GetDLNAPath();
				txt = LogManager.KeepingPath(txt,txt.substring(txt.lastIndexOf("/")));
			pathTitle.setText(txt);
			keysEnable.set(true);
		}
		else {
		 keysEnable.set(true);
		}
		
		
	}
	/**
	 * True while the refresh and back buttons may start navigation. onClick takes it with
	 * compareAndSet(true, false).
	 */
	private AtomicBoolean keysEnable=new AtomicBoolean(true);
	
	
	
	
	/**
	 * Back and search are consumed on key down and tracked, so their key-up reaches onKeyUp with
	 * isTracking() true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
       boolean ret = false;
      
      if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
            event.startTracking();
            ret = true;
      } else {
            ret = super.onKeyDown(keyCode, event);
      }

     return ret;
}

/**
 * Back finishes the activity and search is consumed, but only for a press this activity tracked in
 * onKeyDown. Any other key, or an untracked press, goes to the default handling.
 */
@Override
public boolean onKeyUp(int keyCode, KeyEvent event) {

	boolean ret = true;
    if (keyCode == KeyEvent.KEYCODE_SEARCH && event.isTracking()) {
        // tracked search key is swallowed
    }else if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()) {
   	   finish();
    } else {
      ret = super.onKeyUp(keyCode, event);
    }
    return ret;
}
	
	/**
	 * Navigates the server tree: a position of 0 or more enters that folder of serverFolderList,
	 * and -1 goes back one level. Any running listing is stopped first, so the path does not
	 * change under it. Going back from a leaf does not pop, because the leaf's listing already
	 * stepped back. For example, after Rock under [/, Music] turned out to be a leaf, the path is
	 * [/, Music], and back only resets serverFolderExit before listing that path again.
	 */
	public void ServerFolderSelected(int position)
	{
		
		CloseServerListControl();
		ExitFromDownloadFiles();
		// Every valid path contains the root "/"; without it, navigation is refused (and the
		// refresh and back buttons are released).
		if(m_dlna_path.lastIndexOf("/")<0)
		{
			LogManager.writeDebug(" inCorrect Path ");
			keysEnable.set(true);
			return;
		}
		else
			if(position>=0) {m_dlna_path.add(serverFolderList.get(position));}
			else 
			{
				if(serverFolderExit==0)
				{
					
						if(1<m_dlna_path.size())
							m_dlna_path.remove(m_dlna_path.size()-1);
					
				}
				else
					serverFolderExit=0;
			}
		indexServerFolder = position;
	    initServerSearch();	
	}
	
	
	/**
	 * Handles every image click by the view's resource entry name. The exit image works at any
	 * time. While playlist entries are checked for deletion, every other click is ignored.
	 */
	@Override
	public void onClick(View v) {
		String currentId= getResources().getResourceEntryName(v.getId());			
		if(currentId.equals("ProDVD_MusicExit"))
			finish();	
		else{
		 if(!bIsDeleteItems)	
		 {			
			if(currentId.equals("oddImage"))
			{
				 // The server icon is ignored while tracks are checked for a playlist. In server
				 // view it toggles the server list. Otherwise it switches to server view and loads
				 // the server names if needed. When getServerNames(0) fails, the root is still
				 // queued for listing, and message 0 shows the connection error.
				 if(!ThumbnailAdapter.isChecked())
				 {
				
					if(isDLNA)
					{
					    ShowServerList();
					}
				 	else
				 	{
				 		
				 		navigationLinear.setVisibility(View.GONE);
				 		findViewById(res.GetId(getBaseContext(), "HideAndShowServerControl")).setVisibility(View.VISIBLE);
				 		serverIcon.setSelected(true);
				 		deviceIcon.setSelected(false);
				 		dlna.StartIndexingTimer();
				 		if(m_ServerListLayout.getVisibility() != View.VISIBLE)
				 		{
					 		if(!dlna.isServerLoaded())
					 		{
					 			
					 			if(!dlna.getServerNames(0))
					 			{
					 				m_dlna_path.clear();
									m_dlna_path.add("/");	
									initServerSearch();		
									m_handle.sendEmptyMessage(0);
									openServerControls();
					 			}	
					 			else
					 			{
					 				fileSearch.tryLock();
					 				openServerControls();
					 			}
					 		}
					 		else
					 		{
					 			fileSearch.tryLock();
					 			openServerControls();
					 		}
					 			
				 		}
						
					}
				 }
			}
			else
			{
			// The compareAndSet lets only one refresh or back action run at a time.
			// UpdateServerFiles releases the flag once the listing is redrawn, or the returns
			// below when no listing starts.
			if(currentId.equals("currentFolderRefresh") && DlnaServer.checkWiFiNetworkAndDlnaServersCount(this) && keysEnable.compareAndSet(true, false))
			{
					// Refresh applies only in server view; in device view the flag is released and
					// nothing else happens.
					if(!isDLNA) {keysEnable.set(true); return;}
					ExitFromDownloadFiles();
					dlna.StartIndexingTimer();
					if(m_dlna_path.lastIndexOf("/")<0)
					{
						LogManager.writeDebug(" inCorrect Path ");
						keysEnable.set(true);
						return;
					}
					  // Both panes are emptied while the new listing runs, and message 23 then
					  // chooses what to list.
					  m_ServerFileView.setAdapter(null); 
					  m_ServerFolderView.setAdapter(null); 
					
					
					v.startAnimation(AnimationUtils.loadAnimation(
							v.getContext(), res.GetAnimId(v.getContext(), "clicked_anim")));
					v.postDelayed(new Runnable() {
		                		
		                		@Override
		                		public void run() {
		                			m_handle.sendEmptyMessage(23);
		                		}
		                	}, 200);
					
			}
			 
			// The device icon acts only from server view, when the local navigation is hidden. It
			// releases fileSearch, pairing with the tryLock made when the server was opened. It
			// starts the local search on the first visit and returns to the last local tab.
			if(currentId.equals("deviceImage"))
			{
				
				CloseServerListControl();
				
			 if(navigationLinear.getVisibility() != View.VISIBLE)
			 {
				 findViewById(res.GetId(getBaseContext(), "HideAndShowServerControl")).setVisibility(View.GONE);
		 		navigationLinear.setVisibility(View.VISIBLE);
		 		deviceIcon.setSelected(true);
		 		serverIcon.setSelected(false);
		 		fileSearch.tryUnLock();
				isDLNA = false;
				getLocalLoaded();
				mTabHost.setCurrentTab(m_ActiveTypeIndex);
				
				lastSelectedView.setSelected(true);
				
					
			 }
			}			
			else if(isDLNA && currentId.equals("ProDVD_ServerImagePreviuse")
					&& DlnaServer.checkWiFiNetworkAndDlnaServersCount(this) && keysEnable.compareAndSet(true, false))
			{
						// The server back button goes up one folder. It shares keysEnable with
						// refresh; UpdateServerFiles releases the flag after the redraw, or
						// ServerFolderSelected does when the path is refused.
						v.startAnimation(AnimationUtils.loadAnimation(
								v.getContext(), res.GetAnimId(v.getContext(), "clicked_anim")));
						ServerFolderSelected(-1);
			}
			else
			{
			if(currentId.equals("serverName"))
			{
				if(!isDLNA) return;
				v.startAnimation(AnimationUtils.loadAnimation(
						v.getContext(), res.GetAnimId(v.getContext(), "clicked_anim")));
				ShowServerList();
			}
			// Tab icons act only in device view, and only for an icon other than the highlighted
			// one. The playlist icon is refused while tracks are checked for adding.
			if(!isDLNA && v.getId()!=lastSelectedView.getId())
			{				
				v.setSelected(true);
				if(currentId.equals("musicNamesContent"))
				{
					mTabHost.setCurrentTab(0);
				}
				else if(currentId.equals("albumContent"))
				{
					mTabHost.setCurrentTab(1);
				}
				else if(currentId.equals("artistContent"))
				{
					mTabHost.setCurrentTab(2);
				}
				else if(currentId.equals("genreContent"))
				{
					mTabHost.setCurrentTab(3);
				}
				else if(currentId.equals("playlistContent"))
				{
					if(ThumbnailAdapter.isChecked())
					{
						v.setSelected(false);
						return;						
					}
					else
					mTabHost.setCurrentTab(4);
				}
				
				lastSelectedView.setSelected(false);
				lastSelectedView = v;
				
			}
			}
			}
			
			
		 }
		}
	  
	}
	 
	
	
	/**
	 * onResume starts the indexing timer and onPause stops it, so the timer pauses together with
	 * the activity.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		dlna.StartIndexingTimer();		
	}
	@Override
	protected void onPause()	
	{		
		super.onPause();
		dlna.stopTimer();		
	}
	
	/**
	 * Detaches the click listeners and drawables of the icons and backgrounds before onDestroy
	 * drops the views. The icon fields are set to null here, and it is called from onDestroy.
	 */
	private void clearImages()
	{
		
		res.unbindDrawables(deviceIcon);
		deviceIcon.setOnClickListener(null);
		deviceIcon=null;

		res.unbindDrawables(serverIcon);
		serverIcon.setOnClickListener(null);
		serverIcon = null;			
		lastSelectedView = null;
		res.unbindDrawables(songImage);
		songImage.setOnClickListener(null);
		playlistImage.setOnClickListener(null);
		res.unbindDrawables(playlistImage);
		playlistImage =null;
		songImage =null;
		
		ImageView img = (ImageView)findViewById(res.GetId(getBaseContext(), "albumContent"));
		img.setOnClickListener(null);
		res.unbindDrawables(img);		
		
		img = (ImageView)findViewById(res.GetId(getBaseContext(), "artistContent"));
		img.setOnClickListener(null);
		res.unbindDrawables(img);
		
		img = (ImageView)findViewById(res.GetId(getBaseContext(), "genreContent"));
		img.setOnClickListener(null);
		res.unbindDrawables(img);
		
		img = (ImageView)findViewById(res.GetId(getBaseContext(), "playlistContent"));
		img.setOnClickListener(null);
		res.unbindDrawables(img);
		res.unbindDrawables(findViewById(res.GetId(getBaseContext(),"top_Title")));
		
		findViewById(res.GetId(getBaseContext(),"ProDVD_Parent")).getBackground().setCallback(null);
		findViewById(res.GetId(getBaseContext(),"ProDVD_Parent")).setBackgroundDrawable(null);
		findViewById(res.GetId(getBaseContext(),"centerContent")).getBackground().setCallback(null);		
		findViewById(res.GetId(getBaseContext(),"centerContent")).setBackgroundDrawable(null);
		if(m_ServerListLayout != null)
		{
			m_ServerListLayout.getBackground().setCallback(null);
			m_ServerListLayout.setBackgroundDrawable(null);
		}
	}
	DlnaServer dlna;
	/**
	 * Tears down in order. First the DLNA helper is destroyed. Then a running listing is asked to
	 * stop, blocking until it acknowledges, followed by 300 ms more. Next fileSearch is told to
	 * stop and unlocked if server view had locked it, and up to 50 waits of 100 ms (5 s) let it
	 * report downloadFinish. Only after that is WrapperDestroy called, and the lists, adapters and
	 * views are released last.
	 */
	@Override
    protected void onDestroy() 
    {
		
		dlna.destroy();
		if(NeedExit == 20)
		{
			ExitFromDownloadFiles();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		clearImages();
		 
		keys=null;
		values=null;
		exts=null;
		durs=null;
		IDS=null;
		mServerDownloadThread= null;
		fileSearch.NeedExit();
		if(isDLNA)fileSearch.tryUnLock();
		int k=50;
		while(!fileSearch.downloadFinish && k>0)
		{
			k--;
			LogManager.writeDebug("Weit-------------");
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		LogManager.writeDebug("@@@@@@@@@@@@@@ Before WrapperDestroy");
		pfplayer.getWrapperObj().WrapperDestroy();
	    LogManager.writeDebug("@@@@@@@@@@@@@@ After WrapperDestroy");
	    fileSearch.destroy();
		fileSearch = null;
 
    	// ThumbnailAdapter keeps its header items and image in static fields, which outlive the
    	// activity, so they are cleared and the bitmap recycled here.
    	ThumbnailAdapter.clearHeaderItems();
	     if(ThumbnailAdapter.image!=null) 
	   	  {
	   		  ThumbnailAdapter.image.recycle();
	   		  ThumbnailAdapter.image = null;
	   	  }
	     
		Collections.fill(m_Artist,null);
		m_Artist.clear();
		
		Collections.fill(m_Genres,null);
		m_Genres.clear();
		Collections.fill(m_FolderList,null);
		m_FolderList.clear();
		Collections.fill(m_ActivePlayList,null);
		m_ActivePlayList.clear();
	
		
		Collections.fill(m_dlna_path,null);
		m_dlna_path.clear();
		
		Collections.fill(serverFolderList,null);
		serverFolderList.clear();
		
		m_AllFiles.clear();
		
		m_Albums.clear();
		m_ServerFiles.clear();
		
		m_AllFiles = null;
		m_Albums=null ;
		m_Artist = null;
		m_Genres = null;
		
		ProDVD_FileSearch.bitmapFactory.inTempStorage=null;
		if(m_PlCont!=null)
		{
			if(m_PlCont.PlaylistNames!=null)
			{
				m_PlCont.PlaylistNames.clear();
				m_PlCont.PlaylistNames = null;
			}
			if(m_PlCont.m_LastSelectedItems!=null)
			{
				m_PlCont.m_LastSelectedItems.clear();
				m_PlCont.m_LastSelectedItems = null;
			}
			m_PlCont.LastPlaylistName=null;
			
			m_PlCont = null;
		}
		
		
		
		m_songsList.removeAllViewsInLayout();
		m_songsList.setAdapter(null);
		m_songsList.destroyDrawingCache();
		m_songsList = null;
		
		m_leftList.removeAllViewsInLayout();
		m_leftList.setAdapter(null);
		m_leftList.destroyDrawingCache();
		m_leftList = null;
		
		m_rightList.removeAllViewsInLayout();
		m_rightList.setAdapter(null);
		m_rightList.destroyDrawingCache();
		m_rightList = null;
		
		
		m_ServerFolderView.removeAllViewsInLayout();
		m_ServerFolderView.setAdapter(null);
		m_ServerFolderView = null;
		
		
		m_ServerFileView.removeAllViewsInLayout();
		m_ServerFileView.setAdapter(null);
		m_ServerFileView = null;
		
		
		m_ServerLists.removeAllViewsInLayout();
		m_ServerLists.setAdapter(null);
		m_ServerLists.destroyDrawingCache();
		m_ServerLists = null;
				
		pathTitle.setText(null);
		pathTitle =null;
		
		m_prDialog=null;
		
		
		m_aIndexAlbumName = null;
		m_FolderList = null;
		
		m_ActivePlayList = null;
		serverFolderList = null;
		m_aFiles = null;
		m_ServerFiles = null;
		m_dlna_path = null;
		
		m_activeTab = null;
		
		m_addPlaylistControl=null;
		m_ServerName.setText(null);
		m_ServerName=null;
		
		
		fileSearch = null;
		
		m_ServerListLayout = null;
		mTabHost.clearAllTabs();
        
        input = null;
        alert = null;
        m_ServerOptions.ServerNames = null;
        m_ServerOptions = null;    
        
        // The server-loading thread checks m_handle for null before sending, so a result arriving
        // after this point is dropped.
        m_handle = null;
		
		res.unbindDrawables(findViewById(res.GetId(getBaseContext(),"ProDVD_Parent")));
		getResources().flushLayoutCache();
		 System.gc();  
         super.onDestroy(); 
    } 
	
	
	Thread mServerDownloadThread;
	
/**
 * Builds the six tabs and initialises the wrapper before any other wrapper call. It then wires the
 * views and lists and reads the local tracks. Last, it loads the server, so the activity opens in
 * server view.
 */
@SuppressWarnings("null")
public void onCreate(Bundle savedInstanceState)
{
     super.onCreate(savedInstanceState);	
     if (vendorKey == 0){
    		LogManager.writeError("Incorrect vendor key.");
    		finish();
    }
     
	 DisplayMetrics metrics = new DisplayMetrics();
	 getWindowManager().getDefaultDisplay().getMetrics(metrics);
	 dlna = new DlnaServer(this,m_handle);
	 // API levels up to Froyo get fixed landscape. Later levels use SENSOR_LANDSCAPE, which allows
	 // either landscape side.
	 if(Build.VERSION.SDK_INT <=Build.VERSION_CODES.FROYO)
		 ProDVD_MusicExplorer.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	     else
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	 setContentView(res.GetLayoutId(getBaseContext(), "prodvd_musicnavigation"));
	
	 LogManager.writeDebug("------------Start Init OnCreate");
	 	setupTabHost();
     // ThumbnailAdapter is configured through static fields shared by every adapter instance, so
     // the media type and typeface are set before any adapter is built.
     ThumbnailAdapter.mediaType = 0;
     
     ThumbnailAdapter.Helvetica = Typeface.createFromAsset(getAssets(), "helvetica.ttf");
    
			// Tab tags are the localized labels, which onTabChanged compares against the same
			// LocalLanguage values. The order of these calls fixes the indices 0 to 5 used by
			// setCurrentTab.
			setupTab(new TextView(this), LocalLanguage.getValue("id_20","Song"),MusicTagTypes.MusicTagTypes_Songs);
			setupTab(new TextView(this), LocalLanguage.getValue("id_21","Album"),MusicTagTypes.MusicTagTypes_Albums);
			setupTab(new TextView(this), LocalLanguage.getValue("id_22","Artist"),MusicTagTypes.MusicTagTypes_Artists);
			setupTab(new TextView(this), LocalLanguage.getValue("id_23","Genre"),MusicTagTypes.MusicTagTypes_Genres);
			setupTab(new TextView(this), LocalLanguage.getValue("id_24","Playlist"),MusicTagTypes.MusicTagTypes_Playlists);
			setupTab(new TextView(this), LocalLanguage.getValue("id_17","Server"),MusicTagTypes.ServerFiles);
		
	
		pathTitle  = (TextView)findViewById(res.GetId(getBaseContext(), "ProDVD_ServerPath"));
	
		// The wrapper is initialised with the core count and the device info before any other
		// wrapper call in this activity.
		pfplayer.getWrapperObj().WrapperInit(SystemInfo.getProcessorCoreCount());
		LogManager.writeDebug("before WrapperSetDeviceInfo ...");
		pfplayer.getWrapperObj().WrapperSetDeviceInfo(SystemInfo.getProcessorCoreCount(),(int)((SystemInfo.readCpuSpeed()/1000)), SystemInfo.CPU_TYPE.ordinal(),DlnaServer.getEnableBackgrounBuffering()?1:0);
		LogManager.writeDebug("after WrapperSetDeviceInfo ");
		pfplayer.getWrapperObj().WrapperSetEnvParams(android.os.Build.MODEL,0,"/data/data/" + getPackageName() + "/lib/");
		
	    m_activeTab = MusicTagTypes.MusicTagTypes_Songs;		
		m_leftList =(ListView)findViewById(res.GetId(getBaseContext(), "ProDVD_leftList"));
		m_rightList =(ListView)findViewById(res.GetId(getBaseContext(), "ProDVD_rightList"));
		m_songsList = (ListView)findViewById(res.GetId(getBaseContext(), "ProDVD_SongsList"));
		
		m_addPlaylistControl = (LinearLayout )findViewById(res.GetId(getBaseContext(), "ProDVD_AddPlaylistControl"));
		
		m_ServerLoading_bar = (ProgressBar)findViewById(res.GetId(getBaseContext(), "ProDVD_ServerLoading_bar"));
		m_ServerLoading_bar.setVisibility(View.INVISIBLE);
		
		ImageView m_exit = (ImageView)findViewById(res.GetId(getBaseContext(), "ProDVD_MusicExit"));
		m_exit.setOnClickListener(this);
	   

		ThumbnailAdapter.setCheckTools(false);
    	
		m_ServerName = (TextView)findViewById(res.GetId(getBaseContext(), "serverName"));
		m_ServerName.setOnClickListener(this);
		
		m_ServerLists =(ListView)findViewById(res.GetId(getBaseContext(), "ProDVD_ServerList"));
		m_ServerLists.setOnItemClickListener(this);
 		m_ServerLists.setTag("SelectServer");
		
 		m_ServerListLayout = (LinearLayout)findViewById(res.GetId(getBaseContext(), "ProDVD_ServerListLayout"));
 		m_ServerListLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					CloseServerListControl();
					
			}
		});
		
		
		
		
		 
		// The server icon starts selected and the local navigation starts hidden, matching the
		// server view that StartLoadingServer opens at the end of onCreate.
		serverIcon = (ImageView )findViewById(res.GetId(getBaseContext(), "oddImage"));
        deviceIcon = (ImageView )findViewById(res.GetId(getBaseContext(), "deviceImage"));
        deviceIcon.setOnClickListener(this);  		
        serverIcon.setOnClickListener(this); 
        serverIcon.setSelected(true);
        
        
        indexingText  = (TextView)findViewById(res.GetId(getBaseContext(), "IndexingText"));
        indexingText.setText(null);
        indexingText.setTextColor(Color.BLACK);
        navigationLinear = (LinearLayout) findViewById(res.GetId(getBaseContext(), "NavigationLinear"));
        navigationLinear.setVisibility(View.GONE);
       
        

				
        
        
    	// do the same for left and right image   	
         ImageView img = (ImageView)findViewById(res.GetId(getBaseContext(), "musicNamesContent"));
         img.setOnClickListener(this);
         
         img.setSelected(true);
        
       
        lastSelectedView = img;
        songImage = img;
        
        
         img = (ImageView)findViewById(res.GetId(getBaseContext(), "albumContent"));
        img.setOnClickListener(this);
        
         img = (ImageView)findViewById(res.GetId(getBaseContext(), "artistContent"));
        img.setOnClickListener(this);
        
         img = (ImageView)findViewById(res.GetId(getBaseContext(), "genreContent"));
        img.setOnClickListener(this);
        
         img = (ImageView)findViewById(res.GetId(getBaseContext(), "playlistContent"));
        img.setOnClickListener(this);
        playlistImage = img;
        
        
		ImageView refeshImage = (ImageView)findViewById(res.GetId(getBaseContext(), "currentFolderRefresh"));
		refeshImage.setOnClickListener(this);
		
		ImageView m_backFolder = (ImageView)findViewById(res.GetId(getBaseContext(), "ProDVD_ServerImagePreviuse"));
		m_backFolder.setOnClickListener(this);
		
		           
        
        if(ThumbnailAdapter.Helvetica!=null)
        {
        	pathTitle.setTypeface(ThumbnailAdapter.Helvetica);
        	m_ServerName.setTypeface(ThumbnailAdapter.Helvetica);
        }
		
		
		m_ServerFolderView = (ListView)findViewById(res.GetId(getBaseContext(), "ProDVD_ServerFolderList"));
        m_ServerFileView  = (ListView)findViewById(res.GetId(getBaseContext(), "ProDVD_ServerFileList"));
        
        
        /* Set the list's click listener */
        m_leftList.setOnItemClickListener(this);
        m_rightList.setOnItemClickListener(this);
        m_songsList.setOnItemClickListener(this);
        
        //Server file list//////
        
        m_ServerFolderView.setOnItemClickListener(this);
        m_ServerFileView.setOnItemClickListener(this);
        
        //end server list
        
       
        calculateSize();
			
			
		ImageButton btnSplitter = (ImageButton)findViewById(res.GetId(getBaseContext(), "Splitter"));
	
		
		// Dragging a splitter widens or narrows the left pane by the touch x offset, which is
		// relative to the splitter. Resizing stops when the pane is below 10% of m_window_width
		// while shrinking, or above 65% (server folders) or 55% (local list) while growing. With a
		// width of 1250 those limits are 125, 812.5 and 687.5 pixels. The listener returns false,
		// so the button's own touch handling still runs.
		OnTouchListener split = new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_MOVE:{
						
						if(isDLNA)
						{
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)m_ServerFolderView.getLayoutParams();
							
							// stop resizing at the panel limits
							if(((event.getX()<=0) && (m_window_width*0.1f)>lp.width) || ((event.getX()>=0 && (m_window_width*0.65f)<lp.width)))
								break;
							lp.width =  (int)(lp.width+event.getX());
							m_ServerFolderView.setLayoutParams(lp);					
						}
						else
						{			
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)m_leftList.getLayoutParams();
						if(((event.getX()<=0) && (m_window_width*0.1f)>lp.width) || ((event.getX()>=0 && (m_window_width*0.55f)<lp.width)))
							break;
						lp.width =  (int)(lp.width+event.getX());
						m_leftList.setLayoutParams(lp);					
						}
						v.setSelected(true);
						break;
					}
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:{
						v.setSelected(false);
					}
				}
				return false;
			}
			
		};
		btnSplitter.setOnTouchListener(split);
		
		ImageButton btnSplitter1 = (ImageButton)findViewById(res.GetId(getBaseContext(), "Splitter1"));
	
		btnSplitter1.setOnTouchListener(split);
       
    	
    	
    	ListItemAdapter.media = null;
    	
      
	    
	    // These tags drive onItemClick and onCreateContextMenu. "left" and "right" pick the list,
	    // and the context menu checks whether the tag ends with "left".
	    m_leftList.setTag("left");
	    m_rightList.setTag("right");
	    m_songsList.setTag("content");
	    
	    m_leftList.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
				
			}        	
        });
	    // A long press on either list opens delete mode; onCreateContextMenu acts only on the
	    // playlist tab.
	    registerForContextMenu(m_leftList); 
	    registerForContextMenu(m_rightList); 
	    
	    isDLNA=false;
			
	    mTabHost.setOnTabChangedListener(this);
	    	
        // The lists must exist before the setCurrentTab calls below, because onTabChanged reads
        // m_AllFiles. fileSearch is handed these same list objects and calls updateFileManager
        // back as it finds files.
        m_AllFiles = new ArrayList<ItemMediaInfo>();
        m_Albums = new ArrayList<AlbumItem>();
        m_Artist = new ArrayList<String>();
        m_FolderList = new ArrayList<String>();
        m_ActivePlayList = new ArrayList<String>();
        m_aFiles = new ArrayList<ItemMediaInfo>();
        m_Genres = new ArrayList<String>();
        m_dlna_path = new ArrayList<String>(); 
        m_ServerFiles = new ArrayList<ItemMediaInfo>();
        serverFolderList = new ArrayList<String>();
        fileSearch = new ProDVD_FileSearch();
        fileSearch.pushMediaList(m_AllFiles);
        fileSearch.setFileType(0);
        fileSearch.setGenresList(m_Genres);
        fileSearch.SetTestAlbumAndArtistArray(m_Artist, m_Albums);
        fileSearch.setOnUpdateFileManager(this);
        fileSearch.setFolderList(m_FolderList);
        m_ServerFileView.setTag("ServerFile"); 
        m_ServerFolderView.setTag("ServerFolder"); 
        
        
       // The tab bar is hidden, and tabs are switched from the icons instead. Switching to 5 and
       // then to 0 makes the switch to tab 0 fire onTabChanged, because TabHost does not report
       // selecting the tab that is already current, which tab 0 is after the first addTab.
       mTabHost.getTabWidget().setVisibility(View.GONE);	
       
       mTabHost.setCurrentTab(5);
   	   mTabHost.setCurrentTab(0);	
       ThumbnailAdapter.b_AddFiles = false;
       
        ThumbnailAdapter.addToPlaylistButton = (Button)findViewById(res.GetId(getBaseContext(), "ProDVD_AddToPlaylist"));
	    // Confirms the playlist bar. In add mode it appends every checked local track to the
	    // selected playlist after the "Add Files" row and unchecks it; a track already in the list
	    // is added as a copy. It then saves the paths from index 1 on, so a header and three
	    // tracks save three paths. In delete mode it removes the checked tracks or deletes the
	    // checked playlists, then saves or redraws to match.
	    ThumbnailAdapter.addToPlaylistButton.setOnClickListener(new OnClickListener()
	    {

			public void onClick(View v) 
			{
				int err=-1;				
				CloseCreatePlayList();
				
			        	 	
				if(!bIsDeleteItems)
				{
					// A list cleared by EditDialogShow has lost its header, so the "Add Files" row
					// is put back at index 0 before any track is added.
					if(m_PlCont.m_LastSelectedItems.size()==0) 
					{
						ItemMediaInfo m_oItemsOptions = new ItemMediaInfo();
						
						m_oItemsOptions.displayName=LocalLanguage.getValue("id_25", "Add Files");  	
						m_oItemsOptions.isCreated=true;
						m_oItemsOptions.isLoading = false;
						m_PlCont.m_LastSelectedItems.add(m_oItemsOptions);
					}
					for ( int j=0; j < m_AllFiles.size();   j++ ) 
			        {
				 	     ItemMediaInfo ii = m_AllFiles.get(j);
				 	    if(ii.isChecked==true)
				 	    {
				 	    	ii.isChecked=false;
				 	    	if(m_PlCont.m_LastSelectedItems.indexOf(ii)<0)
				 	    	{
				 	    		m_PlCont.m_LastSelectedItems.add(ii);
				 	    	}
				 	    	else
				 	    	{
				 	    		ItemMediaInfo m_o = new ItemMediaInfo();
									m_o.isCreated=true;
									m_o.bmp = ii.bmp;
							    	m_o.displayName = ii.displayName;
							    	m_o.artist		=ii.artist;  
							    	m_o.albumName	=ii.albumName;
							    	m_o.duration	=ii.duration; 
							        m_o.genre		=ii.genre;
							        m_o.imagePath	=ii.imagePath; 
							        m_o.isLoading	=ii.isLoading;
							        m_o.fullPath	=ii.fullPath;
							        m_o.isChecked   =false;
				 	    			m_PlCont.m_LastSelectedItems.add(m_o);
				 	    	}
				 	    }
			        }
		  
					
					 							
						  String[] ItemsPaths  = new String[m_PlCont.m_LastSelectedItems.size()-1];
						  for(int Index = 1; m_PlCont.m_LastSelectedItems.size() > Index; Index++)
						  {
							
							  ItemsPaths[Index-1] = m_PlCont.m_LastSelectedItems.get(Index).fullPath;
							  LogManager.writeDebug("-----------------ITEM TEXT ----PATH=:"+ItemsPaths[Index-1]);
						  }
						 
						  err= pfplayer.getWrapperObj().WrapperSavePlaylist(m_PlCont.PlaylistNames.get(m_PlCont.m_aIndexPlayList).getName(), ItemsPaths, ItemsPaths.length);
						  
						  LogManager.writeDebug("-----------------WrapperSavePlaylist------------ "+ err);
						
			        	 
			         mTabHost.setCurrentTab(4);
		         	
					}
				else
				{
					bIsDeleteItems = false;
					if(!bIsLeft)
					{
						
						// Removal walks from index 1, keeping the header. It steps Index back
						// after each removal, so the element that moved into the freed slot is
						// checked too.
						for(int Index = 1; m_PlCont.m_LastSelectedItems.size() > Index; Index++)
						  {
							if(m_PlCont.m_LastSelectedItems.get(Index).isChecked)
							{
								m_PlCont.m_LastSelectedItems.get(Index).isChecked=false;
								m_PlCont.m_LastSelectedItems.remove(Index);						
								Index--;
							}
						  }
						  
						  // The tracks left after the header are saved; if every track was
						  // removed, an empty list is saved.
						  String[] FullPaths  = new String[m_PlCont.m_LastSelectedItems.size()-1];
						  for(int k=0; FullPaths.length > k; k++)
						  {
							  FullPaths[k] = m_PlCont.m_LastSelectedItems.get(k+1).fullPath;
						  }
						 
						  err= pfplayer.getWrapperObj().WrapperSavePlaylist(m_PlCont.PlaylistNames.get(m_PlCont.m_aIndexPlayList).getName(), FullPaths, FullPaths.length);
						  SetPlayListItem();
						  LogManager.writeDebug("-----------------WrapperSavePlaylist------------ "+err);
				                
			      
			         mTabHost.setCurrentTab(4);
					}		
					else
					{
						// Index 0 is the "Create Playlist" row and is never deleted. If the
						// selection now lies past the end, it moves to playlist 1: with [Create,
						// A, B, C], C selected and deleted, index 3 is out of range and A becomes
						// selected. When only the Create row remains, the track list is cleared.
						for(int k= 1 ; k < m_PlCont.PlaylistNames.size() ; k++)
						{
							if(m_PlCont.PlaylistNames.get(k).isChecked())
							{
								pfplayer.getWrapperObj().WrapperDeletePlaylist(m_PlCont.PlaylistNames.get(k).getName());
								m_PlCont.PlaylistNames.remove(k);
								k--;						
								
							}
						}
						
						bIsLeft=false;
						PlayListItemsAdapter.g_isCheck = false;
						if(m_PlCont.m_aIndexPlayList >= m_PlCont.PlaylistNames.size()) m_PlCont.m_aIndexPlayList = 1; 
						m_leftList.setAdapter(new PlayListItemsAdapter(v.getContext(), m_PlCont.PlaylistNames));
						((PlayListItemsAdapter)m_leftList.getAdapter()).setSelectedChanged(m_PlCont.m_aIndexPlayList);
						
						if(m_PlCont.PlaylistNames.size()==1) m_rightList.setAdapter(null);  
						else
							SelectPlaylist(m_PlCont.PlaylistNames.get(m_PlCont.m_aIndexPlayList).getName());

								
					}
						
			}
			}    			
	    	
	    });
	    
	    // The cancel button unchecks the local tracks only when this tag is not "0".
	    ThumbnailAdapter.addToPlaylistButton.setTag("0");//add index
	    ThumbnailAdapter.addToPlaylistButton.setEnabled(false);
	    Button cancelButton = (Button)findViewById(res.GetId(getBaseContext(), "ProDVD_AddToPlaylistCancel"));
	    
	    cancelButton.setText(LocalLanguage.getValue("id_28", "Cancel"));
	    // Closes the bar without saving. In add mode it restores the header row if needed and
	    // returns to the playlist tab. In delete mode it unchecks the tracks, or redraws the
	    // playlist names unchecked, and leaves delete mode.
	    cancelButton.setOnClickListener(new OnClickListener()
	    {

	    	public void onClick(View v) 
	    	{			
	    		CloseCreatePlayList();	
	    		if(!bIsDeleteItems)
	    		{
					if(m_PlCont.m_LastSelectedItems.size() == 0)
					{
						ItemMediaInfo m_oItemsOptions = new ItemMediaInfo();
						m_oItemsOptions.displayName = LocalLanguage.getValue("id_25", "Add Files");  	
						m_oItemsOptions.isCreated = true;
						m_oItemsOptions.isLoading = false;
						m_PlCont.m_LastSelectedItems.add(m_oItemsOptions);
					}
						
					if(!((String)ThumbnailAdapter.addToPlaylistButton.getTag()).equals("0"))
					{
						
						
						for(int k = 0; k < m_AllFiles.size(); k++)
				        {
					 	    ItemMediaInfo ii = m_AllFiles.get(k);
					 	    if(ii.isChecked==true)
					 	     ii.isChecked=false;
					 	    
				        	
				        }
						
			        
					mTabHost.setCurrentTab(4);
					
					}
					else
	    			{
						
						 mTabHost.setCurrentTab(4);					     
				      
					}
	    		}
	    		else
	    		{
	    			bIsDeleteItems=false;
	    	
	    			if(!bIsLeft)
	    			{
	    				
	    				for(int k=0;k<m_PlCont.m_LastSelectedItems.size();k++)
	    				{
							if(m_PlCont.m_LastSelectedItems.get(k).isChecked)
							{
								m_PlCont.m_LastSelectedItems.get(k).isChecked=false;
								
							}
	    				}
	    				mTabHost.setCurrentTab(4);
	    			}
	    			else 
	    			{
							
							m_leftList.setAdapter(new PlayListItemsAdapter(v.getContext(), m_PlCont.PlaylistNames));
							bIsLeft=false;
							PlayListItemsAdapter.g_isCheck = false;
							((PlayListItemsAdapter)m_leftList.getAdapter()).setSelectedChanged(m_PlCont.m_aIndexPlayList);
						
					}
	    		}
	    		
	    	}

	    });
        // Local tracks are read synchronously here and shown on the song tab, since isDLNA is
        // still false at this point.
        getAudioFiles();	  //collecting files which passed to m_AllFiles
        updateFileManager(0);//update local files manager
          
        
		// A negative result from WrapperDLNALoad skips server loading and shows only a toast.
		if(pfplayer.getWrapperObj().WrapperDLNALoad()<0)
		{
			Toast.makeText(this, "can't DLNA load!", Toast.LENGTH_SHORT).show();
		}
		else{
			LogManager.writeDebug("------------End-------------------");
			StartLoadingServer();//loading server is performing if server name tab is opened (server controls is opened on default)
		}
}

	public void SetPlayListItem()//update Playlists in right side list
	{
		m_rightList.setAdapter(new ThumbnailAdapter(this, m_PlCont.m_LastSelectedItems));
		
	}
	
	 /**
	  * Toggles the server list. It asks the wrapper for the server count and names, and passes the
	  * names and uuids to the adapter. Until the user has picked a server once, the current server
	  * is swapped to the top: [A, B, C] with C current becomes [C, B, A], with row 0 highlighted.
	  * With no servers, a message box says so.
	  */
	 private void ShowServerList()//show list of servers
	    {
	    	if(m_ServerListLayout.getVisibility() == View.VISIBLE)
			   {
			    CloseServerListControl();
				return;		
			   }
	    	int k = pfplayer.getWrapperObj().WrapperDLNAGetServersCount();//get Server names  
	    	if(k>0)
	    	{
	    			m_ServerOptions.ServerNames = new String[k];
					String[] manufacter = new String[k];
					String[] ipaddress =new String[k];
					String[] uuid=new String[k];
					pfplayer.getWrapperObj().WrapperDLNAFillServerNames(m_ServerOptions.ServerNames, manufacter, ipaddress,uuid, k);//fill server names
	    			m_ServerLists.setAdapter(new TextAdapter(this, m_ServerOptions.ServerNames,uuid));	    			
	    			
	    			int index = 0;
	    			for(;index<m_ServerOptions.ServerNames.length;index++)
	    			{
	    				if(!m_ServerOptions.ServerNames[index].equalsIgnoreCase(DlnaServer.selectedServerName))continue;
	    				break;
	    			}
	    			
	    			if(!m_ServerOptions.isFirstSelected && index<m_ServerOptions.ServerNames.length && index>0)
					{
	    					String temp = m_ServerOptions.ServerNames[0];
					        m_ServerOptions.ServerNames[0] = m_ServerOptions.ServerNames[index];
					        m_ServerOptions.ServerNames[index] = temp;
					        index = 0;
					}
	    			m_handle.sendEmptyMessage(201);
	    					    			
	    			((TextAdapter)m_ServerLists.getAdapter()).setSelectedChanged(index);
	    			}
	    	else
	    	{		  
				ShowMessageBox(LocalLanguage.getValue("id_14", "No server found."));
				
		    	return; 
	    	}	
	    	
			
	    }
	
	/**
	 * A long press on the playlist tab enters delete mode with the pressed row already checked; no
	 * menu entries are added. Row 0, the Create or Add Files row, is ignored, as is any press
	 * during delete mode. A press in the left list checks playlists, and one in the right list
	 * checks tracks.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo)
    {	
		if(m_ActiveTypeIndex != 4 || bIsDeleteItems) return;
        
		AdapterContextMenuInfo info;
        try {
                info = (AdapterContextMenuInfo) menuInfo;
              } 
        catch (ClassCastException e) {
                  e.printStackTrace();
                  return;
                 }
        if(info.position==0) return;
    	
		 OpenCreatePlayList();
		 ThumbnailAdapter.addToPlaylistButton.setText(LocalLanguage.getValue("id_26", "Delete"));
		 ThumbnailAdapter.addToPlaylistButton.setEnabled(true);	  	
	  	  bIsDeleteItems = true;	  	
	  	  			
		  if(v.getTag().toString().endsWith("left"))
		  {		  	
			  ThumbnailAdapter.setCheckTools(false);
			  
			  bIsLeft = true;
			  PlayListItemsAdapter.g_isCheck=true;
			  PlayListItemsAdapter.nCount=1;
			  m_PlCont.PlaylistNames.get(info.position).setChecked(true);
			  m_leftList.setAdapter(new PlayListItemsAdapter(this, m_PlCont.PlaylistNames));	  				  	
		  }
		  else
		  {		  	  	
			  bIsLeft = false;
			  ThumbnailAdapter.count=1;
			  m_PlCont.m_LastSelectedItems.get(info.position).isChecked=true;
			  m_rightList.setAdapter(new ThumbnailAdapter(this, m_PlCont.m_LastSelectedItems));	  	
		  }
    }
	/**
	 * Menu items for row 0 of a list are refused; the rest go to the default handling.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		 AdapterContextMenuInfo info;
			try {
		            info = (AdapterContextMenuInfo) item.getMenuInfo();
		          } 
		          catch (ClassCastException e) {
		              e.printStackTrace();
		              return false;
		         }
		         if(info.position==0) return false;		         
			     return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * The song tab uses its own single-list content and the server tab uses the server panes. The
	 * album, artist, genre and playlist tabs share ProDVD_idTab1 with its left and right lists.
	 */
	private void setupTab(final View view, final String tag, MusicTagTypes type) {
		
    	TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tag);
    	
    	switch(type)
    	{
    		
    		case MusicTagTypes_Songs:
    			setContent.setContent(res.GetId(getBaseContext(),"ProDVD_idTab2"));
    			
    			break;
    		case ServerFiles:
    			setContent.setContent(res.GetId(getBaseContext(),"idServer"));
    		
    			break;
    		default:
    			setContent.setContent(res.GetId(getBaseContext(),"ProDVD_idTab1"));
    			break;
    			
    	}
    	mTabHost.addTab(setContent);
    }
		
	
	/**
	 * Filters m_AllFiles by the album at m_aIndexAlbums, ignoring case. A name ending in
	 * "<unknown>" becomes an empty string, so it matches tracks whose album field is empty. With
	 * no albums, the right list is cleared. SelectionArtist and SelectionGenres below follow the
	 * same steps for their own field.
	 */
	private void SelectionAlbum()
	{
		
		m_aFiles.clear();
		
		if(m_Albums.size()>0)
		{
			
			 m_aIndexAlbumName = m_Albums.get(m_aIndexAlbums).getAlbumName();
			 if( m_aIndexAlbumName.endsWith("<unknown>")) m_aIndexAlbumName = "";
			
			 for(int k=0;k<m_AllFiles.size();k++)
			 {
				String m_tmp = m_AllFiles.get(k).albumName;
				if(m_aIndexAlbumName.equalsIgnoreCase(m_tmp))
				 {
					m_aFiles.add(m_AllFiles.get(k));				
				 }
			 }
			 
			 UpdateActiveListView();
			 ThumbnailAdapter.isAlbum = true;
		}
		else
		   m_rightList.setAdapter(null);
	}
	
	private void SelectionArtist()
	{
		
		m_aFiles.clear();
		if(m_Artist.size()>0)
		{
			 String mSelectArtist = m_Artist.get(m_aIndexArtists);
			 if( mSelectArtist.endsWith("<unknown>")) mSelectArtist = "";
			 for(int k=0;k<m_AllFiles.size();k++)
			 {
				String m_tmp = m_AllFiles.get(k).artist;
				if(mSelectArtist.equalsIgnoreCase(m_tmp))
				 {
								
					m_aFiles.add(m_AllFiles.get(k));				
				 }
			 }
		 
		 UpdateActiveListView();
		}
		else
		   m_rightList.setAdapter(null);
	}
	
	private void SelectionGenres()
	{
		
		m_aFiles.clear();
		
		if(m_Genres.size()>0)
		{
			 String mSelectGenres = m_Genres.get(m_aIndexGenres);
			 if( mSelectGenres.endsWith("<unknown>")) mSelectGenres = "";
			 for(int k=0;k<m_AllFiles.size();k++)
			 {
				String m_tmp = m_AllFiles.get(k).genre;				
				if(mSelectGenres.equalsIgnoreCase(m_tmp))
				{
								
					m_aFiles.add(m_AllFiles.get(k));				
				}
			 }
		 
			 UpdateActiveListView();
		}
		else
		   m_rightList.setAdapter(null);
	}
	
	/**
	 * Shows m_aFiles in the right list and keeps the scroll position. When m_aFiles is empty, the
	 * right list keeps whatever it showed before.
	 */
	private void UpdateActiveListView()
	{
		if(m_aFiles.size()>0 && m_rightList!=null  )
		{
			 
			 Parcelable state = m_rightList.onSaveInstanceState();
			 ThumbnailAdapter ad = new ThumbnailAdapter(this, m_aFiles);
			 if(ad!=null) 
			 {
				 m_rightList.setAdapter(ad);
				 
			 }
		     m_rightList.onRestoreInstanceState(state);  
		 	
		}
	}
	
	/**
	 * Turns on the check boxes and shows the bar with its button labelled OK; onCreateContextMenu
	 * relabels the button Delete for delete mode.
	 */
	private void OpenCreatePlayList()
	{
		ThumbnailAdapter.setCheckTools(true);	
		m_addPlaylistControl.setVisibility(View.VISIBLE);
		ThumbnailAdapter.addToPlaylistButton.setText(LocalLanguage.getValue("id_9", "OK"));
		 
	}
	
	private void CloseCreatePlayList()
	{
		ThumbnailAdapter.setCheckTools(false);	
		m_addPlaylistControl.setVisibility(View.GONE);		  
		 
	}
	
	/**
	 * Rebuilds m_LastSelectedItems for a stored playlist: the "Add Files" row first, then one
	 * entry per stored path. Each path is matched to the first local track whose path starts with
	 * it, and that track is copied when it is already listed. A count of 0 or less shows the
	 * header alone, and a failed name fill clears the right list.
	 */
	private void SelectPlaylist(String SelectPlaListName)
	{
			LogManager.writeDebug("Begin SelectPlaylist");	
			int ItemCount = pfplayer.getWrapperObj().WrapperGetPlaylistItemsCount(SelectPlaListName);
		    ItemMediaInfo opt = new ItemMediaInfo();						
		   	opt.displayName=LocalLanguage.getValue("id_25","Add Files");		               						   				
		   	opt.isCreated=true;
		   	opt.isLoading = false;
		   	LogManager.writeDebug("  start ---------");
		   	m_PlCont.m_LastSelectedItems.clear();
		   	m_PlCont.m_LastSelectedItems.add(opt);
		   	if(ItemCount <= 0) 
			{
				LogManager.writeDebug("  SelectPlaylist Item Count is Nuull" + ItemCount + "SelectPlaListName "+ SelectPlaListName);
				m_rightList.setAdapter(new ThumbnailAdapter(this, m_PlCont.m_LastSelectedItems)); 
			}
			else
			{
				String[] ItemsName  = new String[ItemCount];
				int err= pfplayer.getWrapperObj().WrapperFillPlaylistItemsName(SelectPlaListName, ItemsName, ItemCount);		                
				if(0 <= err) 
			    {
					for (int k=0 ; k < ItemCount ; k++)
					{
						boolean matched = false;
						for(int j=0; j < m_AllFiles.size(); j++)
					        {
						 	     ItemMediaInfo ii = m_AllFiles.get(j);
						 	    if(ii.fullPath.startsWith(ItemsName[k]))
						 	    {
						 	    	matched = true;
						 	    	if(m_PlCont.m_LastSelectedItems.indexOf(ii)<0)
						 	    	{
						 	    		m_PlCont.m_LastSelectedItems.add(ii);		                  				 	    
								    }
						 	    	else
						 	    	{
									ItemMediaInfo m_o = new ItemMediaInfo();
										m_o.isCreated=true;
										m_o.bmp = ii.bmp;
								    	m_o.displayName = ii.displayName;
								    	m_o.artist		=ii.artist;  
								    	m_o.albumName	=ii.albumName;
								    	m_o.duration	=ii.duration; 
								        m_o.genre		=ii.genre;
								        m_o.imagePath	=ii.imagePath;
								        m_o.isLoading	=ii.isLoading;
								        m_o.fullPath	=ii.fullPath;
								        m_o.isChecked = false;
						 	    		m_PlCont.m_LastSelectedItems.add(m_o);		                  				 	    
								    }
						 	    	break;
						 	    }
					        }
						// A path with no local match gets its own entry. For example, a stored
						// "/sdcard/Music/a.mp3" that is not among the local tracks and is missing
						// on disk becomes an entry named "a.mp3" with duration -10. A path whose
						// only "/" is its first character, or that has none, gets no display name.
						if(!matched)
						{
							ItemMediaInfo unmatched = new ItemMediaInfo();						
							unmatched.fullPath=ItemsName[k];
							if(unmatched.fullPath.lastIndexOf("/")>0)
								unmatched.displayName = unmatched.fullPath.substring(unmatched.fullPath.lastIndexOf("/")+1);
							try{
								File f = new File(unmatched.fullPath);
								if(!f.exists()) unmatched.duration = -10;
							}catch(Exception e)
							{
								e.printStackTrace();
								unmatched.duration = -10;
							}
							m_PlCont.m_LastSelectedItems.add(unmatched);
							unmatched.isCreated=true;
							unmatched.isLoading = false;
						}
						
					}
			    
					m_rightList.setAdapter(new ThumbnailAdapter(this, m_PlCont.m_LastSelectedItems)); 
					LogManager.writeDebug("End SelectPlaylist");	    
			    }
				else 
				{
					LogManager.writeDebug("  WrapperFillPlaylistItemsName is small from 0");
				    m_rightList.setAdapter(null);
				}
			}
		
	}	
	MusicTagTypes m_activeTab;
	
   
    
	/**
	 * Chooses the list the player walks through and starts the player with the path and position.
	 * Album, artist and genre tabs pass m_aFiles, the song tab passes m_AllFiles, and server view
	 * passes m_ServerFiles. These lists and fileSearch are handed over through static fields of
	 * the player class.
	 */
	public  void StartActivity(String filePath, int position) 
	 {
		if(isDLNA) playerMediaState = MediaState.DLNA_AUDIO;
		else playerMediaState = MediaState.LOCAL_AUDIO;
	    Intent intent = new Intent(this, ProDVD_SmartMobileAudioPlayer.class);
	    ProDVD_SmartMobileAudioPlayer.vendorKey = 1; 
		if(!isDLNA)
		{
			if(m_ActiveTypeIndex == 0) 
				ProDVD_SmartMobileAudioPlayer.mediaItemsInfo = m_AllFiles;
			if(m_ActiveTypeIndex==4)
			{
				// On the playlist tab, the header row is dropped by copying the tracks into
				// m_aFiles, so the clicked row is shifted down by one: row 3 becomes index 2.
				position--;
				m_aFiles.clear();
				for(int k=1;k<m_PlCont.m_LastSelectedItems.size();k++)
	 	    	{
					m_aFiles.add(m_PlCont.m_LastSelectedItems.get(k));
	 	    	}
				ProDVD_SmartMobileAudioPlayer.mediaItemsInfo = m_aFiles;
			}
			if(m_ActiveTypeIndex==2 || m_ActiveTypeIndex==3 || m_ActiveTypeIndex==1) 
				ProDVD_SmartMobileAudioPlayer.mediaItemsInfo = m_aFiles;
			playerMediaState = MediaState.LOCAL_AUDIO;
		}
		else
			ProDVD_SmartMobileAudioPlayer.mediaItemsInfo = m_ServerFiles;
	    intent.putExtra("m_path", filePath);
	    intent.putExtra("m_isDVD", playerMediaState);
	    intent.putExtra("GetCurrentRotation", getRequestedOrientation());
	    LogManager.writeDebug("position  === "+position+"m_ActiveTypeIndex + "+m_ActiveTypeIndex);
	    intent.putExtra("m_ActiveIndex", position);
	    LogManager.writeDebug("before Set Start Path="+filePath);
	    ProDVD_SmartMobileAudioPlayer.m_LocalSearch =fileSearch;
	    startActivity(intent);
	    LogManager.writeDebug("After set Start Path");
	 }
	
	/**
	 * Asks for a new playlist name, prefilled with ShowText. A name equal to an existing one,
	 * ignoring case, shows a toast and reopens the dialog with that name. Otherwise the playlist
	 * is added, selected and saved empty, and its track list is cleared. The song tab then opens
	 * with the check bar, so tracks can be picked for the add button. Back and search are
	 * consumed.
	 */
	private void EditDialogShow(String ShowText)
	{
		 alert = new AlertDialog.Builder(this);
		 alert.setOnKeyListener(new Dialog.OnKeyListener() {
	 			
	 			
	 			public boolean onKey(DialogInterface dialog, int keyCode,
	 					KeyEvent event) {
	 				if(keyCode==KeyEvent.KEYCODE_SEARCH || keyCode==KeyEvent.KEYCODE_BACK) return true;
	 				return false;
	 			}
	 		});
		 
	     input = new EditText(this);
	     input.setSingleLine();
	     alert.setView(input);
	     input.setText(ShowText);
	     alert.setTitle(LocalLanguage.getValue("id_29", "New Playlist"));
	        alert.setNeutralButton(LocalLanguage.getValue("id_9","OK"),new DialogInterface.OnClickListener(){
	        String playlistName = "";    	
	        public void onClick(DialogInterface dialog, int whichButton) 
	    	{ 
	    		playlistName = input.getText().toString();
	    		for(int k=0 ; k<m_PlCont.PlaylistNames.size() ; k++)
	    		{						
	    			if (m_PlCont.PlaylistNames.get(k).getName().equalsIgnoreCase(playlistName))
	    			{
	    			  
	    		      Toast.makeText(input.getContext(), LocalLanguage.getValue("id_27", "this name already used. Please, choose another name."), Toast.LENGTH_SHORT).show();	    				
	    			   EditDialogShow(playlistName);
	    			   return ;
	    		    }
	    		 }
	    		 
                 ItemsPlayList item = new ItemsPlayList();
	    		 item.setName(playlistName);	        	    		
	    		 m_PlCont.PlaylistNames.add(item);
	    		 m_PlCont.m_aIndexPlayList = m_PlCont.PlaylistNames.size()-1;
	    		
	    		 String []files = new String[1];
	    		 pfplayer.getWrapperObj().WrapperSavePlaylist(playlistName,files,0); 
				 m_PlCont.m_LastSelectedItems.clear();
			
				 OpenCreatePlayList();
				 mTabHost.setCurrentTab(0);
				dialog.dismiss();
				
	    	}
	    });
	    alert.setNegativeButton(LocalLanguage.getValue("id_28", "Cancel"),new DialogInterface.OnClickListener(){
	    	
	    public void onClick(DialogInterface dialog, int whichButton) 
	        {	  
	    		dialog.cancel();
	        }	  
	    });
	    
	       alert.show();
	       input.setFocusable(true);
	}
	
	 /**
	  * Every list view reports here. Tags are compared with ==, which matches because they were
	  * set from the same string literals, and Java interns literals. Nothing happens in delete
	  * mode.
	  */
	 public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		
		 if(!bIsDeleteItems )
		 {
			 
			if(parent.getTag()=="SelectServer")
			{
				CloseServerListControl();
    			// Only a different server is loaded. Clearing the loaded flag lets
    			// StartLoadingServer run again, and isFirstSelected stops ShowServerList from
    			// reordering the names afterwards.
    			if(!DlnaServer.selectedServerName.equals(m_ServerOptions.ServerNames[position]))
					{
					 		DlnaServer.selectedServerName = m_ServerOptions.ServerNames[position];
					 		dlna.setServerLoaded(false);
					 		StartLoadingServer();
					 		
				    	   m_ServerOptions.isFirstSelected = true;
					}	    		
			}
			else if(isDLNA)
			{
				if(parent.getTag()=="ServerFile")
				{
					if(m_ServerFiles.size() > 0)
				   {
					 StartActivity(m_ServerFiles.get(position).fullPath, position);
				   }
				}
				else if(parent.getTag()=="ServerFolder")
				{
					 // Clicking the folder that is already chosen does nothing.
					 if(indexServerFolder != position) 
							ServerFolderSelected(position);	
					
				}
				
			}
			else
			{
			
			String tag = (String)parent.getTag();
				LogManager.writeDebug("--------Tag Info -----"+tag);
		    if(m_ActiveTypeIndex == 0) //simple files
		    {
		        StartActivity(m_AllFiles.get(position).fullPath, position);
		    }
		    else //other tabs
		    {
		        if (tag.equals("left"))
		    	{	
		    		if(m_ActiveTypeIndex == 4)//Play List
		    		{
		    	     // Row 0 of the playlist names is Create Playlist, so the dialog is prefilled
		    	     // with the first free default name, numbered with three digits from 001 to
		    	     // 999. With "My Playlist 001" and "My Playlist 002" taken, it offers "My
		    	     // Playlist 003". This check is case-sensitive, while the dialog checks again
		    	     // ignoring case. If all 999 names are taken, no dialog opens.
		    	     if(position==0)
			    	 {
			    		 // pick the first free default playlist name
			    		 for(int k=1;k<1000;k++)
			    		 {
			    			 String addText =LocalLanguage.getValue("id_30", "My Playlist")+" "; 
			    			 if(k<10) addText += "00"+k;
			    			 else if(k<100) addText += "0"+k;
			    			 else addText += k;
			    			 boolean taken = false;
			    			 for(int i=0;i<m_PlCont.PlaylistNames.size();i++)
			    			 {
			    				 if(m_PlCont.PlaylistNames.get(i).getName().equals(addText))
			    				 {
			    					 taken = true;
			    					 break;
			    				 }
			    			 }
			    			 if(!taken)
			    			 {
			    				EditDialogShow(addText);
			    				break;
			    			 }
			    		 }
			                					    	                       
			    	 }
			    	 else
			    	 {
			    		 SelectPlaylist(m_PlCont.PlaylistNames.get(position).getName());
			    		 
			    		 m_PlCont.m_aIndexPlayList = position;
			    		 ((PlayListItemsAdapter)m_leftList.getAdapter()).setSelectedChanged(m_PlCont.m_aIndexPlayList);	
			    		 
			         } 
		    		}
			    	    else if(m_ActiveTypeIndex == 3)//genres tab
			    		 {							 
					 		 m_aIndexGenres = position;
							 ((TextItemsAdapter)m_leftList.getAdapter()).setSelectedChanged(m_aIndexGenres);
							 SelectionGenres();
							 
					 	 }
			         else if(m_ActiveTypeIndex == 2) //artist tab
					    {
							 m_aIndexArtists = position;
							 ((TextItemsAdapter)m_leftList.getAdapter()).setSelectedChanged(position);
							 SelectionArtist();
					 	 
					 	 }
			    		 else if(m_ActiveTypeIndex == 1)//albums tab
			        	 {		        		 
			        		 // The album tab ignores a click on the album already selected, while
			        		 // the artist and genre branches above refilter on every click.
			        		 if(m_aIndexAlbums!=position)
			        		 {
			        			 m_aIndexAlbums = position;
			        			 ((AlbumsAdapter )m_leftList.getAdapter()).setPosition(m_aIndexAlbums) ;
			        		
								 SelectionAlbum();				 
							 }
					 	 }
					}  
					else if(tag.equals("right"))
					{
						 if(m_ActiveTypeIndex == 4)//Play List
						 {
							 // Row 0 of a playlist's tracks is Add Files. It opens the song tab
							 // with the check bar, so tracks can be added with the bar's button.
							 if(position==0) 
							 { 
								 mTabHost.setCurrentTab(0);
								 OpenCreatePlayList();						
							 }//start playing from playlist selected
							 else
							 {
								 StartActivity(m_PlCont.m_LastSelectedItems.get(position).fullPath,position);
		       			 	} 
						 }
						 else if(m_ActiveTypeIndex == 1 || m_ActiveTypeIndex == 3 || m_ActiveTypeIndex == 2 )//start albums
						 {
							 StartActivity(m_aFiles.get(position).fullPath,position);
						 } 
					 }
					
					
					       
					  }
					
				}
			 
			}
		 }
		
	
	
	/**
	 * Redraws the local lists for the current tab (type 0) or the server file pane (type 1). Type
	 * 0 is ignored in server view, and local redraws are skipped during delete mode, so checked
	 * rows stay as they are. The progress dialog is dismissed once local tracks exist.
	 */
	public void updateFileManager(int type)//type=0 for Local list and type=1 for DLNA list
	{
		if((m_prDialog!=null && m_prDialog.isShowing()) && m_AllFiles.size() > 0)
			m_prDialog.dismiss();//stop progress message
		
		if(isDLNA && type==0 ) 
		{
			
		  return ;
		 }
		if(type==1)
		{
		  ServerUpdateActiveFolder();
		 
		 
		}
		else if(!bIsLeft && !bIsDeleteItems)// if list is not changed update information
		{
			
			
	        if(m_ActiveTypeIndex == 0)
	        {
	        	if(m_songsList!=null)
	            {
	        		// A new adapter is set on each call, and the first visible row is restored, so
	        		// files added by fileSearch do not scroll the list back to the top.
	        		int currentPosition = m_songsList.getFirstVisiblePosition();
	        		m_adapter = new ThumbnailAdapter(this, m_AllFiles);
	
			    	    m_songsList.setAdapter(m_adapter );
			    	    m_songsList.setSelection(currentPosition);
	            }
	        }
	        
	        else if(m_ActiveTypeIndex == 1)
	        {
	        	if(m_Albums.size()>0)
	            {
					LogManager.writeDebug("TEst1");
	            	// The album is found again by name, because fileSearch may have added albums
	            	// and shifted the indices. The first call, which still has "NULL", selects
	            	// album 0.
	            	if(m_aIndexAlbumName.equals("NULL"))
	            	 {
	            		m_aIndexAlbumName = m_Albums.get(0).getAlbumName();
	            		m_aIndexAlbums=0;
	            	 }
					LogManager.writeDebug("TEst2 ");
	            	for(int k=0;k<m_Albums.size();k++)
	        		 {	                		 
	                	if(m_Albums.get(k).getAlbumName().equals(m_aIndexAlbumName)|| m_Albums.get(k).getAlbumName().equals(m_aIndexAlbumName))
	                    {
	                		m_aIndexAlbums = k;
	                		 break;
	                	}
	        		 }
					LogManager.writeDebug("TEst 3 ");
					LogManager.writeDebug("Size is "+m_Albums.size() );
					AlbumsAdapter m_a = new AlbumsAdapter(this, m_Albums);
					Parcelable state = m_leftList.onSaveInstanceState();
					m_leftList.setAdapter(m_a);
					m_a.setPosition(m_aIndexAlbums);	        	
				    m_leftList.onRestoreInstanceState(state);   
               
					SelectionAlbum();
	           }
	            else LogManager.writeDebug("Album Size is Null");
	          
	        }
	        else if(m_ActiveTypeIndex == 2)
	        {
	        	if(m_Artist.size()>0)
	            {
	        		String txt = "";
	        		// The chosen artist is remembered by name before sorting, since the sort can
	        		// move it. With no earlier choice (-1), the first artist is selected after
	        		// sorting.
	        		if(m_aIndexArtists>=0)
	        			txt = m_Artist.get(m_aIndexArtists);
	        		
	        		
	        		try{
						synchronized (m_Artist) {
							 Collections.sort(m_Artist);
		            		 
						}//end Synchronized
	        			}
						catch(ArrayIndexOutOfBoundsException exm){
							exm.printStackTrace();
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
						
						// The previous selection is found again after sorting, in the sort's
						// (case-sensitive) order. The comparator returns -1 for a null or blank
						// first argument, and a name that is not found leaves a negative index.
						if(m_aIndexArtists>=0)
							m_aIndexArtists = Collections.binarySearch(m_Artist, txt, new Comparator<String>() {            
					       
		                    public int compare(String object1, String object2) 
							{
								if(object1!=null && !object1.trim().equals(""))
									return object1.compareTo(object2);
								return -1;
							}
		            		
		            });	 
						else
							m_aIndexArtists = 0;
		                	
		            
	        		
	        		// The adapter gets an array copy of the sorted names, and the tracks are
	        		// filtered again for the restored selection.
	        		TextItemsAdapter m_a = new TextItemsAdapter(this, m_Artist.toArray());
	        		Parcelable state = m_leftList.onSaveInstanceState();
					m_leftList.setAdapter(m_a);
					m_a.setSelectedChanged(m_aIndexArtists);
					m_leftList.onRestoreInstanceState(state);	        		
					SelectionArtist();
	            }
	        }
	        else if(m_ActiveTypeIndex == 3)
	        {
	        	if(m_Genres.size()>0)
	            {
	        		// Genres follow the same steps as artists: remember the name, sort, then find
	        		// the name again by binary search, or take index 0 when nothing was chosen.
	        		String txt = "";
	        		if(m_aIndexGenres>=0)
	        			 txt = m_Genres.get(m_aIndexGenres);
	        		
	        		try{
						synchronized (m_Genres) {
							
							 Collections.sort(m_Genres);
		            		 
						}//end Synchronized
	        			}
						catch(ArrayIndexOutOfBoundsException exm){
							exm.printStackTrace();
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
						if(m_aIndexGenres>=0)
							m_aIndexGenres = Collections.binarySearch(m_Genres, txt, new Comparator<String>() {            
		                    public int compare(String object1, String object2) 
							{
								if(object1!=null && !object1.trim().equals(""))
									return object1.compareTo(object2);
								return -1;
							}
		                		
		                 });	
						else
							m_aIndexGenres = 0;
		                	
		                
					
	        		TextItemsAdapter m_a = new TextItemsAdapter(this, m_Genres.toArray());
	        		Parcelable state = m_leftList.onSaveInstanceState();
					m_leftList.setAdapter(m_a);
					m_a.setSelectedChanged(m_aIndexGenres);
					m_leftList.onRestoreInstanceState(state);	        		
					SelectionGenres();
	            }
	        }
		}
		
    }
	
	
	/**
	 * Called by fileSearch when a search ends; only type 0 shows the completion toast.
	 */
	public void SearchFileManagerFinish(int type)
	{
		if (m_prDialog!=null && m_prDialog.isShowing())//stop progress message
			m_prDialog.dismiss();
		if(type == 0 ) Toast.makeText(this, LocalLanguage.getValue("id_18","Search completed."), Toast.LENGTH_SHORT).show();
	}
	 
	
		/**
		 * Tab ids are the localized labels from setupTab. During delete mode the playlist tab is
		 * forced back. Otherwise both lists are cleared and the chosen tab is filled, with the
		 * matching icon highlighted for the song and playlist tabs.
		 */
		public void onTabChanged(String tabId)
		{
			LogManager.writeDebug("  ---!"+tabId);
			if(bIsDeleteItems) 
			{
				 mTabHost.setCurrentTab(4);
				return;
			}
				m_leftList.setAdapter(null);
				m_rightList.setAdapter(null);
				ThumbnailAdapter.b_AddFiles=false;
				if(tabId.equals(LocalLanguage.getValue("id_20","Song") ))
				{
					
					
					if(!songImage.isSelected())
					{
						lastSelectedView.setSelected(false);	
						songImage.setSelected(true);
						lastSelectedView = songImage;
					}
					

					m_ActiveTypeIndex =0;
					 m_activeTab = MusicTagTypes.MusicTagTypes_Songs;

					 if(m_AllFiles.size()!=0)
						 updateFileManager(0);
				}
				else if(tabId.equals(LocalLanguage.getValue("id_24","Playlist")))
				{
					// The playlist tab is refused while tracks are checked for adding, and the tab
					// switches back to the current one.
					if(ThumbnailAdapter.isChecked())
					{
						 mTabHost.setCurrentTab(m_ActiveTypeIndex);			        		
				     	return;
					}
					
					if(!playlistImage.isSelected())
					{
						lastSelectedView.setSelected(false);	
						playlistImage.setSelected(true);
						lastSelectedView = playlistImage;
					}
					
			        m_ActiveTypeIndex = 4;
			        ThumbnailAdapter.b_AddFiles = true;
			        
			        m_activeTab = MusicTagTypes.MusicTagTypes_Playlists; 
			        // Playlist names are read on the first visit. A negative count leaves m_PlCont
			        // null, so the next visit tries again. A count of 0 gives only the Create
			        // Playlist row, with no playlist selected. Otherwise the names are sorted and
			        // placed after the Create row, and playlist 1 is selected: stored [Rock, Jazz]
			        // gives [Create, Jazz, Rock] with Jazz shown.
			        if(m_PlCont==null)
		       		{
		        		int playlistCount = pfplayer.getWrapperObj().WrapperGetPlaylistsCount();
		     		   if(playlistCount<0)
		     		   {
		     			   m_leftList.setAdapter(null); 
		     			   LogManager.writeDebug("Error getting Playloist count"+ playlistCount);
		     			   return;
		     		   }
		     		   else
		     		   {
		     			  
		     			   m_PlCont = new PlaylistOptions();
		     			   m_PlCont.m_LastSelectedItems = new ArrayList<ItemMediaInfo>();
		     			   if(playlistCount==0)
				  		   {
		     				   m_PlCont.PlaylistNames = new ArrayList<ItemsPlayList>();
		     				   ItemsPlayList m_item = new ItemsPlayList();
				  		       m_item.setName(LocalLanguage.getValue("id_31", "Create Playlist"));				  			
				  		       m_PlCont.PlaylistNames.add(m_item);
				  		       m_leftList.setAdapter(new PlayListItemsAdapter(this, m_PlCont.PlaylistNames)); 		       
			  		        return;
				  		   
				  		   }									 	   
		     			  String[] playlistsNames=new String[playlistCount];
			  			  pfplayer.getWrapperObj().WrapperFillPlaylistsName(playlistsNames, playlistCount);
			  			   Arrays.sort(playlistsNames);
							 m_PlCont.PlaylistNames = new ArrayList<ItemsPlayList>();
							 ItemsPlayList m_item = new ItemsPlayList();
							 m_item.setName(LocalLanguage.getValue("id_31", "Create Playlist"));
							 m_PlCont.PlaylistNames.add(m_item);
							 for(int k=0 ;k<playlistCount; k++)
							{
								 m_item = new ItemsPlayList();
								m_item.setName(playlistsNames[k]);
								LogManager.writeDebug("----------------------"+m_item.getName()+"------------");
						    	m_PlCont.PlaylistNames.add(m_item);
						    	
							}
							  
							 
							m_PlCont.m_aIndexPlayList = 1;
							SelectPlaylist(m_PlCont.PlaylistNames.get(1).getName());
						   
		     		   }
		        			
		       		}	
					
					m_leftList.setAdapter(new PlayListItemsAdapter(this, m_PlCont.PlaylistNames));

				    if(m_PlCont.m_LastSelectedItems.size() == 0)  m_rightList.setAdapter(null); 
				    else m_rightList.setAdapter(new ThumbnailAdapter(this, m_PlCont.m_LastSelectedItems));								    

					 
					
					if(m_PlCont.m_aIndexPlayList >=0) ((PlayListItemsAdapter)m_leftList.getAdapter()).setSelectedChanged(m_PlCont.m_aIndexPlayList);

				}
				else if(tabId.equals(LocalLanguage.getValue("id_21","Album")))
				{
					 m_ActiveTypeIndex = 1;
					 
					
					 m_activeTab = MusicTagTypes.MusicTagTypes_Albums;
					
					updateFileManager(0);
					
				    LogManager.writeDebug("End Add Album");
				    
				}
				else if(tabId.equals(LocalLanguage.getValue("id_22","Artist")))
				{
					 m_ActiveTypeIndex = 2;
				
					 m_activeTab = MusicTagTypes.MusicTagTypes_Artists;
					 
					updateFileManager(0);
				}
				else if(tabId.equals(LocalLanguage.getValue("id_23","Genre")))
				{
					 
					 m_ActiveTypeIndex = 3;
					
					m_activeTab = MusicTagTypes.MusicTagTypes_Genres;
					
					updateFileManager(0);
				}
				else
				{
				if(tabId.equals(LocalLanguage.getValue("id_17","Server")))
				{
					// The server tab redraws the server files only when there are some; the rest
					// of server view is driven by the listing messages.
					m_activeTab = MusicTagTypes.ServerFiles;
					
        			 ThumbnailAdapter ad = null;
        			 Parcelable state = null;       			 
        			 if(m_ServerFiles!=null && m_ServerFiles.size()>0)
        			 {
        				 ad = new ThumbnailAdapter(this, m_ServerFiles);
   	        			 state = m_ServerFileView.onSaveInstanceState();
   	        		     if(ad!=null) m_ServerFileView.setAdapter(ad);   
   	        		     m_ServerFileView.onRestoreInstanceState(state);  
   	        		     ThumbnailAdapter.isAlbum = true;
        			 }
					 
				}
				LogManager.writeDebug("  ---"+m_AllFiles.size());
				}
			
		}
		 
		 private final static String CONTENTDIR = "members";
			  Uri makeGenreUri(String genreId) {
			        return Uri.parse(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI.toString() + "/" +genreId + "/" + CONTENTDIR);
			  }
			   
			  /**
			   * Reads local tracks through MediaStore genres: first a map of genre id to name,
			   * then the members of each genre. A track therefore appears only if it belongs to a
			   * genre, and once for each genre it belongs to. Its parent folder is added to
			   * m_FolderList, so "/sdcard/Music/a.mp3" adds "/sdcard/Music". A failing genre query
			   * ends the method with no tracks, and managedQuery ties the cursors to the
			   * activity's lifecycle.
			   */
			  private void getAudioFiles()
			   {
				  
			    	String GENRE_NAME = MediaStore.Audio.Genres.NAME;
			    	
			    	 
			    	//0. Genre info
			    	String genreProjection[] = { MediaStore.Audio.Genres._ID, GENRE_NAME };
			    	Cursor c;
			    	try{
			    	c = managedQuery(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreProjection, null, null, null);
				    if ( c == null )
				    return;
			    	}catch (Exception e){
			    		e.printStackTrace();
			    		return;}
				   
				    HashMap<String, String> genreIdMap = new HashMap<String, String>();    
				    
				    // On an empty cursor, isAfterLast is already true, so the loop does not run.
				    c.moveToFirst();
				    
				    while (!c.isAfterLast()) {
				     
				        genreIdMap.put(c.getString(0), c.getString(1));
				        c.moveToNext();
				    }
				    
				    
				    // 1. Genre member
				    for (String genreId : genreIdMap.keySet()) {
				        Cursor cur =  managedQuery(makeGenreUri(genreId), null, null, null, null);
				          if (cur == null)
				        	 continue;
				         // Column indices are looked up by name on each members cursor, and a
				         // genre with no members is skipped before any row is read.
				         int durationIndex = cur.getColumnIndex(MediaStore.Audio.Media.DURATION); 
				         int albumIndex = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
				         int artistIndex = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);	
				         int pathIndex = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
				         int titleIndex = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
				         if(cur.getCount() == 0) 
				        	 continue;
				         String GenreName = genreIdMap.get(genreId);
				         if(GenreName.trim().endsWith("<unknown>")) GenreName = "";
				         if(cur.moveToFirst())
				         do {
				            ItemMediaInfo track = new ItemMediaInfo();
				            track.albumName = cur.getString(albumIndex);
				            track.artist=cur.getString(artistIndex);
				            track.displayName=cur.getString(titleIndex);
				            track.fullPath=cur.getString(pathIndex);
							
				            track.genre = GenreName;						          
				            track.setDuration(cur.getLong(durationIndex));	
							track.isCreated = false;	            				  						
							
							String mPath = track.fullPath.substring(0, track.fullPath.lastIndexOf("/"));
							if(m_FolderList !=null && m_FolderList.indexOf(mPath)<0)
								m_FolderList.add(mPath);
							m_AllFiles.add(track);
				        } while (cur.moveToNext());
				    }
			        
			   }
}
