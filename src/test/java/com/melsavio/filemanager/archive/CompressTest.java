package com.melsavio.filemanager.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melsavio.filemanager.lenovo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CompressTest {

    @Test
    public void zipWithoutPassword() throws Exception {
        File dir = ArchiveUi.folder("work", "docs/a.txt", "alpha".getBytes(StandardCharsets.UTF_8),
                "docs/sub/b.bin", new byte[]{1, 2, 3});
        File out = ArchiveUi.folder("out");
        ArchiveUi ui = ArchiveUi.start();
        ui.main.getApplicationContext().registerReceiver(new android.content.BroadcastReceiver() {
            public void onReceive(android.content.Context c, android.content.Intent i) {
                Exception e = (Exception) i.getSerializableExtra("KEY:EXCEPTION");
                System.out.println("DEBUGFAIL " + e + " path=" + ((com.melsavio.filemanager.error.ShareException) e).getPath());
            }
        }, new android.content.IntentFilter("INTENT:ACTION:TASK:FAIL:BROADCAST"));
        ui.open(dir);
        ui.menuOn("docs", R.string.compress);
        System.out.println("DEBUGPATH " + ((android.widget.EditText) ArchiveUi.dialog().findViewById(R.id.path_edit)).getText() + " | " + ((android.widget.EditText) ArchiveUi.dialog().findViewById(R.id.file_name_edit)).getText() + " storage=" + com.melsavio.filemanager.settings.AppSettings.storageRoot + " dir=" + dir);
        ArchiveUi.compress(R.id.radio_zip, null);
        File zip = new File(dir, "docs.zip");
        ArchiveUi.waitFor("the zip", () -> zip.length() > 0);
        ui.open(dir);
        ui.menuOn("docs.zip", R.string.uncompress);
        ArchiveUi.extract(out, null);
        ArchiveUi.waitFor("the files", () -> new File(out, "docs/sub/b.bin").exists());
        assertEquals(ArchiveUi.files(new File(dir, "docs")), ArchiveUi.files(new File(out, "docs")));
        assertArrayEquals(new byte[]{1, 2, 3}, ArchiveUi.read(new File(out, "docs/sub/b.bin")));
    }
}
