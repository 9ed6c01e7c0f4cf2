/*
 * Shows a splash layout picked by screen class, then after 1.5 seconds replaces itself with
 * MainActivity. Before choosing the layout, onCreate sorts the display into a numeric class in
 * Globals.mDeviceResolutionType and stores the manufacturer and model. It also sets
 * Globals.mIsSupportBackgroundBuffering from the core count and processor type, which are read
 * from /sys and /proc. Both CPU probes cache their results in static fields, so later calls skip
 * the file and process I/O. onDestroy walks the intro layout tree and detaches drawable callbacks.
 */
package tsst.app.wifiportabledvddrive;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import tsst.app.wifiportabledvddrive.Globals.Globals;

@SuppressWarnings("unused")
public class Intro extends Activity {
	SharedPreferences defaultSharedPref;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the layout choice below, which reads Globals.mDeviceResolutionType;
		// other screens such as ProductRegistration also pick layouts from this value.
		getDeviceResolutionType();
		checkBackgroundBufferingSpec();
		
		// Every value that getDeviceResolutionType can assign (1, 2, 4, 5, 6, 7) has a branch
		// here; 1, 2, 4 and 5 all share the 1024 layout.
		if (Globals.mDeviceResolutionType == 4 ) { setContentView(R.layout.intro_1024); }
		else if (Globals.mDeviceResolutionType == 5 ) { setContentView(R.layout.intro_1024); }
		else if (Globals.mDeviceResolutionType == 2 ) { setContentView(R.layout.intro_1024); }
		else if (Globals.mDeviceResolutionType == 6 ) { setContentView(R.layout.intro_1280_phone); }
		else if (Globals.mDeviceResolutionType == 7 ) { setContentView(R.layout.intro_1280_tablet); }
		else if (Globals.mDeviceResolutionType == 1 ) { setContentView(R.layout.intro_1024); }
		initialize(); 
	}
    
	private void initialize() {
		// Created on the UI thread, so handleMessage runs there; calling finish before
		// startActivity keeps the intro off the back stack.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				finish(); 
				startActivity(new Intent(Intro.this, MainActivity.class)); 
			}
		};
		handler.sendEmptyMessageDelayed(0, 1500); 
	}
    
    private void getDeviceResolutionType() {
    	// The resolution is the longer side, so 1280x800 and 800x1280 both give 1280.
    	int viewWidth = getWindowManager().getDefaultDisplay().getWidth();
    	int viewHeight = getWindowManager().getDefaultDisplay().getHeight();
    	int resolution = Math.max(viewWidth, viewHeight);
    	
    	int shortSidePixels = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        int dpi = outMetrics.densityDpi; 

        // wider than two inches on the short side counts as a tablet
    	boolean isTablet = false;
    	// Integer division gives whole inches: 800 px at 213 dpi gives 3, which counts as a
    	// tablet, while 720 px at 320 dpi gives 2, which does not.
    	if ( shortSidePixels / dpi > 2.0f ) isTablet = true;
        
    	// 1025 to 1280 gives 7 or 6 by tablet check, 961 to 1024 gives 5 or 4, 861 to 960 always
    	// gives 4, 481 to 860 gives 2, at most 480 gives 1, and above 1280 falls back to 2.
    	if ( resolution > 1024 && resolution <= 1280 ) {
    		if ( isTablet ) { Globals.mDeviceResolutionType = 7;  }
    		else { Globals.mDeviceResolutionType = 6;  }
    	} else if ( resolution > 960 && resolution <= 1024 ) {
    		if ( isTablet ) { Globals.mDeviceResolutionType = 5;  }
    		else { Globals.mDeviceResolutionType = 4;  }
    	} else if ( resolution > 860 && resolution <= 960 ) {
    			Globals.mDeviceResolutionType = 4;  
    	} else if ( resolution > 480 && resolution <= 860 ) { Globals.mDeviceResolutionType = 2;  }
    	else if ( resolution <= 480 ) { Globals.mDeviceResolutionType = 1;  }    
    	else { Globals.mDeviceResolutionType = 2;  }
    	
    	Globals.MANUFACTURER_NAME = Build.MANUFACTURER;
    	Globals.DEVICE_NAME = Build.MODEL;
    }
    
    private void getMainTheme() {
    	defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    	defaultSharedPref.getString("MainTheme", "icon");
        // Globals.mMainTheme is set to 1 whatever the stored "MainTheme" value is.
        Globals.mMainTheme = 1;
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the drawable-to-view callback links before the activity is released.
		unbindDrawables(findViewById(R.id.layoutIntro));
		System.gc();
	}
	
	/**
	 * Works depth-first: it clears each background callback and empties a group only after all of
	 * its children have been processed.
	 */
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	    	view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
	
	
	
	private void checkBackgroundBufferingSpec() {
		// support Background Buffering types
		// 1. Dual-Core + armv7
		if (getProcessorCoreCount() >= 2 && getProcessorType() == CPU.NEON) Globals.mIsSupportBackgroundBuffering = true;
		else Globals.mIsSupportBackgroundBuffering = false;
	}
	
	
	// get CPU Speed
	public static int readCpuSpeed() {
		// Concatenates 1024-byte chunks from cat on the cpufreq max file and parses the trimmed
		// text; it returns 0 when nothing was read or an IOException occurred.
		int cpuSpeed = 0;
		String s = ""; 
		try { 
			ProcessBuilder cmd;  
			String[] args={"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};  
			cmd = new ProcessBuilder(args);  
			Process process = cmd.start(); 
			InputStream in = process.getInputStream(); 
			byte[] re = new byte[1024]; 
			while(in.read(re) != -1){ 
				s = s + new String(re); 
			} 
			in.close(); 
		} catch(IOException ex) 	{ ex.printStackTrace(); }
		
		if (!s.trim().equals("")) cpuSpeed = Integer.parseInt( s.trim() );
		return cpuSpeed;
	}
	

	enum CPU
	{
		ARM6, VFP, NEON, UNKNOWN
	}
	/**
	 * UNKNOWN means the type has not been detected yet; if cpuinfo has none of the three keywords,
	 * the result stays UNKNOWN and the next call reads the file again.
	 */
	static CPU CPU_TYPE = CPU.UNKNOWN;
	
	public static CPU getProcessorType() 
	{
		if (CPU_TYPE != CPU.UNKNOWN)
			return CPU_TYPE;

		String s = ""; 
		try { 
			ProcessBuilder cmd; 
			String[] args={"/system/bin/cat", "/proc/cpuinfo"}; 
			cmd = new ProcessBuilder(args); 
			Process process = cmd.start(); 
			InputStream in = process.getInputStream(); 
			byte[] re = new byte[1024]; 
			while(in.read(re) != -1){ 
				s = s + new String(re); 
			} 
			in.close(); 
		} catch(IOException ex) 	{ ex.printStackTrace(); }

		if (s.equals("")) 
		{
			CPU_TYPE = CPU.NEON;
			return CPU_TYPE;
		}

		// Later checks override earlier ones, so text containing both "neon" and "armv6" yields
		// ARM6, and "neon" beats " vfp ".
		if (s.toLowerCase().indexOf(" vfp ") >= 0) 	{ CPU_TYPE = CPU.VFP; }
		if (s.toLowerCase().indexOf("neon") >= 0) 	{ CPU_TYPE = CPU.NEON; }
		if (s.toLowerCase().indexOf("armv6") >= 0) { CPU_TYPE = CPU.ARM6; }
		
		return CPU_TYPE;
	}
	
	static final String path = "/sys/devices/system/cpu/cpu"; 
	private static int coreCount = -1; 
	/**
	 * Counts consecutive directories cpu0, cpu1, and so on, stopping at the first missing one, so
	 * cpu0 to cpu3 give 4; -1 in coreCount means the count has not been taken yet.
	 */
	public static int getProcessorCoreCount() { 
		
		int cores; 
		if (coreCount == -1) { 
			cores = 0; 
			while (true) { 
				File cpuPath = new File(path + Integer.toString(cores)); 
				if (!cpuPath.exists() || !cpuPath.isDirectory()) { break; } else { ++cores; }
			} 
			coreCount = cores; 
		} else { cores = coreCount; } 
		return cores;
	}
	
}
