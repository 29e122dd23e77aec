/*
 * Tests extraction of archives built outside the app: a 7z with encrypted headers and a zip copied
 * from test resources, a RAR 4 written byte by byte by writeRar, and a tar.gz written with Commons
 * Compress. Most go through the desktop's right-click Extract; the VIEW-intent cases build
 * DecompressActivity from a resolved intent, and the error case waits for the error dialog and
 * checks its title and detail text.
 */
package com.melsavio.filemanager.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.filemanager.activities.DecompressActivity;
import com.melsavio.filemanager.activities.DirSelectionActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.operations.Desk;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.testing.AppStart;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

/**
 * Extract archives that other programs made: from the desktop's right-click menu (DecompressDialog,
 * the extract task, the handler ArchiveFactory detects), and from another app's VIEW intent
 * (DecompressActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ExtractTest {
    /**
     * Expected bytes of the text file in each archive the tests open.
     */
    private static final byte[] TEXT = "top secret\n".getBytes(StandardCharsets.UTF_8);

    @Test
    public void encryptedSevenZipAsksForThePassword() throws Exception {
        // secret.7z: made by p7zip, "7z a -p1234 -mhe=on secret.7z secret"
        File work = ArchiveUi.folder("sevenin");
        ArchiveUi.resource(work, "secret.7z");
        File out = ArchiveUi.folder("sevenout");
        ArchiveUi ui = ArchiveUi.start();
        ui.open(work);
        ui.menuOn("secret.7z", R.string.uncompress);
        // The dialog shows the password row for this archive before anything is extracted.
        assertEquals(View.VISIBLE, Desk.dialog().findViewById(R.id.decompress_pass_root).getVisibility());
        ArchiveUi.extract(out, "1234");
        ui.awaitTasks();
        assertArrayEquals(TEXT, ArchiveUi.read(new File(out, "secret/a.txt")));
        assertArrayEquals("deep\n".getBytes(StandardCharsets.UTF_8), ArchiveUi.read(new File(out, "secret/sub/b.txt")));
    }

    @Test
    public void rarExtracts() throws Exception {
        File work = ArchiveUi.folder("rarin");
        // Entry names use backslashes; the asserts below expect forward-slash paths on disk, with
        // the sub folder created.
        writeRar(new File(work, "notes.rar"), "notes\\a.txt", TEXT, "notes\\sub\\b.bin", new byte[]{7, 8, 9});
        File out = ArchiveUi.folder("rarout");
        ArchiveUi ui = ArchiveUi.start();
        ui.open(work);
        ui.menuOn("notes.rar", R.string.uncompress);
        ArchiveUi.extract(out, null);
        ui.awaitTasks();
        assertArrayEquals(TEXT, ArchiveUi.read(new File(out, "notes/a.txt")));
        assertArrayEquals(new byte[]{7, 8, 9}, ArchiveUi.read(new File(out, "notes/sub/b.bin")));
    }

    @Test
    public void tarGzExtractsToTheTarAndTheTarToItsFiles() throws Exception {
        File work = ArchiveUi.folder("tgzin");
        // One tar entry wrapped in gzip; the entry's size must be set before putArchiveEntry,
        // since the tar header carries it.
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(
                new GZIPOutputStream(new FileOutputStream(new File(work, "logs.tar.gz"))))) {
            TarArchiveEntry entry = new TarArchiveEntry("logs/a.txt");
            entry.setSize(TEXT.length);
            tar.putArchiveEntry(entry);
            tar.write(TEXT);
            tar.closeArchiveEntry();
        }
        File out = ArchiveUi.folder("tgzout");
        ArchiveUi ui = ArchiveUi.start();
        ui.open(work);
        ui.menuOn("logs.tar.gz", R.string.uncompress);
        ArchiveUi.extract(out, null);
        ui.awaitTasks();
        // The first pass strips only the gzip layer and leaves logs.tar, which the second pass
        // unpacks into the same folder.
        assertTrue(new File(out, "logs.tar").isFile());

        // Opens the output folder so the new logs.tar is listed for the menu.
        ui.open(out);
        ui.menuOn("logs.tar", R.string.uncompress);
        ArchiveUi.extract(out, null);
        ui.awaitTasks();
        assertArrayEquals(TEXT, ArchiveUi.read(new File(out, "logs/a.txt")));
    }

    @Test
    public void viewIntentOpensTheExtractDialogWithThePickedFolder() throws Exception {
        File work = ArchiveUi.folder("viewin");
        File zip = ArchiveUi.resource(work, "secret.zip");
        File target = new File(AppSettings.downloadPath, "unpacked");
        target.mkdirs();
        DecompressActivity activity = ArchiveUi.view(zip, "application/zip");
        // browse_path starts DirSelectionActivity for a result; its recorded intent builds the
        // picker and the result is fed back by hand.
        Desk.press(R.id.browse_path);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        DirSelectionActivity picker = Robolectric.buildActivity(DirSelectionActivity.class, request.intent)
                .setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list);
        AppStart.clickRow(list, Environment.DIRECTORY_DOWNLOADS);
        AppStart.clickRow(list, "unpacked");
        picker.findViewById(R.id.btn_select).performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());

        // null keeps the folder the picker wrote into path_edit; the zip needs password 1234.
        ArchiveUi.extract(null, "1234");
        // The test expects the activity to finish once the extract is done, so waiting for that
        // waits for the extract.
        ArchiveUi.waitFor("the extract", activity::isFinishing);
        assertArrayEquals(TEXT, ArchiveUi.read(new File(target, "secret/a.txt")));
    }

    @Test
    public void wrongPasswordOrBrokenArchiveShowsTheError() throws Exception {
        File work = ArchiveUi.folder("wrongin");
        File zip = ArchiveUi.resource(work, "secret.zip");
        DecompressActivity activity = ArchiveUi.view(zip, "application/zip");
        // Each case builds a new DecompressActivity; calling folder() on wrongout again only finds
        // the existing folder.
        ArchiveUi.extract(ArchiveUi.folder("wrongout"), "4321");
        assertError(activity, "secret.zip", activity.getString(R.string.error_wrong_password));

        File broken = new File(work, "broken.zip");
        Files.write(broken.toPath(), "not an archive".getBytes(StandardCharsets.UTF_8));
        activity = ArchiveUi.view(broken, "application/zip");
        ArchiveUi.extract(ArchiveUi.folder("wrongout"), null);
        assertError(activity, "broken.zip", activity.getString(R.string.error_bad_file));

        File damaged = new File(work, "damaged.rar");
        writeRar(damaged, "notes\\a.txt", TEXT);
        byte[] bytes = Files.readAllBytes(damaged.toPath());
        // The end block is 7 bytes with no fields, so index length - 8 is just before it; the
        // header CRCs stay valid and only the data check can fail.
        bytes[bytes.length - 8] ^= 1; // the last byte of the file's data, before the end block
        Files.write(damaged.toPath(), bytes);
        activity = ArchiveUi.view(damaged, "application/x-rar-compressed");
        ArchiveUi.extract(ArchiveUi.folder("wrongout"), null);
        assertError(activity, "damaged.rar", activity.getString(R.string.error_crc_check_fail));
    }

    /** DecompressErrorDialog names the archive and the fault; its button closes the activity. */
    private static void assertError(Activity activity, String name, String fault) {
        // Waits until the latest dialog has the detail view, the sign that the error dialog is up.
        ArchiveUi.waitFor("the error", () -> Desk.dialog().findViewById(R.id.dialog_personal_space_detail) != null);
        Dialog error = Desk.dialog();
        assertEquals(activity.getString(R.string.decompress_error_msg, name),
                ((TextView) error.findViewById(R.id.dialog_personal_space_title)).getText().toString());
        assertEquals(fault, ((TextView) error.findViewById(R.id.dialog_personal_space_detail)).getText().toString());
        Desk.press(R.id.positive);
        assertTrue(activity.isFinishing());
    }

    /**
     * Writes a RAR 4 archive whose files are stored (method 0x30), block by block as the RAR
     * format notes lay them out: marker, archive header, one file header with its data per file,
     * end block. Names use RAR's backslash.
     */
    static void writeRar(File file, Object... entries) throws Exception {
        // The archive is built in memory and written to the file in one go.
        ByteArrayOutputStream rar = new ByteArrayOutputStream();
        // The seven-byte marker goes out raw, without a block CRC.
        rar.write(new byte[]{'R', 'a', 'r', '!', 0x1A, 0x07, 0});
        // Archive header: 6 zero field bytes, so block() writes a size of 13.
        block(rar, 0x73, 0, new byte[6]);
        for (int i = 0; i < entries.length; i += 2) {
            byte[] name = ((String) entries[i]).getBytes(StandardCharsets.US_ASCII);
            byte[] data = (byte[]) entries[i + 1];
            CRC32 crc = new CRC32();
            crc.update(data);
            // File header fields take 25 bytes before the name (4+4+1+4+4+1+1+2+4); for
            // notes\a.txt, 11 chars, that is 36, and the block size 43.
            ByteBuffer head = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN);
            // Both size fields hold data.length because stored data is not shrunk; the CRC32 of
            // the data lets the reader check it after reading.
            head.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue())
                    .putInt(0x50210000).put((byte) 20).put((byte) 0x30).putShort((short) name.length)
                    .putInt(0x20).put(name);
            block(rar, 0x74, 0x8000, head.array());
            // The file's data follows its header directly, outside the block.
            rar.write(data);
        }
        // The end block has no fields: 7 bytes in all.
        block(rar, 0x7B, 0x4000, new byte[0]);
        try (FileOutputStream out = new FileOutputStream(file)) {
            rar.writeTo(out);
        }
    }

    /** One block: CRC16 (low half of the CRC32 of the rest), type, flags, size, then the fields. */
    private static void block(ByteArrayOutputStream rar, int type, int flags, byte[] fields) {
        // head is everything after the CRC: type, flags, size and fields, 5 + fields bytes.
        ByteBuffer head = ByteBuffer.allocate(5 + fields.length).order(ByteOrder.LITTLE_ENDIAN);
        // The size counts the whole block, the 2 CRC bytes included, hence 7 + fields.length.
        head.put((byte) type).putShort((short) flags).putShort((short) (7 + fields.length)).put(fields);
        CRC32 crc = new CRC32();
        crc.update(head.array());
        // The two low bytes of the CRC32 over head, low byte first, matching the little-endian
        // order of the other fields.
        rar.write((int) crc.getValue() & 0xff);
        rar.write((int) (crc.getValue() >> 8) & 0xff);
        rar.write(head.array(), 0, head.capacity());
    }
}
