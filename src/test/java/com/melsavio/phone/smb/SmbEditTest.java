/*
 * Renames one file and deletes another on the share with the phone's long-press selection and
 * bottom bar. Each result is checked both in the app's list and in the share's folder on disk.
 * Rename goes through the bar's more button, a popup row and a name dialog; delete goes through
 * the recycle button and a confirmation dialog.
 */
package com.melsavio.phone.smb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.testing.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * On the phone, a file of a share folder is renamed and another deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbEditTest {

    @After
    public void closeApp() {
        SmbPhoneUi.closeApp();
    }

    @Test
    public void renamesAndDeletesFilesOnTheShare() throws Exception {
        final File dir = SambaShare.folder("edit");
        SambaShare.write(dir, "old.txt", "to rename");
        // The returned File is kept so its removal can be polled after the delete.
        final File trash = SambaShare.write(dir, "trash.txt", "to delete");
        MainActivity main = SmbPhoneUi.startOnNetworkPage();
        RecyclerView content = SmbPhoneUi.openOnShare(main, "edit");
        SmbPhoneUi.waitForText(content, "old.txt");

        SmbPhoneUi.longPressRow(content, "old.txt");
        SmbPhoneUi.bar(main, R.id.more);
        AppStart.pickFromPopup(main.getString(R.string.rename));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.folder_name)).setText("new.txt");
        rename.findViewById(R.id.positive).performClick();
        SmbPhoneUi.waitForText(content, "new.txt");
        // The contents must have moved to the new name, and the old name must be gone from disk.
        assertEquals("to rename", SambaShare.read(new File(dir, "new.txt")));
        assertFalse(new File(dir, "old.txt").exists());

        SmbPhoneUi.longPressRow(content, "trash.txt");
        SmbPhoneUi.bar(main, R.id.recycle);
        Dialog delete = ShadowDialog.getLatestDialog();
        // The expected message formats delete_confirm1 with the file name and an empty second
        // argument.
        assertEquals(main.getString(R.string.delete_confirm1, "trash.txt", ""),
                ((TextView) delete.findViewById(R.id.dialog_confirm_msg)).getText().toString());
        delete.findViewById(R.id.positive).performClick();
        // The file must first disappear from disk; the row's removal from the list is awaited
        // separately below.
        SmbPhoneUi.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !trash.exists();
            }
        });
        SmbPhoneUi.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // findText returns null once no view in the list shows the name.
                return AppStart.findText(content, "trash.txt") == null;
            }
        });
    }
}
