package tsst.app.wifiportabledvddrive.SmartBackup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import tsst.app.wifiportabledvddrive.FileManager.util.FileUtils;
import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.R;

public class SmartBackup_Step5_BackupFromSMBToLocal extends Activity
{
	/**
	 * Values of copyStatus. COPY_STOP is 0, so copyStatus reads as stopped until the copy thread
	 * sets COPYING.
	 */
	protected static final int COPYING = 1;
	protected static final int EXECUTING = 2;
	protected static final int COPY_COMPLETED = 3;
	protected static final int COPY_FAIL = 4;
	protected static final int COPY_PROGRESS_DIALOG = 1;
	protected static final int REQUEST_CODE_SELECT_FILES = 1;
	/**
	 * Each read from the share fills at most 32768 bytes.
	 */
	protected static final int COPY_BUFFER_SIZE = 1024 * 32;
	protected static final int COPY_STOP = 0;
	
	AnimationDrawable mAni;
	
	public String serverIP;
	public int	serverPort;
	/**
	 * Number of top-level entries selected. onCreate first sets it from mBackupFileCount, and
	 * MakeCopyFileList then replaces it with mBackupSelectItemCount.
	 */
	private int mCheckItemCnt;
	private String mCheckItemList;
	/**
	 * Count of files expected across all entries, including the contents of folders. The handler
	 * treats the backup as complete once mCurrentCopyFileIndex reaches it.
	 */
	private int mTotalFileCount = 0;
	private int mCurrentCopyFileIndex;
	/**
	 * Read once when the activity object is constructed, so a later change to Globals.auth does
	 * not reach this instance.
	 */
	NtlmPasswordAuthentication auth = Globals.auth;
	/**
	 * Activity result code: 2 before any run, 1 completed, 4 stopped, 5 failed.
	 */
	private int mResult;
	private String[] mSMBFileList;
	private File targetDirectory;
	/**
	 * Bytes written since the run began, summed over all files. The handler divides it by
	 * Globals.mBackupFileSize to get the percentage.
	 */
	private long mCurrentTotalCopyFileSize;
	private String mCurrentCopyingFilename;
	/**
	 * Local destination of the file being copied, replaced for each file by both copy paths.
	 */
	private File tempCopyFile = null;
	/**
	 * Written by the copy thread, StopBackup and the failure paths, and polled by the copy loops
	 * and the handler.
	 */
	private  int copyStatus;
	private String mDevice;
	
	/**
	 * Decides whether the start button asks to stop and whether Back is refused.
	 */
	boolean isBackupRunning;
	
	ImageButton btnBackupStart;
	ImageButton btnRefreshDisc;
	ImageButton btnEraseDisc;
	ProgressDialog copyProgressDialog;
	TextView tvBackupProgress;
	TextView tvBackupWarningMSG;
	TextView tvBackupStatus;
	ImageView ivSourceDevice;
	ImageView ivTargetDevice;
	CopyProgressThread copyProgressThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Picks the layout by resolution type. Types 5 and 7 share the 1280 tablet layout, and
		// type 2 and any unknown type use the 800 layout.
		if(Globals.mDeviceResolutionType == 4)
		{
		    setContentView(R.layout.smartbackup_step5_1024);
		}
		else if(Globals.mDeviceResolutionType == 5)
		{
		    setContentView(R.layout.smartbackup_step5_1280_tablet);
		}
	    else if(Globals.mDeviceResolutionType == 2)
	    {
	        setContentView(R.layout.smartbackup_step5_800); 
	    }
	    else if(Globals.mDeviceResolutionType == 6)
	    {
	        setContentView(R.layout.smartbackup_step5_1280_phone);
	    }
	    else if(Globals.mDeviceResolutionType == 7)
	    {
	        setContentView(R.layout.smartbackup_step5_1280_tablet);
	    }
	    else if(Globals.mDeviceResolutionType == 1)
	    {
	        setContentView(R.layout.smartbackup_step5_480);
	    }
	    else
	    {
	        setContentView(R.layout.smartbackup_step5_800);
	    }
		
