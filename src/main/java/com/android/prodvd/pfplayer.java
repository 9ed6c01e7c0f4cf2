/*
 * Gives Java access to the native player engine through one lazily created instance. Its native
 * methods cover file and DVD playback, DLNA servers, playlists, subtitles, tags and OpenGL
 * rendering. Most results come back as int codes, and extra values are written into array
 * arguments. The static initializer loads the native libraries when the class is first used,
 * picking Neon builds when the CPU reports NEON. Nested final classes group the integer codes
 * passed to and returned by these calls.
 */
package com.android.prodvd;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.SystemInfo;

public final class pfplayer {

	/**
	 * When DEBUG is true the CPU check is skipped, CPUSet stays empty and the plain library builds
	 * are loaded.
	 */
	public final static boolean DEBUG=false;

	/**
	 * The field is volatile so the double-checked locking in getWrapperObj sees a fully built
	 * instance.
	 */
	static volatile pfplayer wrapper = null;
	/**
	 * These are negative playback status values. Each one is distinct among the constants in this
	 * group.
	 */
	final static public int FILE_PAUSE = -6;
	final static public int FILE_STOP = -7;
	final static public int FILE_PAUSE_AND_STOP = -12;
	final static public int END_OF_FILE = -5;
	final static public int FILE_ABORT = -9;
	final static public int FILE_FORCE_POST = -10;
	final static public int FILE_SEEK = -11;
	final static public int INVALID_STATE = -15;

	/**
	 * The codes do not follow the percentages: 100% is 1, 50% is 2 and 25% is 3, with 0 for auto
	 * detection.
	 */
	final static public class SoftwareOptimization {

		private SoftwareOptimization() {
		}
		
		final static public int AUTO_DETECT = 0;
		final static public int _25_PERCENT = 3;
		final static public int _50_PERCENT = 2;
		final static public int _100_PERCENT = 1;

	}

	final static public class VideoState {

		private VideoState() {
		}

		final static public int DISABLE = 0;
		final static public int ENABLE = 1;

	}

	final static public class StreamMediaType {

		private StreamMediaType() {
		}

		final static public int VIDEO = 0;
		final static public int AUDIO = 1;
		final static public int MENU = 2;
		final static public int SUBTITLE = 3;
	}

	/**
	 * These are command codes for WrapperDLNAExecuteCommand. SELECT_PLATINUM_DVD is also passed as
	 * the connectionType of WrapperGetDVDServersCount and as the isRND argument of WrapperDVDInit.
	 */
	final static public class ExecuteCommand {

		private ExecuteCommand() {
		}

		final static public int SELECT_PLATINUM_DVD = 1;
		final static public int DLNA_SERVER_SCAN=5;
		final static public int GET_DVD_SERVERS_COUNT=6;
		final static public int SELECT_DVD_SERVER_PATH=7;
		final static public int GET_CURRENT_DVD_SERVER_NAME=8;
		
	}

	static int createPFPlayer=0;
	/**
	 * Double-checked locking: the lock is taken only while the instance is still null, and the
	 * second check stops two threads from each creating one.
	 */
	public static pfplayer getWrapperObj() {
		if (wrapper == null) {
			synchronized (pfplayer.class) {
				if (wrapper == null) {
					wrapper = new pfplayer();
				}
			}
		}
		return wrapper;
	}

	native void WrapperSetCallback(Object cbInformer, String methodName,
			String methodSignature);

	public native int WrapperResumeByBookMark(boolean playImmediately);

	native int WrapperGetPlaybackStatus(String StatusInfo);

	public native void WrapperSetDeviceInfo(int coreCount,
			int cpuMhz, int cpuType, int backgroundBuffering);

	native int WrapperSetEnvParams(String deviceModel, int enablePrefetching, String libraryPath);

	public native int WrapperSavePlaylist(String plName, Object[] arrPaths, 
			int count);
	
	public native int WrapperFillPlaylistsName(String[] arrNames,
			int count);

	public native int drawLastFrame();

	native int WrapperSetFilePath(String filePath, int engineMode, int softOptimization,
			int resolution, int forcePost);

	public native int WrapperPlay();

	native int WrapperTouchScreen(int x, int y, int viewWidth, int viewHeight);

	native int WrapperTouchMoveAround(int isTouch);

	native int WrapperTouchMove(int x, int y, int viewWidth, int viewHeight);

	public native int WrapperStop();

	native int WrapperSetManufacterName(String vendorName);

	public native int WrapperInit(int coreCount);

	public native int closeOpenGL(int playerState);

	public native int initOpenGL();

	public native int drawVideoFrame();

	public native int WrapperSetFastWorward(int count);

	public native int originalPas(int one, int two, int three, int forth);

