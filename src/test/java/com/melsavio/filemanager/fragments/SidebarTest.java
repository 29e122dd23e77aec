/*
 * Three independent checks on the sidebar. Opening download lists its entries with the folder
 * first, and the status text and window title follow the opened folder. A label stored through
 * NavItemStore for the camera entry is read back by a fresh store. Of two saved SMB servers,
 * removing one through the sidebar menu drops only that server's entry and credentials.
 */
package com.melsavio.filemanager.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.SideBarItem;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.sidebar.NavItemStore;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The sidebar of the desktop UI opens folders, which the file view lists, and removes saved servers. */
@RunWith(RobolectricTestRunner.class)
public class SidebarTest {

    @Test
    public void favouriteOpensAndIsListed() throws Exception {
        File download = DesktopUi.emptyFolder(AppSettings.downloadPath);
        DesktopUi.file(download, "notes.txt", "n");
        new File(download, "album").mkdirs();
        DesktopUi ui = DesktopUi.start();

        ui.openSidebar(AppSettings.downloadPath);

        assertEquals(download.getAbsolutePath(), ui.folder().getFullPath());
        // The sub-folder album is listed before notes.txt.
        assertEquals("album,notes.txt", ui.names());
        TextView status = (TextView) ui.main.findViewById(R.id.status_text);
        // Only the start is compared: the status text begins with the one-folder string and may
        // carry more after it.
        assertTrue(status.getText().toString().startsWith(ui.main.getString(R.string.status_folder, 1)));
        assertEquals(ui.main.getString(R.string.download), ui.main.getTitle().toString());
    }

    @Test
    public void anAliasOfABuiltInEntryIsReadBackAtTheNextStart() {
        DesktopUi ui = DesktopUi.start();
        // Only the entry whose path is the camera path gets the new label, which renameItem
        // stores.
        NavItemStore store = new NavItemStore(ui.main);
        for (SideBarItem item : store.getItems()) {
            if (AppSettings.cameraPath.equals(item.path)) {
                item.label = "Holiday";
                store.renameItem(item);
            }
        }

        String label = null;
        // A new NavItemStore reads the entries again, standing for the next start; if several
        // entries had the camera path, the last one's label would win.
        for (SideBarItem item : new NavItemStore(ui.main).getItems()) {
            label = AppSettings.cameraPath.equals(item.path) ? item.label : label;
        }
        assertEquals("Holiday", label);
    }

    @Test
    public void removingASavedServerKeepsTheOthersCredentials() {
        DesktopUi ui = DesktopUi.start();
        // Each host gets a shortcut and credentials whose password carries the host name, so the
        // checks after the removal can tell whose credentials survived.
        for (String host : new String[] {"nas-b/", "nas-a/"}) {
            SmbServerStore.addShortcut(ui.main, new NetworkFile("smb://" + host));
            SmbServerStore.saveCredentials(ui.main, host, new String[] {"user", "pw-" + host});
        }
        // Runs pending main-thread work so both servers are in the sidebar before its menu is
        // used.
        AppStart.idle();

        ui.sidebarMenu("smb://nas-a/", R.id.remove_net);

        assertNull(SmbServerStore.getCredentials("nas-a/"));
        // Index 1 of the credentials array is the password, as saved above.
        assertEquals("pw-nas-b/", SmbServerStore.getCredentials("nas-b/")[1]);
        assertFalse(SmbServerStore.getServerSet(ui.main).toString().contains("nas-a"));
    }
}
