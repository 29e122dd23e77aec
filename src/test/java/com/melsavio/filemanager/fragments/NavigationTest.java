package com.melsavio.filemanager.fragments;

import static org.junit.Assert.assertEquals;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The desktop toolbar goes up to the parent folder and back through the visited ones. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void toolbarGoesUpAndBack() throws Exception {
        File download = new File(AppSettings.downloadPath);
        File album = new File(download, "album");
        DesktopUi.file(album, "photo.jpg", "p");
        DesktopUi ui = DesktopUi.start();
        ui.openSidebar(AppSettings.downloadPath);

        long t0 = System.currentTimeMillis();
        ui.click("album", android.view.MotionEvent.BUTTON_PRIMARY);
        System.out.println("DBG after click sel=" + ui.classical.currentFragment.getSelectedNodes().size() + " t=" + (System.currentTimeMillis() - t0) + " row=" + ui.row("album").getTop() + "," + ui.row("album").getHeight());
        ui.click("album", android.view.MotionEvent.BUTTON_PRIMARY);
        System.out.println("DBG after click2 folder=" + ui.folder().getFullPath() + " t=" + (System.currentTimeMillis() - t0));

        assertEquals(album.getAbsolutePath(), ui.folder().getFullPath());
        assertEquals("photo.jpg", ui.names());

        ui.toolbar(R.id.go_upfolder);
        System.out.println("DBG up folder=" + ui.folder().getFullPath() + " names=" + ui.names());
        com.melsavio.testing.AppStart.idle();
        System.out.println("DBG up2 folder=" + ui.folder().getFullPath() + " names=" + ui.names());

        assertEquals(download.getAbsolutePath(), ui.folder().getFullPath());
        assertEquals("album", ui.names());

        ui.toolbar(R.id.go_back);
        assertEquals(album.getAbsolutePath(), ui.folder().getFullPath());
        assertEquals("photo.jpg", ui.names());
    }
}
