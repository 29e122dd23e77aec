/*
 * Watches one path through FileObserver for entries created, deleted, or moved in or out, and
 * passes each event code and relative path to an optional listener; events are dropped while no
 * listener is set.
 */
package com.melsavio.filemanager.util;

import android.os.FileObserver;

public class FileChangeObserver extends FileObserver {
    OnFileEventListener listener;

    public FileChangeObserver(String path, OnFileEventListener listener) {
        super(path, FileObserver.CREATE | FileObserver.DELETE |
                FileObserver.MOVED_TO | FileObserver.MOVED_FROM);
        this.listener = listener;
    }

    @Override
    public void onEvent(int event, String path) {
        if (null != listener) {
            listener.onFileEvent(event, path);
        }
    }

    public interface OnFileEventListener {
        void onFileEvent(int event, String path);
    }
}
