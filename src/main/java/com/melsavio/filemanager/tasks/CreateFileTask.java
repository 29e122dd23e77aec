/*
 * Creates a new empty file or directory inside a parent folder on a background thread and reports
 * the result on the UI thread. doInBackground picks a name that avoids the names already listed,
 * creates the item, and notifies the media database service for local files; exceptions are
 * returned rather than thrown. handleResult then hands the new item to the callback or turns the
 * failure into a shown error, queuing a redo step when external storage needs document tree
 * access.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.melsavio.filemanager.activities.PermissionActivity;
import com.melsavio.filemanager.callback.ClipboardActions;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.error.OperationException;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.undo.PasteOperation;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.StorageVolumes;

import java.util.Collection;

public class CreateFileTask extends AsyncTask<String, Void, Throwable> {
    ClipboardActions callback;
    Context context;
    boolean directory;
    FileItem parentDir;
    FileItem createdFile;
    String path;

    public CreateFileTask(Context context, ClipboardActions callback, boolean directory, FileItem parentDir) {
        this.callback = callback;
        this.context = context;
        this.directory = directory;
        this.parentDir = parentDir;
    }

    @Override
    protected Throwable doInBackground(String... params) {
        Throwable e = null;
        // params[0] is the requested name; it is kept in a field because handleResult passes this
        // requested name, not the deduplicated one, to the redo operation.
        this.path = params[0];
        // Stays null unless the context is a PermissionActivity, in which case getUniqueName gets
        // no listed names to avoid.
        Collection mExistingList = null;
        if (context instanceof PermissionActivity) {
            mExistingList = ((PermissionActivity) context).fragment.getItemNames();
        }
        String name = FileUtils.getUniqueName(this.path, mExistingList);
        try {
            Intent intent = new Intent(context, BackgroundMediaDBService.class);
            if (directory) {
                createdFile = FileItem.resolveChild(parentDir, name);
                // Directories are created now, while files are only prepared; each branch sets its
                // own action string on the intent.
                createdFile.create();
                intent.setAction("action.create.new.directory");
            } else {
                createdFile = FileItem.resolveChild(parentDir, name);
                createdFile.prepare();
                intent.setAction("action.create.new.files");
            }
            intent.putExtra("paths", new String[]{createdFile.getFullPath()});
            // Only local files are reported to the media database service
            if (createdFile instanceof ProxyLocalFile) {
                context.startService(intent);
            }
        } catch (Exception e2) {
            // The exception becomes the task result so onPostExecute handles it on the UI thread;
            // createdFile is still null if resolveChild failed, which sends handleResult to the
            // generic error branch.
            e = e2;
        }
        return e;
    }

    @Override
    protected void onPostExecute(Throwable t) {
        handleResult(t);
    }

    protected void handleResult(Throwable t) {
        if (t != null) {
            Exception error = null;
            // The document-tree branch needs a resolved item on external storage; a null
            // createdFile falls through to the generic message.
            if (createdFile != null && StorageVolumes.isInExternalStorage(createdFile.getFullPath())) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                if (!DeviceUtils.isIntentResolvable(context, intent)) {
                    error = new ShareException(context.getString(R.string.error_need_root_or_update),
                            context.getString(R.string.error_create_fail),
                            3);
                } else {
                    // Remember the operation so it can be retried once document tree access is granted
                    error = new OperationException(t.getMessage());
                    UndoManager.pushRedo(new PasteOperation(parentDir, path, directory, callback));
                    UndoManager.pause();
                }
            } else {
                error = ShareException.fromThrowable(t, context.getString(R.string.error_create_fail), 3);
            }
            ErrorHandler.showError(context, error);
            return;
        }
        // Reached only when doInBackground returned null, so createdFile was resolved and created.
        callback.onItemCreated(createdFile);
    }
}
