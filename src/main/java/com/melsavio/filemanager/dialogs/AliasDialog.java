/*
 * Shows a single-field dialog for editing an alias. The field is pre-filled with the current alias
 * and selects all of its text on focus, and a non-empty entry is reported through
 * OnAliasSetListener. The constructor builds the view and wires both buttons to this object's
 * onClick, so callers only construct the dialog and then call show().
 */
package com.melsavio.filemanager.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DialogUtils;
import com.melsavio.filemanager.util.ResourceUtils;

public class AliasDialog implements View.OnClickListener {
    private Dialog dialog;
    private Context context;
    private EditText aliasInput;
    private OnAliasSetListener listener;
    /**
     * The alias the dialog was opened with; it is compared against the entry only when no listener
     * is set.
     */
    private String originalAlias;

    public interface OnAliasSetListener {
        void onAliasSet(String alias);
    }

    public AliasDialog(Context context, String alias, OnAliasSetListener listener) {
        this.context = context;
        this.listener = listener;
        this.originalAlias = alias;
        dialog = DialogUtils.createDialogWithLayoutAndTitle(this.context,
                R.layout.dialog_single_input,
                context.getString(R.string.set_alias));
        // Touches outside the window do not close it, so the buttons decide the outcome.
        dialog.setCanceledOnTouchOutside(false);

        View view = dialog.getWindow().getDecorView();
        ResourceUtils.equalizeWidths(view,
                new int[] {
                        R.id.set_alias_label,
                }, false);
        aliasInput = (EditText)view.findViewById(R.id.edit1);
        aliasInput.setText(alias);
        aliasInput.setSelectAllOnFocus(true);
        view.findViewById(R.id.connect_positive).setOnClickListener(this);
        view.findViewById(R.id.connect_cancel).setOnClickListener(this);
    }

    public void show() {
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_cancel:
                dialog.dismiss();
                break;
            case R.id.connect_positive: {
                String aliasText = aliasInput.getText().toString();
                // An empty entry reveals the error tip and keeps the dialog open; this class never
                // hides the tip again.
                if (TextUtils.isEmpty(aliasText)) {
                    View view = dialog.getWindow().getDecorView();
                    view.findViewById(R.id.empty_error_tips).setVisibility(View.VISIBLE);
                } else {
                    if (listener != null) {
                        listener.onAliasSet(aliasText);
                        dialog.dismiss();
                    } else {
                        // With no listener, the dialog closes only if the text differs from the
                        // original alias; submitting it unchanged leaves the dialog open.
                        if (!aliasText.equals(originalAlias)) {
                            dialog.dismiss();
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }
}
