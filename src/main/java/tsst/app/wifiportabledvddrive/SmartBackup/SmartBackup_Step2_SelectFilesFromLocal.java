/*
 * Lets the user tick files and folders on the phone's storage and gathers them into Globals for
 * the backup wizard, with their file count and total size. Each folder opened is scanned by a
 * DirectoryScanner thread. The scanner reports through currentHandler, which builds a fresh
 * adapter with folders before files. A row of buttons, one per path part below the root, jumps
 * back up. Subclasses change the root, path joining, scanning and Next through getRoot, childPath,
 * startScan, picksFiles, initList and pick; onCreate sets mRoot from getRoot before the first
 * browseTo.
 */
package tsst.app.wifiportabledvddrive.SmartBackup;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import tsst.app.wifiportabledvddrive.Contents.DirectoryContents;
import tsst.app.wifiportabledvddrive.Contents.DirectoryScanner;
import tsst.app.wifiportabledvddrive.Contents.IconifiedText;
import tsst.app.wifiportabledvddrive.Contents.IconifiedTextListAdapter;
import tsst.app.wifiportabledvddrive.FileManager.util.MimeTypeParser;
import tsst.app.wifiportabledvddrive.FileManager.util.MimeTypes;
import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.R;

/**
 * Wizard step two when the source is this phone: browses the phone's storage, and the ticked files
 * and folders go into Globals as SmartBackup_Step2_SelectFilesFromSMB puts those of the shares,
 * with absolute paths. The folder pickers of step four extend it.
 */
public class SmartBackup_Step2_SelectFilesFromLocal extends ListActivity
{
	/**
	 * These are the message codes handled by currentHandler, the handler every scanner is given.
	 */
	public static final int MESSAGE_SHOW_DIRECTORY_CONTENTS_AUTH_FAILED = 499;
	public static final int MESSAGE_SHOW_DIRECTORY_CONTENTS = 500;
	public static final int MESSAGE_SET_PROGRESS = 501;

	protected String mRoot;					// folder of the "Home" button
	protected String mCurrentDirectory;		// folder listed
	protected MimeTypes mMimeTypes;
	/**
	 * This comes from the WRITEABLE_ONLY extra and is handed to every scanner.
	 */
	protected boolean mWritableOnly;
	protected TextView mTextSelectFileInfo;
	private TextView mEmptyText;
	private ProgressBar mProgressBar;
	private LinearLayout mDirectoryButtons;
	private DirectoryScanner mDirectoryScanner;
	private int mDirectoryCount;			// the folders come first in the list
	/**
	 * This is the state of the select-all toggle; it is reset whenever the ticks are cleared or a
	 * folder is shown.
	 */
	private boolean mIsAllChecked;

