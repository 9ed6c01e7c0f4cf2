package tsst.app.wifiportabledvddrive.SmartBackup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.R;

/**
 * Wizard step four when the target is this phone: the user opens a folder (writable ones only when
 * the WRITEABLE_ONLY extra asks) and Next backs the selection up into it.
 */
public class SmartBackup_Step4_SelectLocationToLocal extends SmartBackup_Step2_SelectFilesFromLocal
{
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// Folders are not ticked here, so select all is hidden.
		findViewById(R.id.layout_selectall).setVisibility(View.GONE);
		// the Add button goes with its caption
		((View) findViewById(R.id.button_add).getParent()).setVisibility(View.GONE);
	}

	@Override
	protected boolean picksFiles()
	{
		// This gives folders only and no check boxes; a click on a folder opens it.
		return false;
	}

	/** The selection of step two stays; only the guide is shown. */
	@Override
	protected void initList()
	{
		mTextSelectFileInfo.setText(R.string.guide_step4);
	}

	@Override
	protected void pick()
	{
		// The target is the folder shown, not any folder ticked.
		Globals.mBackupLocation = mCurrentDirectory;
		startActivityForResult(new Intent(this, SmartBackup_Step5_BackupFromSMBToLocal.class), 0);
	}
}
