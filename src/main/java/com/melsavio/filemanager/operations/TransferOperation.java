/*
 * Moves every listed item to one target with moveTo, and prepare starts a size thread over the
 * list. Unlike MoveOperation, the same target is passed for each item instead of a child named
 * after it, and no result list is kept.
 */
package com.melsavio.filemanager.operations;

import android.app.Activity;

import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.dialogs.ConflictDialog;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.threads.SizeCalcThread;
import com.melsavio.filemanager.util.ProgressDialogImpl;

import java.util.List;

public class TransferOperation extends FileOperation {

    protected ConflictDialog.ConflictListener progressDialog;
    protected FileItem target;

    public TransferOperation(Activity activity, CancellableTask taskState, TaskCallback mTaskCallback, List<FileItem> fileList, FileItem destination, int stringId) {
        super(activity, fileList, taskState, mTaskCallback);
        // The text comes from stringId, resolved through the activity that super stored as
        // context.
        progressDialog = new ProgressDialogImpl(activity, context.getString(stringId));
        target = destination;
    }

    @Override
    public void processFile(FileItem file) throws Throwable {
        // Progress and conflict handling go through the dialog and the callback passed along here.
        file.moveTo(target, progressDialog, taskState, asyncTask, false);
    }

    @Override
    public void prepare() {
        SizeCalcThread sizeCalcThread = new SizeCalcThread(files, asyncTask);
        sizeCalcThread.start();
    }
}
