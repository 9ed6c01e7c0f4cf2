package tsst.app.wifiportabledvddrive.FileManager.util;

import android.net.Uri;

import java.io.File;

/** Helpers for files on this phone. */
public class FileUtils {

	/** The file called name in the folder dir. */
	public static File getFile(File dir, String name) {
		return new File(dir, name);
	}

	public static Uri getUri(File file) {
		return Uri.fromFile(file);
	}
}
