package com.melsavio.filemanager.callback;

/**
 * A running task that a listener can cancel and describe: list, search, SMB connect, cache, file
 * operation and media scan tasks.
 */
public interface CancellableTask {
    boolean isCancelled();

    boolean cancel(boolean mayInterruptIfRunning);

    /**
     * String resource that names the running task, shown while it runs.
     */
    int getTitleResId();
}
