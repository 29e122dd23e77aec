/*
 * Prompt shown before working with a read-only SMB file. The constructor inflates a titled dialog,
 * binds its views, sets the info text and gives each button a listener. Both buttons save the
 * checkbox state under the same preference key. Only the positive button also calls the
 * ConfirmCallback, after dismissing.
 */
package com.melsavio.filemanager.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.callback.ConfirmCallback;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DialogUtils;
import com.melsavio.filemanager.util.PreferenceUtils;

public class DialogPromptReadOnly {

    private Context context;
    private Dialog dialog;

    @BindView(R.id.dialog_confirm_msg)
    TextView mDialogConfirmMsg;
    @BindView(R.id.no_tips)
    CheckBox mNoTips;
    @BindView(R.id.positive)
    Button mPositive;
    @BindView(R.id.cancel)
    Button mCancel;

    private boolean checked = false;

    public DialogPromptReadOnly(final Context context, final ConfirmCallback callback) {
        this.context = context;
        dialog = DialogUtils.createDialogWithLayoutAndTitle(this.context, R.layout.dialog_prompt_read_only,
                this.context.getString(R.string.plear_read));
        ButterKnife.bind(this, dialog.getWindow().getDecorView());
        mDialogConfirmMsg.setText(R.string.prompt_smb_file_read_only_info);

        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The checkbox value is stored whether it is checked or not, so leaving it
                // unchecked on either button overwrites an earlier true.
                PreferenceUtils.setBoolean(context, "READ:ONLY:SMB:FILE:DO:NOT:PROMPT", mNoTips.isChecked());
                callback.onConfirm();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel records the choice but never calls the callback, so nothing the caller
                // passed in runs.
                PreferenceUtils.setBoolean(context, "READ:ONLY:SMB:FILE:DO:NOT:PROMPT", mNoTips.isChecked());
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
