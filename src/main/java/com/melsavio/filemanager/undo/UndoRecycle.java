/*
 * Undo entry for a recycle. It keeps its own copy of the path list and, on undo, hands the paths
 * as an array to the archive-paths task on the MainActivity it is given.
 */
package com.melsavio.filemanager.undo;

import android.content.Context;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;

import java.util.ArrayList;
import java.util.List;

public class UndoRecycle implements UndoManager.Undoable {

    List<String> paths = new ArrayList<>();

    public UndoRecycle(List<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
    }

    @Override
    public void undo(Context context) {
        IntentHelper.startArchivePathsTask((MainActivity) context, paths.toArray(new String[paths.size()]));
    }

    @Override
    public int getTitleResId() {
        return R.string.undo_recycle;
    }
}
