/*
 * Thread that tells BackgroundMediaDBService which source path became which destination path,
 * pairing the two lists by position. RecoverTask starts it with the recycled items and the
 * restored items. Each run builds both path arrays and starts the service once.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.FileItem;

import java.io.File;
import java.util.List;

public class MediaMoveThread extends Thread {
    List<FileItem> sourceFiles;
    List<FileItem> dstFiles;
    private Context context;
    private String action;

    public MediaMoveThread(String action, List<FileItem> sourceFiles, List<FileItem> dstFiles) {
        this.context = FileManagerApplication.getInstance();
        this.action = action;
        this.sourceFiles = sourceFiles;
        this.dstFiles = dstFiles;
    }

    @Override
    public void run() {
        super.run();

        String[] dstPaths = new String[dstFiles.size()];
        String[] sourcePaths = new String[sourceFiles.size()];
        // The loop is bounded by dstFiles, so sourceFiles must hold at least that many items, with
        // entry i of each list describing the same file.
        for (int i = 0; i < dstFiles.size(); i++) {
            FileItem dstFile = dstFiles.get(i);
            FileItem sourceFile = sourceFiles.get(i);
            // The destination's directory flag decides the trailing separator, e.g. a restored
            // directory whose source is /x/bin/a gives /x/bin/a/.
            sourcePaths[i] = sourceFile.getFullPath() + (dstFile.isDirectory() ? File.separator : "");
            dstPaths[i] = dstFile.getFullPath();
        }

        Intent service = new Intent(context, BackgroundMediaDBService.class);
        service.setAction(action);
        service.putExtra("sourcePaths", sourcePaths);
        service.putExtra("dstPaths", dstPaths);
        context.startService(service);

    }

}
