/*
 * Checks the intents the desktop UI hands to the system. A double click on a file and the Share
 * menu item each start an activity carrying a content uri under the app's FileProvider authority,
 * and the launcher desktop's empty-space menu starts the wallpaper picker and the display
 * settings. Robolectric's shadow activity records started intents, so each test reads
 * getNextStartedActivity after the UI action instead of launching another app. rightClickEmpty
 * sends a secondary-button press and release near the grid's bottom-right corner.
 */
package com.melsavio.filemanager.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Handing files to other apps from the desktop UI (IntentHelper): a double click opens a file in
 * another app with a FileProvider uri, Share sends it; the
 * launcher desktop's menu opens the wallpaper picker and the display settings.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAndShareTest {

    @Test
    public void doubleClickOpensTheFileInAnotherAppThroughTheFileProvider() throws Exception {
        File dir = Desk.folder("open", "report.docx=the report");
        Desk desk = Desk.start();
        desk.open(dir);
        desk.doubleClick("report.docx");

        // getNextStartedActivity pops the oldest recorded intent; null here means the double click
        // started nothing.
        Intent view = shadowOf(desk.main).getNextStartedActivity();
        assertNotNull("nothing started", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.melsavio.filemanager.FileProvider", uri.getAuthority());
        // Without the read grant flag the receiving app could not open the content uri.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The uri path is "/root" followed by the absolute file path, so /x/open/report.docx maps
        // to /root/x/open/report.docx.
        assertEquals("/root" + new File(dir, "report.docx").getAbsolutePath(), uri.getPath());
    }

    @Test
    public void shareSendsTheFileUri() throws Exception {
        File dir = Desk.folder("share", "report.docx=shared");
        Desk desk = Desk.start();
        desk.open(dir);
        // Selecting first makes the right-click menu act on report.docx as the chosen item.
        desk.select("report.docx");
        desk.rightClick("report.docx");
        desk.menu(R.string.share);

        Intent send = shadowOf(desk.main).getNextStartedActivity();
        assertNotNull("nothing started", send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share carries the uri in EXTRA_STREAM, not in the intent's data as the view intent does.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.melsavio.filemanager.FileProvider", uri.getAuthority());
        assertEquals("/root" + new File(dir, "report.docx").getAbsolutePath(), uri.getPath());
    }

    @Test
    public void launcherMenuOpensTheWallpaperPickerAndTheDisplaySettings() throws Exception {
        // The desktop folder is made up front so it already exists on disk when the HOME-category
        // entry starts.
        new File(AppSettings.desktopPath).mkdirs();
        MainActivity main = AppStart.startEntry("desktop", Intent.CATEGORY_HOME);
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.node_list);

        // A fresh right-click comes before each pick, so the menu is open again for the second
        // item.
        rightClickEmpty(grid);
        AppStart.pickFromPopup(main.getString(R.string.menu_change_wallpaper));
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(main).getNextStartedActivity().getAction());

        rightClickEmpty(grid);
        AppStart.pickFromPopup(main.getString(R.string.menu_display_set));
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    static void rightClickEmpty(View grid) {
        // Press and release both sit 5 px in from the right and bottom edges, so an 800x600 grid
        // gets the click at (795, 595); AppStart.idle then runs queued main-thread work so the
        // popup is up before pickFromPopup.
        AppStart.mouse(grid, MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_SECONDARY, grid.getWidth() - 5, grid.getHeight() - 5);
        AppStart.mouse(grid, MotionEvent.ACTION_UP, MotionEvent.BUTTON_SECONDARY, grid.getWidth() - 5, grid.getHeight() - 5);
        AppStart.idle();
    }
}
