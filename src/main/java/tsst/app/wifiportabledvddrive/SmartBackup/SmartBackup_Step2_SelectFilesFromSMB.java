/*
 * Lets the user browse a share on the SMB server, tick files and folders, and collect them into a
 * backup selection kept in Globals before moving on to SmartBackup_Step3_SelectTarget. Each change
 * of folder goes through browseTo and refreshList, which start a DirectoryScanner_ODD; its results
 * come back as messages on currentHandler, and handleMessage turns them into a fresh checkable
 * list and a row of breadcrumb buttons. Adding ticked entries runs makeBackupList on a worker
 * thread behind a progress dialog, after which a main-thread handler updates the size text and
 * clears the ticks. The selection lives in shared Globals fields (path list, item count, file
 * count, byte total), which initList resets when the screen opens and each time step 3 returns.
 */
package tsst.app.wifiportabledvddrive.SmartBackup;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import org.xmlpull.v1.XmlPullParserException;

import tsst.app.wifiportabledvddrive.Contents.DirectoryContents;
import tsst.app.wifiportabledvddrive.Contents.DirectoryScanner_ODD;
import tsst.app.wifiportabledvddrive.Contents.IconifiedText;
import tsst.app.wifiportabledvddrive.Contents.IconifiedTextListAdapter;
import tsst.app.wifiportabledvddrive.FileManager.util.MimeTypeParser;
import tsst.app.wifiportabledvddrive.FileManager.util.MimeTypes;
import tsst.app.wifiportabledvddrive.FileManager.util.SmbFileUtils;
import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.R;

public class SmartBackup_Step2_SelectFilesFromSMB extends ListActivity
{
    private static final String TAG = "FileManagerActivity_SmartBackup";
    
    /**
     * Request codes shared with the other steps. Here only REQUEST_CODE_RUN is read, and
     * onActivityResult compares it against the result code that step 3 returns.
     */
    protected static final int REQUEST_CODE_MOVE = 1;
    private static final int STATE_PICK_ODD_DIRECTORY_FROM_ODD = 5;
    protected static final int REQUEST_CODE_COPY = 2;
    protected static final int REQUEST_CODE_COPY_FROM_SMB = 3;
    protected static final int REQUEST_CODE_RUN = 4;
    
    private static final int STATE_BROWSE = 1;
    
    private static final String BUNDLE_CONTEXT_FILE = "context_file";
    private static final String BUNDLE_CONTEXT_TEXT = "context_text";
    private static final String BUNDLE_CURRENT_DIRECTORY = "current_directory";
    private static final String BUNDLE_SHOW_DIRECTORY_INPUT = "show_directory_input";
    private static final String BUNDLE_STEPS_BACK = "steps_back";
    
    /**
     * What codes for messages posted to currentHandler, the handler given to the directory
     * scanner. handleMessage dispatches on them and ignores any other value.
     */
    public static final int MESSAGE_SHOW_DIRECTORY_CONTENTS = 500;
    public static final int MESSAGE_SHOW_DIRECTORY_CONTENTS_AUTH_FAILED = 499;
    public static final int MESSAGE_SET_PROGRESS = 501;
    public static final int MESSAGE_ICON_CHANGED = 502;
    

    private static final String NOMEDIA_FILE = ".nomedia";

    private EditText mEditDirectory;
    private ImageButton mButtonDirectoryPick;
    private LinearLayout mDirectoryInput;
    private LinearLayout mDirectoryButtons;
    private SlidingDrawer mSlidingDrawer;
    private RelativeLayout mSelectAllLayout;
    private Button mSelectAll;
    private ImageButton mButtonAdd;
    private ImageButton mButtonPick;
    private TextView mTextSelectFileInfo;
    /**
     * Whether the last Select All press checked every row, so the next press clears them instead.
     * It is reset to false after items are added, so the following press checks all again.
     */
    private boolean mIsAllChecked;

    private TextView mEmptyText;
    private ProgressBar mProgressBar;

    private Context mContext;
    private ProgressDialog loadingDialog;
    private ProgressDialog progressDialog; 
    
    private int mState;
    private boolean mNoMedia;
    
