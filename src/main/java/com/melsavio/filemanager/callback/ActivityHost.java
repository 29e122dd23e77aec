package com.melsavio.filemanager.callback;

import com.melsavio.phone.controller.ContextMenuHandler;
import com.melsavio.phone.controller.HomeController;
import com.melsavio.phone.controller.PopupMenuHolder;
import com.melsavio.phone.controller.SelectionModel;

/**
 * The activity that owns the shared selection, navigation, popup and context-menu controllers of
 * the phone and TV screens.
 */
public interface ActivityHost {
    SelectionModel getSelectionModel();

    HomeController getHomeController();

    PopupMenuHolder getPopupMenuHolder();

    ContextMenuHandler getContextMenuHandler();
}
