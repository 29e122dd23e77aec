package com.melsavio.filemanager.callback;

/**
 * Action mode lifecycle, the canX checks, the option menu and bars of the status bar, and commands
 * to run while the mode is active.
 */
public interface ActionModeCallback {
    void onCreateActionMode();

    void onDestroyActionMode();

    boolean canShowActions();

    void showOptionMenu();

    void hideOptionMenu();

    boolean isOptionMenuShown();

    boolean canCopy();

    void finishActionMode();

    void hideBars();

    boolean isActionModeActive();
}
