/*
 * Lists the children of a folder on a background thread and delivers them to a ListCallback on the
 * UI thread. The folder comes either as a FileItem or is resolved from a path, hidden files are
 * included per a stored preference, storage-root children get recycle tags from the recycle
 * database, and the phone view gets a fixed sort. A progress listener is told when the task
 * starts, finishes or is cancelled. Errors are returned as the result and shown, but the callback
 * is still given the list.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callback.Cancelable;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.callback.ListCallback;
import com.melsavio.filemanager.core.AlbumItem;
import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.database.RecycleDao;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.NetworkUtils;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.Sorter;
import com.melsavio.filepreview.utils.PreviewException;
import com.melsavio.phone.core.ProxyCategoryFolder;

import java.util.List;
import java.util.Map;

/**
 * files stays null when listing fails or the folder cannot be resolved, and that null is passed on
 * to onListLoaded.
 */
public class ListFilesTask extends AsyncTask<Object, Void, Throwable> implements CancellableTask {
    Context context;
    FileItem currentFile;
    String currentPath;
    List<FileItem> files;
    Cancelable progressListener;
    ListCallback resultListener;
    FileItem parentFile;

    public ListFilesTask(Context context, ListCallback resultListener, Cancelable progressListener) {
        this.resultListener = resultListener;
        this.progressListener = progressListener;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        if (this.progressListener != null) {
            // Runs on the UI thread before doInBackground, so the listener sees the task before
            // any result arrives.
            this.progressListener.onTaskStarted(this);
        }
    }

    @Override
    protected Throwable doInBackground(Object... params) {
        // params[0] is an optional FileItem and params[1] the path string; the path is always
        // read, and is used to resolve the item only when params[0] is null.
        this.currentPath = (String) params[1];
        this.currentFile = params[0] == null ? FileItem.fromPath(this.currentPath) : (FileItem) params[0];
        if (this.currentFile == null) {
            // A null result means no error, so handleResult still calls onListLoaded, with a null
            // folder and null list.
            return null;
        }
        // The parent is resolved from the folder's title rather than its full path.
        this.parentFile = FileItem.fromPath(this.currentFile.getTitle());
        try {
            // The show-hidden preference defaults to false when it has never been set.
            this.files = this.currentFile.listChildren(PreferenceUtils.getBooleanOrDefault(this.context, "KEY:IS:SHOW:HIDDEN", false));
            if (FileUtils.isStorageRootItem(this.currentFile)) {
                try {
                    Map recycleRecords = RecycleDao.getInstance(context).getAllRecords();
                    for (FileItem item : this.files) {
                        // Records are keyed by item name; each value is a string array whose
                        // second element is parsed as a long before both are set as the item's
                        // tag.
                        if (recycleRecords.containsKey(item.getName())) {
                            String[] t = (String[]) recycleRecords.get(item.getName());
                            ((ProxyLocalFile) item).setTag(t[0], Long.parseLong(t[1]));
                        }
                    }
                } catch (Exception e) {
                    // 这里不用影响主流程, 只是log记录下
                    ErrorHandler.logException(e);
                }
            }
            // Sorting applies only when the phone fragment is visible in a MainActivity and the
            // folder allows it; otherwise listChildren's order is kept.
            if (this.context instanceof MainActivity && ((MainActivity) this.context).isPhoneFragmentShown() && this.currentFile.sortable) {
                // Albums and category index folders list the newest items first
                Sorter.SortType type = Sorter.SortType.NAME;
                Sorter.SortMode mode = Sorter.SortMode.ASCENDING;
                if ((this.currentFile instanceof AlbumItem) || ((this.currentFile instanceof CategoryIndexFolder)
                        && !(this.currentFile instanceof ProxyCategoryFolder))) {
                    type = Sorter.SortType.DATE;
                    mode = Sorter.SortMode.DESCENDING;
                }
                Sorter.sort(this.files, type, mode);
            }
            return null;
        } catch (Throwable t2) {
            ErrorHandler.logThrowable(t2);
            return t2;
        }
    }


    @Override
    protected void onPostExecute(Throwable t) {
        handleResult(t);
    }

    protected void handleResult(Throwable t) {
        if (this.progressListener != null) {
            // The listener is told before the result is delivered, matching stopProgress on
            // cancellation.
            this.progressListener.onTaskFinished(this);
        }
        // A null context skips both the error display and the result callback.
        if (this.context != null) {
            if (t != null) {
                // An authentication failure asks the callback for credentials for this folder
                // instead of showing an error.
                if (NetworkFile.isAuthError((Exception) t)) {
                    this.resultListener.onAuthRequired(this.currentFile.getFullPath());
                } else {
                    // For a network folder with no connection, the no-wifi message replaces the
                    // original throwable; other failures keep their own cause.
                    ShareException error = ShareException.fromThrowable((!(this.currentFile instanceof NetworkFile) || NetworkUtils.isNetworkConnected(this.context)) ? t : new PreviewException(this.context.getString(R.string.error_no_wifi_connected)), this.context.getString(R.string.error_cannot_list), 3);
                    ErrorHandler.showError(this.context, error);
                }
            }
            // Called on success and failure alike, so the callback must accept a null file list.
            this.resultListener.onListLoaded(this.currentFile, this.currentPath, this.files, this.parentFile);
            if (this.currentFile != null) {
                // Reloads the folder object after the callback has used it.
                this.currentFile.reload();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled task never reaches onPostExecute, so this is the only place the listener
        // hears that it finished.
        stopProgress();
    }

    public void stopProgress() {
        if (this.progressListener != null) {
            this.progressListener.onTaskFinished(this);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.in_listing;
    }
}
