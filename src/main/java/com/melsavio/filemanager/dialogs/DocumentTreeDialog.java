/*
 * Prompts the user and, on confirmation, launches the system document-tree picker from the hosting
 * activity. Declining, or a failed launch, calls UndoManager.resume() followed by
 * UndoManager.popRedo(), so both paths leave UndoManager in the same state. The picker's result is
 * received by the activity, not by this class.
 */
package com.melsavio.filemanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.DialogUtils;

public class DocumentTreeDialog implements View.OnClickListener {
    private Activity activity;
    private Dialog dialog;
    public DocumentTreeDialog(Activity activity) {
        this.activity = activity;
        dialog = DialogUtils.createDialogWithLayoutAndTitle(activity,
                R.layout.dialog_select_document_tree,
                activity.getString(R.string.auth_sdcard_title));
        // Outside touches are ignored, so one of the two buttons always decides the result.
        dialog.setCanceledOnTouchOutside(false);
        View view = dialog.getWindow().getDecorView();

        View positiveView = view.findViewById(R.id.positive);
        positiveView.setOnClickListener(this);
        DeviceUtils.postFocusFromTouch(positiveView);
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dialog.dismiss();
                // resume is called before popRedo here, and the failed-launch path below keeps the
                // same order.
                UndoManager.resume();
                UndoManager.popRedo();
                break;
            case R.id.positive:
                // The dialog is dismissed before the launch, so it is already gone whichever way
                // the launch ends.
                dialog.dismiss();
                try {
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                    // Request code 2 must match what the activity checks in onActivityResult. A
                    // launch failure, such as no handler for the action, is handled like cancelling.
                    activity.startActivityForResult(intent, 2);
                } catch (Exception e) {
                    UndoManager.resume();
                    UndoManager.popRedo();
                }
                break;
        }
    }
}
