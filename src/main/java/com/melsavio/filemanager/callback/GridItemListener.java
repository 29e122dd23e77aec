package com.melsavio.filemanager.callback;

import com.melsavio.filemanager.core.FileItem;

import java.util.List;

/**
 * Receives the items that a grid folder computed in the background.
 */
public interface GridItemListener {
    void onListUpdated(List<FileItem> files);
}
