package com.melsavio.filemanager.callback;

/**
 * Drag of a divider line; x and y are the touch position, viewId the id of the dragged view.
 */
public interface DragLineListener {
    void onDragStart(float x, float y, int viewId);

    void onDragMove(float x, float y, int viewId);

    void onDragEnd(float x, float y, int viewId);
}
