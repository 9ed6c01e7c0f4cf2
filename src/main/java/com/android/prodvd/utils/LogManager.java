package com.android.prodvd.utils;

import android.util.Log;

/** Write all messages to Logger. */
public class LogManager {

	/** Logger text prefix. */
	private final static String TAG = "SmartMobilePlayer ";
	
	/** Is application working in Debug Mode? */
    public final static boolean IsEnableLog = false;

    /** Write verbose message to Logger.
     * 
     * @param messText String to write.
     */
    public static void writeVerbose(String messText) {
    	
        if (IsEnableLog) {
            Log.v(TAG, messText);
        }
    }
    
    /** Write info message to Logger.
     * 
     * @param messText String to write.
     */
    public static void writeInfo(String messText) {
    	
        if (IsEnableLog) {
            Log.i(TAG, messText);
        }
    }
    
    /** Write debug message to Logger.
     * 
     * @param messText String to write.
     */
    public static void writeDebug(String messText) {
    	
        if (IsEnableLog) {
            Log.d(TAG, messText);
        }
    }
    
    /** Write error message to Logger.
     * 
     * @param messText String to write.
     */
    public static void writeError(String messText) {
    	
        if (IsEnableLog) {
            Log.e(TAG, messText);
        }
    }
    
    /** Write warning message to Logger.
     * 
     * @param messText String to write.
     */
    public static void writeWarning(String messText) {
    	
        if (IsEnableLog) {
            Log.w(TAG, messText);
        }
    }
    
    /**
     * Method return time string from the seconds int value.
     * Some hard code magic constants we expect what all time values 
     * will be positive and never more than 15 hours long.
     * 
     * @param sec time in seconds.
     *
     * @return time string in format: passed  00:00:00
     */
	public static String getTimeString(int sec)
	{
		// Negative input yields an empty string.
		if ( sec < 0 )
		{
			writeDebug("getTime WRONG input: "+Integer.toString(sec)+" seconds");
			return "";
		}
		
		int hh=(int)(sec/(3600.0));
		// Durations of 16 hours or more also yield an empty string.
		if ( hh > 15 )
		{
			writeDebug("getTime hours > 15");
			return "";
		}
		
		if(hh > 0)
		{
				sec = (int)(sec%(3600.0)); 
		}
		
		int mm=(int)(sec/(60.0));
		
		if(mm>0)
		{
			sec = (int)(sec%(60.0)); 
		}
		
		String sHH = null; 
		String sMM = null;
		String sSS = null;
		
		try
		{	sHH = Integer.toString(hh);
			sMM = Integer.toString(mm);
			sSS = Integer.toString(sec);
		}
		catch(Exception e)
		{
	    	e.printStackTrace();
	    }
		
		// make in format 00:00:00
		if(sHH!=null && sMM!=null && sSS!=null)
		{
			// Pads each part to two digits; 3725 seconds gives "01:02:05".
			if(sHH.length() < 2 ) {
				sHH = "0" + sHH;	}
			
			if(sMM.length() < 2) {
				sMM = "0" + sMM;	}
			
			if(sSS.length() < 2) {
				sSS = "0" + sSS;	}
			
			return sHH + ":" + sMM + ":" + sSS;
		}
		
		return null;
	}
    
   /** Returns part of input string FullPath: ".../LastPath"  so that its length be at most 50
    * 
    * @param FullPath  full input path string.
    * @param strLastPath  last path of input full path string.
    * @return part of input string FullPath.
    */
	public static String KeepingPath(String FullPath, String strLastPath)
	{
		int maxLengthPath = 50;
	
		if( FullPath.length()>maxLengthPath )
		{
			int lenghtLastPath = strLastPath.length();
			if(lenghtLastPath<maxLengthPath)
			{
				int lenghtFirstPath = maxLengthPath - lenghtLastPath - 4; // 3 dots and 1 slash
				if( lenghtFirstPath<0 )
					lenghtFirstPath = 0;
				
				FullPath = FullPath.substring(0, lenghtFirstPath) + ".../" + strLastPath;
			}
		}		
		
		return FullPath;
	}
	
}
