package com.melsavio.filemanager.callback;

/**
 * Run when the user confirms a dialog.
 */
public interface ConfirmCallback {
    void onConfirm();
}
