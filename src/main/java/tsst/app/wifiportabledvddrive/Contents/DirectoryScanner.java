package tsst.app.wifiportabledvddrive.Contents;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tsst.app.wifiportabledvddrive.FileManager.util.FileUtils;
import tsst.app.wifiportabledvddrive.FileManager.util.MimeTypes;
import tsst.app.wifiportabledvddrive.R;

/**
 * Scans one directory on its own thread. It posts message 500 with a DirectoryContents when
 * finished and message 501 for progress. After a cancel it posts no result.
 */
public class DirectoryScanner extends Thread {

	private static final String TAG = "TSST_DirectoryScanner"; //$NON-NLS-1$
	
	private static final int PROGRESS_STEPS = 50;  // Update progress every 50 files
	private Context context;              // Context for Cupcake interface
	private File currentDirectory;        // The directory being scanned.
	private Handler handler;              // To update the UI thread
	private long operationStartTime;      // Time at which operation started.
	private MimeTypes mMimeTypes; // Local MimeTypes object

	// File types that are managed
    private static final int MIME_FOLDER = 10;
    private static final int MIME_GENERIC_FILE = 20;
    private static final int MIME_MOVIE_FILE = 30;
    private static final int MIME_MUSIC_FILE = 40;
    private static final int MIME_TEXT_FILE = 50;
    private static final int MIME_PHOTO_FILE = 60;
    private static final int MIME_ZIP_FILE = 70;

	// The variables used for the cupcake interface
	static Method formatFileSizeMethod; // For getting the text describing the file size
	
	private String mSdCardPath;
	
	// The cancel flag
	public boolean cancel; 
	
	/**
	 * Applies only to directories; files are never filtered by write access.
	 */
	private boolean mWriteableOnly = false;
	/**
	 * Drops files from the result, but a .nomedia file is still detected.
	 */
	private boolean mDirectoriesOnly = false;
	
	static {
		// Resolved once when the class loads and shared by all scans.
		initializeCupcakeInterface();
	}
	

