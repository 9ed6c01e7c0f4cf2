/*
 * Prepares the native player wrapper, runs a ThreadCheckDvd in the background and turns the status
 * codes it posts to the handler into progress text, error dialogs or the start of
 * ProDVD_SmartMobileMoviePlayer. A region mismatch offers a region change, which runs on its own
 * thread and reports back through the same handler with 65 (failed) or 60 (start). Once the player
 * has been launched, the next onResume asks the wrapper whether the media is corrupted and then
 * shows an error or finishes. onDestroy unloads the wrapper and clears its static references.
 */
package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.SystemInfo;

/**
 * Blank host screen for the DVD connection step, which keeps the user on progress and alert
 * dialogs until playback starts or the attempt ends.
 */
public class ProDVD_DVDInit extends Activity {
    // Show Progress Dialog box and show it to user 
    private ProgressDialog progressDialog;
    /**
     * Counts connection attempts shown in the progress text; reset by both startLoading and
     * stopLoading.
     */
    private int incConnecting = 0;
    /**
     * Static gate the launching code must set to a nonzero value before starting this activity;
     * zero makes onCreate call finish.
     */
    public static int vendorKey = 0;
    public static int isDVDOriginalMenu = 1;
    private boolean isStarted = false;
    final int MEDIA_IS_CORRUPTED = 2;
    
