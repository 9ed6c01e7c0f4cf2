package tsst.app.wifiportabledvddrive.SmartBackup;

import android.content.Intent;
import android.widget.Toast;

import java.net.MalformedURLException;

import jcifs.smb.SmbFile;

import tsst.app.wifiportabledvddrive.Contents.DirectoryScanner_ODD;
import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.R;

/**
 * Wizard step four when the target is the drive's USB storage: the user opens a folder of the
 * USB_STORAGE share and Next backs the selection up into it, from the phone or, by the drive
 * itself, from the disc.
 */
public class SmartBackup_Step4_SelectLocationToSMB extends SmartBackup_Step4_SelectLocationToLocal
{
	/**
	 * The base class's scanner is private, so this class keeps its own.
	 */
	private DirectoryScanner_ODD mDirectoryScanner;

	@Override
	protected String getRoot()
	{
		// The trailing slash matters, because childPath appends names straight onto it.
		return "smb://" + Globals.mServerIP + "/USB_STORAGE/";
	}

	@Override
	protected String childPath(String dir, String name)
	{
		return dir + name + "/";
	}

	@Override
	protected void startScan()
	{
		if (mDirectoryScanner != null) {
			mDirectoryScanner.cancel = true;
		}
		try {
			mDirectoryScanner = new DirectoryScanner_ODD(new SmbFile(mCurrentDirectory, Globals.auth), this,
					currentHandler, mMimeTypes, "", mWritableOnly, true);
			mDirectoryScanner.start();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/** Globals.mBackupLocation gets the folder's full smb:// URL, which the copy screens expect. */
	@Override
	protected void pick()
	{
		// A stick with several partitions holds only its Volume folders at the top.
		if (Globals.mIsMultiPartition && mCurrentDirectory.equals(mRoot)) {
			Toast.makeText(this, R.string.message_select_proper_folder, Toast.LENGTH_SHORT).show();
			return;
		}
		Globals.mBackupLocation = mCurrentDirectory;
		// Source 1 is the phone; any other source is copied from the drive to the share.
		Class<?> next = (Globals.mSourceDevice == 1) ? SmartBackup_Step5_BackupFromLocalToSMB.class
				: SmartBackup_Step5_BackupFromSMBToSMB.class;
		startActivityForResult(new Intent(this, next), 0);
	}
}
