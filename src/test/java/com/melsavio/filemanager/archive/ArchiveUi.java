package com.melsavio.filemanager.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.melsavio.filemanager.activities.DecompressActivity;
import com.melsavio.filemanager.activities.TaskProgressDialog;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.operations.Desk;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.testing.AppStart;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The desktop UI as a user drives it for archives, through the file operations' Desk: a folder the
 * test made, the right-click menu's Compress and Extract, and the dialogs they open.
 */
final class ArchiveUi {
    final Desk desk;

    private ArchiveUi(Desk desk) {
        this.desk = desk;
    }

    /** Starts the app on a large screen. */
    static ArchiveUi start() {
        return new ArchiveUi(Desk.start());
    }

    /**
     * Another app views the archive: the VIEW intent is resolved through the manifest, as the
     * system does, and the activity it names is started.
     */
    static DecompressActivity view(File archive, String mime) {
        AppStart.setDevice("desktop");
        AppStart.grantRuntimePermissions(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(archive), mime);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(DecompressActivity.class.getName(), handler.activityInfo.name);
        DecompressActivity activity = Robolectric.buildActivity(DecompressActivity.class, intent).setup().get();
        AppStart.idle();
        return activity;
    }

    /** A folder on the storage with the given files (name, bytes, name, bytes...). */
    static File folder(String name, Object... entries) throws Exception {
        File dir = new File(AppSettings.storageRoot, name);
        dir.mkdirs();
        for (int i = 0; i < entries.length; i += 2) {
            File f = new File(dir, (String) entries[i]);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write((byte[]) entries[i + 1]);
            }
        }
        return dir;
    }

    /** Copies a test resource into the folder. */
    static File resource(File dir, String name) throws Exception {
        File f = new File(dir, name);
        Files.copy(ArchiveUi.class.getResourceAsStream(name), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    static byte[] read(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    void open(File dir) {
        desk.open(dir);
    }

    /** Selects the row with a click, then opens the right-click menu on it and picks the entry. */
    void menuOn(String name, int titleRes) {
        desk.select(name);
        desk.rightClick(name);
        desk.menu(titleRes);
    }

    static void type(int id, String text) {
        ((EditText) Desk.dialog().findViewById(id)).setText(text);
    }

    /**
     * In the compress dialog: the format (R.id.radio_zip or R.id.radio_7z) and the password under
     * "More options", then Compress. Returns the archive the dialog names in the folder.
     */
    static File compress(File folder, int format, String password) {
        Desk.press(R.id.compress_more_setting);
        Desk.press(format);
        if (password != null) {
            type(R.id.compress_password, password);
        }
        File archive = new File(folder, ((EditText) Desk.dialog().findViewById(R.id.file_name_edit)).getText().toString());
        Desk.press(R.id.do_compress);
        return archive;
    }

    /** In the extract dialog: the target folder and, when its row shows, the password; then Extract. */
    static void extract(File to, String password) {
        if (to != null) {
            type(R.id.path_edit, to.getPath());
        }
        if (password != null) {
            type(R.id.compress_password, password);
        }
        Desk.press(R.id.positive);
    }

    /** Waits until every task that MainActivity started has finished. */
    void awaitTasks() {
        waitFor("the tasks", () -> desk.main.getBackgroundTasks().stream().allMatch(TaskProgressDialog::isFinished));
    }

    /** Runs the main looper while the app's threads work, until the condition holds (at most 20 s). */
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            AppStart.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        AppStart.idle();
    }

    /** The relative paths of the files under dir, sorted. */
    static List<String> files(File dir) throws Exception {
        return Arrays.asList(Files.walk(dir.toPath()).filter(Files::isRegularFile)
                .map(p -> dir.toPath().relativize(p).toString()).sorted().toArray(String[]::new));
    }

    /** The two folders hold the same files with the same bytes. */
    static void assertSameTree(File expected, File actual) throws Exception {
        assertEquals(files(expected), files(actual));
        for (String name : files(expected)) {
            assertArrayEquals(name, read(new File(expected, name)), read(new File(actual, name)));
        }
    }
}
