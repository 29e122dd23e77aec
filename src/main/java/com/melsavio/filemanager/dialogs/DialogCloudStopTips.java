/*
 * Notice dialog whose message ends in a tappable web link. The constructor inflates the layout,
 * binds views through Butter Knife, builds a span-decorated message and wires link clicks. The
 * positive button only dismisses. show uses a stored preference and the forceShow flag to decide
 * whether the dialog appears; once shown, the preference is set, so later non-forced calls to show
 * do nothing.
 */
package com.melsavio.filemanager.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DialogUtils;
import com.melsavio.filemanager.util.PreferenceUtils;

public class DialogCloudStopTips {

    private Context context;
    private Dialog dialog;

    @BindView(R.id.dialog_confirm_msg)
    TextView mDialogConfirmMsg;
    @BindView(R.id.no_tips)
    CheckBox mNoTips;
    @BindView(R.id.positive)
    Button mPositive;

    private boolean  forceShow = false;
    private SpannableString message;

    public DialogCloudStopTips(Context context) {
        this.context = context;
        dialog = DialogUtils.createDialogWithLayout(context, R.layout.dialog_cloud_stop_tips);
        ButterKnife.bind(this, dialog.getWindow().getDecorView());

        // The message is the localized prefix followed by the link text. The clickable span below
        // covers only the link part, from the prefix length to the end: for a 12-character prefix
        // it starts at index 12 and ends at the total length.
        message = new SpannableString(this.context.getString(R.string.upload_error_msg) + "https://c-t.yunpan.360.cn/upgradeannounce.html");
        message.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://c-t.yunpan.360.cn/upgradeannounce.html"));
                // Starts the viewer only when some activity can handle the VIEW intent; otherwise
                // the tap is ignored.
                if (intent.resolveActivity(DialogCloudStopTips.this.context.getPackageManager()) != null) {
                    DialogCloudStopTips.this.context.startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(FileManagerApplication.getInstance(), R.color.color_text_dialog_nodefault_button));
            }
        }, this.context.getString(R.string.upload_error_msg).length(), (this.context.getString(R.string.upload_error_msg) + "https://c-t.yunpan.360.cn/upgradeannounce.html").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the tint shown while the link is pressed;
        // LinkMovementMethod is what lets the span receive taps.
        mDialogConfirmMsg.setHighlightColor(ContextCompat.getColor(FileManagerApplication.getInstance(), android.R.color.transparent));
        mDialogConfirmMsg.setText(message);
        mDialogConfirmMsg.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public DialogCloudStopTips(Context context, boolean forceShow) {
        this(context);
        this.forceShow = forceShow;
        if (this.forceShow) {
            // A forced dialog hides the no_tips checkbox.
            mNoTips.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.positive)
    void confirm() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (dialog != null) {
            boolean showDialog = true;
            // The dialog is skipped only when the preference is already true and the call is not
            // forced; a forced show still sets the preference afterwards.
            if (!forceShow && PreferenceUtils.getBooleanOrDefault(context, "CONFIRM_CLOSE_360", false)) {
                showDialog = false;
            }
            if (showDialog) {
                dialog.show();
                PreferenceUtils.setBoolean(context, "CONFIRM_CLOSE_360", true);
            }
        }
    }

}
