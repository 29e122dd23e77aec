package com.melsavio.filemanager.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.fragments.BaseFileFragment;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.Clipboard;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A multi-selection and the item menu that a right click opens on it. */
@RunWith(RobolectricTestRunner.class)
public class ContextMenuTest {

    @Test
    public void copyFromTheItemMenuTakesEveryItemOfTheSelection() throws Exception {
        File dir = Desktop.makeFolder("menu", "one.txt", "two.txt", "three.txt");
        ClassicalFragment classical = Desktop.openDesktop(dir);
        BaseFileFragment files = classical.getCurrentFragment();

        // Click, Ctrl+click, then a right click on the second item of the selection.
        files.onItemClick2(Desktop.positionOf(files, "one.txt"));
        files.onItemSwipe(Desktop.positionOf(files, "three.txt"));
        files.onItemMenu(10, 10, Desktop.positionOf(files, "three.txt"), null);
        AppStart.idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View copy = Desktop.findText(menu.getContentView(), classical.getString(R.string.copy));
        assertNotNull(copy);
        copy.performClick();
        AppStart.idle();

        List<String> copied = new ArrayList<>();
        for (FileItem item : Clipboard.getItems()) {
            copied.add(item.getName2());
        }
        assertEquals("[one.txt, three.txt]", copied.toString());
        assertEquals(Clipboard.OperationType.OP_COPY, Clipboard.getOperationType());
    }
}
