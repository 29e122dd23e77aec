package com.melsavio.filemanager.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsavio.filemanager.activities.DecompressActivity;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.TaskProgressDialog;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.sidebar.SidebarManager;
import com.melsavio.testing.AppStart;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The desktop UI as a user drives it for archives: a folder the test made, a row clicked with the
 * mouse, the right-click menu's Compress and Extract, and the dialogs they open.
 */
final class ArchiveUi {
    final MainActivity main;
    final ClassicalFragment classical;

    private ArchiveUi(MainActivity main) {
        this.main = main;
        this.classical = (ClassicalFragment) main.getCurrentFragment();
    }

    /** Starts the app on a large screen whose primary storage volume is AppSettings.storageRoot. */
    static ArchiveUi start() {
        device();
        return new ArchiveUi(AppStart.startFromLauncher("desktop"));
    }

    private static void device() {
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).resetStorageVolumeList();
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", new File(AppSettings.storageRoot),
                "Internal storage", android.os.Process.myUserHandle(), "mounted").setIsPrimary(true).build());
        SidebarManager.getInstance().refresh();
    }

    /**
     * Another app views the archive: the VIEW intent is resolved through the manifest, as the
     * system does, and the activity it names is started.
     */
    static DecompressActivity view(File archive, String mime) {
        device();
        AppStart.setDevice("desktop");
        AppStart.grantRuntimePermissions(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(archive), mime);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(DecompressActivity.class.getName(), handler.activityInfo.name);
        DecompressActivity activity = Robolectric.buildActivity(DecompressActivity.class, intent).setup().get();
        AppStart.idle();
        return activity;
    }

    /** Clicks the row of the folder picker's list that shows the name. */
    static void clickRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, name) != null) {
                list.performItemClick(row, i, i);
                AppStart.idle();
                return;
            }
        }
        fail(name + " not in the picker");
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

    /** Shows the folder in the file view, as the sidebar and the path bar do. */
    void open(final File dir) {
        classical.openItem(FileItem.fromPath(dir.getPath()), true);
        waitFor("listing of " + dir, () -> classical.getParentItem() != null
                && dir.getPath().equals(classical.getParentItem().getFullPath())
                && classical.getCurrentFragment().getAllNodes() != null
                && classical.getCurrentFragment().getAllNodes().size() == dir.list().length);
    }

    /** Selects the row with a click, then opens the right-click menu on it and picks the entry. */
    void menuOn(String name, int titleRes) {
        click(name, MotionEvent.BUTTON_PRIMARY);
        click(name, MotionEvent.BUTTON_SECONDARY);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            fail("no popup menu");
        }
        View row = find(popup.getContentView(), main.getString(titleRes));
        assertNotNull("no menu row " + main.getString(titleRes), row);
        while (!row.isClickable() && !(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AbsListView) {
            AbsListView menu = (AbsListView) row.getParent();
            int position = menu.getPositionForView(row);
            menu.performItemClick(row, position, menu.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        AppStart.idle();
    }

    private void click(String name, int button) {
        AbsListView list = (AbsListView) classical.getCurrentFragment().getListContainer();
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            Object item = list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            if (item instanceof FileItem && name.equals(((FileItem) item).getName2())) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull("no row " + name + " in " + Arrays.toString(new File(classical.getParentItem().getFullPath()).list()), row);
        float y = row.getTop() + row.getHeight() / 2f;
        mouse(list, MotionEvent.ACTION_DOWN, button, y);
        mouse(list, MotionEvent.ACTION_UP, button, y);
        AppStart.idle();
    }

    private static void mouse(View list, int action, int button, float y) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        props[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = 20;
        coords[0].y = y;
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, 1, props, coords, 0,
                action == MotionEvent.ACTION_UP ? 0 : button, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
        list.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** The dialog showing last. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    static void press(int id) {
        dialog().findViewById(id).performClick();
        AppStart.idle();
    }

    /**
     * In the compress dialog: the format (R.id.radio_zip or R.id.radio_7z) and the password under
     * "More options", then Compress. Returns the archive the dialog names in the folder.
     */
    static File compress(File folder, int format, String password) {
        press(R.id.compress_more_setting);
        press(format);
        if (password != null) {
            type(R.id.compress_password, password);
        }
        File archive = new File(folder, ((EditText) dialog().findViewById(R.id.file_name_edit)).getText().toString());
        press(R.id.do_compress);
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
        press(R.id.positive);
    }

    /** Waits until every task that MainActivity started has finished. */
    void awaitTasks() {
        waitFor("the tasks", () -> main.getBackgroundTasks().stream().allMatch(TaskProgressDialog::isFinished));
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

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
