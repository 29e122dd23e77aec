/*
 * Copies one file in each direction between the share and local storage with the phone's bottom
 * bar: long-press a row to select it, press copy, navigate to the destination, then press paste.
 * Pastes finish off the main thread, so the test polls each destination file's length before it
 * reads the contents. In the second half a folder is created while the copied file is still
 * pending, and the paste afterwards must still deliver it.
 */
package com.melsavio.phone.smb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import android.support.v7.widget.RecyclerView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.testing.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * On the phone, a file of a share folder is copied into local storage and a
 * local file is copied into the share folder, where a new folder is made as well.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbCopyTest {

    @After
    public void closeApp() {
        SmbPhoneUi.closeApp();
    }

    @Test
    public void copiesAFileFromTheShareIntoLocalStorageAndOneBack() throws Exception {
        File docs = new File(SambaShare.folder("copy"), "docs");
        docs.mkdirs();
        SambaShare.write(docs, "report.txt", "quarterly numbers");
        // The local destination is created in advance so it can be tapped by its folder name among
        // the home page directories.
        final File download = new File(AppSettings.downloadPath);
        download.mkdirs();
        SambaShare.write(download, "notes.txt", "local notes");
        final MainActivity main = SmbPhoneUi.startOnNetworkPage();

        // openOnShare adds the server and then taps copy and docs in turn; the same content list
        // later shows the local folder too.
        RecyclerView content = SmbPhoneUi.openOnShare(main, "copy/docs");
        SmbPhoneUi.waitForText(content, "report.txt");
        SmbPhoneUi.longPressRow(content, "report.txt");
        SmbPhoneUi.bar(main, R.id.copy);
        SmbPhoneUi.goHome(main);
        AppStart.tapText(main.findViewById(R.id.home_page_recycler_dirs), download.getName());
        SmbPhoneUi.waitForText(content, "notes.txt");
        SmbPhoneUi.bar(main, R.id.paste);
        final File copied = new File(download, "report.txt");
        // Waiting until the length equals the 17 characters of "quarterly numbers" avoids reading
        // a file that is still being written.
        SmbPhoneUi.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return copied.length() == "quarterly numbers".length();
            }
        });
        assertEquals("quarterly numbers", SambaShare.read(copied));

        SmbPhoneUi.longPressRow(content, "notes.txt");
        SmbPhoneUi.bar(main, R.id.copy);
        SmbPhoneUi.goHome(main);
        // This returns to the network page from home; reopenOnShare opens the server saved above
        // instead of adding it again.
        AppStart.tapText(main.getWindow().getDecorView(), main.getString(R.string.browse_net));
        SmbPhoneUi.reopenOnShare(main, "copy/docs");
        SmbPhoneUi.waitForText(content, "report.txt");
        // while the copied file waits, a new folder is made here too
        SmbPhoneUi.bar(main, R.id.new_folder);
        Dialog newFolder = ShadowDialog.getLatestDialog();
        ((EditText) newFolder.findViewById(R.id.folder_name)).setText("archive");
        newFolder.findViewById(R.id.positive).performClick();
        SmbPhoneUi.waitForText(content, "archive");
        // The folder is checked in the share's directory on disk, not only in the list.
        assertTrue(new File(docs, "archive").isDirectory());
        SmbPhoneUi.bar(main, R.id.paste);
        final File uploaded = new File(docs, "notes.txt");
        // Here the file is complete when it reaches the 11 bytes of "local notes".
        SmbPhoneUi.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uploaded.length() == "local notes".length();
            }
        });
        assertEquals("local notes", SambaShare.read(uploaded));
    }
}
