/*
 * Wraps a non-cancelable, layout-based Dialog asking whether to install a shortcut, and reuses the
 * button ids of the clear-SMB dialog. The constructor creates the dialog, binds both buttons
 * through ButterKnife and sends their clicks to onClick. The cancel button calls cancelListener
 * and then cancels; the confirm button calls confirmListener if it is set and then dismisses.
 */
package com.melsavio.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.callback.ConfirmCallback;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DialogUtils;

public class DialogInstallShortcut implements View.OnClickListener{
    private Dialog dialog;

    ConfirmCallback confirmListener;
    ConfirmCallback cancelListener;

    @BindView(R.id.cancel_clear_smb)
    Button mCancelClearSmb;
    @BindView(R.id.clear_smb)
    Button mClearSmb;

    public DialogInstallShortcut(Context context, ConfirmCallback confirmListener, ConfirmCallback cancelListener){
        dialog = DialogUtils.createDialogWithLayout(context, R.layout.dialog_install_shortcut);
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        ButterKnife.bind(this,dialog.getWindow().getDecorView());
        // Back presses and outside touches cannot close it, so the user must press one of the two
        // buttons.
        dialog.setCancelable(false);
        mCancelClearSmb.setOnClickListener(this);
        mClearSmb.setOnClickListener(this);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show(){
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_clear_smb) {
            // Called without a null check, so callers must pass a non-null cancelListener.
            cancelListener.onConfirm();
            dialog.cancel();
        } else if (v.getId() == R.id.clear_smb) {
            if (confirmListener != null){
                confirmListener.onConfirm();
            }
            dismiss();
        }
    }
}
