package com.melsavio.filemanager.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Handing files to other apps from the desktop UI (IntentHelper): a double click opens a file in
 * another app with a FileProvider uri, Share sends it, Set as wallpaper sets an image; the
 * launcher desktop's menu opens the wallpaper picker and the display settings.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAndShareTest {

    @Test
    public void doubleClickOpensTheFileInAnotherAppThroughTheFileProvider() throws Exception {
        File dir = Desk.folder("open", "report.docx=the report");
        Desk desk = Desk.start();
        desk.open(dir);
        desk.select("report.docx");
        desk.select("report.docx");

        Intent view = shadowOf(desk.main).getNextStartedActivity();
        assertNotNull("nothing started", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.melsavio.filemanager.FileProvider", uri.getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("the report", read(desk.main, uri));
    }

    @Test
    public void shareSendsTheFileUri() throws Exception {
        File dir = Desk.folder("share", "report.docx=shared");
        Desk desk = Desk.start();
        desk.open(dir);
        desk.select("report.docx");
        desk.rightClick("report.docx");
        desk.menu(R.string.share);

        Intent send = shadowOf(desk.main).getNextStartedActivity();
        assertNotNull("nothing started", send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("shared", read(desk.main, uri));
    }

    @Test
    public void setAsWallpaperSetsTheImage() throws Exception {
        File dir = Desk.folder("wall");
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFFF0000);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "red.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Desk desk = Desk.start();
        desk.open(dir);
        desk.select("red.png");
        desk.rightClick("red.png");
        desk.menu(R.string.set_wallpaper);

        assertEquals(desk.main.getString(R.string.set_wallpaper_suc), ShadowToast.getTextOfLatestToast());
        Bitmap set = shadowOf(WallpaperManager.getInstance(desk.main)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(set);
        assertEquals(0xFFFF0000, set.getPixel(1, 1));
    }

    @Test
    public void launcherMenuOpensTheWallpaperPickerAndTheDisplaySettings() throws Exception {
        new File(AppSettings.desktopPath).mkdirs();
        MainActivity main = AppStart.startEntry("desktop", Intent.CATEGORY_HOME);
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.node_list);

        rightClickEmpty(grid);
        Desk.menuOf(main, R.string.menu_change_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(main).getNextStartedActivity().getAction());

        rightClickEmpty(grid);
        Desk.menuOf(main, R.string.menu_display_set);
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    static void rightClickEmpty(View grid) {
        Desk.mouse(grid, MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_SECONDARY, grid.getWidth() - 5, grid.getHeight() - 5);
        Desk.mouse(grid, MotionEvent.ACTION_UP, MotionEvent.BUTTON_SECONDARY, grid.getWidth() - 5, grid.getHeight() - 5);
        AppStart.idle();
    }

    static String read(MainActivity main, Uri uri) throws Exception {
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
