/*
 * Finds audio or video files under external storage and fills in each file's tags, duration and
 * thumbnail, reporting progress to a listener. doInBackground sets how many items the list already
 * holds, starts a worker thread, then walks the storage tree itself, appending matches and
 * releasing one `semaphore` permit per file. The worker (fullUpdate for audio, fullVideoUpdate
 * otherwise) first reprocesses the items that were already there, then takes one permit per new
 * file. `stopDownload` is held while each item is processed, so tryLock and tryUnLock can pause
 * and resume that work. The setters must supply the media list, the file type and, for audio, the
 * album, artist and genre lists before execute.
 */
package com.android.prodvd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.android.prodvd.adapters.ThumbnailAdapter;
import com.android.prodvd.interfaces.SearchFileManagerLitsener;
import com.android.prodvd.utils.Comparators;
import com.android.prodvd.utils.LogManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

import junit.framework.Assert;

/**
 * An AsyncTask whose background step only runs the directory search; the tag and thumbnail work
 * runs on a separate plain thread that can keep going after onPostExecute has fired.
 */
public class ProDVD_FileSearch extends AsyncTask<Void, Void, Void> {


    /**
     * Listener that gets updateFileManager on each progress publish and SearchFileManagerFinish
     * when the search step ends; it may be null.
     */
    SearchFileManagerLitsener m_updManagar;
    /**
     * Decode options shared by every instance; setFileType configures them once, while
     * inTempStorage is still null, and destroy clears them.
     */
    public static BitmapFactory.Options bitmapFactory = new BitmapFactory.Options();
    /**
     * Static scratch slots reset before each audio tag read; index 0 holds the title, 1 the
     * artist, 2 the album and 3 the genre.
     */
    public static String infos[] = new String[5];
    /**
     * Static numeric scratch for the audio tag reader; index 2 receives the duration and index 3
     * the byte length of embedded artwork left in buffer.
     */
    public static int fields[] = new int[5];
    /**
     * Receives embedded artwork bytes from the tag reader; allocated at 3145728 bytes (3 MiB) by
     * setFileType for audio.
     */
    public static byte[] buffer = null;
    public static final String unknown = "<unknown>";
    /**
     * Lowercase extensions including the dot; setFileType keeps them sorted because searchFile
     * uses binary search on them.
     */
    String filesExtension[];
    List<String> foldersList;
    List<ItemMediaInfo> mediaAllFiles;
    int fileType = 0;
    /**
     * One-permit lock held by the worker for the whole of each item; tryLock takes it from another
     * thread to pause the worker between items.
     */
    Semaphore stopDownload;
    /**
     * Counts files found but not yet taken by the worker; doInBackground adds one more permit once
     * the search ends.
     */
    Semaphore semaphore;
    /**
     * True whenever no worker is running; tryLock, tryUnLock and NeedExit() only act while it is
     * false.
     */
    boolean downloadFinish = true;
    /**
     * Set when the directory walk is over; the worker then stops once the permits left show every
     * new file has been handled.
     */
    boolean isFinish = false;
    boolean NeedExit = false;
    /**
     * Size of the media list when the search began; items below this index came from an earlier
     * run and are rechecked in the worker's first loop.
     */
    private int CheckPosition = 0;
    int errortype = 0;
    boolean isInOut = true;
    /**
     * Ensures item 0 is marked as loading only once per run, when the search has found its first
     * file.
     */
    boolean isShowFirstBitmapLoading =  false;
    /**
     * Album, artist and genre lists shared with the caller; only the audio path reads or extends
     * them.
     */
    List<AlbumItem> albums;
    List<String> artists;
    List<String> genres;

    public void setOnUpdateFileManager(SearchFileManagerLitsener l) {
        m_updManagar = l;
    }

