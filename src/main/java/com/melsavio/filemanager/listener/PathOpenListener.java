package com.melsavio.filemanager.listener;

/**
 * Told when a typed or restored path has been opened.
 */
public interface PathOpenListener {
    void onOpenFinished(String path);
}
