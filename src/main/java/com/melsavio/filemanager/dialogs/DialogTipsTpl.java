/*
 * General tips dialog with an optional icon, a text and two buttons. The constructor builds an
 * untitled dialog that ignores outside touches, binds views and fills in the content. onClick
 * dismisses the dialog and reports which button was pressed to the TipsListener.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DeviceUtils;

public class DialogTipsTpl {
    @BindView(R.id.dialog_tips_icon)
    ImageView mDialogTipsIcon;
    @BindView(R.id.tips_text)
    TextView mTipsText;
    @BindView(R.id.cancel)
    Button mCancel;
    @BindView(R.id.positive)
    Button mPositive;

    private Dialog dialog;
    TipsListener listener;

    @SuppressLint("InflateParams")
    public DialogTipsTpl(Context context, String tips, TipsListener listener, int iconId) {
        this.listener = listener;
        dialog = new Dialog(context, R.style.ThemeDialogNoTitle);
        dialog.setContentView(R.layout.dialog_tips);
        dialog.setCanceledOnTouchOutside(false);
        ButterKnife.bind(this, dialog.getWindow().getDecorView());
        DeviceUtils.postFocusFromTouch(mPositive);

        // An icon id of zero or below leaves the layout's own icon in place.
        if(iconId > 0) {
            mDialogTipsIcon.setImageResource(iconId);
        }

        mTipsText.setText(tips);
    }

    public void show() {
        dialog.show();
    }

    @OnClick({R.id.cancel, R.id.positive})
    public void onClick(View v) {
        // Dismissal comes first and does not depend on the listener, so a null listener still
        // closes the dialog; the switch then maps the view id to onCancel or onPositive.
        dialog.dismiss();

        if (listener != null) {
            switch (v.getId()) {
                case R.id.cancel:
                    listener.onCancel();
                    break;
                case R.id.positive:
                    listener.onPositive();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Callbacks for the two buttons. The back key still cancels the dialog without calling either,
     * since only outside touches are disabled.
     */
    public interface TipsListener{
        public void onPositive();
        public void onCancel();
    }
}
