package tsst.app.wifiportabledvddrive.Globals;

import jcifs.smb.NtlmPasswordAuthentication;

/**
 * Shared state of all screens, held in static fields. It lasts as long as the process and starts
 * at the field defaults.
 */
public class Globals {
	// screen layout group chosen by Intro: 1 480, 2 800, 4 1024 phone, 5 1024 tablet, 6 1280 phone, 7 1280 tablet
	public static int mDeviceResolutionType;
	public static String MANUFACTURER_NAME;
	public static String DEVICE_NAME;
	public static int mMainTheme;
	public static boolean mIsSupportBackgroundBuffering;

	// the drive, set by MainActivity from the preferences
	public static String mServerIP;
	public static NtlmPasswordAuthentication auth;
	public static boolean mIsRegistered;
	public static boolean mIsOldFW;
	public static String mAppVersion;

	// Smart Backup: devices are 1 this phone, 2 disc, 3 USB storage
	public static int mSourceDevice;
	public static int mTargetDevice;
	/**
	 * Paths or URLs joined with ':', each added once; an empty string means nothing is selected.
	 */
	public static String mBackupFileList = "";
	public static int mBackupFileCount;
	public static int mBackupSelectItemCount;
	public static long mBackupFileSize;
	public static String mBackupFileSizeString = "";
	public static boolean mIsMultiPartition;
	public static String mBackupLocation;
}
