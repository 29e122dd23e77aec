/*
 * Undo entry for a copy. It rebuilds the paths the copies have inside the destination folder and
 * asks the user, through DeleteConfirmDialog, to delete them. The context must be an Activity.
 */
package com.melsavio.filemanager.undo;

import android.app.Activity;
import android.content.Context;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.dialogs.DeleteConfirmDialog;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.FileUtils;

import java.io.File;
import java.util.List;

public class UndoCopy implements UndoManager.Undoable {

    private List<FileItem> sourceFiles;
    private FileItem destFolder;

    public UndoCopy(List<FileItem> sourceFiles, FileItem destFolder) {
        this.sourceFiles = sourceFiles;
        this.destFolder = destFolder;
    }

    @Override
    public void undo(Context context) {
        String[] sourcePaths = new String[sourceFiles.size()];
        int index = 0;
        for (FileItem fileItem : sourceFiles) {
            // Without a destination folder, the source paths themselves are listed.
            if (null == destFolder) {
                sourcePaths[index++] = fileItem.getFullPath();
                continue;
            }
            if (fileItem.isDirectory()){
                // The path of the copy is the destination with trailing separators trimmed, a
                // separator, and the name; folders also get a trailing slash. For destination
                // /sdcard/Docs, folder pics gives /sdcard/Docs/pics/ and file a.txt gives
                // /sdcard/Docs/a.txt.
                sourcePaths[index++] = FileUtils.trimTrailingSeparators(destFolder.getFullPath()) + File.separator + fileItem.getName() + "/";
            } else {
                sourcePaths[index++] = FileUtils.trimTrailingSeparators(destFolder.getFullPath()) + File.separator + fileItem.getName();
            }
        }
        DeleteConfirmDialog dialog = new DeleteConfirmDialog((Activity) context, sourcePaths);
        dialog.setMessage(context, sourceFiles);
        dialog.show();
    }

    @Override
    public int getTitleResId() {
        return R.string.undo_copy;
    }

}
