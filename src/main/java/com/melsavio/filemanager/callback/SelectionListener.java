package com.melsavio.filemanager.callback;

/**
 * selectItem and selectAndScrollTo address an item by its int position; extendSelection takes a
 * signed step.
 */
public interface SelectionListener {
    void selectItem(int position);

    void selectAndScrollTo(int position);

    void extendSelection(int step);

    void clearSelection();
}
