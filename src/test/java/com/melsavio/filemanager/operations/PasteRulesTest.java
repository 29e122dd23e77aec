/*
 * Checks the rules a paste follows through the desktop UI: a copy pasted into its own folder, one
 * clash answer applied to all items, Cancel at the clash dialog, and a folder cut into its own
 * child. The tests reuse UndoTest.paste for a single-item copy or cut followed by paste, and
 * PasteRulesTest polls file contents through PasteTest.readQuietly since those files may not be
 * written yet. Results are read from disk only after polling, because the paste runs as a
 * background task.
 */
package com.melsavio.filemanager.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The rules a paste rests on: a copy into its own folder gets a numbered name, one answer "for
 * all" settles every clash, Cancel stops the paste, and a folder cannot be moved into itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PasteRulesTest {

    @Test
    public void copyPastedIntoItsOwnFolderGetsANumberedName() throws Exception {
        File dir = Desk.folder("self", "a.txt=ay");
        Desk desk = Desk.start();
        // Source and paste target are the same folder, so the pasted name must differ from the
        // original's.
        UndoTest.paste(desk, dir, "a.txt", R.string.copy, dir);

        // The number goes before the extension, a.txt becoming a(1).txt, and the original keeps
        // its text.
        Desk.waitFor("the copy", () -> new File(dir, "a(1).txt").exists());
        assertEquals("ay", Desk.read(new File(dir, "a(1).txt")));
        assertEquals("ay", Desk.read(new File(dir, "a.txt")));
    }

    @Test
    public void oneAnswerForAllSettlesEveryClash() throws Exception {
        File src = Desk.folder("all-src", "a.txt=new a", "b.txt=new b");
        File dst = Desk.folder("all-dst", "a.txt=old", "b.txt=old");
        Desk desk = Desk.start();
        desk.open(src);
        desk.rightClick(null);
        // Select all puts both files in the selection; the right-click on a.txt then opens the
        // item menu that copies the whole selection.
        desk.menu(R.string.menu_select_all);
        desk.rightClick("a.txt");
        desk.menu(R.string.copy);
        desk.open(dst);
        desk.rightClick(null);
        desk.menu(R.string.menu_paste);

        // Only one conflict dialog is answered; with "use all" checked, Replace is applied to
        // b.txt as well.
        Desk.waitFor("the conflict dialog", () -> Desk.dialog().findViewById(R.id.replace) != null);
        ((CheckBox) Desk.dialog().findViewById(R.id.conflict_dialog_checkbox_useall)).setChecked(true);
        Desk.press(R.id.replace);

        // readQuietly yields null while a file is missing or unreadable, so the condition stays
        // false instead of throwing mid-copy.
        Desk.waitFor("both copies", () -> "new a".equals(PasteTest.readQuietly(new File(dst, "a.txt")))
                && "new b".equals(PasteTest.readQuietly(new File(dst, "b.txt"))));
    }

    @Test
    public void cancelStopsThePaste() throws Exception {
        File src = Desk.folder("cancel-src", "a.txt=new", "b.txt=bee");
        File dst = Desk.folder("cancel-dst", "a.txt=old");
        Desk desk = Desk.start();
        desk.open(src);
        desk.rightClick(null);
        desk.menu(R.string.menu_select_all);
        desk.rightClick("a.txt");
        // This is a cut, so a paste that ran on would also remove the files from src.
        desk.menu(R.string.menu_cut);
        desk.open(dst);
        desk.rightClick(null);
        desk.menu(R.string.menu_paste);

        Desk.waitFor("the conflict dialog", () -> Desk.dialog().findViewById(R.id.cancel_option) != null);
        // Cancel at the first clash stops the whole paste: b.txt, which has no clash, is not moved
        // either.
        Desk.press(R.id.cancel_option);

        // The closing of the progress dialog marks the task's end, after which the disk state is
        // final.
        Desk.waitFor("the progress dialog to close", () -> !BackgroundTaskTest.anyProgressDialog());
        assertEquals("old", Desk.read(new File(dst, "a.txt")));
        assertFalse(new File(dst, "b.txt").exists());
        assertTrue(new File(src, "a.txt").exists() && new File(src, "b.txt").exists());
    }

    @Test
    public void folderMovedIntoItselfIsRefused() throws Exception {
        File dir = Desk.folder("nest", "sub/", "sub/inner/", "sub/f.txt=f");
        Desk desk = Desk.start();
        // The cut folder sub is pasted into sub/inner, which is inside it.
        UndoTest.paste(desk, dir, "sub", R.string.menu_cut, new File(dir, "sub/inner"));

        // The refusal shows as a dialog holding the error_cant_dest_child text.
        Desk.waitFor("the error", () -> Desk.dialog().isShowing() && AppStart.findText(Desk.dialog().getWindow().getDecorView(),
                desk.main.getString(R.string.error_cant_dest_child)) != null);
        assertTrue(new File(dir, "sub/f.txt").exists());
        // inner stays empty and f.txt stays in place, so nothing was moved before the refusal.
        assertEquals(0, new File(dir, "sub/inner").list().length);
    }
}
