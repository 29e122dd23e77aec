/*
 * Each test starts with an emptied storage folder that holds a sub-folder "trip" and one file,
 * starts the desktop UI and opens the folder from the sidebar. It then selects the file with a
 * primary click and drags it onto "trip". The only difference between the two tests is the third
 * argument of drag. With false the file ends up only in "trip", and with true it is in both
 * folders.
 */
package com.melsavio.filemanager.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.melsavio.filemanager.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A file dragged with the mouse onto a folder of the desktop list moves into it. */
@RunWith(RobolectricTestRunner.class)
public class DragDropTest {

    @Test
    public void dropOnFolderMovesFile() throws Exception {
        File download = DesktopUi.emptyFolder(AppSettings.downloadPath);
        File trip = new File(download, "trip");
        trip.mkdirs();
        DesktopUi.file(download, "photo.jpg", "jpg");
        DesktopUi ui = DesktopUi.start();
        ui.openSidebar(AppSettings.downloadPath);

        ui.click("photo.jpg", MotionEvent.BUTTON_PRIMARY);
        ui.drag("photo.jpg", "trip", false);
        // Waits until the listing holds just "trip", which shows the file has left this folder,
        // before the disk is checked.
        DesktopUi.until(() -> "trip".equals(ui.names()));

        assertTrue(new File(trip, "photo.jpg").isFile());
        assertFalse(new File(download, "photo.jpg").exists());
        assertEquals("trip", ui.names());
    }

    @Test
    public void ctrlDragCopiesInstead() throws Exception {
        File documents = DesktopUi.emptyFolder(AppSettings.documentsPath);
        File trip = new File(documents, "trip");
        trip.mkdirs();
        DesktopUi.file(documents, "map.png", "png");
        DesktopUi ui = DesktopUi.start();
        ui.openSidebar(AppSettings.documentsPath);

        ui.click("map.png", MotionEvent.BUTTON_PRIMARY);
        // True here, where the first test passed false: the drag is made the Ctrl way, which the
        // test name says copies instead of moving.
        ui.drag("map.png", "trip", true);
        // A copy leaves the listing of documents unchanged, so the wait is for the copied file to
        // appear on disk instead.
        DesktopUi.until(() -> new File(trip, "map.png").isFile());

        assertTrue(new File(trip, "map.png").isFile());
        // The source still being in place is what tells a copy apart from a move.
        assertTrue(new File(documents, "map.png").isFile());
    }
}
