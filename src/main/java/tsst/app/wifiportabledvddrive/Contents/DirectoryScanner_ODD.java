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

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import tsst.app.wifiportabledvddrive.FileManager.util.MimeTypes;
import tsst.app.wifiportabledvddrive.FileManager.util.SmbFileUtils;
import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.R;

/**
 * This thread "walks" a directory and builds a list of icons and titles it finds in that directory.
 * The resulting list is stored in a DirectoryContents object, which it sends to the main thread by
 * way of a Handler. The main thread can set the public cancel flag to tell it to abort the scan.
 */
public class DirectoryScanner_ODD extends Thread
{

	private static final int PROGRESS_STEPS = 50;
	private static final String TAG = "TSST_DirectoryScanner";
	static Method formatFileSizeMethod;
	private static String currentDirectoryString;

	private static final int AUTHENTICATION_FAILED = 0xC000006D;
	// MIME type constants for file types supported by this app natively...
	private static final int MIME_FOLDER = 10;
	private static final int MIME_GENERIC_FILE = 20;
	private static final int MIME_MOVIE_FILE = 30;
	private static final int MIME_MUSIC_FILE = 40;
	private static final int MIME_TEXT_FILE = 50;
	private static final int MIME_PHOTO_FILE = 60;
	private static final int MIME_ZIP_FILE = 70;
	private static final int MIME_PARTITION = 80;

	static
	{
		initializeCupcakeInterface();
	}

	private Handler handler;
	private Context context;
	private MimeTypes mMimeTypes;
	private String mSdCardPath;
	private boolean mWriteableOnly;
	private boolean mDirectoriesOnly;
	private long operationStartTime;
	public boolean cancel;

	public DirectoryScanner_ODD(SmbFile directory, Context context, Handler handler,
			MimeTypes mimeTypes, String sdCardPath, boolean writeableOnly, boolean directoriesOnly)
	{
		super("Directory Scanner");
		// Static, so every scanner shares this value and the most recently constructed one decides
		// which directory run() lists.
		currentDirectoryString = directory.getPath() + "/";
		clearData();
		this.context = context;
		this.handler = handler;
		mMimeTypes = mimeTypes;
		mSdCardPath = sdCardPath;
		mWriteableOnly = writeableOnly;
		mDirectoriesOnly = directoriesOnly;
	}

	private void clearData()
	{
		// Drop the references to the Context, the MIME types and the
		// Handler so they are not held by this thread any longer.
		this.context = null;
		this.mMimeTypes = null;
		this.handler = null;
	}

