/*
 * Callbacks for drag state, forced-copy mode, renaming, deleting and pasting paths (paste takes a
 * destination and an int mode), and for reporting newly created items.
 */
package com.melsavio.filemanager.callback;

import com.melsavio.filemanager.core.FileItem;

/**
 * Clipboard operations.
 * Handles copy/cut/paste operations.
 */
public interface ClipboardActions {

    void onDragEnded();

    boolean isDragging();

    void onDragStarted();

    void enableForceCopy();

    void disableForceCopy();

    void finishRename(FileItem sourceItem, String destName);

    void showServerAddress(FileItem item, boolean overwrite);

    void deletePaths(String[] paths);

    void pastePaths(String[] paths, String destination, int mode);

    void onItemCreated(FileItem item);
}
