/*
 * Either moves each local item into the recycle folder while recording its original path, or calls
 * sync on the item, reporting a percentage after each one. In mode 2, finishWork clears every
 * recycle record unless the task was cancelled. Any mode other than 1 takes the sync path.
 */
package com.melsavio.filemanager.operations;

import android.content.Context;

import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.AlbumItem;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.database.RecycleDao;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.FileUtils;

import java.io.File;
import java.util.List;

public class RecycleOperation extends FileOperation {
    /**
     * Only 1 and 2 are tested: 1 moves ProxyLocalFile items into the recycle folder, and 2 adds
     * the record clearing in finishWork.
     */
    int mode;
    int processedCount;

    public RecycleOperation(Context context, CancellableTask taskState, TaskCallback mTaskCallback, List<FileItem> fileList, int mode) {
        super(context, fileList, taskState, mTaskCallback);
        this.mode = mode;
    }

    @Override
    public void processFile(FileItem file) throws Throwable {
        // Mode 1 moves local files into the recycle directory and records their original path
        if (1 == mode && file instanceof ProxyLocalFile) {
            // For an AlbumItem, the recorded origin is its first child's path rather than the
            // album's own path.
            String path = file instanceof AlbumItem ? ((AlbumItem) file).getFirstChildPath() : file.getFullPath();
            // The returned name serves both as the child under the recycle folder and as the key
            // stored with the original path.
            String newName = FileUtils.getNonConflictingName(AppSettings.recyclePath + File.separator + file.getName());
            File directory = new File(AppSettings.recyclePath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            FileItem target = FileItem.resolveChild(new ProxyLocalFile(directory), newName);
            try {
                // The record is written before paste, so it exists even if the paste then fails.
                RecycleDao.getInstance(context).addRecord(newName, path);
            } catch (Exception e) {
                throw e;
            }
            file.paste(target, null, taskState, null);
        } else {
            file.sync(taskState, null);
        }
        // Percent is the number of processed items over the list size: with 4 items, the third
        // gives (3/4)*100 = 75. Items skipped by cancellation are never counted, so progress can
        // stop short of 100.
        int progress = (int) (((double) ++processedCount / files.size()) * 100);
        asyncTask.onPercentUpdated(progress);
    }

    @Override
    public void finishWork() {
        // Mode 2 clears all recycle records once the work completed without cancellation
        if (2 == mode && !taskState.isCancelled()) {
            RecycleDao.getInstance(context).clearAll();
        }
    }
}
