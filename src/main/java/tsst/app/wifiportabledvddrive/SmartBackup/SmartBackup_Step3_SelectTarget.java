/*
 * Third wizard step, where the user picks the backup target from this device, the disc or the USB
 * storage, reusing the step 1 layouts and button IDs. onCreate disables the button whose code
 * equals Globals.mSourceDevice, so the target cannot be the same as the source. Each click first
 * runs checkUSBDeviceExistAndSize, which probes the server's USB_STORAGE share over SMB and sets
 * the login, presence and free-space fields and Globals.mIsMultiPartition. onClick then uses these
 * to refuse a choice with a toast, or it stores Globals.mTargetDevice and starts the next step.
 * Result codes 1, 4 and 5 are passed back up.
 */
package tsst.app.wifiportabledvddrive.SmartBackup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.R;

public class SmartBackup_Step3_SelectTarget extends Activity implements View.OnClickListener{
	TextView tvSelectTitle;
	TextView tvSelectMSG;	
	
	ImageButton btnToDisc;
	ImageButton btnToLocal;
	ImageButton btnToUSB;
	
	/**
	 * Set when the server rejects Globals.auth, and cleared at the start of every probe.
	 */
	boolean isSambaLoginFail;
	boolean isUSBExist;
	
	/**
	 * Free bytes reported for the USB share root. It is 0 whenever the share is missing or the
	 * probe fails.
	 */
	long mUSBDeviceFreeSpace = 0;
	
    // NT status reported by the SMB server when the logon fails
    private static final int AUTHENTICATION_FAILED 		= 0xC000006D;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( Globals.mDeviceResolutionType == 4)
        {
        	setContentView(R.layout.smartbackup_step1_1024);
        }
        else if( Globals.mDeviceResolutionType == 5)
        {
        	setContentView(R.layout.smartbackup_step1_1280_tablet);
        }
        else if( Globals.mDeviceResolutionType == 2)
        {
        	setContentView(R.layout.smartbackup_step1_800);
        }
        else if( Globals.mDeviceResolutionType == 6)
        {
        	setContentView(R.layout.smartbackup_step1_1280_phone);
        }
        else if( Globals.mDeviceResolutionType == 7)
        {
        	setContentView(R.layout.smartbackup_step1_1280_tablet);
        }
        else if( Globals.mDeviceResolutionType == 1)
        {
        	setContentView(R.layout.smartbackup_step1_480);
        }
        else
        {
        	setContentView(R.layout.smartbackup_step1_800);
        }
		tvSelectTitle = (TextView)findViewById(R.id.textviewSelectTitle);
		tvSelectMSG = (TextView)findViewById(R.id.textviewSelectInfo);
		
		btnToLocal = (ImageButton)findViewById(R.id.btnfrommydevice);
		btnToDisc = (ImageButton)findViewById(R.id.btnfromdisc); 
		btnToUSB = (ImageButton)findViewById(R.id.btnfromusb);

		btnToLocal.setOnClickListener(this);	
		btnToDisc.setOnClickListener(this);	
		btnToUSB.setOnClickListener(this);
			
		tvSelectTitle.setText("Select Target");
		tvSelectMSG.setText(R.string.guide_step3);
		
