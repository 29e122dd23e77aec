/*
 * Describes deleting a list of items as a file operation task, with the actual work done by a
 * RecycleOperation worker built in onPrepared. The mode is passed to that worker and also decides
 * what happens afterwards in onFinished: modes 0 and 2 clear undo history and trigger a media
 * rescan for local items, while mode 1 records an undo step for items moved into the recycle
 * folder. wrapError turns failures on external storage into either a need-root error or a redo
 * entry.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.core.CloudFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.error.OperationException;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.undo.UndoCopy;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filemanager.undo.UndoRecycle;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.util.StorageVolumes;
import com.melsavio.filemanager.operations.RecycleOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteTask extends FileOperationTask {
    ArrayList<FileItem> items;
    int mode;

    public DeleteTask(Context context, TaskObserver lock, List<FileItem> items, int mode) {
        // "#" serves as the destination marker, since a delete has no target folder; onFinished
        // adds the same marker to paths.
        super(context, lock, "#");
        // A null list becomes an empty one, so the other methods can index the list after their
        // size checks.
        this.items = items == null ? new ArrayList() : (ArrayList) items;
        this.mode = mode;
    }

    @Override
    public void onPrepared() {
        // The worker is built here rather than in the constructor, so it uses the item list and
        // mode as they are when the task is prepared.
        this.worker = new RecycleOperation(this.context, this, this, this.items, this.mode);
    }

    public int getTitleResId() {
        return R.string.in_delete;
    }

    @Override
    public String getDescription() {
        if (this.items == null || this.items.size() < 1) {
            return "";
        }
        // A cloud first item always uses the single-file message with an empty name, whatever the
        // list size.
        if (this.items.get(0) instanceof CloudFile) {
            return this.context.getString(R.string.delete_msg_single_file, "");
        } else if (this.items.size() > 1) {
            return this.context.getString(R.string.delete_msg_multiple_file, Integer.valueOf(this.items.size()));
        } else {
            return this.context.getString(R.string.delete_msg_single_file, this.items.get(0).getName());
        }
    }

    @Override
    protected String getErrorMessage() {
        if (this.items == null || this.items.size() > 1) {
            return this.context.getString(R.string.delete_error_msg_multiple_file);
        }
        return this.context.getString(R.string.delete_error_msg_single_file, this.items.get(0).getName());
    }

    @Override
    public int getCategoryId() {
        if (this.items == null || this.items.size() < 1) {
            return -1;
        }
        // For example, three items show the shared many-files icon, while one item shows its own
        // icon.
        if (this.items.size() > 1) {
            return ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("manyfile"));
        }
        return this.items.get(0).getIconRes();
    }

    @Override
    public String getProcessingTitle() {
        return this.context.getString(getTitleResId());
    }

    @Override
    protected void onFinished() {
        if (this.items != null && this.items.size() >= 1) {
            FileItem firstItem = this.items.get(0);
            // Modes 0 and 2 clear undo history, since a permanent delete leaves nothing to undo.
            if (2 == this.mode || this.mode == 0) {
                UndoManager.clearHistory();
                if (this.items.get(0) instanceof ProxyLocalFile) {
                    new MediaScanThread(this.items, "action.totally.delete.files").start();
                }
            } else if (1 == this.mode && (firstItem instanceof ProxyLocalFile)) {
                // Moved into the recycle bin: record the new locations so the move can be undone
                List<String> targetPaths = new ArrayList<>();
                for (FileItem item : this.items) {
                    // Each target path is the recycle folder plus the item's name, e.g.
                    // "report.txt" maps to recyclePath + separator + "report.txt".
                    targetPaths.add(AppSettings.recyclePath + File.separator + item.getName());
                }
                new MediaPasteThread("action.paste.file.by.move", this.items).start();
                UndoManager.pushUndo(new UndoRecycle(targetPaths));
            }
            this.paths.add("#");
        }
    }

    @Override
    protected Exception wrapError(Exception e) {
        // Uses the first item's location for the whole list; the list must not be empty here.
        if (StorageVolumes.isInExternalStorage(this.items.get(0).getFullPath())) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            if (!DeviceUtils.isIntentResolvable(this.context, intent)) {
                return new ShareException(this.context.getString(R.string.error_need_root_or_update), this.context.getString(R.string.error_delete_fail), 3);
            }
            // The original exception is replaced by an OperationException with the same message,
            // and the undo manager is paused after the redo entry is pushed.
            e = new OperationException(e.getMessage());
            UndoManager.pushRedo(new UndoCopy(this.items, null));
            UndoManager.pause();
        }
        return e;
    }

    @Override
    public void setCaching(boolean flag) {
    }

    @Override
    public boolean isCaching() {
        return false;
    }
}
