package com.melsavio.filemanager.callback;

/**
 * Action mode lifecycle, the canX checks, and commands to run while the mode is active.
 */
public interface ActionModeCallback {
    void onCreateActionMode();

    void onDestroyActionMode();

    boolean canShowActions();

    void refreshActions();

    void selectAll();

    boolean canPaste();

    boolean canCopy();

    void finishActionMode();

    void showMenu();

    boolean isActionModeActive();
}
