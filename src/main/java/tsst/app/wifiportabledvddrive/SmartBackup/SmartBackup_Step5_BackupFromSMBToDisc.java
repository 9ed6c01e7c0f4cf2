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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.R;
import tsst.app.wifiportabledvddrive.TCPConnect;

public class SmartBackup_Step5_BackupFromSMBToDisc extends Activity {
	/**
	 * Mode and device codes, read only by MountDevice: MODE_MOUNT selects sub-code 0x01 and any
	 * other mode 0x02; DEVICE_ODD selects parameter 0x01 and any other device 0x02.
	 */
	static final int MODE_MOUNT = 1;
	static final int MODE_UNMOUNT = 2;
	static final int MODE_ADD_SHARE = 3;
	static final int MODE_REMOVE_SHARE = 4;
	static final int DEVICE_ODD = 5;
	static final int DEVICE_USB = 6;
	static final long DVD_PLUS_R_DL_LIMIT_SIZE = 4273995776L;
	
	static final byte MASK_DISC_STATUS = (byte)0xF9;
	
	static final byte MASK_IS_ERROR = (byte)0xFD;
	
	private static final String TAG = "SmartBackup_Step5_BackupFromSMBToDisc";
	protected static final int REQUEST_CODE_SELECT_FILES = 1;

	
	Context mContext;
	TextView tvBackupStatus;
	TextView tvBackupProgress;
	TextView tvDiscStatus;
	ImageButton btnBackupStart;
	ImageButton btnRefreshDisc;
	ImageButton btnEraseDisc;
	ImageView ivSourceDevice;
	ImageView ivTargetDevice;
	
	/**
	 * Copied into every TCPConnect before run(); onCreate sets them once, from Globals and the
	 * fixed port 6311.
	 */
	public String serverIP;
	public int serverPort;
	String sendMessage;
	/**
	 * Burn list text, item count and file count, copied from Globals by GetBackupFileList; only
	 * fileList and itemCount are sent to the drive, and fileCount is only shown to the user.
	 */
	String fileList = null;
	int fileCount = 0;
	int itemCount = 0;
	/**
	 * Writable bytes, computed by ShowDiscProfileAndStatus at 2048 bytes per block; it is left
	 * unchanged when the disc is judged recorded, which RefreshDisc never compares because such a
	 * disc is not ready.
	 */
	long mDiscSize;
	/**
	 * Outcome code, also used as the activity result: 3 until something happens, 1 completed, 4
	 * stopped by the user, 5 failed; CloseActivity picks its closing message from this value.
	 */
	int mResult;
	/**
	 * 1 when the erase reply was good and 5 otherwise; EraseDisc sets it and discEraseHandler
	 * reads it.
	 */
	int mEraseResult;
	/**
	 * Set true only by an accepted start-burn reply, and cleared by completion, failure or an
	 * accepted stop; it gates re-posting of the progress poll, the Start/Stop toggle and the back
	 * key.
	 */
	boolean isBackupRunning;
	AnimationDrawable mAni;
	/**
	 * Counts consecutive progress replies flagged as errors; each good percentage reply resets it,
	 * and five in a row set mResult to 5.
	 */
	private int mErrorCount = 0;
	private ProgressDialog processingDialog;
	
