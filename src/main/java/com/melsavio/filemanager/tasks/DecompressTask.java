/*
 * Describes an archive extraction from a source to a target for the shared file operation task
 * framework. The constructor hands the extraction work to an OpenFileCallback worker along with
 * the optional password. The remaining methods supply the title, description, destination, error
 * text and icon shown for the task.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.operations.OpenFileCallback;

public class DecompressTask extends FileOperationTask {
    private FileItem source;
    private FileItem target;

    public DecompressTask(Context context, TaskObserver lock, FileItem source, FileItem target, String pwd) {
        // A null target gives the base task a null destination URI instead of failing here.
        super(context, lock, target == null ? null : target.getUri());
        this.source = source;
        this.target = target;
        this.worker = new OpenFileCallback(context, this, this, source, target, pwd);
    }

    @Override
    public String getProcessingTitle() {
        // The title format gets an empty argument, so no file name appears in it.
        return this.context.getString(R.string.decompress_title, "");
    }

    @Override
    public String getDescription() {
        return this.context.getString(R.string.uncompress) + " " + this.source.getName();
    }

    @Override
    public String getDestinationText() {
        return this.context.getString(R.string.to, new Object[]{this.target.getFullPath()});
    }

    @Override
    protected String getErrorMessage() {
        return this.context.getString(R.string.decompress_error_msg, this.source.getName());
    }

    @Override
    public int getCategoryId() {
        return ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("compress"));
    }

    @Override
    public void setCaching(boolean flag) {
    }

    @Override
    public boolean isCaching() {
        return false;
    }
}
