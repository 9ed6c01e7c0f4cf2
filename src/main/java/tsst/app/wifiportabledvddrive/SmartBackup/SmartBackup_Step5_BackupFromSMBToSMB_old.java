package tsst.app.wifiportabledvddrive.SmartBackup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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

import java.io.IOException;
import java.net.MalformedURLException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import tsst.app.wifiportabledvddrive.FileManager.util.SmbFileUtils;
import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.R;

public class SmartBackup_Step5_BackupFromSMBToSMB_old extends Activity {
	
    protected static final int COPY_PROGRESS_DIALOG = 1;
    /**
     * copyStatus takes COPY_STOP, COPYING or COPY_FAIL; the copy loops write only while it is
     * COPYING.
     */
    protected static final int COPYING = 1;
    /**
     * Each read and write moves at most 32 KiB.
     */
    protected static final int COPY_BUFFER_SIZE = 1024 * 32;
    protected static final int COPY_COMPLETED = 3;
    protected static final int COPY_STOP = 0;
    protected static final int EXECUTING = 2;
    protected static final int COPY_FAIL = 4;
    protected static final int REQUEST_CODE_SELECT_FILES = 1;

	
	/**
	 * Result code given to setResult: 2 until the backup ends, then 1 for completed, 4 for stopped
	 * and 5 for failed. CloseActivity picks its message from it.
	 */
	private int mResult;

	public String serverIP;
	public int serverPort;
	private String mCheckItemList;
	private String mSMBFileList[];
	/**
	 * Number of files in the whole backup. The handler treats the backup as complete once
	 * mCurrentCopyFileIndex reaches it.
	 */
	private int mTotalFileCount = 0;
	/**
	 * Written by the copy thread after each finished file and read by the handler on the UI
	 * thread.
	 */
	private int mCurrentCopyFileIndex;
	/**
	 * Bytes written across all files so far; the handler turns this into the percent shown.
	 */
	private long mCurrentTotalCopyFileSize;
	private int mCheckItemCnt;
	private String mCurrentCopyingFilename;
	private SmbFile smbTempCopyFile = null;
	
	/**
	 * Shared between the copy thread, the progress thread and the UI thread, each of which reads
	 * or sets it.
	 */
	private int copyStatus;
	private String mDevice;

	/**
	 * Taken from Globals.auth once, when the class is initialised, and used for every SmbFile this
	 * class opens.
	 */
	static NtlmPasswordAuthentication auth = Globals.auth;

	TextView tvBackupStatus;
	TextView tvBackupWarningMSG;
	TextView tvBackupProgress;
	private SmbFile targetDirectory;
	
	AnimationDrawable mAni;
	ProgressDialog copyProgressDialog;
	
	ImageButton btnBackupStart;
	ImageButton btnEraseDisc;
	ImageButton btnRefreshDisc;
	ImageView ivSourceDevice;
	ImageView ivTargetDevice;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Layout chosen by Globals.mDeviceResolutionType: 5 and 7 share the tablet layout, and any
        // unlisted value gets the 800 layout.
        if ( Globals.mDeviceResolutionType == 4 ) {
        	setContentView(R.layout.smartbackup_step5_1024);
        } else if ( Globals.mDeviceResolutionType == 5 ){
        	setContentView(R.layout.smartbackup_step5_1280_tablet);
        } else if ( Globals.mDeviceResolutionType == 2 ) {
        	setContentView(R.layout.smartbackup_step5_800);
        } else if ( Globals.mDeviceResolutionType == 6 ) {
        	setContentView(R.layout.smartbackup_step5_1280_phone);
        } else if ( Globals.mDeviceResolutionType == 7 ) {
        	setContentView(R.layout.smartbackup_step5_1280_tablet);
        } else if ( Globals.mDeviceResolutionType == 1 ) {
        	setContentView(R.layout.smartbackup_step5_480);
        } else {
        	setContentView(R.layout.smartbackup_step5_800);
        }		
		
