package com.melsavio.filemanager.callback;

/**
 * Every member except clearSelection addresses an item by its int position.
 */
public interface SelectionListener {
    void selectItem(int position);

    void deselectItem(int position);

    void toggleItem(int position);

    void clearSelection();
}
