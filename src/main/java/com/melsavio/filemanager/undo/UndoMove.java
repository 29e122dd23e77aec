/*
 * Undo entry for a move. It works out where each moved file now sits inside the destination
 * folder. It then starts a move-type paste task from those paths to a target taken from the first
 * source file's label.
 */
package com.melsavio.filemanager.undo;

import android.content.Context;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.Clipboard;
import com.melsavio.filemanager.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UndoMove implements UndoManager.Undoable {

    /**
     * A copy of the caller's list, so later changes to that list do not alter this entry; it is
     * never null, even when null is passed in.
     */
    private List<FileItem> sourceFiles = new ArrayList<>();
    private FileItem destFolder;

    public UndoMove(List<FileItem> sourceFiles, FileItem destFolder) {
        if (null != sourceFiles) {
            this.sourceFiles.addAll(sourceFiles);
        }
        this.destFolder = destFolder;
    }

    @Override
    public void undo(Context context) {
        if (null == sourceFiles || null == destFolder || sourceFiles.size() < 1) {
            return;
        }
        String[] sourcePaths = new String[sourceFiles.size()];
        int index = 0;
        for (FileItem fileItem : sourceFiles) {
            // The current path is the destination URI with trailing separators trimmed, a
            // separator, the file name, and one more separator for directories; destination dest/
            // and directory b give dest/b/.
            sourcePaths[index++] = FileUtils.trimTrailingSeparators(destFolder.getUri()) + File.separator + fileItem.getName()
                    + (fileItem.isDirectory() ? File.separator : "");
        }
        IntentHelper.startPasteFilesTask((MainActivity) context, sourcePaths,
                FileUtils.ensureTrailingSeparator(sourceFiles.get(0).getLabel()), Clipboard.OperationType.OP_MOVE.ordinal(), true);
    }

    @Override
    public int getTitleResId() {
        return R.string.undo_move;
    }
}
