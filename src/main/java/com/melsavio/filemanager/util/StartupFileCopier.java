/*
 * Copies bundled system files into user storage once after install. The guide PDF from /etc goes
 * into the documents folder, and the wallpaper and profile-picture images go into subfolders of
 * the pictures folder. Each copy job runs on its own background thread, which is not joined. Each
 * job asks the media scanner to index every copied file, then creates a hidden marker file that
 * stops the job from running again. runOnFirstInstall also gates both jobs on a plugin check and a
 * boolean preference. It clears that preference as soon as the threads start, not when they
 * finish.
 */
package com.melsavio.filemanager.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StartupFileCopier {

    private Context context ;

    public static String FIRST_INSTALL_KEY = "FIRST_INSTALL_IN_PHOENIXOS" ;
    private  File profilePictureDir = new File("/etc/wallpaper/ProfilePicture") ;
    private  File wallpaperDir = new File("/etc/wallpaper/Wallpaper") ;
    private  File guidePdf = new File("/etc/guide.pdf") ;
    /**
     * Resolved when the object is constructed, so AppSettings.picturesPath must already hold its
     * final value by then.
     */
    private  File wallpaperTarget = new File(AppSettings.picturesPath, FileManagerApplication.getInstance().getString(R.string.wallpaper));
    private  File headPicTarget = new File(AppSettings.picturesPath, FileManagerApplication.getInstance().getString(R.string.head_pic));

    public StartupFileCopier(Context context) {
        this.context = context;
    }

    public void runOnFirstInstall(){
        // An absent flag reads as true, so a fresh install runs the copies. The flag is then
        // written false even if storage is unmounted and nothing was copied.
        if(DeviceUtils.isPluginLoaded() && PreferenceUtils.getBooleanOrDefault(context, FIRST_INSTALL_KEY, true)){
            copyGuide();
            copyWallpapers();
            PreferenceUtils.setBoolean(context, FIRST_INSTALL_KEY, false);
        }
    }

    public void copyGuide(){
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            return;
        File noGuideMedia = new File(AppSettings.documentsPath, ".guide");
        if (noGuideMedia.exists()) {
            return;
        }
        final Thread copyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(guidePdf.exists()) {
                    File guideFile = new File(AppSettings.documentsPath + File.separator + context.getString(R.string.device_manual));
                    if(copyFile(guidePdf, guideFile))
                        scanMediaFile(guideFile.getAbsolutePath());
                }
                try {
                    // The marker is created whether or not the guide existed or copied
                    // successfully, so a failed copy is not retried.
                    new File(AppSettings.documentsPath, ".guide").createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        copyThread.start();
    }
    public void copyWallpapers() {
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            return;//判断sdcard是否存在
        File noImageMedia = new File(AppSettings.picturesPath, ".image");
        if (noImageMedia.exists()) {
            return;
        }
        final Thread copyThread = new Thread(new Runnable() {// 新建线程
            public void run() {
                if (wallpaperDir.exists()) {
                    File[] listfile = wallpaperDir.listFiles();
                    if (listfile != null) {
                        if (!wallpaperTarget.exists())
                            wallpaperTarget.mkdir();
                        for (File wallpaper : listfile) {
                            File wallpaperFile = new File(wallpaperTarget, wallpaper.getName());
                            // Subdirectories in the list fail to open as streams, so copyFile
                            // returns false and they are skipped.
                            if (copyFile(wallpaper, wallpaperFile)) {
                                scanMediaFile(wallpaperFile.getAbsolutePath());
                            }
                        }
                    }
                }
                if (profilePictureDir.exists()) {
                    File[] listfile = profilePictureDir.listFiles();
                    if (listfile != null) {
                        if (!headPicTarget.exists())
                            headPicTarget.mkdir();
                        for (File headPic : listfile) {
                            File headPicFile = new File(headPicTarget, headPic.getName());
                            if (copyFile(headPic, headPicFile)) {
                                scanMediaFile(headPicFile.getAbsolutePath());
                            }
                        }
                    }
                }
                try {
                    new File(AppSettings.picturesPath, ".image").createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        copyThread.start();
    }

    public static boolean copyFile(File source, File target) {
        try {
            InputStream inputStream = new FileInputStream(source);
            boolean success = false;
            try {
                success = writeStream(inputStream, target);
            } finally {
                // Closes the input even when writing throws; an IOException from opening or
                // closing becomes false.
                inputStream.close();
            }
            return success;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeStream(InputStream inputStream, File destFile) {
        try {
            // Overwrites an existing target. A failure partway leaves a partial file, and the
            // method returns false.
            if(destFile.exists())
                destFile.delete();
            FileOutputStream outputStream = new FileOutputStream(destFile);
            try {
                byte[] cache = new byte[4096];
                int nRead;
                // Copies 4096 bytes at a time until read returns -1 at end of stream.
                while ((nRead = inputStream.read(cache)) >= 0) {
                    outputStream.write(cache, 0, nRead);
                }
            } finally {
                outputStream.flush();
                try {
                    // Forces the data to the device before closing; a sync failure is ignored and
                    // does not change the result.
                    outputStream.getFD().sync();
                } catch (IOException e) {
                }
                outputStream.close();
            }
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * 将指定的文件刷新到图库中
     *
     * @param newFilePath 新建文件的完整路径
     */
    private void scanMediaFile(String newFilePath) {
        // Passing null MIME types lets the scanner infer the type from the file extension; the
        // completion callback does nothing.
        MediaScannerConnection.scanFile(
                context,
                new String[]{newFilePath},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }
}
