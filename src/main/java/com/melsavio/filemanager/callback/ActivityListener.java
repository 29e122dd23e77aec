package com.melsavio.filemanager.callback;

import com.melsavio.filemanager.core.FileItem;

/**
 * The current item of the phone and TV screens: items open themselves through setCurrentItem.
 */
public interface ActivityListener {
    FileItem getCurrentItem();

    void setCurrentItem(FileItem item, boolean fromNav);

    boolean isRecycleBin();

    boolean isAtRoot();
}
