/*
 * Burns locally selected files to an optical disc in a drive reached over the network. On start it
 * checks the SMB share USB_STORAGE on the server and copies the selected local files and folders
 * into a temporary folder there. It also collects their share paths in a colon-separated list.
 * Copying runs on two background threads: one copies, and the other ticks every half second. On
 * each tick, mFileCopyHandler updates the progress dialog; once enough files are counted, it
 * clears the device's burn list and sends the list and a start-burn request over TCP port 6311. A
 * one-second polling handler then tracks burn progress, and the activity ends with result code
 * mResult, which CloseActivity first shows to the user.
 */
package tsst.app.wifiportabledvddrive.SmartBackup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import tsst.app.wifiportabledvddrive.FileManager.util.SmbFileUtils;
import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.R;
import tsst.app.wifiportabledvddrive.TCPConnect;

public class SmartBackup_Step5_BackupFromLocalToDisc extends Activity
{
	protected static final int REQUEST_CODE_SELECT_FILES = 1;
	protected static final int COPY_PROGRESS_DIALOG = 1;

	// Mode Type
	static final int MODE_MOUNT = 1;
	static final int MODE_UNMOUNT = 2;
	static final int MODE_ADD_SHARE = 3;
	static final int MODE_REMOVE_SHARE = 4;

	/**
	 * MountDevice sends 0x01 for DEVICE_ODD and 0x02 for any other device value, and likewise 0x01
	 * for MODE_MOUNT and 0x02 for any other mode.
	 */
	static final int DEVICE_ODD = 5;
	static final int DEVICE_USB = 6;

	// bit values
	static final byte MASK_DISC_STATUS = (byte) 0xF9;
	static final byte MASK_IS_ERROR = (byte) 0xFD;

	static final long DVD_PLUS_R_DL_LIMIT_SIZE = 4273995776L;

	ImageButton	btnBackupStart;
	ImageButton	btnEraseDisc;
	ImageButton	btnRefreshDisc;
	ImageView ivSourceDevice;
	ImageView ivTargetDevice;
	
	String sendMessage;
	public String serverIP ;
	public int serverPort ;
	Context mContext;
	
	/**
	 * Set to 5 by EraseDisc before the reply is checked, and to 1 only for an accepted reply;
	 * discEraseHandler reads it to choose the result message.
	 */
	int mEraseResult;
	
	TextView tvBackupStatus;
	TextView tvDiscStatus;
	TextView tvBackupProgress;
	/**
	 * True from the moment the device accepts the start-burn request until a stop is accepted or
	 * the progress handler completes; it selects the start button's role, blocks the back key and
	 * keeps progress polling re-arming.
	 */
	boolean isBackupRunning;
	/* mResult
	 *  1 = Backup completed successfully.
	 *  3 = Backup not started.
	 *  4 = Backup stopped by the user.
	 *  5 = Backup failed.
	 */
	int mResult;
	AnimationDrawable mAni; 
	/**
	 * Last burn percentage read from the device; the progress handler treats 100 or more as the
	 * finishing state.
	 */
	private int progressCount;
	/**
	 * Usable disc space in bytes, computed as a block count times 2048 by ShowDiscProfileAndStatus
	 * and compared with the backup size by RefreshDisc.
	 */
	long mDiscSize;
	private int mCheckItemCnt;
	private String mCheckItemList;
	/**
	 * Local paths of the selected top-level items, split from Globals.mBackupFileList; the copy
	 * thread reads entries 0 to mCheckItemCnt - 1.
	 */
	private String[] mLocalFileList;

	/**
	 * Colon-separated share paths of the cached items, built by addToBackupList and sent as the
	 * payload of the list request in StartBackup.
	 */
	String fileList;
	int fileCount;
	ProgressDialog copyProgressDialog;
	CopyProgressThread copyProgressThread;
	/**
	 * Expected number of files to cache, from Globals.mBackupFileCount; caching counts as complete
	 * once mCurrentCopyFileIndex reaches it.
	 */
	private int mTotalFileCount = 0;
	/**
	 * Bytes written to the share so far, advanced by copyLocalFileToSMB on the copy thread and
	 * read by mFileCopyHandler for the dialog.
	 */
	private long mCurrentTotalCopyFileSize;
	/**
	 * Count of files copied so far, nested files included; a folder itself does not add to it.
	 */
	private int mCurrentCopyFileIndex;
	/**
	 * Temporary folder path below the USB_STORAGE share, chosen by checkUSBDeviceExist; it must be
	 * set before cacheFilesToUSB and addToBackupList use it.
	 */
	private String mTempCopyPath;
	private SmbFile smbTempCopyFile = null;
	/**
	 * Copy state shared by the UI, ticker and copy threads: COPYING while files move, COPY_STOP
	 * after a cancel, COPY_FAIL after a failed copy. The top-level loop and the byte loop in
	 * copyLocalFileToSMB stop once it leaves COPYING.
	 */
	protected int copyStatus;
	protected static final int COPY_STOP = 0;
	protected static final int COPYING = 1;
	protected static final int EXECUTING = 2;
	protected static final int COPY_COMPLETED = 3;
	protected static final int COPY_FAIL = 4;
	/**
	 * Lets the failure or completion branch of mFileCopyHandler run only once, since the ticker
	 * can deliver more messages after caching ends; cacheFilesToUSB resets it for each run.
	 */
	private boolean isBufferCopyCompleted = false;
	/**
	 * Number of progress replies that reported an error since the last good progress reply; five
	 * of them set mResult to 5.
	 */
	private int mErrorCount = 0;
	/**
	 * Set by ShowDiscProfileAndStatus for profiles 0x13 and 0x14; it adds a second erase
	 * confirmation and changes the erase request's type byte.
	 */
	private boolean isDVDMinusRWDisc;

	/**
	 * Read from Globals.auth when the activity object is created and used where this class builds
	 * an SmbFile from a path string; checkUSBDeviceExist reads Globals.auth directly instead.
	 */
	NtlmPasswordAuthentication auth = Globals.auth;

