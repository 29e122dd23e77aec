package com.melsavio.filemanager.callback;

/**
 * Receives the local path of a file once it is ready (for example cached from a remote place).
 */
public interface PathCallback {
    void onPathReady(String path);
}
