package com.melsavio.filemanager.callback;

import android.view.KeyEvent;
import android.view.View;

import java.util.List;

/**
 * File list view actions.
 * Handles file list interactions: the selection commands, per-position item events and list
 * navigation; isDragging and onDragStarted are also declared in ClipboardActions.
 */
public interface FileListActions {

    /**
     * Returns the first selected position (from the checked positions on the desktop), or -1 when
     * nothing is selected.
     */
    int getFirstSelectedPosition();

    void cancelPendingRename();

    void openOrToggleFocused();

    void enableCopyDrag();

    void disableCopyDrag();

    boolean isDragging();

    void onDragStarted();

    void togglePreview();

    void undoLastAction();

    boolean isListEmpty();

    void redrawItems();

    void renameSelected();

    void recycleSelected();

    void refreshFolder();

    void onItemClick(int position);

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

    void deleteSelected(boolean permanent);

    void showProperties();

    void setPullToRefreshEnabled(boolean enabled);

    void onItemDoubleTap(int position);

    void toggleItemSelection(int position);

    void focusItem(int position);

    boolean isItemSelected(int position);

    boolean isItemChecked(int position);

    boolean isDirectoryAt(int position);

    void copySelected();

    void cutSelected();

    void pasteClipboard();

    void selectAll();

    void collapseAll();

    void selectNone();

    void clearSelectionRect();

    void toggleHiddenFiles();

    void copySelectedToChecked();
}
