/*
 * Round-trip tests of the archive UI: a three-file tree is compressed from the right-click menu
 * and the archive extracted into a fresh folder, then assertSameTree compares names and bytes with
 * the source. awaitTasks follows each task so the next step sees the files it wrote.
 */
package com.melsavio.filemanager.archive;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.operations.Desk;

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

    private static File docs(String parent) throws Exception {
        // The tree mixes a text file, bytes including 0xff and 3000 zero bytes in a nested folder;
        // the returned path is docs, the folder that gets compressed.
        return new File(ArchiveUi.folder(parent, "docs/a.txt", "alpha\n".getBytes(StandardCharsets.UTF_8),
                "docs/sub/b.bin", new byte[]{0, 1, 2, (byte) 0xff}, "docs/sub/c.txt", new byte[3000]), "docs");
    }

    @Test
    public void zipWithAndWithoutPasswordExtractsToTheSameBytes() throws Exception {
        File docs = docs("zipwork");
        File work = docs.getParentFile();
        ArchiveUi ui = ArchiveUi.start();
        ui.open(work);
        ui.menuOn("docs", R.string.compress);
        File plain = ArchiveUi.compress(work, R.id.radio_zip, null);
        ui.awaitTasks();
        // The folder is opened again before each menu, so the listing reflects the files the last
        // task wrote.
        ui.open(work);
        ui.menuOn("docs", R.string.compress);
        File locked = ArchiveUi.compress(work, R.id.radio_zip, "s3cret");
        ui.awaitTasks();

        File out = ArchiveUi.folder("zipout1");
        ui.open(work);
        ui.menuOn(plain.getName(), R.string.uncompress);
        // The plain archive shows no password row; the locked one below does.
        assertEquals(View.GONE, Desk.dialog().findViewById(R.id.decompress_pass_root).getVisibility());
        ArchiveUi.extract(out, null);
        ui.awaitTasks();
        // Extraction recreates the docs folder inside the target, hence out/docs.
        ArchiveUi.assertSameTree(docs, new File(out, "docs"));

        File out2 = ArchiveUi.folder("zipout2");
        ui.menuOn(locked.getName(), R.string.uncompress);
        assertEquals(View.VISIBLE, Desk.dialog().findViewById(R.id.decompress_pass_root).getVisibility());
        ArchiveUi.extract(out2, "s3cret");
        ui.awaitTasks();
        ArchiveUi.assertSameTree(docs, new File(out2, "docs"));
    }

    @Test
    public void sevenZipExtractsToTheSameBytes() throws Exception {
        File docs = docs("7zwork");
        File work = docs.getParentFile();
        ArchiveUi ui = ArchiveUi.start();
        ui.open(work);
        ui.menuOn("docs", R.string.compress);
        File archive = ArchiveUi.compress(work, R.id.radio_7z, null);
        ui.awaitTasks();
        assertEquals("docs.7z", archive.getName());
        // compressed again, the new archive gets a free name and the first one stays
        ui.open(work);
        ui.menuOn("docs", R.string.compress);
        // docs.7z is taken, so the second name puts (1) before the extension.
        assertEquals("docs(1).7z", ArchiveUi.compress(work, R.id.radio_7z, null).getName());
        ui.awaitTasks();

        File out = ArchiveUi.folder("7zout");
        ui.open(work);
        // archive is the first docs.7z, so extracting it also shows the second compress left it
        // readable.
        ui.menuOn(archive.getName(), R.string.uncompress);
        ArchiveUi.extract(out, null);
        ui.awaitTasks();
        ArchiveUi.assertSameTree(docs, new File(out, "docs"));
    }
}
