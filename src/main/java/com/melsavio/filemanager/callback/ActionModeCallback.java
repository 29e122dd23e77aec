package com.melsavio.filemanager.callback;

/**
 * Action mode lifecycle, which of the status bar's menus are shown, the option menu and bars of the
 * status bar, and commands to run while the mode is active.
 */
public interface ActionModeCallback {
    void onCreateActionMode();

    void onDestroyActionMode();

    boolean isEditMenuShown();

    void showOptionMenu();

    void hideOptionMenu();

    boolean isOptionMenuShown();

    boolean isAnyMenuShown();

    void finishActionMode();

    void hideBars();

    boolean isActionModeActive();
}
