/*
 * Works out whether an app is installed, downloaded or neither, using the package manager and the
 * presence of an APK file named by its MD5 in a fixed public downloads folder.
 */
package com.melsavio.television.util;

import android.content.pm.PackageManager;
import android.os.Environment;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.television.essapp.EssAppModel.EssApp;

import java.io.File;

public class AppStatusUtil {
    public static final File DOWNLOAD_DIR = new File(
            Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS),
            "CZFileManager");

    public static boolean isInstalled(String packageName) {
        boolean result = false;
        PackageManager pm = FileManagerApplication.getInstance().getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    public static int getStatus(EssApp app) {
        // app_id is used as the package name: 2 means installed, 1 means not installed but its
        // md5-named APK exists, 3 means neither.
        return isInstalled(app.app_id) ? 2
                : (isApkDownloaded(app.apk_md5) ? 1 : 3);
    }

    public static boolean isApkDownloaded(String md5) {
        return new File(DOWNLOAD_DIR, md5 + ".apk").exists();
    }
}
