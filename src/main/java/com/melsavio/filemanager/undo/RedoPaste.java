/*
 * Undo-stack entry that re-runs a paste. It holds the source files, the destination folder and the
 * operation type. On undo it turns the files into full paths and starts a paste task on the
 * MainActivity it is given.
 */
package com.melsavio.filemanager.undo;

import android.content.Context;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;

import java.util.List;

public class RedoPaste implements UndoManager.Undoable {

    private List<FileItem> sourceFiles;
    private FileItem destFolder;
    private int operationType;

    public RedoPaste(List<FileItem> sourceFiles, FileItem destFolder, int operationType) {
        this.sourceFiles = sourceFiles;
        this.destFolder = destFolder;
        this.operationType = operationType;
    }

    @Override
    public void undo(Context context) {
        // Null inputs or an empty list end the call with no task started; the context must be a
        // MainActivity or the cast below throws.
        if (null == sourceFiles || null == destFolder || sourceFiles.size() < 1) {
            return;
        }
        String[] sourcePaths = new String[sourceFiles.size()];

        int index = 0;
        for (FileItem fileItem : sourceFiles) {
            sourcePaths[index++] = fileItem.getFullPath();
        }
        IntentHelper.startPasteFilesTask((MainActivity) context, sourcePaths,
                destFolder.getFullPath(), operationType, true);
    }

    @Override
    public int getTitleResId() {
        return R.string.redo_paste;
    }

}
