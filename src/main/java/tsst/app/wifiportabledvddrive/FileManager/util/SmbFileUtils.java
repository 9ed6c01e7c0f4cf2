package tsst.app.wifiportabledvddrive.FileManager.util;

import android.net.Uri;

import java.net.MalformedURLException;

import jcifs.smb.SmbFile;

import tsst.app.wifiportabledvddrive.Globals.Globals;

/** Helpers for files on the drive's SMB shares, opened with the current Globals.auth. */
public class SmbFileUtils {

	/** The file an smb:// Uri names, or null when there is no Uri. */
	public static SmbFile getFile(Uri uri) throws MalformedURLException {
		if (uri == null) {
			return null;
		}
		// Globals.auth is read on every call, so files made after the password changes use the new
		// one. It is null when no password is stored.
		return new SmbFile(uri.toString(), Globals.auth);
	}

	/** The entry called name in the folder curdir, which may or may not end in "/". */
	public static SmbFile getFile(String curdir, String name) throws MalformedURLException {
		if (!curdir.endsWith("/")) {
			curdir += "/";
		}
		return new SmbFile(curdir + name, Globals.auth);
	}

	public static SmbFile getFile(SmbFile dir, String name) throws MalformedURLException {
		return getFile(dir.getPath(), name);
	}

	public static Uri getUri(SmbFile file) {
		return Uri.parse(file.getPath());
	}
}