		// Codes 1, 2 and 3 mean this device, disc and USB, as set in step 1; the buttons keep
		// their "from" IDs because the layouts are shared with that step.
		if( Globals.mSourceDevice == 1 )
		{
			btnToLocal.setEnabled(false);
			btnToLocal.setImageResource(R.drawable.tab_filemanager_localfile_off);
			btnToLocal.invalidate();
		}
		else if( Globals.mSourceDevice == 2 )
		{
			btnToDisc.setEnabled(false);
			btnToDisc.setImageResource(R.drawable.tab_filemanager_oddfile_off);
			btnToDisc.invalidate();
		}
		else if( Globals.mSourceDevice == 3 )
		{
			btnToUSB.setEnabled(false);
			btnToUSB.setImageResource(R.drawable.tab_filemanager_usbfile_off);
			btnToUSB.invalidate();
		}
    }
    
    @Override
	protected void onResume() {
    	super.onResume();
	
    }
	public void onClick(View v) {   	
    	// The probe runs on every tap, including the this-device target, so the flags checked
    	// below reflect the server at the moment of the click.
    	checkUSBDeviceExistAndSize();
    	
		switch(v.getId()) {
		case R.id.btnfromdisc: 
		{
			// Only a local source is checked against the USB share before moving to the disc step;
			// any other source goes straight to the SMB-to-disc step with no checks.
			if( Globals.mSourceDevice == 1)
			{
				//check Samba Login Error
	    		if( isSambaLoginFail )
	    		{
	    			Toast t = Toast.makeText(getApplicationContext(), R.string.samba_login_failed, Toast.LENGTH_LONG);
	    			t.show();
	    			break;
	    		}
	    		else {
	    			// Check USB Device exist
	    			if (!isUSBExist) {
	    				Toast t = Toast.makeText(getApplicationContext(),
	    						R.string.message_usbdevice_not_found, Toast.LENGTH_LONG);
	    				t.show();
	    				break;
	    			}
	    			else {
	    				// Check the backup fits into the free space
	    				if (mUSBDeviceFreeSpace <= Globals.mBackupFileSize
	    						&& !Globals.mIsMultiPartition) {
	    					Toast t = Toast.makeText(getApplicationContext(),
	    							R.string.message_usbdevice_no_space, Toast.LENGTH_LONG);
	    					t.show();
	    					break;
	    				}
	    			}
	    		}
				Intent intentDisc = new Intent(SmartBackup_Step3_SelectTarget.this, SmartBackup_Step5_BackupFromLocalToDisc.class);
				Globals.mTargetDevice = 2;
				startActivityForResult(intentDisc, 0);
			}
			else 
			{
				Intent intentDisc = new Intent(SmartBackup_Step3_SelectTarget.this, SmartBackup_Step5_BackupFromSMBToDisc.class);
				Globals.mTargetDevice = 2;
				startActivityForResult(intentDisc, 0);
			}
			break;
		}
		case R.id.btnfrommydevice: {
			Intent intentLocal = new Intent(SmartBackup_Step3_SelectTarget.this, SmartBackup_Step4_SelectLocationToLocal.class);
			intentLocal.putExtra("tsst.filemanager.extra.TITLE", getString(R.string.copy_title));
			intentLocal.putExtra("tsst.filemanager.extra.BUTTON_TEXT", getString(R.string.copy_button));
			intentLocal.putExtra("tsst.filemanager.extra.WRITEABLE_ONLY", true);
			Globals.mTargetDevice = 1;
			startActivityForResult(intentLocal, 0);
			break;
		}
		case R.id.btnfromusb: {
			
    		//check Samba Login Error
    		if( isSambaLoginFail )
    		{
    			Toast t = Toast.makeText(getApplicationContext(), R.string.samba_login_failed, Toast.LENGTH_LONG);
    			t.show();
    			break;
    		}
    		else if( !isUSBExist )
    		{
    			Toast t = Toast.makeText(getApplicationContext(), R.string.no_device, Toast.LENGTH_LONG);
    			t.show();
    			break;
    		}
				
			Intent intentUSB = new Intent(SmartBackup_Step3_SelectTarget.this, SmartBackup_Step4_SelectLocationToSMB.class);
			intentUSB.putExtra("tsst.filemanager.extra.TITLE", getString(R.string.copy_title));
			intentUSB.putExtra("tsst.filemanager.extra.BUTTON_TEXT", getString(R.string.copy_button));
			intentUSB.putExtra("tsst.filemanager.extra.WRITEABLE_ONLY", true);
			// The USB target opens the shared SMB location picker, and this extra marks it as the
			// USB case.
			intentUSB.putExtra("Device", "USB");
			Globals.mTargetDevice = 3;
			startActivityForResult(intentUSB, 0);
			break;
		}
		}
	}
	
	// Probes the USB share on the server for presence, free space and multiple partitions
	private void checkUSBDeviceExistAndSize() 
	{
		isSambaLoginFail = false;
		Globals.mIsMultiPartition = false;
		try {
			// The trailing slash marks the share root as a directory, which jcifs requires before
			// listFiles can be called on it.
			SmbFile SMBUSBRoot = new SmbFile("smb://" + Globals.mServerIP + "/USB_STORAGE/", Globals.auth);
			
			if( SMBUSBRoot.exists() )
			{
				isUSBExist = true;
				mUSBDeviceFreeSpace = SMBUSBRoot.getDiskFreeSpace();
				
				SmbFile[] Files = SMBUSBRoot.listFiles();
				
				// Only the first entry is examined. If it is named Volume1, with or without the
				// slash jcifs appends to directory names, the share is treated as having multiple
				// partitions.
				if( Files.length > 0 && (Files[0].getName().equals("Volume1") || Files[0].getName().equals("Volume1/")) )
				{
					Globals.mIsMultiPartition = true;
				}
			}
			else {
				isUSBExist = false;
				mUSBDeviceFreeSpace = 0;
			}
		} catch (MalformedURLException e) {
			isUSBExist = false;
			mUSBDeviceFreeSpace = 0;
			e.printStackTrace();
		} catch (SmbException e) {
			// An authentication failure leaves isUSBExist unchanged, while any other SMB error
			// counts as the share being absent.
			if (AUTHENTICATION_FAILED == e.getNtStatus()) {
				isSambaLoginFail = true;
				mUSBDeviceFreeSpace = 0;
			} else {
				isUSBExist = false;
				mUSBDeviceFreeSpace = 0;
			}
			e.printStackTrace();
		}
	}
	
    /** * Process results when returning from a child activity. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1, 4 and 5 close this screen and reach whichever screen launched it, with the same
		// unwinding as in step 1.
		if( resultCode == 1 ||  resultCode == 4 || resultCode == 5){
	    	Intent intent = getIntent();
	    	setResult(resultCode, intent);
	    	finish();	
		}
	}
}
