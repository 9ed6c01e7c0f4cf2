/*
 * Copies the local files and folders chosen in earlier steps to an SMB share and shows progress
 * until the user confirms the end. Pressing the start button runs StartBackup, which makes the
 * target folder and starts CopyProgressThread. That thread starts FileCopyToSMBThread and, every
 * 500 ms, posts an empty message to progressHandler on the UI thread. The copy thread writes
 * copyStatus, mCurrentCopyFileIndex, mCurrentTotalCopyFileSize and mCurrentCopyingFilename, and
 * the handler reads them to draw the percentage and status and to detect completion or failure.
 * Completion, failure and a user stop each set mResult and end in CloseActivity, whose OK button
 * returns mResult as the activity result.
 */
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import tsst.app.wifiportabledvddrive.FileManager.util.SmbFileUtils;
import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.R;

public class SmartBackup_Step5_BackupFromLocalToSMB extends Activity {
	
	protected static final int COPY_PROGRESS_DIALOG = 1;

    /**
     * Runs on the UI thread for each tick from CopyProgressThread. The message carries no data, so
     * every branch reads the fields the copy thread updates.
     */
    Handler progressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            // The backup is done when the count of copied files reaches Globals.mBackupFileCount
            // and the user did not stop. The mResult != 1 guard runs the completion steps once,
            // since the progress thread sends one more message after its loop ends.
            if (mCurrentCopyFileIndex >= mTotalFileCount && copyStatus != COPY_STOP){
            		if(mResult!=1){
            			mResult = 1;
            			// Ending the progress loop and waking it from its sleep stops further
            			// ticks.
            			copyProgressThread.setState(CopyProgressThread.STATE_DONE);
            			if (copyProgressThread != null && copyProgressThread.isAlive()) {
    	                    copyProgressThread.interrupt();
    	        		}
        			mAni.stop();
        			tvBackupProgress.setText("100 %");
        			Toast t = Toast.makeText(getApplicationContext(), R.string.message_backup_completed, Toast.LENGTH_LONG);
                	t.show();

        			tvBackupStatus.setText(R.string.status_backup_completed);
                    btnBackupStart.setImageResource(R.drawable.button_backupstart);
                    btnBackupStart.invalidate();
                    isBackupRunning = false;
                    
        			CloseActivity();
            		}
            }else if (copyStatus==COPY_STOP){
                    mResult = 4;
            }else{
            	// A failure is reported once, guarded by mResult 5. The percentage and file name
            	// below are still refreshed on this and any later tick.
            	if (copyStatus==COPY_FAIL && mResult != 5){
            		Toast t = Toast.makeText(getApplicationContext(), R.string.error_file_backup_error, Toast.LENGTH_LONG);
            		t.show();
            		
        			mAni.stop();
            		mResult = 5;
        			CloseActivity();
            	}

            	// Multiplying the long byte count by 100 keeps the product in long, so it does not
            	// overflow before the divide. Example: 30,000,000 bytes copied of 60,000,000 gives
            	// 3,000,000,000 / 60,000,000 = 50 %. A total of zero bytes counts as done.
            	long processingCopyFileSize = mCurrentTotalCopyFileSize * 100; //long 형변환 안하면 int형으로 넘어가 overflow발생함.
                int progressCount = (Globals.mBackupFileSize == 0) ? 100 : (int)(processingCopyFileSize / Globals.mBackupFileSize);
            	tvBackupProgress.setText(progressCount +" %");		
            	
            	if (mCurrentCopyingFilename!= null){
                	// The index counts finished files, so +1 names the file being copied: with 2
                	// of 10 done it shows "name  (3/10)".
                	String statusMsg = String.format("%s  (%d/%d)", mCurrentCopyingFilename, (mCurrentCopyFileIndex+1), mTotalFileCount);
                	tvBackupStatus.setText(statusMsg);
                	
            	}
            	
            }
        }
    };	

	/**
	 * Credentials for every SmbFile built here, read once when the activity instance is
	 * constructed.
	 */
	NtlmPasswordAuthentication auth = Globals.auth;
	
    protected static final int REQUEST_CODE_SELECT_FILES = 1;
    ImageButton btnBackupStart;
    ImageButton btnRefreshDisc;
    ImageButton btnEraseDisc;
    TextView tvBackupStatus;
    TextView tvBackupWarningMSG;
    TextView tvBackupProgress;
    
    boolean isBackupRunning;
    
    ProgressDialog copyProgressDialog;
    AnimationDrawable mAni;
    
    CopyProgressThread copyProgressThread;

    private SmbFile targetDirectory;
    ImageView ivSourceDevice;
    ImageView ivTargetDevice;
    
    /**
     * 32 KiB is read and written per step, which is also how often copyLocalFileToSMB notices a
     * stop.
     */
    protected static final int COPY_BUFFER_SIZE = 32*1024;
    
    /**
     * States of copyStatus, which the copy thread sets and which the handler and both copy loops
     * poll.
     */
    protected static final int COPY_STOP = 0; 
    protected static final int COPYING = 1; 
    protected static final int EXECUTING = 2; 
    protected static final int COPY_COMPLETED = 3; 
    protected static final int COPY_FAIL = 4; 
    										
    public int serverPort;
    public String serverIP;

    /**
     * Starts at 0, which equals COPY_STOP, until FileCopyToSMBThread sets COPYING.
     */
    private int copyStatus;
    private int mCheckItemCnt;  //리스트에서 선택한 항목 개수
	private int mTotalFileCount = 0;           // 복사해야 할 전체 파일 건수
	/**
	 * Counts files copied so far across all selected items and their subfolders. The handler
	 * compares it with mTotalFileCount to detect completion.
	 */
	private int mCurrentCopyFileIndex;          // 복사할 파일 Index
	
	
	private long mCurrentTotalCopyFileSize;  	// 복사가 진행된 전체 파일의 사이즈
	private String mCheckItemList; 				//리스트에서 선택한 항목의 파일패스
	
	private String[] mLocalFileList;
	/**
	 * Values 2 (EXECUTING) and 4/5 are also passed unchanged to setResult as the activity result
	 * code.
	 */
	private int mResult;	// activity result: 1 completed, 2 running, 4 stopped, 5 failed
	private SmbFile smbTempCopyFile = null;
	private String mCurrentCopyingFilename = null;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// The layout follows Globals.mDeviceResolutionType. Types 5 and 7 share the tablet layout,
    	// and any other type falls back to the 800 layout.
    	if (Globals.mDeviceResolutionType == 4) {
    		setContentView(R.layout.smartbackup_step5_1024);
    	}
    	else if (Globals.mDeviceResolutionType == 5) {
    		setContentView(R.layout.smartbackup_step5_1280_tablet);
    	}
    	else if (Globals.mDeviceResolutionType == 2) {
    		setContentView(R.layout.smartbackup_step5_800);
    	}
    	
    	else if (Globals.mDeviceResolutionType == 6) {
    		setContentView(R.layout.smartbackup_step5_1280_phone);
    	}
    	else if (Globals.mDeviceResolutionType == 7) {
    		setContentView(R.layout.smartbackup_step5_1280_tablet);
    	}
    	else if (Globals.mDeviceResolutionType == 1) {
    		setContentView(R.layout.smartbackup_step5_480);
    	}
    	
    	else {
    		setContentView(R.layout.smartbackup_step5_800);
    	} 
    	
        serverIP = Globals.mServerIP;
        serverPort=6311;

        
        
        btnBackupStart = (ImageButton) findViewById(R.id.ButtonBackupStart);
        tvBackupStatus = (TextView) findViewById(R.id.TextViewDiscStatus);
        tvBackupWarningMSG = (TextView)findViewById(R.id.TextViewBackupStatus);
        tvBackupProgress = (TextView)findViewById(R.id.TextViewBackupProgress);
       
        btnRefreshDisc = (ImageButton) findViewById(R.id.ButtonRefreshDisc);
        btnEraseDisc = (ImageButton)findViewById(R.id.ButtonEraseDisc);
        
        ivSourceDevice = (ImageView) findViewById(R.id.ImageViewSourceDevice);
        ivTargetDevice = (ImageView) findViewById(R.id.ImageViewTargetDevice);
        
        // A source device of 1 picks the local-file tab image, and any other value picks the other
        // image. The target image is fixed.
        if(Globals.mSourceDevice==1)
        	ivSourceDevice.setImageResource( R.drawable.tab_filemanager_localfile_on );
        else
        	ivSourceDevice.setImageResource( R.drawable.tab_filemanager_oddfile_on );
        
        ivTargetDevice.setImageResource( R.drawable.tab_filemanager_usbfile_on );
        
		ImageView img = (ImageView) findViewById(R.id.progressanim);
		// The progress animation is the image's background drawable. It is started on start and
		// stopped on stop, failure and completion.
		mAni = (AnimationDrawable) img.getBackground();
		
		btnRefreshDisc.setVisibility(View.GONE);
		
		btnEraseDisc.setVisibility(View.GONE);
		
		// One button toggles the backup. While running it asks for confirmation before StopBackup;
		// otherwise it keeps the screen on and starts the copy.
		btnBackupStart.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (isBackupRunning){
					new AlertDialog.Builder(SmartBackup_Step5_BackupFromLocalToSMB.this)
		            .setMessage(R.string.message_stop_confirm)
		            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	mAni.stop();
		                	StopBackup();
		                }
		            })
		            .setNegativeButton(android.R.string.no, null)
		            .show();
					
				}else{
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					mAni.start();
		        	StartBackup();
				}
				
			}
		});
		
        mResult = EXECUTING;
        // Runs after the views are looked up, because it writes to tvBackupStatus.
        MakeCopyFileList();
    }



    /**
     * Loads the selection from Globals and shows the file count and total size before any copy
     * starts.
     */
    private void MakeCopyFileList(){
    	
    	mCheckItemList = Globals.mBackupFileList;
    	mCheckItemCnt = Globals.mBackupSelectItemCount;
    	mTotalFileCount = Globals.mBackupFileCount;
    	
    	// Entries are ':'-separated paths, so "/sdcard/a.jpg:/sdcard/DCIM" gives two items, which
    	// should equal mBackupSelectItemCount.
    	mLocalFileList = mCheckItemList.split(":");
    	
    	// A mismatch only warns; the copy loop still runs up to mCheckItemCnt.
    	if (mCheckItemCnt!=mLocalFileList.length){
        	Toast t = Toast.makeText(getApplicationContext(), R.string.error_backup_list_error, Toast.LENGTH_LONG);
        	t.show();
    	}
    	
    	String msg = String.format("%d files", mTotalFileCount);
    	// The text reads as the count, " files (", the size string held in Globals, then ")".
    	msg = msg + " (" +Globals.mBackupFileSizeString+")";
    	
    	
    	tvBackupStatus.setText(msg);
    	
    }
	
	
	/**
	 * Copies the contents of a local folder into targetFolder, recursing into subfolders. It
	 * returns false on stop, on a copy failure (after setting COPY_FAIL) or when a child recursion
	 * returns false. A folder that cannot be listed is copied as empty, as step two counted it.
	 */
	private boolean recursiveFileCopyFromLocaltoSMB(File file, SmbFile targetFolder) throws IOException {
		// jcifs treats an SMB URL as a folder only when it has a trailing slash, so children then
		// resolve inside it rather than beside it.
		if (!targetFolder.getPath().endsWith("/")) {
			targetFolder = new SmbFile(targetFolder.getPath() + "/", auth);
        }
		File[] files = file.listFiles();
		if (files != null) {
			for (int x = 0; x < files.length; x++) {
				// Stop is checked between entries; within a file it is checked per buffer in
				// copyLocalFileToSMB.
				if (copyStatus==COPY_STOP){
					return false;
				}
				File childFile = files[x];
								
				if (childFile.isDirectory()) {
					// Subfolders are made or merged into an existing folder of the same name
					// (isRename false), unlike top-level folders.
					SmbFile subFolder = checkFolderExistAndMakeOnSMB(childFile, targetFolder, false);					
					if (recursiveFileCopyFromLocaltoSMB(childFile, subFolder)==false){
						return false;
					}
				}else{
					// copy file
					smbTempCopyFile = createUniqueCopyNameOnSMB(this, targetFolder, childFile.getName());
					
					if (!copyLocalFileToSMB(childFile, smbTempCopyFile)) 
					{
						// A real failure marks COPY_FAIL for the handler and ends the progress
						// ticks. After a user stop the state is left as StopBackup set it.
						if (copyStatus!=COPY_STOP){
							copyStatus = COPY_FAIL;
							copyProgressThread.setState(CopyProgressThread.STATE_DONE);
			    			if (copyProgressThread != null && copyProgressThread.isAlive()) {
					            copyProgressThread.interrupt();
					    	}
			    			isBackupRunning = false;
							return false;							
						}else{
							return false;
						}
					} 
					else
					{
						// A file is counted only after a successful copy, and the handler compares
						// this count with the total.
						mCurrentCopyFileIndex++;
					}
				}
			}
			return true;
		} else {
			return true;
		}
	}    
	
    
    
    /**
     * Builds target/name/ and makes it on the share. With isRename, an existing folder is left
     * alone and a new folder is made under a numbered name; without it, the existing folder is
     * reused. SMB errors are only logged, and the SmbFile is still returned, or null if its URL
     * could not be built.
     */
    SmbFile checkFolderExistAndMakeOnSMB(File currentFolder, SmbFile target, boolean isRename) {        	    	
    	String targetFolderName = target.getPath()+ "/"+ currentFolder.getName()+ "/";
    	SmbFile targetFolder = null;
    	try {
			targetFolder = new SmbFile(targetFolderName , auth);
			//--> Create Sub-Folder On SMB
			if(targetFolder.exists()) {
				if (isRename){
					targetFolder = createUniqueCopyNameOnSMB(this, target, currentFolder.getName());  // duplicated Folder name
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
	 * Streams sourceFile into targetFile and adds each written chunk to mCurrentTotalCopyFileSize.
	 * It returns false only on IOException. A stop breaks the loop, closes the partial file and
	 * still returns true, so the caller's next stop check ends the copy.
	 */
	private boolean copyLocalFileToSMB(File sourceFile, SmbFile targetFile)
	{
		boolean isResult = true;
		mCurrentCopyingFilename = sourceFile.getName();
		
		try {
			SmbFileOutputStream sfos = new SmbFileOutputStream(targetFile);

			FileInputStream fis = new FileInputStream(sourceFile.getPath());
		
			int n;
			byte[] b = new byte[COPY_BUFFER_SIZE];
			// read returns -1 at end of file, which ends the loop.
			while ((n = fis.read(b)) > 0) {
				if (copyStatus!=COPYING){
					break;
				}
				
				sfos.write(b, 0, n);
				mCurrentTotalCopyFileSize += n; //복사가 진행된 전체 파일의 사이즈 
			}

			fis.close();

			sfos.close();
			
			
		} catch (IOException e) {
			e.printStackTrace();
			isResult = false;
		}
		return isResult;
	}
	
	
	
	/**
	 * Returns the first free name: fileName itself, then the copied_file_name form, then
	 * copied_file_name_2 with indexes 2 to 499. If fileName and the first copy name are taken and
	 * index 2 is free, the index-2 name is returned.
	 */
	private SmbFile createUniqueCopyNameOnSMB(Context context, SmbFile path, String fileName)throws MalformedURLException, SmbException {
        SmbFile file = SmbFileUtils.getFile(path, fileName);

        if (file.exists()) {
            String newName = context.getString(R.string.copied_file_name, fileName);
            file = SmbFileUtils.getFile(path, newName);

            if (file.exists()) {
                int copyIndex;

                for (copyIndex = 2; copyIndex < 500; copyIndex++) {
                    newName = context.getString(R.string.copied_file_name_2, copyIndex, fileName);
                    file = SmbFileUtils.getFile(path, newName);

                    if (!file.exists()) {
                        break;
                    }
                }

                // The loop reaches 500 only when every index was taken, and then null is returned.
                if (copyIndex >= 500) {
                    return null;
                }
            }
        }
        
        return file;
    }
	
	private void StartBackup()
	{
		try {
			// Errors making the target folder are only logged, and the copy threads are still
			// started below.
			targetDirectory = new SmbFile(Globals.mBackupLocation, auth);
			if(!targetDirectory.exists()) {
				targetDirectory.mkdirs();		
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SmbException e) {
			e.printStackTrace();
		}
		isBackupRunning = true;
        btnBackupStart.setImageResource(R.drawable.button_backupstop);
        btnBackupStart.invalidate();		
        tvBackupWarningMSG.setText(R.string.status_backup_in_progress_with_usb);

        // The progress thread starts the copy thread itself, so both begin from this call.
        copyProgressThread = new CopyProgressThread(progressHandler);
        copyProgressThread.start();
	}

	private void StopBackup() {
		// Set first, so the copy loops and copyLocalFileToSMB see it at their next check.
		copyStatus = COPY_STOP;
		// Ending the loop and interrupting the 500 ms sleep stops the ticks, after which the
		// progress thread interrupts the copy thread.
		copyProgressThread.setState(CopyProgressThread.STATE_DONE);
		if (copyProgressThread != null && copyProgressThread.isAlive()) {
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
	
	private void CloseActivity()
	{
		String msgString;
		
    	// The message follows mResult: 4 stopped, 5 failed, and any other value completed.
    	if (mResult==4) msgString= getString(R.string.message_backup_stopped_return);
    	else if (mResult==5) msgString= getString(R.string.message_backup_failed_return);
    	else msgString= getString(R.string.message_backup_completed_return);
		
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon)
		.setMessage(msgString)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	
        		ReturnResultAndFinish(mResult);
        		
            }
        })
        .setOnKeyListener(new DialogInterface.OnKeyListener() {			
			// Back and search are swallowed, so this dialog is left through its OK button.
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode==KeyEvent.KEYCODE_SEARCH || keyCode==KeyEvent.KEYCODE_BACK) return true;
				else return false;
			}
		})
        
        .show();		
	}

    private void ReturnResultAndFinish(int iResult)
	{   
    	Intent intent = getIntent();
    	// The result code is mResult itself, with the starting intent sent back as data.
    	setResult( iResult, intent);

    	finish(); 
	}	

    @Override
    public void onBackPressed()
    {
    	// Back is refused while a copy runs. Otherwise it finishes the activity with the default
    	// result, since setResult was not called.
    	if (isBackupRunning){
            Toast t = Toast.makeText(getApplicationContext(), R.string.message_wait_for_backup_completed, Toast.LENGTH_LONG);
            t.show();
    	}else{
    		super.onBackPressed(); 
    	}
    }
    
	/**
	 * Sends a tick to the handler every 500 ms while STATE_RUNNING, and starts and later
	 * interrupts the copy thread.
	 */
	private class CopyProgressThread extends Thread {
    	FileCopyToSMBThread fileCopyThread;
		
		static final int STATE_DONE = 0;
		static final int STATE_RUNNING = 1;

		int mState;
		Handler mHandler;

		CopyProgressThread(Handler h) {
			mHandler = h;
		}

		@Override
		public void run() {
			mState = STATE_RUNNING;	
			
	        fileCopyThread = new FileCopyToSMBThread(mHandler);
	        fileCopyThread.start();			
			
			while (mState == STATE_RUNNING) {

				try {
					// An interrupt from setState's callers cuts this sleep short. The exception is
					// logged, one more tick is sent, and then the loop condition ends it.
					Thread.sleep(500); // sleep 500ms
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message msg = mHandler.obtainMessage();
                mHandler.sendMessage(msg);
			}
			// One message more, so a stop or failure set before the loop's check is still seen.
			mHandler.sendMessage(mHandler.obtainMessage());
			
			// After a stop, failure or completion, it interrupts the copy thread if that thread is
			// still alive.
			if (mState == STATE_DONE) {
				if (fileCopyThread != null && fileCopyThread.isAlive()) {
		            fileCopyThread.interrupt();
		    	}
			}
		}

		public void setState(int state) {
			mState = state;
		}
	}
    
	
	/**
	 * Copies each selected item in order. Folders are copied recursively under a top-level folder,
	 * which gets a numbered name if one already exists, and files go directly into
	 * targetDirectory.
	 */
	private class FileCopyToSMBThread extends Thread {
		Handler mHandler;

		FileCopyToSMBThread(Handler h) {
			mHandler = h;
		}
	
		@Override
	    public void run() {
			// Counters are reset here, so a second start begins again from zero.
			mCurrentCopyFileIndex = 0;
			mCurrentTotalCopyFileSize = 0;
			copyStatus = COPYING;
	        
			// Bounded by mCheckItemCnt, the selected count, while the paths come from the split
			// list.
			for (int i = 0; i < mCheckItemCnt; i++) {
				
				if (copyStatus!=COPYING) break;
				
				try {

					// create local file instance with Source File Path
					File LocalFile = new File(mLocalFileList[i]);
					
					if (LocalFile.isDirectory() ) {  // process for directory (Recursive)
						// With isRename true, an existing top-level folder is kept and a numbered
						// sibling is made.
						SmbFile newTargetFolder = checkFolderExistAndMakeOnSMB(LocalFile, targetDirectory, true); 
						try {
							// The boolean result is ignored; a stop or failure inside a folder
							// has changed copyStatus, which ends the loop.
							recursiveFileCopyFromLocaltoSMB(LocalFile, newTargetFolder);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} 					
					
					}else{
						// process for file: it takes a free name, so an existing file of the same name
						// is kept, as inside folders.
						smbTempCopyFile = createUniqueCopyNameOnSMB(SmartBackup_Step5_BackupFromLocalToSMB.this, targetDirectory, LocalFile.getName());
						if (!copyLocalFileToSMB(LocalFile, smbTempCopyFile)) 
						{
							// Same failure handling as in recursiveFileCopyFromLocaltoSMB:
							// COPY_FAIL is set only when the user did not stop.
							if (copyStatus!=COPY_STOP){
								copyStatus = COPY_FAIL;
								copyProgressThread.setState(CopyProgressThread.STATE_DONE);
				    			if (copyProgressThread != null && copyProgressThread.isAlive()) {
						            copyProgressThread.interrupt();
						    	}
				    			isBackupRunning = false;
								return;							
							}else{
								return;
							}
						} 
						else
						{
							// Counts top-level files toward the completion total.
							mCurrentCopyFileIndex++;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A lookup or listing on the share that fails ends the backup as failed.
					if (copyStatus!=COPY_STOP){
						copyStatus = COPY_FAIL;
						copyProgressThread.setState(CopyProgressThread.STATE_DONE);
						copyProgressThread.interrupt();
						isBackupRunning = false;
					}
					return;
				}
		        
	        }
		}
	}    
    
    
}