    private String SMBIP = "";
    /**
     * Root URL of the browsed share, ending in "/". onCreate builds it from Globals.mServerIP and
     * the chosen device, and the Home and breadcrumb buttons jump to it or to a path under it.
     */
    private String mShareRoot = "";
    private String mSelectedSmbFile = "";

    /** Current directory on SMB that is shown to user* */
    private SmbFile currentDirectory;
    
    /** List of files in current directory* */
    private ArrayList<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
    
    /**
     * Folder and file rows of the last scan. After showDirectoryContents they are the same lists
     * held by that DirectoryContents, and refreshList clears them before the next scan starts.
     */
    List<IconifiedText> mListDir = new ArrayList<IconifiedText>();
    List<IconifiedText> mListFile = new ArrayList<IconifiedText>();
    
    private SmbFile mContextFile;
    
    /**
     * Folder shown before the latest browseTo. Once the new listing arrives, selectInList scrolls
     * to the row with its name, so going up one level lands on the folder just left.
     */
    private SmbFile mPreviousDirectory;
    
    private String mContextText;
    private Drawable mContextIcon;
    
    /** List of mime types specifying which files can be handled by tsst fm* */
    private MimeTypes mMimeTypes;
    
    private String mSdCardPath = "";

    // Defines whether only writable directories should be shown.
    private boolean mWritableOnly;
    
    /**
     * Levels descended by tapping folder rows. onListItemClick raises it, upOneLevel lowers it but
     * never below zero, jumpTo resets it to zero, and onSaveInstanceState stores it.
     */
    private int mStepsBack;

    /** Read when the screen opens, so a password changed in the settings since then is used. */
    NtlmPasswordAuthentication auth = Globals.auth; 
    
    /**
     * Created in onCreate on the main thread, so scanner results reach the views on that thread.
     */
    private Handler currentHandler;
    /**
     * Scanner for the folder being loaded. It is null once its results have been shown, so
     * refreshList and onDestroy only cancel a scan that is still running.
     */
    private DirectoryScanner_ODD mDirectoryScanner;

