/*
 * Runs a backup on a remote drive by sending TCP commands to serverIP on port 6311 and reading the
 * reply bytes to decide each step's outcome. On start it clears the remote burn list, sends the
 * selected file list with a target path, then issues a start command. Once started, a Handler
 * polls progress about once a second until the drive reports done or five progress errors mark the
 * run failed. Stopping, completing and failing all end in CloseActivity, which shows a dialog and
 * returns mResult as the activity result. isBackupRunning is the shared flag that the start
 * button, back key and poll loop read to choose their path.
 */
package tsst.app.wifiportabledvddrive.SmartBackup;

import android.app.Activity;
import android.app.AlertDialog;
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

import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.R;
import tsst.app.wifiportabledvddrive.TCPConnect;

public class SmartBackup_Step5_BackupFromSMBToSMB extends Activity 
{
	// Controls
	ImageButton btnBackupStart;
	/**
	 * tvBackupStatus first shows the source summary and is then overwritten with status or error
	 * text, while tvBackupProgress shows only the percent.
	 */
	TextView tvBackupStatus, tvDiscStatus, tvBackupProgress;
	/**
	 * The refresh and erase buttons are hidden in onCreate, but refresh is still disabled while a
	 * backup runs and enabled again when it ends.
	 */
	ImageButton btnRefreshDisc;
	ImageButton btnEraseDisc;
	ImageView ivSourceDevice;
	ImageView ivTargetDevice;
	AnimationDrawable mAni;

	// Attributes
	Context mContext;
	String sendMessage;
	public String serverIP;
	/**
	 * Set to 6311 in onCreate rather than read from Globals, unlike serverIP.
	 */
	public int serverPort;

	protected static final int REQUEST_CODE_SELECT_FILES = 1; 
	/**
	 * fileList is the list text copied from Globals and sent with the target path appended to it.
	 */
	String fileList = null;
	/**
	 * itemCount goes into a single command byte, so only its low 8 bits reach the drive; 300 items
	 * would be sent as 44.
	 */
	int fileCount = 0, itemCount = 0;
	/**
	 * Set true only after the start command succeeds, and cleared on any failure, stop or
	 * completion.
	 */
	boolean isBackupRunning;

	/**
	 * Holds the last percent the drive reported, capped at 100; a value of 100 sends the next poll
	 * pass into the completion branch.
	 */
	private int progressCount;
	private final static String TAG = "SmartBackup_Step5_BackupFromSMBToDisc";	
	/**
	 * DEVICE_ and MODE_ values are read only by MountDevice, which maps them to the target and
	 * action bytes.
	 */
	static final int DEVICE_ODD = 5, DEVICE_USB = 6;
	static final int MODE_MOUNT = 1, MODE_UNMOUNT = 2, MODE_ADD_SHARE = 3, MODE_REMOVE_SHARE = 4;
	long mDiscSize;
	/**
	 * Counts progress errors since the last good percent read; reaching 5 sets mResult to 5.
	 */
	private int mErrorCount = 0;
	static final byte MASK_IS_BLANK 	= (byte)0xF9;
	static final byte MASK_IS_ERROR 	= (byte)0xFD;
	static final long DVD_PLUS_R_DL_LIMIT_SIZE = 4273995776L;
	// Result codes: 1 = completed, 3 = initial, 4 = stopped, 5 = failed
	int mResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is picked by Globals.mDeviceResolutionType: types 5 and 7 share the tablet
		// layout, and any unlisted value falls back to the 800 layout, as type 2 does.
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
		
        mContext = this;
		serverIP = Globals.mServerIP;
		serverPort = 6311;
		
		btnBackupStart = (ImageButton) findViewById(R.id.ButtonBackupStart);
		tvBackupStatus = (TextView) findViewById(R.id.TextViewBackupStatus);
		tvDiscStatus = (TextView) findViewById(R.id.TextViewDiscStatus);
		tvBackupProgress = (TextView) findViewById(R.id.TextViewBackupProgress);
		btnRefreshDisc = (ImageButton) findViewById(R.id.ButtonRefreshDisc);
		btnEraseDisc = (ImageButton)  findViewById(R.id.ButtonEraseDisc);
		ivSourceDevice = (ImageView) findViewById(R.id.ImageViewSourceDevice);
		ivTargetDevice = (ImageView) findViewById(R.id.ImageViewTargetDevice);
		
