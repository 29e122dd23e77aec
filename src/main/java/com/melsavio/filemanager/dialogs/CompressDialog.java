/*
 * Collects the settings for compressing the selected files into one archive and hands them to a
 * compress task. The constructor inflates the dialog, fills in a default destination folder and
 * file name through applyExtension, and wires the buttons and the zip/7z radio group. Changing the
 * archive type re-runs applyExtension, which swaps the extension, and shows or hides the method
 * and password rows. Pressing compress runs doCompress, which checks each input in turn and either
 * reports a problem or starts the task with the chosen type, method position and password.
 * setDirectory replaces the destination folder and re-derives a free file name in it.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.sidebar.SidebarManager;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.DialogUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.lenovo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompressDialog implements RadioGroup.OnCheckedChangeListener {
    private EditText nameEdit, pathEdit, passwordEdit;
    private Dialog dialog;
    private List<FileItem> selectedFiles;
    private LinearLayout passRoot;
    private LinearLayout wayRoot;
    private RadioGroup typeRadioGroup;
    private Spinner waySpinner;
    /**
     * True while the type, method and password rows are shown; onCheckedChanged reads it so that
     * switching type only touches those rows while they are visible.
     */
    private boolean expanded;
    /**
     * Labels whose widths are equalized so the input fields beside them line up.
     */
    int[] compressLabelIds = new int[]{R.id.compress_name_label, R.id.compress_path_label,
            R.id.compress_type_label, R.id.compress_way_label, R.id.compress_password_label};
    // 0: zip, 1: 7z
    private int type;
    private Activity activity;

    @SuppressLint("InflateParams")
    public CompressDialog(Activity activity, String title, List<FileItem> selectedFiles) {

        this.activity = activity;
        // Copied into a new list, so later changes to the caller's list do not alter what gets
        // compressed.
        this.selectedFiles = new ArrayList<>();
        this.selectedFiles.addAll(selectedFiles);
        dialog = DialogUtils.createDialogWithLayoutAndTitle(activity,
                R.layout.dialog_compress_set, title);
        View rootView = dialog.getWindow().getDecorView();
        ResourceUtils.equalizeWidths(rootView, compressLabelIds, false);

        nameEdit = (EditText) rootView.findViewById(R.id.file_name_edit);
        pathEdit = (EditText) rootView.findViewById(R.id.path_edit);
        passwordEdit = (EditText) rootView.findViewById(R.id.compress_password);

        // Runs before the radio group is read and needs at least one selected file, because
        // applyExtension reads the first one.
        applyExtension(".zip");

        typeRadioGroup = (RadioGroup) rootView.findViewById(R.id.compress_type_radio_group);
        // Takes the type from whichever radio button the layout checks first, so the field matches
        // the UI before any change event arrives.
        type = typeIndex(typeRadioGroup.getCheckedRadioButtonId());
        typeRadioGroup.setOnCheckedChangeListener(this);
        waySpinner = (Spinner) rootView.findViewById(R.id.compress_way_chose);
        // Preselects spinner position 2 as the default compression method.
        waySpinner.setSelection(2);
        wayRoot = (LinearLayout) rootView.findViewById(R.id.compress_way_root);
        passRoot = (LinearLayout) rootView.findViewById(R.id.compress_pass_root);
        TextView more = ((TextView) rootView.findViewById(R.id.compress_more_setting));
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
// collapse
                    rootView.findViewById(R.id.compress_type_root).setVisibility(View.GONE);
                    wayRoot.setVisibility(View.GONE);
                    passRoot.setVisibility(View.GONE);
                    ((TextView) v).setText(R.string.more_setting);
                    Drawable drawable = CompressDialog.this.activity.getResources().getDrawable(R.drawable.down_disable);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    ((TextView) v).setCompoundDrawables(drawable, null, null, null);
                } else {
// expand
                    rootView.findViewById(R.id.compress_type_root).setVisibility(View.VISIBLE);
                    // The method and password rows belong to zip only (type 0), so expanding while
                    // 7z is chosen shows just the type row.
                    if (type != 1) {
                        wayRoot.setVisibility(View.VISIBLE);
                        passRoot.setVisibility(View.VISIBLE);
                    }
                    ((TextView) v).setText(R.string.collapse_up);
                    Drawable drawable = CompressDialog.this.activity.getResources().getDrawable(R.drawable.up_disable);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    ((TextView) v).setCompoundDrawables(drawable, null, null, null);
                }
                // Flipped after the branch has run, so each click alternates between the two
                // states.
                expanded = !expanded;
            }
        });

        Button closeButton = (Button) rootView.findViewById(R.id.cancel_compress);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels rather than dismisses the dialog.
                if (dialog != null) dialog.cancel();
            }
        });

        Button compressButton = (Button) rootView.findViewById(R.id.do_compress);
        compressButton.requestFocus();
        DeviceUtils.postFocusFromTouch(compressButton);
        compressButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doCompress();
            }
        });

        rootView.findViewById(R.id.browse_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches directory selection with request code 0; this click does not change any
                // field of the dialog.
                IntentHelper.startDirSelection(CompressDialog.this.activity, 0);
            }
        });
    }

    /**
     * Wraps the message resource in a ShareException titled as a compress error and passes it to
     * ErrorHandler for display.
     */
    private void showError(int error) {
        ShareException exception = new ShareException(activity.getString(error),
                activity.getString(R.string.error_in_compress), 3);
        ErrorHandler.showError(activity, exception);
    }

    /**
     * Checks run in this order: empty destination, invalid name, unsupported target type, SMB
     * target, blank password. Errors that go through showError close the dialog first, while the
     * Toast cases leave it open so the user can edit the fields.
     */
    private void doCompress() {
        String dstPath = pathEdit.getText().toString();
        if (TextUtils.isEmpty(dstPath)) {
            dialog.dismiss();
            showError(R.string.error_empty_dst);
            return;
        }
        String name = nameEdit.getText().toString();
        // A result of -1 means the name is valid; any other value is a string resource describing
        // the problem.
        int validateError = DeviceUtils.validateFileNameError(name);
        if (validateError != -1) {
            dialog.dismiss();
            showError(validateError);
            return;
        }
        // Joins folder and name, then maps the result through the sidebar sections to the real
        // filesystem path.
        String realPath = FileUtils.resolveRealPath(SidebarManager.getInstance().getSections(),
                dstPath + File.separator + name);
        if(!DeviceUtils.isNotSpecialFileType(realPath)){
            Toast.makeText(activity,R.string.compress_not_support_hint,Toast.LENGTH_SHORT).show();
            return;
        }
        // Writing an archive directly to an SMB location is rejected.
        if (FileUtils.isSmbPath(realPath)) {
            dialog.dismiss();
            showError(R.string.error_compress_to_smb);
            return;
        }

        // The spinner position is passed on unchanged as the compression method index.
        int way = waySpinner.getSelectedItemPosition();
        String password = passwordEdit.getText().toString();
        // start task
        ProxyLocalFile destinationFile = new ProxyLocalFile(new File(realPath));
        // An empty password starts the task at once. A non-empty password is refused if
        // DeviceUtils.isBlankText flags it, and then the dialog stays open.
        if (password.length() == 0) {
            IntentHelper.startCompressTask(activity, selectedFiles, destinationFile, password, type, way);
        } else {
            if(DeviceUtils.isBlankText(password)){
                Toast.makeText(activity,R.string.blank_password_hint,Toast.LENGTH_SHORT).show();
                return;
            }

            IntentHelper.startCompressTask(activity, selectedFiles, destinationFile, password, type, way);
        }
        // Reached only after a task has been started; every early return above skips it.
        dialog.dismiss();
    }


    /**
     * Rebuilds the destination name with a new extension. The base name is cut at the last dot, so
     * "notes.tar.gz" gives "notes.tar" plus ".zip", which is "notes.tar.zip". That candidate path
     * passes through getNonConflictingName, whose result becomes the name.
     */
    private void applyExtension(String extension) {
        // Throws if the selection is empty; the caller must pass at least one file.
        FileItem first = selectedFiles.get(0);
        String path = pathEdit.getText().toString();
        // When no folder is entered yet, the first item's title is used as the folder and resolved
        // to its real path.
        if (TextUtils.isEmpty(path)) {
            path = first.getTitle();
        }
        String realPath = FileUtils.resolveRealPathAndPosition(
                SidebarManager.getInstance().getSections(), path, null);
        pathEdit.setText(realPath);
        String name = nameEdit.getText().toString();
        // With an empty name field, the first selected item's name is the starting point.
        if (TextUtils.isEmpty(name)) name = first.getName();
        // chop existing extension
        String baseName = name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name;

        String targetFileName = FileUtils.getNonConflictingName(FileUtils.resolveRealPath(
                SidebarManager.getInstance().getSections(), realPath + File.separator + baseName + extension));
        nameEdit.setText(targetFileName);
        // Selects from the start up to the first dot, so typing replaces only the base name; for
        // "notes.tar.zip" that is "notes".
        nameEdit.setSelection(0, targetFileName.indexOf("."));
    }

    public void show() {
        if (dialog != null) dialog.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Recomputes the type from the checked id and then updates the extension and row
        // visibility to match.
        type = typeIndex(checkedId);
        switch (type) {
            case 0:
                applyExtension(".zip");
                if (expanded) {
                    passRoot.setVisibility(View.VISIBLE);
                    wayRoot.setVisibility(View.VISIBLE);
                }
                break;

            case 1:
                applyExtension(".7z");
                if (expanded) {
                    passRoot.setVisibility(View.GONE);
                    wayRoot.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Maps the checked radio id to the type code: the 7z button gives 1, and any other id gives 0
     * (zip).
     */
    private int typeIndex(int checkedId) {
        switch (checkedId) {
            case R.id.radio_7z:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Resolves the chosen folder to its real path and shows it. If a name is present, it re-runs
     * the name against the new folder through getNonConflictingName.
     */
    public void setDirectory(String path) {
        String realPath = FileUtils.resolveRealPathAndPosition(
                SidebarManager.getInstance().getSections(), path, null);
        pathEdit.setText(realPath);
        String name = nameEdit.getText().toString();
        // With no name yet there is nothing to re-check, so only the folder changes.
        if (TextUtils.isEmpty(name)) return;
        String targetFileName = FileUtils.getNonConflictingName(FileUtils.resolveRealPath(
                SidebarManager.getInstance().getSections(), realPath + File.separator + name));
        nameEdit.setText(targetFileName);
        // select the base name, or the whole name if it has no extension
        int dotIndex = targetFileName.indexOf(".");
        // Example: "data.zip" selects "data"; "README" has no dot, so the whole name is selected.
        nameEdit.setSelection(0, dotIndex < 0 ? targetFileName.length() : dotIndex);
    }
}