    // Path typed into the directory input that was found not to exist
    private SmbFile mHaveShownErrorMessageForFile = null;
    


    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        currentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Forwards to the activity's own handleMessage, so all scan results are processed
                // in one place.
                SmartBackup_Step2_SelectFilesFromSMB.this.handleMessage(msg);
            }
        };

        mContext = this;
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.smartbackup_filelist);
        
        mEmptyText = (TextView) findViewById(R.id.empty_text);
        mProgressBar = (ProgressBar) findViewById(R.id.scan_progress);
        getListView().setOnCreateContextMenuListener(this);
        getListView().setEmptyView(findViewById(R.id.empty));
        getListView().setTextFilterEnabled(true);
        getListView().requestFocus();
        getListView().requestFocusFromTouch();
        getListView().setDivider(null);
        getListView().setCacheColorHint(0);
        getListView().setDividerHeight(5);
        
        mDirectoryButtons = (LinearLayout) findViewById(R.id.directory_buttons);
        
        mSlidingDrawer = (SlidingDrawer) findViewById(R.id.drawer);
        mSlidingDrawer.setVisibility(View.GONE);

        mSelectAllLayout = (RelativeLayout) findViewById(R.id.layout_selectall);
        
        mSelectAll = (Button) findViewById(R.id.button_selectall);
        mSelectAllLayout.setVisibility(View.VISIBLE);
        mIsAllChecked = false;
        mSelectAll.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkAllItems();
            }
        });
        
        mButtonAdd = (ImageButton) findViewById(R.id.button_add);
        mButtonPick = (ImageButton) findViewById(R.id.button_pick);

        mTextSelectFileInfo = (TextView) findViewById(R.id.TextView_FileInfo);
        
        // Init the variable and text.
        mTextSelectFileInfo.setText(R.string.guide_step2);

        mButtonPick.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                try {
                    // pickFileOrDirectory moves on toward step 3, first adding any rows that are
                    // ticked.
                    pickFileOrDirectory();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
        
        mButtonAdd.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addToBackUpListAndUpdateInfo();
            }
        });
        
        mDirectoryInput = null;
        // Mime types must be loaded before the first browseTo below, because refreshList hands
        // mMimeTypes to the scanner. A parse failure ends onCreate with a RuntimeException.
        getMimeTypes();
        
        Intent intent = this.getIntent();
        // The extras bundle and the "Device" extra are dereferenced without a null check. A device
        // of exactly "USB" selects the USB_STORAGE share and any other value selects TSST_ODD;
        // either way the host comes from Globals.mServerIP.
        String device = intent.getExtras().getString("Device");
        this.SMBIP = intent.getExtras().getString("ServerIP");
        
        if(device.compareTo("USB") == 0)
        {
            this.mShareRoot = "smb://" + Globals.mServerIP + "/USB_STORAGE/";
        }
        else
        {
            this.mShareRoot = "smb://" + Globals.mServerIP + "/TSST_ODD/";   
        }
        
        try {
            currentDirectory = new SmbFile(mShareRoot, auth);
            // onSaveInstanceState reads mContextFile's path, and the share root is the only value
            // it is given in this class.
            mContextFile = new SmbFile(mShareRoot, auth);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        mWritableOnly = false;
        mState = STATE_PICK_ODD_DIRECTORY_FROM_ODD;
        mWritableOnly = intent.getBooleanExtra("tsst.filemanager.extra.WRITEABLE_ONLY", false);

        try {
            SmbFile filepath = SmbFileUtils.getFile(intent.getData());

            if (null != filepath) {
                filepath.isDirectory();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SmbException e) {
            e.printStackTrace();
        }

        mStepsBack = 0;
        try {
            SmbFile smbHome = new SmbFile(mShareRoot, auth);
            // browseTo starts a scan only if the root reports itself as a directory. Any exception
            // here is printed, and the list stays empty.
            browseTo(smbHome);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SmbException e) {
            e.printStackTrace();
        }

        // Clears any selection left in Globals from an earlier run, so counts start at zero.
        initList();

    }
    
    private void initList()
    {
        super.onResume();
        
        // The four Globals fields are reset together so the path list, item count, file count and
        // byte total stay consistent. onActivityResult calls this too, so a return from step 3
        // starts with an empty selection.
        Globals.mBackupFileList = "";
        Globals.mBackupFileCount = 0;
        Globals.mBackupFileSize = 0;
        Globals.mBackupSelectItemCount = 0;

        mTextSelectFileInfo.setText(R.string.guide_step2);

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mDirectoryScanner != null) {
            // Setting cancel asks a running scanner to stop. After this the activity keeps no
            // reference to it.
            mDirectoryScanner.cancel = true;
        }
        
        mDirectoryScanner = null;

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    private void handleMessage(Message message) {
        // Runs on the main thread through currentHandler. Depending on what, message.obj carries a
        // DirectoryContents or an IconifiedText, and arg1 and arg2 carry the progress and the
        // maximum.
        switch (message.what) {
            case MESSAGE_SHOW_DIRECTORY_CONTENTS_AUTH_FAILED:
                showAuthFailedMessage();
                break;
            case MESSAGE_SHOW_DIRECTORY_CONTENTS:
                showDirectoryContents((DirectoryContents) message.obj);
                break;
            case MESSAGE_SET_PROGRESS:
                setProgress(message.arg1, message.arg2);
                break;
            case MESSAGE_ICON_CHANGED:
                notifyIconChanged((IconifiedText) message.obj);
                break;
            default:
                break;
        }
    }

    private void notifyIconChanged(IconifiedText text) {
        // The changed item itself is not looked up; the whole list is redrawn. Nothing happens
        // while no adapter is set, as during a scan.
        if (this.getListAdapter() != null) {
            ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }

    private void setProgress(int progress, int maxProgress) {
        // The maximum is set before the progress so that a value above the old maximum is not
        // clamped.
        mProgressBar.setMax(maxProgress);
        mProgressBar.setProgress(progress);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void showAuthFailedMessage() {
        // The adapter stays as refreshList left it, null, so the empty view shows the login-failed
        // text.
        directoryEntries.clear();
        mEmptyText.setText(R.string.samba_login_failed);
        mEmptyText.invalidate();
    }

    private void showDirectoryContents(DirectoryContents contents) {
        // Clearing the reference marks the scan as finished, so a later refreshList or onDestroy
        // does not cancel it.
        this.mDirectoryScanner = null;
        this.mListDir = contents.listDir;
        this.mListFile = contents.listFile;
        this.mNoMedia = contents.noMedia;

        // Folders are appended before files, so folders list first. A new adapter is built for
        // every listing, so ticks never carry over from another folder and every ticked row lies
        // in currentDirectory.
        this.directoryEntries.ensureCapacity(mListDir.size() + mListFile.size());
        this.addAllElements(directoryEntries, mListDir);
        this.addAllElements(directoryEntries, mListFile);
        IconifiedTextListAdapter itla = new IconifiedTextListAdapter(this);
        itla.setListItems(directoryEntries, getListView().hasTextFilter());
        itla.setCheckBoxVisibility(true);
        this.setListAdapter(itla);
        getListView().setTextFilterEnabled(true);

        // Must follow setListAdapter, because selectInList reads the new adapter's items.
        selectInList(mPreviousDirectory);
        refreshDirectoryPanel();
        setProgressBarIndeterminateVisibility(false);
        mProgressBar.setVisibility(View.GONE);
        // refreshList hides this text, so the empty-folder message does not show while a scan is
        // in progress.
        mEmptyText.setVisibility(View.VISIBLE);
    }

    private void onCreateDirectoryInput() {
        mDirectoryInput = (LinearLayout) findViewById(R.id.directory_input);
        mEditDirectory = (EditText) findViewById(R.id.directory_text);
        mButtonDirectoryPick = (ImageButton) findViewById(R.id.button_directory_pick);
        mButtonDirectoryPick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    goToDirectoryInEditText();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (SmbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void goToDirectoryInEditText() throws MalformedURLException, SmbException {
        // The typed text is taken as a full SMB URL.
        SmbFile browseto = new SmbFile(mEditDirectory.getText().toString(), auth);
        if (browseto.equals(currentDirectory)) {
            showDirectoryInput(false);
        } else if (mHaveShownErrorMessageForFile != null &&
                mHaveShownErrorMessageForFile.equals(browseto)) {
            // The 2nd click on the same error message, continue browsing
            mHaveShownErrorMessageForFile = null;
            showDirectoryInput(false);
        } else {
            // Either the file doesn't exist (1st click) or it was a directory (continue browsing)
            if (!browseto.exists()) {
                // On the first click on a missing path, the path is remembered. browseTo then does
                // nothing because the path is not a directory, so the input stays open. A second
                // click on the same path hides the input.
                mHaveShownErrorMessageForFile = browseto;
            }
            browseTo(browseto);
        }
    }

    private void showDirectoryInput(boolean show) {
        // The input views are looked up only the first time the input is shown. Hiding it before
        // then changes no views but still refreshes the directory panel.
        if (show && mDirectoryInput == null) {
            this.onCreateDirectoryInput();
        }
        
        if (mDirectoryInput != null) {
            mDirectoryInput.setVisibility(show ? View.VISIBLE : View.GONE);
            mDirectoryButtons.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        refreshDirectoryPanel();
    }

    private void refreshDirectoryPanel() {
        // Shows either the current path in the edit box, with the cursor at its end, or a rebuilt
        // row of breadcrumb buttons.
        if (isDirectoryInputVisible()) {
            String path = currentDirectory.getPath();
            mEditDirectory.setText(path);
            mEditDirectory.setSelection(path.length());
        } else {
            setDirectoryButtons();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paths are stored as strings. mContextFile is dereferenced here.
        outState.putString(BUNDLE_CURRENT_DIRECTORY, currentDirectory.getPath());
        outState.putString(BUNDLE_CONTEXT_FILE, mContextFile.getPath());
        outState.putString(BUNDLE_CONTEXT_TEXT, mContextText);
        boolean show = isDirectoryInputVisible();
        outState.putBoolean(BUNDLE_SHOW_DIRECTORY_INPUT, show);

        outState.putInt(BUNDLE_STEPS_BACK, mStepsBack);

    }
    
    private boolean isDirectoryInputVisible() {
        return mDirectoryInput != null &&
                mDirectoryInput.getVisibility() == View.VISIBLE;
    }

    private void addToBackUpListAndUpdateInfo() {
        addBackupListThread();
    }

    private void addToBackUpListAndUpdateInfoAndNextStep() {
        addBackupListAndNextStepThread();
    }
    
    private void pickFileOrDirectory() throws MalformedURLException {
        // goToNextStep decides from the ticked rows and from Globals.mBackupFileCount.
        this.goToNextStep(RESULT_OK, currentDirectory);
    }
    
    private void goToNextStep(int iResult, SmbFile file) {
        // If any row is ticked, it is added on a worker thread and addListAndNextStepHandler opens
        // step 3 afterwards. Otherwise step 3 opens at once, unless the file count is still zero,
        // which shows a toast. Example: two files were added earlier and nothing is ticked now, so
        // the count is 2 and step 3 opens.
        if(this.isThereCheckedItem() == true)
        {
            addToBackUpListAndUpdateInfoAndNextStep();
        }
        else
        {
            // goto step 3.
            if (Globals.mBackupFileCount == 0) {
                Toast.makeText(this, R.string.error_no_selected_file, Toast.LENGTH_SHORT).show();
                return;
            }
            
            Intent intentSelectTarget = new Intent(SmartBackup_Step2_SelectFilesFromSMB.this,
                    SmartBackup_Step3_SelectTarget.class);
            // Request code 0; onActivityResult checks only the result code.
            startActivityForResult(intentSelectTarget, 0);
        }
    }
    
    /**
     * As an instance field, this Handler is bound to the thread that constructs the activity,
     * which is the main thread. It runs after the worker has finished makeBackupList.
     */
    private Handler addListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            loadingDialog.dismiss();
            updateInfo();
            
            IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) getListAdapter();
            // Clearing the checks after adding means the next pick starts with nothing selected.
            // mIsAllChecked is reset so the next Select All press checks everything. While a scan
            // runs there is no adapter and no check to clear.
            mIsAllChecked = false;
            if (adapter != null) {
                adapter.clearAllCheckbox();
                adapter.notifyDataSetChanged();
            }
        }
    };
    
    /**
     * Same steps as addListHandler, then opens step 3 if the file count is above zero. Example:
     * ticking only an empty folder adds a list entry but zero files, so the toast appears instead.
     */
    private Handler addListAndNextStepHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            loadingDialog.dismiss();
            updateInfo();
            
            IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) getListAdapter();
            mIsAllChecked = false;
            adapter.clearAllCheckbox();
            adapter.notifyDataSetChanged();

            // goto step 3.
            if (Globals.mBackupFileCount == 0) {
                Toast.makeText(SmartBackup_Step2_SelectFilesFromSMB.this, R.string.error_no_selected_file, Toast.LENGTH_SHORT).show();
            } else {
                Intent intentSelectTarget = new Intent(SmartBackup_Step2_SelectFilesFromSMB.this,
                        SmartBackup_Step3_SelectTarget.class);
                startActivityForResult(intentSelectTarget, 0);
            }
        }
    };
    
    void addBackupListThread()
    {
        // The last argument makes the dialog non-cancelable, so it stays up until the worker's
        // message dismisses it.
        loadingDialog = ProgressDialog.show(this, "Processing", getString(R.string.message_processing), true, false);
        
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                // Runs off the main thread, so network calls such as isDirectory, length and
                // listFiles do not block the UI. It reads the adapter and Globals from this
                // thread.
                makeBackupList();
                
                // The message is posted 500 ms after the work ends, so the dialog stays up that
                // much longer.
                addListHandler.sendEmptyMessageDelayed(0, 500);
            }
        });
        thread.start();
        
    }
    
    void addBackupListAndNextStepThread()
    {
        loadingDialog = ProgressDialog.show(this, "Processing", getString(R.string.message_processing), true, false);
        
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                makeBackupList();
                
                addListAndNextStepHandler.sendEmptyMessageDelayed(0, 500);
            }
        });
        thread.start();
        
    }

    private void makeBackupList() {
        // Walks every row and acts only on ticked ones. With no adapter set, as during a scan,
        // nothing is added.
        IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) getListAdapter();
        
        if (adapter != null) {
            for (int a = 0; a < adapter.getCount(); a++) {
                if (adapter.isCheckedItem(a)) {
                    IconifiedText it = (IconifiedText) adapter.getItem(a);
                    
                    String selectitem = it.getText();
                    try {
                        // Every ticked row lies in currentDirectory, so its URL is built from that
                        // path and the row text. The trailing "/" is added for files as well.
                        SmbFile selectFile = new SmbFile(currentDirectory.getPath()
                                + "/" + selectitem + "/", auth);
                        // Only entries new to the list have their files counted. A folder adds
                        // every file below it, and a file adds itself.
                        if (addToBackupList(selectFile) == true) {
                            if (selectFile.isDirectory()) {
                                recursiveAddBackupInfo(selectFile);
                            } else {
                                addToBackupInfo(selectFile);
                            }
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (SmbException e) {
                        e.printStackTrace();
                    }
                }
            }
            
        }
    }
    
    private void addToBackupInfo(SmbFile file) {
        try {
            // length() is called before the count increments, so a failing length() adds neither
            // bytes nor a file. Example: files of 1000 and 3000 bytes give a size of 4000 and a
            // count of 2.
            Globals.mBackupFileSize += file.length();
            Globals.mBackupFileCount++;
        } catch (SmbException e) {
            e.printStackTrace();
        }
        return;
    }

    private boolean addToBackupList(SmbFile file) {
        boolean isNew = true;
        String newFileName = "/";
        String pathSplit[] = file.getPath().split("/");
        for (int start = 4; start < pathSplit.length; start++) {
            newFileName += pathSplit[start];
            if (start != pathSplit.length - 1) {
                if (!newFileName.endsWith("/")) {
                    newFileName += "/";
                }
            }
        }
        // Entries are joined by ":" into one string, and a path that equals one of them counts
        // as already listed. In that case false is returned, and the caller adds neither its
        // size nor its file count again.
        if ((":" + Globals.mBackupFileList + ":").contains(":" + newFileName + ":")) {
            // same path and file in list
            isNew = false;
        } else {
            // Only the first entry gets no leading ":". Example: a list of "/docs" plus "/a.txt"
            // becomes "/docs:/a.txt". mBackupSelectItemCount counts list entries, not files.
            if (Globals.mBackupFileList.length() != 0) {
                Globals.mBackupFileList += ":";
            }
            Globals.mBackupFileList += newFileName;
            Globals.mBackupSelectItemCount++;
        }
        
        return isNew;
    }

    /**
     * Depth-first walk that counts every file below the folder; the folders themselves add
     * nothing. It returns false as soon as any listFiles yields null, which stops the walk but
     * keeps the files already counted. An SmbException propagates to makeBackupList, which skips
     * the rest of that entry.
     */
    private boolean recursiveAddBackupInfo(SmbFile selectFile) throws SmbException {
        SmbFile[] files;

        files = selectFile.listFiles();
        if (files != null) {
            for (int x = 0; x < files.length; x++) {
                SmbFile childFile = files[x];
                if (childFile.isDirectory()) {
                    if (recursiveAddBackupInfo(childFile) == false) {
                        return false;
                    }
                } else {
                    addToBackupInfo(childFile);
                }
            }

            return true;
        }
        
        return false;
    }
    
    private void updateInfo() {
        String fileSize;
        try {
            // If the reflective lookup failed, the Method is null and invoke throws. The catch
            // then falls back to whole kilobytes by integer division, so 1536 bytes shows as "1
            // KB".
            fileSize = (String) formatter_formatFileSize.invoke(null, mContext,
                    Globals.mBackupFileSize);
        } catch (Exception e) {
            fileSize = Long.toString(Globals.mBackupFileSize / 1024);
            fileSize += " KB";
        }
        Globals.mBackupFileSizeString = fileSize;

        // Example: with a count of 3, the text is "3", then the status string, then the formatted
        // size in parentheses.
        fileSize = Globals.mBackupFileCount + getString(R.string.status_file_status)
                + " (" + fileSize + ")";
        
        mTextSelectFileInfo.setText(fileSize);

    }

    /**
     * Resolved once by the static initializer. It stays null if
     * android.text.format.Formatter.formatFileSize(Context, long) cannot be found by reflection.
     */
    static Method formatter_formatFileSize;

    static {
        initializeCupcakeInterface();
    }

    private static void initializeCupcakeInterface() {
        try {
            formatter_formatFileSize = Class.forName("android.text.format.Formatter").getMethod(
                    "formatFileSize", Context.class, long.class);
        } catch (Exception e) {
            // Failure is an option.
        }
    }

    private void checkAllItems()
    {
        IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) getListAdapter();
        
        if (adapter != null) {
            // The flag follows only this button, so rows ticked by hand do not change it. A press
            // after hand-ticking every row still checks all rows rather than clearing them.
            if (mIsAllChecked) {
                mIsAllChecked = false;
                adapter.clearAllCheckbox();
            } else {
                mIsAllChecked = true;
                adapter.checkAllItems();
            }
            
            adapter.notifyDataSetChanged();
        }
    }

    boolean isThereCheckedItem()
    {
        // Stops at the first ticked row. It returns false when nothing is ticked or no adapter is
        // set.
        IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) getListAdapter();
        
        if (adapter != null) {
            for (int a = 0; a < adapter.getCount(); a++) {
                if (adapter.isCheckedItem(a)) {
                    return true;// found first checked item
                }
            }
            
        }
        return false;
    }

    private void getMimeTypes() {
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
        try {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            Log.e(TAG, "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
    }

    private void upOneLevel() throws MalformedURLException, SmbException {
        // The step count drops before the parent is browsed, even if browseTo then finds no
        // directory.
        if (mStepsBack > 0) {
            mStepsBack--;
        }
        SmbFile parentFile = new SmbFile(currentDirectory.getParent(), auth);
        if (currentDirectory.getParent() != null) {
            browseTo(parentFile);
        }
    }

    private void jumpTo(SmbFile aDirectory) throws SmbException {
        // Home and breadcrumb jumps can skip several levels, so the step count starts again from
        // zero.
        mStepsBack = 0;
        browseTo(aDirectory);
    }

    private void browseTo(SmbFile aDirectory) throws Resources.NotFoundException, SmbException {
        // A path that is not a directory, whether a file or missing, changes nothing and starts no
        // scan. mPreviousDirectory is recorded first so the listing can later select the folder
        // just left.
        if (aDirectory.isDirectory()) {
            mPreviousDirectory = currentDirectory;
            currentDirectory = aDirectory;

            refreshList();
        }
    }

    private void refreshList() {
        // The scan always lists files as well as folders.
        boolean directoriesOnly = false;

        if (mDirectoryScanner != null) {
            // Any earlier scan is cancelled before the lists are cleared, because the lists may be
            // the ones that scan produced.
            mDirectoryScanner.cancel = true;
        }
        
        this.directoryEntries.clear();
        mListDir.clear();
        mListFile.clear();
        setProgressBarIndeterminateVisibility(true);
        mEmptyText.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        // With no adapter set, the empty view shows, with its text hidden, until the new listing
        // arrives. Until then isThereCheckedItem and makeBackupList find nothing.
        setListAdapter(null); // Clear the list...
        mDirectoryScanner = new DirectoryScanner_ODD(currentDirectory, this, this.currentHandler,
                mMimeTypes, mSdCardPath, mWritableOnly, directoriesOnly);
        mDirectoryScanner.start();

        return;
    }

    private void selectInList(SmbFile selectFile) {
        if (selectFile != null) {
            // Matches on exact equality with the row text, and the first match wins. It reads the
            // adapter without a null check, which works because showDirectoryContents sets one
            // just before the call.
            String filename = selectFile.getName();
            IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) this.getListAdapter();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                IconifiedText it = (IconifiedText) adapter.getItem(i);
                if (it.getText().equals(filename)) {
                    getListView().setSelection(i);
                    break;
                }
            }
        }
    }

    private void addAllElements(List<IconifiedText> addTo, List<IconifiedText> addFrom) {
        final int size = addFrom.size();
        for (int i = 0; i < size; i++) {
            addTo.add(addFrom.get(i));
        }
    }

    private void setDirectoryButtons() {
        String[] parts = currentDirectory.getPath().split("/");
        mDirectoryButtons.removeAllViews();

        @SuppressWarnings("deprecation")
        int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
        Button homeButton = new Button(this);
        homeButton.setText("Home");
        homeButton.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    jumpTo(new SmbFile(mShareRoot, auth));
                } catch (SmbException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
        mDirectoryButtons.addView(homeButton);

        String dir = mShareRoot;
        for (int i = 4; i < parts.length; i++) {
            dir += parts[i] + "/";
            Button b = new Button(this);
            b.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            b.setText(parts[i]);
            // The cumulative URL is stored in the tag and read back on click, so each button jumps
            // to its own level and not to the last value of dir.
            b.setTag(dir);
            b.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String dir = (String) view.getTag();
                    try {
                        jumpTo(new SmbFile(dir, auth));
                    } catch (SmbException e) {
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                }
            });

            mDirectoryButtons.addView(b);
        }
        // Runs after all buttons are added, because it measures the whole row.
        checkButtonLayout();
    }
    
    private void checkButtonLayout() {
        // measure(0, 0) passes MeasureSpec.UNSPECIFIED, so the row and its children report their
        // natural widths. The loop below reads those widths from each child.
        mDirectoryButtons.measure(0, 0);
        int buttonCount = mDirectoryButtons.getChildCount();
        int requiredwidth = mDirectoryButtons.getMeasuredWidth();

        // The available width is the display width minus the Select All button's width. That width
        // is 0 if the button has not been laid out yet.
        int width = getWindowManager().getDefaultDisplay()
                .getWidth()
                - mSelectAll.getWidth();
        
        if (requiredwidth > width) {
            @SuppressWarnings("deprecation")
            int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;

            ImageButton backButton = new ImageButton(this);
            backButton.setImageResource(R.drawable.ic_menu_back_small);
            backButton.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        upOneLevel();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (SmbException e) {
                        e.printStackTrace();
                    }
                }
            });
            mDirectoryButtons.addView(backButton, 0);
            backButton.measure(0, 0);
            requiredwidth += backButton.getMeasuredWidth();
            
            // Removes the child at index 1 (Home first, then the leftmost folders) until the row
            // fits or only the back button and one other button remain. Example: with 400
            // available and a row of 500 including the back button, removing a 100-wide Home
            // leaves 400, which fits.
            while (requiredwidth > width && mDirectoryButtons.getChildCount() > 2) {
                View view = mDirectoryButtons.getChildAt(1);
                int w = view.getMeasuredWidth();
                requiredwidth -= w; // Hope this works and that every button has a measured width...
                mDirectoryButtons.removeViewAt(1);
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Below are listeners for the UI events related to buttons/menu/presses
    //
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Tapping a folder row counts a step down and browses into it. Tapping a file row changes
        // nothing, because browseTo ignores anything that is not a directory.
        super.onListItemClick(l, v, position, id);
        IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) getListAdapter();
        if (adapter != null) {
            IconifiedText it = (IconifiedText) adapter.getItem(position);
            String file = it.getText();
            String curdir = currentDirectory.getPath();
            try {
                SmbFile clickedFile = SmbFileUtils.getFile(curdir, file);
                if (clickedFile != null) {
                    if (clickedFile.isDirectory()) {
                        mStepsBack++;
                    }
                    browseTo(clickedFile);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (SmbException e) {
                e.printStackTrace();
            }
        }

    }
    
    @Override
    public void onBackPressed()
    {
        // Finishes without calling setResult here, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Every return from step 3 clears the whole selection, whatever the result.
        this.initList();

        // RESULT_FIRST_USER, 4 (REQUEST_CODE_RUN) or 5 from step 3 is passed up with this
        // activity's own intent, and this screen closes. Any other result keeps the screen open
        // with the emptied selection.
        if (resultCode == RESULT_FIRST_USER || resultCode == REQUEST_CODE_RUN || resultCode == 5) {
            Intent intent = this.getIntent();
            setResult(resultCode, intent);
            finish();
        }
    }
}
