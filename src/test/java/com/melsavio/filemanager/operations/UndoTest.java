/*
 * Checks the desktop menu's Undo after each kind of operation: the operation is done through the
 * UI, the matching Undo entry is chosen from the empty-space menu, and the reversed state is
 * polled on disk. paste is the shared helper for a single-file copy or cut followed by paste, also
 * used by PasteRulesTest. Each undo is chosen only after the operation's result is seen on disk,
 * so there is a finished operation to reverse.
 */
package com.melsavio.filemanager.operations;

import static org.junit.Assert.assertEquals;

import com.melsavio.filemanager.lenovo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The desktop menu's Undo after a paste or a recycle (UndoManager): a copy is undone by deleting
 * the copies after asking (UndoCopy), a move by moving back (UndoMove), a recycle by restoring
 * (UndoRecycle).
 */
@RunWith(RobolectricTestRunner.class)
public class UndoTest {

    @Test
    public void undoCopyDeletesTheCopiesAfterAsking() throws Exception {
        File src = Desk.folder("ucopy-src", "a.txt=ay");
        File dst = Desk.folder("ucopy-dst");
        Desk desk = Desk.start();
        paste(desk, src, "a.txt", R.string.copy, dst);
        Desk.waitFor("the copy", () -> new File(dst, "a.txt").exists());

        desk.rightClick(null);
        // The entry is undo_copy, naming the last operation; pressing positive answers the confirm
        // shown before the copies are deleted.
        desk.menu(R.string.undo_copy);
        Desk.press(R.id.positive);

        Desk.waitFor("the undo", () -> !new File(dst, "a.txt").exists());
        // Undoing the copy deletes only the copy, and the source keeps its text.
        assertEquals("ay", Desk.read(new File(src, "a.txt")));
    }

    @Test
    public void undoMoveMovesBack() throws Exception {
        File src = Desk.folder("umove-src", "a.txt=ay");
        File dst = Desk.folder("umove-dst");
        Desk desk = Desk.start();
        paste(desk, src, "a.txt", R.string.menu_cut, dst);
        Desk.waitFor("the move", () -> new File(dst, "a.txt").exists() && !new File(src, "a.txt").exists());

        desk.rightClick(null);
        // Undoing a move shows no confirm here, unlike undoing a copy.
        desk.menu(R.string.undo_move);

        Desk.waitFor("the undo", () -> new File(src, "a.txt").exists() && !new File(dst, "a.txt").exists());
        assertEquals("ay", Desk.read(new File(src, "a.txt")));
    }

    @Test
    public void undoRecycleRestores() throws Exception {
        File src = Desk.folder("urec-src", "a.txt=ay");
        File bin = Desk.emptyBin();
        Desk desk = Desk.start();
        desk.open(bin);
        Desk.drop(desk.list(), 20, desk.list().getHeight() - 2, new File(src, "a.txt").getPath());
        Desk.waitFor("the recycle", () -> new File(bin, "a.txt").exists());
        // The Undo menu is opened from the source folder rather than the bin, so the recycle is
        // undone from another view.
        desk.open(src);

        desk.rightClick(null);
        desk.menu(R.string.undo_recycle);

        Desk.waitFor("the undo", () -> new File(src, "a.txt").exists() && !new File(bin, "a.txt").exists());
    }

    /** Copies or cuts the file from the right-click menu and pastes it in the other folder. */
    static void paste(Desk desk, File from, String name, int copyOrCut, File to) {
        // Order matters: the copy or cut fills the clipboard before the target is opened, and
        // selecting first makes the item menu act on that file before the empty-space menu offers
        // Paste.
        desk.open(from);
        desk.select(name);
        desk.rightClick(name);
        desk.menu(copyOrCut);
        desk.open(to);
        desk.rightClick(null);
        desk.menu(R.string.menu_paste);
    }
}
