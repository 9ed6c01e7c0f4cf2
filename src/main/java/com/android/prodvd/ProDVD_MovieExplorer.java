/*
 * Browses videos from two sources: local files read from the MediaStore, shown as a flat list or
 * grouped by parent folder, and a DLNA server whose folders and video items are fetched in batches
 * through the pfplayer wrapper. Server listings run partly on worker threads, which post numbered
 * messages to the handle Handler so that every view change happens on the main thread. dlnaPath
 * holds the current server path and is also the lock for NeedExit, the handshake that lets a new
 * navigation stop a running download and wait for it. Choosing a file builds an intent for
 * ProDVD_SmartMobileMoviePlayer and hands over the matching item list through a static field; a
 * server path is first opened on a background thread. onDestroy stops both loaders, destroys the
 * native wrapper and drops nearly all state.
 */
package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.prodvd.adapters.ListItemAdapter;
import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.adapters.TextItemsAdapter;
import com.android.prodvd.adapters.ThumbnailAdapter;
import com.android.prodvd.enums.MusicTagTypes;
import com.android.prodvd.interfaces.SearchFileManagerLitsener;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.utils.Comparators;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.SystemInfo;
import com.android.prodvd.utils.res;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One object serves four roles: the callback for the local file search (updateFileManager,
 * SearchFileManagerFinish), the item-click listener for every list, the tab listener and the click
 * listener for every button. Each is dispatched by view tag or by resource entry name rather than
 * by separate listener objects.
 */