	native int WrapperSanityCheck(String deviceModel, String libraryPath,
			Object bitmap);

	public native int WrapperGetVideoBuffer(Bitmap drawBitmap);

	public native int WrapperGetAudioBuffer(int[] sizes, byte[] bufferAudio);

	public native int WrapperGetSubtitleBuffer(Object arrTextInfo);

	public native int WrapperGetVideoAspectRatio(double aspectRatio[]);

	public native int WrapperPause();

	public native int WrapperCloseVobSubtitle();

	public native int WrapperCreateVobSubtitle(String idxPath, String subPath,
			long positionMs, int isDlna);

	public native int WrapperGetVobSubtitleResalution(int width_height[]);

	public native int WrapperGetFirstImage(int width, int height,
			boolean saveImage, Bitmap buff, long position[]);

	public native int WrapperGetAudioTagInfo(String audioFile,
			Object tags[], int fields[], byte[] coverBuffer,
			int isDlna);

	public native int WrapperGetVideoInfo(int videoInfo[]);

	public native int WrapperGetCurrentPositionInfo(long currPosition[]);

	public native int WrapperGetCodecInfo(int streamType, int streamIndex,
			int codecInfo[], Object codecName[]);

	public native int WrapperGetCodecTagParams(int paramId, int values[]);

	public native int WrapperGetStreamsInfo(int iChageStream, int actStrIndex[]);

	public native int WrapperGetMediaInfo(Object name[], int streamCounts[],
			int activeStreams[], long fileSize[]);

	public native int WrapperGetVideoTagInfo(String videoFile,
			int thumbnailSize[], long results[], Object thumbnail);

	public native int WrapperGetEncodingType(byte[] data, int length,
			Object encodingType[]);

	public native int WrapperGetVobSubtitlePicture(long positionMs,
			Object picture, long pts[], int displayMs[], int rect[]); 

	public native int WrapperGetPlaylistsCount();

	public native int WrapperGetPlaylistItemsCount(String plName);

	public native int WrapperDeletePlaylist(String plName);

	public native int WrapperFillPlaylistItemsName(String plName,
			Object[] arrNames, int count);

	public native int WrapperSeekPosition(long progress);

	/**
	 * ThreadCheckDvd passes a path of the form "/name/" here and treats a negative result as
	 * failure.
	 */
	public native int WrapperDVDInit(String fileOrFolderName, int isRND,
			int check_menu);

	public native int WrapperDVDSelectChapter(int chapterIdx);

	public native int WrapperDVDSelectTitle(int titleIdx);

	public native int WrapperDVDGetProviderName(Object volumeName[]);

	public native int WrapperDVDGetTitlesCount();

	public native int WrapperDVDGetCurrentTitleIndex();
	public native int WrapperDVDGetCurrentChapterIndex();
	public native int WrapperDVDGetChaptersCount(int titleIdx);

	public native int WrapperDVDGetStreamsCount(int streamType);

	public native int WrapperDVDSelectStream(int streamType, int index);

	public native int WrapperDVDFillStreamNames(int streamType, int count,
			Object streamsInfo[]);

	public native int WrapperDVDGetActiveStreamIndex(int streamType);

	public native int WrapperChangeStreams(int newStreamIdx, int streamType);

	public native int WrapperDVDGetDuration(int titleIdx);

	/**
	 * ThreadCheckDvd passes arrays of 2, 9 and 9 ints. The return value is then mapped to a result
	 * message, and -123 is handled apart from other negatives.
	 */
	public native int WrapperDVDCheckRegionCode(int inRegion[], int outRegion[],
			int outRCDeviceArray[]);

	public native int WrapperDVDChangeRegionCode(int RegionCode);

	native int WrapperDVDSetProgram(boolean isOriginalProgram);

	native int WrapperDVDMenuCall();
	
	native int WrapperDVDIsMenuShowing();

	/**
	 * ThreadCheckDvd treats a return of exactly 1 as corrupted media.
	 */
	native int WrapperIsMediaCorrupted();

	public native int WrapperDLNASelectServer(String uuid);

	public native int WrapperDLNASelectSubtitle(int index, String name,	Object[] subtitleUrl);

	/**
	 * The arguments array is both read and written. ThreadCheckDvd puts a UUID in slot 0 for
	 * SELECT_DVD_SERVER_PATH and reads a server name back from slot 0 after SELECT_PLATINUM_DVD.
	 */
	public native int WrapperDLNAExecuteCommand(int command, Object[] arguments, int connectionType);

	native int WrapperGetDVDServersCount(int connectionType);
	
	public native int WrapperDLNAUnload();

	public native int WrapperDLNALoad();

	native int WrapperGetCallbackEvent(int[] event);

