package com.melsavio.filemanager.callback;

/**
 * Read-only queries: the browse or pick mode and whether the screen is small and in portrait.
 */
public interface ListState {
    int getMode();

    boolean isSmallScreenPortrait();
}
