/*
 * Shows a modal progress dialog for one file-operation task and feeds the task's callbacks into
 * it. Both constructors register the instance with MainActivity's background list, build the
 * dialog, obtain a task, and call startTask. startTask queues the task with BackgroundTaskManager,
 * fills in the header, and then either asks for confirmation on a metered network or starts the
 * task and shows the dialog. Progress callbacks store text in fields and post messages to
 * uiHandler, which redraws once per second. How the dialog is dismissed decides the task's fate:
 * it is cancelled if an abort was requested, and otherwise it is handed to BackgroundTaskManager
 * to keep running.
 */
package com.melsavio.filemanager.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melsavio.common.net.NetworkStatus;
import com.melsavio.filemanager.callback.ConfirmCallback;
import com.melsavio.filemanager.dialogs.ConfirmDialog2;
import com.melsavio.filemanager.dialogs.DecompressErrorDialog;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.PasteTaskParams;
import com.melsavio.filemanager.tasks.BackgroundTaskManager;
import com.melsavio.filemanager.tasks.FileOperationTask;
import com.melsavio.filemanager.tasks.TaskFactory;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.DialogUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.NetworkUtils;
import com.melsavio.filemanager.views.ProgressController;

public class TaskProgressDialog implements DialogInterface.OnDismissListener,
        FileOperationTask.TaskObserver, ProgressController.ProgressListener {

    private Activity activity;
    private Dialog dialog;

    private FileOperationTask task;
    private ProgressController progressView;
    private String sourceId;
    private String taskName;
    /**
     * Set only by onStarted(ProgressController); onDismiss reads it to choose cancelling over
     * moving the task to the background.
     */
    private boolean abortRequested = false;
    /**
     * Becomes true when the dialog is dismissed while a task is still attached and no abort was
     * requested.
     */
    private boolean movedToBackground;
    /**
     * Set when the task reports completion, and also when a still-attached task is cancelled from
     * onDismiss.
     */
    private boolean finished;

    public boolean isMovedToBackground() {
        return movedToBackground;
    }

    public boolean isFinished() {
        return finished;
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismissDialog();
                    break;
                case 2:
                    updateProgressViews();
                    // Re-posting turns code 2 into a one-second refresh loop. It stops only when
                    // onDismiss or the 100 percent case removes pending code-2 messages.
                    sendEmptyMessageDelayed(2, 1000);
                    break;
                case 3:
                    updateProgressViews();
                    break;
            }
        }
    };

    /**
     * Builds the task from the intent's extras. It first tries on the calling thread with the last
     * argument false; a null result moves a second attempt, with true, onto an AsyncTask.
     */
    public TaskProgressDialog(Activity activity, Intent taskParams) {
        super();
        this.activity = activity;
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).getBackgroundTasks().add(this);
        }
        if (DeviceUtils.isPluginEnabled()) {
            dialog = DialogUtils.createReflectedDialog(this.activity);
            if (dialog == null) {
                dialog = new Dialog(this.activity,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
            }
        } else {
            dialog = new Dialog(this.activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        }
        // Outside touches must not dismiss the dialog, because onDismiss decides whether the task
        // is cancelled or detached.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);
        progressView = new ProgressController(this.activity, R.layout.task_progress_dialog, dialog);
        progressView.setListener(this);
        sourceId = taskParams.getStringExtra("SOURCE_ID_KEY");
        final Bundle extras = taskParams.getExtras();

        task = TaskFactory.createTaskFromBundle(this.activity, this, extras, false);
        if (task == null) {
            // The preparing title is set while the background attempt runs; the dialog itself is
            // not shown until startTask.
            progressView.setTitle(activity.getString(R.string.task_preparing));
            new AsyncTask<Void, Void, FileOperationTask>() {
                @Override
                protected FileOperationTask doInBackground(Void... params) {
                    return createTask(params);
                }

                @Override
                protected void onPostExecute(FileOperationTask fileOperationTask) {
                    onTaskCreated(fileOperationTask);
                }

                protected FileOperationTask createTask(Void... params) {
                    return TaskFactory.createTaskFromBundle(TaskProgressDialog.this.activity,
                            TaskProgressDialog.this, extras, true);
                }

                protected void onTaskCreated(FileOperationTask task) {
                    if (task == null) {
                        // When the second attempt also returns null, the ShareException detail is
                        // empty on a fast network and is the no-wifi message otherwise, with code
                        // 3. onErrorOccurred then skips the manager removal because this.task is
                        // still null.
                        String err = NetworkUtils.isFastNetwork(TaskProgressDialog.this.activity) ?
                                "" : TaskProgressDialog.this.activity.getString(R.string.error_no_wifi_connected);
                        onErrorOccurred(null, new ShareException(err, TaskProgressDialog.this.activity.getString(R.string.error_in_create_task), 3));
                    } else {
                        TaskProgressDialog.this.task = task;
                        startTask();
                    }
                }
            }.execute();
        } else {
            startTask();
        }
    }

    /**
     * Builds the task from PasteTaskParams. If createTaskByType returns null, nothing is started
     * or shown, although the instance is already in MainActivity's list.
     */
    public TaskProgressDialog(final Activity activity, PasteTaskParams params) {
        super();
        this.activity = activity;
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).getBackgroundTasks().add(this);
        }
        if (DeviceUtils.isPluginEnabled()) {
            dialog = DialogUtils.createReflectedDialog(this.activity);
            if (dialog == null) {
                dialog = new Dialog(this.activity,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
            }
        } else {
            dialog = new Dialog(this.activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);
        progressView = new ProgressController(this.activity, R.layout.task_progress_dialog, dialog);
        progressView.setListener(this);
        sourceId = params.sourceId;
        task = TaskFactory.createTaskByType(this.activity, this, params.taskType,
                params.sourceFiles, params.targetDir, params.operationType);
        if (task != null) {
            startTask();
        }
    }

    /**
     * The task is queued and told it is prepared before its icon, message and titles are read. The
     * title shows the in_cal text in parentheses until the first onProgressUpdated replaces it
     * with the formatted total size.
     */
    private void startTask() {
        BackgroundTaskManager.getInstance(activity).addPendingTask(task);
        task.onPrepared();
        progressView.setIconResource(task.getCategoryId());
        progressView.setMessage(task.getTitle(), task.getDestinationText());
        taskName = task.getProcessingTitle();
        progressView.setTitle(taskName + "(" + activity.getString(R.string.in_cal)
                + ")");

        // For a silent task on a metered network, ConfirmDialog2 takes over and this method
        // returns without starting the task or showing the progress dialog.
        if (task.silent && NetworkStatus.isMeteredNetwork(activity)) {
            new ConfirmDialog2(activity, task, R.string.use_net_confirm, this).show();
            return;
        }
        task.startTask();
        showDialog();
    }

    public void showDialog() {
        // The dialog is shown before setContentView, so the plugin branch applies its width after
        // the window exists.
        dialog.show();
        if (DeviceUtils.isPluginEnabled()) {
            int width = DialogUtils.getDialogMaxWidth(activity, R.dimen.option_dialog_width_in_phoenix);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = progressView.getView();
            dialog.setContentView(view, lp);
            final int minWidth = activity.getResources().getDimensionPixelSize(R.dimen.size_sep_normal_and_small);
            // removeRule exists only from API 17. On narrow dialogs, the abort button moves below
            // the move-to-background button at the end edge, and the tips view moves below the
            // remaining-time view with zero margins.
            if (Build.VERSION.SDK_INT >= 17 && width < minWidth) {
                View buttonView = view.findViewById(R.id.btn_abort_task);
                if (buttonView != null) {
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)
                            buttonView.getLayoutParams();
                    rlp.removeRule(RelativeLayout.LEFT_OF);
                    rlp.removeRule(RelativeLayout.BELOW);
                    rlp.addRule(RelativeLayout.BELOW, R.id.btn_move_task_to_bg);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
                buttonView = view.findViewById(R.id.progress_tips);
                if (buttonView != null) {
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)
                            buttonView.getLayoutParams();
                    rlp.removeRule(RelativeLayout.BELOW);
                    rlp.addRule(RelativeLayout.BELOW, R.id.progress_left_time_tips);
                    rlp.setMargins(0, 0, 0, 0);
                }
            }
        } else {
            dialog.setContentView(progressView.getView());
        }
    }

    @Override
    public void onStarted(FileOperationTask task) {
    }

    @Override
    public void onTaskFinished(FileOperationTask task) {
        finished = true;
        this.task.removeListener(this);
        BackgroundTaskManager.getInstance(activity).removeTask(this.task, 4);
        this.task = null;
        if (dialog.isShowing()) {
            uiHandler.sendEmptyMessageDelayed(1, 500);
        }
    }

    @Override
    public boolean onErrorOccurred(FileOperationTask task, Exception error) {
        Intent intent = new Intent("INTENT:ACTION:TASK:FAIL:BROADCAST");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("KEY:EXCEPTION", error);
        intent.putExtra("SOURCE_ID_KEY", sourceId);
        activity.sendBroadcast(intent);

        if (this.task != null) {
            this.task.removeListener(this);
            BackgroundTaskManager.getInstance(activity).removeTask(this.task, 3);
            this.task = null;
        }
        if (activity instanceof DecompressActivity) {
            showErrorDialog(error);
        } else {
            dismissDialog();
        }
        return true;
    }

    /**
     * Written by onProgressUpdated and read by updateProgressViews when uiHandler runs on the UI
     * thread.
     */
    String progressText;
    String speedText;
    String remainText;
    int percent;
    boolean firstUpdate = true;

    private void updateProgressViews() {
        progressView.setTitle(progressText);
        progressView.setProgressWithTips(percent, speedText, remainText);
    }

    @Override
    public void onProgressUpdated(FileOperationTask task, int percent, String speedText, String remainText) {
        long tsize = task.getTotalSize();
        String sizeText = "(" + activity.getString(R.string.in_cal) + ")";
        if (tsize > 0) {
            sizeText = "(" + FileUtils.formatFileSize(tsize) + ")";
        }
        progressText = taskName + sizeText;
        this.percent = percent;
        this.speedText = speedText;
        String oldRemainText = this.remainText;
        this.remainText = remainText;
        if (firstUpdate) {
            firstUpdate = false;
            uiHandler.sendEmptyMessage(2);
        } else if (percent == 100) {
            uiHandler.removeMessages(2);
            uiHandler.sendEmptyMessage(3);
        } else if (TextUtils.isEmpty(oldRemainText) &&
                !TextUtils.isEmpty(this.remainText)) {
            uiHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onPercentChanged(FileOperationTask task,
                                 final int percent) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The percent is appended directly, so 42 gives taskName followed by "42%".
                progressView.setTitle(taskName + percent + "%");
                progressView.setProgress(percent);
            }
        });

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (task != null) {
            if (abortRequested) {
                finished = true;
                task.cancel(true);
            } else {
                detachFromTask();
                movedToBackground = true;
            }
        }
        uiHandler.removeMessages(2);
        cleanUp();
    }

    /**
     * Stops this dialog from receiving callbacks, then passes the task to
     * BackgroundTaskManager.startTask so it keeps running there.
     */
    public void detachFromTask() {
        if (task != null) {
            task.removeListener(this);
            BackgroundTaskManager.getInstance(activity).startTask(task);
        }
    }

    private void cleanUp() {
    }

    @Override
    public void onStarted(ProgressController progressView) {
        abortRequested = true;
        dismissDialog();
    }

    @Override
    public void onTaskFinished(ProgressController progressView) {
        dismissDialog();
    }

    private void dismissDialog() {
        // A failure in dismiss is logged, not thrown. In DecompressActivity the activity is
        // finished as well.
        try {
            dialog.dismiss();
        } catch (Exception e) {
            ErrorHandler.logException(e);
        }
        if (activity instanceof DecompressActivity) {
            activity.finish();
        }
    }

    private void showErrorDialog(Exception exception) {
        // Only a ShareException produces an error dialog; any other exception leaves the progress
        // dialog showing.
        if (exception instanceof ShareException) {
            DecompressErrorDialog dialog = new DecompressErrorDialog(activity,
                    ((ShareException) exception).getTitle(), ((ShareException) exception).getErrorMessage(),
                    new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            try {
                                // Calls dialog.dismiss directly instead of dismissDialog, so
                                // onDismiss runs but the activity is not finished on this path.
                                TaskProgressDialog.this.dialog.dismiss();
                            } catch (Exception e) {
                                ErrorHandler.logException(e);
                            }
                        }
                    });
            dialog.show();
        }
    }
}
