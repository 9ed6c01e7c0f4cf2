package com.android.prodvd.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SystemInfo {
    
    final static String path = "/sys/devices/system/cpu/cpu";
    
    // Real count of the platform CPU Core.
    // Initialize it with magic number to check if it is changed
    private static int coreCount = -1;
    
    /*
     * Counts the CPU core directories under path; the result is cached
     */
    public static int getProcessorCoreCount() {
         
        LogManager.writeDebug("getProcessorCoreCount() called...");

        // -1 means not yet counted; the count is cached after the first call.
        if (coreCount == -1) {
            coreCount = 0;
            while (true) {
    
                // Counts cpu0, cpu1, ... until the first missing directory, so a gap stops the
                // count.
                File cpuInfoFile = new File(path + Integer.toString(coreCount));
    
                if(cpuInfoFile.exists() && cpuInfoFile.isDirectory())
                    coreCount++;
                else
                    break;
            }
            
            LogManager.writeDebug("CPU core detected count: " + coreCount);
            return coreCount;
        }
         
        LogManager.writeDebug("CPU core count: " + coreCount);
        return coreCount;
    }
    
    
    public enum CPU { ARM6, VFP, NEON, UNKNOWN};    
    public static CPU CPU_TYPE = CPU.UNKNOWN;
    
    // read information about CPU
    public static CPU readCPUinfo(){

        LogManager.writeDebug("ReadCPUinfo() called...");

        String output = "";

        if(CPU_TYPE != CPU.UNKNOWN){
            return CPU_TYPE;
        } else { // get property about CPU

            try {
               //Read in CPU info
               String[] args = new String[2];
               args[0] = "/system/bin/cat"; // command
               args[1] = "/proc/cpuinfo"; // file with CPU information

               ProcessBuilder cmd = new ProcessBuilder(args);

               Process process = cmd.start();
               InputStream in = process.getInputStream();
               byte[] buffer = new byte[1024];

               // Each read appends the whole 1024-byte buffer, including bytes past the amount
               // read.
               while(in.read(buffer) != -1){
                  output += new String(buffer);
               }

               in.close();

            } catch (IOException ex) {
               ex.printStackTrace();
            }

            // With no output the result is NEON and it is cached.
            if(output.equals("")) {
                CPU_TYPE = CPU.NEON;

                return CPU_TYPE;
            }else {
                // search for word vfp and neon in cpu flags
                if (output.toLowerCase().indexOf(" vfp ") >= 0)
                    CPU_TYPE=CPU.VFP;

                if (output.toLowerCase().indexOf("neon") >= 0)
                    CPU_TYPE=CPU.NEON;

                if (output.toLowerCase().indexOf("armv6") >= 0)
                    CPU_TYPE=CPU.ARM6;

                LogManager.writeDebug("CPU information ==  " + CPU_TYPE);

                return CPU_TYPE;
            }
        }
    }

    // read maximum CPU frequency
    public static long readCpuSpeed(){

        LogManager.writeDebug("ReadCpuSpeed started...");

        String output = "";
        long cpuSpeed = 0;

        try {

            // Read in CPU Freq property
            String[] args = new String[2];
            args[0] = "/system/bin/cat"; // command
            args[1] = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"; // get a file CPU frequency

            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[1024];
            while (in.read(buffer) != -1) {
                output += new String(buffer);
            }

            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if  (output.equals(""))
            cpuSpeed = 0;
        else
            cpuSpeed = Long.parseLong(output.trim());

        return cpuSpeed;
    }
}
