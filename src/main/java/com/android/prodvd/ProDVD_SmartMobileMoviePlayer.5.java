package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.NativeErrorException;
import com.android.prodvd.utils.SystemInfo;
import com.android.prodvd.utils.res;

import junit.framework.Assert;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements
        View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        PlaybackFinishedListener, AdapterView.OnItemClickListener, UpdateTimeListener,
        PlayerController {
	private int indexAudio = -1;
	private int indexSubtitle = -1;
	private int indexChapter = -1;
	String path;

	private int error = -2;
	private int softOptimizationFlag = 0;
	private int activityForm = -1;

	TextView textViewServerName;		// name of the active server
	private int activeServerID;

	ImageView btnStart;
	ImageView btnStop;
	private MediaState mediaState;

	ListView dvdServerListView; 		// Active servers list
	LinearLayout m_DVDServerListLayout;

	private boolean isOptionDialogShowing = false;

	private boolean isDVD = false;

	private long microSec;

	private volatile boolean optimizationChanged;
	private boolean isBookmarkDialogShowing;
	protected boolean resumeByBookmark;
	private CheckBox isCheckSyncEnabled;
	LowResOptions lowResOptions = new LowResOptions();
	private AlertDialog avSyncDialog = null;
	private boolean isSyncProblemDialogEnabled = true;
	protected boolean isSyncChecked = true;
	protected boolean isEnableSkipFrameMode = false;
	String bookmarkPositionTime = null;
	Bitmap frameBitmap = null;

    /**
     * Runs on a background thread (see initForDVDPlayback); throws NativeErrorException when the
     * native path setup returns a negative code.
     */
    private void setFilePath() throws NativeErrorException {
        LogManager.writeDebug("setFilePath started...");
        int playerState;
        if (isDVD) {
            path = getIntent().getStringExtra("m_path");
            // DVD playback always uses engine state 3 and rereads the path from the intent; other
            // media take the state from mediaState.
            playerState = 3;
        } else {
            playerState = mediaState.getStateForPlayerEngine();
        }
        LogManager.writeDebug("before WrapperSetEnvParams");
        // Environment parameters go to the native engine before the file path is set, since they
        // are passed first on every call.
        pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0, "/data/data/" + getPackageName() + "/lib/");

        LogManager.writeDebug("before WrapperSetManufacterName");
        // The manufacturer and the saved playback time (microSec) are passed only for DVD playback
        // after the optimization setting changed, so a restart with a new decode mode resumes
        // where it left off.
        if (isDVD && optimizationChanged) {
            pfplayer.getWrapperObj().WrapperSetManufacterName(Build.MANUFACTURER);
            LogManager.writeDebug("before WrapperUpdatePlaybackTime " + microSec);
            pfplayer.getWrapperObj().WrapperUpdatePlaybackTime(microSec);
        }
        // Skip-frame mode is enabled before WrapperSetFilePath, so it takes effect for the file
        // being opened; the flag is set by the "Yes" button of the A/V sync dialog (id 2).
        if (isEnableSkipFrameMode) {
            LogManager.writeDebug("before WrapperEnableSkipFrameMode");
            pfplayer.getWrapperObj().WrapperEnableSkipFrameMode();
            LogManager.writeDebug("after WrapperEnableSkipFrameMode");
        }
        LogManager.writeDebug("before WrapperSetFilePath");
        // A negative result stops the native engine before throwing, so the caller sees a
        // NativeErrorException and posts message 101 instead of 100; the bookmark check below is
        // then skipped.
        error = pfplayer.getWrapperObj().WrapperSetFilePath(path, playerState, softOptimizationFlag, 1, 0);
        LogManager.writeDebug("after WrapperSetFilePath "+error);
        if (error < 0) {
            LogManager.writeDebug("before wrapperStop because SetFilePath err");
            pfplayer.getWrapperObj().WrapperStop();

            LogManager.writeDebug("after wrapperStop because SetFilePath err");
            throw new NativeErrorException("WrapperSetFilePath", error);
        }

        LogManager.writeDebug("Before check DVD bookmark isDVD = " + isDVD);
        // The bookmark query runs only after the path was set without error, and getBookmarkInfo
        // is what leads to the bookmark dialog.
        if (isDVD && 1 == pfplayer.getWrapperObj().WrapperIsBookMarkAvailable())
        {
        	LogManager.writeDebug("Bookmark is available");
        	getBookmarkInfo();
        }
    }
    
