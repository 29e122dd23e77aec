/*
 * Base class for cancellable file operations that run on a shared cached thread pool. A subclass
 * supplies a TaskWorker and the text getters, and this class drives the worker and passes its
 * callbacks on to observers. onPreExecute calls prepare on the UI thread and doInBackground calls
 * run. onPostExecute or onCancelled then calls finishWork and notifies every TaskObserver and the
 * optional CompletionListener. Progress arrives as byte counts, percent steps or direct percents,
 * measured against a totalSize that the worker builds up through onTotalSizeAdded.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filepreview.utils.PreviewException;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public abstract class FileOperationTask extends AsyncTask implements CancellableTask, TaskCallback {

    /**
     * A cached pool instead of AsyncTask's default serial executor, so several operations can run
     * at the same time.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Created by the first constructor; ids start at 1 and rise by one for each instance.
     */
    private static AtomicLong idGenerator;

    protected TaskWorker worker;
    public boolean silent = false;
    private CompletionListener completionListener;
    public ArrayList<String> paths = new ArrayList<>();
    public String key = null;


    protected Context context;
    protected ArrayList<TaskObserver> listeners = new ArrayList<>();

    private final long taskId;
    private boolean enabled = true;

    /**
     * Grows through onTotalSizeAdded; while it is zero, byte updates never change the percent or
     * the time texts.
     */
    private long totalSize = 0L;
    private long doneSize = 0L;
    private int percent = 0;

    private long startTime = 0L;
    private String speedText = "";
    private String leftTimeText = "";
    private String customTitle = "";

    public FileOperationTask(Context context, TaskObserver listener, String key) {
        this.context = context;
        if (listener != null) {
            listeners.add(listener);
        }
        if (idGenerator == null) {
            idGenerator = new AtomicLong(0L);
        }
        this.taskId = idGenerator.incrementAndGet();
        speedText = context.getString(R.string.in_cal);
        // Both texts show the calculating placeholder until the first estimate replaces them.
        leftTimeText = this.context.getString(R.string.progress_left_time_tips, context.getString(R.string.in_cal));
        this.key = key;
    }

    public void startTask() {
        // As with any AsyncTask execute call, this must run on the UI thread and only once per
        // instance.
        executeOnExecutor(executor);
    }

    public void addListener(TaskObserver listener) {
        listeners.add(listener);
    }

    public void removeListener(TaskObserver listener) {
        listeners.remove(listener);
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public long getTaskId() {
        return taskId;
    }

    @Override
    protected void onPreExecute() {
        startTime = System.currentTimeMillis();
        if (worker != null) {
            worker.prepare();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doWork(params);
    }

    protected Throwable doWork(Object... params) {
        Throwable result = null;
        try {
            if (worker != null) {
                worker.run();
            }
        } catch (Throwable e) {
            result = e;
            ErrorHandler.logThrowable(result);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((Throwable) o);
    }

    protected void handleResult(Throwable err) {
        if (err != null) {
            Throwable error = err;
            // A failed delete in mode 1 is reported with the recycle-failure text instead of the
            // worker's own error.
            if (this instanceof DeleteTask && ((DeleteTask) this).mode == 1) {
                error = new PreviewException(context.getString(R.string.error_recycle_fail));
            }
            // Observers hear the error first, then the completion listener gets a separately
            // wrapped copy. finishWork and onTaskFinished are not called on this path.
            onTaskError(ShareException.fromThrowable(error, getErrorMessage(), 3));
            if (completionListener != null) {
                completionListener.onFailed(this, ShareException.fromThrowable(error, getErrorMessage(), 3));
            }
        } else {
            // Moving to 100 percent converts the missing percentage into bytes. For example, with
            // a total of 1000 and 900 bytes done at 90 percent, it adds 100 bytes. Any difference
            // still left after finishWork is sent as one more byte update.
            onProgressPercent(100);
            if (worker != null) {
                worker.finishWork();
            }
            if (totalSize > 0 && totalSize != doneSize) {
                onBytesProgress(totalSize - doneSize);
            }
            onFinished();
            // Iterates over a copy so observers can remove themselves inside the callback.
            for (TaskObserver listener : new ArrayList<>(listeners)) {
                listener.onTaskFinished(this);
            }
            if (completionListener != null) {
                completionListener.onCompleted(this);
            }
        }
    }

    /**
     * Hook for subclasses; it runs after finishWork and before observers hear of success.
     */
    protected void onFinished() {
    }

    @Override
    protected void onCancelled() {
        // Cancellation is reported as completion: observers get onTaskFinished and the completion
        // listener gets onCompleted, with no failure call.
        if (worker != null) {
            worker.cancelWork();
            worker.finishWork();
        }
        for (TaskObserver listener : new ArrayList<>(listeners)) {
            listener.onTaskFinished(this);
        }
        if (completionListener != null) {
            completionListener.onCompleted(this);
        }
    }

    public void onPrepared() {

    }

    @Override
    public void onTaskStarted() {
        // Iterates the live list, so an observer that adds or removes observers here causes a
        // ConcurrentModificationException.
        for (TaskObserver listener : listeners) {
            listener.onStarted(this);
        }
    }

    @Override
    public void onTaskEnded() {
        for (TaskObserver listener : new ArrayList<>(listeners)) {
            listener.onTaskFinished(this);
        }
        if (completionListener != null) {
            completionListener.onCompleted(this);
        }
    }

    @Override
    public void onTaskError(Exception e) {
        // wrapError lets a subclass replace the exception before any observer sees it.
        e = wrapError(e);
        // stop at the first observer that handles the error
        for (TaskObserver listener : listeners) {
            if (listener.onErrorOccurred(this, e)) {
                break;
            }
        }
    }

    protected Exception wrapError(Exception e) {
        return e;
    }

    @Override
    public void onBytesProgress(long bytes) {
        accumulateProgress(bytes);

        for (TaskObserver listener : new ArrayList<>(listeners)) {
            listener.onProgressUpdated(this, percent, leftTimeText, speedText);
        }
    }

    /**
     * Adds the bytes to doneSize, then recomputes percent, speed and remaining time only while
     * doneSize is within a known totalSize. For example, 250 of 1000 bytes after 5000 ms gives 25
     * percent, (1000/250 − 1) × 5000 = 15000 ms left, and 250/5 = 50 bytes per second. Elapsed
     * time is divided in whole seconds, so 1.9 s counts as 1. Within the first second both texts
     * are blank.
     */
    private void accumulateProgress(long bytes) {
        doneSize += bytes;
        if (totalSize != 0 && doneSize <= totalSize) {
            percent = (int) (((double) doneSize / totalSize) * 100.0);
            FileUtils.formatFileSize(doneSize);
            FileUtils.formatFileSize(totalSize);

            String leftTimeStr = "";
            String speedStr = "";

            long spentTime = System.currentTimeMillis() - startTime;
            if (spentTime > 1000) {
                long leftTime = (long) (((double) totalSize / doneSize - 1.0) * spentTime);
                leftTimeStr = DeviceUtils.formatDuration(context, leftTime);
                speedStr = FileUtils.formatFileSize((long) ((double) doneSize / (spentTime / 1000))) + "/s";
            }
            speedText = speedStr;
            leftTimeText = context.getString(R.string.progress_left_time_tips, leftTimeStr);
        }
    }

    @Override
    public void onProgressPercent(int progress) {
        // Converts a percent step into bytes; for example, a total of 2000 going from 10 to 35
        // percent adds 500 bytes. Observers get the requested progress value, and with no total or
        // no increase nothing is reported.
        if (totalSize > 0 && progress > percent) {
            long bytes = (long) ((double) (progress - percent) / 100 * totalSize);
            accumulateProgress(bytes);

            for (TaskObserver listener : new ArrayList<>(listeners)) {
                listener.onProgressUpdated(this, progress, leftTimeText, speedText);
            }
        }
    }

    @Override
    public void onPercentUpdated(int percent) {
        // Sets the percent directly, without touching doneSize or the speed and time texts, for
        // workers that know only a percentage.
        this.percent = percent;

        for (TaskObserver listener : new ArrayList<>(listeners)) {
            listener.onPercentChanged(this, percent);
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onTotalSizeAdded(long size) {
        this.totalSize += size;
    }

    public final int getPercent() {
        return percent;
    }

    public abstract String getProcessingTitle();

    protected abstract String getDescription();

    protected abstract String getErrorMessage();

    public abstract int getCategoryId();

    public final String getTitle() {
        if (!TextUtils.isEmpty(customTitle)) {
            return customTitle;
        }
        return getDescription();
    }


    @Override
    public int getTitleResId() {
        return 0;
    }

    public String getDestinationText() {
        return null;
    }

    public final String getSpeedText() {
        return speedText;
    }

    public final String getLeftTimeText() {
        return leftTimeText;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Unit of work driven by the task. prepare runs on the UI thread before execution and run on
     * the background thread. cancelWork runs only on cancellation, and finishWork runs after
     * success or cancellation but not after an error.
     */
    public interface TaskWorker {
        void prepare();

        void run() throws Throwable;

        void cancelWork();

        void finishWork();
    }

    /**
     * onErrorOccurred returns true to keep the error from reaching later observers.
     */
    public interface TaskObserver {
        void onStarted(FileOperationTask task);

        boolean onErrorOccurred(FileOperationTask task, Exception e);

        void onProgressUpdated(FileOperationTask task, int progress, String leftTimeText, String speedText);

        void onPercentChanged(FileOperationTask task, int percent);

        void onTaskFinished(FileOperationTask task);
    }

    /**
     * onFailed is called only for errors; a cancelled task reports onCompleted.
     */
    public interface CompletionListener {
        void onCompleted(FileOperationTask task);

        void onFailed(FileOperationTask task, Exception e);
    }
}
