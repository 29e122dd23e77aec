package com.melsavio.filemanager.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The right-click menu of the desktop file list copies, pastes and renames the clicked file. */
@RunWith(RobolectricTestRunner.class)
public class RightClickMenuTest {

    @Test
    public void menuCopiesPastesAndRenames() throws Exception {
        File documents = DesktopUi.emptyFolder(AppSettings.documentsPath);
        File box = new File(documents, "box");
        box.mkdirs();
        DesktopUi.file(documents, "todo.txt", "t");
        DesktopUi ui = DesktopUi.start();
        ui.openSidebar(AppSettings.documentsPath);

        ui.click("todo.txt", MotionEvent.BUTTON_SECONDARY);
        ui.menu(R.string.copy);
        ui.doubleClick("box");
        ui.click(null, MotionEvent.BUTTON_SECONDARY);
        ui.menu(R.string.menu_paste);
        DesktopUi.until(() -> "todo.txt".equals(ui.names()));

        assertTrue(new File(box, "todo.txt").isFile());
        assertEquals("todo.txt", ui.names());

        ui.click("todo.txt", MotionEvent.BUTTON_SECONDARY);
        ui.menu(R.string.rename);
        ui.typeName("todo.txt", "done.txt");

        assertTrue(new File(box, "done.txt").isFile());
        assertFalse(new File(box, "todo.txt").exists());
        assertTrue(new File(documents, "todo.txt").isFile());
    }
}
