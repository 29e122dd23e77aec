/*
 * Asks the user how to resolve a name clash between an existing item and an incoming one during a
 * file operation. show fills in the name, size and date of both items and opens the dialog. A
 * button click records replace, skip or cancel in a separate slot for directories and for files,
 * and it can also set an apply-to-all flag. A caller polls getAnswer and isApplyAll, then calls
 * resetAnswer before the next conflict. Closing the dialog without a button sets both slots to
 * cancel.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.DialogUtils;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.lenovo.R;

public class ConflictDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private Dialog dialog;
    private Context context;
    /**
     * Lets onDismiss tell a button press apart from any other dismissal; onClick sets it just
     * before dismissing.
     */
    private boolean answered = false;
    // answers: 0 replace, 1 skip, 2 none yet, 3 cancel
    private int singleAnswer = 2;
    /**
     * Directory conflicts keep their own answer, so a choice for folders does not change the
     * answer for files and the reverse.
     */
    private int dirAnswer = 2;
    /**
     * Once set, neither apply-all flag is cleared by any method here.
     */
    private boolean applyAllDir = false;
    private boolean applyAllFile = false;
    private boolean isDirConflict = false;
    private ImageView icon;
    private TextView contentText;
    private TextView subcontentText;
    private View fileInfo;
    private TextView oldSizeText;
    private TextView newSizeText;
    private TextView oldDateText;
    private TextView newDateText;
    private CheckBox useAllCheckBox;
    /**
     * The laid-out width of the file info block, captured on the first show where it is non-zero.
     */
    private int baseWidth;

    @SuppressLint("InflateParams")
    public ConflictDialog(Context context, String title) {

        this.context = context;
        dialog = DialogUtils.createDialogWithLayoutAndTitle(this.context,
                R.layout.dialog_conflict, title);
        dialog.setOnDismissListener(this);
        // Touching outside cannot close the dialog; back still can, and onDismiss turns that into
        // a cancel.
        dialog.setCanceledOnTouchOutside(false);
        View rootView = dialog.getWindow().getDecorView();
        icon = (ImageView) rootView.findViewById(R.id.icon_option_file_type);
        contentText = (TextView) rootView.findViewById(R.id.conflict_dialog_content);
        subcontentText = (TextView) rootView.findViewById(R.id.conflict_dialog_subcontent);
        fileInfo = (View) rootView.findViewById(R.id.conflict_dialog_file_info);
        oldSizeText = (TextView) rootView.findViewById(R.id.conflict_dialog_old_file_size);
        newSizeText = (TextView) rootView.findViewById(R.id.conflict_dialog_new_file_size);
        oldDateText = (TextView) rootView.findViewById(R.id.conflict_dialog_old_file_date);
        newDateText = (TextView) rootView.findViewById(R.id.conflict_dialog_new_file_date);
        useAllCheckBox = (CheckBox) rootView.findViewById(R.id.conflict_dialog_checkbox_useall);

        rootView.findViewById(R.id.replace).requestFocus();
        DeviceUtils.postFocusFromTouch(rootView.findViewById(R.id.replace));

        rootView.findViewById(R.id.replace).setOnClickListener(this);
        rootView.findViewById(R.id.skip).setOnClickListener(this);
        rootView.findViewById(R.id.cancel_option).setOnClickListener(this);
    }

    /**
     * Adds the "bigger" suffix only when this size is strictly greater. For old 10 and new 5, only
     * the old line is marked; equal sizes mark neither.
     */
    private String formatSize(long size, long otherSize) {
        String msg = context.getString(R.string.file_size,
                FileUtils.formatSizeWithPrecision(size, 0));
        if (size > otherSize) {
            msg += context.getString(R.string.bigger);
        }
        return msg;
    }

    /**
     * Same rule for dates: the strictly later timestamp gets the "newer" suffix.
     */
    private String formatDate(long date, long otherDate) {
        String msg = context.getString(R.string.file_date, FileUtils.formatDateSlash(date));
        if (date > otherDate) {
            msg += context.getString(R.string.newer);
        }
        return msg;
    }

    public void show(final FileItem oldFile, FileItem newFile) {
        // A conflict that arrives while the dialog is already showing is ignored, and its fields
        // are not refreshed.
        if (dialog.isShowing()) return;

        icon.setImageResource(oldFile.getIconRes());
        // Directory-or-file is decided by the incoming item and picks which answer slot the
        // buttons will write.
        if (newFile.isDirectory()) {
            isDirConflict = true;
            contentText.setText(R.string.dir_conflict_dialog_content);
        } else {
            isDirConflict = false;
            contentText.setText(R.string.file_conflict_dialog_content);
        }
        subcontentText.setText(context.getString(R.string.file_name, oldFile.getName()));
        oldSizeText.setText(formatSize(oldFile.getSize(), newFile.getSize()));
        newSizeText.setText(formatSize(newFile.getSize(), oldFile.getSize()));
        oldDateText.setText(formatDate(oldFile.getModifiedTime(), newFile.getModifiedTime()));
        newDateText.setText(formatDate(newFile.getModifiedTime(), oldFile.getModifiedTime()));

        if (dialog != null) {
            dialog.show();
            // if the file info does not fit its width, align it to the icon's left edge
            fileInfo.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 100 ms after showing so a layout pass has happened. If the width was
                    // still 0, baseWidth stays 0 and the check is tried again on the next show.
                    if (baseWidth == 0) {
                        baseWidth = fileInfo.getMeasuredWidth();
                        if (baseWidth > 0) {//then measure again
                            // measure(0, 0) measures the block at its natural, unconstrained
                            // width; if that is wider than the laid-out width, the block is
                            // aligned to the icon's left edge to gain room.
                            fileInfo.measure(0, 0);
                            if (fileInfo.getMeasuredWidth() > baseWidth) {//display off
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fileInfo.getLayoutParams();
                                params.addRule(RelativeLayout.ALIGN_LEFT, R.id.icon_option_file_type);
                                fileInfo.setLayoutParams(params);
                            }
                        }
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onClick(View v) {
        // The checkbox is read before the switch, so apply-all is recorded for whichever kind of
        // conflict is currently shown.
        if (useAllCheckBox.isChecked()) {
            if (isDirConflict) {
                applyAllDir = true;
            } else {
                applyAllFile = true;
            }
        }
        switch (v.getId()) {
            case R.id.replace:
                if (isDirConflict) dirAnswer = 0;
                else singleAnswer = 0;
                break;
            case R.id.skip:
                if (isDirConflict) dirAnswer = 1;
                else singleAnswer = 1;
                break;
            case R.id.cancel_option:
                if (isDirConflict) dirAnswer = 3;
                else singleAnswer = 3;
                break;
        }
        // Must be set before dismiss, because dismiss calls onDismiss right away and would
        // otherwise overwrite the answer with cancel.
        answered = true;
        dialog.dismiss();
    }

    /**
     * Returns 2 until a button has been pressed for that kind of item.
     */
    public int getAnswer(boolean isDir) {
        return isDir ? dirAnswer : singleAnswer;
    }

    public boolean isApplyAll(boolean isDir) {
        return isDir ? applyAllDir : applyAllFile;
    }

    /**
     * Callers reset the slot after consuming an answer; otherwise the next conflict would see the
     * previous choice at once.
     */
    public void resetAnswer(boolean isDir) {
        if (isDir) dirAnswer = 2;
        else singleAnswer = 2;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal without a button press, such as back, cancels both kinds of conflict.
        if (!answered) {
            singleAnswer = 3;
            dirAnswer = 3;
        }
        // Cleared so the next show starts unanswered.
        answered = false;
    }

    /**
     * chooseAction returns an answer code for a directory or file conflict.
     */
    public interface ConflictListener {
        void onConflict(FileItem src, FileItem dst);

        int chooseAction(boolean isDir, CancellableTask task);
    }
}
