/*
 * Opens an archive, given as the intent's data URI, in a DecompressDialog. When the URI does not
 * resolve to an existing, readable file, it closes with an error toast. A directory picked
 * elsewhere comes back through onActivityResult and is written into the open dialog as its path.
 */
package com.melsavio.filemanager.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.dialogs.DecompressDialog;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.MediaStoreUtils;

public class DecompressActivity extends Activity {
    private DecompressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = MediaStoreUtils.getPathFromUri(this, getIntent().getData());
        FileItem fileItem = FileItem.fromPath(path);
        // The null check comes first because fromPath may give no item for a path it cannot
        // resolve; the existence and read checks run only on a real item.
        if (fileItem == null || !fileItem.isExisting() || !fileItem.isReadable()) {
            Toast.makeText(this, R.string.error_access_fail, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            this.dialog = new DecompressDialog(this, getString(R.string.create_decompress), fileItem);
            this.dialog.show();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // Only request code 1, the directory pick, is handled; other codes are ignored.
        switch (requestCode) {
            case 1:
                this.handleDirResult(resultCode, returnedIntent);
                break;
        }

    }

    private void handleDirResult(int resultCode, Intent returnedIntent) {
        switch (resultCode) {
            case RESULT_OK: {
                // The chosen directory arrives in the ret_dir_path extra, the same key
                // DirSelectionActivity sets. Cancelled results leave the dialog's path unchanged.
                String selectedDir = returnedIntent.getStringExtra("ret_dir_path");
                dialog.setPath(selectedDir);
                break;
            }
        }

    }

}
