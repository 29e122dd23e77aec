package com.melsavio.filemanager.callback;

import android.view.KeyEvent;
import android.view.View;

import java.util.List;

/**
 * File list view actions.
 * Handles file list interactions.
 */
public interface FileListActions {

    /**
     * Covers the selection commands, per-position item events and list navigation; several members
     * mirror names in ClipboardActions and PathNavigator.
     */
    int getSortMode();

    void openSelected();

    void deleteSelected();

    void renameSelected();

    void shareSelected();

    boolean isDragging();

    void onDragStarted();

    void cutSelected();

    void pasteItems();

    boolean isSelectionMode();

    void showProperties();

    void compressSelected();

    void extractSelected();

    void selectAllItems();

    void onItemClick2(int position);

    /**
     * Receives the range bounds and counts together with the positions that are currently
     * selected.
     */
    void onSelectionRange(int start, int scrollX, int count, int total, List<Integer> selectedPositions);

    void onItemMenu(int position, int x, int y, View anchor);

    /**
     * Passes the long-pressed item's position and selection flag, plus the touch coordinates and
     * an anchor view for placing a popup.
     */
    void onItemLongPress(int position, boolean selected, int x, int y, View anchor);

    void onKeyEvent(KeyEvent event);

    void setSelectionMode(boolean enabled);

    void showHiddenFiles();

    void setMultiSelect(boolean enabled);

    void onItemDoubleTap(int position);

    void onItemSwipe(int position);

    void onItemFocus(int position);

    boolean isItemSelected(int position);

    boolean isItemChecked(int position);

    boolean isItemVisible(int position);

    void refreshList();

    void scrollToTop();

    void scrollToBottom();

    void expandAll();

    void collapseAll();

    void selectNone();

    void invertSelection();

    void undoLastAction();

    void redoLastAction();
}
