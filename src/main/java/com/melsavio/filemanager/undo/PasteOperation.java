/*
 * Used by UndoManager as an Undoable that keeps a parent item, a name and a folder-or-file flag;
 * undo replays the creation through CreateFileTask and reports to the given ClipboardActions.
 */
package com.melsavio.filemanager.undo;

import android.content.Context;

import com.melsavio.filemanager.callback.ClipboardActions;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.tasks.CreateFileTask;

/**
 * Creates the new folder or file again, once access to the storage has been granted.
 */
public class PasteOperation implements UndoManager.Undoable {

    private FileItem parent;
    private String name;
    private boolean directory;
    private ClipboardActions callback;

    public PasteOperation(FileItem parent, String name, boolean directory, ClipboardActions callback) {
        this.parent = parent;
        this.name = name;
        this.directory = directory;
        this.callback = callback;
    }

    @Override
    public void undo(Context context) {
        // The name goes in as the task argument, while directory chooses folder or file and parent
        // gives the place.
        new CreateFileTask(context, callback, directory, parent).execute(name);
    }

    @Override
    public int getTitleResId() {
        return R.string.new_folder;
    }
}
