/*
 * Starts the app through its HOME entry and checks launcher mode, where the files of
 * AppSettings.desktopPath appear as cells of the node_list grid. The tests check that a dragged or
 * newly created item keeps its cell after the activity is recreated, that a shortcut broadcast
 * places an app at the point it names, and that a drop with no path text is refused. A last test
 * checks that upgrading the launcher database empties both position tables. Mouse and drag input
 * is built with AppStart.mouse and DragEventBuilder at points worked out from the laid-out cells,
 * and asynchronous results are awaited with short polling loops around AppStart.idle.
 */
package com.melsavio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.launcher.db.LauncherDatabaseHelper;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;

import java.io.File;
import java.nio.file.Files;

/** Launcher mode from the HOME entry. */
@RunWith(RobolectricTestRunner.class)
public class LauncherDesktopTest {

    @Test
    public void homeShowsTheDesktopAndADraggedItemKeepsItsNewCell() throws Exception {
        // The desktop shows the contents of this folder, so the files are written before the
        // activity starts.
        File desk = new File(AppSettings.desktopPath);
        desk.mkdirs();
        Files.write(new File(desk, "notes.txt").toPath(), "hello".getBytes());
        new File(desk, "Photos").mkdirs();

        MainActivity main = AppStart.startEntry("desktop", Intent.CATEGORY_HOME);
        // The HOME category must route the entry to LauncherActivity rather than to a plain
        // MainActivity.
        assertTrue(main instanceof LauncherActivity);
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.node_list);
        assertNotNull(cellOf(grid, "Photos"));
        View cell = cellOf(grid, "notes.txt");
        // The centre of the cell is used so that whole-cell offsets added later still land inside
        // the intended cells.
        int x = cell.getLeft() + cell.getWidth() / 2;
        int y = cell.getTop() + cell.getHeight() / 2;

        // Click to select, then press and move the mouse: the desktop starts dragging the item.
        mouse(grid, MotionEvent.ACTION_DOWN, x, y);
        mouse(grid, MotionEvent.ACTION_UP, x, y);
        AppStart.idle();
        // A real-time pause between the first click and the next press, so the two presses do not
        // follow each other directly.
        Thread.sleep(600);
        mouse(grid, MotionEvent.ACTION_DOWN, x, y);
        mouse(grid, MotionEvent.ACTION_MOVE, x + 60, y);
        // Pressing again on the selected item and moving 60 pixels must record the file's path as
        // the drag source.
        assertEquals(new File(desk, "notes.txt").getPath(), AppSettings.dragSourcePath);
        // The system hands the drag to the grid and drops it three columns right, one row down.
        int toX = x + 3 * cell.getWidth();
        int toY = y + cell.getHeight();
        // The clip carries the source path as plain text; the refusal test below sends a URI-only
        // clip instead.
        ClipData clip = ClipData.newPlainText("path", AppSettings.dragSourcePath);
        drag(grid, DragEvent.ACTION_DRAG_STARTED, 0, 0, clip);
        drag(grid, DragEvent.ACTION_DROP, toX, toY, clip);
        drag(grid, DragEvent.ACTION_DRAG_ENDED, toX, toY, clip);
        // This release ends the mouse gesture that the earlier press started.
        mouse(grid, MotionEvent.ACTION_UP, toX, toY);
        AppStart.idle();
        cell = cellOf(grid, "notes.txt");
        // Integer division turns pixels into grid indexes, so the column of the drop point must
        // equal the column of the cell's left edge, and the same holds for rows.
        assertEquals(toX / cell.getWidth(), cell.getLeft() / cell.getWidth());
        assertEquals(toY / cell.getHeight(), cell.getTop() / cell.getHeight());
        int left = cell.getLeft();
        int top = cell.getTop();

