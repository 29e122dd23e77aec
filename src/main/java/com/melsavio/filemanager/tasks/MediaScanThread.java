/*
 * Thread that sends the full paths of the given items to BackgroundMediaDBService under the
 * caller's action and the "files" extra. Unlike its sibling threads, it takes the list before the
 * action in its constructor.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.FileItem;

import java.io.File;
import java.util.List;

public class MediaScanThread extends Thread {
    List<FileItem> files;
    private Context context;
    private String action;

    public MediaScanThread(List<FileItem> files, String action) {
        this.context = FileManagerApplication.getInstance();
        this.action = action;
        this.files = files;
    }

    @Override
    public void run() {
        super.run();
        String[] dstPaths = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            FileItem file = files.get(i);
            // Directories get a trailing separator, e.g. /x/music becomes /x/music/.
            dstPaths[i] = file.getFullPath() + (file.isDirectory() ? File.separator : "");
        }

        Intent service = new Intent(context, BackgroundMediaDBService.class);
        service.setAction(action);
        service.putExtra("files", dstPaths);
        context.startService(service);
    }
}
