/*
 * Drives the recycle bin through the desktop UI and checks the disk and the recycle database
 * together. Paths dropped on the open bin are moved into it and their original paths are recorded
 * by name in RecycleDao, and Recover moves the item back and removes that record. Delete goes
 * through a confirm dialog and removes the file without passing it through the bin, and the bin's
 * own menu empties it after a confirm. The tests that use the bin start from Desk.emptyBin.
 */
package com.melsavio.filemanager.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melsavio.filemanager.database.RecycleDao;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The recycle bin on the desktop UI: files dropped on the open bin are recycled (DeleteTask in
 * mode 1, RecycleOperation) and restored from its menu (RecoverTask, RestoreOperation); Delete
 * removes for good after the DeleteConfirmDialog; the bin's menu empties it (CleanConfirmDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class RecycleTest {

    @Test
    public void fileDroppedOnTheBinIsRecycledThenRestored() throws Exception {
        File src = Desk.folder("bin-src", "a.txt=ay");
        File bin = Desk.emptyBin();
        Desk desk = Desk.start();
        desk.open(bin);
        // The drop point is x 20, 2 px above the list's bottom edge.
        Desk.drop(desk.list(), 20, desk.list().getHeight() - 2, new File(src, "a.txt").getPath());

        Desk.waitFor("the recycle", () -> new File(bin, "a.txt").exists() && !new File(src, "a.txt").exists());
        // The database maps the recycled name to its original path, which is where Recover later
        // puts the file back.
        assertEquals(new File(src, "a.txt").getPath(),
                RecycleDao.getInstance(RuntimeEnvironment.getApplication()).getPathByName("a.txt"));
        Desk.waitFor("the bin listing", () -> desk.names().contains("a.txt"));

        desk.select("a.txt");
        desk.rightClick("a.txt");
        // Recover is picked from the item menu of the selected a.txt.
        desk.menu(R.string.menu_recover);

        Desk.waitFor("the restore", () -> new File(src, "a.txt").exists() && !new File(bin, "a.txt").exists());
        assertEquals("ay", Desk.read(new File(src, "a.txt")));
        // After the restore the name has no record, so getPathByName returns null.
        assertNull(RecycleDao.getInstance(RuntimeEnvironment.getApplication()).getPathByName("a.txt"));
    }

    @Test
    public void deleteAsksThenRemovesForGood() throws Exception {
        File dir = Desk.folder("del", "a.txt=ay", "keep.txt=k");
        Desk desk = Desk.start();
        desk.open(dir);
        desk.select("a.txt");
        desk.rightClick("a.txt");
        desk.menu(R.string.menu_delete);

        // The confirm message is delete_confirm1 formatted with the name and an empty second
        // argument.
        assertEquals(desk.main.getString(R.string.delete_confirm1, "a.txt", ""),
                ((TextView) Desk.dialog().findViewById(R.id.dialog_confirm_msg)).getText().toString());
        assertEquals(desk.main.getString(R.string.menu_delete),
                ((TextView) Desk.dialog().findViewById(R.id.positive)).getText().toString());
        Desk.press(R.id.positive);

        Desk.waitFor("the delete", () -> !new File(dir, "a.txt").exists());
        assertTrue(new File(dir, "keep.txt").exists());
        // The file is absent under the recycle path too, so Delete does not go through the bin.
        assertFalse(new File(AppSettings.recyclePath, "a.txt").exists());
        Desk.waitFor("the listing", () -> !desk.names().contains("a.txt"));
    }

    @Test
    public void cleaningTheBinEmptiesIt() throws Exception {
        File src = Desk.folder("clean-src", "a.txt=ay", "sub/", "sub/b.txt=bee");
        File bin = Desk.emptyBin();
        Desk desk = Desk.start();
        desk.open(bin);
        Desk.drop(desk.list(), 20, desk.list().getHeight() - 2,
                new File(src, "a.txt").getPath(), new File(src, "sub").getPath());
        // Both the folder with its content and the file land in the bin, so a folder is recycled
        // whole.
        Desk.waitFor("the recycle", () -> new File(bin, "sub/b.txt").exists() && new File(bin, "a.txt").exists());
        // Waits for the bin listing so the following right-click acts on the updated view.
        Desk.waitFor("the bin listing", () -> desk.names().contains("sub"));

        desk.rightClick(null);
        desk.menu(R.string.clean_recycle);
        assertEquals(desk.main.getString(R.string.clean_confirm),
                ((TextView) Desk.dialog().findViewById(R.id.dialog_confirm_msg)).getText().toString());
        Desk.press(R.id.positive);

        // Every entry, the folder included, is gone from the bin.
        Desk.waitFor("the clean", () -> bin.list().length == 0);
        // Emptying the bin also drops the database record for sub.
        assertNull(RecycleDao.getInstance(RuntimeEnvironment.getApplication()).getPathByName("sub"));
        // The cleaned item is not put back at its source either.
        assertFalse(new File(src, "a.txt").exists());
    }
}
