/*
 * Key events drive the desktop file list, each test starting from an emptied download folder
 * opened from the sidebar. A Ctrl+C and Ctrl+V chord copies a selected file into a folder entered
 * by double-click, and F2 then renames the selected copy through the typed name. Typed letters
 * move the selection among names sharing that first letter. A rename that contains a slash is
 * dropped. A rename that changes the extension waits until the latest dialog's positive button is
 * pressed.
 */
package com.melsavio.filemanager.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Keyboard shortcuts of the desktop file list: Ctrl+C, Ctrl+V and F2 act on the selected file. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    @Test
    public void ctrlCCtrlVCopiesAndF2Renames() throws Exception {
        File download = DesktopUi.emptyFolder(AppSettings.downloadPath);
        File box = new File(download, "box");
        box.mkdirs();
        DesktopUi.file(download, "notes.txt", "hello");
        DesktopUi ui = DesktopUi.start();
        ui.openSidebar(AppSettings.downloadPath);

        ui.click("notes.txt", MotionEvent.BUTTON_PRIMARY);
        // Ctrl with C copies the selected notes.txt; nothing changes on disk yet.
        ui.keys(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_C);
        // Entering box first makes the paste land inside box instead of next to the original.
        ui.doubleClick("box");
        ui.keys(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_V);
        // Waits until box's listing shows the pasted file before anything is checked on disk.
        DesktopUi.until(() -> "notes.txt".equals(ui.names()));

        assertTrue(new File(box, "notes.txt").isFile());
        // The original stays in download, because Ctrl+C copied rather than cut.
        assertTrue(new File(download, "notes.txt").isFile());
        assertEquals("notes.txt", ui.names());

        // F2 acts on the selection, so the pasted copy in box is selected again first.
        ui.click("notes.txt", MotionEvent.BUTTON_PRIMARY);
        ui.keys(KeyEvent.KEYCODE_F2);
        ui.typeName("notes.txt", "plan.txt");

        assertTrue(new File(box, "plan.txt").isFile());
        assertFalse(new File(box, "notes.txt").exists());
        // Only the copy in box was renamed; the download original keeps its old name.
        assertTrue(new File(download, "notes.txt").isFile());
    }

    /** Letters typed on the list select the next file whose name starts with them. */
    @Test
    public void typedLettersJumpToTheName() throws Exception {
        File download = DesktopUi.emptyFolder(AppSettings.downloadPath);
        DesktopUi.file(download, "alpha.txt", "a");
        DesktopUi.file(download, "beta.txt", "b");
        DesktopUi.file(download, "bravo.txt", "b");
        DesktopUi ui = DesktopUi.start();
        ui.openSidebar(AppSettings.downloadPath);

        // beta.txt and bravo.txt both start with b: the first press selects beta.txt, and pressing
        // b again moves on to the next match, bravo.txt.
        ui.keys(KeyEvent.KEYCODE_B);
        DesktopUi.until(() -> "beta.txt".equals(ui.selected()));
        ui.keys(KeyEvent.KEYCODE_B);
        DesktopUi.until(() -> "bravo.txt".equals(ui.selected()));
    }

    /** A name with a slash is refused; a new extension is applied only once the user confirms. */
    @Test
    public void renameRefusesSlashAndAsksBeforeChangingTheExtension() throws Exception {
        File download = DesktopUi.emptyFolder(AppSettings.downloadPath);
        DesktopUi.file(download, "draft.txt", "d");
        DesktopUi ui = DesktopUi.start();
        ui.openSidebar(AppSettings.downloadPath);

        ui.click("draft.txt", MotionEvent.BUTTON_PRIMARY);
        ui.keys(KeyEvent.KEYCODE_F2);
        ui.typeName("draft.txt", "a/b.txt");
        // The folder still holds only draft.txt: the name with a slash created nothing and renamed
        // nothing.
        assertEquals("draft.txt", String.join(",", download.list()));

        ui.click("draft.txt", MotionEvent.BUTTON_PRIMARY);
        ui.keys(KeyEvent.KEYCODE_F2);
        ui.typeName("draft.txt", "draft.md");
        // Changing txt to md is not applied yet; a confirmation dialog shows instead.
        assertEquals("draft.txt", String.join(",", download.list()));
        // Pressing the positive button confirms, and settle lets the rename finish before the
        // folder is read again.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        ui.settle();

        assertEquals("draft.md", String.join(",", download.list()));
    }
}
