package com.android.prodvd;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;

import java.util.Locale;

/**
 * The class ProDVD_StartApplication provides the API to open ProDVD
 * application<br>
 */
public class ProDVD_StartApplication {
	String TAG = "ProDVD_StartApplication";

	/**
	 * Call this method to launch ProDVD
	 * 
	 * @param activeContex
	 *            - a Context will be used to start ProDVD
	 * @param mediaType
	 *            - given media type to play by ProDVD<br> There are three
	 *            possible media type: <br>1 : Settings to play DVD<br>
	 *            2 : Settings to play video files
<br>            3 : Settings to play Audio file
	 * @param connectionType
	 *            - a connection type for DLNA connection
	 * @param isBackgroundBufferingEnable
	 */
	public void CreatePlayer(Context activeContex, int mediaType,
			int connectionType, Boolean isBackgroundBufferingEnable) {
		// Stays null when mediaType is outside 1..3; the range check below keeps startActivity
		// from ever receiving it.
		Intent intent = null;

		// API level 8 is Android 2.2; older devices only get a toast and nothing else runs.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			Toast.makeText(activeContex,
					"Minimum OS should be 2.2 . Please upgrade your OS",
					Toast.LENGTH_LONG).show();
		} else {

			LogManager.writeDebug("before setConnectionType()....");
			// DLNA settings are stored as statics before any activity starts, so the launched
			// screen reads them on creation.
			DlnaServer.setConnectionType(connectionType);
			DlnaServer.setEnableBackgrounBuffering(isBackgroundBufferingEnable);
			DlnaServer.selectedServerName = "SmartHub";

			if (mediaType == 1) {
				intent = new Intent(activeContex, DVDServersListActivity.class);
				intent.putExtra("DVD_VIDEO_MUSIC", mediaType);
				// Each target activity gets vendorKey set to 1 only on this launch path.
				DVDServersListActivity.vendorKey = 1;

			} else if (mediaType == 2) {
				intent = new Intent(activeContex, ProDVD_MovieExplorer.class);
				intent.putExtra("DVD_VIDEO_MUSIC", mediaType);
				ProDVD_MovieExplorer.vendorKey = 1;

			} else if (mediaType == 3) {
				intent = new Intent(activeContex, ProDVD_MusicExplorer.class);
				intent.putExtra("DVD_VIDEO_MUSIC", mediaType);
				ProDVD_MusicExplorer.vendorKey = 1;

			}

			// Only media types 1, 2 and 3 launch anything; any other value is silently ignored
			// after the DLNA settings were already applied.
			if (mediaType > 0 && mediaType <= 3) {

				// The device locale is applied before the activity starts so the launched screens
				// use it.
				LocalLanguage.setLanguageName(Locale.getDefault());

				LocalLanguage.ChangeLanguage(activeContex);

				LogManager.writeDebug("before start intent....");
				activeContex.startActivity(intent);

			}
		}
	}

	/**
	 * Use this method to get the number of broadcasted Movie Streamers on local
	 * area network
	 * 
	 * @return - a number of broadcasted Movie Streamers on local area network
	 */

	public int GetMovieStreamerServersCount() {

		// Counts servers with SELECT_PLATINUM_DVD (1) as the argument that the native method names
		// connectionType.
		return pfplayer.getWrapperObj().WrapperGetDVDServersCount(
				pfplayer.ExecuteCommand.SELECT_PLATINUM_DVD);

	}
	
}
