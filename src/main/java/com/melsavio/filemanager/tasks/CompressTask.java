/*
 * Archives a list of files into a single save file as a FileOperationTask. A SingleFileCallback
 * does the work, with this task serving as both its task and its progress callback. The password,
 * format and delete arguments pass straight to that worker, and the remaining methods build titles
 * and messages from the save file.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.operations.SingleFileCallback;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;

import java.util.List;

public class CompressTask extends FileOperationTask {
    private FileItem file;

    public CompressTask(Context context, TaskObserver listener,
                        List<FileItem> files, FileItem saveFile, String password, int format, int delete) {
        // The save file's URI is the task key, or null when no save file is given.
        super(context, listener, saveFile == null ? null : saveFile.getUri());
        this.file = saveFile;
        this.worker = new SingleFileCallback(context, this, this,
                files, saveFile, password, format, delete);
    }


    @Override
    public String getProcessingTitle() {
        // The empty argument fills the title's placeholder, giving a generic title.
        return context.getString(R.string.compress_title, "");
    }

    @Override
    public void setCaching(boolean flag) {
    }

    @Override
    public boolean isCaching() {
        // Never reports a cache in progress to anything that checks.
        return false;
    }

    @Override
    public String getDescription() {
        return context.getString(R.string.compress) + " " + file.getName();
    }

    @Override
    public String getDestinationText() {
        return context.getString(R.string.to, file.getTitle());
    }

    @Override
    protected String getErrorMessage() {
        return context.getString(R.string.compress_error_msg, file.getName());
    }

    @Override
    public int getCategoryId() {
        // The icon id is looked up by a resource name made from "compress" plus the size suffix.
        return ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("compress"));
    }
}
