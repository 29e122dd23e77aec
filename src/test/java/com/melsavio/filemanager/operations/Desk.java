package com.melsavio.filemanager.operations;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.database.RecycleDao;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.params.Clipboard;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.tasks.BackgroundTaskManager;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.testing.AppStart;

import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The desktop UI as a user drives it for the file operations and archives: folders the test made,
 * rows clicked with the mouse, the right-click menu, the dialogs the operations open.
 */
public final class Desk {
    public final MainActivity main;
    final ClassicalFragment classical;

    private Desk(MainActivity main) {
        this.main = main;
        this.classical = (ClassicalFragment) main.getCurrentFragment();
    }

    /** Starts the app on a large screen, as a new process: no task, undo or clipboard left over. */
    public static Desk start() {
        reset(BackgroundTaskManager.class, "instance");
        reset(RecycleDao.class, "instance");
        UndoManager.clearHistory();
        while (UndoManager.popRedo() != null) {
        }
        UndoManager.resume();
        Clipboard.clear();
        return new Desk(AppStart.startFromLauncher("desktop"));
    }

    private static void reset(Class<?> c, String field) {
        try {
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new folder "ops-name" on the storage with files "name=text" (or sub-folders "name/"); what
     * an earlier test left there is removed first.
     */
    static File folder(String name, String... entries) throws Exception {
        File dir = new File(AppSettings.storageRoot, "ops-" + name);
        delete(dir);
        dir.mkdirs();
        for (String entry : entries) {
            if (entry.endsWith("/")) {
                new File(dir, entry).mkdirs();
            } else {
                String[] kv = entry.split("=", 2);
                write(new File(dir, kv[0]), kv.length > 1 ? kv[1] : "");
            }
        }
        return dir;
    }

    /** The recycle bin's folder, emptied of what earlier tests left in it. */
    static File emptyBin() {
        File bin = new File(AppSettings.recyclePath);
        delete(bin);
        bin.mkdirs();
        return bin;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        f.delete();
    }

    static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Shows the folder in the file view, as the sidebar and the path bar do. */
    public void open(final File dir) {
        classical.openItem(FileItem.fromPath(dir.getPath()), true);
        waitFor("listing of " + dir, () -> classical.getCurrentNode() != null
                && dir.getPath().equals(classical.getCurrentNode().getFullPath())
                && names().size() == countVisible(dir));
    }

    private static int countVisible(File dir) {
        int n = 0;
        for (String name : dir.list()) {
            n += name.startsWith(".") ? 0 : 1;
        }
        return n;
    }

    AbsListView list() {
        return (AbsListView) classical.getCurrentFragment().getListContainer();
    }

    /** The names the file view lists. */
    List<String> names() {
        List<String> names = new ArrayList<>();
        List<FileItem> all = classical.getCurrentFragment().getAllNodes();
        if (all != null) {
            for (FileItem item : all) {
                if (item.getFullPath() != null) {
                    names.add(item.getName());
                }
            }
        }
        return names;
    }

    View row(String name) {
        AbsListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            if (item instanceof FileItem && name.equals(((FileItem) item).getName())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + names());
    }

    /** A primary-button click on the row (selects it). */
    public void select(String name) {
        click(name, MotionEvent.BUTTON_PRIMARY);
    }

    /** Two primary-button clicks on the row within the double-click time. */
    void doubleClick(String name) {
        select(name);
        select(name);
    }

    /** A secondary-button click on the row, or on the empty area below the rows (name null). */
    public void rightClick(String name) {
        click(name, MotionEvent.BUTTON_SECONDARY);
    }

    private void click(String name, int button) {
        AbsListView list = list();
        float y = name == null ? list.getHeight() - 2 : row(name).getTop() + row(name).getHeight() / 2f;
        AppStart.mouse(list, MotionEvent.ACTION_DOWN, button, 20, y);
        AppStart.mouse(list, MotionEvent.ACTION_UP, button, 20, y);
        AppStart.idle();
    }

    /**
     * Drags the paths (as the file views put them in the clip) and drops them on the view at the
     * point: the view gets the drag start, the drop and the drag end.
     */
    static void drop(View target, float x, float y, String... paths) {
        ClipData clip = new ClipData("FILEMANAGER_DRAG_NODE_ITEM",
                new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item(paths[0]));
        for (int i = 1; i < paths.length; i++) {
            clip.addItem(new ClipData.Item(paths[i]));
        }
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(clip.getDescription()).setX(x).setY(y).build());
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setClipData(clip).setClipDescription(clip.getDescription()).setX(x).setY(y).build());
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED)
                .setResult(true).build());
        AppStart.idle();
    }

    /** Picks the row of the open popup menu that shows the string. */
    public void menu(int titleRes) {
        AppStart.pickFromPopup(main.getString(titleRes));
    }

    /** The dialog showing last. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    /** Clicks the view of the dialog showing last. */
    public static void press(int id) {
        View v = dialog().findViewById(id);
        assertNotNull("no button in the dialog", v);
        v.performClick();
        AppStart.idle();
    }

    /**
     * Runs the main looper while the app's threads work, until the condition holds (at most 10 s
     * of real time).
     */
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // The app's clock moves on with the wait, so its delayed messages come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            AppStart.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        AppStart.idle();
    }
}
