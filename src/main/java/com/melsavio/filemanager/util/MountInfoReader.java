/*
 * Parses the blkid cache file into StoragePath entries. Each line is a device name, a colon and
 * space, then quoted KEY="value" pairs, from which the UUID, TYPE and MOUNT values are taken.
 * Entries left without a path afterwards get a localized display name. Any exception stops
 * parsing, and the entries collected so far are returned.
 */
package com.melsavio.filemanager.util;

import android.content.Context;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.StoragePath;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class MountInfoReader {
    private static List<StoragePath> diskList;
    private static String uuidKey = "UUID=";
    private static String typeKey = "TYPE=";
    private static String labelKey = "LABEL=";
    private static String mountKey = "MOUNT=";
    private static String blkidCachePath = "/data/system/blkid.cache";

    public static List<StoragePath> getDiskList() {
        return diskList;
    }

    public static void initialize() {}

    /** 将给定的匹配串之后的内容取出来 **/
    private static String extractValue(String raw, String key) {
        String result = "";
        int index = raw.indexOf(key);
        if (-1 != index) {
            // The extra 1 skips the opening quote. For raw UUID="ab12" TYPE="x", key UUID= is
            // found at 0, start is 0+5+1=6, the next quote is at 10, giving ab12. Only the first
            // occurrence of the key is used. A missing key yields an empty string, and a missing
            // closing quote makes substring throw.
            int start = index + key.length() + 1;
            int end = raw.indexOf("\"", start);
            result = raw.substring(start, end);
        }
        return result;
    }

    /**
     * 读原始数据/data/system/blkid.cache 获取所有数据<br>
     * UUID TYPE MOUNT
     **/
    public static List<StoragePath> readBlkidCache() {
        FileReader fileReader = null;
        // A new local list shadowing the static field; the result is returned to the caller, not
        // stored in that field.
        List<StoragePath> diskList = new ArrayList<>();
        try {
            fileReader = new FileReader(blkidCachePath);
            BufferedReader bfr = new BufferedReader(fileReader);
            String line;
            while ((line = bfr.readLine()) != null) {
                String trimLine = line.trim();
                if (trimLine.length() == 0) {
                    continue;
                }
                // <device>: KEY="value" KEY="value" ...
                String[] devices = trimLine.split(": ");
                // Lines without a colon-space separator split into a single element and are
                // skipped.
                if (devices != null && devices.length > 1) {
                    String uuid = extractValue(devices[1], uuidKey);
                    String type = extractValue(devices[1], typeKey);
                    String MOUNT = extractValue(devices[1], mountKey);
                    StoragePath diskInfo = new StoragePath(devices[0], MOUNT,"", uuid, type, false);
                    diskList.add(diskInfo);
                }
            }
            fileReader.close();
            Context context = FileManagerApplication.getInstance();
            // 对简单命名盘符名称，规范返回格式
            int volumeCount = 1;
            for (StoragePath diskInfo : diskList) {
                if(TextUtils.isEmpty(diskInfo.path)){
                    if (diskList.size() == 1) {
                        diskInfo.path =
                                context.getResources().getString(R.string.local_disk_single);
                    } else {
                        diskInfo.path =
                                context.getResources().getString(R.string.local_disk, (volumeCount++));
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            DeviceUtils.closeQuietly(fileReader);
        }
        return diskList;
    }
}
