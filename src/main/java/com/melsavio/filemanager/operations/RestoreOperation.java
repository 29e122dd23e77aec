/*
 * Moves recycled items back to the paths recorded in the recycle database. For each item, the
 * record keyed by its name gives the original full path. The item is pasted to that parent folder
 * and name and added to the caller-supplied results list, and then its record is removed. prepare
 * starts a size thread over the list.
 */
package com.melsavio.filemanager.operations;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.database.RecycleDao;
import com.melsavio.filemanager.dialogs.ConflictDialog;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.threads.SizeCalcThread;
import com.melsavio.filemanager.util.ProgressDialogImpl;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filepreview.utils.PreviewException;

import java.io.File;
import java.util.List;

public class RestoreOperation extends FileOperation {

    protected ConflictDialog.ConflictListener progressDialog;
    protected List<FileItem> results;

    public RestoreOperation(Context context, List<FileItem> fileList, List<FileItem> results, CancellableTask taskState,
                            int stringId, TaskCallback asyncTask) {
        super(context, fileList, taskState, asyncTask);
        this.results = results;
        progressDialog = new ProgressDialogImpl((Activity) context, context.getString(stringId));
    }

    @Override
    public void processFile(FileItem file) throws Throwable {
        // The current name is the lookup key, matching the name RecycleOperation stores when it
        // moves an item into the recycle folder.
        String target = RecycleDao.getInstance(context).getPathByName(file.getName());
        // A missing or empty path aborts with PreviewException; run does not catch it, so later
        // items are not processed.
        if (TextUtils.isEmpty(target)) {
            throw new PreviewException(
                    ResourceUtils.getStringRes(R.string.error_cannot_recover_origin_path_dismiss));
        }
        File temp = new File(target);
        // For example, "/a/Docs/x.txt" splits into the parent "/a/Docs" and the name "x.txt".
        FileItem destination = FileItem.resolveChild(new ProxyLocalFile(temp.getParentFile()), temp.getName());
        // Added before paste, so the entry remains even if paste throws.
        results.add(destination);
        file.paste(destination, progressDialog, taskState, asyncTask);
        // Removed only after paste returns without throwing, so a failed restore keeps its record.
        RecycleDao.getInstance(context).removeRecord(file.getName());
    }

    @Override
    public void prepare() {
        SizeCalcThread sizeCalcThread = new SizeCalcThread(files, asyncTask);
        sizeCalcThread.start();
    }
}
