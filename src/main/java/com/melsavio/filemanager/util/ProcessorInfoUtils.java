/*
 * Reads CPU details from /proc/cpuinfo and from the cpu0 cpufreq file and turns them into display
 * strings. getProcessorName prefers Hardware, then model name, then Processor, and finally falls
 * back to getCpuArchitecture, which builds an ARM version and a core count. getMaxCpuFreq formats
 * cpu0's maximum frequency in MHz or GHz. Each method returns an empty string when reading fails.
 */
package com.melsavio.filemanager.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ProcessorInfoUtils {

    public static String getProcessorName(){
        String name = "";
        BufferedReader br = null;
        String cpuName = null;
        String cpuType = null;
        try {
            FileReader fileReader=new FileReader("/proc/cpuinfo");
            br= new BufferedReader(fileReader);
            String nameProcessor = "Processor";
            String nameModel = "model name";
            String nameHardware = "Hardware";
            while (true) {
                String s = br.readLine();
                if (s == null) {
                    break;
                }
                // Lines without a colon split into fewer than two parts and are skipped; only the
                // text between the first and second colon becomes the value.
                String[] array = s.split(":");
                if(array == null || array.length < 2){
                    continue;
                }

                String key = array[0].trim();
                // Keys match ignoring case, so per-core lines like processor : 0 also match here,
                // but a value of two characters or fewer is rejected. Only the first qualifying
                // Processor value is kept, while later model name and Hardware lines overwrite
                // earlier ones.
                if (nameProcessor.equalsIgnoreCase(key) && cpuName == null
                        && array[1].trim().length() > 2) {
                    cpuName = array[1].trim();
                } else if (nameModel.equalsIgnoreCase(key)) {
                    cpuType = array[1].trim();
                } else if (nameHardware.equalsIgnoreCase(key)) {
                    name = array[1].trim();
                }
            }

            if(TextUtils.isEmpty(name)){
                name = !TextUtils.isEmpty(cpuType) ? cpuType : !TextUtils.isEmpty(cpuName) ? cpuName : getCpuArchitecture();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally{
            if(br != null){
                try {
                    br.close();
                }catch (IOException e){
                    Log.d("ProcessorInfoUtils", "", e);
                }
            }
        }
        return name;
    }

    public static String getMaxCpuFreq(){
        String freqStr = "";

        File freqFile = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        if(!freqFile.exists() || !freqFile.isFile()){
            return "";
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(freqFile));
            freqStr = br.readLine().trim();
            if(freqStr == null){
                return "";
            }
            // The file holds kHz, so dividing by 1000 gives MHz, e.g. 1804800 becomes 1804.
            long freqLong =  Long.valueOf(freqStr) / 1000;
            // From 1024 MHz up the value is shown in GHz rounded to two decimals: 1804 gives
            // 1.804, round(180.4) is 180, printed as 1.8GHz. 998400 kHz prints 998MHz, and 1000 to
            // 1023 MHz still print as MHz.
            if(freqLong >= 1024){
                float freqGhz = (float)freqLong / 1000 ;
                freqStr = Math.round(freqGhz * 100) / 100f  + "GHz";
            }else{
                freqStr = freqLong + "MHz";
            }

        } catch (Exception e) {
            Log.d("ProcessorInfoUtils", "", e);
            return "";
        } finally{
            if(br != null){
                try {
                    br.close();
                } catch (IOException e) {
                    Log.d("ProcessorInfoUtils", "", e);
                }
            }
        }

        return freqStr;
    }

    /**
     * Counts lines whose key is exactly processor (case-sensitive) as cores and keeps the last
     * value of any key containing architecture. The values 8, 7 and 6 map to ARMv8, ARMv7 and
     * ARMv6; anything else, including no such line, becomes ARMv5.
     */
    public static String getCpuArchitecture() {
        String arch_alias = "";
        String arch = "";
        String name = "";
        BufferedReader br = null;
        try {
            FileReader fileReader=new FileReader("/proc/cpuinfo");
            br= new BufferedReader(fileReader);
            String nameProcessor = "processor";
            int cpuCores = 0;
            while (true) {
                String s = br.readLine();
                if (s == null) {
                    break;
                }

                String[] items = s.split(":");
                if(items == null || items.length < 2)
                    continue;

                String key = items[0].trim();
                if(key != null && key.equals(nameProcessor)){
                    cpuCores++;
                } else if(key != null && key.contains("architecture")){
                    arch = items[1].toString().trim();
                }
            }

            if (arch.equalsIgnoreCase("8")) {
                arch_alias = "ARMv8";
            } else if (arch.equalsIgnoreCase("7")) {
                arch_alias = "ARMv7";
            } else if (arch.equalsIgnoreCase("6")) {
                arch_alias = "ARMv6";
            } else {
                arch_alias = "ARMv5";
            }
            name = arch_alias;
            // e.g. eight processor lines give ARMv8 8-Core; with no processor lines the result
            // ends in a trailing space.
            name = name + " " + (cpuCores == 0 ? "" : (cpuCores+"-Core"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if(br != null){
                try {
                    br.close();
                }catch (IOException e){
                    Log.d("ProcessorInfoUtils", "", e);
                }
            }
        }

        return name;
    }
}