	/**
	 * Picks a layout for the screen size and wires the three buttons. It then reads the selection
	 * from Globals and checks the disc, so the start button is enabled only if RefreshDisc finds a
	 * usable disc with room for the backup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		
		// Types 5 and 7 share the 1280 tablet layout, and any unlisted type falls back to the 800
		// layout.
		if (	Globals.mDeviceResolutionType == 4){
			setContentView(R.layout.smartbackup_step5_1024);
		} else if (Globals.mDeviceResolutionType == 5 ){
			setContentView(R.layout.smartbackup_step5_1280_tablet);
		} else if (Globals.mDeviceResolutionType == 2 ){
			setContentView(R.layout.smartbackup_step5_800);
		} else if (Globals.mDeviceResolutionType == 6 ){
			setContentView(R.layout.smartbackup_step5_1280_phone);
		} else if (Globals.mDeviceResolutionType == 7 ){
			setContentView(R.layout.smartbackup_step5_1280_tablet);
		} else if (Globals.mDeviceResolutionType == 1 ){
			setContentView(R.layout.smartbackup_step5_480);
		} else{
			setContentView(R.layout.smartbackup_step5_800);
		}	
		serverIP = Globals.mServerIP;
		serverPort = 6311;

		mContext = this;

		btnBackupStart	= (ImageButton)findViewById(R.id.ButtonBackupStart);
		tvBackupStatus = (TextView) findViewById(R.id.TextViewBackupStatus);
		tvDiscStatus = (TextView) findViewById(R.id.TextViewDiscStatus);
		tvBackupProgress = (TextView) findViewById(R.id.TextViewBackupProgress);

		btnRefreshDisc	= (ImageButton)findViewById(R.id.ButtonRefreshDisc);
		btnEraseDisc = (ImageButton)findViewById(R.id.ButtonEraseDisc);

		ivSourceDevice = (ImageView)findViewById(R.id.ImageViewSourceDevice);
		ivTargetDevice = (ImageView)findViewById(R.id.ImageViewTargetDevice);

		tvDiscStatus.setVisibility(View.VISIBLE);
		btnRefreshDisc.setEnabled(true);
		// Erase stays disabled until ShowDiscProfileAndStatus has seen a rewritable disc that is
		// not blank.
		btnEraseDisc.setEnabled(false);
		
		
		// Only the source icon depends on Globals.mSourceDevice; the target icon is the optical
		// drive in every case.
		if(	Globals.mSourceDevice == 1) {
			ivSourceDevice.setImageResource(R.drawable.tab_filemanager_localfile_on);	
		} else {
			ivSourceDevice.setImageResource(R.drawable.tab_filemanager_usbfile_on);						
		}
		ivTargetDevice.setImageResource(R.drawable.tab_filemanager_oddfile_on);

			
		ImageView img = (ImageView) findViewById(R.id.progressanim);
		// The progress image's background must be an AnimationDrawable; the same animation runs
		// through both caching and burning.
		mAni = (AnimationDrawable) img.getBackground();

		btnBackupStart.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// While a burn runs, the button acts as stop after a confirmation; otherwise it
				// starts caching, but only if the USB share can be reached.
				if (isBackupRunning) {
					new AlertDialog.Builder(SmartBackup_Step5_BackupFromLocalToDisc.this)
					.setMessage(R.string.message_stop_confirm_disc)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mAni.stop();
							StopBackup();
						}
					})
					.setNegativeButton(android.R.string.no, null)
					.show();
				} else {
				// check if USB device connected
					
					if (checkUSBDeviceExist()) {
					
						// Keeps the screen on for the copy and the burn that follows.
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

						mAni.start();
						// Caching ends in mFileCopyHandler, which starts the burn only after the
						// counted files have been copied.
						cacheFilesToUSB();
					}
					else {
						Toast t = Toast.makeText(getApplicationContext(), R.string.message_usbdevice_not_found, Toast.LENGTH_LONG);
						t.show();
					}
				}
			}
		});

		
		btnRefreshDisc.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// get max free space from the Burn Engine.
				RefreshDisc();
			}
		});

		btnEraseDisc.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				//						Erase the disc
				new AlertDialog.Builder(SmartBackup_Step5_BackupFromLocalToDisc.this)
				.setIcon(R.drawable.icon)
				.setMessage(R.string.message_erasing_confirm)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// A DVD-RW disc needs a second confirmation before EraseCurrentDisc
							// runs.
							if (isDVDMinusRWDisc) {
									new AlertDialog.Builder(SmartBackup_Step5_BackupFromLocalToDisc.this)
									.setIcon(R.drawable.icon)
									.setMessage(R.string.message_erasing_dvd_rw_confirm)
									.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int whichButton)
											{
												EraseCurrentDisc();
											}
										})
										.setNegativeButton(android.R.string.no, null)
										.show();
							} else {
									EraseCurrentDisc();
							}
						}
					})
					.setNegativeButton(android.R.string.no, null)
					.show();
			}
		});

		// Until a burn ends, leaving the screen returns result 3 (backup not started) through
		// finish.
		mResult = 3;

		// MakeCopyFileList fills mLocalFileList and the counts the copy thread uses later; the
		// other two calls only update the screen and the start button.
		MakeCopyFileList();
		ShowBackupFileInfo();
		RefreshDisc();

	}
	
	/**
	 * Copies the selection from Globals and splits the path list on colons. For example,
	 * "/sdcard/a.jpg:/sdcard/Photos" with a count of 2 yields two entries and passes. A count of 3
	 * shows the list error toast, but the screen still goes on with the split array.
	 */
	private void MakeCopyFileList()
	{
		mCheckItemList = Globals.mBackupFileList;
		mCheckItemCnt = Globals.mBackupSelectItemCount;
		mTotalFileCount = Globals.mBackupFileCount;

		mLocalFileList = mCheckItemList.split(":");
		if ((mCheckItemCnt != mLocalFileList.length) || (mLocalFileList.length == 0)) {
			Toast t = Toast.makeText(getApplicationContext(), R.string.error_send_list_error, Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	/**
	 * Shows the source summary, for example "Source : 12 files (35 MB)" when Globals holds 12
	 * files and the size string "35 MB".
	 */
	private void ShowBackupFileInfo() {

		String msg = String.format("Source : %d files", mTotalFileCount);
		msg += " (" + Globals.mBackupFileSizeString + ")";
		
		tvBackupStatus.setText(msg);		
	}

	/**
	 * Returns false when the share root is missing or SMB access throws. When the first listed
	 * entry is Volume1, the drive counts as multi-partition and the temporary path goes inside
	 * that volume. This sets mTempCopyPath and Globals.mIsMultiPartition for the caching that
	 * follows.
	 */
	private boolean checkUSBDeviceExist() {
		boolean result = true;

		Globals.mIsMultiPartition = false;
		try {
			SmbFile SMBUSBRoot = new SmbFile("smb://"+Globals.mServerIP+"/USB_STORAGE/", Globals.auth);
			if (SMBUSBRoot.exists()) {
				SmbFile[] Files = SMBUSBRoot.listFiles();
				if (Files.length > 0) {
					if(Files[0].getName().equals("Volume1") || 	Files[0].getName().equals("Volume1/")) {
						Globals.mIsMultiPartition = true;
					}
				}
				
				if (Globals.mIsMultiPartition) {
					mTempCopyPath = "/Volume1/OPTICAL_SMART_HUB/tempBackup/";
				}
				else {
					mTempCopyPath = "/OPTICAL_SMART_HUB/tempBackup/";
				}
			} else {
				result = false;
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			result = false;
		} catch (SmbException e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}

	/**
	 * Prepares an empty temporary folder on the share and resets the caching state, then shows the
	 * progress dialog, which starts the copy. SMB errors here are only printed, and no dialog is
	 * shown.
	 */
	private void cacheFilesToUSB() {
		
		try {
			targetDirectory = new SmbFile("smb://"+serverIP+"/USB_STORAGE"+mTempCopyPath, auth);

			if (targetDirectory.exists()) {
				// recursiveDelete also removes the folder itself when it can, so mkdirs follows to
				// recreate it; leftover files would otherwise make new copies take renamed names.
				recursiveDelete(targetDirectory, false);
			}
			targetDirectory.mkdirs();

		// addToBackupList appends to this string, so it must start empty for each run.
		fileList = "";

			mCurrentCopyFileIndex = 0;
			mCurrentTotalCopyFileSize = 0;
			isBufferCopyCompleted = false;

			// showDialog runs onCreateDialog, which starts the ticker and the copy threads. The
			// dialog is removed when the caching ends, so each run creates it again.
			showDialog(COPY_PROGRESS_DIALOG);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SmbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the caching dialog: a 0 to 100 bar that back cannot dismiss, with a Cancel button.
	 * Creating it also starts the ticker thread, which in turn starts the copy thread, so copying
	 * starts only through showDialog.
	 */
	@Override  
	protected Dialog onCreateDialog( int id ) {  
		Dialog dialog = null;  
		switch( id ) {
		case COPY_PROGRESS_DIALOG:
			copyProgressDialog = new ProgressDialog(this);
			copyProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			copyProgressDialog.setMax(100);
			copyProgressDialog.setProgress(0);
			copyProgressDialog.setCancelable(false);
			copyProgressDialog.setMessage(getString(R.string.message_caching_files));
			// Cancel sets COPY_STOP so every copy loop ends, stops the ticker and leaves the
			// screen; mResult is still 3 here, so finish returns not started.
			copyProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int which) {
					copyStatus = COPY_STOP;
					copyProgressThread.setState(CopyProgressThread.STATE_DONE);
					mAni.stop();
					tvBackupStatus.setText(R.string.message_usbdevice_need_file_cache);
					Toast t = Toast.makeText(getApplicationContext(), R.string.message_usbdevice_need_file_cache, Toast.LENGTH_LONG);
					t.show();
					removeDialog(COPY_PROGRESS_DIALOG);
					finish();
				}
			});
			copyProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// SEARCH is consumed while caching runs; other keys pass on.
					if (keyCode == KeyEvent.KEYCODE_SEARCH)
					{
						return true;						
					}

					return false;
				}
			});
			// The ticker is tied to mFileCopyHandler, created with the activity on the UI thread,
			// so its messages update the dialog there.
			copyProgressThread = new CopyProgressThread(mFileCopyHandler);
			copyProgressThread.start();
			dialog = this.copyProgressDialog;
			break;
		}

		return dialog;

	} 
	
	/**
	 * Ticker thread: starts the copy thread and, until setState(STATE_DONE), posts an empty
	 * message every 500 ms so mFileCopyHandler can refresh progress and detect the end of caching.
	 */
	private class CopyProgressThread extends Thread
	{ 
		Handler mHandler; 
		final static int STATE_DONE = 0; 
		final static int STATE_RUNNING = 1; 
		int mState;
		SmbFileCopyThread fileCopyThread;
		CopyProgressThread(Handler h)
		{ 
			mHandler = h; 
		} 

		public void run()
		{ 
			mState = STATE_RUNNING;   
			fileCopyThread = new SmbFileCopyThread(mHandler);
			fileCopyThread.start();

			while (mState == STATE_RUNNING) { 
				// The method Thread.sleep throws an InterruptedException if Thread.interrupt() 
				// were to be issued while thread is sleeping; the exception should be caught 
				// and action should be taken. 
				try { 
					// An interrupt only cuts the sleep short; the loop keeps running until mState
					// changes.
					Thread.sleep(500); 
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
				// Send message
				Message msg = mHandler.obtainMessage(); 
				mHandler.sendMessage(msg); 
			} 
			// One message more, so a stop or failure set before the loop's check is still seen.
			mHandler.sendMessage(mHandler.obtainMessage());
			
			// Once the ticker has been told to stop, a copy thread that is still running is
			// interrupted.
			if (mState == STATE_DONE	&& fileCopyThread != null && fileCopyThread.isAlive()) {
				fileCopyThread.interrupt();
			}
		} 

		/**
		 * Called from the UI thread and from the copy thread to end the ticker loop.
		 */
		public void setState(int state)
		{ 
			mState = state; 
		}
	}

	/**
	 * Runs on the UI thread for each tick and shows copied versus total bytes, for example "150 MB
	 * / 600 MB", before checking for the end of caching.
	 */
	final Handler mFileCopyHandler = new Handler() {  
		public void handleMessage(Message msg) {  
			String sSize = Formatter.formatFileSize(mContext, mCurrentTotalCopyFileSize );
			String sTotalSize = Formatter.formatFileSize(mContext, Globals.mBackupFileSize );
			String status = getString(R.string.message_caching_files);
			status += "\n\n" + sSize + " / " + sTotalSize;
			copyProgressDialog.setMessage(status);
			// Cache progress as a percentage of the total backup size. For example, 150 MB of 600
			// MB gives 25. A total size of zero counts as done.
			int progressCount = (Globals.mBackupFileSize == 0) ? 100 : (int) (mCurrentTotalCopyFileSize * 100 / Globals.mBackupFileSize);
			copyProgressDialog.setProgress(progressCount);
			if (copyStatus == COPY_FAIL && !isBufferCopyCompleted) {
				// A failed copy ends the caching, even when the count is complete: the ticker
				// stops, and the failure is shown and returned as result 5.
				isBufferCopyCompleted = true;
				removeDialog(COPY_PROGRESS_DIALOG);
				copyProgressThread.setState(CopyProgressThread.STATE_DONE);
				Toast t = Toast.makeText(getApplicationContext(), R.string.error_file_backup_error, Toast.LENGTH_LONG);
				t.show();
				mAni.stop();
				mResult = 5;
				CloseActivity();
			} else if (mCurrentCopyFileIndex >= mTotalFileCount && !isBufferCopyCompleted) {
				isBufferCopyCompleted = true;
				// copy process is completed
				// now we are ready to start the backup.
				removeDialog(COPY_PROGRESS_DIALOG);
				copyProgressThread.setState(CopyProgressThread.STATE_DONE); // no need to more check
				try {
					// The clear request goes out before the new list; StartBackup is still called
					// when the clear reports a failure.
					CleanBurnList();
					StartBackup();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			}
		}
	};

	/**
	 * Copy thread: walks the selected top-level items in order, copies each file or folder tree
	 * into the temporary folder and adds each copied item to fileList.
	 */
	private class SmbFileCopyThread extends Thread
	{ 
		Handler mHandler; 
		SmbFileCopyThread(Handler h)
		{ 
			mHandler = h; 
		} 

		public void run()
		{ 
			copyStatus = COPYING;
			for (int i = 0; i < mCheckItemCnt; i++) 
			{
				// A cancel or a failure is seen here between top-level items. copyLocalFileToSMB
				// also stops mid-file once copyStatus leaves COPYING.
				if (copyStatus != COPYING) {
					return;
				}

				try {
					File LocalFile = new File(mLocalFileList[i]);

					if (LocalFile.isDirectory())
					{
						// true renames a top-level folder that already exists on the share, so two
						// selected folders with the same name stay separate.
						SmbFile newTargetFolder = checkFolderExistAndMakeOnSMB(LocalFile, targetDirectory, true);
						boolean result = false;
						try {
							result = recursiveFileCopyFromLocaltoSMB(LocalFile, newTargetFolder);
							// A folder goes into the burn list as one entry, under the name it was
							// copied to, only if its whole subtree was copied; else the caching fails.
							if (result) addToBackupList(newTargetFolder.getName().replace("/", ""));
							else if (copyStatus == COPYING) copyStatus = COPY_FAIL;
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					} 
					else 
					{
						// A file whose name is taken gets a unique copy name, as a folder does.
						smbTempCopyFile = createUniqueCopyNameOnSMB(SmartBackup_Step5_BackupFromLocalToDisc.this, targetDirectory, LocalFile.getName());
						// A copied top-level file counts once toward mCurrentCopyFileIndex. A
						// failure marks COPY_FAIL and stops the ticker, whose last message lets
						// mFileCopyHandler report it.
						if (copyLocalFileToSMB(LocalFile, smbTempCopyFile)) {
							mCurrentCopyFileIndex++;
							addToBackupList(smbTempCopyFile.getName());
						} else {
							copyStatus = COPY_FAIL;
							copyProgressThread.setState(CopyProgressThread.STATE_DONE);
							if (copyProgressThread != null && copyProgressThread.isAlive()) {
								copyProgressThread.interrupt();
							}
							isBackupRunning = false;
							return;
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
					if (copyStatus == COPYING) copyStatus = COPY_FAIL;
				}

			}
		} 
	}

	/**
	 * Copy chunk size of 32768 bytes.
	 */
	protected static final int COPY_BUFFER_SIZE = 32*1024;

	/**
	 * Copies the children of a local folder into targetFolder, creating or reusing subfolders and
	 * giving each file a free name there. Returns true only when every child was copied; a cancel,
	 * a failed child or a folder that cannot be listed returns false.
	 */
	private boolean recursiveFileCopyFromLocaltoSMB(File file, SmbFile targetFolder) throws IOException
	{
		boolean completed = false;
		// A directory SmbFile path must end in a slash for child names to resolve inside it.
		if (!targetFolder.getPath().endsWith("/")) {
			targetFolder = new SmbFile(targetFolder.getPath() + "/", auth);
		}
		// listFiles gives null when the path cannot be listed, which returns false; an empty
		// folder returns true.
		File[] files = file.listFiles();

		if (files != null)
		{
			for (int x = 0; x < files.length; x++)
			{
				// Only a cancel ends this loop early.
				if (copyStatus == COPY_STOP) {
					return completed;
				}
				final File childFile = files[x];

				if (childFile.isDirectory())
				{
					// false reuses an existing subfolder of the same name, merging into it.
					SmbFile subFolder = checkFolderExistAndMakeOnSMB(childFile, targetFolder, false);
					if (!recursiveFileCopyFromLocaltoSMB(childFile, subFolder)) {
						return completed;
					}	
				}
				else
				{
					// Nested files count toward mCurrentCopyFileIndex but are not added to
					// fileList; the top-level folder entry stands for them.
					smbTempCopyFile = createUniqueCopyNameOnSMB(this, targetFolder, childFile.getName());
					if (copyLocalFileToSMB(childFile, smbTempCopyFile)) {
						mCurrentCopyFileIndex++;
					} else {
						if (copyStatus != COPY_STOP) {
							copyStatus = COPY_FAIL;
							copyProgressThread.setState(CopyProgressThread.STATE_DONE);
							if (copyProgressThread != null && copyProgressThread.isAlive()) {
								copyProgressThread.interrupt();
							}
							isBackupRunning = false;
							return completed;
						} else {
							return completed;
						}
					}
				}
			}
			completed = true;
		}
		return completed;	


	}

	/**
	 * Returns the SMB folder for currentFolder below target, creating it if missing; with
	 * isRename, an existing folder is replaced by a new, uniquely named one. SMB errors are only
	 * printed, so the returned object may not exist, and it is null if the path was rejected.
	 */
	SmbFile checkFolderExistAndMakeOnSMB(File currentFolder, SmbFile target, boolean isRename)
	{
		String targetFolderName = target.getPath() + "/" + currentFolder.getName() + "/";
		SmbFile targetFolder = null;
		try {
			targetFolder = new SmbFile(targetFolderName, auth);
			if (targetFolder.exists()) {
				if (isRename) {
					targetFolder = createUniqueCopyNameOnSMB(this, target, currentFolder.getName());
					targetFolder.mkdirs();
				}
			} else {
				targetFolder.mkdirs();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SmbException e) {
			e.printStackTrace();
		}

		return targetFolder;
	}

	/**
	 * Finds a free name in path: fileName itself, then the copied_file_name form, then
	 * copied_file_name_2 with numbers 2 through 499. Returns null when all of those exist. Each
	 * candidate costs one exists() round trip to the share.
	 */
	private SmbFile createUniqueCopyNameOnSMB(Context context, SmbFile path, String fileName)
	throws MalformedURLException, SmbException {
		final SmbFile file = SmbFileUtils.getFile(path, fileName);
		if (!file.exists()) {
			return file;
		}

		// Make a suggestion about how to name a copy of the file.
		SmbFile targetCopyFile = SmbFileUtils.getFile(path, context.getString(R.string.copied_file_name, fileName));
		if (!targetCopyFile.exists()) {
			return targetCopyFile;
		}

		for (int copyIndex = 2; copyIndex < 500; copyIndex++) {
			targetCopyFile = SmbFileUtils.getFile(path, context.getString(R.string.copied_file_name_2, copyIndex, fileName));
			if (!targetCopyFile.exists()) {
				return targetCopyFile;
			}
		}

		return null;
	}

	/**
	 * Streams one local file to the share in 32 KB chunks, adding each chunk to
	 * mCurrentTotalCopyFileSize. An IOException from opening, reading or writing returns false.
	 */
	private boolean copyLocalFileToSMB(File sourceFile, SmbFile targetFile)
	{
		boolean completed = false;
		try {
			SmbFileOutputStream sfos = new SmbFileOutputStream(targetFile);
			FileInputStream fis = new FileInputStream(sourceFile.getPath());
			byte[] buffer = new byte[COPY_BUFFER_SIZE];
			int byteread = 0; 
			// The loop also ends when copyStatus leaves COPYING, so a cancel stops mid-file.
			while ((byteread = fis.read(buffer)) > 0 && copyStatus == COPYING) {
				sfos.write(buffer, 0, byteread);
				mCurrentTotalCopyFileSize += byteread;
			}  	    	
			fis.close(); 
			sfos.close();
			completed = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return completed;
	}

	/**
	 * Appends mTempCopyPath plus the name, with a colon between entries. For example, "a.jpg" then
	 * "Photos" give "/OPTICAL_SMART_HUB/tempBackup/a.jpg:/OPTICAL_SMART_HUB/tempBackup/Photos".
	 */
	private void addToBackupList(String fileName) {
		if (fileList.length() != 0) {
			fileList += ":";
		}
		fileList += mTempCopyPath + fileName;
	}



	/**
	 * Checks for a disc, then reads its profile and space. The start button is enabled only when
	 * the disc is usable and its space exceeds the backup size.
	 */
	private void RefreshDisc(){
		if ( GetDiscStatus()) {
			//	disc exist
			if (GetDiscInformation()) {
				// Strictly greater: a backup exactly the size of the space is refused. For
				// example, 4,700,000,000 bytes of space against a 4,699,000,000-byte backup is
				// ready.
				if(mDiscSize > Globals.mBackupFileSize)	{
					tvBackupProgress.setText("Ready");
					btnBackupStart.setEnabled(true);
				} else {
					// not enough space on disc
					tvBackupProgress.setText("NOT Ready");
					btnBackupStart.setEnabled(false);
					Toast t = Toast.makeText(getApplicationContext(), R.string.error_not_enough_space_on_target, Toast.LENGTH_SHORT);
					t.show();
				}
			} else {
				// disc is not usable for the backup
				tvBackupProgress.setText("NOT Ready");
				btnBackupStart.setEnabled(false);
				Toast t = Toast.makeText(getApplicationContext(), R.string.error_not_not_available_disc, Toast.LENGTH_SHORT);
				t.show();
			}
		} else {
			tvBackupProgress.setText("NOT Ready");
			btnBackupStart.setEnabled(false);
			// With no disc, the erase button is hidden.
			btnEraseDisc.setVisibility(View.GONE);
			Toast t = Toast.makeText(getApplicationContext(), R.string.error_not_no_disc, Toast.LENGTH_SHORT);
			t.show();
		}
	}


	/*******************************************
	 *		Function : GetDiscStatus()
	 *		Description : Checks whether a disc is loaded.
	 *		Message : 
	 *				 Request : 0x20, 0x00
	 *				 Response : 0xA0 on error
	 *		Parameter : 
	 *				 None
	 ******************************************/
	private boolean GetDiscStatus()
	{
		// Sends the five-byte status request and returns true only when the reply's second byte is
		// 9, 25 or 57; any other value shows no disc.
		boolean ready = false;

		byte[] cmd = new byte[10];

		cmd[0] = 0x20;
		cmd[1] = 0x00;		// Message type
		cmd[2] = (byte) 0x00; 
		cmd[3] = (byte) 0x00; 
		cmd[4] = (byte) 0x00; 

		TCPConnect tpConnectSendMessage = new TCPConnect(cmd, 5);  
		tpConnectSendMessage.serverIP = serverIP;
		tpConnectSendMessage.serverPort = serverPort;
		// run() is called directly, so the exchange finishes on this thread before result and
		// bReadBuffer are read.
		tpConnectSendMessage.run();

		if (tpConnectSendMessage.result != 0)
		{	
			Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_SHORT);
			t.show();
			tvBackupStatus.setText(R.string.status_check_wifi_setting);			
		}
		else if ((tpConnectSendMessage.bReadBuffer[0] == (byte) 0xA0) && ((tpConnectSendMessage.bReadBuffer[1] == 2) || (tpConnectSendMessage.bReadBuffer[1] == 3)) )
		{
			Toast t = Toast.makeText(getApplicationContext(), R.string.error_get_media_status_error, Toast.LENGTH_SHORT);
			t.show();
			// The device error byte prints as two hex digits, for example 0x3A as "(Error Code :
			// 3A)".
			String ErrorCode = String.format("(Error Code : %02X)\n", tpConnectSendMessage.bReadBuffer[2]); 
			String ErrorMSG = getString(R.string.error_get_media_status_error) + ErrorCode + getString(R.string.status_try_again);
			tvBackupStatus.setText(ErrorMSG);
		}
		else
		{
			byte status = tpConnectSendMessage.bReadBuffer[1];
			if ((status ==  9)	 ||
					(status == 25)	 ||
					(status == 57))
				ready = true;
			else
				tvDiscStatus.setText(R.string.status_no_disc);
		}

		return ready;
	}

	/*******************************************
	 *    Function : GetDiscInformation()
	 *    Description : Reads the disc profile, status and block counts.
	 *    Message : 
	 *      Request : 0x21, 0x00
	 *      Response : 0xA1 on success
	 *    Parameter : 
	 *      None
	 ******************************************/
	private boolean GetDiscInformation()
	{
		// Sends the disc-information request. On a reply starting with 0xA1, it passes the profile
		// byte, status byte and two block counts to ShowDiscProfileAndStatus and returns that
		// method's readiness.
		byte[] cmd = new byte[10];

		cmd[0] = 33;
		cmd[1] = 0x00;		// Message type
		cmd[2] = (byte) 0x00; 
		cmd[3] = (byte) 0x00; 
		cmd[4] = (byte) 0x00; 

		TCPConnect tpConnectSendMessage = new TCPConnect(cmd, 5);  
		tpConnectSendMessage.serverIP = serverIP;
		tpConnectSendMessage.serverPort = serverPort;
		tpConnectSendMessage.run();

		boolean ready = false;
		if (tpConnectSendMessage.result != 0)
		{
			Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_SHORT);
			t.show();
			tvBackupStatus.setText(R.string.status_check_wifi_setting);			

		}
		else  if (tpConnectSendMessage.bReadBuffer[0] != (byte) 0xA1)
		{
			Toast t = Toast.makeText(getApplicationContext(), R.string.error_get_media_info_error, Toast.LENGTH_SHORT);
			t.show();
			tvBackupStatus.setText(R.string.status_get_media_info_error);			
		}
		else
		{
			byte bCurrentProfile = tpConnectSendMessage.bReadBuffer[1]; 
			byte bDiscStatus = tpConnectSendMessage.bReadBuffer[2]; 
			int bits24,bits16,bits8,bits0;
			long lNumberOfTotalBlock,lNumberOfFreeBlock;

			// Bytes 7 to 10 form the total block count, most significant first; for example, 00 01
			// 00 00 gives 65536 blocks, or 134,217,728 bytes at 2048 per block.
			bits24 = (tpConnectSendMessage.bReadBuffer[7]&0xff) << 24; 
			bits16 = (tpConnectSendMessage.bReadBuffer[8]&0xff) << 16 ; 
			bits8 = (tpConnectSendMessage.bReadBuffer[9]&0xff) << 8 ; 
			bits0 = tpConnectSendMessage.bReadBuffer[10]&0xff; 

			lNumberOfTotalBlock = bits24 + bits16 + bits8 + bits0;

			// Bytes 11 to 14 form the free block count in the same order.
			bits24 = (tpConnectSendMessage.bReadBuffer[11]&0xff) << 24; 
			bits16 = (tpConnectSendMessage.bReadBuffer[12]&0xff) << 16 ; 
			bits8 = (tpConnectSendMessage.bReadBuffer[13]&0xff) << 8 ; 
			bits0 = tpConnectSendMessage.bReadBuffer[14]&0xff; 

			lNumberOfFreeBlock = bits24 + bits16 + bits8 + bits0;
			ready = ShowDiscProfileAndStatus(bCurrentProfile, bDiscStatus, lNumberOfTotalBlock, lNumberOfFreeBlock);
		}

		return ready;
	}

	/**
	 * Shows the disc type and state and decides readiness. Read-only, DVD-RAM, unknown and fully
	 * recorded discs are not ready; blank and incomplete ones are, with mDiscSize set from the
	 * block counts.
	 */
	private boolean ShowDiscProfileAndStatus(byte bProfile, byte bStatus, long lNumberOfTotalBlock, long lNumberOfFreeBlock) {

		String sDiscStatus = this.getString(R.string.status_disc);
		boolean isReady = true;
		boolean isRWDisc = false;
		boolean isBlankDisc = true;
		// Reset on each read so that after a disc change only a current DVD-RW disc gets the
		// DVD-RW handling.
		isDVDMinusRWDisc = false;
		switch (bProfile) {
		case 0x08:	// CD-ROM
			sDiscStatus += "CD-ROM ";
			isReady = false;
			break;

		case 0x09:	// CD-R
			sDiscStatus += "CD-R ";
			break;

		case 0x0A:	// CD-RW
			sDiscStatus += "CD-RW ";
			isRWDisc = true;
			break;

		case 0x10:	// DVD-ROM
			sDiscStatus += "DVD-ROM ";
			isReady = false;
			break;

		case 0x11:	// DVD-R
			sDiscStatus += "DVD-R ";
			break;

		case 0x12:	// DVD-RAM
			sDiscStatus += "DVD-RAM ";
			isReady = false;
			break;

		case 0x13: // DVD-RW Restricted Overwrite
		case 0x14: // DVD-RW Sequential Recording
			sDiscStatus += "DVD-RW ";
			isRWDisc = true;
			isDVDMinusRWDisc = true;
			break;

		case 0x15: // DVD-R Dual Layer Sequential Recording
		case 0x16: // DVD-R Dual Layer(Recordable) Layer Jump Recording
			sDiscStatus += "DVD-R Dual Layer ";
			break;

		case 0x1A:	// DVD+RW
			sDiscStatus += "DVD+RW ";
			isRWDisc = true;
			break;

		case 0x1B:	// DVD+R
			sDiscStatus += "DVD+R ";
			break;

		case 0x2B:	// DVD+R Dual Layer
			sDiscStatus += "DVD+R Dual Layer ";
			break;

		default:
			sDiscStatus += "Unknown ";
			isReady = false;
			break;
		}


		// Only bits 1 and 2 of the status byte matter: 0x00 is blank, 0x02 is incomplete and
		// anything else is recorded. For example, 0x0E masks to 0x06 and counts as recorded.
		byte bTempStatus = (byte)(bStatus & 0x06);

		// A blank DVD+RW is sized from its total block count; every other blank or incomplete disc
		// uses the free block count.
		if (bProfile == 0x1A) {
			if (bTempStatus == 0x00)	{	// Blank
				mDiscSize = lNumberOfTotalBlock * 2048;
				String sSize = " (" + makeSizeString(mDiscSize) + ")";
				sDiscStatus += getString(R.string.status_blank_media);
				sDiscStatus += sSize;
			} else if (bTempStatus == 0x02)	{	// Incompleted
				mDiscSize = lNumberOfFreeBlock * 2048;
				String sSize = " (" + makeSizeString(mDiscSize) + ")";
				sDiscStatus += getString(R.string.status_incomplete_media);
				sDiscStatus += sSize;
				isBlankDisc = false;
			} else {
				sDiscStatus += getString(R.string.status_recorded_media);
				isReady = false;
				isBlankDisc = false;
			}
		} else {
			if (bTempStatus == 0x00) {	// Blank

				mDiscSize = lNumberOfFreeBlock * 2048;
				String sSize = " (" + makeSizeString(mDiscSize) + ")";
				sDiscStatus += getString(R.string.status_blank_media);
				sDiscStatus += sSize;
			} else if ((bTempStatus == 0x02) && !((bProfile == 0x15) || (bProfile == 0x16))) { // Incompleted

				mDiscSize = lNumberOfFreeBlock * 2048;
				String sSize = " (" + makeSizeString(mDiscSize) + ")";
				sDiscStatus += getString(R.string.status_incomplete_media);
				sDiscStatus += sSize;
				isBlankDisc = false;
			} else {
					sDiscStatus += getString(R.string.status_recorded_media);
					isReady = false;
					isBlankDisc = false;
				}
		}

		tvDiscStatus.setText(sDiscStatus);

		// Erase is offered only for rewritable discs and is enabled only when the disc is not
		// blank.
		if (isRWDisc) {
			btnEraseDisc.setVisibility(View.VISIBLE);
			if (isBlankDisc == false) {
				btnEraseDisc.setEnabled(true);
			} else {
				btnEraseDisc.setEnabled(false);
			}
		} else {
			btnEraseDisc.setVisibility(View.GONE);
		}
		
		return isReady;
	}



	/**
	 * Formats bytes through the reflected Formatter method; if the lookup failed or the call
	 * throws, it falls back to whole kilobytes, for example 134217728 as "131072 KB".
	 */
	private String makeSizeString(long size) {
		String sizeString = "";
		try {
			sizeString = (String) formatter_formatFileSize.invoke(null, mContext, size);
		} catch (Exception e) {
			sizeString = Long.toString(size/1024);
			sizeString += " KB";
		}
		return sizeString;
	}

	static Method formatter_formatFileSize;       

	static {
		initializeCupcakeInterface();
	}

	/**
	 * Looks up Formatter.formatFileSize(Context, long) once when the class loads; any failure
	 * leaves the field null, which makeSizeString handles.
	 */
	private static void initializeCupcakeInterface() {
		try {
			formatter_formatFileSize = Class.forName("android.text.format.Formatter").getMethod("formatFileSize", new Class[] {Context.class, long.class});
		} catch(Exception e) {}
	}



	/**
	 * Sends the clear-burn-list request; a failure only clears isBackupRunning and shows a
	 * message.
	 */
	private void CleanBurnList()
	{
		byte[] cmd = new byte[10];

		cmd[0]=(byte) 0x30;
		cmd[1]=(byte) 0x10;	// Message type
		cmd[2]=(byte) 0;	  
		cmd[3]=(byte) 0x00;
		cmd[4]=(byte) 0x00;    

		if (cmd[0]!=0) 
		{
			TCPConnect tpConnectSendMessage =  new TCPConnect(cmd, 5);
			tpConnectSendMessage.serverIP = serverIP;
			tpConnectSendMessage.serverPort = serverPort; 
			tpConnectSendMessage.run();

			if (tpConnectSendMessage.result != 0)
			{
				isBackupRunning = false;
				Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);
				t.show();
				tvBackupStatus.setText(R.string.status_check_wifi_setting);
			}
			else if ((tpConnectSendMessage.bReadBuffer[0] == (byte) 0xB0) && ((tpConnectSendMessage.bReadBuffer[1] == 2) || (tpConnectSendMessage.bReadBuffer[1] == 3)) )
			{
				isBackupRunning = false;
				Toast t = Toast.makeText(getApplicationContext(), R.string.error_clear_burn_list_error, Toast.LENGTH_LONG);
				t.show();
			}
		}
		else
		{
			isBackupRunning = false;
			tvBackupStatus.setText(R.string.status_check_wifi_setting);
		}	

	}

	/*******************************************
	 *	Function : StartBackup()
	 *	Description : Sends the cached file list and starts burning.
	 *	Message : 
	 *		Request : 0x30, 0x09, ItemCount, LengthH, LengthL, FileList
	 *		Request : 0x32, 0x07, 1, LengthH, LengthL, VolumeName
	 *	Parameter : 
	 *		None
	 ******************************************/
	private void StartBackup()
	throws UnsupportedEncodingException
	{
		// Sends the list with the top-level item count; if the device accepts it, a start-burn
		// request with a volume name follows. Only an accepted start sets isBackupRunning and
		// starts polling. Each failure shows a message and stops the animation without closing the
		// screen.
		byte[] cmd = new byte[65535];

		cmd[0]=(byte) 0x30;
		cmd[1]=(byte) 0x09;	// Message type
		cmd[2]=(byte) 0;	  
		cmd[3]=(byte) 0x00;
		cmd[4]=(byte) 0x00;    


		// Byte 2 carries the top-level item count, not the nested file count.
		cmd[2]=(byte) mCheckItemCnt;

		// getBytes uses the platform default charset, so the length sent is in bytes, which can
		// exceed the character count for non-ASCII names.
		byte[] theByteArray =  fileList.getBytes(); 
		int iLength = theByteArray.length;
		// The list length is split into a high and a low byte. For example, 300 bytes are sent as
		// 0x01 and 0x2C. The payload starts at offset 5, so a 65535-byte buffer holds a list of at
		// most 65530 bytes; a longer list cannot be sent and takes the send-list failure path.
		if (iLength > cmd.length - 5) {
			Toast t = Toast.makeText(getApplicationContext(), R.string.error_send_list_error, Toast.LENGTH_LONG);
			t.show();
			tvBackupStatus.setText(R.string.status_send_list_error);
			mAni.stop();
			return;
		}
		cmd[3] = (byte) (iLength >> 8);
		cmd[4] = (byte) (iLength);
		int i=0;
		for(i=0;i<iLength;i++) 
			cmd[5+i] = theByteArray[i];

		// The list is only sent while no burn is running. isBackupRunning becomes true only after the
		// start-burn request is accepted.
		if (!isBackupRunning) {
			if (cmd[0]!=0) {
				TCPConnect tpConnectSendMessage =  new TCPConnect(cmd, 5+iLength);
				tpConnectSendMessage.serverIP = serverIP;
				tpConnectSendMessage.serverPort = serverPort; 
				tpConnectSendMessage.run();

				if (tpConnectSendMessage.result != 0) {
					isBackupRunning = false;
					Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);
					t.show();
					tvBackupStatus.setText(R.string.status_check_wifi_setting);
					mAni.stop();
				}
				else if ((tpConnectSendMessage.bReadBuffer[0] == (byte) 0xB0) && ((tpConnectSendMessage.bReadBuffer[1] == 2) || (tpConnectSendMessage.bReadBuffer[1] == 3)) )
				{
					isBackupRunning = false;
					Toast t = Toast.makeText(getApplicationContext(), R.string.error_send_list_error, Toast.LENGTH_LONG);
					t.show();
					tvBackupStatus.setText(R.string.status_send_list_error);
					mAni.stop();
				}
				else
				{
					//	Start Burn
					cmd[0]=(byte) 0x32;
					// The list buffer is reused for the start-burn request.
					cmd[1]=(byte) 0x07;	// Message type
					cmd[2]=(byte) 1;
					cmd[3]=(byte) 0;	// Volume Name Size High
					cmd[4]=(byte) 8;	// Volume Name Size Low

					SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd", Locale.KOREA); 
					Date currentTime = new Date();
					// The name is "BACKUP" plus the date in yyyy_MM_dd form, 16 characters, so the
					// length bytes become 0 and 16.
					String volumeName = "BACKUP" + formatter.format(currentTime); 

					iLength = volumeName.length();
					cmd[3] = (byte) (iLength >> 8);
					cmd[4] = (byte) (iLength);
					theByteArray =  volumeName.getBytes(); 
					for(i=0;i<iLength;i++) 
						cmd[5+i] = theByteArray[i];

					if (!isBackupRunning)
					{	  	
						if (cmd[0]!=0) 	{
							TCPConnect tpConnectStartBackup =  new TCPConnect(cmd, 5+volumeName.length(), true);
							tpConnectStartBackup.serverIP = serverIP;
							tpConnectStartBackup.serverPort = serverPort; 
							tpConnectStartBackup.run();

							if (tpConnectStartBackup.result != 0) {
								isBackupRunning = false;
								Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);
								t.show();
								tvBackupStatus.setText(R.string.status_check_wifi_setting);
								mAni.stop();
							} else {
								if (tpConnectStartBackup.bReadBuffer[0] == (byte) 0xB2 && ((tpConnectStartBackup.bReadBuffer[1] == 2) || (tpConnectStartBackup.bReadBuffer[1] == 3)) ) {
									isBackupRunning = false;
									Toast t = Toast.makeText(getApplicationContext(), R.string.error_start_burn_error, Toast.LENGTH_LONG);
									t.show();	
									String ErrorCode = String.format("(Error Code : %02X)\n", tpConnectStartBackup.bReadBuffer[2]); 
									String ErrorMSG = getString(R.string.error_start_burn_error) + ErrorCode + getString(R.string.status_try_again);
									tvBackupStatus.setText(ErrorMSG);
									mAni.stop();
								} else {
									// Accepted: the button turns into stop, refresh and erase are
									// locked, and progress and error counts start from zero.
									isBackupRunning = true;
									btnBackupStart.setImageResource(R.drawable.button_backupstop);
									btnBackupStart.invalidate();
									btnRefreshDisc.setEnabled(false);
									btnEraseDisc.setEnabled(false);

									progressCount = 0;
									mErrorCount = 0;
									// Progress polling begins here. Each poll re-arms itself with
									// a one-second delay while isBackupRunning stays true.
									startProgressPolling();
									tvBackupStatus.setText(R.string.status_backup_in_progress_with_usb_disc);
									tvBackupProgress.setText("0 %");

								}
							}
						} else{
							isBackupRunning = false;
							tvBackupStatus.setText("Check Wi-fi and IP Address/Port Number");
							mAni.stop();
						}
					}
				}
			} else{
				isBackupRunning = false;
				tvBackupStatus.setText("Check Wi-fi and IP Address/Port Number");
				mAni.stop();
			}
		}
	}

	/**
	 * Sends the stop request; when the device accepts it, the backup ends with result 4 and
	 * CloseActivity asks the user to confirm.
	 */
	private void StopBackup()
	{
		byte[] cmd = new byte[1000];

		cmd[0]=(byte) 0x33;

		cmd[1]=(byte) 0x00;	// Message type
		cmd[2]=(byte) 0;	  
		cmd[3]=(byte) 0x00;
		cmd[4]=(byte) 0x00;    


		if (cmd[0]!=0)
		{
			TCPConnect tpConnectSendMessage =  new TCPConnect(cmd, 5);
			tpConnectSendMessage.serverIP = serverIP;
			tpConnectSendMessage.serverPort = serverPort; 
			tpConnectSendMessage.run();

			// A stop that fails or is refused leaves the burn running, so isBackupRunning stays true.
			if (tpConnectSendMessage.result != 0)
			{
				Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);
				t.show();
				tvBackupStatus.setText(R.string.status_check_wifi_setting);
			}
			else
			{
				if (tpConnectSendMessage.bReadBuffer[0] == (byte) 0xB3 && ((tpConnectSendMessage.bReadBuffer[1] == 2) || (tpConnectSendMessage.bReadBuffer[1] == 3)) )
				{				
					Toast t = Toast.makeText(getApplicationContext(), R.string.error_stop_burn_error, Toast.LENGTH_LONG);
					t.show();	
					String ErrorCode = String.format("(Error Code : %02X)\n", tpConnectSendMessage.bReadBuffer[2]); 
					String ErrorMSG = getString(R.string.error_stop_burn_error) + ErrorCode + getString(R.string.status_try_again);
					tvBackupStatus.setText(ErrorMSG);
				} else {
					isBackupRunning = false;
					Toast t = Toast.makeText(getApplicationContext(), R.string.message_backup_stopped, Toast.LENGTH_LONG);
					t.show();
					tvBackupStatus.setText(R.string.status_backup_stopped);
					btnBackupStart.setImageResource(R.drawable.button_backupstart);
					btnBackupStart.invalidate();
					btnRefreshDisc.setEnabled(true);
					isBackupRunning = false;
					mResult = 4;
					CloseActivity();
				}

			}
		}
		else
		{
			isBackupRunning = false;
			tvBackupStatus.setText(R.string.status_check_wifi_setting);
		}
	}

	protected void onConfigurationChanged()
	{ }


	/**
	 * Erase-in-progress dialog, shown by EraseCurrentDisc and dismissed by discEraseHandler.
	 */
	private ProgressDialog processingDialog;
	/**
	 * Runs on the UI thread after the erase worker finishes. It closes the waiting dialog and
	 * shows the result from mEraseResult; its OK button re-reads the disc.
	 */
	Handler discEraseHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// dismiss the Erasing Processing Dialog
			processingDialog.dismiss();

			String Result;
			if(mEraseResult == 1)
				Result = getString(R.string.message_erasing_completed);
			else
				Result = getString(R.string.error_erase_disc);
			new AlertDialog.Builder(SmartBackup_Step5_BackupFromLocalToDisc.this)
			.setIcon(R.drawable.icon)
			.setMessage(Result)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						RefreshDisc();
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// SEARCH and BACK are consumed, so the dialog is left through OK, which
						// runs RefreshDisc.
						if (keyCode == KeyEvent.KEYCODE_SEARCH)
						{
							return true;
						}	// Block pressing SEARCH key

						if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							return true;
						}	// Block pressing BACK key

						return false;
					}
				})
				.show();
		}	   
	};


	/**
	 * Shows a waiting dialog and runs EraseDisc on a new thread so the request does not block the
	 * UI thread; the empty message then lets discEraseHandler report the result. Its what value is
	 * not read.
	 */
	private void EraseCurrentDisc() {
		processingDialog = ProgressDialog.show(SmartBackup_Step5_BackupFromLocalToDisc.this, "Processing..", getString(R.string.message_erasing), true, false);

		Thread thread = new Thread (new Runnable(){
			public void run(){
				EraseDisc();

				discEraseHandler.sendEmptyMessage(300);
			}
		});
		thread.start();
	}

	/**
	 * Sends the erase request on the worker thread; for a DVD-RW disc, the type byte is 0x27
	 * instead of 0x07.
	 */
	private void EraseDisc()
	{
		byte[] cmd = new byte[10];

		cmd[0]=(byte) 0x32;
		cmd[1]=(byte) 0x07;	// Message type
		cmd[2]=(byte) 0x02;	// Blank Media
		cmd[3]=(byte) 0x00;
		cmd[4]=(byte) 0x00;

		if (isDVDMinusRWDisc) {
			cmd[1] = (byte) 0x27;
		}

		TCPConnect tpConnectSendMessage =  new TCPConnect(cmd, 5);
		tpConnectSendMessage.serverIP = serverIP;
		tpConnectSendMessage.serverPort = serverPort; 
		tpConnectSendMessage.run();

		// The erase result starts as a failure (5) and becomes 1 only when the device reply is not
		// an error. The reply is handled on the UI thread, ahead of discEraseHandler's message.
		mEraseResult = 5;
		runOnUiThread(new Runnable() { public void run() {
		if (tpConnectSendMessage.result != 0)
		{
			isBackupRunning = false;
			Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);
			t.show();
			tvBackupStatus.setText(R.string.status_check_wifi_setting);
		}
		else if ((tpConnectSendMessage.bReadBuffer[0] == (byte) 0xB2) && ((tpConnectSendMessage.bReadBuffer[1] == 2) || (tpConnectSendMessage.bReadBuffer[1] == 3)) )
		{
			isBackupRunning = false;
			Toast t = Toast.makeText(getApplicationContext(), R.string.error_erase_disc, Toast.LENGTH_LONG);
			t.show();
		}
		else
		{
			mEraseResult = 1;
		}
		}});
	}



	/**
	 * Shows a message matching mResult and, on OK, returns that result and finishes; SEARCH and
	 * BACK are consumed, so the user must confirm.
	 */
	private void CloseActivity()
	{
		String exitMessage = "";
		
		// 4 reads as stopped, 5 as failed, and any other value, 1 included, as completed.
		if (mResult == 4) {
			exitMessage = getString(R.string.message_backup_stopped_return);
		} else if (mResult == 5) {
			exitMessage = getString(R.string.message_backup_failed_return);
		} else {
			exitMessage = getString(R.string.message_backup_completed_return);
		}
		new AlertDialog.Builder(SmartBackup_Step5_BackupFromLocalToDisc.this)
		.setIcon(R.drawable.icon)
		.setMessage(exitMessage)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					ReturnResultAndFinish(mResult);
				}
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH)
					{
						return true;
					}	// Block pressing SEARCH key

					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						return true;
					}	// Block pressing BACK key

					return false;
				}
			})
			.show();
	}


	/**
	 * Sets the result and finishes; the finish override sets the same mResult again.
	 */
	private void ReturnResultAndFinish(int iResult)
	{
		Intent intent = getIntent();
		this.setResult(iResult, intent);
		finish();
	}

	/**
	 * Sends the first progress message at once; the handler does not read its what value.
	 */
	private void startProgressPolling()
	{
		progressHandler.sendEmptyMessage(100);
	}

	/**
	 * One poll per message on the UI thread. Completion takes two steps: a finished reply sets
	 * progressCount to 100 and mResult to 1, and the next tick reports success, deletes the
	 * temporary folder and closes. A failure that sets mResult to 5 is likewise acted on at the
	 * next tick.
	 */
	Handler progressHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);


			if (progressCount >= 100) {

				if (mResult != 1) {
					tvBackupStatus.setText(R.string.status_backup_completing);
					// Holding the count at 99 makes the next tick poll the device again until it
					// reports finished.
					if (isBackupRunning) { progressCount = 99;}
					progressHandler.sendEmptyMessageDelayed(0, 1000);
				}
				else if (mResult == 1)
				{
					tvBackupProgress.setText("100 %");
					mAni.stop();
					Toast t = Toast.makeText(getApplicationContext(), R.string.message_backup_completed, Toast.LENGTH_LONG);
					t.show();
					tvBackupStatus.setText(R.string.status_backup_completed);
					isBackupRunning = false;

					btnBackupStart.setImageResource(R.drawable.button_backupstart);
					btnBackupStart.invalidate();
					btnBackupStart.invalidate();
					btnRefreshDisc.setEnabled(true);	

					// if the backup was successful, remove the temporary files.
					try {
						// The temporary copies on the share are deleted only after a successful
						// burn.
						recursiveDelete(targetDirectory, false);						
					} catch (SmbException e) {
						e.printStackTrace();
					}

					CloseActivity();

				}
			} else {

				if(mResult == 5){
					mAni.stop();
					isBackupRunning = false;

					CloseActivity();

				} else{
					byte[] cmd = new byte[5];

					cmd[0]=52;				//message header
					cmd[1]=(byte) 0x01;	// Message type
					cmd[2]=(byte) 0;
					cmd[3]=(byte) 0x00;
					cmd[4]=(byte) 0x00;

					TCPConnect tpConnect =  new TCPConnect(cmd, 5);
					tpConnect.serverIP = serverIP;
					tpConnect.serverPort = serverPort;
					tpConnect.run();

					// Bit 1 of the second byte flags an error; for example, 0x03 gives 2 and
					// counts as an error, while 0x01 gives 0.
					byte status = (byte) (tpConnect.bReadBuffer[1] & 2);

					// A lost connection is retried a second later and does not add to mErrorCount.
					if (tpConnect.result != 0) {
						Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);
						t.show();
						tvBackupStatus.setText(R.string.status_check_wifi_setting);

						if (isBackupRunning)
							progressHandler.sendEmptyMessageDelayed(0, 1000);
					} else if (status != 0x00){
						tvBackupStatus.setText(R.string.status_get_prgress_error);


						mErrorCount++;

						// Five error replies without a good progress reply in between set mResult
						// to 5, which the next tick turns into a failed close.
						if(mErrorCount >= 5)
							mResult = 5;

						if (isBackupRunning)
							progressHandler.sendEmptyMessageDelayed(0, 1000);
					} else if (tpConnect.bReadBuffer[0] == (byte) 0xB4 && ((tpConnect.bReadBuffer[1] == 2) || (tpConnect.bReadBuffer[1] == 3) || (tpConnect.bReadBuffer[1] == (byte) 0x83))) {
						tvBackupStatus.setText(R.string.status_get_prgress_error);


						mErrorCount++;

						if(mErrorCount >= 5)
							mResult = 5;

						if (isBackupRunning)
							progressHandler.sendEmptyMessageDelayed(0, 1000);
					} else if ((tpConnect.bReadBuffer[1] != (byte) 0x80) && (tpConnect.bReadBuffer[1] != (byte) 0x81)) {
						if (tpConnect.bReadBuffer[1] != 1) {
							if (isBackupRunning)
								progressHandler.sendEmptyMessageDelayed(0, 1000);
						} else {
							// byte 2 holds the current progress in percent
							String currentPercent = String.format("%d", tpConnect.bReadBuffer[2]);
							if (currentPercent != null && !currentPercent.equals("")) {
								// For example, 0x2D in byte 2 gives 45, shown as "45 %".
								progressCount = Integer.parseInt(currentPercent);
							} else {
								progressCount = 0;
							}

							if (isBackupRunning) {
								// A value above 100 is shown as 100 and then takes the finishing
								// path on the next tick.
								if (progressCount > 100) {
									progressCount = 100;
								}
								tvBackupProgress.setText(progressCount + " %");
								tvBackupStatus.setText(R.string.status_backup_in_progress_with_usb_disc);
								mErrorCount = 0;
							}

							if (isBackupRunning)
								progressHandler.sendEmptyMessageDelayed(0, 1000);
						}
					} else {
						// burning is finished
						progressCount = 100;
						// The next tick sees progressCount 100 with mResult 1 and completes the
						// backup.
						mResult = 1;

						if (isBackupRunning)
							progressHandler.sendEmptyMessageDelayed(0, 1000);
					}
				}
			}
		}

	};

	/**
	 * Sends a mount or unmount request for the drive or the USB device and returns true when the
	 * reply is not an error; the outcome is also shown in a toast.
	 */
	private boolean MountDevice(int Mode, int Device)
	{
		boolean success = false;
		byte[] cmd = new byte[1024]; 

		cmd[0]=(byte) 0x60;
		cmd[1]=(byte) 0x00;	// Message type
		cmd[2]=(byte) 0x00;
		cmd[3]=(byte) 0x00;
		cmd[4]=(byte) 0x00;

		if (Mode == MODE_MOUNT)
			cmd[1]=(byte) 0x01;
		else // MODE_UNMOUNT
			cmd[1]=(byte) 0x02;

		if (Device == DEVICE_ODD) 
			cmd[2] = (byte)0x01;
		else // DEVICE_USB
			cmd[2] = (byte)0x02;

		TCPConnect tpConnectSendMessage =  new TCPConnect(cmd, 5);
		tpConnectSendMessage.serverIP = serverIP;
		tpConnectSendMessage.serverPort = serverPort;
		tpConnectSendMessage.run();

		if (tpConnectSendMessage.result != 0)
		{
			Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);
			t.show();
			tvBackupStatus.setText(R.string.status_check_wifi_setting);
		}
		else if ((tpConnectSendMessage.bReadBuffer[0] == (byte) 0xE0) && ((tpConnectSendMessage.bReadBuffer[1] == 2) || (tpConnectSendMessage.bReadBuffer[1] == 3)) )
		{
			Toast t = Toast.makeText(getApplicationContext(), R.string.error_system_command_error, Toast.LENGTH_LONG);
			t.show();
			String ErrorCode = String.format("(Error Code : %02X)\n", tpConnectSendMessage.bReadBuffer[2]); 
			String ErrorMSG = getString(R.string.error_system_command_error) + ErrorCode + getString(R.string.status_try_again);
			tvBackupStatus.setText(ErrorMSG);
		}
		else
		{
			Toast t = Toast.makeText(getApplicationContext(), R.string.message_system_command_ok, Toast.LENGTH_LONG);
			t.show();
			success = true;
		}

		return success;
	}

	/**
	 * Sends the tray eject request and reports the outcome in a toast and the status line.
	 */
	private void EjectDisc()
	{
		byte[] cmd = new byte[12];


		cmd[0]=(byte) 0x50;
		cmd[1]=(byte) 0x00;	// Message type
		cmd[2]=(byte) 0x00;
		cmd[3]=(byte) 0x00;
		cmd[4]=(byte) 0x00;

		if (cmd[0]!=0) {
			TCPConnect tpConnectSendMessage =  new TCPConnect(cmd, 5);
			tpConnectSendMessage.serverIP = serverIP;
			tpConnectSendMessage.serverPort = serverPort; 
			tpConnectSendMessage.run();

			if (tpConnectSendMessage.result != 0) {
				isBackupRunning = false;
				Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);
				t.show();
				tvBackupStatus.setText(R.string.status_check_wifi_setting);
			} else if ((tpConnectSendMessage.bReadBuffer[0] == (byte) 0xD0) && ((tpConnectSendMessage.bReadBuffer[1] == 2) || (tpConnectSendMessage.bReadBuffer[1] == 3)) ) {
				isBackupRunning = false;

				Toast t = Toast.makeText(getApplicationContext(), R.string.error_tray_eject_error, Toast.LENGTH_LONG);
				t.show();
				String ErrorCode = String.format("(Error Code : %02X)\n", tpConnectSendMessage.bReadBuffer[2]); 
				String ErrorMSG = getString(R.string.error_tray_eject_error) + ErrorCode + getString(R.string.status_try_again);
				tvBackupStatus.setText(ErrorMSG);
			} else {
				Toast t = Toast.makeText(getApplicationContext(), R.string.message_tray_eject_ok, Toast.LENGTH_LONG);
				t.show();
				tvBackupStatus.setText(R.string.status_tray_eject_ok);
			}
		}
		else {
			isBackupRunning = false;
			tvBackupStatus.setText(R.string.status_check_wifi_setting);
		}	

	}
	


	/**
	 * Exits through finish, including the cancel button and ReturnResultAndFinish, pass mResult
	 * back with the starting intent.
	 */
	@Override
	public void finish() {
		Intent intent = getIntent();
		this.setResult(mResult, intent);
		super.finish();
	}

	/**
	 * Back is refused while a burn runs; the burn must be stopped with the button.
	 */
	@Override
	public void onBackPressed() {
		if (isBackupRunning) {
			Toast t = Toast.makeText(getApplicationContext(), R.string.message_wait_for_backup_completed, Toast.LENGTH_LONG);
			t.show();
		} else {
			super.onBackPressed();
		}
	}



	/**
	 * Temporary folder on the share that receives the cached copies; set by cacheFilesToUSB and
	 * deleted after a successful burn.
	 */
	private SmbFile targetDirectory;

	/**
	 * Deletes the contents of a share folder depth first, then the folder itself, and returns true
	 * only when the folder was deleted. It stops at the first child file that cannot be written or
	 * the first subfolder whose deletion fails.
	 */
	private boolean recursiveDelete(SmbFile file, boolean showErrors) throws SmbException
	{
		boolean result = false;

		SmbFile[]  files = file.listFiles();

		if (files != null)
		{
			for (int x = 0; x < files.length; x++) {
				final SmbFile childFile = files[x];

				if (childFile.isDirectory()) {
					result = recursiveDelete(childFile, showErrors);
					if (!result) return result;
				} else {
					if (childFile.canWrite()) {
						childFile.delete();
					} else {
						Toast.makeText(this, getString(R.string.error_deleting_child_file, childFile.getPath()), Toast.LENGTH_LONG);
						return result;
					}
				}
			}

			// The folder itself is deleted only after all its children were handled.
			if (file.canWrite()) {
				file.delete();
				result = true;
			} else {
				Toast.makeText(this, getString(R.string.error_deleting_folder, file.getPath()), Toast.LENGTH_LONG);
			}
		} else {
			Toast.makeText(this, getString(R.string.error_deleting_folder, file.getPath()), Toast.LENGTH_LONG);
		}
		return result;
	}

}
