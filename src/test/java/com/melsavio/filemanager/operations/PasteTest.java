/*
 * Exercises copy or cut followed by paste through the desktop UI's menus, reading the outcome on
 * disk. A name already in the target folder raises a conflict dialog whose Replace or Skip answer
 * decides that item, and a list of paths dropped on the folder view is moved in. Each test polls
 * conditions because the paste finishes on a task after the menu call returns; readQuietly lets
 * those conditions read files that may not exist yet.
 */
package com.melsavio.filemanager.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.melsavio.filemanager.lenovo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Copy or cut, then paste, on the desktop UI: the right-click menu fills the clipboard, the paste
 * runs as a task (TaskProgressDialog, CopyMoveTask, MoveOperation), and a name that exists in the
 * target folder is asked about in the ConflictDialog. A dropped path list is pasted the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class PasteTest {

    @Test
    public void copyPasteAsksAboutTheExistingNameAndReplacesIt() throws Exception {
        File src = Desk.folder("copy-src", "a.txt=new text");
        File dst = Desk.folder("copy-dst", "a.txt=old");
        Desk desk = Desk.start();
        desk.open(src);
        desk.select("a.txt");
        desk.rightClick("a.txt");
        desk.menu(R.string.copy);
        desk.open(dst);
        desk.rightClick(null);
        desk.menu(R.string.menu_paste);

        // Both checks are needed, since the dialog's view can be found before the dialog is
        // showing.
        Desk.waitFor("the conflict dialog", () -> Desk.dialog().findViewById(R.id.replace) != null
                && Desk.dialog().isShowing());
        // The texts are compared with the app's resources; the subcontent is file_name formatted
        // with the clashing name.
        assertEquals(desk.main.getString(R.string.file_conflict_dialog_content),
                ((TextView) Desk.dialog().findViewById(R.id.conflict_dialog_content)).getText().toString());
        assertEquals(desk.main.getString(R.string.file_name, "a.txt"),
                ((TextView) Desk.dialog().findViewById(R.id.conflict_dialog_subcontent)).getText().toString());
        Desk.press(R.id.replace);

        Desk.waitFor("the copy", () -> "new text".equals(readQuietly(new File(dst, "a.txt"))));
        // A copy leaves the source file unchanged.
        assertEquals("new text", Desk.read(new File(src, "a.txt")));
    }

    @Test
    public void cutPasteSkipsTheExistingNameAndMovesTheOthers() throws Exception {
        File src = Desk.folder("cut-src", "a.txt=new", "b.txt=bee", "sub/", "sub/c.txt=sea");
        File dst = Desk.folder("cut-dst", "a.txt=old");
        Desk desk = Desk.start();
        desk.open(src);
        desk.rightClick(null);
        // Select all picks a.txt, b.txt and sub; right-clicking b.txt opens the item menu that
        // cuts the whole selection.
        desk.menu(R.string.menu_select_all);
        desk.rightClick("b.txt");
        desk.menu(R.string.menu_cut);
        desk.open(dst);
        desk.rightClick(null);
        desk.menu(R.string.menu_paste);

        Desk.waitFor("the conflict dialog", () -> Desk.dialog().findViewById(R.id.skip) != null
                && Desk.dialog().isShowing());
        // Skip applies to a.txt alone; b.txt and sub have no clash and are moved.
        Desk.press(R.id.skip);

        Desk.waitFor("the move", () -> new File(dst, "sub/c.txt").exists() && new File(dst, "b.txt").exists());
        assertEquals("old", Desk.read(new File(dst, "a.txt")));
        // The skipped a.txt stays in the source with its text, while the target keeps "old".
        assertEquals("new", Desk.read(new File(src, "a.txt")));
        assertFalse(new File(src, "b.txt").exists());
        // The folder is moved with its contents, so no sub remains in the source.
        assertFalse(new File(src, "sub").exists());
        assertEquals("sea", Desk.read(new File(dst, "sub/c.txt")));
    }

    @Test
    public void droppedPathListIsMovedIntoTheFolder() throws Exception {
        File src = Desk.folder("drop-src", "a.txt=ay", "b.txt=bee");
        File dst = Desk.folder("drop-dst");
        Desk desk = Desk.start();
        desk.open(dst);

        // The drop point is x 20 and 2 px above the list's bottom edge, e.g. y 598 for a height of
        // 600, and both paths go in one drop.
        Desk.drop(desk.list(), 20, desk.list().getHeight() - 2,
                new File(src, "a.txt").getPath(), new File(src, "b.txt").getPath());

        // A drop from another folder is a move, so the source a.txt must be gone.
        Desk.waitFor("the move", () -> new File(dst, "a.txt").exists() && new File(dst, "b.txt").exists()
                && !new File(src, "a.txt").exists());
        assertEquals("bee", Desk.read(new File(dst, "b.txt")));
        assertFalse(new File(src, "b.txt").exists());
        // The view re-lists after the move, checked apart from the disk state.
        Desk.waitFor("the listing", () -> desk.names().contains("a.txt") && desk.names().contains("b.txt"));
    }

    /**
     * Any exception from Desk.read becomes null, so a polled check such as "new text".equals(...)
     * is just false until the file can be read.
     */
    static String readQuietly(File f) {
        try {
            return Desk.read(f);
        } catch (Exception e) {
            return null;
        }
    }
}
