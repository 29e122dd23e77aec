package com.melsavio.filemanager.callback;

import com.melsavio.filemanager.core.FileItem;

import java.util.List;

/**
 * Progress of a search: its start, batches of results, its end, and the closing of the search
 * view.
 */
public interface NavTask {
    void onFileListLoaded(List<FileItem> files, String keyword);

    void onSearchProgress(List<FileItem> files, String keyword, int count);

    void onFileUpdated(FileItem folder, String keyword, int count);

    void refreshList();
}