/**
 * Starts DVD playback, setting the file path on a background thread.
 */
    private void initForDVDPlayback() {
        // While another client is watching the DVD, only dialog 2 is shown and playback is not
        // started.
        if (!isDVDNotWatchingAnyone()) {
            showDialogBox(2);
        } else {
            // The optimization flag is chosen before the thread starts, because setFilePath reads
            // it.
            softOptimizationFlag = chooseVideoSoftwareOptimizationFlag();
            // activityForm 2 marks the start screen; the Start and Back buttons check it to choose
            // between starting playback and closing the settings panel.
            activityForm = 2;
            changeControllsVisible(View.GONE);
            startLoading();
            Thread thr = new Thread(new Runnable() {
                public void run() {
                    try {
                        setFilePath();
                        // Message 100 reports that the path was set; 101 reports a native failure.
                        handler.sendEmptyMessage(100);
                    } catch (NativeErrorException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(101);
                    }
                }
            });
            thr.start();
        }
    }

    /**
     * Initializing the control panel for DVD playback
     */
    private void initControlsForDVD() {
        DVD_UI_Settings(0);
        View.OnClickListener m_btn_clListener = new View.OnClickListener() {
            public void onClick(View v) {
                String Id = getResources().getResourceEntryName(v.getId());
                if (Id.equals("dvdPlaybackStart")
                        || Id.equals("dvdNonMusicImage")) {
                    // Button Start has been pressed
                    if (activityForm == 2) {
                        v.startAnimation(AnimationUtils.loadAnimation(v
                                .getContext(), res.GetAnimId(getBaseContext(),
                                "clicked_anim")));
                        initForDVDPlayback();
                    } else {
                        // Each selection of -1 means the user chose nothing; a value equal to the
                        // one already active is also not sent again.
                        if (indexChapter != -1
                                && indexChapter != pfplayer.getWrapperObj()
                                        .WrapperDVDGetCurrentChapterIndex()) {
                            pfplayer.getWrapperObj().WrapperDVDSelectChapter(
                                    indexChapter);
                        }
                        if (indexAudio != -1
                                && indexAudio != pfplayer.getWrapperObj()
                                        .WrapperDVDGetActiveStreamIndex(1)) {
                            pfplayer
                                    .getWrapperObj()
                                    .WrapperDVDSelectStream(1, indexAudio);
                        }
                        if (indexSubtitle != -1
                                && indexSubtitle != pfplayer.getWrapperObj()
                                        .WrapperDVDGetActiveStreamIndex(3)) {
                            // A subtitle index equal to the stream count is the entry past the
                            // last stream, which turns subtitles off; it is sent as -1.
                            if (indexSubtitle == pfplayer.getWrapperObj()
                                    .WrapperDVDGetStreamsCount(3)) {
                                // Disable Subtitle
                                LogManager
                                        .writeDebug(" --------------Disable Subtitle ----------");
                                indexSubtitle = -1;
                            }
                            pfplayer.getWrapperObj().WrapperDVDSelectStream(3,
                                    indexSubtitle);
                        }
                        // All selections are reset after use, so the next time the panel opens it
                        // starts with nothing chosen.
                        indexSubtitle = -1;
                        indexChapter = -1;
                        indexAudio = -1;
                        isOptionDialogShowing = false;

                        findViewById(
                                res.GetId(getBaseContext(), "DVDSettingsContent"))
                                .setVisibility(View.GONE);
                        play();
                    }
                } else if (Id.equals("dvdNeedToBack")) {
                    if (activityForm == 2) {
                        appClose();
                    } else {
                        indexSubtitle = -1;
                        indexChapter = -1;
                        indexAudio = -1;
                        isOptionDialogShowing = false;

                        findViewById(
                                res.GetId(getBaseContext(), "DVDSettingsContent"))
                                .setVisibility(View.GONE);
                        play();
                    }
                }
            }
        };

        btnStart.setOnClickListener(m_btn_clListener);
        btnStop.setOnClickListener(m_btn_clListener);

        findViewById(res.GetId(getBaseContext(), "dvdNonMusicImage"))
                .setOnClickListener(m_btn_clListener);

        path = getIntent().getStringExtra("m_path");
        LogManager.writeDebug("File Path =" + path);
        LogManager.writeDebug("Before  DVD  init" + getIntent().getIntExtra("m_isDVD", 0));
        
        int m_errorcode = 0;
        // When an earlier screen already loaded the DVD, the flag is cleared to -100, so a later
        // recreate of this activity runs WrapperDVDInit again, and the init is treated as
        // successful (1).
        if(getIntent().getIntExtra("m_isDVDloaded", -100) == 1)
        {
        	getIntent().putExtra("m_isDVDloaded", -100);
        	m_errorcode = 1;
        }
        else
        {
        	m_errorcode = pfplayer.getWrapperObj().WrapperDVDInit(path, 1, ProDVD_DVDInit.isDVDOriginalMenu);
        }
        
        LogManager.writeDebug("After  DVD  init");
        // Any negative init code closes the activity before the controls are built.
        if (m_errorcode < 0) {
            LogManager.writeDebug("can't load DVD "+m_errorcode);
            appClose();
        } else {
            initComponents();
            dvdServerListView = (ListView) findViewById(res.GetId(
                    getBaseContext(), "ProDVD_ServerList"));
            m_DVDServerListLayout = (LinearLayout) findViewById(res.GetId(
                    getBaseContext(), "ProDVD_ServerListLayout"));

            m_DVDServerListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap outside the server list asks the low-resolution options to exit.
                    lowResOptions.NeedExit = true;
                }
            });
            
            dvdServerListView.setOnItemClickListener(this);

            dvdServerListView.bringToFront();

            // Command 6 returns the number of DLNA servers; with none, the server name is not
            // shown and playback is not started automatically.
            int k = pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(
                    6, new String[] { "" },
                    DlnaServer.getDlnaConnectionType());
            LogManager.writeDebug("Server Count is " + k);
            if (k > 0) {
                String serverNames[] = new String[k];
                String uuid[] = new String[k];
                // The returned value indexes the active server in serverNames, so it has to lie in
                // 0..k-1 for the lookups below.
                activeServerID = pfplayer.getWrapperObj()
                        .WrapperDLNAGetDVDServerNames(serverNames, uuid, k);
                // The "MovieStreamer" prefix is removed before a name is shown.
                serverNames = deleteStringPrefix("MovieStreamer", serverNames);
                LogManager.writeDebug("Server Name ====="
                        + serverNames[activeServerID]);
                textViewServerName.setText(serverNames[activeServerID]);

                setDefaultValue();

                // With the original DVD menu enabled, playback starts at once without waiting for
                // Start.
                if (ProDVD_DVDInit.isDVDOriginalMenu == 1) {
                    initForDVDPlayback();
                }
            }
        }
    }