    /**
     * Audio worker with two phases: it walks the items that were in the list before the search,
     * then follows the search by taking one semaphore permit per appended file. Each item is read
     * into the static infos and fields, added to the artist, genre and album lists, and gets cover
     * art from its album or from embedded bytes. The list is sorted and published at the end
     * unless NeedExit stopped it.
     */
    private void fullUpdate() {
        stopDownload = new Semaphore(1);
        // Orders albums by trimmed name; a null or blank first argument always compares as
        // smaller. The list is sorted with it before each binary search.
        Comparator<AlbumItem> m_alComparator = new Comparator<AlbumItem>() {
            @Override
            public int compare(AlbumItem object1, AlbumItem object2) {
                if (object1 == null || object1.getAlbumName().trim().equals("")) {
                    return -1;
                }
                return object1.getAlbumName().trim().equals(object2.getAlbumName()
                        .trim()) ? 0 : object1.getAlbumName().trim()
                        .compareTo(object2.getAlbumName().trim());
            }

        };

        int Index = 0;
        boolean bb = true;
        albumIndex = 0;

        // First phase: only pre-existing items, so every index here is below the search's starting
        // size; new files are left to the permit loop.
        while (CheckPosition > Index && mediaAllFiles.size() > Index && !NeedExit) {

            // Items finished on an earlier run are skipped without taking the lock.
            if (mediaAllFiles.get(Index).isCreated) {

                LogManager .writeDebug("Check");
                Index++;
                continue;
            }
            try {
                // Holding this for the item lets tryLock pause the worker between files rather
                // than in the middle of one.
                stopDownload.acquire(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Clearing the shared scratch stops values from the last file from leaking into this
            // one if the tag read fills only part of it.
            fields[0] = 0;
            fields[1] = 0;
            fields[2] = 0;
            fields[3] = 0;
            fields[4] = 0;
            infos[0] = "";
            infos[1] = "";
            infos[2] = "";
            infos[3] = "";
            infos[4] = "";
            // Progress is published after this item only when this check was true for it.
            isInOut = ThumbnailAdapter.isMediaObj(mediaAllFiles.get(Index));
            // Fills infos, fields and buffer for the file; a negative result marks a failed read,
            // and its duration is then forced to 0.
            errortype = pfplayer.getWrapperObj().WrapperGetAudioTagInfo(
                    mediaAllFiles.get(Index).fullPath, infos, fields, buffer, 0);
            if (errortype < 0) {
                fields[2] = 0;
                LogManager .writeDebug("-----------------------AFTER  ------- " + errortype);

            }
            // For pre-existing items the values already stored on the item replace the tag values
            // in infos; the second phase does the reverse.
            if (!mediaAllFiles.get(Index).displayName.trim().equals("")) {
                infos[0] = mediaAllFiles.get(Index).displayName;

            }
            infos[2] = mediaAllFiles.get(Index).albumName;
            mediaAllFiles.get(Index).duration = fields[2];
            infos[1] = mediaAllFiles.get(Index).artist;
            infos[3] = mediaAllFiles.get(Index).genre;
            // Blank artist, album or genre becomes "<unknown>", so all such tracks share one list
            // entry.
            if (infos[1].trim().equals("")) {
                infos[1] = unknown;
            }
            if (infos[2].trim().equals("")) {
                infos[2] = unknown;
            }
            if (infos[3].trim().equals("")) {
                infos[3] = unknown;
            }

            // Linear searches keep the artist and genre lists free of duplicates.
            if (artists.indexOf(infos[1]) < 0) {
                artists.add(infos[1]);
            }
            if (genres.indexOf(infos[3]) < 0) {
                genres.add(infos[3]);
            }

            mediaAllFiles.get(Index).isLoading =  false;

            AlbumItem m_item = new AlbumItem();
            m_item.setAlbumName(infos[2]);
            m_item.setBitmap(mediaAllFiles.get(Index).bmp);
            // Re-sorting each time keeps the binary search valid, as albums were appended at the
            // end on earlier items.
            Collections.sort(albums, m_alComparator);
            albumIndex = Collections.binarySearch(albums, m_item,
                    m_alComparator);
            // When the album is missing, binarySearch returns a negative value and the new entry
            // goes at the end, e.g. with 4 albums it is added at index 4, which later receives the
            // decoded cover.
            if (albumIndex < 0) {
                albumIndex = albums.size();
                albums.add(m_item);
            } else {
                // A cover already decoded for this album is reused, so the embedded artwork is
                // decoded once per album.
                if (albums.get(albumIndex).getBitmap() != null) {

                    mediaAllFiles.get(Index).bmp = albums.get(albumIndex)
                            .getBitmap();
                }

            }



            try {
                // Tracks under "<unknown>" are not given a shared cover, so each decodes its own
                // if it has one.
                if (infos[2].equals(unknown))
                    mediaAllFiles.get(Index).bmp = null;
                // Decoding happens only when no cover was reused, the tag read succeeded and it
                // left a nonzero artwork length in fields[3].
                if (mediaAllFiles.get(Index).bmp == null && errortype >= 0 && fields[3] > 0) {
                    mediaAllFiles.get(Index).bmp = BitmapFactory.decodeByteArray(
                            buffer, 0, fields[3], bitmapFactory);
                    // large embedded artwork is halved to save memory
                    if (fields[3] > 65535) {
                        LogManager .writeDebug("--------------------___RESIZE IMAGE _________________________");
                        mediaAllFiles.get(Index).bmp = Bitmap.createScaledBitmap(mediaAllFiles.get(Index).bmp,
                                mediaAllFiles.get(Index).bmp.getWidth() / 2, mediaAllFiles.get(Index).bmp.getHeight() / 2, false);

                    }
                    // The decoded cover is stored on the album so later tracks of that album reuse
                    // it.
                    albums.get(albumIndex).setBitmap(
                            mediaAllFiles.get(Index).bmp);
                }

            } catch (OutOfMemoryError ex) {
                // A cover too large for memory is skipped, and the item keeps whatever bitmap it
                // had, possibly null.
                System.gc();
                ex.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }

            // The item is marked done before the lock is released, so a resumed or later run skips
            // it.
            mediaAllFiles.get(Index).isCreated = true;
            stopDownload.release(1);
            if (NeedExit)
                break;
            Index++;
            // isLoading marks the item being worked on next, which lets the adapter show a loading
            // state for it.
            if(Index<mediaAllFiles.size())
            	mediaAllFiles.get(Index).isLoading = true;

            if (isInOut) {

                publishProgress();
            }
        }
        // Exiting here leaves downloadFinish true, after which tryLock, tryUnLock and NeedExit()
        // no longer act.
        if (NeedExit) {
            synchronized (this) {
                downloadFinish = true;

                return;
            }
        }

        // If the search already ended with no new files beyond those handled, the permit loop is
        // skipped and the list is sorted and published at once.
        if (isFinish && Index >= mediaAllFiles.size()) {
            if (!NeedExit) {

                Collections.sort(mediaAllFiles,
                        Comparators.MediaItemsOptionsComparable);
                publishProgress();
            }
            synchronized (this) {
                downloadFinish = true;

                return;
            }

        }

        // Second phase: one permit is taken per file appended by searchFile, and the wait blocks
        // until the search adds the next one.
        while (bb) {

            try {

                semaphore.acquire(1);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // doInBackground adds one extra permit after the walk, so when that one is taken last
            // nothing remains; e.g. 0 new files gives 1 permit, and after taking it 0 are left, so
            // the loop ends.
            if (isFinish && (semaphore.availablePermits() == 0))
                break;
            else if (NeedExit)
                break;
            try {
                stopDownload.acquire(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Guards against reading past the list when the search is over and every appended item
            // has been handled.
            if (isFinish && Index >= mediaAllFiles.size()) {
                stopDownload.release(1);
                break;
            }

            // An item already created is passed over and its permit is consumed without redoing
            // it.
            if (mediaAllFiles.get(Index).isCreated) {
                stopDownload.release(1);
                Index++;
                continue;
            }

            fields[0] = 0;
            fields[1] = 0;
            fields[2] = 0;
            fields[3] = 0;
            fields[4] = 0;
            infos[0] = "";
            infos[1] = "";
            infos[2] = "";
            infos[3] = "";
            infos[4] = "";
            isInOut = ThumbnailAdapter.isMediaObj(mediaAllFiles.get(Index));
            // fields[4] was just cleared, so the last argument is 0 as in the first phase.
            errortype = pfplayer.getWrapperObj().WrapperGetAudioTagInfo(
                    mediaAllFiles.get(Index).fullPath, infos, fields, buffer,
                    fields[4]);
            if (errortype < 0)
                fields[2] = 0;
            LogManager.writeDebug("-----------------------AFTER " + mediaAllFiles.get(Index).displayName + " value "
                    + errortype);
            // For new files the tag title replaces the file name only when it is not blank.
            if (!infos[0].trim().equals("")) {
                mediaAllFiles.get(Index).displayName = infos[0];

            }
            // The item stores the raw tag values, blank ones included; "<unknown>" is applied only
            // to the copies used for the lists.
            mediaAllFiles.get(Index).albumName = infos[2];
            mediaAllFiles.get(Index).duration = fields[2];
            mediaAllFiles.get(Index).artist = infos[1];
            mediaAllFiles.get(Index).genre = infos[3];
            if (infos[1].trim().equals("")) {
                infos[1] = unknown;
            }
            if (infos[2].trim().equals("")) {
                infos[2] = unknown;
            }
            if (infos[3].trim().equals("")) {
                infos[3] = unknown;
            }

            AlbumItem m_item = new AlbumItem();
            m_item.setAlbumName(infos[2]);
            m_item.setBitmap(mediaAllFiles.get(Index).bmp);
            Collections.sort(albums, m_alComparator);
            albumIndex = Collections.binarySearch(albums, m_item,
                    m_alComparator);
            if (albumIndex < 0) {
                albumIndex = albums.size();
                albums.add(m_item);
            } else {
				if (albums.get(albumIndex).getBitmap() != null) {
					mediaAllFiles.get(Index).bmp = albums.get(albumIndex)
							.getBitmap();
				}

			}
			if (artists.indexOf(infos[1]) < 0) {
				artists.add(infos[1]);
			}
			if (genres.indexOf(infos[3]) < 0) {
				genres.add(infos[3]);
			}
			try {
				// As in the first pass, tracks under "<unknown>" never reuse its cover.
				if (infos[2].equals(unknown))
					mediaAllFiles.get(Index).bmp = null;
				if (mediaAllFiles.get(Index).bmp == null && errortype >= 0
						&& fields[3] > 0) {
					mediaAllFiles.get(Index).bmp = BitmapFactory
							.decodeByteArray(buffer, 0, fields[3],
									bitmapFactory);
					if (fields[3] > 65535) {
						LogManager
								.writeDebug("--------------------___RESIZE IMAGE _________________________");
						mediaAllFiles.get(Index).bmp = Bitmap
								.createScaledBitmap(mediaAllFiles.get(Index).bmp,
										mediaAllFiles.get(Index).bmp.getWidth()
												/ 2,
										mediaAllFiles.get(Index).bmp.getHeight()
												/ 2, false);

					}
					albums.get(albumIndex).setBitmap(
							mediaAllFiles.get(Index).bmp);
				}

            } catch (OutOfMemoryError ex) {
                System.gc();
                ex.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }
            // Unlike the first phase, isLoading is cleared only after the item is fully done.
            mediaAllFiles.get(Index).isCreated = true;
            mediaAllFiles.get(Index).isLoading =  false;
            stopDownload.release(1);

            if (NeedExit)
                break;

            Index++;
            if(Index<mediaAllFiles.size())
            	mediaAllFiles.get(Index).isLoading =  true ;
            if (isInOut)
                publishProgress();

            // Stops once the search is over and at most the extra permit is left; e.g. 3 files
            // give 4 permits, and after the third item 1 remains, so the loop ends.
            if (isFinish && (semaphore.availablePermits() <= 1))
                break;

        }

        // bb is never cleared, so this sort and publish run whenever the loop ended without
        // NeedExit.
        if (bb && !NeedExit) {
            Collections.sort(mediaAllFiles,
                    Comparators.MediaItemsOptionsComparable);
            publishProgress();
        }
        LogManager .writeDebug("-------------EXIT--------------");
        synchronized (this) {
            downloadFinish = true;

            return;
        }
    }

    /**
     * Video worker with the same two phases as fullUpdate, but each item gets a fresh 104x78
     * RGB_565 bitmap that WrapperGetVideoTagInfo draws into, along with the duration. Pre-existing
     * items are redone only when their saved image file is missing or cannot be decoded.
     */
    private void fullVideoUpdate() {
        stopDownload = new Semaphore(1);
        downloadFinish = false;
        int Index = 0;
        boolean bb = true;
        // info passes the wanted thumbnail width and height to the native reader; fields receives
        // the duration in index 1.
        final int info[] = new int[7];
        final long[] fields = new long[2];
        // thumbnail size 104x78
        info[0] = 104;
        info[1] = 78;
        info[3] = 0;
        info[6] = 0;

        while (CheckPosition > Index && mediaAllFiles.size() > Index && !NeedExit) {

            // A created item is skipped only when its imagePath still decodes to a bitmap;
            // otherwise it falls through and is rebuilt.
            if (mediaAllFiles.get(Index).isCreated) {
                try {
                    File f = new File(mediaAllFiles.get(Index).imagePath);
                    if (f != null && f.exists()) {
                        if (BitmapFactory.decodeFile(f.getAbsolutePath()) != null) {
                            LogManager .writeDebug("#####################has Bitmap  Hello ==="
                                    + mediaAllFiles.get(Index).imagePath);
                            Index++;
                            continue;
                        }
                    }
                    LogManager .writeDebug("#####################" + " has no Bitmap  ");

                } catch (OutOfMemoryError ex) {
                    System.gc();
                    ex.printStackTrace();
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
            // Duration slot cleared so a failed read cannot carry over the previous file's length.
            fields[1] = 0;
            try {
                stopDownload.acquire(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            isInOut = ThumbnailAdapter.isMediaObj(mediaAllFiles.get(Index));
            Assert.assertNotNull("mediaAllFiles is NUll", mediaAllFiles);
            // The reader draws into this bitmap; its size must match info[0] and info[1].
            mediaAllFiles.get(Index).bmp = Bitmap.createBitmap(104,
                    78, Bitmap.Config.RGB_565);
            errortype = pfplayer.getWrapperObj().WrapperGetVideoTagInfo(
                    mediaAllFiles.get(Index).fullPath, info, fields, mediaAllFiles.get(Index).bmp);
            mediaAllFiles.get(Index).duration = fields[1];
            mediaAllFiles.get(Index).isCreated = true;
            mediaAllFiles.get(Index).isLoading = false;
            // On a failed read the thumbnail is dropped.
            if (errortype < 0) {
                fields[1] = 0;
                mediaAllFiles.get(Index).bmp = null;
            }
            Index++;

            // The next item is flagged as loading only when it still needs work.
            if(Index<mediaAllFiles.size())
            	if(!mediaAllFiles.get(Index).isCreated)
            		mediaAllFiles.get(Index).isLoading =  true ;
            stopDownload.release(1);
            if (isInOut)
                publishProgress();

        }
        if (NeedExit) {
            synchronized (this) {
                downloadFinish = true;
                return;
            }

        }
        if (isFinish && Index >= mediaAllFiles.size()) {
            if (!NeedExit) {
                Collections.sort(mediaAllFiles, Comparators.MediaItemsOptionsComparable);
                publishProgress();
            }
            synchronized (this) {
                downloadFinish = true;
                return;
            }

        }
        // Permit loop for new video files, with the same one-permit-per-file count as the audio
        // path.
        while (bb) {
            try {
                // With no semaphore yet the thread sleeps 100 ms and tries again.
                if (semaphore != null)
                    semaphore.acquire(1);
                else {
                    try {
                        Thread.sleep(100);
                        continue;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        continue;
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                continue;
            }

            if (NeedExit)
                break;
            try {
                stopDownload.acquire(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Taking the final permit and finding none left means every appended file has been
            // handled.
            if (isFinish && (semaphore.availablePermits() == 0))
                break;
            LogManager .writeDebug("  Start Index " + Index);

            isInOut = ThumbnailAdapter.isMediaObj(mediaAllFiles.get(Index));
            mediaAllFiles.get(Index).bmp = Bitmap.createBitmap(104,
                    78, Bitmap.Config.RGB_565);
            LogManager .writeDebug("#####################Start Bitmap Extra File Path "
                    + mediaAllFiles.get(Index).fullPath);
            Date m_start_d = new Date();
            LogManager .writeDebug("#####################start DateTime" + m_start_d.toLocaleString());

            // Times each extraction so its cost shows in the debug log.
            errortype = pfplayer.getWrapperObj().WrapperGetVideoTagInfo(
                    mediaAllFiles.get(Index).fullPath, info, fields, mediaAllFiles.get(Index).bmp);

            if (errortype < 0) {
                fields[1] = 0;
                mediaAllFiles.get(Index).bmp = null;
            }

            mediaAllFiles.get(Index).duration = fields[1];
            mediaAllFiles.get(Index).isCreated = true;
            mediaAllFiles.get(Index).isLoading = false;
            Date m_end_d = new Date();
            LogManager .writeDebug("#####################End Bitmap Extra end DateTime "
                    + m_end_d.toLocaleString() + "   elapsed time is "
                    + (m_end_d.getTime() - m_start_d.getTime()));
            Index++;

            if(Index<mediaAllFiles.size())
            	if(!mediaAllFiles.get(Index).isCreated)
            		mediaAllFiles.get(Index).isLoading =  true ;
            stopDownload.release(1);

            if (NeedExit)
                break;

            if (isInOut) {
                publishProgress();
            }
            // Same exit test as the audio path: done once only the extra permit is left.
            if (isFinish && (semaphore.availablePermits() <= 1))
                break;

        }

        // The list is sorted and published unless the run was told to exit.
        if (!NeedExit) {
            Collections.sort(mediaAllFiles, Comparators.MediaItemsOptionsComparable);
            publishProgress();
        }

        synchronized (this) {
            downloadFinish = true;

        }
        LogManager .writeDebug("#####################" + "            Complate Bitmap Extra              ");

    }

    /**
     * Recursive walk that skips hidden entries, keeps files whose lowercase extension is in
     * filesExtension, appends each to the media list and releases one semaphore permit for the
     * worker. Files already present from an earlier run are not added twice.
     */
    private void searchFile(File m_Path) {
        if (NeedExit || m_Path == null) {
            return;
        }
        // listFiles gives null for unreadable folders, which are then skipped.
        final File[] filesAndDirs = m_Path.listFiles();
        int extendIndex = 0;
        String m_displayName = "";
        if (filesAndDirs == null) {
            return;
        }

        for (final File file : filesAndDirs) {

            if (file.isHidden()) {
                continue;
            }
            if (file.isDirectory()) {
                try {
                    searchFile(file);
                    if (NeedExit)
                        return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                if (NeedExit)
                    return;
                m_displayName = file.getName();
                // Names with no dot are skipped; the extension kept includes the dot, e.g.
                // "Song.MP3" gives ".mp3".
                extendIndex = m_displayName.lastIndexOf(".");
                if (extendIndex < 0) {
                    continue;
                }
                String m_Ext = m_displayName.substring(extendIndex)
                        .toLowerCase();
                // Binary search is valid only because setFileType sorted the array.
                if (Arrays.binarySearch(filesExtension, m_Ext) < 0) {
                    continue;
                }
                ItemMediaInfo bMediaInfo = new ItemMediaInfo();
                // The path is built with "/" between the folder and the file name.
                bMediaInfo.fullPath = m_Path.getPath() + "/" + m_displayName;
                bMediaInfo.displayName = m_displayName;
                boolean isCheckExists = false;
                // A folder seen before, on this run or through the list passed in, causes a check
                // for this file among the pre-existing items.
                if (foldersList != null) {
                    if (foldersList.indexOf(m_Path.getPath()) < 0) {
                        foldersList.add(m_Path.getPath());
                    } else {
                        isCheckExists = true;
                    }
                }
                if (isCheckExists) {

                    isCheckExists = false;
                    // Only items below CheckPosition are compared, by path prefix; a match means
                    // the file was listed before and is not added again.
                    for (int i = 0; i < mediaAllFiles.size(); i++) {

                        if (i >= CheckPosition)
                            break;
                        if (mediaAllFiles.get(i).fullPath
                                .startsWith(bMediaInfo.fullPath)) {
                            isCheckExists = true;
                            bMediaInfo = null;
                            break;
                        }
                    }
                    if (isCheckExists)
                        continue;

                }
                // Progress is published for each of the first few files so the view fills before
                // the worker catches up.
                if (mediaAllFiles.size() < 3) {
                    if(!isShowFirstBitmapLoading && mediaAllFiles.size()==1){
                        isShowFirstBitmapLoading = true;
                        LogManager .writeDebug("#####################   helllo world  " + mediaAllFiles.size());
                        mediaAllFiles.get(0).isLoading = true;

                    }
                    publishProgress();


                }
                // Adding the item before the permit is released guarantees the worker never takes
                // a permit for an item not yet in the list.
                mediaAllFiles.add(bMediaInfo);
                semaphore.release(1);

            }
        }
    }

    public void setGenresList(List<String> list){
        this.genres = list;
    }

    public void SetTestAlbumAndArtistArray(List<String> artist,
                                           List<AlbumItem> album) {
        this.albums = album;
        this.artists = artist;

    }

    public void pushMediaList(List<ItemMediaInfo> list) {
        this.mediaAllFiles = list;

    }

    public void setFolderList(List<String> FolderList) {
        this.foldersList = FolderList;
    }

    /**
     * Chooses the audio or video extension list; for audio it also allocates the static artwork
     * buffer and decode temp storage once, while inTempStorage is null.
     */
    public void setFileType(int type) {
        this.fileType = type;
        if (type == 0) {
            filesExtension = new String[]{".mp3", ".aac", ".ac3",
                    ".aiff", ".ape", ".au", ".flac", ".m4a", ".mid",
                    ".mp2", ".ogg", ".ra", ".wav", ".wma", ".amr"};
            if (bitmapFactory.inTempStorage == null) {

                System.gc();

                // 3145728 bytes is 3 MiB for embedded artwork; the temp storage below is 1 MiB.
                buffer = new byte[3145728];
                bitmapFactory.inDither = false;
                bitmapFactory.inPurgeable = true;
                bitmapFactory.inInputShareable = true;
                bitmapFactory.inTempStorage = new byte[1048576];

            }
        }else{
            filesExtension = new String[]{".avi", ".mpg", ".m2ts", ".ts", ".mpegts", ".swf", ".mpeg", ".mp4", ".vob",
                    ".m4v", ".m1v", ".3gp", ".wmv", ".asf", ".divx", ".mkv", ".flv", ".tp", ".m2v", ".mov", ".xvid",
                    ".mts", ".rv", ".rmvb", ".drv-ms", ".dvr-ms", ".mpe"};
        }
        // Sorted so that searchFile can binary search the extensions.
        Arrays.sort(filesExtension);

    }

    /**
     * Pauses the worker without blocking the caller: a new thread waits for stopDownload and keeps
     * it, so the worker blocks at its next item.
     */
    public void tryLock() {
        LogManager .writeDebug("----------------Begin TryLock ");
        if (!downloadFinish && stopDownload != null) {
            Thread th = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        stopDownload.acquire(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            });
            th.start();
            LogManager .writeDebug("----------------End TryLock ");
        }

    }

    /**
     * Resumes the worker by returning the permit only when none is free, so repeated calls do not
     * add extra permits.
     */
    public void tryUnLock() {
        LogManager .writeDebug("----------------Begin TryUnLock ");
        if (!downloadFinish && stopDownload != null) {
            if (stopDownload.availablePermits() == 0)
                stopDownload.release(1);
            LogManager .writeDebug("----------------------End TryUnLock ");
        }

    }

    /**
     * Position in albums of the current item's album, set by the binary search or by the append.
     */
    private int albumIndex;

    @Override
    protected Void doInBackground(Void... params) {
        synchronized (this) {
            NeedExit = false;
            downloadFinish = false;
            isShowFirstBitmapLoading = false;
        }

        // mediaAllFiles must be set by pushMediaList first; its size here divides old items from
        // new ones.
        CheckPosition = mediaAllFiles.size();

        isFinish = false;
        // Starts at zero permits so the worker waits until searchFile adds a file.
        semaphore = new Semaphore(0);
        Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				if (fileType == 0) {
					fullUpdate();
				} else {
					fullVideoUpdate();
				}
			}
		});
        worker.start();

        Date m_start_d = new Date();
        LogManager .writeDebug("#####################" + "-----------Begin Search---------------------"
                + m_start_d.toLocaleString());

        searchFile(Environment.getExternalStorageDirectory());

        Date searchFinishTime = new Date();
        LogManager .writeDebug("#####################-----------End Search------------------"
                + searchFinishTime.toLocaleString()
                + "\nTime is     "
                + (searchFinishTime.getTime() - m_start_d.getTime()));
        LogManager .writeDebug("#####################-----------Video's count is ------------------"
                + mediaAllFiles.size());

        // isFinish is set before the extra permit is released, so a worker woken by it sees the
        // search as over.
        synchronized (this) {
            isFinish = true;

            semaphore.release(1);
            return null;
        }

    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (m_updManagar != null)
            m_updManagar.updateFileManager(0);
        super.onProgressUpdate(values);

    }

    /**
     * Asks the worker to stop after its current item; it has no effect once downloadFinish is
     * true.
     */
    public void NeedExit() {
        synchronized (this) {
            if (!downloadFinish)
                NeedExit = !downloadFinish;

        }
    }

    @Override
    protected void onCancelled() {

        super.onCancelled();
    }

    /**
     * Fires when the directory walk returns, which may be before the worker has finished its
     * items.
     */
    @Override
    protected void onPostExecute(Void result) {

        if (m_updManagar != null) {
            m_updManagar.SearchFileManagerFinish(0);

        }

        super.onPostExecute(result);
    }

    /**
     * Cancels the task, drops the shared buffers and wakes any blocked worker so that it can exit.
     */
    public void destroy() {
        try {
            cancel(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        LogManager.writeDebug("Begin Destroy into FileSearch ");
        bitmapFactory.inTempStorage = null;
        filesExtension = null;
        buffer = null;
        System.gc();
        // The exit flag is set first, so a worker woken below leaves its loop.
        NeedExit = true;
        // Releasing 10 permits frees a worker waiting on either semaphore so it sees NeedExit.
        if (stopDownload != null) {
            stopDownload.release(10);
            stopDownload = null;
        }
        if (semaphore != null) {
            semaphore.release(10);
            semaphore = null;
        }
        LogManager.writeDebug("End Destroy");
    }
}
