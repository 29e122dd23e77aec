/*
 * Callbacks a worker uses to report progress in bytes or percent, the total size, errors, start
 * and end, and caching and enabled flags.
 */
package com.melsavio.filemanager.tasks;

/**
 * 消息回调接口类
 */

public interface TaskCallback {

    void onProgressPercent(int percent);
    void onBytesProgress(long bytes);
    void onPercentUpdated(int percent);
    void setCaching(boolean caching);
    boolean isCaching();
    void onTotalSizeAdded(long size);
    void onTaskError(Exception e);
    void onTaskStarted();
    void onTaskEnded();
    void setEnabled(boolean enabled);
    boolean isEnabled();
}