    // Instance for DVD Thred class
    ThreadCheckDvd dvdThread;
    /**
     * Created with the activity instance, so it is bound to that thread's looper; worker threads
     * post status codes here and all dialog work happens on that thread. Returning false still
     * lets Handler's own handleMessage run afterwards.
     */
    private Handler handler = new Handler( new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            // Codes 70 and 71 only update the running progress dialog; every other code closes it
            // before showing an alert or starting the player.
            if( msg.what != 70 && msg.what != 71)
                stopLoading();
            switch( msg.what ) {
            // Checking DVD media
            case 61:
                showDialogBoxForDVDConnection(3);
                break;
            // Ask to change region
            case 63:
                showDialogBoxForDVDConnection(1);
                break;
            // Unable to change the region
            case 64:
                showDialogBoxForDVDConnection(0);
                break;
            // Region changing Failed
            case 65:
                showDialogBoxForDVDConnection(2);
                break;
            // Start DVD player
            case 60:
                startDVD();
                break;
            // 1 user playing DVD
            case 66:
                showDialogBoxForDVDConnection(4);
                break;
            // Connection attempt in progress
            case 70:
                // Each 70 message adds one, so the third attempt reads "Connecting...(3)".
                incConnecting++;
                if( progressDialog != null )
                    progressDialog.setMessage(LocalLanguage.getValue("id_1","Connecting")+"...("+incConnecting+")");
                break;
            // Connected, now loading
            case 71:
                // progressDialog is null after onDestroy, so a late status message only skips the
                // text update.
                if( progressDialog != null ) {
                    progressDialog.setMessage(LocalLanguage.getValue("id_2","Loading")+"...");
                    progressDialog.setTitle("");
                }
                break;
            // System error
            case 101:
                showDialogBoxForDVDConnection(5);
                break;
            }
            return false;
        }
    });
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( vendorKey == 0 ) {
            LogManager.writeError("Incorrect vendor key");
            finish();
        }
        // An empty TextView gives the activity a blank content view behind the dialogs.
        TextView textView = new TextView(this);
        setContentView(textView);
        isStarted = false;
        
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Keeps the screen on during the connection step; onDestroy clears the flag again.
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        lp.screenBrightness = 255;
        getWindow().setAttributes(lp);
        // A small 10x10 RGB_565 bitmap is used only for the sanity-check call and is recycled
        // right after it.
        Bitmap bmp =  Bitmap.createBitmap(10,10, Bitmap.Config.RGB_565);
        
        pfplayer.getWrapperObj().WrapperSanityCheck(Build.MODEL, "/data/data/"+this.getPackageName()+ "/lib/", bmp);
        bmp.recycle();
        String libPath = "/data/data/"+this.getPackageName()+ "/lib/";
        
        
        // A "uuid" extra selects the server-selection path, where the thread is built with true
        // and given the UUID. Without it the wrapper is set up here: environment, init with the
        // core count, device info, then DLNA load. Only then is the thread built with false. The
        // CPU speed is divided by 1000, so a reading of 1500000 is passed as 1500.
        String uuid = getIntent().getStringExtra("uuid");
        if(uuid != null) {
            
            LogManager.writeDebug("Selected server UUID: " + uuid);
            dvdThread = new ThreadCheckDvd( handler, true);
            dvdThread.setSelectedServer(null, uuid);
 
        } else {
        
        
        pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0, libPath);
        pfplayer.getWrapperObj().WrapperInit( SystemInfo.getProcessorCoreCount() );
        LogManager.writeDebug("before WrapperSetDeviceInfo ..." );
        pfplayer.getWrapperObj().WrapperSetDeviceInfo( SystemInfo.getProcessorCoreCount(), (int)(SystemInfo.readCpuSpeed()/(1000)),  SystemInfo.CPU_TYPE.ordinal(),DlnaServer.getEnableBackgrounBuffering()? 1 : 0);
        LogManager.writeDebug("after WrapperSetDeviceInfo ");
        pfplayer.getWrapperObj().WrapperDLNALoad();
        dvdThread = new ThreadCheckDvd( handler, false);
        
        }
        
        // Forces landscape on SDK 8 and below; startDVD passes the requested orientation to the
        // player.
        if( android.os.Build.VERSION.SDK_INT <= 8 )
            ProDVD_DVDInit.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The thread can post at once, but the handler runs on this thread only after onCreate
        // returns, so startLoading has already created progressDialog by then.
        dvdThread.start();
        startLoading();
        progressDialog.setMessage(LocalLanguage.getValue("id_1","Loading")+"...");
    }// end onCreate
    
    /**
     * Only MEDIA_IS_CORRUPTED is built here, through showDialog from onResume; closing it in any
     * way finishes the activity. Other ids go to the default implementation.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case MEDIA_IS_CORRUPTED:
            AlertDialog.Builder mediaIsCorupted = new AlertDialog.Builder(this);
            mediaIsCorupted.setPositiveButton(LocalLanguage.getValue("id_9","OK"), null);
            mediaIsCorupted.setMessage(LocalLanguage.getValue("id_103","System error occurred. Please check your DVD drive and network connection."));
            dialog = mediaIsCorupted.create();
            dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {         
                public void onDismiss(DialogInterface arg0) {
                    finish();
                }
            });
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    protected void onResume() {
        super.onResume();
        LogManager.writeDebug("DVDInit onResume isStarted = "+isStarted);
        // isStarted is true only after startDVD launched the player, so the first resume after
        // onCreate skips this. Clearing it first makes the media check run once per launch:
        // nonzero shows the error dialog, zero finishes.
        if (isStarted) {
            isStarted = false;
            int result = pfplayer.getWrapperObj().WrapperIsMediaCorrupted();
            if (result != 0)
                showDialog(MEDIA_IS_CORRUPTED);
            else {
                LogManager.writeDebug("Is Media OK =  "+result);
                finish();
            }
        }
    }// end onResume

    protected void onDestroy() {
        LogManager.writeDebug("DVDInit onDestroy");
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // XOR toggles the flag, so it is applied only when the flag is set; otherwise it would
        // turn keep-screen-on back on.
        if((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
        {
            lp.flags ^= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            lp.screenBrightness = 255;
            getWindow().setAttributes(lp);
        }
        // Unloads DLNA and destroys the wrapper, then resets the static createPFPlayer and wrapper
        // so the next use starts fresh.
        if (pfplayer.wrapper != null) {
            pfplayer.getWrapperObj().WrapperDLNAUnload();
            LogManager.writeDebug( "Before WrapperDestroy");
            pfplayer.getWrapperObj().WrapperDestroy( );
            LogManager.writeDebug( "After WrapperDestroy");
            pfplayer.createPFPlayer = 0;
            pfplayer.wrapper = null;
            
            
        }
        progressDialog= null;
        dvdThread = null;
        super.onDestroy();

    }// end onDestroy

    protected void onPause() {
        LogManager.writeDebug("DVDInit onPause");
        super.onPause();
    }// end onPause

    protected void onRestart() {
        LogManager.writeDebug("DVDInit onRestart");
        super.onRestart();
    }// end onRestart

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press and release is consumed, including Back, so keys cannot leave the
        // activity while it is showing.
        event.startTracking();
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    // Start new DVD activity ( Player ) and send data.
    private void startDVD() {
        LogManager.writeDebug("StartDVD....");
        // The player reads m_path from the thread's DVD path, plus the fixed flags and the current
        // requested orientation.
        Intent intent = new Intent(this, ProDVD_SmartMobileMoviePlayer.class);
        intent.putExtra( "m_path", dvdThread.getDvdPath());
        intent.putExtra( "m_isDVD", 5);
        intent.putExtra( "m_isDVDloaded", 1);
        intent.putExtra( "GetCurrentRotation", getRequestedOrientation());
        
        LogManager.writeDebug("before Set Start Path = "+dvdThread.getDvdPath());
        // Sets the player's own static vendorKey before launching it, matching the gate this
        // activity checks.
        ProDVD_SmartMobileMoviePlayer.vendorKey = 1;
        startActivity(intent);
        // Marks the launch so that onResume runs the media check when the user returns.
        isStarted = true;
        LogManager.writeDebug("After set Start Path");
    }
    
    // Loading progress dialog box
    private void startLoading() {
        incConnecting = 0;
        // Indeterminate dialog showing "Please wait"; onCreate then replaces the text, and handler
        // codes 70 and 71 update it later.
        progressDialog = ProgressDialog.show(ProDVD_DVDInit.this, "", LocalLanguage.getValue("id_10","Please wait")+"...", true);        
        progressDialog.takeKeyEvents(false);
        // Swallows the Search key; other keys pass on to the dialog.
        progressDialog.setOnKeyListener( new DialogInterface.OnKeyListener() {         
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                LogManager.writeDebug("Key Code  = " + keyCode);
                if( keyCode == KeyEvent.KEYCODE_SEARCH)
                    return true;
                return false;
            }
        });
        // Back cannot cancel the dialog; if it is cancelled another way, the listener stops the
        // thread and ends the process.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if( dvdThread != null )
                    dvdThread.stop();
                System.exit(0);
            }
        });
        progressDialog.show();        
    }
    // Stop Loading Dialog box
    private void stopLoading() {
        // Exceptions thrown while dismissing are printed and ignored, so a status message never
        // breaks the handler.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            incConnecting = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Show Dialog Box, whether error is happen regarding DVD playing.
    private void showDialogBoxForDVDConnection(int alertType) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        // The region change runs off the UI thread with
                        // dvdThread.getDeviceregioninfo(1). A result of zero or less posts 65,
                        // which shows the failed dialog. Otherwise it posts 60 to start the
                        // player. startLoading comes before th.start so the dialog is already up
                        // when the result arrives.
                        Thread th = new Thread( new Runnable() {
                            public void run() {
                                int errprcode = pfplayer.getWrapperObj().WrapperDVDChangeRegionCode(dvdThread.getDeviceregioninfo(1));
                                if( errprcode <= 0) {
                                    handler.sendEmptyMessage(65);
                                    return;
                                }
                                handler.sendEmptyMessage(60);
                            }
                        });
                        startLoading();
                        th.start();
                    break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // The No and OK buttons both close the dialog and finish the activity.
                        dialog.dismiss();
                        finish();
                    break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnKeyListener( new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Search and Back are swallowed, so together with setCanceledOnTouchOutside(false)
                // only the buttons close the alert.
                if( (keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_BACK))
                    return true;
                return false;
            }
        });
        
        if( alertType == 1 ) {
            String messageText = LocalLanguage.getValue("id_3","Your drive and DVD region does not match.\nIn order to play the DVD, you need to change the drive's region.\nDo you want to change it? ( maximum "+ dvdThread.getHr(0) +" times allowed)");
            // If the localized text holds %d past its first character, the allowed change count
            // replaces it; with getHr(0) returning 3 the text reads "...3...".
            if( messageText.indexOf("%d") > 0)
                messageText = messageText.replace("%d", ""+String.valueOf(dvdThread.getHr(0) ));
            LogManager.writeDebug("Show Text ="+messageText +"    ==" + String.valueOf(dvdThread.getHr(0)));
            builder.setMessage( messageText );
            builder.setPositiveButton(LocalLanguage.getValue("id_7","Yes" ) , dialogClickListener);
            builder.setNegativeButton(LocalLanguage.getValue("id_8","No"), dialogClickListener);
        } else {
            builder.setNegativeButton(LocalLanguage.getValue("id_9"," OK "), dialogClickListener);
            if( alertType == 0 ) {
                String messageText = LocalLanguage.getValue("id_4","Your drive and DVD region  does not match.\nIn order to play DVD, you need to change the drive's region.\nBut you have already changed maximum 5 times allowed.");
                builder.setMessage( messageText );
            } else if( alertType == 2) {
                String pMessage = LocalLanguage.getValue("id_5","Changing region code failed!");
                builder.setMessage( pMessage );
            } else if ( alertType == 4) {
                String pMessage = LocalLanguage.getValue("id_104","1 user is already playing DVD. (maximum 1 user allowed.) Try again later.");
                builder.setMessage( pMessage );
            } else if (alertType == 5) {
                String pMessage = LocalLanguage.getValue("id_103","System error occurred. Please check your DVD drive and network connection.");
                builder.setMessage( pMessage );
            } else {
                String pMessage = LocalLanguage.getValue("id_107","Please make sure DVD drive is connected and DVD media is in the drive.");
                builder.setMessage( pMessage );
                String pTitle = LocalLanguage.getValue("id_6","Can not connect to DVD."); 
                builder.setTitle(pTitle);
            }
            
        }
        // Nothing is shown while the activity is finishing, since its window is being torn down.
        if( !this.isFinishing() ) {
            AlertDialog dialog = builder.show();
            dialog.setCanceledOnTouchOutside(false);
        }
    }// end showDialogBoxForDVDConnection
}// end ProDVD_DVDInit
