/*
 * Runs sidebar searches one at a time on a single-thread executor. Starting a search while one
 * runs cancels the running one and parks the new one as pending, replacing any earlier pending
 * search. The pending search starts only when runPendingTask is called, and onTaskFinished clears
 * the current slot. Each task is given this runner.
 */
package com.melsavio.filemanager.sidebar;

import android.content.Context;

import com.melsavio.filemanager.callback.NavTask;
import com.melsavio.filemanager.core.AliasFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.tasks.SearchTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {

    private SearchTask currentTask, pendingTask;
    ExecutorService executor = Executors.newFixedThreadPool(1);

    public void startTask(Context context, AliasFile path, NavTask nav) {
        if (currentTask != null) {
            currentTask.cancel(true);
            pendingTask = new SearchTask(context, null, nav, null, path.getKeyword(), path, this);
        } else {
            currentTask = new SearchTask(context, null, nav, null, path.getKeyword(), path, this);
            currentTask.executeOnExecutor(executor, new FileItem[0]);
        }
    }

    public void runPendingTask() {
        if (pendingTask != null) {
            currentTask = pendingTask;
            pendingTask = null;
            currentTask.executeOnExecutor(executor, new FileItem[0]);
        }
    }

    public void onTaskFinished() {
        currentTask = null;
    }

    /**
     * Drops both the running and the pending search, so nothing starts afterwards from
     * runPendingTask.
     */
    public void cancelTask() {
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
            pendingTask = null;
        }
    }
}