		serverIP = Globals.mServerIP;
		serverPort = 6311;
		mCheckItemList =  Globals.mBackupFileList;
		mCheckItemCnt = Globals.mBackupFileCount;
		
		// Share name used in every SMB URL: TSST_ODD when the source device type is 2, otherwise
		// USB_STORAGE.
		if(Globals.mSourceDevice == 2)
		{
		    mDevice = "TSST_ODD";
		}
		else
		{
		    mDevice = "USB_STORAGE";
		}
		
		btnBackupStart = (ImageButton)findViewById(R.id.ButtonBackupStart);
		tvBackupStatus = (TextView)findViewById(R.id.TextViewDiscStatus);
		tvBackupWarningMSG = (TextView)findViewById(R.id.TextViewBackupStatus);
		tvBackupProgress = (TextView)findViewById(R.id.TextViewBackupProgress);
		btnRefreshDisc = (ImageButton)findViewById(R.id.ButtonRefreshDisc);
		btnEraseDisc = (ImageButton)findViewById(R.id.ButtonEraseDisc);
		ivSourceDevice = (ImageView)findViewById(R.id.ImageViewSourceDevice);
		ivTargetDevice = (ImageView)findViewById(R.id.ImageViewTargetDevice);
		
		if(Globals.mSourceDevice == 2)
		    ivSourceDevice.setImageResource(R.drawable.tab_filemanager_oddfile_on);
		else
		    ivSourceDevice.setImageResource(R.drawable.tab_filemanager_usbfile_on);
		ivTargetDevice.setImageResource(R.drawable.tab_filemanager_localfile_on); 
		
		ImageView img = (ImageView)findViewById(R.id.progressanim);
		
		// The progress animation is the view's background. It is started with a run and stopped on
		// completion, on a confirmed stop and on failure.
		mAni = (AnimationDrawable)img.getBackground();
		
		
		btnRefreshDisc.setVisibility(View.GONE);
		btnEraseDisc.setVisibility(View.GONE);
		