		serverIP = Globals.mServerIP;
		serverPort = 6311;
		mCheckItemList = Globals.mBackupFileList;
		mCheckItemCnt = Globals.mBackupFileCount;
		
		// mDevice is the share segment of every source URL: TSST_ODD when the source device is 2,
		// otherwise USB_STORAGE.
		if ( Globals.mSourceDevice == 2 ) {
			mDevice = "TSST_ODD";
		} else {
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
		
		// The source icon depends on Globals.mSourceDevice; the target icon is the same for every
		// source.
		if ( Globals.mSourceDevice == 1 ) {
			ivSourceDevice.setImageResource(R.drawable.tab_filemanager_localfile_on); 
		} else {
			ivSourceDevice.setImageResource(R.drawable.tab_filemanager_oddfile_on);
		}
		ivTargetDevice.setImageResource(R.drawable.tab_filemanager_usbfile_on);		
		
        ImageView img = (ImageView)findViewById(R.id.progressanim);
        // The animation is the background of progressanim. It is started with the backup and
        // stopped on stop, completion or failure.
        mAni =    (AnimationDrawable)img.getBackground();
        
        btnRefreshDisc.setVisibility(View.GONE);
        btnEraseDisc.setVisibility(View.GONE);
        btnBackupStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isBackupRunning is true while a backup runs; the same button then asks for
				// confirmation and stops the backup instead of starting one.
				if ( isBackupRunning ) {
			        new AlertDialog.Builder(SmartBackup_Step5_BackupFromSMBToSMB_old.this)
			                .setMessage(R.string.message_stop_confirm)
			                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) {
			                    	mAni.stop();
			                    	StopBackup();
			                    }
			                })
			                .setNegativeButton(android.R.string.no, null)
			                .show();					
				} else {
					// Keeps the screen on so the device does not sleep during the copy.
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					mAni.start();
					StartBackup();
				}
			}});		


        // Result 2 stays in place until the handler or StopBackup sets a final result.
        mResult = 2;
        MakeCopyFileList();

	}
	
	private void MakeCopyFileList() {
		mCheckItemList = Globals.mBackupFileList;
		// This replaces the count set in onCreate: mCheckItemCnt now counts the top-level selected
		// entries, while mTotalFileCount counts all files beneath them.
		mCheckItemCnt = Globals.mBackupSelectItemCount;
		mTotalFileCount = Globals.mBackupFileCount;
		
		String[] tempFileList = mCheckItemList.split(":");
		// The toast only warns; the array is still sized by mCheckItemCnt.
		if ( mCheckItemCnt != tempFileList.length ) {
			Toast t = Toast.makeText(getApplicationContext(), R.string.error_backup_list_error, Toast.LENGTH_LONG);
	        t.show();
		}
		mSMBFileList = new String[mCheckItemCnt];
		for ( int i = 0; i < mCheckItemCnt ; i++ ) {
			mSMBFileList[i] = "smb://" + serverIP + "/" + mDevice + tempFileList[i];
		}
		
        // Summary such as "12 files (" followed by the size string from Globals and ")".
        String msg = String.format ("%d files", mTotalFileCount);
        msg += " (" + Globals.mBackupFileSizeString + ")";
        tvBackupStatus.setText(msg);		
	}
	
	boolean isBackupRunning;
    /**
     * Builds the URL target + "/" + name + "/". If that folder exists and isRename is true, a free
     * name is taken and created. If it exists and isRename is false, the existing folder is
     * reused, so contents merge. A missing folder is created. Errors are only printed, so the
     * returned folder may not exist, or may be null if the URL could not be built.
     */
    SmbFile checkFolderExistAndMake ( SmbFile currentFolder, SmbFile target, boolean isRename ) {
    	String targetFolderName = target.getPath() + "/" + currentFolder.getName() + "/";
    	SmbFile targetFolder = null;
    	
		try {
			targetFolder = new SmbFile(targetFolderName, auth);

			if ( targetFolder.exists() ) {
				if ( isRename ) {
					targetFolder = createUniqueCopyNameOnSMB(SmartBackup_Step5_BackupFromSMBToSMB_old.this, target, currentFolder.getName());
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
	 * Both paths get a trailing slash because jcifs treats a directory URL without one as a file
	 * when listing or resolving children. It returns false when listing gives null, a stop is
	 * requested or a file copy fails (after setting COPY_FAIL).
	 */
	private boolean recursiveFileCopyFromSMBtoSMB ( SmbFile file, SmbFile targetFolder ) throws SmbException, MalformedURLException {
		if (!file.getPath().endsWith("/"))
			file = new SmbFile(file.getPath() + "/", auth);
		if (!targetFolder.getPath().endsWith("/"))
			targetFolder = new SmbFile(targetFolder.getPath() + "/", auth);		
		SmbFile files[] = file.listFiles();
		SmbFile childFile;

		if (files == null)
			return false;
		for (int x = 0; x < files.length; x++) {
			// Checked before each entry so that a stop ends the walk between files.
			if ( copyStatus == COPY_STOP ) {
				return false;
			}
			childFile = files[x];
			if (childFile.isDirectory()) {
				// Subfolders pass false, so they merge with an existing folder of the same name
				// instead of being renamed.
				SmbFile subFolder = checkFolderExistAndMake(childFile, targetFolder, false);
				if ( !recursiveFileCopyFromSMBtoSMB(childFile, subFolder) ) {
					return false;
				}
			} else { 
				// An existing file is kept; the copy is written under a free name in the same
				// folder.
				smbTempCopyFile = createUniqueCopyNameOnSMB(SmartBackup_Step5_BackupFromSMBToSMB_old.this, targetFolder, childFile.getName());
				if ( copySmbFileToSmb(childFile, smbTempCopyFile) ) {
					mCurrentCopyFileIndex++;
				} else {
					if ( copyStatus == COPY_STOP ) {
						return false;
					} else {
						copyStatus = COPY_FAIL;
						copyProgressThread.setState(CopyProgressThread.STATE_DONE);
						if ( copyProgressThread != null ) {
							if ( copyProgressThread.isAlive() ) {
								copyProgressThread.interrupt();
							}
						}				
						isBackupRunning = false;

						return false;
					}
				}
			}
		}
		return true;
	}	

	/**
	 * Reads 32 KiB chunks until read returns zero or less, writing each chunk only while
	 * copyStatus is COPYING. A stop breaks out mid-file, closes both streams and still returns
	 * true. Only an IOException gives false.
	 */
	private boolean copySmbFileToSmb (SmbFile sourceFile, SmbFile targetFile)
	{
        SmbFileOutputStream sfos;
		try {
			sfos = new SmbFileOutputStream(targetFile);
	        SmbFileInputStream sfis=new SmbFileInputStream(sourceFile);
	        // The handler shows this target name, which may be the renamed copy.
	        mCurrentCopyingFilename = targetFile.getName();

	        int n = 0;
	        byte[] b = new byte[COPY_BUFFER_SIZE];
	        do {
	            n = sfis.read(b);
				if (n <= 0 )
					break;
	            if ( copyStatus == COPYING )
	            	sfos.write(b,0,n);
				else
					break;
	            // Counted after the write, so the percent reflects bytes actually written.
	            mCurrentTotalCopyFileSize += n;
	        } while ( n > 0 );

	        sfos.close();
	        sfis.close();
	        
	        return true;
	        
        } catch (IOException  e  ) {
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * Copies one file into targetDirectory under a free name, using the same chunked loop and stop
	 * check as copySmbFileToSmb, but opening the source by its path.
	 */
	private boolean FileCopyFromSMBToSMB(SmbFile NewFile)
	{
        SmbFileOutputStream sfos;
		try {
			SmbFile smbTempCopyFile = new SmbFile(SmartBackup_Step5_BackupFromSMBToSMB_old.this.targetDirectory.getPath() + "/" + NewFile.getName(), auth);
			SmbFile copyTo = createUniqueCopyNameOnSMB(SmartBackup_Step5_BackupFromSMBToSMB_old.this, targetDirectory, smbTempCopyFile.getName());
			
			sfos = new SmbFileOutputStream(copyTo);
	        SmbFileInputStream sfis=new SmbFileInputStream(NewFile.getPath());

	        int n = 0;
	        byte[] b = new byte[COPY_BUFFER_SIZE];
	        do {
	            n = sfis.read(b);
				if (n <= 0 )
					break;
	            if ( copyStatus == COPYING )
	            	sfos.write(b,0,n);
				else
					break;
	            mCurrentTotalCopyFileSize += n;
	        } while ( n > 0 );

	        sfis.close();
	        sfos.close();
	        
	        return true;
	        
        } catch (IOException  e  ) {
			e.printStackTrace();
			return false;
		}
	}
	
	
	
	/**
	 * Tries the plain name first, then the copied_file_name form, then the copied_file_name_2 form
	 * with a counter from 2 to 499, returning the first that does not exist. For example, if
	 * report.txt and its copied form both exist, the counter form with 2 is tried next. Each try
	 * is an exists() call on the server. Null is returned when all tried names exist.
	 */
	private SmbFile createUniqueCopyNameOnSMB(Context context, SmbFile path,
			String fileName) throws MalformedURLException, SmbException {
		SmbFile file = SmbFileUtils.getFile(path, fileName);
		if (file.exists()) {
			file = SmbFileUtils.getFile(path, context.getString(R.string.copied_file_name, fileName));
			if (file.exists()) {
				for (int i = 2; i< 500; i++) {
					String fname = context.getString(
							R.string.copied_file_name_2, i, fileName);
					file = SmbFileUtils.getFile(path, fname);
					if (!file.exists())
						return file;
				}
				// no free name found
				return null;
			}
		}
		return file;
	}	
    
	/**
	 * Opens Globals.mBackupLocation as the target and creates it if missing. Errors there are only
	 * printed, so the threads still start. copyStatus becomes COPYING in the copy thread, not
	 * here.
	 */
	private void StartBackup() {

        try {
			targetDirectory = new SmbFile(Globals.mBackupLocation, auth);
			if (!targetDirectory.exists())
				targetDirectory.mkdirs();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SmbException e) {
			e.printStackTrace();
		}
        
        
		isBackupRunning = true;
		btnBackupStart.setImageResource(R.drawable.button_backupstop);
		btnBackupStart.invalidate();
		
		tvBackupWarningMSG.setText(R.string.status_backup_in_progress_with_usb_disc);

		copyProgressThread = new CopyProgressThread(progressHandler);
		copyProgressThread.start();

	}

	private void StopBackup() {

		// Set first so the copy loops see the stop at their next check.
		copyStatus = COPY_STOP;
		copyProgressThread.setState(CopyProgressThread.STATE_DONE);
		if ( copyProgressThread != null ) {
			if ( copyProgressThread.isAlive() ) {
				copyProgressThread.interrupt();
			}
		}				
		
		isBackupRunning = false;
		Toast t = Toast.makeText(getApplicationContext(), R.string.message_backup_stopped, Toast.LENGTH_LONG);
        t.show();
		tvBackupStatus.setText(R.string.status_backup_stopped);
		btnBackupStart.setImageResource(R.drawable.button_backupstart);
		btnBackupStart.invalidate();
		
		// Result 4 selects the stopped message in CloseActivity.
		mResult = 4;
		CloseActivity();
	}
	
	/**
	 * The message follows mResult: 4 stopped, 5 failed, anything else completed. The key listener
	 * consumes Back and Search, so only OK closes the dialog, which sets the result and finishes.
	 */
	private void CloseActivity() {
		String exitMessage;
		
		if ( mResult == 4 ) {
			exitMessage = SmartBackup_Step5_BackupFromSMBToSMB_old.this.getString(R.string.message_backup_stopped_return);
		} else if ( mResult == 5 ) {
			exitMessage = SmartBackup_Step5_BackupFromSMBToSMB_old.this.getString(R.string.message_backup_failed_return);
		} else  {
			exitMessage = SmartBackup_Step5_BackupFromSMBToSMB_old.this.getString(R.string.message_backup_completed_return);
		} 

		new AlertDialog.Builder(SmartBackup_Step5_BackupFromSMBToSMB_old.this)
		.setIcon(R.drawable.icon)
		.setMessage(exitMessage)

		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						ReturnResultAndFinish(mResult);
					}
				})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH
					|| keyCode == KeyEvent.KEYCODE_BACK)
						return true;
					return false;
				}
		}).show();
		
	}
	
	/**
	 * Returns the launching intent unchanged, with the result code.
	 */
	private void ReturnResultAndFinish(int iResult) {
		Intent intent = getIntent(); 
		setResult(iResult, intent); 
		finish();
	}
    

    @Override
    public void onBackPressed() {
    	// Back is refused with a toast while a backup runs; afterwards it behaves normally.
    	if ( isBackupRunning ) {
    		Toast t = Toast.makeText(getApplicationContext(), R.string.message_wait_for_backup_completed, Toast.LENGTH_LONG);
            t.show();
    	} else {
    		super.onBackPressed();
    	}
    }    
    
	CopyProgressThread copyProgressThread;
	/**
	 * Owns the copy thread and drives the UI through ticks to progressHandler until its state is
	 * set to STATE_DONE.
	 */
	private class CopyProgressThread extends Thread {
		FileCopyFromSMBToSMBThread fileCopyThread;
        // Member variable
        int mState;
        Handler mHandler;
        // Constructor

        CopyProgressThread(Handler h) {
            mHandler = h;
        }

        // State value
        static final int STATE_DONE = 0;
        static final int STATE_RUNNING = 1;
        public void run() {

            mState = STATE_RUNNING;
            fileCopyThread = new FileCopyFromSMBToSMBThread(mHandler);
			fileCopyThread.start();
            
            // An interrupt wakes the sleep early; the exception is only printed, and the loop then
            // rechecks mState.
            while (mState == STATE_RUNNING ) {
                try {
                	Thread.sleep(500);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }

                // The message carries nothing, because the handler reads the shared fields
                // directly.
                Message msg = mHandler.obtainMessage();

                mHandler.sendMessage(msg);
            }
            // One message more, so a stop or failure set before the loop's check is still seen.
            mHandler.sendMessage(mHandler.obtainMessage());
            // The copy thread is interrupted once the ticks end, and it also checks copyStatus on
            // its own.
            if ( mState == STATE_DONE ) {
            	if ( fileCopyThread != null ) {
            		if ( fileCopyThread.isAlive() ) {
            			fileCopyThread.interrupt();
            		}
            	}
            }
        }
        public void setState(int state) {
            mState = state;
        }
    }

	/**
	 * Copies every selected entry in order: folders recursively, single files directly. A file
	 * that fails to copy, or an SMB error on an entry, sets COPY_FAIL, tells the progress thread to
	 * finish and ends the loop, as does a stop.
	 */
	private class FileCopyFromSMBToSMBThread extends Thread {
		Handler mHandler;
		FileCopyFromSMBToSMBThread(Handler h) {
            mHandler = h;
		}
		
		public void run() {
			SmbFile NewSMBFile;
			// The field's default 0 equals COPY_STOP, so this assignment is what lets the copy
			// loops write.
			copyStatus = COPYING;

			mCurrentCopyFileIndex = 0;
			mCurrentTotalCopyFileSize = 0;
			// Any status other than COPYING ends the loop before the next entry.
			for ( int i = 0; i < mCheckItemCnt; i++ ) {
				if ( copyStatus != COPYING )
					break;
				try {
					NewSMBFile = new SmbFile(mSMBFileList[i], auth);
					if ( NewSMBFile.isDirectory() ) {
						// Top-level folders pass true, so an existing folder of the same name is
						// kept and a free name is used.
						SmbFile newTargetFolder = checkFolderExistAndMake(NewSMBFile, targetDirectory, true);
						try {
							// Its return value is not used here; a failure sets COPY_FAIL, which
							// the next check on the loop ends on.
							recursiveFileCopyFromSMBtoSMB(NewSMBFile,newTargetFolder);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					} else {
						// An existing file of the same name is kept; the copy takes a free name.
						smbTempCopyFile = createUniqueCopyNameOnSMB(SmartBackup_Step5_BackupFromSMBToSMB_old.this, targetDirectory, NewSMBFile.getName());
						if ( copySmbFileToSmb(NewSMBFile, smbTempCopyFile) ) {
							mCurrentCopyFileIndex++;
						} else {
							if ( copyStatus == COPY_STOP )
								return;
							copyStatus = COPY_FAIL;
							copyProgressThread.setState(CopyProgressThread.STATE_DONE);
							if ( copyProgressThread != null ) {
								if ( copyProgressThread.isAlive() ) {
									copyProgressThread.interrupt();
								}
							}				
							isBackupRunning = false;

							return;
						}
					}
				} catch (SmbException e) {
					e.printStackTrace();
					if ( copyStatus == COPY_STOP )
						return;
					copyStatus = COPY_FAIL;
					copyProgressThread.setState(CopyProgressThread.STATE_DONE);
					copyProgressThread.interrupt();
					isBackupRunning = false;
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs on the UI thread for each tick. The backup counts as complete once the file index
	 * reaches mTotalFileCount; with a total of zero that happens on the first tick.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int percent;
			if ( (mCurrentCopyFileIndex >= mTotalFileCount) || (copyStatus == COPY_STOP)) {
				// On a stop, StopBackup has already shown the closing dialog, so only the result
				// is set here.
				if ( copyStatus == COPY_STOP  ) {
					mResult = 4;
					
				} else {
					// Ticks keep arriving until the progress thread ends; checking that mResult is
					// not yet 1 makes the completion steps run once.
					if ( mResult != 1 ) {
						mResult = 1;

						copyProgressThread.setState(CopyProgressThread.STATE_DONE);
						if ( copyProgressThread != null ) {
							if ( copyProgressThread.isAlive() ) {
								copyProgressThread.interrupt();
							}
						}
						
						tvBackupProgress.setText("100 %");
						mAni.stop();
						
						Toast t = Toast.makeText(getApplicationContext(), R.string.message_backup_completed, Toast.LENGTH_LONG);
				        t.show();
						tvBackupStatus.setText(R.string.status_backup_completed);
						btnBackupStart.setImageResource(R.drawable.button_backupstart);
						btnBackupStart.invalidate();
						btnBackupStart.invalidate();
						isBackupRunning = false;
						
						CloseActivity();
					}
				}
			} else {
				// The failure path also falls through to the percent update below; a later message
				// finds mResult already 5 and does not reach CloseActivity again.
				if ( copyStatus == COPY_FAIL && mResult != 5 ) {
					Toast t = Toast.makeText(getApplicationContext(), R.string.error_file_backup_error, Toast.LENGTH_LONG);
			        t.show();
					
					mAni.stop();
					mResult = 5;
					CloseActivity();
				}
				
				// Progress is bytes copied over the total backup size, e.g. 3,000,000 of
				// 12,000,000 bytes gives 25. The product is computed in long, so large totals do
				// not overflow before the division; a total size of zero counts as done.
				percent = (Globals.mBackupFileSize == 0) ? 100 : (int) ((mCurrentTotalCopyFileSize * 100)/Globals.mBackupFileSize);
				tvBackupProgress.setText (percent +" %");
				
				if ( mCurrentCopyingFilename != null ) {
					// Shows the number of the file in progress: after 2 of 10 files are copied it
					// reads "(3/10)".
					String statusMsg = String.format ("%s  (%d/%d)", mCurrentCopyingFilename, mCurrentCopyFileIndex+1,mTotalFileCount);
					tvBackupStatus.setText(statusMsg);				
				}
			}
			
		}
	};


	
	
}
