/*
 * Asks the user to confirm a file operation that the caller has already created but not started,
 * showing the message from msgResId under an info title. Confirming starts the task and then shows
 * the progress dialog, if one was given. Cancelling calls cancel(true) on the task without ever
 * starting it.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melsavio.filemanager.activities.TaskProgressDialog;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.tasks.FileOperationTask;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.DialogUtils;

public class ConfirmDialog2 {
    private Dialog dialog;

    @SuppressLint("InflateParams")
    public ConfirmDialog2(final Activity activity,
                          final FileOperationTask task,
                          int msgResId,
                          final TaskProgressDialog progressDialog) {
        this.dialog = DialogUtils.createDialogWithLayoutAndTitle(activity,
                R.layout.dialog_confirm,
                activity.getString(R.string.info));
        View v = dialog.getWindow().getDecorView();
        TextView text = ((TextView)v.findViewById(R.id.dialog_confirm_msg));
        text.setText(activity.getString(msgResId));

        v.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task is started before the dialog is dismissed and the progress dialog
                // opened, so the progress display follows a running task.
                task.startTask();
                dialog.dismiss();
                if (progressDialog != null) {
                    progressDialog.showDialog();
                }
            }
        });
        // Focus goes to the confirm button so key navigation lands on it first, and
        // postFocusFromTouch is applied to the same button.
        v.findViewById(R.id.positive).requestFocus();
        DeviceUtils.postFocusFromTouch(v.findViewById(R.id.positive));
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task.cancel(true);
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
