package com.melsavio.filemanager.archive;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.melsavio.filemanager.lenovo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Compress a folder from the desktop's right-click menu (CompressDialog, the compress task, the zip
 * or 7z handler), then extract the archive again (DecompressDialog, the extract task) and find the
 * same files with the same bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class CompressTest {

    private static File docs() throws Exception {
        return ArchiveUi.folder("work", "docs/a.txt", "alpha\n".getBytes(StandardCharsets.UTF_8),
                "docs/sub/b.bin", new byte[]{0, 1, 2, (byte) 0xff}, "docs/sub/c.txt", new byte[3000]);
    }

    @Test
    public void zipWithAndWithoutPasswordExtractsToTheSameBytes() throws Exception {
        File docs = docs();
        ArchiveUi ui = ArchiveUi.start();
        ui.open(docs.getParentFile());
        ui.menuOn("docs", R.string.compress);
        ArchiveUi.compress(R.id.radio_zip, null);
        File plain = new File(docs.getParentFile(), "docs.zip");
        ui.awaitTasks();

        ui.open(docs.getParentFile());
        ui.menuOn("docs", R.string.compress);
        File locked = new File(docs.getParentFile(),
                ((EditText) ArchiveUi.dialog().findViewById(R.id.file_name_edit)).getText().toString());
        ArchiveUi.compress(R.id.radio_zip, "s3cret");
        ui.awaitTasks();

        File out = ArchiveUi.folder("out1");
        ui.open(docs.getParentFile());
        ui.menuOn("docs.zip", R.string.uncompress);
        assertEquals(View.GONE, ArchiveUi.dialog().findViewById(R.id.decompress_pass_root).getVisibility());
        ArchiveUi.extract(out, null);
        ui.awaitTasks();
        ArchiveUi.assertSameTree(docs, new File(out, "docs"));

        File out2 = ArchiveUi.folder("out2");
        ui.menuOn(locked.getName(), R.string.uncompress);
        assertEquals(View.VISIBLE, ArchiveUi.dialog().findViewById(R.id.decompress_pass_root).getVisibility());
        ArchiveUi.extract(out2, "s3cret");
        ui.awaitTasks();
        ArchiveUi.assertSameTree(docs, new File(out2, "docs"));
    }

    @Test
    public void sevenZipExtractsToTheSameBytes() throws Exception {
        File docs = docs();
        ArchiveUi ui = ArchiveUi.start();
        ui.open(docs.getParentFile());
        ui.menuOn("docs", R.string.compress);
        ArchiveUi.compress(R.id.radio_7z, null);
        File archive = new File(docs.getParentFile(), "docs.7z");
        ui.awaitTasks();

        File out = ArchiveUi.folder("out7");
        ui.open(docs.getParentFile());
        ui.menuOn("docs.7z", R.string.uncompress);
        ArchiveUi.extract(out, null);
        ui.awaitTasks();
        ArchiveUi.assertSameTree(docs, new File(out, "docs"));
    }
}
