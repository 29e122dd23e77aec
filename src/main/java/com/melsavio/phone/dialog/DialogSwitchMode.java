/*
 * Asks whether to keep or hide a mode-switch view, with a message chosen by tag. Hide stores false
 * through AppSettings.setSwitchView and sets the view GONE; retain stores true and sets it
 * VISIBLE. Both then dismiss the dialog. The button clicks are wired by the generated binder.
 */
package com.melsavio.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.DialogUtils;
import com.melsavio.filemanager.lenovo.R;

public class DialogSwitchMode {

    @BindView(R.id.dialog_confirm_msg)
    TextView mDialogConfirmMsg;

    @BindView(R.id.hide)
    Button mHide;

    @BindView(R.id.retain)
    Button mRetain;

    private Dialog dialog;

    /**
     * The view whose visibility hide and retain change. It is set at the end of the constructor,
     * so it must be in place before either button is clicked.
     */
    LinearLayout modeView;

    public DialogSwitchMode(Context context, LinearLayout modeView, int tag) {
        dialog = DialogUtils.createDialogWithLayout(context, R.layout.dialog_switch_mode);
        // Binding has to come before the texts are set, because it fills mRetain, mHide and
        // mDialogConfirmMsg.
        ButterKnife.bind(this, dialog.getWindow().getDecorView());
        mRetain.setText(R.string.retain);
        mHide.setText(R.string.hidden);
        // tag 3 is the phone mode
        if (tag == 3) {
            mDialogConfirmMsg.setText(R.string.phone_mode_change_tips);
        } else {
            mDialogConfirmMsg.setText(R.string.classical_mode_change_tips);
        }
        this.modeView = modeView;
    }

    @OnClick
    void hide() {
        // The saved setting and the visibility change together: false goes with GONE here, and
        // true with VISIBLE in retain.
        AppSettings.setSwitchView(false);
        modeView.setVisibility(View.GONE);
        dialog.dismiss();
    }

    @OnClick
    void retain() {
        AppSettings.setSwitchView(true);
        modeView.setVisibility(View.VISIBLE);
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }
}
