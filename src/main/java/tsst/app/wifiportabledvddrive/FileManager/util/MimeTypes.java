package tsst.app.wifiportabledvddrive.FileManager.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** MIME types by file-name extension, as MimeTypeParser reads them from res/xml/mimetypes.xml. */
public class MimeTypes {
	private Map<String, String> mMimeTypes = new HashMap<String, String>();

	/** extension with its dot, e.g. ".mp3"; letter case does not matter. */
	public void put(String extension, String mimetype) {
		// Keys are stored in lower case, which lets getMimeType match ".MP3" to ".mp3".
		mMimeTypes.put(extension.toLowerCase(Locale.ROOT), mimetype);
	}

	/** The MIME type for the extension of fileName, or null when it has none or an unknown one. */
	public String getMimeType(String fileName) {
		// The last dot counts: "a.tar.gz" looks up ".gz", and "notes", which has no dot, gets
		// null.
		int dot = fileName.lastIndexOf('.');
		if (dot < 0) {
			return null;
		}
		return mMimeTypes.get(fileName.substring(dot).toLowerCase(Locale.ROOT));
	}
}
