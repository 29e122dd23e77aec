/*
 * Builds and runs the dialog that extracts one archive file into a destination folder the user
 * picks. The constructor inflates the layout and fills the destination field through
 * fillDefaultPath. It then probes the archive stream to decide whether the password row is shown,
 * and wires the cancel, decompress and browse buttons. The decompress button checks the password
 * only while that row is visible, then startDecompress validates the destination and passes the
 * source path, destination and password to IntentHelper.startSingleFileTask. setPath resolves a
 * path and writes it into the same destination field.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.activities.DecompressActivity;
import com.melsavio.filemanager.archive.ArchiveExtractor;
import com.melsavio.filemanager.archive.ArchiveFactory;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.sidebar.SidebarManager;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.DialogUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.ResourceUtils;

import java.io.BufferedInputStream;

public class DecompressDialog {


    private Activity activity;
    private Dialog dialog;
    private EditText pathEdit;
    private FileItem fileItem;
    private EditText passwordEdit;
    /**
     * Label views handed to ResourceUtils.equalizeWidths so the name, path and password rows are
     * aligned to a common width.
     */
    int labelIds[] = {R.id.decompress_label_name,
            R.id.decompress_label_path,
            R.id.decompress_label_pass};

    @SuppressLint("InflateParams")
    public DecompressDialog(final Activity activity, String title, FileItem fileItem) {
        this.activity = activity;
        this.fileItem = fileItem;
        dialog = DialogUtils.createDialogWithLayoutAndTitle(activity,
                R.layout.dialog_decompress, title);

        // The decor view is the root for every later findViewById, so every control is looked up
        // inside this dialog's own layout.
        final View decorView = dialog.getWindow().getDecorView();
        ResourceUtils.equalizeWidths(decorView, labelIds, false);
        ((TextView) decorView.findViewById(R.id.name)).setText(this.fileItem.getName());
        pathEdit = (EditText) decorView.findViewById(R.id.path_edit);
        passwordEdit = (EditText) decorView.findViewById(R.id.compress_password);
        // Must run after pathEdit is assigned, because fillDefaultPath both reads and writes that
        // field.
        fillDefaultPath();

        // The stream is opened only to detect the archive format, and try-with-resources closes
        // it. Any exception, including an unreadable file, is logged and leaves the password row
        // at its layout visibility.
        try (BufferedInputStream probeStream = new BufferedInputStream(this.fileItem.openInputStream())) {
            // detect the archive type from the stream.
            ArchiveExtractor archiveExtractor = ArchiveFactory.createFromStream(probeStream);
            // The password row is shown only when the factory recognises the stream and the
            // extractor also reports support for this item.
            if (archiveExtractor != null && archiveExtractor.isSupported(this.fileItem)) {
                decorView.findViewById(R.id.decompress_pass_root).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ErrorHandler.logException(e);
        }

        decorView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.cancel();
                    // Cancelling also finishes the host activity, but only when the host is a
                    // DecompressActivity; other hosts stay open.
                    if (DecompressDialog.this.activity instanceof DecompressActivity) {
                        activity.finish();
                    }
                }
            }
        });

        final Button positiveButton = decorView.findViewById(R.id.positive);
        DeviceUtils.postFocusFromTouch(positiveButton);
        positiveButton.requestFocus();
        positiveButton.setText(activity.getResources().getString(R.string.decompress));
        decorView.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View passwordView = decorView.findViewById(R.id.decompress_pass_root);
                // A password is required only when the probe made the row visible. Empty or
                // whitespace-only text shows a toast and returns, keeping the dialog open for
                // correction.
                if (passwordView.getVisibility() == View.VISIBLE) {
                    String password = passwordEdit.getText().toString();
                    if (TextUtils.isEmpty(password) || DeviceUtils.isBlankText(password)) {
                        Toast.makeText(
                                DecompressDialog.this.activity,
                                R.string.decompress_password_empty_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                startDecompress();
            }
        });
        decorView.findViewById(R.id.browse_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens directory selection with request code 1.
                IntentHelper.startDirSelection(activity, 1);
            }
        });
    }

    /**
     * Wraps the given message resource in a ShareException titled with the compress error string,
     * passing the code 3, and lets ErrorHandler display it.
     */
    private void showError(int errorid) {
        ShareException exception = new ShareException(
                activity.getString(errorid),
                activity.getString(R.string.error_in_compress),
                3);
        ErrorHandler.showError(activity, exception);
    }

    private void startDecompress() {
        String pname = passwordEdit.getText().toString();
        String uri = pathEdit.getText().toString();
        // An empty destination dismisses the dialog and reports an error rather than leaving the
        // dialog open.
        if (TextUtils.isEmpty(uri)) {
            dialog.dismiss();
            showError(R.string.error_empty_dst);
        } else {
            // Maps the typed path to a real path using the sidebar sections before it is checked
            // and used.
            uri = FileUtils.resolveRealPath(
                    SidebarManager.getInstance().getSections(), uri);

            // An unsupported target only shows a toast and returns, so the dialog stays open for
            // editing. An SMB target instead dismisses the dialog and shows an error.
            if (!DeviceUtils.isNotSpecialFileType(uri)) {
                Toast.makeText(activity, R.string.compress_not_support_hint, Toast.LENGTH_SHORT).show();
                return;
            } else if (FileUtils.isSmbPath(uri)) {
                dialog.dismiss();
                showError(R.string.error_decompress_to_smb);
                return;
            }

            // pname is passed even when the password row was hidden, in which case it is whatever
            // the field holds, usually an empty string.
            IntentHelper.startSingleFileTask(activity, fileItem.getFullPath(), uri, pname);
            dialog.dismiss();
        }
    }

    /**
     * Uses the field's current text, falling back to the item's title when empty. Any value
     * beginning with AppSettings.appPrivatePath is replaced by AppSettings.downloadPath, and the
     * result is then resolved against the sidebar sections. For example, a title under the private
     * path becomes the download path.
     */
    private void fillDefaultPath() {
        String uri = pathEdit.getText().toString();
        if (TextUtils.isEmpty(uri)) {
            uri = fileItem.getTitle();
        }

        if (uri.startsWith(AppSettings.appPrivatePath)) {
            uri = AppSettings.downloadPath;
        }
        uri = FileUtils.resolveRealPathAndPosition(
                SidebarManager.getInstance().getSections(), uri, null);
        pathEdit.setText(uri);
    }

    public void show() {
        if (dialog != null) {
            // Places the cursor at the end of the destination text before showing.
            pathEdit.setSelection(pathEdit.getText().toString().length());
            dialog.show();
        }
    }

    public void setPath(String uri) {
        uri = FileUtils.resolveRealPathAndPosition(
                SidebarManager.getInstance().getSections(), uri, null);
        pathEdit.setText(uri);
    }

}
