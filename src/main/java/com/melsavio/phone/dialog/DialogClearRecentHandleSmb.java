/*
 * Wraps a layout-based Dialog that asks to clear the recent SMB list. The constructor creates the
 * dialog, binds both buttons through ButterKnife and sends their clicks to onClick. The cancel
 * button cancels the dialog; the clear button runs the optional ConfirmCallback and then
 * dismisses.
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

public class DialogClearRecentHandleSmb implements View.OnClickListener{
    private Dialog dialog;

    ConfirmCallback listener;

    @BindView(R.id.cancel_clear_smb)
    Button mCancelClearSmb;
    @BindView(R.id.clear_smb)
    Button mClearSmb;

    public DialogClearRecentHandleSmb(Context context, ConfirmCallback listener){
        dialog = DialogUtils.createDialogWithLayout(context, R.layout.dialog_clear_recent_handle_smb);
        this.listener = listener;
        // Binding needs the dialog's decor view, so it must follow dialog creation and come before
        // the listeners are set on the buttons.
        ButterKnife.bind(this,dialog.getWindow().getDecorView());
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
            // cancel runs any OnCancelListener before closing, unlike the dismiss used on confirm.
            dialog.cancel();
        } else if (v.getId() == R.id.clear_smb) {
            if (listener != null){
                listener.onConfirm();
            }
            dismiss();
        }
    }
}
