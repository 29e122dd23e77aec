/*
 * Shows a decompress-error notice with a caller-supplied title and detail. Its single button runs
 * the optional callback, dismisses the dialog and finishes the host activity, and touches outside
 * the dialog do not close it.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melsavio.filemanager.callback.ConfirmCallback;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.DialogUtils;

public class DecompressErrorDialog {
    private Dialog dialog;

    @SuppressLint("InflateParams")
    public DecompressErrorDialog(final Activity activity,
                                 String title, String detail,
                                 final ConfirmCallback callback) {

        // The dialog caption is always the fixed notification string; the title argument goes into
        // a text view inside the body.
        dialog = DialogUtils.createDialogWithLayoutAndTitle(activity,
                R.layout.dialog_intent_decompress_error, activity.getString(R.string.notification));
        View dialogView = this.dialog.getWindow().getDecorView();
        ((TextView) dialogView.findViewById(R.id.dialog_personal_space_title)).setText(title);
        ((TextView) dialogView.findViewById(R.id.dialog_personal_space_detail)).setText(detail);
        dialogView.findViewById(R.id.positive).requestFocus();
        DeviceUtils.postFocusFromTouch(dialogView.findViewById(R.id.positive));
        dialogView.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null callback is allowed. When present, it runs before the dialog is dismissed
                // and the activity finished.
                if (callback != null) {
                    callback.onConfirm();
                }
                dialog.dismiss();
                activity.finish();
            }
        });
        // Outside touches are ignored, so the confirm button is the touch path that closes the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        dialog.show();
    }
}
