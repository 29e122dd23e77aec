package com.melsavio.filemanager.callback;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.views.Crumb;

import java.util.List;

/**
 * Path navigation.
 * Handles path bar operations.
 */
public interface PathNavigator {

    int getSelectedCount();

    void goHome();

    void goUp();

    /**
     * goBack2 returns nothing, so callers check canGoBack2 first; goForward2 instead returns a
     * boolean.
     */
    boolean canGoBack2();

    void goBack2();

    boolean canGoForward2();

    boolean goForward2();

    void refreshPath();

    boolean isRootPath();

    boolean isEditingPath();

    void stopEditingPath();

    void showPathBar();

    void setCrumbs(String path, List<Crumb.CrumbItem> crumbs);

    /**
     * addToHistory tells the implementation whether this open joins the back history.
     */
    void openItem(FileItem item, boolean addToHistory);

    FileItem getCurrentItem();

    boolean canNavigateUp();

    boolean isNetworkPath();

    boolean isArchivePath();

    void jumpToCrumb(int index);

    void navigateTo(FileItem item);

    boolean setPathEditable(boolean editable);

    boolean isVisible();

    FileItem getParentItem();
}
