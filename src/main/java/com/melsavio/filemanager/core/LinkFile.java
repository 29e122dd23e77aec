/*
 * Local file entry shown under a custom name that cannot be sorted, searched or shared. Renaming
 * stores the new name in preferences instead of touching the file, and pasting onto a
 * file-operator entry is ignored.
 */
package com.melsavio.filemanager.core;

import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.dialogs.ConflictDialog;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filepreview.utils.PreviewException;

import java.io.File;

public class LinkFile extends ProxyLocalFile {
    public LinkFile(File file, String name) {
        super(file);
        this.name = name;
        sortable = false;
        searchable = false;
        shareable = false;
    }

    @Override
    public void rename(String newName) throws Exception {
        if (TextUtils.isEmpty(newName)) {
            throw new PreviewException(
                    ResourceUtils.getStringRes(R.string.error_cannot_rename_empty_name));
        }
        if (!isExisting()) {
            throw new PreviewException(
                    ResourceUtils.getStringRes(R.string.error_node_not_exist));
        }
        PreferenceUtils.setString(FileManagerApplication.getInstance(),
                "LINK_NAME_PRE:" + file.getName(), newName);
        this.name = newName;
    }

    @Override
    public void paste(FileItem target, ConflictDialog.ConflictListener conflictListener, CancellableTask task, TaskCallback callBack) throws Exception {
        // A FileOperator target makes this a no-op, with no error.
        if (!(target instanceof FileOperator)) {
            super.paste(target, conflictListener, task, callBack);
        }
    }
}
