/*
 * Opens the download folder, which holds album with a photo inside, and double-clicks into album.
 * It then uses the toolbar's up-folder button to return to download and the back button to return
 * to album. After each step it checks the shown folder's full path and the listed names.
 */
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
        File download = DesktopUi.emptyFolder(AppSettings.downloadPath);
        File album = new File(download, "album");
        // album is never made with mkdirs here; writing photo.jpg into it must create it, since
        // the listing later shows album.
        DesktopUi.file(album, "photo.jpg", "p");
        DesktopUi ui = DesktopUi.start();
        ui.openSidebar(AppSettings.downloadPath);

        ui.doubleClick("album");
        assertEquals(album.getAbsolutePath(), ui.folder().getFullPath());
        assertEquals("photo.jpg", ui.names());

        ui.toolbar(R.id.go_upfolder);
        assertEquals(download.getAbsolutePath(), ui.folder().getFullPath());
        assertEquals("album", ui.names());

        // Back returns to album, the folder visited before going up, and not to a parent of
        // download.
        ui.toolbar(R.id.go_back);
        assertEquals(album.getAbsolutePath(), ui.folder().getFullPath());
        assertEquals("photo.jpg", ui.names());
    }
}
