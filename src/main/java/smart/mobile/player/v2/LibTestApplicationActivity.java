/*
 * Test screen that shows device details and starts a player through ProDVD_StartApplication.
 * onCreate wires the buttons to onClick and sets the background-buffering box from a CPU check: at
 * least two cores and a NEON CPU. It also fills text views with the maker, model, OS release,
 * screen size, top clock speed and core count. The CPU helpers run cat on /proc and /sys files.
 * They keep their answers in static fields, so later calls skip the reads; the exceptions are an
 * UNKNOWN CPU type, which is read again, and readCpuSpeed, which never caches.
 */
package smart.mobile.player.v2;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.prodvd.ProDVD_StartApplication;
import com.android.prodvd.utils.LogManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LibTestApplicationActivity extends Activity implements View.OnClickListener {
	
	CheckBox enableBackgroundBuff;
	CheckBox isMovieStreamer;
	/**
	 * A single launcher object is created with the activity and reused for every button press.
	 */
	ProDVD_StartApplication startApp = new ProDVD_StartApplication();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		Button btnDvd = (Button)findViewById(R.id.m_dvd);
		btnDvd.setOnClickListener(this);
		
		Button btnVideo = (Button)findViewById(R.id.m_video);
		btnVideo.setOnClickListener(this);
		
		Button btnMusic = (Button)findViewById(R.id.m_music);
		btnMusic.setOnClickListener(this);
		
		Button btnExit = (Button)findViewById(R.id.m_exit);
		btnExit.setOnClickListener(this);
		
		enableBackgroundBuff = (CheckBox)findViewById(R.id.enableBackgroundBuffering);
		isMovieStreamer = (CheckBox)findViewById(R.id.isMovieStreamer);
		isMovieStreamer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the streamer box forces buffering on. Unchecking it forces buffering
				// off only on devices that fail the CPU check, and otherwise leaves the box as it
				// was.
				if(enableBackgroundBuff != null)
				{
					if(isChecked)
					{
						enableBackgroundBuff.setChecked(true);
					}
					else
					{
						if((getProcessorCoreCount() < 2) || (getProcessorType() != CPU.NEON))
						{
							enableBackgroundBuff.setChecked(false);
						}
					}
				}
			}
		});
		
		// Same rule as the listener uses, applied once to set the starting state.
		if((getProcessorCoreCount() >= 2) && (getProcessorType() == CPU.NEON))
		{
			enableBackgroundBuff.setChecked(true);
		}
		else
		{
			enableBackgroundBuff.setChecked(false);
		}
		
		Button btnMSCount = (Button)findViewById(R.id.serversCount);
		btnMSCount.setOnClickListener(this);
		
		TextView osName = (TextView)findViewById(R.id.deviceName);
		osName.setText("Device Name :" + Build.MANUFACTURER + "  " + Build.MODEL);
		
		TextView osVersion = (TextView)findViewById(R.id.OSVersion);
		osVersion.setText("OS version :" + Build.VERSION.RELEASE);
		
		TextView screenSize = (TextView)findViewById(R.id.ScreenSize);
		// Height is printed before width.
		screenSize.setText("Screen Size :" + this.getWindowManager().getDefaultDisplay().getHeight() + "x" + this.getWindowManager().getDefaultDisplay().getWidth());

		TextView tvCpuSpeed = (TextView)findViewById(R.id.deviceSpeed);
		int speed = readCpuSpeed();
		String sSpeed = "Proccessor speed :";
		// The value is in kHz, as the cpufreq file reports it. For example, 1512000 shows "1,5
		// GHz", since 512000/1000/100 = 5. 800000 shows "800 MHz". 100 or less, including 0 after
		// a failed read, shows "Unknown".
		if(speed >= 1000000)
		{
			sSpeed += (speed/1000000);
			sSpeed += ",";
			sSpeed += (speed%1000000)/1000/100;
			sSpeed += " GHz";
		}
		else if(speed > 100)
		{
			sSpeed += (speed/1000);
			sSpeed += " MHz";
		}
		else
		{
			sSpeed += "Unknown";
		}
		tvCpuSpeed.setText(sSpeed);
		
		
		TextView tvNumberOfCore = (TextView)findViewById(R.id.NumberOfCore);
		tvNumberOfCore.setText("Number of Core :" + getProcessorCoreCount());
	}

	public static int readCpuSpeed()
	{
		ProcessBuilder cmd;
		String result="";
		int frequency = 0;
		try
		{
			String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
			cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] buff = new byte[1024];
			while(in.read(buff) != -1)
			{
				// The whole 1024-byte buffer is converted, not just the bytes read, so the unused
				// zero bytes become NUL characters that trim() strips before parsing.
				result = result + new String(buff);
			}
			in.close();
		}
		catch(IOException ex)
	    {
	        ex.printStackTrace();
	    }
		if(!result.trim().equals(""))
		{
			frequency = Integer.parseInt(result.trim());
		}
		return frequency;
	}
	
	
	// Get cpu type
	enum CPU
	{
		ARM6, VFP, NEON, UNKNOWN
	}
	
	/**
	 * Static, so every instance shares the detected type; it stays UNKNOWN until a read succeeds.
	 */
	static CPU CPU_TYPE = CPU.UNKNOWN;
	
	static final String path = "/sys/devices/system/cpu/cpu"; 
	/**
	 * A value of -1 means the cores have not been counted yet.
	 */
	static private int coreCount = -1; 
	public static CPU getProcessorType()
	{
		LogManager.writeDebug("ReadCPUinfo() called...");
		ProcessBuilder cmd;
		String result = "";

		if (CPU_TYPE != CPU.UNKNOWN)
			return CPU_TYPE;

		try
		{
			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] buff = new byte[1024];
			while (in.read(buff) != -1)
			{
				result = result + new String(buff);
			}
			in.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		// Empty output, as when cat could not be started, is treated as NEON.
		if (result.equals(""))
		{
			CPU_TYPE = CPU.NEON;
			return CPU_TYPE;
		}

		// CPU information:
		if (result.toLowerCase().indexOf(" vfp ") >= 0)
			CPU_TYPE = CPU.VFP;

		if (result.toLowerCase().indexOf("neon") >= 0)
		{
			CPU_TYPE = CPU.NEON;
		}
		
		if (result.toLowerCase().indexOf("armv6") >= 0)
		{
			CPU_TYPE = CPU.ARM6;
		}
		
		LogManager.writeDebug("CPU information ==  " + CPU_TYPE);
		return CPU_TYPE;
	}
	
	public static int getProcessorCoreCount() 
	{ 
		LogManager.writeDebug("getProcessorCoreCount() called...");
		
		// Counts cpu0, cpu1 and onward until the first missing directory, so a gap ends the count,
		// and the result is stored after the first call. If cpu0 is missing, the count is 0.
		if (coreCount == -1) 
		{
			int count = 0; // Count starting with 0 for summing up
			while (count >= 0)
			{ // Check cores, sys/devices/system/cpu/cpu[0..count..n]? 
				File directory = new File(path + Integer.toString(count)); 
				if (directory != null) 
				{
					if(directory.exists() && directory.isDirectory())
					{ 
						count++; 
					}
					else
					{
						break;
					}
				}
				else
				{
					break;
				}
			}
			coreCount = count;
			LogManager.writeDebug("CPU core detected count: " + coreCount); 
		} 
		else
		{
			LogManager.writeDebug("CPU core count: " + coreCount);
		}

		return coreCount; 
	}

	@Override
	public void onClick(View v) {
		// Connection type is 1 when the streamer box is checked and 0 otherwise.
		int connectionType = isMovieStreamer.isChecked() ? 1 : 0;
		switch (v.getId()) {
		// The DVD, video and music buttons pass modes 1, 2 and 3 to CreatePlayer, together with
		// the current buffering choice.
		case R.id.m_dvd:
			startApp.CreatePlayer(this, 1, connectionType, enableBackgroundBuff.isChecked());
			break;
		case R.id.m_video:
			startApp.CreatePlayer(this, 2, connectionType, enableBackgroundBuff.isChecked());
			break;
		case R.id.m_music:
			startApp.CreatePlayer(this, 3, connectionType, enableBackgroundBuff.isChecked());
			break;
		case R.id.serversCount:
			Toast.makeText(this, "MovieStreamer servers: " + startApp.GetMovieStreamerServersCount(), Toast.LENGTH_LONG).show();
			break;
		case R.id.m_exit:
			finish();
			break;
		}
	}
}
