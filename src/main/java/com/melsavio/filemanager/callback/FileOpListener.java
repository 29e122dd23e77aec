/*
 * Callbacks reporting a network file action's outcome with its path, and deleted or renamed paths.
 */
package com.melsavio.filemanager.callback;

import com.melsavio.filemanager.core.NetworkFile;

public interface FileOpListener {
    void onFileAction(NetworkFile file, boolean result, String path);

    void onPathDeleted(String path);

    void onPathRenamed(String path);
}
