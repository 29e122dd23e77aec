/*
 * Confirmation dialog for a clean-up. It inflates the shared confirm layout with an info title and
 * fills in the message and the button label. On confirm it starts the delete-all task and a
 * TempDirCleaner on a separate thread, then dismisses. Cancel only dismisses. Callers build it,
 * then call show.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.tasks.TempDirCleaner;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.DialogUtils;

public class CleanConfirmDialog {

    private Dialog dialog;

    @SuppressLint("InflateParams")
    public CleanConfirmDialog(final Activity activity) {
        dialog = DialogUtils.createDialogWithLayoutAndTitle(activity, R.layout.dialog_confirm, activity.getString(R.string.info));
        View contentView = dialog.getWindow().getDecorView();

        TextView confirm = (TextView) contentView.findViewById(R.id.dialog_confirm_msg);
        confirm.setText(activity.getString(R.string.clean_confirm));

        Button clean = (Button) contentView.findViewById(R.id.positive);
        clean.setText(activity.getResources().getString(R.string.clean));
        // DeviceUtils.postFocusFromTouch and the requestFocus call below both target the clean
        // button, so it is the button that holds focus when the dialog opens.
        DeviceUtils.postFocusFromTouch(clean);

        clean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentHelper.startDeleteAllTask(activity);
                // TempDirCleaner runs on its own new thread so the click handler returns at once;
                // the dialog is dismissed without waiting for either task.
                new Thread(new TempDirCleaner()).start();
                dialog.dismiss();
            }

        });
        clean.requestFocus();

        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
