package com.melsavio.filemanager.callback;

/**
 * Told when a cancellable task starts and when it ends, so that it can show the task and offer to
 * cancel it.
 */
public interface Cancelable {
    void onTaskStarted(CancellableTask task);

    void onTaskFinished(CancellableTask task);
}