	/**
	 * Polling loop for burn progress. Each message sends one 5-byte progress query (opcode 0x34)
	 * and re-posts itself after 1000 ms only while isBackupRunning is true, so clearing
	 * isBackupRunning stops the loop.
	 */
	Handler progressHandler = new Handler() 
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// msg.what is never read, so the 100 sent by startProgressPolling and the 0 used for
			// re-posts behave the same. Reaching 100 percent alone is not completion: only mResult
			// 1, set by a finished reply, ends the loop with success.
			if (progressCount >= 100)
			{
				if (mResult == 1)
				{
					// On success the button image returns to Start, refresh is enabled again, and
					// CloseActivity offers the exit dialog; no further message is posted.
					Log.d(TAG, "Backup Completed");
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
	        		CloseActivity();
				}
				else
				{
					Log.d(TAG, "Backup Completing....");
    			    tvBackupStatus.setText(R.string.status_backup_completing);
    			    
    			    if (isBackupRunning)
    			    {
    			    	// While the backup runs, dropping back to 99 sends the next message down
    			    	// the query branch, so the drive is asked again until it reports finished.
    			    	progressCount = 99;
    			    }
    			    progressHandler.sendEmptyMessageDelayed(0, 1000);
				}
				
    			return;
			}
			else
			{
				// mResult 5 comes from five error replies in a row; the poll ends here without
				// re-posting, and CloseActivity reports the failure.
				if (mResult == 5)
				{
					Log.d(TAG, "Backup Failed");
					mAni.stop();
	        		isBackupRunning = false;
	        		
	        		CloseActivity();
				}
				else
				{
					// Progress query: opcode 0x34, sub-code 1, no payload.
					byte message[] = new byte[5];
					message[0] = 0x34;
	    			message[1] = 1;
	    			message[2] = 0;
	    			message[3] = 0;
	    			message[4] = 0;
	    			
			    	TCPConnect tpConnect = new TCPConnect(message, 5);
			    	tpConnect.serverIP = serverIP;
			    	tpConnect.serverPort = serverPort;
			    	// run() is called directly, so the request completes on the handler's own
			    	// thread before the reply is inspected.
			    	tpConnect.run();
			    	
	    			// Bit 0x02 of byte 1 flags an error. A byte of 0x03 gives 0x02 and counts as
	    			// an error, while 0x01, 0x80 and 0x81 give 0 and reach the branches below.
	    			byte status = (byte)(tpConnect.bReadBuffer[1] & 0x02);
	    			
	    			// A lost connection is retried every second and does not count toward
	    			// mErrorCount.
	    			if (tpConnect.result != 0)
	        		{
	        		    Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);					
	        		    t.show();
	        			tvBackupStatus.setText(R.string.status_check_wifi_setting);

	        			if (isBackupRunning)
	        			{
	        			    progressHandler.sendEmptyMessageDelayed(0, 1000);
	        			}
	        		}
	        		else if (status != 0)
	        		{
	        			tvBackupStatus.setText(R.string.status_get_prgress_error);
	        			mErrorCount++;
	        			
	    				// The fifth consecutive flagged reply sets mResult to 5, and the next
	    				// message turns that into the failure exit.
	    				if (mErrorCount >= 5)			//  Error Check
	    				{
	    					mResult = 5;
	    				}
	    				
	        			if (isBackupRunning)
	        			{
	        			    progressHandler.sendEmptyMessageDelayed(0, 1000);
	        			}
	        		}
					else if ((tpConnect.bReadBuffer[0] == (byte)0xB4) && ((tpConnect.bReadBuffer[1] == 0x02) || (tpConnect.bReadBuffer[1] == 0x03) || (tpConnect.bReadBuffer[1] == -125)))
					{
	        			tvBackupStatus.setText(R.string.status_get_prgress_error);
	        			mErrorCount++;
	        			
	    				if (mErrorCount >= 5)			//  Error Check
	    				{
	    					mResult = 5;
	    				}
	    				
	        			if (isBackupRunning)
	        			{
	        			    progressHandler.sendEmptyMessageDelayed(0, 1000);
	        			}
					}
	        		else if ((tpConnect.bReadBuffer[1] == (byte)0x80) || (tpConnect.bReadBuffer[1] == (byte)0x81))
	        		{
	        			progressCount = 100;
	        			mResult = 1;

	        			if (isBackupRunning)
	        			{
	        			    progressHandler.sendEmptyMessageDelayed(0, 1000);
	        			}
	        		}
	        		else if (tpConnect.bReadBuffer[1] == (byte)0x01)
	        		{
	        			// Byte 2 carries the percentage as a signed byte: 0x2A formats as "42" and
	        			// parses to 42. Values over 100 are capped before they are shown.
	        			String currentPercent = String.format("%d", tpConnect.bReadBuffer[2]);
	        			if ((currentPercent == null) || currentPercent.equals(""))
	        			{
	        				progressCount = 0;
	        			}
	        			else
	        			{
	        				progressCount = Integer.parseInt(currentPercent);
	        			}
	        			
	        			if (isBackupRunning)
	        			{
	        				if (progressCount > 100)
	        				{
	        					progressCount = 100;
	        				}
	        				tvBackupProgress.setText(progressCount + " %");
	        				tvBackupStatus.setText(R.string.status_backup_in_progress_with_usb_disc);
	        				// A good percentage reply ends any run of errors, so only consecutive
	        				// error replies lead to failure.
	        				mErrorCount = 0;
	        				
	        				Log.d(TAG, "Get Progress : " + tvBackupProgress.getText());
	        			}
	        			
	        			if (isBackupRunning)
	        			{
	        			    progressHandler.sendEmptyMessageDelayed(0, 1000);
	        			}
	        		}			// end if (tpConnect.bReadBuffer[1] == 0x01)
	        		else
	        		{
	        			if (isBackupRunning)
	        			{
	        			    progressHandler.sendEmptyMessageDelayed(0, 1000);
	        			}
	        		}
				}				// end if (mResult == 5)
			}					// end if (progressCount >= 100)
        }
    };
    
    /**
     * The last percentage shown, 0 to 100. A value of 100 sends handleMessage to its completion
     * branch, and 99 is forced while it waits for the finished reply.
     */
    private int progressCount;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // The layout is chosen from the screen class in Globals.mDeviceResolutionType; types 5 and
        // 7 share the tablet layout, and unlisted types fall back to the 800 layout.
        if (Globals.mDeviceResolutionType == 4)
        {
        	setContentView(R.layout.smartbackup_step5_1024);
        }
        else if (Globals.mDeviceResolutionType == 5)
        {
        	setContentView(R.layout.smartbackup_step5_1280_tablet);
        }
        else if (Globals.mDeviceResolutionType == 2)
        {
        	setContentView(R.layout.smartbackup_step5_800);
        }
        else if (Globals.mDeviceResolutionType == 6)
        {
            setContentView(R.layout.smartbackup_step5_1280_phone);
        }
        else if (Globals.mDeviceResolutionType == 7)
        {
            setContentView(R.layout.smartbackup_step5_1280_tablet);
        }
        else if (Globals.mDeviceResolutionType == 1)
        {
        	setContentView(R.layout.smartbackup_step5_480);
        }
        else
        {
        	setContentView(R.layout.smartbackup_step5_800);
        }

		mContext = this;
		
		serverIP = Globals.mServerIP;
		serverPort = 6311;
		
		btnBackupStart = (ImageButton) findViewById(R.id.ButtonBackupStart);
		tvBackupStatus = (TextView) findViewById(R.id.TextViewBackupStatus);
		tvDiscStatus = (TextView) findViewById(R.id.TextViewDiscStatus);
		tvBackupProgress = (TextView) findViewById(R.id.TextViewBackupProgress);
		btnRefreshDisc = (ImageButton) findViewById(R.id.ButtonRefreshDisc);
		btnEraseDisc = (ImageButton) findViewById(R.id.ButtonEraseDisc);
		ivSourceDevice = (ImageView) findViewById(R.id.ImageViewSourceDevice);
		ivTargetDevice = (ImageView) findViewById(R.id.ImageViewTargetDevice);
		
		// Erase stays disabled until ShowDiscProfileAndStatus finds a rewritable disc that is not
		// blank.
		tvDiscStatus.setVisibility(View.VISIBLE);
		
		btnRefreshDisc.setEnabled(true);
		btnEraseDisc.setEnabled(false);
		
		// Source 1 shows the local-file icon and any other value shows the USB icon; the target
		// icon is the same for every source.
		if (Globals.mSourceDevice == 1)
		{
			ivSourceDevice.setImageResource(R.drawable.tab_filemanager_localfile_on);
		}
		else
		{
			ivSourceDevice.setImageResource(R.drawable.tab_filemanager_usbfile_on);
		}
		ivTargetDevice.setImageResource(R.drawable.tab_filemanager_oddfile_on);

        ImageView img = (ImageView) findViewById(R.id.progressanim);
        mAni = (AnimationDrawable) img.getBackground();
        
		btnBackupStart.setOnClickListener(new View.OnClickListener() 
        {				
			@Override
			public void onClick(View v) 
			{
				// The same button starts and stops the backup. While a backup runs it asks before
				// sending the stop request, and the animation stops as soon as the user confirms,
				// whatever the drive replies.
				if (isBackupRunning)
				{					
					new AlertDialog.Builder(SmartBackup_Step5_BackupFromSMBToDisc.this)
					.setMessage(R.string.message_stop_confirm_disc)				
				    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {	
				    	public void onClick(DialogInterface dialog, int which) {
				    		mAni.stop();
				    		StopBackup();
				    	}
				    })
				    .setNegativeButton(android.R.string.no, null)
				    .show();
				}
				else
				{
					// Keeps the screen on while this window is shown, so the device does not sleep
					// during the burn.
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

					mAni.start();

					try {
						
						// Clean Burn List
						CleanBurnList();						
						// An UnsupportedEncodingException is only printed to the log.
						StartBackup();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}        	
        });
		
		btnRefreshDisc.setOnClickListener(new View.OnClickListener() 
        {				
			@Override
			public void onClick(View v) {
				RefreshDisc();
			}        	
        });
		
		btnEraseDisc.setOnClickListener(new View.OnClickListener() 
        {				
			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(SmartBackup_Step5_BackupFromSMBToDisc.this)
				.setIcon(R.drawable.icon)
				.setMessage(R.string.message_erasing_confirm)				
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int which) {
						// DVD-RW media get a second confirmation; isDVDMinusRWDisc comes from the
						// most recent disc information read.
						if (isDVDMinusRWDisc)
						{
							new AlertDialog.Builder(SmartBackup_Step5_BackupFromSMBToDisc.this)
							.setIcon(R.drawable.icon)
							.setMessage(R.string.message_erasing_dvd_rw_confirm)				
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {	
								public void onClick(DialogInterface dialog, int which) {
									EraseCurrentDisc();
								}
							})
							.setNegativeButton(android.R.string.no, null)
							.show();
						}
						else
						{
							EraseCurrentDisc();
						}
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
			}        	
        });
		
		// 3 is the result returned if the user leaves before any backup outcome. The list is
		// loaded before the disc check, so the status line starts with the source summary unless a
		// disc error replaces it.
		mResult = 3;
		GetBackupFileList();
		RefreshDisc();
	}

	private void GetBackupFileList()
	{
		fileList = Globals.mBackupFileList;
		fileCount = Globals.mBackupFileCount;
		itemCount = Globals.mBackupSelectItemCount;
    	
		// Example: 12 files with a size string of "1.5 GB" give "Source : 12 files (1.5 GB)".
		String msg = String.format("Source : %d files", fileCount);
		msg += " (" + Globals.mBackupFileSizeString + ")";
		
		tvBackupStatus.setText(msg);
	}
	
	/**
	 * Sends the status query, then sends the information query only if a disc is present, and sets
	 * Start and the Ready text from the answers. It needs the views bound, so onCreate calls it
	 * last.
	 */
	private void RefreshDisc()
	{
		if (GetDiscStatus() == true)
		{
			if (GetDiscInformation() == true)
			{
		    	// The test is strictly greater: a disc of 2147483648 bytes and a backup of exactly
		    	// 2147483648 bytes give NOT Ready.
		    	if (mDiscSize > Globals.mBackupFileSize)
		    	{
		    		btnBackupStart.setEnabled(true);
		    		tvBackupProgress.setText("Ready");
		    	}
		    	else
		    	{
					btnBackupStart.setEnabled(false);
		    		tvBackupProgress.setText("NOT Ready");

				    Toast t = Toast.makeText(getApplicationContext(), R.string.error_not_enough_space_on_target, Toast.LENGTH_SHORT);					
				    t.show();
		    	}
			}
			else
			{
				btnBackupStart.setEnabled(false);
	    		tvBackupProgress.setText("NOT Ready");

	    		Toast t = Toast.makeText(getApplicationContext(), R.string.error_not_not_available_disc, Toast.LENGTH_SHORT);					
			    t.show();
			}
		}
		else
		{
			btnBackupStart.setEnabled(false);
    		tvBackupProgress.setText("NOT Ready");
    		
    		// With no disc the Erase button is hidden; a failed information read leaves it as it
    		// was.
    		btnEraseDisc.setVisibility(View.GONE);

    		Toast t = Toast.makeText(getApplicationContext(), R.string.error_not_no_disc, Toast.LENGTH_SHORT);				
    		t.show();
		}

	}
	
	/**
	 * Opcode 0x20 with no payload. Returns true only for a good reply whose byte 1 is 0x09, 0x19
	 * or 0x39, and in that case leaves the disc text alone.
	 */
	private boolean GetDiscStatus()
	{
		boolean isDiscPresent = false;
		byte message[] = new byte[10];
		
		message[0] = 0x20;
		message[1] = 0;
		message[2] = 0;
		message[3] = 0;
		message[4] = 0;

    	TCPConnect tpConnectSendMessage = new TCPConnect(message, 5);
    	tpConnectSendMessage.serverIP = serverIP;
    	tpConnectSendMessage.serverPort = serverPort;
        tpConnectSendMessage.run();

        if (tpConnectSendMessage.result != 0)
		{
		    Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_SHORT);					
		    t.show();
			tvBackupStatus.setText(R.string.status_check_wifi_setting);
		}
		else if ((tpConnectSendMessage.bReadBuffer[0] == (byte)0xA0) && ((tpConnectSendMessage.bReadBuffer[1] == 0x02) || (tpConnectSendMessage.bReadBuffer[1] == 0x03)))
		{
		    Toast t = Toast.makeText(getApplicationContext(), R.string.error_get_media_status_error, Toast.LENGTH_SHORT);					
		    t.show();
		    
			// Byte 2 is the drive's error code, printed in hex: a byte of 0x3A shows as "(Error
			// Code : 3A)".
			String ErrorCode = String.format("(Error Code : %02X)\n", tpConnectSendMessage.bReadBuffer[2]);
			String ErrorMSG = getString(R.string.error_get_media_status_error) + ErrorCode + getString(R.string.status_try_again);
			tvBackupStatus.setText(ErrorMSG);
		}
		else						// No Error
		{
			// bReadBuffer[1] --> Disc Status
			if ((tpConnectSendMessage.bReadBuffer[1] == 0x09) || (tpConnectSendMessage.bReadBuffer[1] == 0x19) || (tpConnectSendMessage.bReadBuffer[1] == 0x39))
			{
				isDiscPresent = true;
			}
			else
			{
				tvDiscStatus.setText(R.string.status_no_disc);
			}
		}
		
		return isDiscPresent;
	}
	
	/**
	 * Set by ShowDiscProfileAndStatus for profiles 0x13 and 0x14; read by the erase dialogs and by
	 * EraseDisc.
	 */
	private boolean isDVDMinusRWDisc;
	/**
	 * Opcode 0x21. A good reply starts with 0xA1 and carries the profile in byte 1, a status byte
	 * in byte 2, and two big-endian 32-bit block counts.
	 */
	private boolean GetDiscInformation()
	{
		boolean isReady = false;
		byte message[] = new byte[10];
		
		message[0] = 0x21;
		message[1] = 0;
		message[2] = 0;
		message[3] = 0;
		message[4] = 0;

    	TCPConnect tpConnectSendMessage = new TCPConnect(message, 5);
    	tpConnectSendMessage.serverIP = serverIP;
    	tpConnectSendMessage.serverPort = serverPort;
        tpConnectSendMessage.run();

        if (tpConnectSendMessage.result != 0)
		{
		    Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_SHORT);					
		    t.show();
			tvBackupStatus.setText(R.string.status_check_wifi_setting);
		}
		else if (tpConnectSendMessage.bReadBuffer[0] != (byte)0xA1)
		{
		    Toast t = Toast.makeText(getApplicationContext(), R.string.error_get_media_info_error, Toast.LENGTH_SHORT);					
		    t.show();
			tvBackupStatus.setText(R.string.status_get_media_info_error);
		}
		else
		{
			long bits24;
			long bits16;
			long bits8;
			long bits0;
			byte bCurrentProfile = tpConnectSendMessage.bReadBuffer[1];
			byte bDiscStatus = tpConnectSendMessage.bReadBuffer[2];
			long lNumberOfTotalBlock;
			long lNumberOfFreeBlock;
		
		    // Bytes 7 to 10 form the total block count, most significant byte first: 00 10 00 00
		    // gives 1048576 blocks.
		    bits24 = (tpConnectSendMessage.bReadBuffer[7] & 0x000000FF) << 24;				// Total Block
		    bits16 = (tpConnectSendMessage.bReadBuffer[8] & 0x000000FF) << 16;
		    bits8 = (tpConnectSendMessage.bReadBuffer[9] & 0x000000FF) << 8;
		    bits0 = (tpConnectSendMessage.bReadBuffer[10] & 0x000000FF);
		    
		    lNumberOfTotalBlock = bits24 + bits16 + bits8 + bits0;

		    // Bytes 11 to 14 form the free block count in the same order.
		    bits24 = (tpConnectSendMessage.bReadBuffer[11] & 0x000000FF) << 24;			// Free Block
		    bits16 = (tpConnectSendMessage.bReadBuffer[12] & 0x000000FF) << 16;
		    bits8 = (tpConnectSendMessage.bReadBuffer[13] & 0x000000FF) << 8;
		    bits0 = (tpConnectSendMessage.bReadBuffer[14] & 0x000000FF);

		    lNumberOfFreeBlock = bits24 + bits16 + bits8 + bits0;
		    
		    isReady = ShowDiscProfileAndStatus(bCurrentProfile, bDiscStatus, lNumberOfTotalBlock, lNumberOfFreeBlock);						    
		}
		
		return isReady;
	}
    
    /**
     * Builds the disc text, sets mDiscSize, isDVDMinusRWDisc and the Erase button, and returns
     * whether the disc can take a burn. Read-only and unknown profiles are never ready, and
     * recorded media of any profile are never ready.
     */
    private boolean ShowDiscProfileAndStatus(byte bProfile, byte bStatus, long lNumberOfTotalBlock, long lNumberOfFreeBlock)
    {
    	String sSize;
    	String sDiscStatus = getString(R.string.status_disc);
    	
    	boolean isReady = true;
    	boolean isRWDisc = false;
    	boolean isBlankDisc = true;
    	isDVDMinusRWDisc = false;
    	
    	// Rewritable profiles (0x0A, 0x13, 0x14, 0x1A) set isRWDisc, which later decides whether
    	// Erase is shown.
    	switch (bProfile)
    	{
    		case 0x08:
    			sDiscStatus += "CD-ROM ";
    			isReady = false;
    			break;
    		case 9:
    			sDiscStatus += "CD-R ";
    			break;
    		case 10:
    			sDiscStatus += "CD-RW ";
    			isRWDisc = true;
    			break;
    		case 0x10:
    			sDiscStatus += "DVD-ROM ";
    			isReady = false;
    			break;
    		case 0x11:
    			sDiscStatus += "DVD-R ";
    			break;
    		case 0x12:
    			sDiscStatus += "DVD-RAM ";
    			isReady = false;
    			break;
    		case 0x13:
    		case 0x14:
    			sDiscStatus += "DVD-RW ";
    			isRWDisc = true;
    			isDVDMinusRWDisc = true;
    			break;
    		case 0x15:
    		case 0x16:
    			sDiscStatus += "DVD-R Dual Layer ";
    			break;
    		case 0x1A:
    			sDiscStatus += "DVD+RW ";
    			isRWDisc = true;
    			break;
    		case 0x1B:
    			sDiscStatus += "DVD+R ";
    			break;
    		case 0x2B:
    			sDiscStatus += "DVD+R Dual Layer ";
    			break;
			default:
				sDiscStatus += "Unknown ";
				isReady = false;
				break;
    	}
    	
    	// Only bits 0x02 and 0x04 are kept, so the status is 0x00 (blank), 0x02 (incomplete), or
    	// 0x04 or 0x06, both of which are treated as recorded.
    	bStatus = (byte) (bStatus & 0x06);
    	
        // For DVD+RW a blank disc is sized from the total block count; every other blank disc, and
        // every incomplete disc, is sized from the free block count. Example: 1048576 blocks times
        // 2048 gives 2147483648 bytes.
        if (bProfile == 0x1A)		// DVD+RW case
        {
        	if(bStatus == 0x00)
		    {
        		mDiscSize = 2048 * lNumberOfTotalBlock;
				sSize = " (" + makeSizeString(mDiscSize) + ")";

				sDiscStatus += getString(R.string.status_blank_media);
				sDiscStatus += sSize;
		    }
        	else if(bStatus == 0x02)
		    {
				mDiscSize = 2048 * lNumberOfFreeBlock;
				sSize = " (" + makeSizeString(mDiscSize) + ")";
				
				sDiscStatus += getString(R.string.status_incomplete_media);
				sDiscStatus += sSize;
				isBlankDisc = false;
		    }
		    else
		    {
		    	sDiscStatus += getString(R.string.status_recorded_media);
	    		isReady = false;
	    		isBlankDisc = false;
	    	}
        }
        else
        {
			if(bStatus == 0x00)
		    {
				mDiscSize = 2048 * lNumberOfFreeBlock;
				sSize = " (" + makeSizeString(mDiscSize) + ")";
							
				sDiscStatus += getString(R.string.status_blank_media);
				sDiscStatus += sSize;
		    }
			else if(bStatus == 0x02 && (bProfile != 0x15 && bProfile != 0x16))	// Incomplete, except DVD-R Dual Layer
		    {
				mDiscSize = 2048 * lNumberOfFreeBlock;
				sSize = " (" + makeSizeString(mDiscSize) + ")";
							    
				sDiscStatus += getString(R.string.status_incomplete_media);
				sDiscStatus += sSize;
				isBlankDisc = false;
		    }
		    else
		    {
		    	sDiscStatus += getString(R.string.status_recorded_media);
	    		isReady = false;
	    		isBlankDisc = false;
	    	}        	
        }
        
        tvDiscStatus.setText(sDiscStatus);
        
    	// Erase is shown for rewritable profiles and enabled only when the disc already holds
    	// data.
    	if (isRWDisc)
    	{
    		btnEraseDisc.setVisibility(View.VISIBLE);
    		if (isBlankDisc == false)
    		{
        		btnEraseDisc.setEnabled(true);
    		}
    		else
    		{
    			btnEraseDisc.setEnabled(false);
    		}
    	}
    	else
    	{
    		btnEraseDisc.setVisibility(View.GONE);
    	}

		return isReady;
    }
    
	/**
	 * Calls Formatter.formatFileSize through reflection. If the lookup failed at class load, the
	 * Method is null, invoke throws, and the catch falls back to whole kilobytes, so 2147483648
	 * bytes become "2097152 KB".
	 */
	private String makeSizeString(long size)
	{
		String sizeString;
		try
		{
    		sizeString = (String)formatter_formatFileSize.invoke(null, mContext, size);
		}
		catch (Exception e)
		{
    		sizeString = Long.toString(size / 1024);
    		sizeString = sizeString + " KB";
		}
		return sizeString;
	}
	
