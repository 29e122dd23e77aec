/*
 * Rename that can be undone and retried. undo renames the file to newName on a background thread
 * and reports the outcome through a Handler to the thread that built this object. Success on a
 * user-made rename pushes the reverse rename onto the undo history. Failure on external storage
 * parks this object on the redo list and pauses the manager for a later retry. Either outcome
 * broadcasts a refresh for the navigator's current node and the file.
 */
package com.melsavio.filemanager.undo;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.error.OperationException;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.receivers.LocalBroadcasts;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.StorageVolumes;
import com.melsavio.filepreview.utils.PreviewException;

import java.io.File;

public class UndoRename implements UndoManager.Undoable {

    final int MSG_SUCCESS = 0;
    final int MSG_FAILURE = 1;

    FileItem file;
    String newName;
    String fileName;
    /**
     * False for a rename the user made and true for the reverse entry pushed on success, so
     * undoing the reverse pushes no further entry.
     */
    boolean undoable;
    PathNavigator fileTask;
    /**
     * Set once an external-storage failure has queued this entry for a retry; a retry then reloads
     * the file from its path before renaming.
     */
    boolean started;
    Context context;

    public UndoRename(FileItem file, String newName, PathNavigator fileTask, boolean undoable) {
        this.file = file;
        this.newName = newName;
        this.fileTask = fileTask;
        this.undoable = undoable;
        // The text after the last separator of the full path; a path with no separator yields the
        // whole path, since lastIndexOf gives -1.
        fileName = file.getFullPath().substring(file.getFullPath().lastIndexOf(File.separator) + 1,
                file.getFullPath().length());
    }

    @Override
    public void undo(Context context) {
        this.context = context;
        try {
            if (!file.isReadable()) {
                throw new PreviewException(context.getString(R.string.error_no_read_permission));
            }
            // The name before renaming is captured here, so the success message carries it as the
            // target name for the reverse rename.
            final String originalName = file.getName();
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (started) {
                            file = FileItem.fromPath(file.getFullPath());
                        }
                        file.rename(newName);
                        Message msg = new Message();
                        msg.what = MSG_SUCCESS;
                        msg.obj = originalName;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.what = MSG_FAILURE;
                        msg.obj = e;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        } catch (Exception e) {
            handleError(context, e);
        }
    }

    /**
     * Created along with the object, so it uses the Looper of the constructing thread; that thread
     * must have one, and it is where result messages are handled.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    if (!undoable) {
                        UndoManager.pushUndo(new UndoRename(file, (String) msg.obj, fileTask, true));
                    }
                    LocalBroadcasts.sendRefreshWithPath(fileTask.getCurrentNode().getUri(), false, file.getUri());
                    break;
                case MSG_FAILURE:
                    if (context != null)
                        handleError(context, (Exception) msg.obj);
                    LocalBroadcasts.sendRefreshWithPath(fileTask.getCurrentNode().getUri(), false, file.getUri());
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    void handleError(Context context, Exception e) {
        Exception ce = null;
        if (StorageVolumes.isInExternalStorage(file.getFullPath())) {
            // external storage: request tree access and queue this rename to run again
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            if (!DeviceUtils.isIntentResolvable(this.context, intent)) {
                ce = new ShareException(this.context.getString(R.string.error_need_root_or_update), this.context.getString(R.string.error_rename_fail), 3);
            } else {
                ce = new OperationException(e.getMessage());
                // Marks a retry, queues this object for redo, then pauses the manager; the push
                // has to come first because pushRedo does nothing while paused.
                started = true;
                UndoManager.pushRedo(this);
                UndoManager.pause();
            }
        } else {
            ce = ShareException.fromThrowable(e, context.getString(R.string.error_rename_fail), 3);
        }
        ErrorHandler.showError(context, ce);
    }

    @Override
    public int getTitleResId() {
        return R.string.undo_rename;
    }

}