	@Override
	public void run()
	{
		SmbFile[] files;
		Log.v(TAG, "Scanning directory " + currentDirectoryString);
		
		// Start from an empty array so that a failed listing (bad URL or SMB error) still produces
		// an empty result and sends message 500.
		files = new SmbFile[0];
		
		try
		{
			SmbFile directory = new SmbFile(currentDirectoryString, Globals.auth);
			files = directory.listFiles();
			
			// An empty listing is retried once after the server root has been listed; the root
			// listing itself is discarded.
			if(files.length == 0){
				// List the server root, then list the directory again.
				files = new SmbFile("smb://"+ Globals.mServerIP + "/", Globals.auth).listFiles();
				files = new SmbFile[0];
				files = directory.listFiles();
			}
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch(SmbException e)
		{
			// Only an authentication failure is reported, as message 499 with no object. Other SMB
			// errors fall through, and the scan then sends an empty result.
			if(AUTHENTICATION_FAILED == e.getNtStatus())
			{
				// Authentication failed
				Message msg = handler.obtainMessage(499);
				msg.obj = null;
				msg.sendToTarget();
				
			}
		}

		// The first cancel check comes before any icons are loaded, so an aborted scan skips that
		// work.
		if (cancel)
		{
			Log.v(TAG, "Scan aborted");
			clearData();
			return;
		}

		int totalCount;

		// A null listing is treated like an empty one: count 0 and empty lists.
		if (files == null)
		{
			Log.v(TAG, "Returned null - inaccessible directory?");
			totalCount = 0;
		}
		else
		{
			totalCount = files.length;
		}

		// The progress clock starts after the listing, so time spent listing does not count toward
		// the one-second delay in updateProgress.
		operationStartTime = SystemClock.uptimeMillis();

		Log.v(TAG, "Counting files... (total count=" + totalCount + ")");
		// This will hold the sorted entries ultimately contained in the
		// DirectoryContents
		// object which we pass back to the main thread.
		List<IconifiedText> listDir = new ArrayList<IconifiedText>(totalCount);
		List<IconifiedText> listFile = new ArrayList<IconifiedText>(totalCount);
		int progress = 0;
		boolean noMedia = false;
		// This will be re-used to hold each entry we create
		IconifiedText newEntry;
		// Each icon is loaded once and shared by every entry that uses it.
		Drawable folderIcon = this.context.getResources().getDrawable(
				R.drawable.fileicon_folder);
		Drawable genericFileIcon = this.context.getResources().getDrawable(
				R.drawable.fileicon_generalfile);
        Drawable movieIcon = this.context.getResources().getDrawable(
                R.drawable.fileicon_movie);
        Drawable musicIcon = this.context.getResources().getDrawable(
                R.drawable.fileicon_music);
        Drawable textIcon = this.context.getResources().getDrawable(
                R.drawable.fileicon_text);
        Drawable photoIcon = this.context.getResources().getDrawable(
                R.drawable.fileicon_photo);
        Drawable zipIcon = this.context.getResources().getDrawable(
                R.drawable.fileicon_zip);
        Drawable partitionIcon = this.context.getResources().getDrawable(
                R.drawable.fileicon_device);
        
		if (files != null)
		{
			// There will be one container for Files and one container for
			// Directories in our DirectoryContents object.
			for (SmbFile file : files)
			{
				if (cancel)
				{
					Log.v(TAG, "Scan aborted while checking files");
					clearData();
					return;
				}
				progress++;
				updateProgress(progress, totalCount);

				try
				{
					if (file.isDirectory())
					{
						String subtext = "";
						Drawable drawable = folderIcon;

						// "Volume..." folders directly under USB_STORAGE are partitions
						if(file.getName().length() > 6 && file.getName().length() < 9 && file.getParent().equals("smb://"+Globals.mServerIP+"/USB_STORAGE/")){
							if(file.getName().substring(0, 6).equals("Volume")){
								drawable = partitionIcon;
								subtext = "Partition";
							}
							
						}
						// Create an entry (name without the trailing slash, subtext and icon)
						// and put it in the dir container.
						newEntry = new IconifiedText(file.getName().substring(0, file.getName().length() - 1), subtext,
								drawable);
						listDir.add(newEntry);
					}
					else
					{
						Drawable drawable = null;
						final String name = file.getName();
						// Any file named .nomedia, in any letter case, sets the flag. The file
						// itself is still listed.
						if (!noMedia && name.equalsIgnoreCase(".nomedia"))
						{
							noMedia = true;
						}
						// A null MIME type maps to code 0 and gets the generic icon.
						final String mimetype = mMimeTypes.getMimeType(name);
						final int fileType = getFileTypeForMimetype(mimetype); // get MIME type supported in this app
						if(fileType == MIME_MOVIE_FILE){
							drawable = movieIcon;
						}else if(fileType == MIME_MUSIC_FILE){
							drawable = musicIcon;
						}else if(fileType == MIME_TEXT_FILE){
							drawable = textIcon;
						}else if(fileType == MIME_PHOTO_FILE){
							drawable = photoIcon;
						}else if(fileType == MIME_ZIP_FILE){
							drawable = zipIcon;
						}else if(fileType == 0){
							drawable = genericFileIcon;
						}
						String formattedSize;
						try {
							// formatFileSizeMethod stays null if the reflective lookup failed. The
							// invoke call then throws, and the fallback below is used.
							formattedSize = (String) formatFileSizeMethod.invoke(null, context, file.length());
						} catch (Exception e) {
							// Integer division truncates: 1500 bytes gives "1 KB" and 500 bytes
							// gives "0 KB".
							formattedSize = Long.toString(file.length()/1024);
							formattedSize += " KB";
						}
						// If the user has elected to view directories only, skip this file
						if (!mDirectoriesOnly)
						{
							newEntry = new IconifiedText(file.getName(), formattedSize, drawable);
							listFile.add(newEntry);
						}
					}
				}
				catch (SmbException e)
				{
					// A failing entry is skipped and the scan carries on with the next file.
					e.printStackTrace();
				}
			}
		}

		Log.v(TAG, "Sorting results...");
		// Sort both of the containers by text
		Collections.sort(listDir);
		Collections.sort(listFile);

		// If the user cancelled the operation, exit now without sending
		// the list back to the main thread
		if (cancel)
		{
			clearData();
			return;
		}

		Log.v(TAG, "Sending data back to main thread");
		DirectoryContents contents = new DirectoryContents();
		contents.listDir = listDir;
		contents.listFile = listFile;
		contents.noMedia = noMedia;
		// Send the sorted list back to the UI thread by way of the Handler
		Message msg = handler.obtainMessage(500);
		msg.obj = contents;
		msg.sendToTarget();

		clearData();
	}

	/**
	 * Send a progress update to the main thread, at most once every
	 * PROGRESS_STEPS files and only after the scan has run for at least
	 * one second.
	 * 
	 * @param progress
	 *            number of files processed so far
	 * @param totalCount
	 *            total number of files to process
	 */
	private void updateProgress(int progress, int totalCount)
	{
		// With PROGRESS_STEPS at 50, updates can go out only at files 50, 100, 150 and so on. Each
		// one is sent only if at least 1000 ms have passed since operationStartTime.
		if ((progress % PROGRESS_STEPS == 0))
		{
			long curTime = SystemClock.uptimeMillis();

			// Only update the progress bar after
			// we've taken at least 1 second to index...
			if (curTime - operationStartTime >= 1000)
			{
				Message msg = handler.obtainMessage(501);
				msg.arg1 = progress;
				msg.arg2 = totalCount;
				msg.sendToTarget();
			}
		}
	}

	/**
	 * Attempt to retrieve a drawable for the given mimetype
	 * 
	 * @param mimetype
	 *            The mimetype
	 * @return The drawable
	 */
	Drawable getDrawableForMimetype(SmbFile file, String mimetype)
	{
		Drawable d = null;
		if (mimetype != null)
		{
			PackageManager pm = context.getPackageManager();
			Uri uri = SmbFileUtils.getUri(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, mimetype);
			List<ResolveInfo> lri = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (lri != null && lri.size() > 0)
			{
				// Returns null when mimetype is null or no activity can view the file.
				int index = lri.size() - 1; // pick the last one
				ResolveInfo ri = lri.get(index);
				d = ri.loadIcon(pm);
			}
		}
		return d;
	}
	
	/**
	 * Map the given mimetype to one of the file type codes of this App
	 * 
	 * @param mimetype
	 *            The mimetype
	 * @return The file type code, or 0 for other files
	 */
	int getFileTypeForMimetype(String mimetype)
	{
		int result = 0;
		if (mimetype != null)
		{
			// Checks are substring matches in this order, so the first match wins. For example,
			// "video/mp4" gives MIME_MOVIE_FILE and "application/zip" gives MIME_ZIP_FILE.
			if (mimetype.contains("video") || mimetype.contains("x-koan")){
				result = MIME_MOVIE_FILE;
			}
			else if (mimetype.contains("audio")) {
				result = MIME_MUSIC_FILE;
			}
			else if (mimetype.contains("text") || mimetype.contains("msword") || mimetype.contains("pdf")
						|| mimetype.contains("excel") || mimetype.contains("powerpoint")
						|| mimetype.contains("officedocument") ){
				result = MIME_TEXT_FILE;
			}
			else if (mimetype.contains("image")){
				result = MIME_PHOTO_FILE;
			}
			else if (mimetype.contains("zip")){
				result = MIME_ZIP_FILE;
			}
		}
		return result;
	}

	private static void initializeCupcakeInterface()
	{
		try
		{
			// Any lookup failure is swallowed and leaves formatFileSizeMethod null; run() falls
			// back to a plain KB figure.
			Class formatterClass = Class.forName("android.text.format.Formatter");
			formatFileSizeMethod = formatterClass.getMethod("formatFileSize", new Class[] { Context.class, long.class });
		}
		catch (Exception nfe)
		{
		}
	}
}