public class ProDVD_MovieExplorer extends Activity implements
		SearchFileManagerLitsener, OnItemClickListener, OnTabChangeListener,
		OnClickListener {

	// Searching file manager.
	ProDVD_FileSearch fileSearch = null;

	// List View contains all movies.
	ListView m_VideoList = null;

	// List View contains movies by specified folder.
	ListView m_ChangeListView = null;

	// Contains all files information.
	List<ItemMediaInfo> allFilesMediaInfo = null;

	// Contains all files from server.
	List<ItemMediaInfo> serverFiles = null;

	// Contains all files of selected folder.
	List<ItemMediaInfo> selectedFolder = null;

	// Contains all folders.
	ArrayList<String> folderList = null;

	// Contains all folders from server.
	ArrayList<String> serverFolderList = null;

	// List View contains all folders.
	ListView folderListView = null;

	// List View contains all server folders.
	ListView serverFolderView = null;

	// List View contains all server files.
	ListView serverFileView = null;

	/**
	 * Index into serverFolderList of the folder last opened, or -1 for the current level itself.
	 * Message 23 uses it to choose between relisting the path and reopening that folder, and
	 * updateServerFolders uses it to highlight a row.
	 */
	int currentServerFolderIndex = 0;
	// Current server path.
	List<String> dlnaPath = null;

	// Tab host for list, folder and server views.
	private TabHost mTabHost;

	// Names of server items.
	String[] values;

	// Ids of server items.
	String[] IDS;

	// Index of elements type.
	// Folder or File
	int[] keys;

	// Duration of files.
	long[] durs;

	// Index of file type.
	// Video, Music, Image.
	int[] exts;

	// Active local tab: 0 - list, 1 - folders.
	int activeType = 0;

	/**
	 * Sent to the player as "m_isDVD"; StartActivity sets it again from isDLNA before each launch.
	 */
	int playerMediaState = MediaState.LOCAL_VIDEO;

	// flag, setting true if roow is Server items
	boolean isDLNA = false;

	// Selection item on folderList.
	int m_aFolderIndex = -1;

	// Set to -1 when the last server folder was removed from the path.
	int serverFolderExit = 0;

	// Intent for movie player
	Intent StartForPlaying = null;

	/**
	 * Fetches the batches after the first one. SearchFromServer starts it only when the first
	 * batch did not cover the whole child count.
	 */
	Thread mServerDownloadThread;

	/**
	 * initServerSearch makes it visible; message 21, or SearchFromServer when it finishes on the
	 * main thread, hides it again.
	 */
	ProgressBar serverProgressBar = null;

	/**
	 * Set at the very start of onDestroy, so updateFileManager callbacks from the file search that
	 * arrive during teardown return at once.
	 */
	private boolean isDestroy = false;

	/**
	 * Holds the server names in the order the picker shows them; onItemClick reads a name by the
	 * clicked position, so this array and the adapter must keep the same order.
	 */
	ServerListOptions m_ServerOptions = new ServerListOptions();

	/**
	 * onCreate calls finish when this is still 0, so whoever starts this activity sets it first.
	 */
	public static int vendorKey = 0;

	// Animated button from options.
	ImageView serverIcon, deviceIcon, listMovieIcon, localFolderIcon;

	// Layout for Navigation
	LinearLayout navigationLinear;

	/**
	 * Cleared with compareAndSet by the refresh and back buttons and set back by updateServerFiles
	 * or by an early return. While it is false, a second press of either button is ignored.
	 */
	private AtomicBoolean keysEnable = new AtomicBoolean(true);
	/**
	 * getLocalLoaded starts the file search only while this is false, so execute is called at most
	 * once for each activity instance.
	 */
	private boolean isLocalLoaded = false;
	// text view for DLNA Contents list is now updating.
	TextView indexingText;

	/**
	 * Also called from the worker thread in StartActivity. It does nothing until startLoading has
	 * created the dialog once.
	 */
	public void stopLoading()
	{
		LogManager.writeDebug("StopLoading() called...");
		if (progressDialog != null)
			progressDialog.dismiss();
	}
	
	/**
	 * Short toast used for the playback errors posted as messages 3 and 4.
	 */
	private void showText(String txt)
	{
		Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Modal alert with a single OK button. The key listener consumes Back and Search, and touches
	 * outside do not cancel it, so only OK closes it.
	 */
	private void ShowMessageBox(String mesageText)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			   @Override
			   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}	
			        return  false;
			   }
			});
		builder.setMessage(mesageText);
		builder.setNegativeButton(LocalLanguage.getValue("id_9", "OK"), null);
		AlertDialog alert = builder.show();
		alert.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Starts the local search the first time local content is shown. The progress dialog appears
	 * only when the MediaStore query in onCreate found nothing, because otherwise the list already
	 * has content to show.
	 */
	private void getLocalLoaded() {
		if (!isLocalLoaded) {
			if(allFilesMediaInfo.size() == 0)
				startLoading();
			fileSearch.execute(new Void[0]);
			isLocalLoaded = true;
		}
	}
	
	/**
	 * Returns at once when a server is already loaded. Otherwise it shows the progress dialog,
	 * switches to the server tab, and a worker polls for server names. The outcome comes back as
	 * message 1 (loaded) or message 0 (error box).
	 */
	private void startLoadingServer()
	{
		LogManager.writeDebug("Start loading server....");
		if (dlnaServer.isServerLoaded()) {
			LogManager.writeDebug(" m_isServerLoaded StartLoadingServer");
			return;
		}
		
		startLoading();
		openServerControls();
		// No folder of the root is chosen yet, so a refresh lists the root again.
		currentServerFolderIndex = -1;
		Thread startLoadingServer = new Thread(new Runnable() {

			@Override
			public void run() {
				
				// Up to three attempts one second apart: the loop sleeps, lowers k, then calls
				// getServerNames(2), then (1), then (0), and stops at the first true result, so it
				// takes about three seconds at most.
				int k = 3;
				while (k > 0) {
					try {

						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					k--;
					if (dlnaServer.getServerNames(k))
						break;
				}

				// handle is null after onDestroy, so a worker that outlives the activity posts
				// nothing.
				if (dlnaServer.isServerLoaded() && handle != null) {
					handle.sendEmptyMessage(1);
				} else if (handle != null)
					handle.sendEmptyMessage(0);
				LogManager.writeDebug("startLoadingServer THREAD FINISH.");
			}
		}, "Loading Server");
		startLoadingServer.start();
	}

	/**
	 * Created in onCreate with handle. It reports whether a server is loaded, fetches server names
	 * and runs the indexing timer that is started in onResume and stopped in onPause.
	 */
	DlnaServer dlnaServer;
	
	// Custom progress dialog for all operations.
	ProgressDialog progressDialog;

	// LinearLayout which contains all elements from Server list
	LinearLayout serverListLayout = null;

	// List View contains all servers.
	ListView serverListView = null;

	// Current server name view.
	TextView tvServerName = null, tvPathTitle = null;

	/**
	 * Created while the activity is constructed, so it runs on the main thread. Message numbers: 0
	 * connect failure, 1 server loaded, 2 start the player, 3 and 4 playback errors, 19 list the
	 * current path, 20 refresh server views, 21 hide the progress bar, 23 reload, 201/202 show or
	 * hide the server picker, 301 to 303 indexing status text.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogManager.writeDebug("MovieExplorer Message: " + msg.what);
			switch (msg.what) {
			case 0:
				stopLoading();
				ShowMessageBox(LocalLanguage.getValue("id_11", "Can not connect to server"));
				break;
			case 1:
				LogManager.writeDebug("Begin set New Server Name ");
				tvServerName.setText(DlnaServer.selectedServerName);
				// A newly loaded server always starts at its root, marked by the single "/"
				// element that GetDLNAPath skips.
				dlnaPath.clear();
				dlnaPath.add("/");
				initServerSearch();
				// Locks the local file search while the server view is active; tryUnLock releases
				// it when local content is shown again, on resume or in onDestroy.
				fileSearch.tryLock();
				LogManager.writeDebug("End set New Server Name ");
				break;

			case 2:

				PowerManager p = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// With the screen off the launch is deferred: isScreenLock is set, and
				// onWindowFocusChanged posts message 2 again when the window regains focus.
				if (!p.isScreenOn()) {
					isScreenLock = true;
				} else {
					StartMoviePlayer();
				}
				break;
			case 3:
				showText(LocalLanguage.getValue("id_12", "Unsupported media type. Cannot play."));
				break;
			case 4:
				showText(LocalLanguage.getValue("id_13", "File is not available. Cannot play."));
				break;
			case 19:
				SearchFromServer();
				break;

			case 20:
				updateServerFiles();
				break;

			case 21:
				serverProgressBar.setVisibility(View.INVISIBLE);
				break;
			case 23:
				// An index other than -1 survives only when the opened folder listed no subfolders
				// and the path was stepped back. Reopening it through serverSelectFolderAt appends
				// that name again, so the same folder is relisted.
				if (currentServerFolderIndex == -1)
					initServerSearch();
				else
					serverSelectFolderAt(currentServerFolderIndex);
				break;
			case 201:
				OpenServerListControl();
				break;
			case 202:
				closeServerListControl();
				break;
				
			case 301:
				// Shown only while DLNA indexing is reported. Visibility is changed only when
				// needed, and message 303 clears the text but leaves the view visible.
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
			}

		}

	};

	/**
	 * Reached through message 201, which ShowServerList posts after filling the picker.
	 */
	private void OpenServerListControl() {
		if (serverListLayout != null) {
			serverListLayout.setVisibility(View.VISIBLE);
			serverListLayout.setEnabled(true);
		}
	}

	/**
	 * Does nothing when the picker is missing or already hidden, so it is harmless to call before
	 * any navigation.
	 */
	private void closeServerListControl() {
		if (serverListLayout == null
				|| serverListLayout.getVisibility() != View.VISIBLE)
			return;
		serverListLayout.setVisibility(View.GONE);
		serverListLayout.setEnabled(false);
	}

	/**
	 * Tab 2 is the Server tab, the third one added in onCreate. Setting isDLNA here turns on the
	 * server branches in onItemClick, onClick and the splitter.
	 */
	private void openServerControls() {
		LogManager.writeDebug("openServerControls");
		isDLNA = true;
		tvServerName.setText(DlnaServer.selectedServerName);
		mTabHost.setCurrentTab(2);
	}

	/**
	 * Toggles the server picker. When the picker opens, the names are read again from the wrapper
	 * each time, and the current server is highlighted.
	 */
	private void ShowServerList()
	{
		if(!isDLNA) return;
		if (serverListLayout.getVisibility() == View.VISIBLE) {
				closeServerListControl();
		} else {
			// Server names.
			int k = pfplayer.getWrapperObj().WrapperDLNAGetServersCount();
			if (k > 0) {
				m_ServerOptions.ServerNames = new String[k];
				String[] manufacter = new String[k];
				String[] ipaddress = new String[k];
				String[] uuid = new String[k];
				pfplayer.getWrapperObj().WrapperDLNAFillServerNames(
						m_ServerOptions.ServerNames, manufacter, ipaddress,
						uuid, k);
				serverListView.setAdapter(new TextAdapter(this,
						m_ServerOptions.ServerNames, uuid));
				int index = 0;
				// When no name matches, index ends equal to the array length, which the swap
				// condition below excludes.
				for (index = 0; index < m_ServerOptions.ServerNames.length; index++)
					if (m_ServerOptions.ServerNames[index]
							.equalsIgnoreCase(DlnaServer.selectedServerName))
						break;

				// Until the user has picked a server, the current one is moved to the top. With
				// names A, B, C and C selected, index is 2, the array becomes C, B, A and index
				// becomes 0.
				if (!m_ServerOptions.isFirstSelected && index > 0
						&& index < m_ServerOptions.ServerNames.length) {
					String temp = m_ServerOptions.ServerNames[0];
					m_ServerOptions.ServerNames[0] = m_ServerOptions.ServerNames[index];
					m_ServerOptions.ServerNames[index] = temp;
					index = 0;
				}
				handle.sendEmptyMessage(201);
				((TextAdapter) serverListView.getAdapter())
						.setSelectedChanged(index);
			} else
				ShowMessageBox(LocalLanguage.getValue("id_14", "No server found."));
		}
	}

	/**
	 * Reads the next batch of children at the current server path into the parallel arrays,
	 * starting at startIndex. errorCode receives the number of items read, or a negative value on
	 * failure. Folders go to serverFolderList and video items to serverFiles, and message 20
	 * refreshes the views after every batch. It returns false when an exit was requested or the
	 * read failed, which ends the batch loop.
	 */
	private boolean FullChildItems() {
		errorCode = pfplayer.getWrapperObj()
				.WrapperDLNAGetCurrentDirNextChildItems(values, IDS, keys,
						durs, exts, startIndex, m_childCount);
		if (errorCode >= 0) {
			// An exit request (-3) from exitFromDownloadFiles is honoured here: the batch just
			// read is discarded, and setting NeedExit to 0 under the same lock releases the
			// waiting thread.
			synchronized (dlnaPath) {
				if (NeedExit == -3) {
					if (currentServerFolderIndex == 0) {
						currentServerFolderIndex = -1;
						if (dlnaPath.size() > 1)
							dlnaPath.remove(dlnaPath.size() - 1);
					}
					NeedExit = 0;
					return false;
				}
			}
			int k;
			// Processes only the items of this batch. With startIndex 0 and 25 items it handles
			// indices 0 to 24, and the next call starts at 25.
			for (k = startIndex; k < startIndex + errorCode; k++) {
				if (keys[k] == 1) // Folder
				{
					// The first folder of a listing replaces the previous folder list. A level
					// without any subfolders leaves the parent's list on screen, which the
					// step-back logic in SearchFromServer relies on.
					if (!b_isFolderHas) {
						b_isFolderHas = true;
						currentServerFolderIndex = -1;
						synchronized (serverFolderList) {
							serverFolderList.clear();
						}
						LogManager.writeDebug("Clear Folder List");
					}
					// By Java precedence the SmartHub test guards only "Video". "Music" and
					// "Photo" are skipped at the root of any server.
					if (dlnaPath.size() == 1
							&& (dlnaServer.isSmartHub() && values[k].equals("Video")
									|| values[k].equals("Music") || values[k]
										.equals("Photo")))
						continue;
					// Folder names are kept unique; a repeated name is added only once. The list
					// is changed under its lock, which the main thread sorts and copies it under.
					synchronized (serverFolderList) {
						if (serverFolderList.indexOf(values[k]) < 0) {
							serverFolderList.add(values[k]);
						}
					}
				} else {
					// Only children whose type index is 0 (video) become playable items; other
					// file types are dropped.
					if (exts[k] == 0) // Video
					{
						ItemMediaInfo m_opOptions = new ItemMediaInfo();
						m_opOptions.fullPath = IDS[k];
						m_opOptions.displayName = values[k];
						m_opOptions.duration = durs[k];
						m_opOptions.isCreated = true;
						serverFiles.add(m_opOptions);
					}
				}
			}

			// Posting 20 after each batch lets the lists grow while later batches are still
			// loading.
			handle.sendEmptyMessage(20);
			startIndex += errorCode;
			return true;
		}
		// A failed read steps the path back one level and marks serverFolderExit, so the title
		// still names the folder that was opened and the next back press only clears the flag.
		serverFolderExit = -1;
		LogManager.writeDebug("Error WrapperDLNAGetCurrentDirNextChildItems");
		if (dlnaPath.size() > 1)
			dlnaPath.remove(dlnaPath.size() - 1);

		handle.sendEmptyMessage(20);
		synchronized (dlnaPath) {
			NeedExit = 0;
		}
		return false;
	}

	/**
	 * Shared by the main thread, which reads the first batch, and mServerDownloadThread, which
	 * reads the rest; SearchFromServer resets them for each listing.
	 */
	int startIndex = 0, errorCode = -1;
	boolean b_isFolderHas = false;
	int m_childCount = 0;

	/**
	 * Runs on the main thread through message 19. It asks the wrapper for the child count at
	 * dlnaPath, sizes the arrays to that count, reads the first batch synchronously and hands the
	 * remaining batches to a worker. An empty path list does nothing.
	 */
	public void SearchFromServer() {
		LogManager.writeDebug(toString() + " SearchFromServer()");
		if(dlnaPath.size() > 0)
		{
			serverFiles.clear();
			LogManager.writeDebug("Begin -- SearchFromServer-----" + dlnaPath);
			int count = pfplayer
					.getWrapperObj()
					.WrapperDLNAGetDirectoryChildItemsCount(dlnaPath.toArray(),
							dlnaPath.size());
			// A count of 0 or less means the folder cannot be listed: the path steps back,
			// NeedExit is reset so a waiter is released, and the views are refreshed.
			if (count <= 0) {
				serverFolderExit = -1;
				if (dlnaPath.size() > 1)
					dlnaPath.remove(dlnaPath.size() - 1);
				LogManager.writeDebug("Error" + count);
				handle.sendEmptyMessage(20);
				synchronized (dlnaPath) {
					NeedExit = 0;
				}
				serverProgressBar.setVisibility(View.GONE);
				return;
			}
			LogManager.writeDebug("$$$$$$$$$$$$$$$$$  Child Item Count = "
					+ count);
			b_isFolderHas = false;
			keys = null;
			values = null;
			IDS = null;

			values = new String[count];
			keys = new int[count];
			exts = new int[count];
			durs = new long[count];
			IDS = new String[count];

			startIndex = 0;
			errorCode = -1;
			m_childCount = count;
			// A failed first batch gives count -1 and errorCode 0, so no worker starts. With 40
			// children and a first batch of 25, 40 > 25 and the worker fetches the other 15; a
			// first batch of all 40 finishes here on the main thread.
			if (!FullChildItems()) {
				count = -1;
				errorCode = 0;
			}

			final int needCount = count;

			if (needCount > errorCode) {
				mServerDownloadThread = new Thread() {
					@Override
					public void run() {

						// Batches are requested until every child has been fetched.
						while (startIndex < m_childCount) {
							if (!FullChildItems())
								break;
						}
						// A folder that turned out to have no subfolders steps the path back one
						// level, so the folder pane keeps showing its parent's list. A failed
						// batch (errorCode < 0) has already stepped back.
						if (!b_isFolderHas && errorCode >= 0) {
							serverFolderExit = -1;
							if (dlnaPath.size() > 1)
								dlnaPath.remove(dlnaPath.size() - 1);
							handle.sendEmptyMessage(20);
						}
						synchronized (dlnaPath) {
							NeedExit = 0;
						}
						handle.sendEmptyMessage(21);
					};
				};
				mServerDownloadThread.start();

			} else {
				// A failed first batch (count -1) has already stepped back.
				if (!b_isFolderHas && count >= 0) {
					serverFolderExit = -1;
					if (dlnaPath.size() > 1)
						dlnaPath.remove(dlnaPath.size() - 1);
					handle.sendEmptyMessage(20);
				}
				synchronized (dlnaPath) {
					NeedExit = 0;
				}
				serverProgressBar.setVisibility(View.GONE);
			}
			LogManager.writeDebug("-----END FUNCTION-----");
		}
	}

	/**
	 * Builds the display path from dlnaPath, skipping the root marker at index 0: ["/"] gives "/",
	 * and ["/", "Video", "Movies"] gives "/Video/Movies".
	 */
	private String GetDLNAPath() {
		String str = "";
		if (dlnaPath.size() == 1)
			str = "/";
		int k;
		for (k = 1; k < dlnaPath.size(); k++) {
			str += "/" + dlnaPath.get(k);
		}
		return str;
	}

	// Server download state: 20 while loading, -3 when an exit is requested.
	int NeedExit = -1;

	/**
	 * Blocks the calling thread until the loader acknowledges the exit by changing NeedExit away
	 * from -3. Past a listing still queued, it does nothing unless a load is in progress
	 * (NeedExit == 20); the check and the request are made under the lock the loader resets
	 * NeedExit with.
	 */
	private void exitFromDownloadFiles() {
		// A listing still queued as message 19 runs first, as it would have, so there is a loader
		// to acknowledge the exit (the wait below would block the thread that must run it).
		if (handle != null && handle.hasMessages(19)) {
			// Runs the queued listing synchronously so that NeedExit reaches a state the loader
			// will clear.
			handle.removeMessages(19);
			SearchFromServer();
		}
		synchronized (dlnaPath) {
			// Only a load in progress (20) is asked to stop; after a finished load (0) or before
			// any load (-1) there is nothing to wait for.
			if (NeedExit != 20)
				return;
			NeedExit = -3;
		}
		// Polls every 100 ms. Each read takes the same lock the loader writes under, so the
		// loader's reset to 0 is seen.
		while (true) {
			synchronized (dlnaPath) {
				if (NeedExit != -3)
					break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts a fresh listing of dlnaPath: it pauses 150 ms, stops any running load, marks the new
	 * load with NeedExit 20 and queues message 19. SearchFromServer therefore runs on a later pass
	 * of the main loop, not inside this call.
	 */
	private void initServerSearch() {
		LogManager.writeDebug(toString() + " Init server search...");
		try
		{
			Thread.sleep(150);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		exitFromDownloadFiles();
		// A new listing starts with no pending step-back from the previous one.
		serverFolderExit = 0;
		NeedExit = 20;
		serverProgressBar.setVisibility(View.VISIBLE);
		if (handle != null)
			handle.sendEmptyMessage(19);
	}

	/**
	 * Handles message 20: it rebuilds the folder and file views, then sets the path title. Each
	 * exit sets keysEnable back to true, which ends a refresh or back navigation.
	 */
	private void updateServerFiles() {
		updateServerFolders();
		updateFileManager(1);
		LogManager.writeDebug("DLNA Path" + dlnaPath);
		if (serverFolderList == null) {
			keysEnable.set(true);
			return;
		}
		if (serverFolderList.size() <= currentServerFolderIndex
				|| serverFolderList.size() == 0) {
			keysEnable.set(true);
			return;
		}
		String txt;
		// After a step-back the title still names the opened folder. With ["/", "Video"] and
		// "Movies" opened but empty, it reads "/Video/Movies"; at the root "//Movies" is cut to
		// "/Movies".
		if (serverFolderExit == -1
				&& serverFolderList.size() > currentServerFolderIndex) {
			if (serverFolderList.size() <= currentServerFolderIndex
					|| currentServerFolderIndex < 0) {
				keysEnable.set(true);
				return;
			}
			txt = GetDLNAPath() + "/"
					+ serverFolderList.get(currentServerFolderIndex);

			if (txt.startsWith("//"))
				txt = txt.substring(1);
		} else
			txt = GetDLNAPath();

		// Only titles with more than one level go through KeepingPath, together with their last
		// segment; for "/Video/Movies" that is "/Movies".
		if (txt.lastIndexOf("/") > 0)
			txt = LogManager.KeepingPath(txt,
					txt.substring(txt.lastIndexOf("/")));

		tvPathTitle.setText(txt);
		keysEnable.set(true);
	}

	/**
	 * Shows a single "empty" row when the server folder has no videos. Otherwise it installs a new
	 * thumbnail adapter and restores the saved scroll state, so refreshes after each batch do not
	 * jump back to the top.
	 */
	private void updateServerActiveFolder() {
		stopLoading();

		if (serverFiles == null)
			return;

		LogManager.writeDebug("Updating server active folder...");
		if (serverFiles.size() <= 0) {
			serverFileView.setAdapter(new TextItemsAdapter(this, new String[] { LocalLanguage.getValue("id_70", "empty") }));
			return;
		}

		Parcelable state = serverFileView.onSaveInstanceState();
		ThumbnailAdapter thumbAdapter = new ThumbnailAdapter(this, serverFiles);

		if (thumbAdapter != null && serverFileView != null)
			serverFileView.setAdapter(thumbAdapter);
		serverFileView.onRestoreInstanceState(state);
		ThumbnailAdapter.isAlbum = true;
	}

	/**
	 * A position of 0 or more enters that folder. -1 goes up one level, unless serverFolderExit is
	 * -1: the path was already stepped back after an empty or failed folder, so only the flag is
	 * cleared. Any running load is stopped before dlnaPath changes.
	 */
	private void serverSelectFolderAt(int position) {
		LogManager.writeDebug(" Select server folder at position: " + position);
		closeServerListControl();
		exitFromDownloadFiles();
		// Looks for the "/" root element in the list, not for a character; an empty path list
		// gives -1 and cancels the navigation.
		if (dlnaPath.lastIndexOf("/") < 0) {
			LogManager.writeWarning("Incorrect server folder path: " + dlnaPath);
			keysEnable.set(true);
			return;
		}

		if (position >= 0)
			dlnaPath.add(serverFolderList.get(position));
		else if (serverFolderExit == 0) {
			if (dlnaPath.size() > 1)
				dlnaPath.remove(dlnaPath.size() - 1);
		} else
			serverFolderExit = 0;

		currentServerFolderIndex = position;
		LogManager.writeDebug("DLNA path " + dlnaPath);
		initServerSearch();
	}

	/**
	 * The dialog is created once and reused. The search key is consumed so it cannot dismiss
	 * the dialog.
	 */
	private void startLoading() {
		try {
			LogManager.writeDebug("Start loading...");
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(ProDVD_MovieExplorer.this,
						"", LocalLanguage.getValue("id_10", "Please wait") + "...", true);
				progressDialog
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								LogManager.writeDebug("Key Code  = " + keyCode);
								if (keyCode == KeyEvent.KEYCODE_SEARCH) {
									return true;
								}

								return false;
							}
						});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The dialog is reused, so one dismissed by stopLoading is shown again here.
		if (progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();
	}

	private int windowWidth;

	/**
	 * The activity is landscape, so the longer side minus 30 px is the working width. At 1280x800
	 * that is 1250: the device pane gets 24% (300, as 1250 > 970), the navigation pane 10% (125)
	 * and each folder pane 27% (337 after integer division).
	 */
	private void calculateSize() {
		if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight())
			windowWidth = getWindowManager().getDefaultDisplay().getWidth() - 30;
		else
			windowWidth = getWindowManager().getDefaultDisplay().getHeight()- 30;

		int width = windowWidth;
		LinearLayout ll = (LinearLayout) findViewById(res.GetId(getBaseContext(), "DevicesLinear"));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lp.width = width > 970 ? (width * 24) / 100 : (width * 21) / 100;
		ll.setLayoutParams(lp);

		LinearLayout ll1 = (LinearLayout) findViewById(res.GetId(getBaseContext(), "NavigationLinear"));
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) ll1.getLayoutParams();
		lp1.width = (width * 10) / 100;
		ll1.setLayoutParams(lp1);

		lp = (LinearLayout.LayoutParams) folderListView.getLayoutParams();
		lp.width = (width * 27) / 100;
		folderListView.setLayoutParams(lp);

		lp = (LinearLayout.LayoutParams) serverFolderView.getLayoutParams();
		lp.width = (width * 27) / 100;
		serverFolderView.setLayoutParams(lp);
	}

	/**
	 * Set by message 2 when the screen was off; onWindowFocusChanged clears it and retries the
	 * launch.
	 */
	private boolean isScreenLock = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// finish does not return from onCreate, so the setup below still runs.
		if (vendorKey == 0) {
			LogManager.writeError("Incorrect vendor key");
			finish();
		}

		getIntent().removeExtra("VENDOR");

		LogManager.writeDebug("Create MovieExplorer....");

		dlnaServer = new DlnaServer(this, handle);

		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Shorter side of the screen.
		int shorterSide;
		if (metrics.heightPixels > metrics.widthPixels) {
			shorterSide = metrics.widthPixels;
		} else {
			shorterSide = metrics.heightPixels;
		}

		int min = 320;
		int max = 1000;
		// Subtitle size grows with the shorter screen side from 320 px up: 480 gives 15 + 2400/680
		// = 18; 720 gives 15 + 8 = 23, rounded to the even 24 and then capped to 22; 320 gives 15,
		// rounded up to 16.
		ProDVD_Subtitle.defaultFontSize = 15
				+ ((15 * (shorterSide - min)) / (max - min));
		if (ProDVD_Subtitle.defaultFontSize % 2 != 0)
			ProDVD_Subtitle.defaultFontSize++;
		if (ProDVD_Subtitle.defaultFontSize > 23)
			ProDVD_Subtitle.defaultFontSize = 22;

		this.setContentView(res.GetLayoutId(getBaseContext(), "prodvd_videonavigation"));

		ThumbnailAdapter.setCheckTools(false);
		ThumbnailAdapter.b_AddFiles = false;
		setupTabHost();
		ThumbnailAdapter.mediaType = 1;
		ThumbnailAdapter.Helvetica = Typeface.createFromAsset(getAssets(),
				"helvetica.ttf");
		setupTab(new TextView(this), LocalLanguage.getValue("id_15", "List"),
				MusicTagTypes.MusicTagTypes_List);
		setupTab(new TextView(this), LocalLanguage.getValue("id_16", "Folders"),
				MusicTagTypes.MusicTagTypes_Folders);
		setupTab(new TextView(this), LocalLanguage.getValue("id_17", "Server"),
				MusicTagTypes.ServerFiles);

		// The 10x10 bitmap exists only for the sanity check call and is recycled right after it.
		Bitmap m_bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
		pfplayer
				.getWrapperObj()
				.WrapperSanityCheck(Build.MODEL,
						"/data/data/" + getPackageName() + "/lib/", m_bmp);
		m_bmp.recycle();
		// The native engine is initialised with the core count before the device info and
		// environment values are passed.
		pfplayer.getWrapperObj().WrapperInit(
				SystemInfo.getProcessorCoreCount());

		LogManager.writeDebug("before WrapperSetDeviceInfo ...");
		pfplayer
				.getWrapperObj()
				.WrapperSetDeviceInfo(
						SystemInfo.getProcessorCoreCount(),
						(int) (SystemInfo.readCpuSpeed() / 1000L),
						SystemInfo.CPU_TYPE.ordinal(),
						DlnaServer.getEnableBackgrounBuffering() ? 1 : 0);
		LogManager.writeDebug("after WrapperSetDeviceInfo ");

		pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0,
				"/data/data/" + getPackageName() + "/lib/");

		folderListView = (ListView) this.findViewById(res.GetId(getBaseContext(), "ProDVD_leftList"));
		m_ChangeListView = (ListView) this.findViewById(res.GetId(getBaseContext(), "ProDVD_rightList"));
		m_VideoList = (ListView) this.findViewById(res.GetId(getBaseContext(), "ProDVD_SongsList"));
		serverFolderView = (ListView) this.findViewById(res.GetId(getBaseContext(), "ProDVD_ServerFolderList"));
		serverFileView = (ListView) this.findViewById(res.GetId(getBaseContext(), "ProDVD_ServerFileList"));
		tvPathTitle = (TextView) this.findViewById(res.GetId(getBaseContext(), "ProDVD_ServerPath"));
		serverProgressBar = (ProgressBar) this.findViewById(res.GetId(getBaseContext(), "ProDVD_ServerLoading_bar"));
		serverProgressBar.setVisibility(View.INVISIBLE);
		ListItemAdapter.media = null;
		indexingText = (TextView) this.findViewById(res.GetId(getBaseContext(), "IndexingText"));
		indexingText.setText(null);
		indexingText.setTextColor(Color.BLACK);

		serverIcon = (ImageView) this.findViewById(res.GetId(getBaseContext(), "oddImage"));
		deviceIcon = (ImageView) this.findViewById(res.GetId(getBaseContext(), "deviceImage"));
		listMovieIcon = (ImageView) this.findViewById(res.GetId(getBaseContext(), "listContent"));
		localFolderIcon = (ImageView) this.findViewById(res.GetId(getBaseContext(), "folderContent"));
		ImageView refeshImage = (ImageView) this.findViewById(res.GetId(getBaseContext(), "currentFolderRefresh"));
		refeshImage.setOnClickListener(this);

		deviceIcon.setOnClickListener(this);

		serverIcon.setOnClickListener(this);
		localFolderIcon.setOnClickListener(this);

		listMovieIcon.setOnClickListener(this);

		// The screen opens in server mode with the list view chosen for local content, so those
		// two icons start selected.
		serverIcon.setSelected(true);
		listMovieIcon.setSelected(true);

		serverListView = (ListView) this.findViewById(res.GetId(getBaseContext(), "ProDVD_ServerList"));
		serverListView.setOnItemClickListener(this);
		serverListView.setTag("SelectServer");

		navigationLinear = (LinearLayout) this.findViewById(res.GetId(getBaseContext(), "NavigationLinear"));
		// The local navigation pane stays hidden until the device icon is pressed. calculateSize
		// runs after every view it sizes has been looked up.
		navigationLinear.setVisibility(View.GONE);
		calculateSize();

		ImageButton splitterView = (ImageButton) this.findViewById(res.GetId(getBaseContext(), "Splitter"));
		// Dragging a splitter changes the width of the server folder pane in server mode, or of
		// the local folder pane otherwise, by the touch x offset. At width 1250, shrinking stops
		// below 125 px and growing stops above 812 px (server) or 687 px (local). It returns
		// false, so the button keeps its default touch handling.
		final View.OnTouchListener split = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					if (isDLNA) {
						LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) serverFolderView
								.getLayoutParams();
						if ((event.getX() <= 0 && windowWidth * 0.1F > lp1.width)
								|| (event.getX() >= 0 && windowWidth * 0.65F < lp1.width))
							break;
						lp1.width += event.getX();
						serverFolderView.setLayoutParams(lp1);
					} else {
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) folderListView
								.getLayoutParams();
						if ((event.getX() <= 0 && windowWidth * 0.1F > lp.width)
								|| (event.getX() >= 0 && windowWidth * 0.55F < lp.width))
							break;
						lp.width += event.getX();
						folderListView.setLayoutParams(lp);
					}
					v.setSelected(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setSelected(false);
					break;
				}

				return false;
			}
		};
		splitterView.setOnTouchListener(split);
		splitterView = (ImageButton) this.findViewById(res.GetId(getBaseContext(), "Splitter1"));
		splitterView.setOnTouchListener(split);

		tvServerName = (TextView) this.findViewById(res.GetId(getBaseContext(), "serverName"));
		tvServerName.setOnClickListener(this);

		serverListView = (ListView) this.findViewById(res.GetId(getBaseContext(), "ProDVD_ServerList"));
		serverListView.setOnItemClickListener(this);
		serverListView.setTag("SelectServer");

		serverListLayout = (LinearLayout) this.findViewById(res.GetId(getBaseContext(), "ProDVD_ServerListLayout"));
		serverListLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeServerListControl();
			}
		});

		if (ThumbnailAdapter.Helvetica != null) {
			tvPathTitle.setTypeface(ThumbnailAdapter.Helvetica);
			tvServerName.setTypeface(ThumbnailAdapter.Helvetica);
		}

		ImageView m_exit = (ImageView) this.findViewById(res.GetId(getBaseContext(), "ProDVD_MusicExit"));
		m_exit.setOnClickListener(this);

		ImageView m_backFolder = (ImageView) this.findViewById(res.GetId(getBaseContext(), "ProDVD_ServerImagePreviuse"));
		m_backFolder.setOnClickListener(this);

		folderListView.setTag("Folder");
		m_VideoList.setTag("List");
		m_ChangeListView.setTag("Change");
		serverFileView.setTag("ServerFile");
		serverFolderView.setTag("ServerFolder");

		isDLNA = false;
		// The tab listener is only set further down, so this switch to the Server tab does not
		// call onTabChanged.
		mTabHost.setCurrentTab(2);

		m_VideoList.setOnItemClickListener(this);
		m_ChangeListView.setOnItemClickListener(this);

		folderListView.setOnItemClickListener(this);
		serverFolderView.setOnItemClickListener(this);
		serverFileView.setOnItemClickListener(this);
		// These lists must exist before fileSearch receives them and before any server or local
		// loading starts.
		allFilesMediaInfo = new ArrayList<ItemMediaInfo>();
		serverFiles = new ArrayList<ItemMediaInfo>();
		selectedFolder = new ArrayList<ItemMediaInfo>();
		folderList = new ArrayList<String>();
		serverFolderList = new ArrayList<String>();
		dlnaPath = new ArrayList<String>();

		fileSearch = new ProDVD_FileSearch();
		fileSearch.pushMediaList(allFilesMediaInfo);
		fileSearch.setFileType(1);

		fileSearch.setFolderList(folderList);
		fileSearch.setOnUpdateFileManager(this);

		mTabHost.setOnTabChangedListener(this);

		// When the native DLNA load fails, neither local videos nor servers are loaded.
		if (pfplayer.getWrapperObj().WrapperDLNALoad() < 0) {
			LogManager.writeError("Can't DLNA load!");
		} else {
			// The MediaStore query runs synchronously here, so the list can be shown before the
			// background file search starts.
			getVideoFiles();
			updateFileManager(0);
			isLocalLoaded = false;
			dlnaServer.setServerLoaded(false);
			startLoadingServer();
		}
	}
	
	private void setupTabHost() {
		mTabHost = (TabHost) findViewById(res.GetId(this, "tabhost"));
		// TabHost.setup must run before setupTab adds tabs to a TabHost found by id.
		mTabHost.setup();
	}

	private void setupTab(final View view, final String tag,
			MusicTagTypes musicTags) {
		// The localized label is both tag and indicator, and onTabChanged compares tab ids with
		// the same LocalLanguage values, so both places must use the same ids.
		TabHost.TabSpec setContent = mTabHost.newTabSpec(tag)
				.setIndicator(tag);
		if (musicTags == MusicTagTypes.MusicTagTypes_List)
			setContent.setContent(res.GetId(this, "ProDVD_idTab2"));
		if (musicTags == MusicTagTypes.MusicTagTypes_Folders)
			setContent.setContent(res.GetId(this, "ProDVD_idTab1"));
		if (musicTags == MusicTagTypes.ServerFiles)
			setContent.setContent(res.GetId(this, "idServer"));
		mTabHost.addTab(setContent);
	}
	
	/**
	 * Callback from the file search and internal refresh. Type 1 refreshes the server file list;
	 * any other type redraws the local list or folder view, depending on activeType.
	 */
	@Override
	public void updateFileManager(int type) {
		LogManager.writeDebug("Update file manager...");
		if (isDestroy)
			return;

		// In local mode the dialog is closed only once at least one file is known, so the dialog
		// shown for an empty start stays up until results arrive.
		if (!isDLNA && progressDialog != null
				&& progressDialog.isShowing()) {
			if(allFilesMediaInfo.size() > 0)
				progressDialog.dismiss();
		}
		if (type == 1) {
			updateServerActiveFolder();
			return;
		}

		if (activeType == 0) {
			ListUpdater();
		} else {
			FolderUpdater();
			updateFolderFiles();
			// If the selected folder no longer has files, checkFolder moves the selection to a
			// folder that does.
			if (selectedFolder.size() == 0)
				checkFolder();
		}
		LogManager.writeDebug("Finish update file manager.");
	}
	
	@Override
	public void SearchFileManagerFinish(int type) {
		if (!isDLNA && progressDialog != null
				&& progressDialog.isShowing()) {
				progressDialog.dismiss();
		}
		// Only a finish of type 0 announces the completed search.
		if (type == 0) {
			Toast.makeText(ProDVD_MovieExplorer.this, LocalLanguage.getValue("id_18", "Search completed."),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	String selectedPath;

	/**
	 * isDLNA selects the m_isDVD value, DLNA_VIDEO for server and LOCAL_VIDEO for local, and which
	 * list the player walks through.
	 */
	private void StartActivity(String filePath, int position) {
		LogManager.writeDebug("before Set Start Path=" + filePath);
		selectedPath = filePath;
		StartForPlaying = new Intent(ProDVD_MovieExplorer.this,
				ProDVD_SmartMobileMoviePlayer.class);

		if (isDLNA)
			playerMediaState = MediaState.DLNA_VIDEO;
		else
			playerMediaState = MediaState.LOCAL_VIDEO;
		StartForPlaying.putExtra("m_path", filePath);
		StartForPlaying.putExtra("m_isDVD", playerMediaState);
		StartForPlaying.putExtra("m_ActiveIndex", position);
		// The player receives the list object itself, not a copy, and the index sent as
		// m_ActiveIndex points into that list.
		ProDVD_SmartMobileMoviePlayer.vendorKey = 1;

		if (!isDLNA) {
			if (activeType == 0)
				ProDVD_SmartMobileMoviePlayer.mediaItemsOptions = allFilesMediaInfo;
			else
				ProDVD_SmartMobileMoviePlayer.mediaItemsOptions = selectedFolder;
		} else {
			ProDVD_SmartMobileMoviePlayer.mediaItemsOptions = serverFiles;
		}

		if (isDLNA) {
			startLoading();

			// Opening a server path may block, so it runs on its own thread. The results come back
			// as handler messages: 2 plays, 3 means unsupported media, 4 means unavailable. Any
			// other negative result only stops playback, and none is sent once the screen is gone.
			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					int result = pfplayer.getWrapperObj().WrapperSetFilePath(
							selectedPath, 2, 0, 1, 0);

					LogManager.writeDebug("WrapperSetFilePath() method return " + result);

					if (result < 0) {
						LogManager
								.writeDebug("before Wrapper Stop DLNA Video set path err");
						pfplayer.getWrapperObj().WrapperStop();
						LogManager
								.writeDebug("after Wrapper Stop DLNA Video set path err");
						if (result == pfplayer.PlayerEngine.UNSUPPORTED_MEDIA_TYPE && handle != null)
							handle.sendEmptyMessage(3);
						else if (result == pfplayer.PlayerEngine.FILE_NOT_AVALIBLE && handle != null)
							handle.sendEmptyMessage(4);
					} else if (handle != null)
						// Start Video Player ...
						handle.sendEmptyMessage(2);

					stopLoading();
				}
			});
			th.start();
		} else {
			// Local files need no open step: the local search is locked and the player starts at
			// once.
			fileSearch.tryLock();
			StartMoviePlayer();
		}
	}
	
	private void StartMoviePlayer() {
		// The player receives the orientation this activity requested, so it can start with the
		// same rotation.
		StartForPlaying.putExtra("GetCurrentRotation", getRequestedOrientation());
		LogManager.writeDebug("After Try Lock----");
		startActivity(StartForPlaying);
		LogManager.writeDebug("After set Start Path");
	}
	
	/**
	 * Removes the folder at m_aFolderIndex, which has no files, then scans from the first folder,
	 * removing the folders it finds empty until one has files. m_aFolderIndex is left on that
	 * folder, and selectedFolder holds its files.
	 */
	private void checkFolder() {
		if (m_aFolderIndex < folderList.size())
			folderList.remove(m_aFolderIndex);

		for (int k = 0; k < folderList.size(); k++) {
			m_aFolderIndex = k;
			updateFolderFiles();
			if (selectedFolder.size() > 0)
				break;
			folderList.remove(k);
		}
	}

	private void UpdateActiveFolder() {
		Parcelable state = m_ChangeListView.onSaveInstanceState();
		ThumbnailAdapter ad = new ThumbnailAdapter(this, selectedFolder);
		if (ad != null && m_ChangeListView != null)
			m_ChangeListView.setAdapter(ad);
		m_ChangeListView.onRestoreInstanceState(state);
	}

	/**
	 * Rebuilds selectedFolder from allFilesMediaInfo by comparing each file's parent directory
	 * with the selected folder, ignoring case: "/sdcard/Movies/a.mp4" matches "/sdcard/Movies". A
	 * folder with no files clears the right-hand list.
	 */
	public void updateFolderFiles() {
		selectedFolder.clear();
		if (m_aFolderIndex < folderList.size()) {
			String m_selectionPath = folderList.get(m_aFolderIndex);
			LogManager.writeDebug("m_selectionPath  " + m_selectionPath);
			String m_tmp;
			for (int k = 0; k < allFilesMediaInfo.size(); k++) {
				m_tmp = allFilesMediaInfo.get(k).fullPath;
				m_tmp = m_tmp.substring(0, m_tmp.lastIndexOf("/"));
				if (m_selectionPath.equalsIgnoreCase(m_tmp))
					selectedFolder.add(allFilesMediaInfo.get(k));
			}
			if (selectedFolder.size() <= 0) {
				m_ChangeListView.setAdapter(null);
				return;
			}
			UpdateActiveFolder();
		}
	}
	
	/**
	 * Tags are compared with ==, which works because setTag in onCreate used the same string
	 * literals, and Java interns literals.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogManager.writeDebug("Start Itam in Item Click " + position);

		if (parent.getTag() == "SelectServer") {
			closeServerListControl();
			// Picking a different server reloads from its root. isFirstSelected then stops
			// ShowServerList from moving the current server to the top.
			if (!DlnaServer.selectedServerName
					.equals(m_ServerOptions.ServerNames[position])) {
				DlnaServer.selectedServerName = m_ServerOptions.ServerNames[position];
				dlnaServer.setServerLoaded(false);
				startLoadingServer();
				m_ServerOptions.isFirstSelected = true;
			}
			return;
		}

		if (isDLNA) {
			if (parent.getTag() == "ServerFile") {
				if (serverFiles.size() > 0)
					StartActivity(serverFiles.get(position).fullPath, position);
				return;
			}
			if (parent.getTag() == "ServerFolder") {
				// Clicking the folder that is already open does nothing; use the refresh button to
				// reload it.
				if (currentServerFolderIndex != position)
					serverSelectFolderAt(position);
				return;
			}
		}

		if (parent.getTag() == "Folder") {

			// Only a change of folder rebuilds the file list. An empty folder is dropped, and the
			// folder view is redrawn without it.
			if (m_aFolderIndex != position) {
				selectedFolder.clear();
				m_aFolderIndex = position;

				updateFolderFiles();

				if (selectedFolder.size() == 0) {
					checkFolder();
					FolderUpdater();
				}
				((TextItemsAdapter) folderListView.getAdapter())
						.setSelectedChanged(m_aFolderIndex);
			}
			return;
		} else if (parent.getTag() == "List") {
			StartActivity(allFilesMediaInfo.get(position).fullPath, position);

		} else if (parent.getTag() == "Change") {
			StartActivity(selectedFolder.get(position).fullPath, position);
		}
	}

	/**
	 * Rebuilds the flat local list with a new adapter and keeps the previous scroll position; any
	 * failure is only logged.
	 */
	private void ListUpdater() {
		if (m_VideoList == null)
			return;
		try {
			
			Parcelable state = m_VideoList.onSaveInstanceState();
			ThumbnailAdapter ad = new ThumbnailAdapter(this, allFilesMediaInfo);
			if (ad != null && m_VideoList != null)
				m_VideoList.setAdapter(ad);
			m_VideoList.onRestoreInstanceState(state);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts the local folders and finds the previously selected path again, so the selection
	 * follows that folder after sorting. Rows show only the last segment, e.g. "/sdcard/Movies"
	 * shows "Movies"; with nothing selected the first row is chosen.
	 */
	private void FolderUpdater() {
		String txt = "";
		if (m_aFolderIndex >= 0)
			txt = folderList.get(m_aFolderIndex);
		String[] m_items = new String[folderList.size()];

		Collections.sort(folderList, Comparators.FolderComparator);

		for (int k = 0; k < folderList.size(); k++) {
			m_items[k] = folderList.get(k).substring(
					folderList.get(k).lastIndexOf("/") + 1);
			if (!txt.equals("") && !folderList.get(k).equals("")
					&& folderList.get(k).equalsIgnoreCase(txt))
				m_aFolderIndex = k;
		}
		if (m_aFolderIndex < 0)
			m_aFolderIndex = 0;

		TextItemsAdapter m_a = new TextItemsAdapter(this, m_items);
		Parcelable state = folderListView.onSaveInstanceState();
		folderListView.setAdapter(m_a);
		m_a.setSelectedChanged(m_aFolderIndex);

		folderListView.onRestoreInstanceState(state);
	}

	private void updateServerFolders() {
		LogManager.writeDebug("ServerFolderUpdater() called...");
		if (serverFolderList == null)
			return;
		if (serverFolderList.size() <= 0)
			serverFolderView.setAdapter(null);

		LogManager.writeDebug("Begin ServerFolderUpdater "
				+ serverFolderList.size());

		String[] m_items;
		// The download worker may add names at the same time, so the sort and copy happen under
		// the list's own lock.
		synchronized (serverFolderList) {
			m_items = new String[serverFolderList.size()];
			Collections.sort(serverFolderList, Comparators.FolderComparator);
			for (int k = 0; k < serverFolderList.size(); k++) {
				m_items[k] = serverFolderList.get(k);
			}
		}

		ListItemAdapter m_a = new ListItemAdapter(this, m_items, false);

		serverFolderView.setAdapter(m_a);

		// -1 means the current level itself is open, so no folder row is highlighted.
		if (currentServerFolderIndex != -1) {
			m_a.setPosition(currentServerFolderIndex);
			serverFolderView.setSelection(currentServerFolderIndex);
		}
		LogManager.writeDebug("End ServerFolderUpdater ");
	}

	@Override
	public void onTabChanged(String tabId) {
		// Both local tabs leave server mode. The Server tab does not set isDLNA; it only redraws
		// server files that were already fetched.
		if (tabId.equals(LocalLanguage.getValue("id_15", "List"))) {
			isDLNA = false;
			activeType = 0;
			ListUpdater();
		} else if (tabId.equals(LocalLanguage.getValue("id_16", "Folders"))) {
			isDLNA = false;
			activeType = 1;
			if (folderList.size() > 0) {
				FolderUpdater();
				updateFolderFiles();
				if (selectedFolder.size() == 0)
					checkFolder();
			}
		} else if (tabId.equals(LocalLanguage.getValue("id_17", "Server"))) {
			if (serverFiles != null && serverFiles.size() > 0) {
				ThumbnailAdapter ad = new ThumbnailAdapter(this, serverFiles);

				Parcelable state = serverFileView.onSaveInstanceState();

				if (ad != null)
					serverFileView.setAdapter(ad);

				serverFileView.onRestoreInstanceState(state);
				ThumbnailAdapter.isAlbum = true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by the entry name of their resource id, so these strings must match
		// the layout ids.
		String currentId = getResources().getResourceEntryName(v.getId());

		if (currentId.equals("oddImage")) {
			// In server mode this toggles the server picker. In local mode it switches the screen
			// to server mode; when no server is loaded and no names can be found, the error box is
			// posted but the server view still opens on a root listing.
			if (isDLNA) {
				ShowServerList();
			} else {
				navigationLinear.setVisibility(View.GONE);
				findViewById(res.GetId(getBaseContext(), "HideAndShowServerControl")).setVisibility(View.VISIBLE);
				serverIcon.setSelected(true);
				deviceIcon.setSelected(false);
				dlnaServer.StartIndexingTimer();
				if (serverListLayout
						.getVisibility() != View.VISIBLE) {
					if (!dlnaServer.isServerLoaded() && !dlnaServer.getServerNames(0)) {
						dlnaPath.clear();
						dlnaPath.add("/");
						initServerSearch();
						handle.sendEmptyMessage(0);
						openServerControls();
					} else {
						fileSearch.tryLock();
						openServerControls();
					}
				}
			}
			return;
		} else if (currentId.equals("currentFolderRefresh")) {
			if (!DlnaServer.checkWiFiNetworkAndDlnaServersCount(this))
				return;
			// This and the back button share keysEnable, so only one navigation runs at a time.
			// updateServerFiles sets it back to true, or the returns below when no reload starts.
			if (!keysEnable.compareAndSet(true, false))
				return;

			// Outside server mode the lock is released and nothing is reloaded.
			if (!isDLNA) {
				keysEnable.set(true);
				return;
			}
			dlnaServer.StartIndexingTimer();
			exitFromDownloadFiles();
			if (dlnaPath.lastIndexOf("/") < 0) {
				LogManager.writeDebug(" inCorrect Path ");
				keysEnable.set(true);
				return;
			}
			LogManager.writeDebug("DLNA PATH " + dlnaPath);
			// Both server lists are emptied at once, and message 23 is posted 200 ms later to
			// reload the open folder.
			serverFileView.setAdapter(null);
			serverFolderView.setAdapter(null);
			v.startAnimation(AnimationUtils.loadAnimation(
					v.getContext(),					
					res.GetAnimId(v.getContext(), "clicked_anim")));

			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					handle.sendEmptyMessage(23);
				}
			}, 200);
		}

		// Switches to local mode: it hides the server controls, shows the navigation pane and
		// releases the local search lock. The search starts the first time, and activeType chooses
		// the tab (0 list, 1 folders), whose listener leaves server mode.
		if (currentId.equals("deviceImage")) {
			closeServerListControl();
			if (navigationLinear.getVisibility() != View.VISIBLE) {
				navigationLinear.setVisibility(View.VISIBLE);
				findViewById(res.GetId(getBaseContext(), "HideAndShowServerControl")).setVisibility(View.GONE);
				if (activeType == 0 && folderListView.getVisibility() == View.VISIBLE) {
					folderListView.setVisibility(View.GONE);
				}
				deviceIcon.setSelected(true);
				serverIcon.setSelected(false);
				fileSearch.tryUnLock();
				isDLNA = false;
				getLocalLoaded();

				mTabHost.setCurrentTab(activeType);
			}

		} else

		if (currentId.equals("listContent")) {
			// Only a real change of local view switches tabs; the folder pane is hidden for the
			// flat list and shown for folders.
			if (activeType != 0) {
				listMovieIcon.setSelected(true);
				localFolderIcon.setSelected(false);
				folderListView.setVisibility(View.GONE);
				mTabHost.setCurrentTab(0);
			}

		} else if (currentId.equals("folderContent")) {
			if (activeType != 1) {
				listMovieIcon.setSelected(false);
				localFolderIcon.setSelected(true);
				folderListView.setVisibility(View.VISIBLE);
				mTabHost.setCurrentTab(1);
			}

		} else

		if (currentId.equals("serverName")) {
			// The server name opens the picker only in server mode.
			if(!isDLNA) return;
			v.startAnimation(AnimationUtils.loadAnimation(
					v.getContext(),
					res.GetAnimId(v.getContext(), "clicked_anim")));
			ShowServerList();
		}

		else if (isDLNA
					&& currentId.equals("ProDVD_ServerImagePreviuse")) {
			// Requires Wi-Fi and a server, like refresh, and shares keysEnable with it;
			// updateServerFiles re-enables the buttons after the reload, or serverSelectFolderAt
			// does when the path is invalid.
			if (!DlnaServer.checkWiFiNetworkAndDlnaServersCount(this))
				return;
			if (!keysEnable.compareAndSet(true, false))
				return;
			v.startAnimation(AnimationUtils.loadAnimation(
					v.getContext(),
					res.GetAnimId(v.getContext(), "clicked_anim")));
			serverSelectFolderAt(-1);
		} else if (currentId.equals("ProDVD_MusicExit"))
			finish();
	}
	

	@Override
	protected void onDestroy() {
		// Set first, so file-search callbacks that arrive during teardown return at once.
		isDestroy = true;
		int k;

		// A running server load is stopped and given 300 ms before the arrays it writes into are
		// dropped.
		if (NeedExit == 20) {
			exitFromDownloadFiles();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		keys = null;
		values = null;
		exts = null;
		durs = null;
		IDS = null;

		dlnaServer.destroy();
		fileSearch.NeedExit();
		// Releases the lock taken when the server view was opened, then waits up to 50 x 100 ms =
		// 5 s for fileSearch.downloadFinish before the native wrapper is destroyed.
		if (isDLNA)
			fileSearch.tryUnLock();
		k = 50;
		while (!fileSearch.downloadFinish && k > 0) {
			k--;
			LogManager.writeDebug("Weit-------------");
			try {

				Thread.sleep(100);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		LogManager.writeDebug("@@@@@@@@@@@@@Before  Destroy");
		pfplayer.getWrapperObj().WrapperDestroy();
		LogManager.writeDebug("@@@@@@@@@@@@@@After  Destroy");
		fileSearch.destroy();

		fileSearch = null;

		if (allFilesMediaInfo != null) {
			allFilesMediaInfo.clear();
			allFilesMediaInfo = null;
		}
		ThumbnailAdapter.clearHeaderItems();
		if (serverFiles != null) {
			// Server thumbnails are recycled one by one before the list is cleared.
			for (k = 0; k < serverFiles.size(); k++) {
				if (serverFiles.get(k).bmp != null) {
					serverFiles.get(k).bmp.recycle();
					serverFiles.get(k).bmp = null;
				}
			}
			serverFiles.clear();
			serverFiles = null;
		}
		selectedFolder.clear();
		selectedFolder = null;

		tvPathTitle.setText(null);
		tvPathTitle = null;

		if (folderList != null) {
			folderList.clear();
			folderList = null;
		}
		serverFolderList = null;
		if (dlnaPath != null) {
			dlnaPath.clear();
			dlnaPath = null;
		}

		if (serverFolderView != null) {
			serverFolderView.removeAllViewsInLayout();
			serverFolderView.setAdapter(null);
			serverFolderView.destroyDrawingCache();
			serverFolderView = null;
		}

		if (serverFileView != null) {
			serverFileView.removeAllViewsInLayout();
			serverFileView.setAdapter(null);
			serverFileView.destroyDrawingCache();
			serverFileView = null;
		}

		if (serverListView != null) {
			serverListView.removeAllViewsInLayout();
			serverListView.setAdapter(null);
			serverListView.destroyDrawingCache();
			serverListView = null;
		}
		if (m_VideoList != null) {
			m_VideoList.removeAllViewsInLayout();
			m_VideoList.setAdapter(null);
			m_VideoList.destroyDrawingCache();
			m_VideoList = null;
		}

		if (folderListView != null) {
			folderListView.removeAllViewsInLayout();
			folderListView.setAdapter(null);
			folderListView.destroyDrawingCache();
			folderListView = null;
		}
		if (m_ChangeListView != null) {
			m_ChangeListView.removeAllViewsInLayout();
			m_ChangeListView.destroyDrawingCache();
			m_ChangeListView = null;
		}

		tvServerName.setText(null);
		tvServerName = null;
		progressDialog = null;

		if (StartForPlaying != null) {
			StartForPlaying.removeExtra("m_path");
			StartForPlaying.removeExtra("m_isDVD");
			StartForPlaying.removeExtra("m_ActiveIndex");
		}

		StartForPlaying = null;
		selectedPath = null;
		serverListLayout = null;
		m_ServerOptions = null;
		// Worker threads test handle for null before posting, so messages sent after this point
		// are dropped.
		handle = null;
		mTabHost.clearAllTabs();
		mTabHost.removeAllViewsInLayout();
		mTabHost.removeAllViews();

		mTabHost = null;

		LogManager.writeDebug("before unbind...");		
		res.unbindDrawables(findViewById(res.GetId(this, "ProDVD_Parent")));
		
		LogManager.writeDebug("after unbind...");
		LogManager.writeDebug("before flushLayout...");
		ProDVD_MovieExplorer.this.getResources().flushLayoutCache();
		LogManager.writeDebug("before GC...");
		System.gc();
		LogManager.writeDebug("after GC...");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Coming back to local mode after the search has started releases the lock taken before
		// the player was launched.
		if (!isDLNA && isLocalLoaded && fileSearch != null)
			fileSearch.tryUnLock();
		// The indexing timer runs only while the activity is in the foreground; onPause stops it.
		dlnaServer.StartIndexingTimer();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		dlnaServer.stopTimer();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Search are tracked from key down. Without tracking, onKeyUp ignores a release
		// whose press began in another window.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
			event.startTracking();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.isTracking()) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()) {
			// Back closes the explorer only when its press was tracked here.
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Completes a launch that message 2 deferred because the screen was off.
		if (hasFocus && isScreenLock) {
			isScreenLock = false;
			handle.sendEmptyMessage(2);
		}
	}

	/**
	 * Runs on the main thread in onCreate. It reads every external video from the MediaStore and
	 * makes one more query per video for its thumbnail path. It also adds each parent directory to
	 * folderList once, so the folder view has entries before the background search runs.
	 */
	private void getVideoFiles()
	{
		LogManager.writeDebug("Begin thumbPath ==");
		final String[] thumbColumns = {
				MediaStore.Video.Thumbnails.DATA,
				MediaStore.Video.Thumbnails.VIDEO_ID
		};

		final String[] mediaColumns = {
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.MIME_TYPE,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DURATION
		};

		Cursor cur;
		try
		{
			cur = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, 
				null, null, null);
			if(cur == null) return;
		} catch(Exception  ex) {
			ex.printStackTrace();
			return;
		}
		int durationIndex = cur.getColumnIndex(MediaStore.Video.Media.DURATION);
		int DisplayNameIndex = cur.getColumnIndex(MediaStore.Video.Media.TITLE);
		int pathIndex = cur.getColumnIndex(MediaStore.Video.Media.DATA);
		int idIndex = cur.getColumnIndex(MediaStore.Video.Media._ID);
		int id;
		if (cur.moveToFirst()) 
		{
			do {
				ItemMediaInfo m_item = new ItemMediaInfo();
				
				m_item.displayName = cur.getString(DisplayNameIndex);
				m_item.fullPath = cur.getString(pathIndex);
				// The media store gives the duration in milliseconds; items keep seconds, so
				// 125000 becomes 125.
				m_item.duration = cur.getInt(durationIndex) / 1000;
				id = cur.getInt(idIndex);
				Cursor thumbCursor = managedQuery(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
					thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);
				if (thumbCursor != null && thumbCursor.moveToFirst()) {
					m_item.imagePath = thumbCursor.getString(thumbCursor
							.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
					LogManager.writeDebug("Bitmap Is YESS");
					m_item.isCreated = true;
				}
				
				// The parent directory is the path up to its last slash; "/sdcard/Movies/a.mp4"
				// gives "/sdcard/Movies".
				String mPath = m_item.fullPath.substring(0, m_item.fullPath.lastIndexOf("/"));
				if (folderList != null && folderList.indexOf(mPath) < 0)
					folderList.add(mPath);
				allFilesMediaInfo.add(m_item);
			
			} while (cur.moveToNext());
		}
		LogManager.writeDebug("End thumbPath ==");
	}

	/**
	 * ServerNames is replaced each time the picker opens; isFirstSelected becomes true after the
	 * user picks a server and then keeps the list order unchanged.
	 */
	static class ServerListOptions {
		String[] ServerNames;
		boolean isFirstSelected = false;

		ServerListOptions() {
			isFirstSelected = false;
		}
	}

}