	/**
	 * The handler is created with the activity on the main thread, so its messages are handled
	 * there. MESSAGE_SET_PROGRESS carries the progress in arg1 and the maximum in arg2.
	 */
	protected Handler currentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SHOW_DIRECTORY_CONTENTS_AUTH_FAILED:
				mEmptyText.setText(R.string.samba_login_failed);
				break;
			case MESSAGE_SHOW_DIRECTORY_CONTENTS:
				showDirectoryContents((DirectoryContents) msg.obj);
				break;
			case MESSAGE_SET_PROGRESS:
				mProgressBar.setMax(msg.arg2);
				mProgressBar.setProgress(msg.arg1);
				mProgressBar.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.smartbackup_filelist);

		mEmptyText = (TextView) findViewById(R.id.empty_text);
		mProgressBar = (ProgressBar) findViewById(R.id.scan_progress);
		getListView().setEmptyView(findViewById(R.id.empty));
		mDirectoryButtons = (LinearLayout) findViewById(R.id.directory_buttons);
		mTextSelectFileInfo = (TextView) findViewById(R.id.TextView_FileInfo);

		findViewById(R.id.button_selectall).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) getListAdapter();
				if (adapter != null) {
					mIsAllChecked = !mIsAllChecked;
					if (mIsAllChecked) adapter.checkAllItems();
					else adapter.clearAllCheckbox();
					adapter.notifyDataSetChanged();
				}
			}
		});
		findViewById(R.id.button_add).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				addCheckedItems();
			}
		});
		findViewById(R.id.button_pick).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pick();
			}
		});

		try {
			// A mime table that can't be read stops the activity with an exception.
			mMimeTypes = new MimeTypeParser().fromXmlResource(getResources().getXml(R.xml.mimetypes));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		mWritableOnly = getIntent().getBooleanExtra("tsst.filemanager.extra.WRITEABLE_ONLY", false);
		mRoot = getRoot();
		initList();
		browseTo(mRoot);
	}

	protected String getRoot()
	{
		return Environment.getExternalStorageDirectory().getPath();
	}

	protected String childPath(String dir, String name)
	{
		return new File(dir, name).getPath();
	}

	/** Whether files are listed and ticked; the folder pickers list folders only. */
	protected boolean picksFiles()
	{
		return true;
	}

	protected void startScan()
	{
		// The scanner being replaced is flagged with cancel before the new one starts.
		if (mDirectoryScanner != null) {
			mDirectoryScanner.cancel = true;
		}
		mDirectoryScanner = new DirectoryScanner(new File(mCurrentDirectory), this, currentHandler,
				mMimeTypes, "", mWritableOnly, !picksFiles());
		mDirectoryScanner.start();
	}

	/** Empties the selection kept in Globals, on create and on every return from the next step. */
	protected void initList()
	{
		Globals.mBackupFileList = "";
		Globals.mBackupFileCount = 0;
		Globals.mBackupFileSize = 0;
		Globals.mBackupSelectItemCount = 0;
		mTextSelectFileInfo.setText(R.string.guide_step2);
	}

	private void browseTo(String dir)
	{
		mCurrentDirectory = dir;
		// This drops the old folder's rows and ticks at once, so nothing from that folder can be
		// added while the scan runs.
		setListAdapter(null);
		mProgressBar.setVisibility(View.GONE);
		startScan();

		mDirectoryButtons.removeAllViews();
		addDirectoryButton("Home", mRoot);
		String path = mRoot;
		// dir must start with mRoot. With mRoot /sdcard and dir /sdcard/Music/Live, the rest
		// splits into "", Music and Live. The empty part is skipped, giving the buttons Home,
		// Music for /sdcard/Music, and Live for /sdcard/Music/Live.
		for (String part : dir.substring(mRoot.length()).split("/")) {
			if (part.length() > 0) {
				path = childPath(path, part);
				addDirectoryButton(part, path);
			}
		}
	}

	private void addDirectoryButton(String text, final String dir)
	{
		Button b = new Button(this);
		b.setText(text);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				browseTo(dir);
			}
		});
		mDirectoryButtons.addView(b);
	}

	private void showDirectoryContents(DirectoryContents contents)
	{
		ArrayList<IconifiedText> entries = new ArrayList<IconifiedText>(contents.listDir);
		entries.addAll(contents.listFile);
		// Rows before this index are folders, which onListItemClick opens.
		mDirectoryCount = contents.listDir.size();
		// A new adapter starts with no ticks, so mIsAllChecked goes back to false to match.
		IconifiedTextListAdapter itla = new IconifiedTextListAdapter(this);
		itla.setListItems(entries, getListView().hasTextFilter());
		itla.setCheckBoxVisibility(picksFiles());
		setListAdapter(itla);
		mIsAllChecked = false;
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// File rows ignore clicks; they are chosen with their check boxes only.
		if (position < mDirectoryCount) {
			browseTo(childPath(mCurrentDirectory, ((IconifiedText) getListAdapter().getItem(position)).getText()));
		}
	}

	/** Adds the ticked entries of the folder shown to the selection, each once, and clears the ticks. */
	private void addCheckedItems()
	{
		IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) getListAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			File file = new File(mCurrentDirectory, ((IconifiedText) adapter.getItem(i)).getText());
			// Colons round the list and the path make only whole entries match: in ":/a/b:/a/bc:"
			// the path /a/b is found, but /a is not.
			if (adapter.isCheckedItem(i) && !(":" + Globals.mBackupFileList + ":").contains(":" + file.getPath() + ":")) {
				if (Globals.mBackupFileList.length() != 0) {
					Globals.mBackupFileList += ":";
				}
				Globals.mBackupFileList += file.getPath();
				// This counts ticked entries, while addToBackupInfo counts the files below them.
				Globals.mBackupSelectItemCount++;
				addToBackupInfo(file);
			}
		}
		mIsAllChecked = false;
		adapter.clearAllCheckbox();
		adapter.notifyDataSetChanged();

		Globals.mBackupFileSizeString = Formatter.formatFileSize(this, Globals.mBackupFileSize);
		mTextSelectFileInfo.setText(Globals.mBackupFileCount + getString(R.string.status_file_status)
				+ " (" + Globals.mBackupFileSizeString + ")");
	}

	/** Counts the files under file, folders themselves not counted, and sums their sizes. */
	private void addToBackupInfo(File file)
	{
		// listFiles is null for anything that is not a readable folder, so files are counted in
		// the else branch and empty folders add nothing. For example, a folder holding files of 10
		// and 20 bytes adds 2 to the count and 30 to the size.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				addToBackupInfo(child);
			}
		} else if (file.isFile()) {
			Globals.mBackupFileSize += file.length();
			Globals.mBackupFileCount++;
		}
	}

	/** Next: adds the ticked entries and opens step three, or says that nothing is selected. */
	protected void pick()
	{
		addCheckedItems();
		// The check uses the file count, so ticked folders with no files in them don't count as a
		// selection.
		if (Globals.mBackupFileCount == 0) {
			Toast.makeText(this, R.string.error_no_selected_file, Toast.LENGTH_SHORT).show();
		} else {
			startActivityForResult(new Intent(this, SmartBackup_Step3_SelectTarget.class), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		initList();
		// 1 done, 4 stopped and 5 failed close every step back to the menu.
		if (resultCode == 1 || resultCode == 4 || resultCode == 5) {
			// The same code goes back to the screen that opened this one, so each step in turn
			// finishes.
			setResult(resultCode, getIntent());
			finish();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// This is the same flag that startScan sets before replacing a scanner.
		if (mDirectoryScanner != null) {
			mDirectoryScanner.cancel = true;
		}
	}
}
