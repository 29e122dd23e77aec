/*
 * Gives each abstract FileItem operation a do-nothing result, so subclasses override only what
 * they support. Listing gives an empty list and the file operations return without effect or
 * error. Streams and the view holder are null, and span, column and item type are 0.
 */
package com.melsavio.filemanager.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.dialogs.ConflictDialog;
import com.melsavio.filemanager.tasks.TaskCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry with the default behaviour of an item that holds no files of its own: it lists nothing,
 * the file operations do nothing, it has no streams and no home-list view.
 */
public class BaseFile extends FileItem {

    public BaseFile() {
        super();
    }

    @Override
    public List<FileItem> listChildren(boolean showHidden) throws Exception {
        // A new list each call, so a caller may fill it without touching other callers.
        return new ArrayList<>();
    }

    @Override
    public void create() throws Exception {
    }

    @Override
    public void prepare() throws Exception {
    }

    @Override
    public void sync(CancellableTask task, TaskCallback callback) throws Exception {
    }

    @Override
    public void release() throws Exception {
    }

    @Override
    public void rename(String name) throws Exception {
    }

    /**
     * No exception, so a paste into this item ends as if it had worked.
     */
    @Override
    public void paste(FileItem target, ConflictDialog.ConflictListener listener, CancellableTask task,
                      TaskCallback callback) throws Exception {
    }

    @Override
    public void moveTo(FileItem target, ConflictDialog.ConflictListener listener, CancellableTask task,
                       TaskCallback callback, boolean isMove) throws Exception {
    }

    @Override
    public InputStream openInputStream() throws Exception {
        // With null, FileItem.copyContent throws the not-exist error instead of copying nothing.
        return null;
    }

    @Override
    public OutputStream openOutputStream() throws Exception {
        // With null, FileItem.copyContent throws the create-fail error.
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
    }

    @Override
    public View createViewHolder(Context context, ViewGroup parent) {
        return null;
    }

    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public int getColumnCount() {
        return 0;
    }

    @Override
    public int getItemType() {
        // 0 is the value FileItem documents for a directory.
        return 0;
    }
}
