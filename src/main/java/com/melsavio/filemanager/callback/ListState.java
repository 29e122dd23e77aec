package com.melsavio.filemanager.callback;

/**
 * Read-only queries: the selected count and whether every item is selected.
 */
public interface ListState {
    int getMode();

    boolean isAllSelected();
}