        // The grid is rebuilt when the activity is recreated, so getting the same left and top
        // back shows that the new cell was stored and not only laid out.
        AppStart.controller.recreate();
        AppStart.idle();
        grid = (ViewGroup) AppStart.controller.get().findViewById(R.id.node_list);
        cell = cellOf(grid, "notes.txt");
        assertEquals(left, cell.getLeft());
        assertEquals(top, cell.getTop());
    }

    @Test
    public void shortcutBroadcastAddsAnAppThatOpensWithItsLaunchIntent() throws Exception {
        File desk = new File(AppSettings.desktopPath);
        desk.mkdirs();
        new File(desk, "Photos").mkdirs();
        // The two apps are installed through AppStart so that their shortcuts have labels and
        // launchable packages.
        AppStart.installApp("com.example.calc", "Calculator");
        AppStart.installApp("com.example.clock", "Clock");

        MainActivity main = AppStart.startEntry("desktop", Intent.CATEGORY_HOME);
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.node_list);
        View photos = cellOf(grid, "Photos");
        // The cell size is taken from an existing cell so that the drop points below can be given
        // in whole columns and rows.
        int width = photos.getWidth();
        int height = photos.getHeight();
        // An outside launcher drops the calculator on the cell at column 4, row 2 ...
        addShortcut(main, grid, "Calculator", "com.example.calc", 4 * width + width / 2, 2 * height + height / 2);
        // ... and the clock on the cell of the first item, which keeps that cell.
        addShortcut(main, grid, "Clock", "com.example.clock", photos.getLeft() + 10, photos.getTop() + 10);
        // The column is left / width and the row is top / height; the calculator dropped at (4.5w,
        // 2.5h) must give column 4 and row 2.
        View calc = cellOf(grid, "Calculator");
        assertEquals(4, calc.getLeft() / width);
        assertEquals(2, calc.getTop() / height);
        View clock = cellOf(grid, "Clock");
        assertNotNull(clock);
        // Photos must stay where it was, and the clock, dropped on that occupied cell, must sit
        // elsewhere; the positions are compared as "left,top" strings.
        assertEquals(photos.getLeft(), cellOf(grid, "Photos").getLeft());
        assertNotEquals(photos.getLeft() + "," + photos.getTop(), clock.getLeft() + "," + clock.getTop());

        // A double click opens the app.
        int x = calc.getLeft() + width / 2;
        int y = calc.getTop() + height / 2;
        // Two press-and-release pairs with no idle between them form the double click.
        mouse(grid, MotionEvent.ACTION_DOWN, x, y);
        mouse(grid, MotionEvent.ACTION_UP, x, y);
        mouse(grid, MotionEvent.ACTION_DOWN, x, y);
        mouse(grid, MotionEvent.ACTION_UP, x, y);
        AppStart.idle();
        Intent launched = shadowOf(main).getNextStartedActivity();
        // The launch intent must target the className sent in the broadcast, which is pkg +
        // ".Main", and carry the launcher category.
        assertEquals(new ComponentName("com.example.calc", "com.example.calc.Main"), launched.getComponent());
        assertTrue(launched.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void newFolderTakesAFreeCellWithItsNameEditorAndKeepsItAfterARestart() throws Exception {
        new File(AppSettings.desktopPath, "Photos").mkdirs();
        MainActivity main = AppStart.startEntry("desktop", Intent.CATEGORY_HOME);
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.node_list);
        // A secondary-button press and release at (600, 400) opens the desktop's menu, from which
        // new_folder is then picked.
        AppStart.mouse(grid, MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_SECONDARY, 600, 400);
        AppStart.mouse(grid, MotionEvent.ACTION_UP, MotionEvent.BUTTON_SECONDARY, 600, 400);
        AppStart.idle();
        AppStart.pickFromPopup(main.getString(R.string.new_folder));
        String name = main.getString(R.string.new_folder_name);
        // The folder appears asynchronously; the loop polls up to 100 times, 20 ms apart (about
        // two seconds), until cellOf stops returning null.
        for (int i = 0; i < 100 && cellOf(grid, name) == null; i++) {
            Thread.sleep(20);
            AppStart.idle();
        }

        View cell = cellOf(grid, name);
        EditText edit = (EditText) cell.findViewById(R.id.file_name_edit);
        // The new folder's cell must open with its name editor visible.
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Its top must differ from that of Photos, so the new cell is not placed on the occupied
        // row.
        assertNotEquals(cellOf(grid, "Photos").getTop(), cell.getTop());
        int left = cell.getLeft();
        int top = cell.getTop();

        // Typing a name and Enter closes the editor, and the cell shows the new name.
        edit.setText("Projects");
        // Enter is sent as a down event and then an up event, in the order a keyboard sends them.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        for (int i = 0; i < 100 && cellOf(grid, "Projects") == null; i++) {
            Thread.sleep(20);
            AppStart.idle();
        }
        cell = cellOf(grid, "Projects");
        // If the cell is missing, the failure message lists every text in the grid.
        assertNotNull(AppStart.texts(grid).toString(), cell);
        assertEquals(View.GONE, cell.findViewById(R.id.file_name_edit).getVisibility());
        // Renaming must not move the cell, and the cell must still be there after the recreate
        // below.
        assertEquals(left, cell.getLeft());
        assertEquals(top, cell.getTop());
        AppStart.controller.recreate();
        AppStart.idle();
        cell = cellOf((ViewGroup) AppStart.controller.get().findViewById(R.id.node_list), "Projects");
        assertEquals(left, cell.getLeft());
        assertEquals(top, cell.getTop());
    }

    @Test
    public void aDropFromAnotherAppWithoutPathTextIsRefused() throws Exception {
        new File(AppSettings.desktopPath, "Photos").mkdirs();
        MainActivity main = AppStart.startEntry("desktop", Intent.CATEGORY_HOME);
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.node_list);
        // A content URI clip has no plain path text, unlike the clips that drag() builds.
        ClipData clip = ClipData.newRawUri("file", Uri.parse("content://media/external/file/7"));
        grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(clip.getDescription()).build());
        // The grid must return false for the drop, which means it refused it.
        assertFalse(grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX(600).setY(400).setClipData(clip).setClipDescription(clip.getDescription()).build()));
    }

    @Test
    public void upgradeEmptiesBothOrientationTables() {
        Context context = RuntimeEnvironment.getApplication();
        // A version 5 launcher.db is built by hand with one row in each orientation table, before
        // the helper ever opens it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("launcher.db"), null);
        old.execSQL("create table desktop_item (_id integer primary key autoincrement, path varchar(200) unique, x integer, y integer)");
        old.execSQL("create table desktop_item_landscape (_id integer primary key autoincrement, path varchar(200) unique, x integer, y integer)");
        old.execSQL("insert into desktop_item (path, x, y) values ('/a', 1, 1)");
        old.execSQL("insert into desktop_item_landscape (path, x, y) values ('/a', 2, 2)");
        // The stored version 5 makes opening through LauncherDatabaseHelper go through its
        // upgrade, which must leave both tables empty.
        old.setVersion(5);
        old.close();

        SQLiteDatabase db = new LauncherDatabaseHelper(context).getReadableDatabase();
        assertEquals(0, count(db, "desktop_item"));
        assertEquals(0, count(db, "desktop_item_landscape"));
        db.close();
    }

    private static long count(SQLiteDatabase db, String table) {
        // queryNumEntries returns the number of rows in the table.
        return android.database.DatabaseUtils.queryNumEntries(db, table);
    }

    /** An outside launcher's broadcast; returns once the desktop shows the app. */
    private static void addShortcut(Activity main, ViewGroup grid, String label, String pkg, int x, int y)
            throws InterruptedException {
        // point_x and point_y carry the drop point in grid pixels, and className is pkg + ".Main",
        // which the double-click test expects back in the launch intent.
        main.sendBroadcast(new Intent("Laucher.broadcast.action.ADDAPPSHORTCUT")
                .putExtra("pkgName", pkg).putExtra("className", pkg + ".Main").putExtra("userId", 0)
                .putExtra("point_x", x).putExtra("point_y", y));
        // Polls up to 100 times, 20 ms apart, for a cell with the label; if none appears it
        // returns anyway, and the caller's later lookup then fails.
        for (int i = 0; i < 100 && cellOf(grid, label) == null; i++) {
            Thread.sleep(20);
            AppStart.idle();
        }
    }

    /** The grid cell that shows the item with this name. */
    private static View cellOf(ViewGroup grid, String name) {
        // Compares the whole name text exactly, returns the first matching child, and returns null
        // when no cell matches.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View text = grid.getChildAt(i).findViewById(R.id.name_text);
            if (text instanceof TextView && name.equals(((TextView) text).getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    private static void mouse(View view, int action, int x, int y) {
        // Every mouse event sent through this helper uses the primary button.
        AppStart.mouse(view, action, MotionEvent.BUTTON_PRIMARY, x, y);
    }

    private static void drag(View view, int action, int x, int y, ClipData clip) {
        // The local state is the view itself, which Android passes only to drags started within
        // the same activity.
        view.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y)
                .setLocalState(view).setClipData(clip).setClipDescription(clip.getDescription()).build());
    }
}
