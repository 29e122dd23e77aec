package com.melsavio.filemanager.callback;

import com.melsavio.filemanager.core.FileItem;

/**
 * Clipboard operations.
 * Handles copy/cut/paste operations.
 */
public interface ClipboardActions {

    void pasteFromClipboard();

    boolean hasSelection();

    void copySelected();

    void undoClipboard();

    void clearClipboard();

    void copyItemAs(FileItem sourceItem, String destName);

    void cutItem(FileItem item, boolean overwrite);

    void copyPaths(String[] paths);

    /**
     * The int mode is passed through unchanged; its meaning belongs to the implementation.
     */
    void pastePaths(String[] paths, String destination, int mode);

    void copyItem(FileItem item);
}
