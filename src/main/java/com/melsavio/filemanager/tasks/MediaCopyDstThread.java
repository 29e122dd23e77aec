/*
 * Thread that reports the destination paths of copied items to BackgroundMediaDBService under the
 * given action. CopyMoveTask starts it after a copy into a local destination, with the worker's
 * result items as destinations. Each run collects the full paths and starts the service once with
 * them under the "dstPaths" extra.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.FileItem;

import java.util.List;

public class MediaCopyDstThread extends Thread {
    List<FileItem> sourceFiles;
    List<FileItem> dstFiles;
    private Context context;
    private String action;

    public MediaCopyDstThread(String action, List<FileItem> sourceFiles, List<FileItem> dstFiles) {
        this.context = FileManagerApplication.getInstance();
        this.action = action;
        this.sourceFiles = sourceFiles;
        this.dstFiles = dstFiles;
    }

    @Override
    public void run() {
        // Thread.run only calls a Runnable target, and this thread is created without one, so the
        // call does nothing.
        super.run();
        String[] dstPaths = new String[dstFiles.size()];
        String[] sourcePaths = new String[sourceFiles.size()];
        for (int i = 0; i < sourceFiles.size(); i++) {
            FileItem sourceFile = sourceFiles.get(i);
            sourcePaths[i] = sourceFile.getFullPath();
        }

        // Destination paths are plain full paths, with no trailing separator for directories.
        for (int i = 0; i < dstFiles.size(); i++) {
            FileItem dstFile = dstFiles.get(i);
            dstPaths[i] = dstFile.getFullPath();
        }

        Intent service = new Intent(context, BackgroundMediaDBService.class);
        service.setAction(action);
        service.putExtra("dstPaths", dstPaths);
        context.startService(service);
    }
}