		tvDiscStatus.setVisibility(View.VISIBLE);
		btnRefreshDisc.setVisibility(View.GONE);
		btnEraseDisc.setVisibility(View.GONE);

		// A source device of 1 shows the local-file icon; any other value shows the optical-file
		// icon.
		if(Globals.mSourceDevice == 1) 
			ivSourceDevice.setImageResource(R.drawable.tab_filemanager_localfile_on);
		else
			ivSourceDevice.setImageResource(R.drawable.tab_filemanager_oddfile_on);
		
		ivTargetDevice.setImageResource(R.drawable.tab_filemanager_usbfile_on);
		
		ImageView img = (ImageView) findViewById(R.id.progressanim);
		// The cast assumes the progressanim view's background is an AnimationDrawable; it is
		// started on Start and stopped on every failure, stop or completion.
		mAni = (AnimationDrawable) img.getBackground();

		btnBackupStart.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// One button both starts and stops: while a backup runs it asks for confirmation
				// before stopping, otherwise it starts a new run.
				if(isBackupRunning)
				{
					new AlertDialog.Builder(SmartBackup_Step5_BackupFromSMBToSMB.this)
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
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

					// Start Animation
					mAni.start();	

					try {
						// CleanBurnList always runs before StartBackup, and a failure there only
						// shows a toast and clears the flag, so StartBackup is still attempted.
						CleanBurnList();
						StartBackup();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				
				}
				
			}
		});

		// 3 is the initial result, so leaving before any backup finishes returns 3 through
		// finish().
		mResult = 3;
		
	    GetBackupFileList();
	}
	
	/**
	 * Copies the list, file count and item count that Globals already holds, and shows a summary
	 * such as "Source : 12 files (3.4 GB)".
	 */
	private void GetBackupFileList()
	{
		fileList = Globals.mBackupFileList;
		fileCount = Globals.mBackupFileCount;
		itemCount = Globals.mBackupSelectItemCount;
		
		String msg = String.format("Source : %d files", fileCount);
		msg += " (" + Globals.mBackupFileSizeString + ")";
		tvBackupStatus.setText(msg);
		
	}
	
	/**
	 * Sends the 5-byte command 0x30/0x10 with zero count and length to empty the remote list. It
	 * treats a nonzero result, or a reply of 0xB0 with status 2 or 3, as failure.
	 */
	private void CleanBurnList()
	{
		byte cmd[]	 = new byte[10];
	    TCPConnect tpConnectSendMessage;
	
		// Send TCP message
		cmd[0] = 0x30;/*Opcode : CMD_SEND_BURN_FILE_LIST*/
		cmd[1] = 0x10;
		cmd[2] = 0x0;/*File count*/
		cmd[3] = 0x0;/*File list size hi*/
		cmd[4] = 0x0;/*File list size lo*/
		
		if(cmd[0]!=(byte)0)
		{
			tpConnectSendMessage = new TCPConnect(cmd, 5);
			tpConnectSendMessage.serverIP = serverIP;
			tpConnectSendMessage.serverPort = serverPort;
			tpConnectSendMessage.run();
			if(tpConnectSendMessage.result!=0)
			{
				isBackupRunning = false;
				Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);
				t.show();
				tvBackupStatus.setText(R.string.status_check_wifi_setting);
			}
			else
			{
				if(tpConnectSendMessage.bReadBuffer[0] == (byte) 0xB0 && (tpConnectSendMessage.bReadBuffer[1] == 2 || tpConnectSendMessage.bReadBuffer[1] == 3))
				{
					isBackupRunning = false;
					Toast t = Toast.makeText(getApplicationContext(), R.string.error_clear_burn_list_error, Toast.LENGTH_LONG);
					t.show();
				}
			}
		}
		else
		{
			isBackupRunning = false;
			tvBackupStatus.setText(R.string.status_check_wifi_setting);
		}
	}
	
	/**
	 * Sends the burn list and then the start command, and reads each reply before the next step.
	 * Only when both succeed does it set isBackupRunning and begin polling.
	 */
	private void StartBackup()  throws UnsupportedEncodingException
	{
		byte cmd[] = new byte[65535];
		TCPConnect tpConnectStartBackup;
		byte[] theByteArray;
		int length, j;
		
		cmd[0] = 0x30;/*Opcode : CMD_SEND_BURN_FILE_LIST*/
		cmd[1] = 0x69;/*Action : Multi Burn File List*/
		cmd[2] = 0x00;/*File count*/
		cmd[3] = 0x00;/*File list size hi*/
		cmd[4] = 0x00;/*File list size lo*/

		cmd[2] = (byte) itemCount;

		String targetPath = ">/";
		String[] split = Globals.mBackupLocation.split("/");
		for(j=4; j<split.length; j++)
		{
			targetPath += split[j];
			// The endsWith check keeps an empty segment from adding a second slash.
			if(j!=split.length-1 && !targetPath.endsWith("/"))
				targetPath += "/";
		}
		

		// The length is counted in encoded bytes, not characters, so non-ASCII names take more of
		// the size limit than their character count suggests.
		theByteArray = (fileList + targetPath).getBytes();
		length = theByteArray.length;
		
		// The buffer holds 65535 bytes, so a payload longer than 65530 bytes cannot be sent; it
		// gets the message of a list that the drive refuses.
		if(5+length > cmd.length)
		{
			Toast t = Toast.makeText(getApplicationContext(), R.string.error_send_list_error, Toast.LENGTH_LONG);
			t.show();
			tvBackupStatus.setText(R.string.status_send_list_error);
			mAni.stop();
			return;
		}
		
		// The length is split into two bytes, high then low. A 300-byte payload gives 0x01 and
		// 0x2C.
		cmd[3] = (byte)(length>>8);
		cmd[4] = (byte)length;
		
		// The payload is copied right after the 5-byte header, and only 5+length bytes are sent.
		for(j=0; j<length; j++)
			cmd[5+j] = theByteArray[j];
		
		
		// isBackupRunning is only true once a backup has started, so this returns without sending
		// anything while one is running.
		if(isBackupRunning) return;
		
		if(cmd[0]!=(byte)0)
		{
			// Send Burn List
			TCPConnect tpConnectSendMessage = new TCPConnect(cmd, 5+length);
			tpConnectSendMessage.serverIP = serverIP;
			tpConnectSendMessage.serverPort = serverPort;
			tpConnectSendMessage.run();
			if(tpConnectSendMessage.result!=0)
			{
				isBackupRunning = false;
				Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);
				t.show();
				tvBackupStatus.setText(R.string.status_check_wifi_setting);
				mAni.stop();
			}
			else
			{
				// A reply of 0xB0 with status 2 or 3 means the list was refused; any other reply
				// counts as accepted.
				if(tpConnectSendMessage.bReadBuffer[0] == (byte) 0xB0
					&& (tpConnectSendMessage.bReadBuffer[1] == 2 || tpConnectSendMessage.bReadBuffer[1] == 3))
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
					
					// The same buffer is reused for the start command, so bytes past the new
					// header and name are left over from the list, but only 5+11 bytes are sent.
					cmd[0] = 0x32;/*Opcode : CMD_SEND_FILE_TO_BURN*/
					cmd[1] = 'G';/*Action : Start checked file with include subdirectory from selected path to burn*/
					cmd[2] = 0x01;//backup type
					cmd[3] = 0x0;/*File list size hi*/
					cmd[4] = 0x0;/*File list size lo*/

					String targetFolder = "SMARTBACKUP";
					// "SMARTBACKUP" is ASCII, so its character count equals its byte count; the
					// header gets 0x00 and 0x0B.
					length = targetFolder.length();
					
					cmd[3] = (byte)(length>>8);
					cmd[4] = (byte)length;
					
					theByteArray = targetFolder.getBytes();
					for(j=0; j<length; j++)
						cmd[5+j] = theByteArray[j];
					
					if(isBackupRunning) return;
					
					if(cmd[0]!=(byte)0)
					{
						// Start Backup
						tpConnectStartBackup = new TCPConnect(cmd, 5+targetFolder.length(), true);
						tpConnectStartBackup.serverIP = serverIP;
						tpConnectStartBackup.serverPort = serverPort;
						tpConnectStartBackup.run();
						if(tpConnectStartBackup.result!=0)
						{
							isBackupRunning = false;
							Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);
							t.show();
							tvBackupStatus.setText(R.string.status_check_wifi_setting);
							mAni.stop();
						}
						else if((tpConnectStartBackup.bReadBuffer[0] == (byte) 0xB2 && (tpConnectStartBackup.bReadBuffer[1] == 2 || tpConnectStartBackup.bReadBuffer[1] == 3)))
						{
							isBackupRunning = false;
							Toast t = Toast.makeText(getApplicationContext(), R.string.error_start_burn_error, Toast.LENGTH_LONG);
							t.show();
							
							String ErrorCode = String.format("(Error Code : %02X)\n", tpConnectStartBackup.bReadBuffer[2]);
							String ErrorMSG = getString(R.string.error_start_burn_error) + ErrorCode + getString(R.string.status_try_again);
							tvBackupStatus.setText(ErrorMSG);
							mAni.stop();
						}
						else
						{
							Log.d(TAG, "Start Burn OK");
							// Success switches the button to its stop image, resets progressCount
							// and mErrorCount, and starts the poll loop before the status text
							// changes.
							isBackupRunning = true;
							btnBackupStart.setImageResource(R.drawable.button_backupstop);
							btnBackupStart.invalidate();
							btnRefreshDisc.setEnabled(false);
							
							progressCount = 0;
							mErrorCount = 0;
							startProgressPolling();
							
							tvBackupStatus.setText(R.string.status_backup_in_progress_with_usb_disc);
							
							// Update Progress
							tvBackupProgress.setText("0 %");
						}
					}
					else
					{
						isBackupRunning = false;
						tvBackupStatus.setText("Check Wi-fi and IP Address/Port Number");
						mAni.stop();
					}
				}
			}
		}
		else
		{
			isBackupRunning = false;
			tvBackupStatus.setText("Check Wi-fi and IP Address/Port Number");
			mAni.stop();
		}
	}
	
	/**
	 * Sends the 5-byte stop command 0x33 and closes the screen with result 4 only when the reply
	 * isn't an error.
	 */
	private void StopBackup()
	{
		// Send TCP message
		byte cmd[] = new byte[1000];

		TCPConnect tpConnectSendMessage;
			
		cmd[0] = 0x33;/*Opcode : Stop burn*/
		cmd[1] = 0x00;
		cmd[2] = 0x0;
		cmd[3] = 0x0;
		cmd[4] = 0x0;

		if(cmd[0]!=(byte)0)
		{
			tpConnectSendMessage = new TCPConnect(cmd, 5);
			tpConnectSendMessage.serverIP = serverIP;
			tpConnectSendMessage.serverPort = serverPort;
			tpConnectSendMessage.run();
			// The flag is cleared as soon as the exchange returns, whatever the reply, so the poll
			// loop stops rescheduling itself. After an error reply the screen stays open and the
			// next button press takes the start path.
			isBackupRunning = false;
			if(tpConnectSendMessage.result!=0)
			{
				Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);
				t.show();
				tvBackupStatus.setText(R.string.status_check_wifi_setting);
			}
			else
			{
				if(tpConnectSendMessage.bReadBuffer[0] == (byte) 0xB3 && (tpConnectSendMessage.bReadBuffer[1] == 2 || tpConnectSendMessage.bReadBuffer[1] == 3))
				{
					Toast t = Toast.makeText(getApplicationContext(), R.string.error_stop_burn_error, Toast.LENGTH_LONG);
					t.show();
					String ErrorCode = String.format("(Error Code : %02X)\n", tpConnectSendMessage.bReadBuffer[2]);
					String ErrorMSG = getString(R.string.error_stop_burn_error) + ErrorCode + getString(R.string.status_try_again);
					tvBackupStatus.setText(ErrorMSG);
				}
				else
				{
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

	/**
	 * The message is chosen from mResult: 4 gives stopped, 5 gives failed, and any other value,
	 * normally 1, gives completed.
	 */
	private void CloseActivity() {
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
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			// Back and search keys are consumed so they can't dismiss the dialog without
			// ReturnResultAndFinish being called.
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if( keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK ) {
					return true;
				} else {
					return false;
				}
			}
		})
		.show();
	}
	
	/**
	 * The finish() override sets the result again from mResult; the two agree because the only
	 * caller passes mResult.
	 */
	private void ReturnResultAndFinish(int iResult)
	{
		Intent intent = getIntent();
		this.setResult(iResult, intent);
		finish();
	}
	
	private void startProgressPolling()
	{
		// handleMessage never reads msg.what, so the 100 here and the 0 in later messages act the
		// same.
		progressHandler.sendEmptyMessage(100);
	} 
	
	/**
	 * One poll per message. Polling continues only while isBackupRunning stays true, so clearing it
	 * stops the loop after the current pass.
	 */
	Handler progressHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String currentPercent;
	    	
			// Progress can reach 100 from a percent read before the drive reports done. While
			// running, progressCount is set back to 99 so the next pass polls again; for example,
			// a read of 100 leads to a "completing" pass, then another poll.
			if(progressCount >= 100)
			{
				if(mResult != 1)
				{
					Log.d(TAG, "Backup Completing....");

					tvBackupStatus.setText(R.string.status_backup_completing);
					if(isBackupRunning)
					{
						progressCount = 99;
					}
					
					// The retry is scheduled here even when isBackupRunning is false.
					progressHandler.sendEmptyMessageDelayed(0, 1000);
				}
				else
				{
					// mResult is 1 only after the drive replied 0x80 or 0x81, so this path closes
					// the screen with the completed message.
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
			}
			else if(mResult == 5)
			{
				Log.d(TAG, "Backup Failed");
				
				mAni.stop();
				isBackupRunning = false;
				CloseActivity();
			}
			else
			{
				//Get Progress Percent
				byte[] cmd	 = new byte[5];
				// Progress query 0x34/0x01; the reply's byte 1 is the state and byte 2 the
				// percent.
				cmd[0] = 0x34;
				cmd[1] = 0x01;
				cmd[2] = 0x00;
				cmd[3] = 0x00;
				cmd[4] = 0x00;

				TCPConnect tpConnect = new TCPConnect(cmd,5);
				tpConnect.serverIP = serverIP;
				tpConnect.serverPort = serverPort;
				tpConnect.run();

				// Bit 0x02 of the state byte is masked out here, but it is tested only after the
				// connection result.
				byte status = (byte)(tpConnect.bReadBuffer[1] & 0x02);
				
				// On a connection failure the next poll is tried 1 s later, as after a progress error.
				if (tpConnect.result != 0) 
				{
					Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);
					t.show();
					tvBackupStatus.setText(R.string.status_check_wifi_setting);

					if(isBackupRunning)
					{
						progressHandler.sendEmptyMessageDelayed(0, 1000);
					}
				}
				else if(status!=0)
				{
					tvBackupStatus.setText(R.string.status_get_prgress_error);
					mErrorCount ++;
					if(mErrorCount >= 5)
					{
						mResult = 5;
					}

					if(isBackupRunning)	// Case : burn stop button
					{
						progressHandler.sendEmptyMessageDelayed(0, 1000);
					}
					
				}
				else if(((tpConnect.bReadBuffer[ 0] == (byte)0xB4) && ((tpConnect.bReadBuffer[1] == 2)||(tpConnect.bReadBuffer[1] == 3) || (tpConnect.bReadBuffer[1] == (byte)0x82))) || (tpConnect.bReadBuffer[1] == (byte)0x83))
				{
					tvBackupStatus.setText(R.string.status_get_prgress_error);
					mErrorCount ++;
					if(mErrorCount >= 5)
					{
						mResult = 5;
					}

					if(isBackupRunning)	// Case : burn stop button
					{
						progressHandler.sendEmptyMessageDelayed(0, 1000);
					}
				}
				else if((tpConnect.bReadBuffer[ 1] == (byte)0x80) || (tpConnect.bReadBuffer[ 1] == (byte)0x81))//Done
				{
					progressCount = 100;
					mResult = 1;
					
					if(isBackupRunning)	// Case : burn stop button
					{
						progressHandler.sendEmptyMessageDelayed(0, 1000);
					}
				}
				else if(tpConnect.bReadBuffer[ 1] != (byte)0x01)
				{
					if(isBackupRunning)	// Case : Burn stop button
					{
						progressHandler.sendEmptyMessageDelayed(0, 1000);
					}
				}
				else
				{
					// The percent byte is formatted in decimal and parsed back, so a reply byte of
					// 0x2A gives 42.
					currentPercent	= String.format("%d",tpConnect.bReadBuffer[2]);
					
					if(currentPercent!= null && (!currentPercent.equals("")))
					{
						progressCount = Integer.parseInt(currentPercent);
					}
					else
					{
						progressCount = 0;
					}
					
					if(isBackupRunning)
					{
						if(progressCount > 100)
							progressCount = 100;
						
						// Update Progress
						tvBackupProgress.setText(progressCount + " %");
						tvBackupStatus.setText(R.string.status_backup_in_progress_with_usb_disc);
						// Resetting the count here means only errors with no good read between
						// them add up to the limit of 5.
						mErrorCount = 0;
						
						Log.d(TAG, "Get Progress : " + tvBackupProgress.getText());
					}
					
					if(isBackupRunning)
					{
						progressHandler.sendEmptyMessageDelayed(0, 1000);
					}
				}
			}	
		}
	};
	
	/**
	 * Sends the 0x60 command with action 1 for MODE_MOUNT and 2 for any other mode, and target 1
	 * for DEVICE_ODD and 2 otherwise. It returns true unless the connection fails or the reply is
	 * 0xE0 with status 2 or 3.
	 */
	private boolean MountDevice(int Mode, int Device)
	{
		boolean bResult = false;
		byte cmd  [] = new byte[1024];
		
	    TCPConnect tpConnectSendMessage;
		
		cmd[0] = 0x60;/*Opcode : CMD_SEND_MOUNT*/
		cmd[1] = 0x00;/*Action : Connect*/
		cmd[2] = 0x00;/*Target  : ODD1*/
		cmd[3] = 0x00;/*File Path Size Hi*/
		cmd[4] = 0x00;/*File Path Size Lo*/

		if(Mode == MODE_MOUNT)
			cmd[1] = 0x01;/*Action : Connect*/
		else
			cmd[1] = 0x02;/*Action : DisConnect*/
		
		if(Device == DEVICE_ODD)
			cmd[2] = 0x01;/*Target  : ODD1*/
		else
			cmd[2] = 0x02;/*Target  : USB1*/
		
		tpConnectSendMessage = new TCPConnect(cmd, 5);
		tpConnectSendMessage.serverIP = serverIP;
		tpConnectSendMessage.serverPort = serverPort;
		tpConnectSendMessage.run();
		if(tpConnectSendMessage.result!=0)
		{
			Toast t = Toast.makeText(getApplicationContext(), R.string.error_connection_lost, Toast.LENGTH_LONG);
			t.show();
			tvBackupStatus.setText(R.string.status_check_wifi_setting);
		}
		else
		{
			if(tpConnectSendMessage.bReadBuffer[0] == (byte) 0xE0 && (tpConnectSendMessage.bReadBuffer[1] == 2 || tpConnectSendMessage.bReadBuffer[1] == 3))
			{
				Toast t = Toast.makeText(getApplicationContext(), R.string.error_system_command_error, Toast.LENGTH_LONG);
				t.show();
				
				// The error code comes from reply byte 2, formatted the same way as in
				// StartBackup.
				String ErrorCode = String.format("(Error Code : %02X)\n", tpConnectSendMessage.bReadBuffer[2]);
				String ErrorMSG = getString(R.string.error_system_command_error) + ErrorCode + getString(R.string.status_try_again);
				tvBackupStatus.setText(ErrorMSG);
			}
			else
			{
				Toast t = Toast.makeText(getApplicationContext(), R.string.message_system_command_ok, Toast.LENGTH_LONG);
				t.show();
				bResult = true;
			}
		}
		return bResult;
	}

	@Override
	public void finish() {

		Intent intent = getIntent();
		// Every finish path returns mResult as the result code, including a back press while idle,
		// which returns 3 if no backup ran.
		this.setResult(mResult, intent);

		super.finish();
	}

	@Override
	public void onBackPressed() 
	{
		// Back is blocked while a backup runs, so the screen can close only through the stop,
		// completion or failure dialog.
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
