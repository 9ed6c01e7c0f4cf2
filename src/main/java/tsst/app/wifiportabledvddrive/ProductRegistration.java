/*
 * Compares a serial number typed by the user with one read from the device over TCP, and stores
 * the outcome in the "IsRegistered" preference. A button click checks the length, uppercases the
 * input and strips its first four characters unless it is the literal TSSTSMARTHUB.
 * CheckSerialNumberDialog then shows a progress dialog and decides the outcome on a worker thread,
 * writing it to the static mIsConfirmed. dvdHandler then dismisses the dialog on the UI thread and
 * shows the result. Only the confirmed dialog's OK button saves a registered result and closes the
 * screen.
 */
package tsst.app.wifiportabledvddrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import tsst.app.wifiportabledvddrive.Globals.Globals;

public class ProductRegistration extends Activity {
	private static final String TAG = "ProductRegistration";
	private static final int CONFIRMED = 1;
	private static final int NOT_MATCH = 2;
	private static final int CMD_FAILED = 3;
	private static String mSerialNumber;
	private static int mIsConfirmed;
	ImageButton btnRegistration;
	EditText edtSerialNumber;
	SharedPreferences defaultSharedPref;
    private ProgressDialog loadingDialog;
    /**
     * Copied from Globals.mServerIP when the activity object is built, so later changes to the
     * global do not reach this instance.
     */
    public String serverIP = Globals.mServerIP;
    public int serverPort = 6311;
    private static String mResultSerialNumber;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Unlike Intro, class 5 gets the 1280 tablet layout here, and any unlisted class falls
		// back to the 800 layout.
		if (Globals.mDeviceResolutionType == 4 ) { setContentView(R.layout.product_registration_1024); }
		else if (Globals.mDeviceResolutionType == 5 ) { setContentView(R.layout.product_registration_1280_tablet); }
		else if (Globals.mDeviceResolutionType == 2 ) { setContentView(R.layout.product_registration_800); }
		else if (Globals.mDeviceResolutionType == 6 ) { setContentView(R.layout.product_registration_1280_phone); }
		else if (Globals.mDeviceResolutionType == 7 ) { setContentView(R.layout.product_registration_1280_tablet); }
		else { setContentView(R.layout.product_registration_800); }

		btnRegistration = (ImageButton)findViewById(R.id.ButtonSerialOK);
		edtSerialNumber = (EditText)findViewById(R.id.EditTextSerialNumber);
		btnRegistration.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cleared before each attempt so an earlier outcome cannot leak into this one.
				mIsConfirmed = 0;
				