/**
 * creating dialog
 */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case 0:
        {
            isBookmarkDialogShowing = true;

            AlertDialog.Builder bookmarksDialogBuilder = new AlertDialog.Builder(this);

            bookmarksDialogBuilder
                    .setPositiveButton(
                            LocalLanguage.getValue("id_7", "Yes"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    LogManager.writeDebug("BOOKMARK DIALOG - click YES");
                                    resumeByBookmark = true;
                                }
                            });
            bookmarksDialogBuilder
                    .setNegativeButton(
                            LocalLanguage.getValue("id_8", "No"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    LogManager.writeDebug("BOOKMARK DIALOG - click NO");
                                    resumeByBookmark = false;
                                }
                            });
            bookmarksDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LogManager.writeDebug("BOOKMARK DIALOG - CANCEL");
                    resumeByBookmark = false;
                }
            });

            LayoutInflater inflater = LayoutInflater.from(this);
            int styleId = res.GetLayoutId(this, "bookmark_dialog");
            View layout = inflater.inflate(styleId, null);

            TextView timeTextView = (TextView) layout.findViewById(res.GetId(this, "PositionTextView"));
            // bookmarkPositionTime and frameBitmap have to be set before dialog 0 is created; the
            // frame's pixel size is also used as the image view's size.
            Assert.assertNotNull("bookmark dialog time string is NULL", bookmarkPositionTime);
            timeTextView.setText(bookmarkPositionTime);

            ImageView frameImageView = (ImageView) layout.findViewById(res.GetId(this, "FrameImageView"));
            Assert.assertNotNull("bookmark dialog frame Bitmap is NULL", frameBitmap);
            frameImageView.setImageBitmap(frameBitmap);

            ViewGroup.LayoutParams params = frameImageView.getLayoutParams();
            params.height = frameBitmap.getHeight();
            params.width = frameBitmap.getWidth();
            frameImageView.setLayoutParams(params);

            bookmarksDialogBuilder.setView(layout);

            AlertDialog bookmarksDialog = bookmarksDialogBuilder.create();
            dialog = bookmarksDialog;
            // Playback starts only when the bookmark dialog is dismissed, with resumeByBookmark
            // false for No and for Cancel.
            bookmarksDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isBookmarkDialogShowing = false;
                    LogManager.writeDebug("before WrapperResumeByBookMark(" + resumeByBookmark + ")");
                    pfplayer.getWrapperObj().WrapperResumeByBookMark(resumeByBookmark);
                    LogManager.writeDebug("after WrapperResumeByBookMark(" + resumeByBookmark + ")");
                    LogManager.writeDebug("cal satrtDVDPlayback()");
                    startDVDPlayback();
				}
			});
            break;
        }
        case 1:
        {
            AlertDialog.Builder dtsDialog = new AlertDialog.Builder(this);
            dtsDialog.setPositiveButton(LocalLanguage.getValue("id_9", "OK"),
                    null);
            dtsDialog.setMessage(LocalLanguage.getValue("id_108", "DTS audio is not supported. Please select Dolby Digital audio in menu screen."));
            dialog = dtsDialog.create();
            break;
        }
        case 2:
        {
            AlertDialog.Builder avSyncDialogBuilder = new AlertDialog.Builder(this);
            avSyncDialogBuilder.setPositiveButton(
                    LocalLanguage.getValue("id_7", "Yes"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            isEnableSkipFrameMode = true;
                        }
                    });
            avSyncDialogBuilder.setNegativeButton(
                    LocalLanguage.getValue("id_8", "No"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            isEnableSkipFrameMode = false;
                        }
                    });

            avSyncDialog = avSyncDialogBuilder.create();
            LayoutInflater inflater = getLayoutInflater();
            int audioVideoSyncDialogLayoutId = res.GetLayoutId(this, "audio_video_sync_dlg");
            View layout = inflater.inflate(audioVideoSyncDialogLayoutId, null);
            isCheckSyncEnabled = (CheckBox) layout.findViewById(res.GetId(this, "isCheckSyncEnabled"));
            isCheckSyncEnabled.setText(LocalLanguage.getValue("id_115", "Do not show this message again for this DVD."));
            isCheckSyncEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isSyncChecked = isChecked;
                    LogManager.writeDebug("Sync isChecked " + isSyncChecked);
                }
            });

            String messageText = LocalLanguage.getValue("id_114",
                    "Audio and Video do not sync while play at %d%c.  Do you want to switch to auto sync mode?");
            // The "%d%c" placeholder becomes the decode mode and a percent sign, e.g. 50 gives
            // "50%"; ". " starts a new line.
            messageText = messageText.replace("%d%c", Integer.toString(getDecodeMode()) + "%");
            messageText = messageText.replace(". ", ".\n");
            avSyncDialog.setMessage(messageText);
            avSyncDialog.setCanceledOnTouchOutside(false);
            avSyncDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogManager.writeDebug("Sync Problem dialog on DISMISS ");
                    // The dialog stays enabled unless the user both kept "do not show again"
                    // checked and chose auto sync.
                    isSyncProblemDialogEnabled = !isSyncChecked || !isEnableSkipFrameMode;
                    pfplayer.getWrapperObj().WrapperSyncMessageStatus(isEnableSkipFrameMode, isSyncChecked);
                    if (isEnableSkipFrameMode) {
                        // This value is treated as 1 GHz, which holds if readCpuSpeed returns kHz.
                        // A speed of 0 or less is treated as unknown and never leads to low-res
                        // mode 1.
                        long GHz = 1000000L;
                        long cpuSpeedInHz = SystemInfo.readCpuSpeed();
                        int coreCount = SystemInfo.getProcessorCoreCount();
                        // slow single-core CPUs skip frames, the rest keep every frame
                        if (coreCount == 1 && cpuSpeedInHz < GHz && cpuSpeedInHz > 0
                                && SystemInfo.CPU_TYPE == SystemInfo.CPU.ARM6) {
                            startPlayWithLowRes(1);
                        } else if (coreCount == 1 && cpuSpeedInHz < 700000L && cpuSpeedInHz > 0) {
                            startPlayWithLowRes(1);
                        } else {
                            startPlayWithLowRes(0);
                        }
                    }
                }
            });

            avSyncDialog.setView(layout);
            dialog = avSyncDialog;
        }
        break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * Dialog 2 is cached after its first creation, so its message is rebuilt here to show the
     * current decode mode, and the checkbox is reset to checked.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        LogManager.writeDebug("Prepare dialog...");
        switch (id) {

        case 2:
            LogManager.writeDebug("Prepare dialog: AUDIO_VIDEO_SYNC_PROBLEM");
            avSyncDialog = (AlertDialog) dialog;
            String messageText = LocalLanguage.getValue("id_114",
                    "Audio and Video do not sync while play at %d%c.  Do you want to switch to auto sync mode?");
            messageText = messageText.replace("%d%c", Integer.toString(getDecodeMode()) + "%");
            messageText = messageText.replace(". ", ".\n");
            avSyncDialog.setMessage(messageText);
            isCheckSyncEnabled.setChecked(true);
            isSyncChecked = true;
            // For dialog 2, the superclass is called here and again after the switch.
            super.onPrepareDialog(id, avSyncDialog);
            break;

        default:
            break;
        }
        super.onPrepareDialog(id, dialog);
    }

}