	native int WrapperGetConnectionsCount();

	public native int WrapperIsBookMarkAvailable();

	public native int WrapperDLNAGetRealPath(Object[] realPath);

	public native int WrapperDLNAFillServerNames(Object[] arrNames,
			Object[] arrManufacturers, Object[] arrIps, Object[] arrUuids,
			int countServers);
	
	native int WrapperDLNAGetDVDServerNames(Object[] arrNames,
			Object[] arrIds, int countServers);
	
	public native int WrapperDLNAGetServersCount();
	
	public native int WrapperDLNAGetSubtitlesCount();

	public native int WrapperDLNAFillSubtitlesNames(Object[] arrNames, int count);

	public native int WrapperDLNAGetCurrentDirNextChildItems(Object[] arrNames, Object[] arrIds, int[] arrTypes, long[] arrDurations, int[] arrKinds, int start, int total);

	public native int WrapperDLNAGetDirectoryChildItemsCount(Object[] path, int depth);

	public native int WrapperUpdatePlaybackTime(long time);

	public native int WrapperDLNAGetUrl(String recurseSize, Object[] recursiveSCCount);
	
	public native int WrapperDestroy();
		
	native int WrapperAvailablePktSize(int[] arr);

	public native void WrapperSyncMessageStatus(boolean readyToDecode,
			boolean renderAgain);
	
	public native void WrapperEnableSkipFrameMode();

		/**
		 * This runs once, when the class is first loaded, so the libraries are in place before any
		 * native method here is called. The libraries load in this fixed order.
		 */
		static 
	{	
		String CPUSet = "";
		if (!DEBUG) {
			// With NEON the suffix gives names such as "ffmpegNeon", which System.loadLibrary
			// resolves to libffmpegNeon.so on Android.
			if (SystemInfo.readCPUinfo() == SystemInfo.CPU.NEON)
				CPUSet = "Neon";
			LogManager
					.writeDebug(" SystemInfo.ReadCPUinfo()   ==>" + CPUSet);

		}

		// The boolean result is ignored, so a library that fails to load shows up only later, as
		// an UnsatisfiedLinkError on the first native method that needs it.
		loadNativeLibrary("gnustl_shared");
		loadNativeLibrary("titlemanagerdlna");
		loadNativeLibrary("ffmpeg" + CPUSet);
		loadNativeLibrary("playerengine" + CPUSet);
	}

	/**
	 * Only SecurityException, UnsatisfiedLinkError and NullPointerException are caught, logged and
	 * turned into false. Any other throwable escapes the static initializer and fails class
	 * initialization.
	 */
	private static boolean loadNativeLibrary(String libname) {
		boolean libLoaded=true;
		try
		{
			Log.d("LoadLib","Loading "+libname+" lib....");
			System.loadLibrary(libname);
			Log.d("LoadLib","Loaded "+libname+" lib....");
		}
		catch (SecurityException ex) {
			libLoaded=false;
			Log.e("Load_LIB", "Load "+libname+ " lib Error: "+ex.getMessage(),ex);
		}

		catch (UnsatisfiedLinkError ex) {
			libLoaded=false;
			Log.e("Load_LIB", "Load "+libname+ " lib Error: "+ex.getMessage(),ex);
		}
		catch (NullPointerException ex) {
			libLoaded=false;
			Log.e("Load_LIB", "Load "+libname+ " lib Error: "+ex.getMessage(),ex);
		}
		return libLoaded;
		
	}
	
	/**
	 * The negative values are error results and the positive ones name engine modes. -10 here
	 * matches FILE_FORCE_POST in the outer class, so compare a result only with the group its call
	 * uses.
	 */
	public final static class PlayerEngine{
		public final static int BAD_PTR_OR_OBJ_NOT_CREATED=-1;
		public final static int FILE_NOT_SUPPORTED=-2;
		public final static int CALL_AGAIN=-10;
		public final static int UNSUPPORTED_MEDIA_TYPE=-13;
		public final static int FILE_NOT_AVALIBLE=-14;
		
		public final static int USE_PFPLAYER=1;
		public final static int FIRST_TRY_HW=2;
		public final static int VIDEO_HW_AND_AUDIO_SW=3;
		public final static int ONLY_AUDIO_STREAM=4;
		public final static int PLAY_ONLY_AUDIO=5;
		public final static int ONLY_VIDEO_STREAM=6;
		public final static int PLAY_ONLY_VIDEO=7;
		public final static int PLAY_ONLY_VIDEO_THROUGH_HW=8;
		public final static int PLAY_VIDEO_PROGRESSIVE_DOWNLOAD=9;
		public final static int PLAY_HD_VIDEO_HW=10;
		
		
		private PlayerEngine(){
			
		}
	}


}
