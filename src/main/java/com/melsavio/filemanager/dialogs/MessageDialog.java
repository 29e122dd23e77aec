/*
 * Displays a single-button message dialog whose icon and title follow a type code. The button only
 * dismisses the dialog. show does nothing while ScanHelper.disabled is set, and catches any
 * exception thrown while showing without further action.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.ScanHelper;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.DialogUtils;

public class MessageDialog {
    private Dialog dialog;

    @SuppressLint("InflateParams")
    public MessageDialog(Context context, String msg, String subMsg, int type) {
        // Defaults to the error icon and title. Type 2 selects warning and type 1 selects info;
        // any other value, including 0, keeps error.
        int icon = R.drawable.ligm_wrong;
        int titleId = R.string.error;
        switch (type) {
            case 2:
                icon = R.drawable.ligm_warning;
                titleId = R.string.warning;
                break;
            case 1:
                icon = R.drawable.ligm_info;
                titleId = R.string.info;
                break;
            default:
                break;
        }

        dialog = DialogUtils.createDialogWithLayoutAndTitle(context,
                R.layout.dialog_error, context.getString(titleId));
        View decorView = dialog.getWindow().getDecorView();
        ((TextView) decorView.findViewById(R.id.dialog_error_msg)).setText(msg);
        ((TextView) decorView.findViewById(R.id.dialog_error_sub_msg)).setText(subMsg);
        ((ImageView) decorView.findViewById(R.id.dialog_error_icon)).setImageResource(icon);
        decorView.findViewById(R.id.dialog_error_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

        // Focuses the button so keyboard or remote input can dismiss the dialog directly.
        decorView.findViewById(R.id.dialog_error_button).requestFocus();
        DeviceUtils.postFocusFromTouch(decorView.findViewById(R.id.dialog_error_button));
    }

    public void show() {
        try {
            // The flag is checked when show is called, not at construction, so a dialog built
            // earlier is still suppressed.
            if (ScanHelper.disabled) {
                return;
            }
            dialog.show();
        } catch (Exception e) {
        }
    }
}
