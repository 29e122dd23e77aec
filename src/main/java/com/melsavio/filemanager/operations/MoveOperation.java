/*
 * Copies, moves, downloads or uploads each listed item into one destination folder, picking the
 * FileItem call by operationType. Copy, download and upload add every computed target to
 * resultFiles, which getResults returns; moves add nothing. A copy onto the item itself is renamed
 * to a unique name when the context can supply the selected paths. prepare starts a SizeCalcThread
 * over the same list and returns without waiting for it.
 */
package com.melsavio.filemanager.operations;

import android.app.Activity;
import android.content.Context;

import com.melsavio.filemanager.activities.PermissionActivity;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.dialogs.ConflictDialog;
import com.melsavio.filemanager.params.Clipboard;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.threads.SizeCalcThread;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.ProgressDialogImpl;

import java.util.ArrayList;
import java.util.List;

public class MoveOperation extends FileOperation {
    protected ConflictDialog.ConflictListener progressDialog;
    protected List<FileItem> resultFiles = new ArrayList<>();
    protected FileItem destination;
    protected Clipboard.OperationType operationType;

    public MoveOperation(Context context, CancellableTask taskState, TaskCallback mTaskCallback, List<FileItem> fileList, FileItem destination, Clipboard.OperationType operationType, int stringId) {
        super(context, fileList, taskState, mTaskCallback);
        // The context is cast to Activity, so a non-Activity context makes construction throw
        // ClassCastException; stringId is resolved to the text handed to the dialog.
        progressDialog = new ProgressDialogImpl((Activity) context, context.getString(stringId));
        this.operationType = operationType;
        this.destination = destination;
    }

    @Override
    public void processFile(FileItem file) throws Throwable {
        switch (operationType) {
            case OP_MOVE:
                // A move keeps the item's own name under the destination.
                file.paste(FileItem.resolveChild(destination,
                        file.getName()), progressDialog, taskState, asyncTask);
                break;
            case OP_COPY:
            case OP_DOWNLOAD:
            case OP_UPLOAD:
                FileItem destTemp;
                // Directories get a trailing slash on the child name, so "photos" becomes
                // "photos/", while files use the bare name.
                if (file.isDirectory()) {
                    destTemp = FileItem.resolveChild(destination, file
                            .getName() + "/");
                } else {
                    destTemp = FileItem.resolveChild(destination, file
                            .getName());
                }
                // Copying onto itself: pick another name for the target
                if (destTemp.equals(file) && context instanceof PermissionActivity) {
                    String temp = FileUtils.getUniqueName(file.getName(), ((PermissionActivity) context).getSelectedPaths());
                    destTemp = FileItem.resolveChild(destination, temp);
                }
                // Added before moveTo runs, so the target stays in the results even if the copy
                // throws or is cancelled partway.
                resultFiles.add(destTemp);
                file.moveTo(destTemp, progressDialog, taskState, asyncTask, false);
                break;
        }
    }

    public List<FileItem> getResults() {
        return resultFiles;
    }

    @Override
    public void prepare() {
        // start returns at once, so sizing runs alongside whatever follows prepare.
        SizeCalcThread sizeCalcThread = new SizeCalcThread(files, asyncTask);
        sizeCalcThread.start();
    }
}