		// Acts as a toggle. While a run is active it asks for confirmation and then stops;
		// otherwise it keeps the screen on, starts the animation and starts the backup.
		btnBackupStart.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(isBackupRunning)
				{
					new AlertDialog.Builder(SmartBackup_Step5_BackupFromSMBToLocal.this)
    				.setMessage(R.string.message_stop_confirm)
    				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
    				{
    			        public void onClick(DialogInterface dialog, int which)
    			        {
    			        	mAni.stop();
    			        	StopBackup();	
    			        }
    			    })
    			    .setNegativeButton(android.R.string.no, null)
    			    .show();
				}
				else
				{
				    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	// Screen Off Disable
					mAni.start();
					StartBackup();
				}
			}
			
		});
		
		mResult = 2;
		
		MakeCopyFileList();
	}

	private void MakeCopyFileList()
	{
		mCheckItemList =  Globals.mBackupFileList;
		mCheckItemCnt = Globals.mBackupSelectItemCount;
		mTotalFileCount = Globals.mBackupFileCount;
		
		String[] tempFileList = mCheckItemList.split(":");
		
		if(mCheckItemCnt != tempFileList.length)
		{
		    Toast t = Toast.makeText(getApplicationContext(), R.string.error_backup_list_error, Toast.LENGTH_LONG);
			t.show();
		}
				
		mSMBFileList = new String[mCheckItemCnt];
		
		for(int i = 0; i < mCheckItemCnt ; i++)
		{
			mSMBFileList[i] = "smb://"+ serverIP + "/" + mDevice + tempFileList[i];
		}
		
		String msg = String.format("%d files", mTotalFileCount);
		msg += " (" + Globals.mBackupFileSizeString + ")"; 
		
		tvBackupStatus.setText(msg);
	}
	
	/**
	 * Returns the local folder target/<name of currentFolder>/, creating it if absent. If it
	 * already exists, isRename true makes a new sibling through createUniqueCopyName, while false
	 * reuses the existing folder so contents merge. FileCopyFromSMBThread passes true for
	 * top-level folders, and the recursion passes false for nested ones.
	 */
	File checkFolderExistAndMakeOnLocal(SmbFile currentFolder, File target, boolean isRename)
	{
		File targetFolder;
		
		String targetFolderName = target.getPath() + "/" + currentFolder.getName() + "/";
		targetFolder = new File(targetFolderName);
		
		if(targetFolder.exists())
		{
			if(isRename)
			{
				targetFolder = createUniqueCopyName(SmartBackup_Step5_BackupFromSMBToLocal.this, target, currentFolder.getName());
				targetFolder.mkdirs();
			}
		}
		else
		{
			targetFolder.mkdirs();
		}
		
		return targetFolder;
	}
	
	/**
	 * Walks a remote folder depth first, mirroring subfolders through
	 * checkFolderExistAndMakeOnLocal and copying each file under a unique local name. It returns
	 * true only when every child finished. It returns false on a stop, a null listing, a failed
	 * subfolder or a failed file, and a false from a subfolder also ends its parents' walks.
	 * Listing errors propagate as exceptions to the caller.
	 */
	private boolean recursiveFileCopyFromSMBtoLocal(SmbFile file, File targetFolder)
				throws IOException
	{
		boolean result = false;
		
    	// Makes the URL end with a slash, the form jcifs uses for directories, before listing it.
    	if(!file.getPath().endsWith("/"))
    	{
    		file = new SmbFile(file.getPath() + "/", auth);
    	}
	
		SmbFile[] files = file.listFiles();
		if(files != null)
		{
			for(int x = 0; x < files.length; x++)
			{
				// Checked before each child, so a stop ends the walk at the next entry.
				if(copyStatus == COPY_STOP)
				{
					return result;
				}
				SmbFile childFile = files[x];
			
				if(childFile.isDirectory())
				{
					File subFolder = checkFolderExistAndMakeOnLocal(childFile, targetFolder, false);
					if(!recursiveFileCopyFromSMBtoLocal(childFile, subFolder))
					{
						return result;
					}
				}
				else
				{
					tempCopyFile = createUniqueCopyName(SmartBackup_Step5_BackupFromSMBToLocal.this, targetFolder, childFile.getName());
					if(copySmbFileToLocal(childFile, tempCopyFile) == false)
					{
						// A false result while copyStatus is COPY_STOP only ends the walk and is
						// not recorded as a failure.
						if(copyStatus == COPY_STOP)
						{
							return result;
						}
						else
						{
							// Marks failure and ends the ticker. The ticker's final message lets
							// the handler show the error and close.
							copyStatus = COPY_FAIL;
							copyProgressThread.setState(CopyProgressThread.STATE_DONE);
							if (copyProgressThread != null && copyProgressThread.isAlive()) 
							{
								copyProgressThread.interrupt();
							}
							isBackupRunning = false;
						
							// Returns false after a failure, so callers stop walking and no later
							// file is created.
							return false;
						}
					}
					else
					{
						// Counts each copied file, including files inside folders, toward
						// mTotalFileCount.
						mCurrentCopyFileIndex++;
					}
				}
			}
		}
		else
		{
			return result;
		}
		
		return true;
	}
	
	/**
	 * Streams sourceFile into targetFile in COPY_BUFFER_SIZE chunks, truncating any existing local
	 * file and adding each chunk to mCurrentTotalCopyFileSize. The loop ends at end of stream or
	 * as soon as copyStatus is no longer COPYING, and both cases return true. Only an IOException
	 * gives false.
	 */
	private boolean copySmbFileToLocal(SmbFile sourceFile, File targetFile)
	{
		try 
		{
			FileOutputStream fos = new FileOutputStream(targetFile.getPath(), false);
			SmbFileInputStream sfis = new SmbFileInputStream(sourceFile);
			int count;
	        byte[ ] buffer = new byte[ COPY_BUFFER_SIZE ];
	        
	        // Shown by the handler as the current file. It is the local name, which may be a copy
	        // name.
	        mCurrentCopyingFilename = targetFile.getName();
	        
	        while( (count = sfis.read( buffer )) > 0 && copyStatus == COPYING)
	        {
	            fos.write(buffer, 0, count);
	            mCurrentTotalCopyFileSize += count;
	        }
	        fos.close();
	        sfis.close();
		}
	    catch (IOException e) 
		{
			e.printStackTrace();
			return false;
		}
	    
	    return true;
	}
	
    /**
     * Finds a name in path that is not yet taken: fileName itself, then the copied_file_name form,
     * then copied_file_name_2 with numbers 2 to 499, so at most 500 names are tried. For example,
     * if report.txt and its first copy name both exist, the next name tried is the
     * copied_file_name_2 form with 2. If all 500 exist, it returns null.
     */
    private File createUniqueCopyName(Context context, final File path, String fileName)
    {
        File fp = FileUtils.getFile( path, fileName );
        if( !fp.exists() )
        {
            return fp;
        }

        fp = FileUtils.getFile( path, context.getString( R.string.copied_file_name, fileName ) );
        if( !fp.exists() )
        {
            return fp;
        }
        for( int nn = 2; nn < 500; nn++ )
        {
            fp = FileUtils.getFile( path, context.getString( R.string.copied_file_name_2, nn, fileName ) );
            if( !fp.exists() )
                return fp;
        }
        return null;
    }

	/**
	 * Creates the backup folder if needed, switches the button to stop and starts the ticker
	 * thread. copyProgressThread is assigned before start(), so the copy thread it launches can
	 * reach it on failure.
	 */
	private void StartBackup()
	{
		targetDirectory = new File(Globals.mBackupLocation);
		if(targetDirectory.exists() == false)
		{
			targetDirectory.mkdirs();
		}
		
		isBackupRunning = true;
		btnBackupStart.setImageResource(R.drawable.button_backupstop);
		btnBackupStart.invalidate();
		tvBackupWarningMSG.setText(R.string.status_backup_in_progress_with_usb_disc);

		// file copy thread start
		copyProgressThread = new CopyProgressThread(progressHandler);
		copyProgressThread.start();
	}
	
	/**
	 * Sets COPY_STOP first so the copy loops stop at their next check. It then ends the ticker,
	 * whose final message makes the handler record result 4, and closes with the stopped message.
	 */
	private void StopBackup()
	{
		copyStatus = COPY_STOP;
		copyProgressThread.setState(CopyProgressThread.STATE_DONE);
		if (copyProgressThread != null && copyProgressThread.isAlive()) 
		{
			copyProgressThread.interrupt();
		}
			
		isBackupRunning = false;
		
		Toast t = Toast.makeText(getApplicationContext(), R.string.message_backup_stopped, Toast.LENGTH_LONG);
		t.show();
		tvBackupStatus.setText(R.string.status_backup_stopped);
		btnBackupStart.setImageResource(R.drawable.button_backupstart);
		btnBackupStart.invalidate();
		
		mResult = 4;
		
		CloseActivity();

	}
	
	/**
	 * Shows the end dialog for mResult: 4 means stopped, 5 failed, and any other value completed.
	 * Search and Back are consumed, so the dialog can only be left through OK, which returns
	 * mResult and finishes.
	 */
	private void CloseActivity()
	{
		// Asks the media scanner to scan the backup folder so the copied files appear in other
		// apps (apps may not send the system's MEDIA_MOUNTED broadcast).
		MediaScannerConnection.scanFile(this, new String[] { targetDirectory.getPath() }, null, null);
		
		String exitMessage;
		if(mResult == 4)
		{
			exitMessage = getString(R.string.message_backup_stopped_return);
		}
		else if(mResult == 5)
		{
			exitMessage = getString(R.string.message_backup_failed_return);
		}
		else
		{
			exitMessage = getString(R.string.message_backup_completed_return);
		}
		
		new AlertDialog.Builder(this)
	    .setIcon(R.drawable.icon)
	    .setMessage(exitMessage)
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	ReturnResultAndFinish(mResult);
	        }
	    })
	    .setOnKeyListener(new DialogInterface.OnKeyListener() 
	    {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
				
			}
		}).show();
		
	}
	
	/**
	 * Sets iResult as the result code, with the launching intent as data, then finishes.
	 */
	private void ReturnResultAndFinish(int iResult){
		
		Intent intent = getIntent();			
		setResult(iResult, intent);
		finish();
	}
	
	/**
	 * Posts notification 1000, which is cancelled when tapped and opens
	 * SmartBackup_Complete_Notification.
	 */
	private void backupCompletionNotification()
	{
		NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notiIntent = new Intent(this, SmartBackup_Complete_Notification.class);
		
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notiIntent, PendingIntent.FLAG_IMMUTABLE);
		Notification note = new Notification.Builder(this).setSmallIcon(R.drawable.icon).setTicker("메세지")
				.setContentTitle("제목").setContentText("본문").setContentIntent(contentIntent).build();
		note.flags |= Notification.FLAG_AUTO_CANCEL;
		
		mgr.notify(1000, note);
	}
	/**
	 * Created when the activity is constructed on the main thread, so each tick from
	 * CopyProgressThread is handled here on the UI thread. The completion branch runs once,
	 * guarded by mResult != 1. With a total of zero files, the first tick already counts as
	 * complete.
	 */
	Handler progressHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (mCurrentCopyFileIndex >= mTotalFileCount && copyStatus != COPY_STOP)
            {
                if(mResult != 1)
                {
                    mResult = 1;

                    copyProgressThread.setState(CopyProgressThread.STATE_DONE);
                    if (copyProgressThread != null && copyProgressThread.isAlive())
                    {
                        copyProgressThread.interrupt();
                    }

                    tvBackupProgress.setText("100 %");
                    mAni.stop();
                    
                    Toast t = Toast.makeText(getApplicationContext(), R.string.message_backup_completed, Toast.LENGTH_LONG);
                    t.show();
                    tvBackupStatus.setText(R.string.status_backup_completed);
                    btnBackupStart.setImageResource(R.drawable.button_backupstart);
                    btnBackupStart.invalidate();
                    
                    isBackupRunning = false;
                    
                    CloseActivity();
                    
                }
               
            }
            else
            {
                // A stop only records result 4 here, because StopBackup already opened the closing
                // dialog.
                if (copyStatus == COPY_STOP)
                {
                    mResult = 4;
                }
                else {
                    // The mResult != 5 guard shows the failure dialog only once, even if several
                    // ticks see COPY_FAIL.
                    if (copyStatus == COPY_FAIL && mResult != 5) {
                        Toast t = Toast.makeText(getApplicationContext(), R.string.error_file_backup_error, Toast.LENGTH_LONG);
                        t.show();

                        mAni.stop();

                        mResult = 5;

                        CloseActivity();
                    }

                    // Percentage of bytes copied so far against the expected total; e.g. 3,000,000
                    // of 12,000,000 bytes gives 25. A total of zero bytes counts as done.
                    int progressCount = (Globals.mBackupFileSize == 0) ? 100 : (int) ((mCurrentTotalCopyFileSize * 100) / Globals.mBackupFileSize);
                    tvBackupProgress.setText(progressCount + " %");
                    if (mCurrentCopyingFilename != null) {
                        // The index is zero-based, so while the third of 10 files is copying the
                        // status shows (3/10).
                        String statusMsg = String.format("%s  (%d/%d)", mCurrentCopyingFilename, mCurrentCopyFileIndex + 1, mTotalFileCount);
                        tvBackupStatus.setText(statusMsg);
                    }
                }
            }
        }
    };
    
    /**
     * Ticker thread: it launches the copy thread and posts an empty message to the handler every
     * 500 ms until setState(STATE_DONE) is called. An interrupt only cuts the current sleep short,
     * so the next message is sent early before mState is checked again.
     */
    private class CopyProgressThread extends Thread 
    { 
        Handler mHandler;
        
        static final int STATE_DONE = 0;
        static final int STATE_RUNNING = 1;
        
        int mState;
        
        FileCopyFromSMBThread fileCopyThread;
        
        CopyProgressThread(Handler h) 
        { 
        	mHandler = h;
        } 
     
        public void run() 
        {
        	mState = STATE_RUNNING;

        	fileCopyThread = new FileCopyFromSMBThread(mHandler);
        	fileCopyThread.start();
        	
            while (mState == STATE_RUNNING) 
            {
                try
                {
                    Thread.sleep(500);
                } 
                catch (InterruptedException e)
                {
                	e.printStackTrace();
                }
                
                Message msg = mHandler.obtainMessage();
                mHandler.sendMessage(msg);
            }
            // One message more, so a stop or failure set before the loop's check is still seen.
            mHandler.sendMessage(mHandler.obtainMessage());
            
            // Interrupts the copy thread if it is still alive once the ticker loop has ended.
            if ( mState == STATE_DONE &&
            		fileCopyThread != null && fileCopyThread.isAlive()) 
    		{
            	fileCopyThread.interrupt();
			}
        } 
     
        public void setState(int state) 
        {
        	mState = state;
        } 
    } 
    
    /**
     * Copies each top-level entry in order, after resetting the status and counters that a run
     * depends on. A stop or failure ends the loop at the next entry. A failed single file or a
     * share error marks COPY_FAIL and ends the ticker, while other IOExceptions, including a
     * malformed URL, are printed and the next entry is tried.
     */
    private class FileCopyFromSMBThread extends Thread
    {
    	Handler mHandler;

    	FileCopyFromSMBThread(Handler h)
    	{
    		mHandler = h;
    	}

    	public void run()
    	{
    		SmbFile NewSMBFile;
    		// COPYING must be set before any copy loop runs, because those loops continue only
    		// while it holds.
    		copyStatus = COPYING;
    		mCurrentCopyFileIndex = 0;
    		mCurrentTotalCopyFileSize = 0;
    		File newTargetFolder;
    		
    		for(int i = 0; i < mCheckItemCnt ; i++)
    		{
    			if(copyStatus != COPYING)
    			{
    				return;
    			}
    			
    			try
    			{
    				// Each top-level entry gets its own path: a folder is copied recursively into
    				// a folder made beside existing ones; a file goes into the target directory
    				// under its own name, or beside an existing file of that name under a copy name.
    				NewSMBFile = new SmbFile(mSMBFileList[i], auth);
    				
    				if(NewSMBFile.isDirectory())
    				{
    					// check folder exist and make
    					newTargetFolder = 
    						checkFolderExistAndMakeOnLocal(NewSMBFile, targetDirectory, true);

    					// recursive copy
    					try 
    					{
    						recursiveFileCopyFromSMBtoLocal(NewSMBFile, 
    								newTargetFolder);
    					} catch (MalformedURLException e) {
    						e.printStackTrace();
    					}
    				}
    				else
    				{
    					tempCopyFile = createUniqueCopyName(SmartBackup_Step5_BackupFromSMBToLocal.this, targetDirectory, NewSMBFile.getName());
    					if(copySmbFileToLocal(NewSMBFile, tempCopyFile) == false)
    					{
    						if(copyStatus == COPY_STOP)
    						{
    							return;
    						}
    						copyStatus = COPY_FAIL;
    						copyProgressThread.setState(CopyProgressThread.STATE_DONE);
    						if (copyProgressThread != null && copyProgressThread.isAlive())
    						{
    							copyProgressThread.interrupt();
    						}
    						isBackupRunning = false;

    						return;
    					}
    					else
    					{
    						mCurrentCopyFileIndex++;
    					}
    				}
    			}
    			catch (SmbException e)
    			{
    				e.printStackTrace();
    				// A query or listing on the share that fails ends the backup as failed.
    				if(copyStatus == COPY_STOP)
    				{
    					return;
    				}
    				copyStatus = COPY_FAIL;
    				copyProgressThread.setState(CopyProgressThread.STATE_DONE);
    				copyProgressThread.interrupt();
    				isBackupRunning = false;
    				return;
    			}
    			catch (IOException e)
    			{
    				e.printStackTrace();
    			}
    		}
    	}
    }
	/**
	 * While a run is active, Back shows a wait message instead of leaving; otherwise the default
	 * handling finishes the activity.
	 */
	@Override
	public void onBackPressed() 
	{
		if(isBackupRunning)
		{
			Toast t = Toast.makeText(getApplicationContext(), R.string.message_wait_for_backup_completed, Toast.LENGTH_LONG);
			t.show();
		}
		else
		{
			super.onBackPressed();
		}
	}
}
