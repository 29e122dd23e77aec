/*
 * Drives the desktop UI's menu to create a folder and a file, then checks on disk and in the
 * listing that the name field shown in the new row commits a rename, and that Undo reverses that
 * rename. Both tests poll conditions rather than assert at once, since creating and renaming
 * finish after the menu call returns. editField is the shared lookup for the row's visible name
 * editor.
 */
package com.melsavio.filemanager.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melsavio.filemanager.lenovo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * New folder and new file from the desktop's menu (FileTaskLauncher, CreateFileTask): the new
 * item is named in place in its row, which renames it (UndoRename), and the menu's Undo renames
 * it back.
 */
@RunWith(RobolectricTestRunner.class)
public class NewAndRenameTest {

    @Test
    public void newFolderIsNamedInPlaceAndTheRenameUndone() throws Exception {
        File dir = Desk.folder("new-folder");
        Desk desk = Desk.start();
        desk.open(dir);
        // A null target right-clicks empty space, so the folder's own menu opens rather than an
        // item's menu.
        desk.rightClick(null);
        desk.menu(R.string.new_folder);

        // The expected default name is read from the app's string resources, so the test follows
        // any change to that text.
        String created = desk.main.getString(R.string.new_folder_name);
        // Waits for both the directory and a visible editor, since either may appear first.
        Desk.waitFor("the new folder", () -> new File(dir, created).isDirectory() && editField(desk) != null);
        EditText edit = editField(desk);
        assertEquals(created, edit.getText().toString());
        edit.setText("Docs");
        // IME_ACTION_DONE commits the typed name the way Enter on the keyboard would.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);

        Desk.waitFor("the rename", () -> new File(dir, "Docs").isDirectory() && !new File(dir, created).exists());
        // The listing is polled on its own because the rename on disk can land before the view
        // re-lists.
        Desk.waitFor("the listing", () -> desk.names().contains("Docs"));

        desk.rightClick(null);
        desk.menu(R.string.undo_rename);
        Desk.waitFor("the undo", () -> new File(dir, created).isDirectory() && !new File(dir, "Docs").exists());
    }

    @Test
    public void newFileIsCreatedWithTheNameKept() throws Exception {
        File dir = Desk.folder("new-file", "other.txt=x");
        Desk desk = Desk.start();
        desk.open(dir);
        desk.rightClick(null);
        desk.menu(R.string.menu_new_file);

        // The new file's name is the menu label plus ".txt", so a label L gives the file "L.txt".
        String created = desk.main.getString(R.string.menu_new_file) + ".txt";
        Desk.waitFor("the new file", () -> new File(dir, created).isFile() && editField(desk) != null);
        // Committing without editing keeps the default name.
        editField(desk).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Desk.waitFor("the listing", () -> desk.names().contains(created));
        // A length of 0 shows the file is created empty, and other.txt shows existing items are
        // left alone.
        assertEquals(0, new File(dir, created).length());
        assertTrue(new File(dir, "other.txt").exists());
    }

    /** The name field shown in the row being named. */
    static EditText editField(Desk desk) {
        // Scans only the list's attached child rows and returns the first whose file_name_edit is
        // VISIBLE, or null; the waitFor conditions depend on that null while no row is being
        // named.
        for (int i = 0; i < desk.list().getChildCount(); i++) {
            View edit = desk.list().getChildAt(i).findViewById(R.id.file_name_edit);
            if (edit != null && edit.getVisibility() == View.VISIBLE) {
                return (EditText) edit;
            }
        }
        return null;
    }
}
