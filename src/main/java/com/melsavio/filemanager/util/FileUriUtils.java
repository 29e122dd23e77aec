package com.melsavio.filemanager.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUriUtils {

    /**
     * 获取文件Uri
     */
    public static Uri getFileUri(File file, Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(
                    ctx,
                    "com.melsavio.filemanager.FileProvider",
                    file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
