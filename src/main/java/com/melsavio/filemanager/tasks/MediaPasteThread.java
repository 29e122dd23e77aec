/*
 * Builds parallel source and destination path arrays for a list of items and passes them, under
 * the caller's action, to BackgroundMediaDBService in one startService call per run. Nothing is
 * done on the calling thread until start() runs the thread.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.settings.AppSettings;

import java.io.File;
import java.util.List;

/**
 * Reports items going into the recycle area: each source path is paired with a path directly under
 * AppSettings.recyclePath.
 */
public class MediaPasteThread extends Thread {
    List<FileItem> files;
    /**
     * Initialized once per instance when it is constructed, so a later change to recyclePath does
     * not affect this thread.
     */
    String dstPrefix = AppSettings.recyclePath + File.separator;
    private Context context;
    private String action;

    public MediaPasteThread(String action, List<FileItem> files) {
        this.context = FileManagerApplication.getInstance();
        this.action = action;
        this.files = files;
    }

    @Override
    public void run() {
        super.run();

        String[] dstPaths = new String[files.size()];
        String[] sourcePaths = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            FileItem file = files.get(i);
            // Directories get a trailing separator, e.g. /x/pics becomes /x/pics/.
            sourcePaths[i] = file.getFullPath() + (file.isDirectory() ? File.separator : "");
            // Only the name is kept, so /x/a.jpg and /y/a.jpg both map to the same recycle path.
            dstPaths[i] = dstPrefix + file.getName();
        }

        Intent service = new Intent(context, BackgroundMediaDBService.class);
        service.setAction(action);
        service.putExtra("sourcePaths", sourcePaths);
        service.putExtra("dstPaths", dstPaths);
        context.startService(service);
    }
}
