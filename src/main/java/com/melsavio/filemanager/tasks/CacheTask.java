/*
 * Copies a list of files into a destination item on a background thread, with a TransferOperation
 * doing the work, then hands the destination's full path to a PathCallback. The constructor
 * registers the task in TaskRegistry and sets the shared static context. Progress is shown on
 * shared DonutProgress views. onPreExecute records the first file's URI against the destination
 * URI in pendingCachePaths. updateProgress turns the destination's current size into a percentage
 * for views tagged with that key. The entry is removed when the task finishes or is cancelled.
 */
package com.melsavio.filemanager.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.callback.PathCallback;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.operations.TransferOperation;
import com.melsavio.filemanager.views.DonutProgress;
import com.melsavio.phone.smb.TaskRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheTask extends AsyncTask implements CancellableTask {

    /**
     * Maps the first source URI to the destination URI while a cache runs; static, so it is shared
     * by all tasks and read by updateProgress.
     */
    public static Map<String, String> pendingCachePaths = new HashMap<>();
    /**
     * Views that updateProgress may update; a view is matched when its tag equals a key in
     * pendingCachePaths.
     */
    public static ArrayList<DonutProgress> progressViews = new ArrayList<>();
    protected List<FileItem> files;
    protected FileItem file;
    protected FileOperationTask.TaskWorker worker;
    protected PathCallback resultListener;
    protected com.melsavio.filemanager.tasks.TaskCallback listener;
    /**
     * URI of the first file in the list; the constructor needs a non-empty list to set it.
     */
    public String key;

    /**
     * Static, holds the application context of the most recently constructed task for resource
     * lookups.
     */
    protected static Context context;


    public CacheTask(Activity context, com.melsavio.filemanager.tasks.TaskCallback listener,
                     List<FileItem> file, FileItem destDir,
                     PathCallback resultListener) {
        CacheTask.context = context.getApplicationContext();
        this.listener = listener;
        this.resultListener = resultListener;
        this.file = destDir;
        this.files = file;
        worker = new TransferOperation(context, this, listener,
                this.files, destDir, R.string.in_caching);
        // Registered under whatever TaskRegistry.currentKey holds at construction time.
        TaskRegistry.tasks.put(TaskRegistry.currentKey, this);
        key = this.files.get(0).getUri();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return doWork(objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((Throwable) o);
    }

    @Override
    protected void onPreExecute() {
        // An existing entry for the same key is kept, so a second task for the same source does
        // not redirect progress to its own destination.
        if (!TextUtils.isEmpty(key) && !pendingCachePaths.containsKey(key)) {
            pendingCachePaths.put(key, file.getUri());
        }
    }

    /**
     * Unlike FileOperationTask, this calls prepare on the background thread and sets the caching
     * flag around the work. If prepare or run throws, setCaching(false) is skipped and the
     * throwable becomes the result.
     */
    protected Throwable doWork(Object... params) {
        Throwable result = null;
        try {
            if (listener != null) {
                listener.onTaskStarted();
                listener.setCaching(true);
            }
            if (worker != null) {
                worker.prepare();
                worker.run();
            }
            if (listener != null) {
                listener.setCaching(false);
            }
        } catch (Throwable e) {
            result = e;
        }
        return result;
    }

    protected void handleResult(Throwable err) {
        // The pending entry is removed before either outcome is reported, so progress updates for
        // this key stop.
        clearPendingCache();
        if (err != null) {
            if (listener != null && context != null) {
                // The error is wrapped with the cache-failure text, looked up through the static
                // context of the most recently built task.
                listener.onTaskError(ShareException.fromThrowable(err, context.getString(R.string.error_cache_fail), 3));
            }
        } else {
            if (listener != null) {
                // Success is reported to the callback through onTaskEnded, then the cached
                // path is handed to the result listener.
                listener.onTaskEnded();
            }
            if (worker != null) {
                worker.finishWork();
            }
            if (resultListener != null) {
                // The path handed on is the destination item's, not any source file's.
                resultListener.onPathReady(file.getFullPath());
            }
        }
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    protected void onCancelled() {
        // Cancellation is reported to the callback through the same onTaskEnded call as success,
        // and the result listener is not told.
        if (worker != null) {
            worker.cancelWork();
            worker.finishWork();
        }
        if (listener != null) {
            listener.onTaskEnded();
        }

        clearPendingCache();
    }


    void clearPendingCache() {
        if (!TextUtils.isEmpty(key) && pendingCachePaths.containsKey(key)) {
            pendingCachePaths.remove(key);
        }
    }

    public List<FileItem> getFiles() {
        return files;
    }

    /**
     * The percent is the destination file's current size over totalSize; for example, 25 MB
     * written of 100 MB gives 25. An empty key, a non-positive total or an unknown key does
     * nothing. Hidden views and views with a different tag are skipped. Each update is posted to
     * the view's UI thread.
     */
    public static void updateProgress(String key, long totalSize) {
        if (TextUtils.isEmpty(key) || totalSize <= 0) {
            return;
        }
        if (pendingCachePaths.containsKey(key)) {
            for (DonutProgress view : progressViews) {
                if (view != null && view.getVisibility() == View.VISIBLE && view.getTag().equals(key)) {
                    String path = pendingCachePaths.get(key);
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        long leftSize = file.length();
                        final int percent = (int) ((double) leftSize / totalSize * 100);
                        {
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setProgress(percent);
                                }
                            });
                        }
                    }
                }
            }
        }
    }
}
