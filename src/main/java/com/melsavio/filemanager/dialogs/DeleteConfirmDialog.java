/*
 * Asks the user to confirm deleting one or more files. Confirming starts
 * IntentHelper.startDeleteFilesTask with the captured paths, dismisses the dialog and then calls
 * the refresh callback if one was set. The list constructor converts each item to its URI, sets a
 * message describing the items and stores the callback. The array constructor only builds the
 * dialog, so the layout's own message text stays and callback stays null.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.SpecialFolderFile;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.DialogUtils;
import com.melsavio.filemanager.popups.MorePopup;

import java.util.List;

public class DeleteConfirmDialog {

    private Dialog dialog;

    /**
     * Read only inside the delete click handler, so assigning it after buildDialog in the
     * constructor still takes effect.
     */
    MorePopup.Refreshable callback;
    @SuppressLint("InflateParams")
    public DeleteConfirmDialog(final Activity activity, List<FileItem> fileItems,
                               MorePopup.Refreshable callback) {
        // Paths keep the list order and are captured by the click listener, so later changes to
        // the list do not affect what is deleted.
        final String paths[] = new String[fileItems.size()];
        int i = 0;
        for (FileItem ff : fileItems) {
            paths[i++] = ff.getUri();
        }
        buildDialog(activity, paths);
        setMessage(activity, fileItems);
        this.callback = callback;
    }

    public DeleteConfirmDialog(final Activity activity, final String paths[]) {
        buildDialog(activity, paths);
    }

    private void buildDialog(final Activity activity, final String paths[]) {
        dialog = DialogUtils.createDialogWithLayoutAndTitle(activity,
                R.layout.dialog_confirm, activity.getString(R.string.info));

        View decorView = dialog.getWindow().getDecorView();
        final Button positiveButton = decorView.findViewById(R.id.positive);
        DeviceUtils.postFocusFromTouch(positiveButton);
        positiveButton.setText(activity.getResources().getString(R.string.menu_delete));
        positiveButton.requestFocus();
        decorView.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete task is started before the dialog is dismissed and before the refresh
                // callback runs.
                IntentHelper.startDeleteFilesTask(activity, paths);
                dialog.dismiss();
                if(callback != null){
                    callback.refresh();
                }
            }
        });
        decorView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Chooses the message by case. A single SpecialFolderFile with sizeVisible uses
     * delete_confirm3 with its name and refreshIcon() value. More than one item uses
     * delete_confirm2 with the first name and the count; for 3 items that is the first item's name
     * and 3. Anything else uses delete_confirm1 with the name and an empty string. An empty list
     * reaches get(0) and throws, so callers must pass at least one item.
     */
    public void setMessage(Context context, List<FileItem> fileItems) {
        String msg;
        if (fileItems.size() == 1 && fileItems.get(0) instanceof SpecialFolderFile
                && ((SpecialFolderFile) fileItems.get(0)).sizeVisible) {
            msg = context.getString(R.string.delete_confirm3, fileItems.get(0).getName(),
                    ((SpecialFolderFile) fileItems.get(0)).refreshIcon());
        } else if (fileItems.size() > 1) {
            msg = context.getString(R.string.delete_confirm2, fileItems.get(0).getName(),
                    fileItems.size());
        } else {
            msg = context.getString(R.string.delete_confirm1, fileItems.get(0).getName(), "");
        }
        // Needs the dialog already built, so buildDialog must run before this.
        TextView confirm = (TextView) dialog.getWindow().getDecorView().findViewById(R.id
                .dialog_confirm_msg);
        confirm.setText(msg);
    }


    public void show() {
        dialog.show();
    }
}
