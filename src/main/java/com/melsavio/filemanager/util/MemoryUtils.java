/*
 * Builds a short text label for the device's RAM from ActivityManager.MemoryInfo, rounding larger
 * sizes to half-gigabyte steps.
 */
package com.melsavio.filemanager.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class MemoryUtils {

    /**
     * 获取内存大小摘要（低版本系统使用可用内存）
     */
    public static String getMemorySummary(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(memoryInfo);
        long totalMemory;
        // totalMem exists only from API 16, so older systems report available memory instead.
        if (Build.VERSION.SDK_INT >= 16) {
            totalMemory = memoryInfo.totalMem / (1024 * 1024);
        } else {
            totalMemory = memoryInfo.availMem / (1024 * 1024);
        }
        String memorySummary;
        // Under 256 MB the exact value is shown, and 256 to 511 MB is shown as "512 MB". Above
        // that the value rounds up in 0.5 GB steps: 3000 MB gives 3000 / 512 = 5, then 0.5 × 6 =
        // "3.0 GB".
        if (totalMemory < 256) {
            memorySummary = totalMemory + " MB";
        } else if (totalMemory < 512) {
            memorySummary = 512 + " MB";
        } else {
            memorySummary = 0.5 * ((int) (totalMemory / 512) + 1) + " GB";
        }
        return memorySummary;
    }

}
