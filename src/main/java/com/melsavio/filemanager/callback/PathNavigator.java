package com.melsavio.filemanager.callback;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.views.Crumb;

import java.util.List;

/**
 * Path navigation.
 * Handles path bar operations.
 */
public interface PathNavigator {

    /**
     * 0 browse, 1 pick a folder, 2 pick a file, 3 pick files.
     */
    int getMode();

    void showMoreMenu();

    /**
     * Enters select mode, or move mode at a storage root when browsing.
     */
    void startSelectOrMoveMode();

    boolean isSelectMode();

    void clearHistory();

    boolean isMoveMode();

    /**
     * true while select, copy or move mode is on.
     */
    boolean isAnyModeActive();

    void rescanSmbServers();

    boolean isSelectOrMoveMode();

    boolean isCurrentNodeInCollection();

    void endAllModes();

    void showSearchField();

    /**
     * Resolves the path in the background and opens it, giving it the crumbs when not null.
     */
    void openPath(String path, List<Crumb.CrumbItem> crumbs);

    /**
     * addToHistory tells the implementation whether this open joins the back history.
     */
    void openItem(FileItem item, boolean addToHistory);

    /**
     * The node shown before the current one.
     */
    FileItem getPreviousNode();

    /**
     * true when the current open is not, or no longer, being added to the history.
     */
    boolean isNotAddingToHistory();

    boolean isBrowseMode();

    boolean isPickFilesMode();

    void setPendingPosition(int index);

    void navigateTo(FileItem item);

    /**
     * Whether items may be selected: in select or move mode, or for non-single items in pick-files
     * mode.
     */
    boolean isSelectionAllowed(boolean single);

    boolean isVisible();

    FileItem getCurrentNode();
}