////////////////////////////////////////////////////////////////////////////////////
	static Method formatter_formatFileSize;
    
    /**
     * Runs once when the class loads; a failed lookup is swallowed and leaves
     * formatter_formatFileSize null.
     */
    static
    {
        initializeCupcakeInterface();
    }

    private static void initializeCupcakeInterface() 
    {
        try 
        {
			// formatFileSize is static, which is why makeSizeString passes null as the receiver.
			formatter_formatFileSize = Class.forName("android.text.format.Formatter").getMethod("formatFileSize", Context.class, long.class);
        } 
        catch (Exception ex) 
        {
        }
    }
  
    /**
     * Sends opcode 0x30, sub 0x10. A failure only clears isBackupRunning and shows a message;
     * StartBackup still runs afterwards.
     */
    private void CleanBurnList()
	{
		byte message[] = new byte[10];
		message[0] = 0x30;
		message[1] = 0x10;
		message[2] = 0;
		message[3] = 0;
		message[4] = 0;
		
		if (message[0] != 0)
		{
			TCPConnect tpConnectSendMessage = new TCPConnect(message, 5);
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
    		else if ((tpConnectSendMessage.bReadBuffer[0] == (byte)0xB0) && ((tpConnectSendMessage.bReadBuffer[1] == 0x02) || (tpConnectSendMessage.bReadBuffer[1] == 0x03)))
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
    
	/**
	 * Sends the burn list, then the volume name that starts the burn. Each step stops at the first
	 * connection failure or error reply, stopping the animation and leaving isBackupRunning false;
	 * only after both succeed does it switch the UI to running and start polling.
	 */
	private void StartBackup() throws UnsupportedEncodingException
	{
		byte message[] = new byte[65535];
		message[0] = 0x30;
		message[1] = 0x09;
		message[2] = 0;
		message[3] = 0;
		message[4] = 0;
		// Byte 2 carries only the low 8 bits of itemCount, so 300 items would send 44.
		message[2] = (byte)itemCount;

		// The list is encoded with the platform default charset. Its length must fit in the 65530
		// bytes left after the header; a longer list cannot be sent and takes the send-list
		// failure path.
		byte [] theByteArray = fileList.getBytes();
		int iLength = theByteArray.length;
		if (iLength > message.length - 5)
		{
		    Toast t = Toast.makeText(getApplicationContext(), R.string.error_send_list_error, Toast.LENGTH_LONG);					
		    t.show();
			tvBackupStatus.setText(R.string.status_send_list_error);
			mAni.stop();
			return;
		}
		
		// Bytes 3 and 4 hold the list length big-endian: a list of 1000 bytes gives 0x03 and 0xE8.
		message[3] = (byte) (iLength>>8);	// 2 bytes
		message[4] = (byte) (iLength);	
		
		for (int i=0; i<iLength; i++)
			message[i+5] = theByteArray[i];
			
		if(isBackupRunning)
		{
			return;
		}

		if (message[0] != 0)
		{
			// The length argument covers only the header and the list, iLength + 5 bytes of the
			// 65535-byte buffer.
			TCPConnect tpConnectSendMessage = new TCPConnect(message, iLength+5);
			tpConnectSendMessage.serverIP = serverIP;
			tpConnectSendMessage.serverPort = serverPort;
		    tpConnectSendMessage.run();
		    
    		if (tpConnectSendMessage.result != 0)
    		{
    			isBackupRunning = false;
    		    Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);					
    		    t.show();
    			tvBackupStatus.setText(R.string.status_check_wifi_setting);
    			mAni.stop();
    		}
    		else if ((tpConnectSendMessage.bReadBuffer[0] == (byte)0xB0) && ((tpConnectSendMessage.bReadBuffer[1] == 0x02) || (tpConnectSendMessage.bReadBuffer[1] == 0x03)))
    		{
    			isBackupRunning = false;
    		    Toast t = Toast.makeText(getApplicationContext(), R.string.error_send_list_error, Toast.LENGTH_LONG);					
    		    t.show();
    			tvBackupStatus.setText(R.string.status_send_list_error);
    			mAni.stop();
    		}
    		else
    		{
    			Log.d(TAG, "Send Burn List OK");
    			
    			// The buffer is reused for the start-burn request, opcode 0x32 with sub-code 0x07;
    			// the 8 written to byte 4 is overwritten by the name length below.
    			message[0] = 0x32;
    			message[1] = 0x07;
    			message[2] = 0;
    			message[3] = 0;
    			message[4] = 8;

    	        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy_MM_dd", Locale.KOREA);
    	        Date currentTime = new Date ();
    	        // The volume name is BACKUP followed by the date as yyyy_MM_dd, 16 characters, so
    	        // bytes 3 and 4 become 0x00 and 0x10.
    	        String volumeName = "BACKUP" + formatter.format(currentTime);

    			iLength = volumeName.length();
    			
    			message[3] =  (byte) (iLength>>8);	// 2 bytes
    			message[4] =  (byte) (iLength);	

    			theByteArray = volumeName.getBytes();		
    			for (int i=0; i<iLength; i++)
    				message[i+5] =theByteArray[i];

    			if(isBackupRunning)
    			{
    				return;
    			}
    			
    			if (message[0] != 0)
    			{
    		    	// The length argument covers only the header and the name; list bytes left
    		    	// further on in the buffer are outside it.
    		    	TCPConnect tpConnectSendMessage2 = new TCPConnect(message, volumeName.length()+5, true);
    		    	tpConnectSendMessage2.serverIP = serverIP;
    		    	tpConnectSendMessage2.serverPort = serverPort;
    		        tpConnectSendMessage2.run();
    		        
    	    		if (tpConnectSendMessage2.result != 0)
    	    		{
    	    			isBackupRunning = false;
    				    Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);					
    				    t.show();
    	    			tvBackupStatus.setText(R.string.status_check_wifi_setting);
    	    			mAni.stop();
    	    		}
    	    		else if ((tpConnectSendMessage2.bReadBuffer[0] == (byte)0xB2) && ((tpConnectSendMessage2.bReadBuffer[1] == 0x02) || (tpConnectSendMessage2.bReadBuffer[1] == 0x03)))
    	    		{
    	    			isBackupRunning = false;
				        Toast t = Toast.makeText(getApplicationContext(), R.string.error_start_burn_error, Toast.LENGTH_LONG);					
				        t.show();
					    
    				    String ErrorCode = String.format("(Error Code : %02X)\n", tpConnectSendMessage2.bReadBuffer[2]);
    				    String ErrorMSG = getString(R.string.error_start_burn_error) + ErrorCode + getString(R.string.status_try_again);
    					tvBackupStatus.setText(ErrorMSG);
    	    			mAni.stop();
    	    		}
    	    		else
    	    		{
    	    			Log.d(TAG, "Start Burn OK");
    	    			// From here the stop confirmation, the back-key block and the progress
    	    			// polling all apply.
    	    			isBackupRunning = true;
    	    			
   	            		btnBackupStart.setImageResource(R.drawable.button_backupstop);
   	            		btnBackupStart.invalidate();
   	            		btnRefreshDisc.setEnabled(false);
   	            		btnEraseDisc.setEnabled(false);

	        			progressCount = 0;
	        			mErrorCount = 0;
	        			
    	    			// Polling starts only after the drive has accepted the start request, with
    	    			// progressCount and mErrorCount already reset.
    	    			startProgressPolling();

    					tvBackupStatus.setText(R.string.status_backup_in_progress_with_usb_disc);
                        tvBackupProgress.setText("0" + " %");
    			       	
    	    		} // end of if (burn start)
    			} // end of if (message[0] != 0)
    			else
    			{
    				isBackupRunning = false;
    				tvBackupStatus.setText("Check Wi-fi and IP Address/Port Number");
        			mAni.stop();
    			}
    		} // end of if (send list)
		} // end of if (message[0] != 0)
		else
		{
			isBackupRunning = false;
			tvBackupStatus.setText("Check Wi-fi and IP Address/Port Number");
			mAni.stop();
		}
		
		return;
	}
	
	/**
	 * Opcode 0x33. On a connection failure or an error reply isBackupRunning is left as it was, so
	 * polling continues and the user can try again; only an accepted stop sets mResult to 4 and
	 * opens the closing dialog.
	 */
	private void StopBackup()
	{
		byte message[] = new byte[1000];
		message[0] = 0x33;
		message[1] = 0x00;
		message[2] = 0;
		message[3] = 0;
		message[4] = 0;
		
		if (message[0] != 0)
		{
			TCPConnect tpConnectSendMessage = new TCPConnect(message, 5);
			tpConnectSendMessage.serverIP = serverIP;
			tpConnectSendMessage.serverPort = serverPort;
		    tpConnectSendMessage.run();
		    
    		if (tpConnectSendMessage.result != 0)
    		{
			    Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);					
			    t.show();
	        	tvBackupStatus.setText(R.string.status_check_wifi_setting);
    		}
    		else if ((tpConnectSendMessage.bReadBuffer[0] == (byte)0xB3) && ((tpConnectSendMessage.bReadBuffer[1] == 0x02) || (tpConnectSendMessage.bReadBuffer[1] == 0x03)))
    		{
        		Toast t = Toast.makeText(getApplicationContext(), R.string.error_stop_burn_error, Toast.LENGTH_LONG);					
        		t.show();
        		
			    String ErrorCode = String.format("(Error Code : %02X)\n", tpConnectSendMessage.bReadBuffer[2]);
			    String ErrorMSG = getString(R.string.error_stop_burn_error) + ErrorCode + getString(R.string.status_try_again);
			    tvBackupStatus.setText(ErrorMSG);
    		}
    		else
    		{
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
		} // end of if (message[0] != 0)
		else
		{
			isBackupRunning = false;
			tvBackupStatus.setText(R.string.status_check_wifi_setting);
		}	
	}
	
    /**
     * Runs on the UI thread after the worker finishes: it closes the progress dialog, reports
     * mEraseResult, and on OK re-reads the disc so the disc text and the Erase button match the
     * new media state.
     */
    Handler discEraseHandler = new Handler()
    {
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			processingDialog.dismiss();

		    String Result;
			if (mEraseResult == 1)
			{
				Result = getString(R.string.message_erasing_completed);
			}
			else
			{
				Result = getString(R.string.error_erase_disc);
			}

		    new AlertDialog.Builder(SmartBackup_Step5_BackupFromSMBToDisc.this)
			.setIcon(R.drawable.icon)
			.setMessage(Result)				
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {	
		    	public void onClick(DialogInterface dialog, int which) {
		    		RefreshDisc();
		    	}
		    })
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					//Disallow the search and back buttons
					if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) 
					{
					    return true; //true로 return 하면 안드로이드에서 동작을 안함  
					}
					return false;
				}				
			})
		    .show();
		}
	};

	/**
	 * Shows an indeterminate, non-cancelable dialog, then runs the network erase on a new thread.
	 * processingDialog must be set before the thread starts, because discEraseHandler dismisses
	 * it.
	 */
	private void EraseCurrentDisc()
	{
	    processingDialog = ProgressDialog.show(this, "Processing..", getString(R.string.message_erasing), true, false);
		Thread thread = new Thread(new Runnable() {
			public void run() {

				EraseDisc();		
				discEraseHandler.sendEmptyMessage(300);
			 }
		});
		thread.start();
	}
	
	/**
	 * The erase request shares opcode 0x32 and the 0xB2 reply with the start-burn request:
	 * sub-code 0x07 with parameter 2, or sub-code 0x27 for DVD-RW.
	 */
	private void EraseDisc()
	{
		byte message[] = new byte[10];

		message[0] = 0x32;	
    	message[1] = 0x07;	
    	message[2] = 2;	
    	message[3] = 0;	
    	message[4] = 0;	
    	
    	if (isDVDMinusRWDisc == true)
    	{
    		message[1] = 0x27;	
    	}
    	
		TCPConnect tpConnectSendMessage = new TCPConnect(message, 5);
		tpConnectSendMessage.serverIP = serverIP;
		tpConnectSendMessage.serverPort = serverPort;
	    tpConnectSendMessage.run();

	    // Assume failure until a good reply arrives. This runs on the worker thread, so the reply is
	    // handled on the UI thread, ahead of discEraseHandler's message.
	    mEraseResult = 5;
	    runOnUiThread(new Runnable() { public void run() {
		if (tpConnectSendMessage.result != 0)
		{
			isBackupRunning = false;
		    Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);					
		    t.show();
        	tvBackupStatus.setText(R.string.status_check_wifi_setting);
		}
		else if ((tpConnectSendMessage.bReadBuffer[0] == (byte)0xB2) && ((tpConnectSendMessage.bReadBuffer[1] == 0x02) || (tpConnectSendMessage.bReadBuffer[1] == 0x03)))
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
	 * Chooses the closing text from mResult: 4 is stopped, 5 is failed, and any other value is
	 * completed. The dialog closes only through OK, which returns mResult and finishes.
	 */
	private void CloseActivity()
	{
		String exitMessage;
		
		if (mResult == 4)
		{
			exitMessage = getString(R.string.message_backup_stopped_return);
		}
		else if (mResult == 5)
		{
			exitMessage = getString(R.string.message_backup_failed_return);
		}
		else
		{
			exitMessage = getString(R.string.message_backup_completed_return);
		}
	
	    new AlertDialog.Builder(SmartBackup_Step5_BackupFromSMBToDisc.this)
	    .setIcon(R.drawable.icon)
	    .setMessage(exitMessage)				
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {	
	    	public void onClick(DialogInterface dialog, int which) {
	    		ReturnResultAndFinish(mResult);
	    	}
	    })
	    .setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				//Disallow the search and back buttons
				if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) 
				{
				    return true; //true로 return 하면 안드로이드에서 동작을 안함  
				}
				return false;
			}					
		})
	    .show();
	}
	
	/**
	 * setResult runs here and again in finish(), both times with mResult, because the caller
	 * passes mResult.
	 */
	private void ReturnResultAndFinish(int iResult) {

		Intent intent = this.getIntent();
		setResult(iResult,intent);
		finish();
	}
    
    /**
     * Posts the first poll at once; later polls come from handleMessage itself at 1000 ms
     * intervals.
     */
    private void startProgressPolling() 
    {
        progressHandler.sendEmptyMessage(100);
    }
	    
	/**
	 * Opcode 0x60. Returns true only when the connection worked and the reply is not a 0xE0 reply
	 * carrying an error flag.
	 */
	private boolean MountDevice(int Mode, int Device)
	{
		boolean isSuccess = false;
		byte message[] = new byte[1024];

		message[0] = 0x60;
    	message[1] = 0x00;
    	message[2] = 0;	
    	message[3] = 0;	
    	message[4] = 0;	
    	
    	if (Mode == MODE_MOUNT)
    	{
    		message[1] = 0x01;
    	}
    	else
    	{
    		message[1] = 0x02;
    	}
    	
    	if (Device == DEVICE_ODD)
    	{
    		message[2] = 0x01;
    	}
    	else
    	{
    		message[2] = 0x02;
    	}
    	
		TCPConnect tpConnectSendMessage = new TCPConnect(message, 5);
		tpConnectSendMessage.serverIP = serverIP;
		tpConnectSendMessage.serverPort = serverPort;
	    tpConnectSendMessage.run();
	    
	    if (tpConnectSendMessage.result != 0)
		{
		    Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);					
		    t.show();
        	tvBackupStatus.setText(R.string.status_check_wifi_setting);
		}
		else if ((tpConnectSendMessage.bReadBuffer[0] == (byte)0xE0) && ((tpConnectSendMessage.bReadBuffer[1] == 0x02) || (tpConnectSendMessage.bReadBuffer[1] == 0x03)))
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

	        isSuccess = true;
		}
		
		return isSuccess;
	}
	
	/**
	 * Opcode 0x50 with no payload. The result is shown as a toast and as status text, and an error
	 * reply also shows its code in hex.
	 */
	private void EjectDisc()
	{
		byte message[] = new byte[12];

		message[0] = 0x50;
    	message[1] = 0x0;
    	message[2] = 0;	
    	message[3] = 0;	
    	message[4] = 0;	
    	
		if (message[0] != 0)
		{
			TCPConnect tpConnectSendMessage = new TCPConnect(message, 5);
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
    		else if ((tpConnectSendMessage.bReadBuffer[0] == (byte)0xD0) && ((tpConnectSendMessage.bReadBuffer[1] == 0x02) || (tpConnectSendMessage.bReadBuffer[1] == 0x03)))
    		{
    			isBackupRunning = false;
    		    Toast t = Toast.makeText(getApplicationContext(), R.string.error_tray_eject_error, Toast.LENGTH_LONG);					
    		    t.show();
    		    
    		    String ErrorCode = String.format("(Error Code : %02X)\n", tpConnectSendMessage.bReadBuffer[2]);
    		    String ErrorMSG = getString(R.string.error_tray_eject_error) + ErrorCode + getString(R.string.status_try_again);
    		    tvBackupStatus.setText(ErrorMSG);
    		}
    		else
    		{
    	        Toast t = Toast.makeText(getApplicationContext(), R.string.message_tray_eject_ok, Toast.LENGTH_LONG);					
    	        t.show();
    	        
    	        tvBackupStatus.setText(R.string.status_tray_eject_ok);
    		}
		}
		else
		{
			isBackupRunning = false;
			tvBackupStatus.setText(R.string.status_check_wifi_setting);
		}
	}
	
	/**
	 * Any call to finish() returns mResult as the result code, so leaving before a backup outcome
	 * returns 3.
	 */
	public void finish() {

		Intent intent = this.getIntent();
		setResult(mResult,intent);
		super.finish();		
	}
	
	@Override
	public void onBackPressed() {
		// Back is refused while the burn runs, so a backup can end early only through the
		// confirmed Stop button.
		if (isBackupRunning)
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
