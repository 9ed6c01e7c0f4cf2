/*
 * First step of the smart backup wizard, where the user picks where files are copied from: this
 * device, the disc or the USB storage. onCreate picks a layout from Globals.mDeviceResolutionType
 * and wires the three image buttons to onClick. onClick records the choice in
 * Globals.mSourceDevice and opens the matching file picker for a result. When a later step returns
 * code 1, 4 or 5, onActivityResult passes that code back up and closes this screen.
 */
package tsst.app.wifiportabledvddrive.SmartBackup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.R;

public class SmartBackup_Step1_SelectSource extends Activity implements View.OnClickListener {
	TextView tvSelectTitle;
	TextView tvSelectMSG;	
	ImageButton btnFromDisc;
	ImageButton btnFromLocal;
	ImageButton btnFromUSB;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolution types not listed here fall back to the 800 layout, the same one used for type
        // 2, and types 5 and 7 share the tablet layout.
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
		// Every layout chosen above must define these five IDs, because findViewById returns null
		// for a missing one and the listener calls below would then throw.
		tvSelectTitle = (TextView)findViewById(R.id.textviewSelectTitle);
		tvSelectMSG = (TextView)findViewById(R.id.textviewSelectInfo);
		
		btnFromLocal = (ImageButton)findViewById(R.id.btnfrommydevice);
		btnFromDisc = (ImageButton)findViewById(R.id.btnfromdisc); 
		btnFromUSB = (ImageButton)findViewById(R.id.btnfromusb);

		btnFromLocal.setOnClickListener(this);	
		btnFromDisc.setOnClickListener(this);	
		btnFromUSB.setOnClickListener(this);
			
		tvSelectTitle.setText("Select Source");
		tvSelectMSG.setText(R.string.guide_step1);

    }
    
	public void onClick(View v) {   	
		// Globals.mSourceDevice codes are 1 for this device, 2 for the disc and 3 for USB; the
		// target step reads this value to disable the matching button.
		switch(v.getId()) {
		case R.id.btnfromdisc: 
		{
			Intent intentDisc = new Intent(SmartBackup_Step1_SelectSource.this,
					SmartBackup_Step2_SelectFilesFromSMB.class);
			intentDisc.putExtra("tsst.filemanager.extra.TITLE",
					getString(R.string.copy_title));
			intentDisc.putExtra("tsst.filemanager.extra.BUTTON_TEXT",
					getString(R.string.copy_button));
			// Disc and USB open the same SMB picker, so this extra is the only thing that tells
			// the two cases apart.
			intentDisc.putExtra("Device", "Disc");
			Globals.mSourceDevice = 2;
			startActivityForResult(intentDisc, 0);
		}
			break;
		case R.id.btnfrommydevice: {
			Intent intentLocal = new Intent(SmartBackup_Step1_SelectSource.this,
					SmartBackup_Step2_SelectFilesFromLocal.class);
			intentLocal.putExtra("tsst.filemanager.extra.TITLE", getString(R.string.copy_title));
			intentLocal.putExtra("tsst.filemanager.extra.BUTTON_TEXT", getString(R.string.copy_button));
			Globals.mSourceDevice = 1;
			startActivityForResult(intentLocal, 0);
			break;
		}
		case R.id.btnfromusb: {
			Intent intentUSB = new Intent(SmartBackup_Step1_SelectSource.this,
					SmartBackup_Step2_SelectFilesFromSMB.class);
			intentUSB.putExtra("tsst.filemanager.extra.TITLE",
					getString(R.string.copy_title));
			intentUSB.putExtra("tsst.filemanager.extra.BUTTON_TEXT",
					getString(R.string.copy_button));
			intentUSB.putExtra("Device", "USB");
			Globals.mSourceDevice = 3;
			startActivityForResult(intentUSB, 0);
			break;
		}
		}
	}
    /** * Process results when returning from a child activity. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1, 4 and 5 are handed up with this activity's own launch intent, so each wizard
		// screen finishes in turn. Any other code, such as RESULT_CANCELED when the user backs
		// out, leaves this choice on screen.
		if( resultCode == 1 ||  resultCode == 4 || resultCode == 5){
	    	Intent intent = getIntent();
	    	setResult(resultCode, intent);
	    	finish();	
		}
	}
}
