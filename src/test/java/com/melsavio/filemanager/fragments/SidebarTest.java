package com.melsavio.filemanager.fragments;

import static org.junit.Assert.assertEquals;

import com.melsavio.filemanager.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The sidebar of the desktop UI opens folders; the file view lists them. */
@RunWith(RobolectricTestRunner.class)
public class SidebarTest {

    @Test
    public void favouriteOpensAndIsListed() throws Exception {
        File download = new File(AppSettings.downloadPath);
        DesktopUi.file(download, "notes.txt", "n");
        new File(download, "album").mkdirs();
        DesktopUi ui = DesktopUi.start();

        ui.openSidebar(AppSettings.downloadPath);

        assertEquals(download.getAbsolutePath(), ui.folder().getFullPath());
        assertEquals("album,notes.txt", ui.names());
        System.out.println("ROW " + ui.row("notes.txt") + " first=" + ui.files().getChildCount());
    }

    @Test
    public void storageVolumeOpensAndIsListed() throws Exception {
        File root = new File(AppSettings.storageRoot);
        DesktopUi.file(root, "readme.md", "r");
        DesktopUi ui = DesktopUi.start();
        for (int i = 0; i < ui.sidebar().getAdapter().getCount(); i++) {
            com.melsavio.filemanager.adapters.NavigationAdapter2.NavItem n = (com.melsavio.filemanager.adapters.NavigationAdapter2.NavItem) ui.sidebar().getAdapter().getItem(i);
            System.out.println("NAV " + n.depth + " " + n.name + " " + n.path);
        }
        ui.openSidebar(root.getAbsolutePath());

        assertEquals(root.getAbsolutePath(), ui.folder().getFullPath());
        System.out.println("NAMES " + ui.names());
    }
}
