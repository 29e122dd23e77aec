package com.melsavio.filemanager.callback;

import com.melsavio.filemanager.core.FileItem;

import java.util.List;

/**
 * Result of a folder listing (ListFilesTask).
 */
public interface ListCallback {
    /**
     * item is the listed folder, path the path that was asked for, files its children and parent
     * the folder above it.
     */
    void onListLoaded(FileItem item, String path, List<FileItem> files, FileItem parent);

    /**
     * The listing of path was refused for want of a login.
     */
    void onAuthRequired(String path);

    void onRefreshDone(boolean success);
}