				String tempStirng = edtSerialNumber.getText().toString(); 
				// Inputs under four characters are rejected here, before substring(4) below would
				// need them.
				if (tempStirng.length() < 4) {
					new AlertDialog.Builder(ProductRegistration.this)
					.setMessage(R.string.serial_number_not_match)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					}) .show();
				} else {
					mSerialNumber = tempStirng.toUpperCase();
					
					if (mSerialNumber.equals("TSSTSMARTHUB"))
						; // do nothing
					else mSerialNumber = mSerialNumber.substring(4);
					CheckSerialNumberDialog();
				}
			}
		});
		
		TextView tvTestText = (TextView)findViewById(R.id.TextViewTestText);
		Button btnActivation = (Button)findViewById(R.id.ButtonActivation);
		Button btnReset = (Button)findViewById(R.id.ButtonActivationReset);
		btnActivation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(ProductRegistration.this)
		        .setMessage(R.string.summary_registered)
		        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
						SaveResultAndExit(true);
		            }
		        }) .show();
			}
		});
		btnReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				
				new AlertDialog.Builder(ProductRegistration.this)
		        .setMessage("장치등록이 해제되었습니다.")
		        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
						SaveResultAndExit(false);
		            }
		        }) .show();


			}
		});
		// The activation and reset controls are hidden, so their listeners only fire if the views
		// are made visible.
		tvTestText.setVisibility(View.GONE);
		btnActivation.setVisibility(View.GONE);
		btnReset.setVisibility(View.GONE);
	}

	/**
	 * Built on the UI thread together with the activity, so it can show dialogs; the worker sets
	 * mIsConfirmed before it posts the message.
	 */
	private Handler dvdHandler = new Handler() {
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			// Any state other than CONFIRMED or NOT_MATCH, which in practice is CMD_FAILED, shows
			// the command-failed message.
			if (mIsConfirmed == CONFIRMED) {
				new AlertDialog.Builder(ProductRegistration.this)
		        .setMessage(R.string.summary_registered)
		        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
						SaveResultAndExit(true);
		            }
		        }) .show();
			 } else if (mIsConfirmed == NOT_MATCH) {
					new AlertDialog.Builder(ProductRegistration.this)
	        		.setMessage(R.string.serial_number_not_match)
	        		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {}
	        		}) .show();
			} else {
				new AlertDialog.Builder(ProductRegistration.this)
        		.setMessage(R.string.serial_number_cmd_failed)
        		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {}
        		}) .show();
			}
		}
	};
	
	void CheckSerialNumberDialog() {
   	 	// The dialog is indeterminate and not cancelable, so the user waits until dvdHandler
   	 	// dismisses it.
   	 	loadingDialog = ProgressDialog.show(this, getString(R.string.product_registration), getString(R.string.checking_serial_number), true, false);  
   	 	Thread thread = new Thread(new Runnable() {
   		 	public void run() {
   		 		// The literal TSSTSMARTHUB is confirmed without contacting the device.
   		 		if (mSerialNumber.equals("TSSTSMARTHUB")) mIsConfirmed = CONFIRMED;
   		 		else if (GetSerialNumber() == true) {
   		   		 	if (mSerialNumber.equals(mResultSerialNumber)) 
   		   		 		mIsConfirmed = CONFIRMED;
   		   		 	else 
   		   		 		mIsConfirmed = NOT_MATCH;
   		   		 	}
   		 		else {
   		 			mIsConfirmed = CMD_FAILED;
   		 		}
   		 		// The result appears one second after the check, even for the literal.
   		 		dvdHandler.sendEmptyMessageDelayed(0, 1000); 		 			
   		 	}
   	 	});
   	 	thread.start(); 	
	}
	
	/**
	 * Builds a 5-byte header whose bytes 3 and 4 hold the big-endian payload length, followed by
	 * the ASCII text "SerialNumber;". The 13-byte payload gives cmd[3]=0 and cmd[4]=13, so 18
	 * bytes are sent.
	 */
	private boolean GetSerialNumber() {
		
		byte[] cmd = new byte[100];
		int i;
		cmd[0] = 0x62;
		cmd[1] = 0x02;
		cmd[2] = 0x03;
		cmd[3] = 0x00;
		cmd[4] = 0x00;
		int iLength = 0;
		
		String command = "SerialNumber;";
		byte[] theByteArray = command.getBytes();
   		iLength = theByteArray.length;
		cmd[3] = (byte)(iLength >> 8);
		cmd[4] = (byte)iLength;
   		for(i=0; i<iLength; i++) {
   			cmd[i+5] = theByteArray[i];
   		}
		 	
		TCPConnect tpConnectSendMessage = new TCPConnect(cmd, iLength+5);
		tpConnectSendMessage.serverIP = serverIP;
		tpConnectSendMessage.serverPort = serverPort;
		tpConnectSendMessage.run();
		
		
		short sLength1, sLength2;
		int iSerialLength;
		
		// A connection error, or a reply whose first byte is 0xe2 and second byte is 0x02 or 0x03,
		// counts as failure.
		if (tpConnectSendMessage.result != 0) return false;
		else if (tpConnectSendMessage.bReadBuffer[0] == (byte)0xe2 && (tpConnectSendMessage.bReadBuffer[1] == 0x02 || tpConnectSendMessage.bReadBuffer[1] == 0x03)) return false;
		
		// Masking with 0xff stops sign extension, so byte 0x80 counts as 128; bytes 0x00 and 0x2A
		// give a length of 42.
		sLength1 = (short)((((short)tpConnectSendMessage.bReadBuffer[3] )& 0xff ) << 8);
		sLength2 = (short)((((short)tpConnectSendMessage.bReadBuffer[4]) & 0xff ));
		iSerialLength = (sLength1 & 0xffff) + sLength2;
		// Rejects a declared length that would read past the end of the 65535-byte reply buffer.
		if (iSerialLength + 5 > tpConnectSendMessage.bReadBuffer.length) return false;
		char[] tempChar = new char[Math.max(iSerialLength, 100)];
		for(i=0; i<iSerialLength; i++) {
			tempChar[i] = (char)tpConnectSendMessage.bReadBuffer[i+5];
		}
		
		String ResultSerial = String.copyValueOf(tempChar, 0, iSerialLength);
		// The reply text must have more than 29 characters; the serial kept is the 10 characters
		// at indexes 18 to 27.
		if (ResultSerial.length() > 29) {
			mResultSerialNumber = ResultSerial.substring(18, 28);
			return true;
		}
		else return false;
	}
	
	/**
	 * commit writes synchronously, so when Setting resumes after finish it reads the new
	 * registration state.
	 */
	private void SaveResultAndExit(boolean isRegistered) {
		defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor Edit = defaultSharedPref.edit();
		Edit.putBoolean("IsRegistered", isRegistered);
		Edit.commit();
		finish(); 
	}
}
