/*
 * Drives the classic file list through Robolectric to check how clicks build the selection and how
 * the inline image preview behaves at its last file. Each test makes a folder with the Desktop
 * helpers, opens it in a ClassicalFragment and acts on the current BaseFileFragment by list
 * position. names() turns the selection into a sorted string, so the assertions do not depend on
 * selection order.
 */
package com.melsavio.filemanager.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.fragments.BaseFileFragment;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The selection rules of the file list and the ends of the inline preview. */
@RunWith(RobolectricTestRunner.class)
public class SelectionRulesTest {

    @Test
    public void shiftClickSelectsFromTheAnchorAndCtrlClickTogglesOne() throws Exception {
        File dir = Desktop.makeFolder("range", "a.txt", "b.txt", "c.txt", "d.txt", "e.txt");
        ClassicalFragment classical = Desktop.openDesktop(dir);
        BaseFileFragment files = classical.getCurrentFragment();

        // A plain click on d.txt selects it alone and makes it the anchor; focusing b.txt then
        // selects from that anchor, so the three files b.txt through d.txt are expected.
        files.onItemClick(Desktop.positionOf(files, "d.txt"));
        files.focusItem(Desktop.positionOf(files, "b.txt"));
        assertEquals("[b.txt, c.txt, d.txt]", names(files));
        // Toggling c.txt removes only that one file from the range and leaves its two ends
        // selected.
        files.toggleItemSelection(Desktop.positionOf(files, "c.txt"));
        assertEquals("[b.txt, d.txt]", names(files));
        // A plain click replaces the whole selection rather than adding to it.
        files.onItemClick(Desktop.positionOf(files, "e.txt"));
        assertEquals("[e.txt]", names(files));
    }

    @Test
    public void previewOfTheLastFileSaysThereIsNoMore() throws Exception {
        File dir = Desktop.makeFolder("ends");
        PreviewTest.writePng(new File(dir, "only.png"), 10, 10);
        ClassicalFragment classical = Desktop.openDesktop(dir);

        PPreviewViewPager pager = PreviewTest.previewOf(classical, "only.png");
        // With a single image there is nothing after it, so the pager must stay on item 0 and the
        // no_more toast must appear.
        pager.getRootView().findViewById(R.id.next).performClick();
        AppStart.idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(classical.getString(R.string.no_more), ShadowToast.getTextOfLatestToast());

        // Space again closes the preview.
        classical.getCurrentFragment().getListContainer().onKeyUp(KeyEvent.KEYCODE_SPACE,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
        AppStart.idle();
        // The preview is found as the application's most recent popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(false, popup.isShowing());
    }

    static String names(BaseFileFragment files) {
        List<String> names = new ArrayList<>();
        for (FileItem item : files.getSelectedNodes()) {
            names.add(item.getName());
        }
        // Sorting makes the string the same whatever order getSelectedNodes returns.
        java.util.Collections.sort(names);
        return names.toString();
    }
}