	/**
	 * Creates a new DirectoryManager thread. When started, it will asynchronously
	 * scan the requested directory in order to construct the directory listing.
	 * It will return the listing using the provided Handler when done.
	 *   
	 * @param directory The directory to scan 
	 * @param context A context, used to access drawables 
	 * @param handler The handler to which notification messages will be sent
	 * @param mimetypes The object used to get a requested file's mimetype
	 */
	public DirectoryScanner(File directory, Context context, Handler handler, 
			MimeTypes mimetypes, String sdcardPath, boolean writeableOnly, boolean dirOnly) 
	{
		super("Directory Scanner");
		this.currentDirectory = directory;
		this.context = context; 
		this.handler = handler;
		this.mMimeTypes = mimetypes;
		this.mSdCardPath = sdcardPath;
		this.mWriteableOnly = writeableOnly;
		this.mDirectoriesOnly = dirOnly;
	}
	
	
	// Drop the references held by this thread
	private void clearData() {
		// Called on every exit from run, so the thread does not keep the caller's context or
		// handler alive.
		context = null;
		mMimeTypes = null;
		handler = null;
	}
	
	
	@Override
	public void run() {
        Log.v(TAG, "Scanning directory " + currentDirectory); //$NON-NLS-1$
        // Null for an unreadable path or a non-directory. The count then stays 0 and empty lists
        // are still sent.
        File[] files = currentDirectory.listFiles();
        
        // If we have been cancelled, remove all data and return
        if (cancel) {
			Log.v(TAG, "Scan aborted"); //$NON-NLS-1$
			clearData();
			return;
        }

        // May return null if a security exception is thrown or if it's not a directory 
		int count = 0;
        if (files == null) {
        	Log.v(TAG, "Returned null - inaccessible directory?"); //$NON-NLS-1$
        } else {
        	count = files.length;
        }

        // Taken after listing, so the one-second progress delay measures only the per-file loop.
        operationStartTime = SystemClock.uptimeMillis();
        Log.v(TAG, "Counting files... (total count=" + count + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        
        List<IconifiedText> directorycontent = new ArrayList<IconifiedText>(count);
        List<IconifiedText> filecontent = new ArrayList<IconifiedText>(count);
        List<IconifiedText> sdcardcontent = new ArrayList<IconifiedText>(3);
		int fileCount = 0;
		boolean noMedia = false;
        Drawable currentIcon = null;
		// context must still be non-null here. A cancel set before this point has already
		// returned.
		Drawable folderIcon = context.getResources().getDrawable(R.drawable.fileicon_folder);
		Drawable genericFileIcon = context.getResources().getDrawable(R.drawable.fileicon_generalfile);
		Drawable movieIcon = context.getResources().getDrawable(R.drawable.fileicon_movie);
		Drawable musicIcon = context.getResources().getDrawable(R.drawable.fileicon_music);
		Drawable textIcon = context.getResources().getDrawable(R.drawable.fileicon_text);
		Drawable photoIcon = context.getResources().getDrawable(R.drawable.fileicon_photo);
		Drawable zipIcon = context.getResources().getDrawable(R.drawable.fileicon_zip);
		
		if (files != null) {
			for (File currentFile : files) {

	            // If we have been cancelled, remove all data and return
		        if (cancel) {
					Log.v(TAG, "Scan aborted while checking files"); //$NON-NLS-1$
					clearData();
					return;
		        }
		        
				// Update the progress dialog box
				fileCount++;
				updateProgress(fileCount, count);
				
				if (currentFile.isDirectory()) {
					currentIcon = folderIcon;
            		if (!mWriteableOnly || currentFile.canWrite()) {
            			directorycontent.add(new IconifiedText(currentFile.getName(), "", currentIcon));        		
            		}
				} else {
					// File
					String fileName = currentFile.getName();
					// Matched case-insensitively; one occurrence is enough.
					if (!noMedia && fileName.equalsIgnoreCase(".nomedia")) noMedia = true;
					// Get the icon
					final String mimetype = mMimeTypes.getMimeType(fileName);
					int fileType = getFileTypeForMimetype(mimetype);
					if (fileType == MIME_MOVIE_FILE) currentIcon = movieIcon;
					else if (fileType == MIME_MUSIC_FILE) currentIcon = musicIcon;
					else if (fileType == MIME_TEXT_FILE) currentIcon = textIcon;
					else if (fileType == MIME_PHOTO_FILE) currentIcon = photoIcon;
					else if (fileType == MIME_ZIP_FILE) currentIcon = zipIcon;		
					else if (fileType == 0) currentIcon = genericFileIcon;
					
					// Get the size - we use the cupcake interface if possible
					String size = null;
					try {
						// If the method was not found, it is null and the call throws, which takes
						// the manual path. Example: 5000 bytes gives "4 KB" by integer division,
						// and files under 1024 bytes show "0 KB".
						size = (String)formatFileSizeMethod.invoke(null, context, currentFile.length());
					} catch (Exception nsme) {
						// Nope, no such method in Formatter - try building the string manually...
						size = Long.toString(currentFile.length() / 1024);
						size += " KB"; //$NON-NLS-1$ 
					} 
					
					// Add the file to the list
        			if (!mDirectoriesOnly) {
						filecontent.add(new IconifiedText(currentFile.getName(), size, currentIcon));
    				}
				}				
			}
		}

		// Sort the list, etc.
		Log.v(TAG, "Sorting results..."); //$NON-NLS-1$
		// Uses IconifiedText's natural order. Directories and files are sorted separately and kept
		// in separate lists.
		Collections.sort(directorycontent);
		Collections.sort(filecontent);

        // If we have been cancelled, remove all data and return
        if (cancel) {
        	clearData();
        	return;
        }
        
		// Done - return the data to the main thread
		Log.v(TAG, "Sending data back to main thread"); //$NON-NLS-1$
		
		DirectoryContents content = new DirectoryContents();
		content.listDir = directorycontent;
		content.listFile = filecontent;
		content.listSdCard = sdcardcontent;
		content.noMedia = noMedia;
		
		// The receiving handler must match code 500 and cast obj to DirectoryContents.
		Message m = handler.obtainMessage(500);
		m.obj = content;
		m.sendToTarget();
		
		clearData();
	}

	
	// Update the progress
    private void updateProgress(int progress, int total) {
		// Reports only every 50th file, and only once a second has passed since the scan began.
		// Example: with 120 files, progress can be sent at 50 and 100.
		if (progress % PROGRESS_STEPS == 0) {
			long curTime = SystemClock.uptimeMillis();
			if (curTime - operationStartTime >= 1000) {
				Message msg = handler.obtainMessage(501, progress,total);
				msg.sendToTarget();
			}
		}
    }

	
	// Get the drawable corresponding to the mimetype
	Drawable getDrawableForMimetype(File file, String mimetype) {
		// Returns the icon of the last activity able to view this type, or null when the type is
		// null or nothing matches.
		Drawable drawable = null;
		if (mimetype != null) {
			PackageManager pm = context.getPackageManager();
			Uri data = FileUtils.getUri(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(data, mimetype);
			List<ResolveInfo> lri = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (lri != null && lri.size() > 0) {
				// Get the last one
				int index = lri.size() - 1;
				ResolveInfo ri = lri.get(index);
				drawable = ri.loadIcon(pm);
			}
		}
		return drawable;
	}
	
	// Get the file type code corresponding to the mimetype (0 if none matches)
	int getFileTypeForMimetype(String mimetype) {
		// Substring tests in fixed order, first match wins. "video/mp4" is a movie,
		// "application/zip" is a zip, and null or unmatched types give 0, the generic icon.
		int fileType = 0;
		if (mimetype != null) {
			if (mimetype.contains("video") || mimetype.contains("x-koan")) { //$NON-NLS-1$ //$NON-NLS-2$
				fileType = MIME_MOVIE_FILE;
			}
			else if (mimetype.contains("audio"))
				fileType = MIME_MUSIC_FILE;
			else if (mimetype.contains("text") || mimetype.contains("msword")
					|| mimetype.contains("pdf") || mimetype.contains("excel")
					|| mimetype.contains("powerpoint") || mimetype.contains("officedocument"))
				fileType = MIME_TEXT_FILE;
			else if (mimetype.contains("image"))
				fileType = MIME_PHOTO_FILE;
			else if (mimetype.contains("zip"))
					fileType = MIME_ZIP_FILE;
		}
		return fileType;
	}
	
	// Cupcake only variables
	private static void initializeCupcakeInterface() {
		// Looked up by reflection. On any failure formatFileSizeMethod stays null and run builds
		// sizes by hand.
		try {
			// The Formatter it referenced in the normal android package - we need to enclose it in a try/catch block
			// in order to determine if the method is available or not
			Class formatterClass = Class.forName("android.text.format.Formatter"); //$NON-NLS-1$
			formatFileSizeMethod = formatterClass.getMethod("formatFileSize", new Class[]{Context.class, long.class}); //$NON-NLS-1$
		} catch (Exception nsme) {
			// Formatter not available; sizes are built manually
		}
	}
	
	
}
