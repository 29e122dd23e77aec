/*
 * Base worker for batch file jobs. The constructor copies the given list, and run walks it in
 * order, passing each item to processFile until the shared cancellation state reports cancelled.
 * After that, the remaining items are skipped. Subclasses supply processFile and may override the
 * empty prepare, cancelWork and finishWork hooks.
 */
package com.melsavio.filemanager.operations;

import android.content.Context;

import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.tasks.FileOperationTask;
import com.melsavio.filemanager.tasks.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class FileOperation implements FileOperationTask.TaskWorker {

    Context context;
    /**
     * Filled from the caller's list in the constructor, so later changes to that list do not
     * change which items run visits.
     */
    List<FileItem> files = new ArrayList<>();
    CancellableTask taskState;
    TaskCallback asyncTask;

    public FileOperation(Context context, List<FileItem> fileList, CancellableTask taskState, TaskCallback asyncTask) {
        files.clear();
        files.addAll(fileList);
        this.taskState = taskState;
        this.context = context;
        this.asyncTask = asyncTask;
    }

    @Override
    public void run() throws Throwable {
        for (FileItem file : files) {
            // Cancellation is checked only between items, so an item already inside processFile
            // runs until that call returns.
            if (taskState.isCancelled()) break;
            processFile(file);
        }
    }

    @Override
    public void prepare() {

    }

    @Override
    public void cancelWork() {

    }

    abstract public void processFile(FileItem file) throws Throwable;

    @Override
    public void finishWork() {

    }
}
