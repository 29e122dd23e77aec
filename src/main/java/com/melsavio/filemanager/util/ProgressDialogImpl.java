package com.melsavio.filemanager.util;

import android.app.Activity;
import android.os.Looper;

import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.dialogs.ConflictDialog;

import java.util.concurrent.CountDownLatch;

/**
 * Asks the user through a ConflictDialog what to do when a copied or moved item meets an existing
 * one. onConflict shows the dialog on the UI thread; chooseAction, called from the worker thread,
 * waits for the answer: 0 replace, 1 skip, 3 cancel. An answer given with "apply to all" is kept
 * for the later clashes of the same kind (folder or file) without asking again.
 */
public class ProgressDialogImpl implements ConflictDialog.ConflictListener {

    private final Activity activity;
    private final String title;
    private volatile ConflictDialog conflictDialog;

    public ProgressDialogImpl(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    /**
     * src is the item being copied, dst the existing item that it clashes with.
     */
    @Override
    public void onConflict(final FileItem src, final FileItem dst) {
        final CountDownLatch shown = new CountDownLatch(1);
        Runnable show = new Runnable() {
            @Override
            public void run() {
                try {
                    if (conflictDialog == null) {
                        conflictDialog = new ConflictDialog(activity, title);
                    }
                    boolean isDir = src.isDirectory();
                    // A kept "apply to all" answer needs no question.
                    if (!(conflictDialog.isApplyAll(isDir) && conflictDialog.getAnswer(isDir) != 2)) {
                        conflictDialog.show(dst, src);
                    }
                } finally {
                    shown.countDown();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
            return;
        }
        activity.runOnUiThread(show);
        try {
            shown.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Blocks until the user answers the clash of this kind, or the task is cancelled (then 3).
     */
    @Override
    public int chooseAction(boolean isDir, CancellableTask task) {
        while (conflictDialog == null || conflictDialog.getAnswer(isDir) == 2) {
            if (task != null && task.isCancelled()) {
                return 3;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return 3;
            }
        }
        int answer = conflictDialog.getAnswer(isDir);
        if (!conflictDialog.isApplyAll(isDir)) {
            conflictDialog.resetAnswer(isDir);
        }
        return answer;
    }
}
