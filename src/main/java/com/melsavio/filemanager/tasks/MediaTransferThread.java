/*
 * Thread that reports a move into a destination directory to BackgroundMediaDBService, with each
 * destination path built as the directory path plus the item's name. An extra tells the service
 * which side of the move is local. The service is not started when neither side is local.
 * CopyMoveTask starts it after every move.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;

import java.io.File;
import java.util.List;

public class MediaTransferThread extends Thread {
    List<FileItem> sourceFiles;
    FileItem dstDir;
    private Context context;
    private String action;

    public MediaTransferThread(String action, List<FileItem> sourceFiles, FileItem dstDir) {
        this.context = FileManagerApplication.getInstance();
        this.action = action;
        this.sourceFiles = sourceFiles;
        this.dstDir = dstDir;
    }

    @Override
    public void run() {
        super.run();
        String dstDirPath = dstDir.getFullPath();
        String[] dstPaths = new String[sourceFiles.size()];
        String[] sourcePaths = new String[sourceFiles.size()];
        for (int i = 0; i < sourceFiles.size(); i++) {
            FileItem file = sourceFiles.get(i);
            sourcePaths[i] = file.getFullPath() + (file.isDirectory() ? File.separator : "");
            // e.g. destination /x/Docs and source /y/a.txt give /x/Docs/a.txt.
            dstPaths[i] = dstDirPath + File.separator + file.getName();
        }

        Intent service = new Intent(context, BackgroundMediaDBService.class);
        service.setAction(action);
        service.putExtra("sourcePaths", sourcePaths);
        // Only the first source is checked, so the list must be non-empty: local to non-local
        // sends 1, non-local to local sends 2, local to local sends no flag, and non-local on both
        // sides returns without starting the service.
        if (sourceFiles.get(0) instanceof ProxyLocalFile) {
            if (!(dstDir instanceof ProxyLocalFile)) {
                service.putExtra("which_part_to_perform_to_media", 1);
            }
        } else {
            if (dstDir instanceof ProxyLocalFile) {
                service.putExtra("which_part_to_perform_to_media", 2);
            } else {
                //全部发生在远程，那么不需要扫描
                return;
            }
        }
        service.putExtra("dstPaths", dstPaths);
        context.startService(service);
    }
}
