/*
 * Starts the phone UI from the launcher and drives it with the PhoneUi helpers. One test opens the
 * Download folder from the home page, switches view types and sort orders from the second page's
 * more menu, and goes back home. The other test tries to create a folder whose name contains a
 * slash. Listed names are the RecyclerView's texts ending in ".txt", and PhoneUi.waitFor polls
 * until a change shows on screen.
 */
package com.melsavio.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.phone.core.HomeListLoader;
import com.melsavio.phone.layoutmanager.PLayoutManager;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A folder opened from the home page lists its files in each view type and sort order, with
 * hidden files shown once the setting is on; back returns to the home page. A new folder's
 * refused name is reported with its reason.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBrowseTest {

    @Test
    public void folderListsItsFilesInEachViewTypeAndSortOrder() throws Exception {
        File dir = new File(AppSettings.downloadPath);
        // The sizes (b.txt 300, c.txt 200, a.txt 100 and .hidden.txt 10 bytes) make size order
        // differ from name order.
        write(new File(dir, "b.txt"), 300);
        write(new File(dir, "a.txt"), 100);
        write(new File(dir, "c.txt"), 200);
        // The dot-prefixed file is listed only because the hidden-file setting is switched on
        // below.
        write(new File(dir, ".hidden.txt"), 10);
        MainActivity main = AppStart.startFromLauncher("phone");

        // The setting is switched on from the home page before the folder is opened, so the very
        // first listing must already include the hidden file.
        main.findViewById(R.id.phone_home_page_settings).performClick();
        PhoneUi.pickFromPopup(main.getString(R.string.settings_show_hidden_file));
        PhoneUi.tapText(main.findViewById(R.id.home_page_recycler_dirs), main.getString(R.string.download));

        RecyclerView list = (RecyclerView) main.findViewById(R.id.content_recycler);
        // Waits until all four names are shown; the expected order then puts .hidden.txt before
        // a.txt.
        PhoneUi.waitFor(() -> shownNames(list).size() == 4);
        assertEquals(Arrays.asList(".hidden.txt", "a.txt", "b.txt", "c.txt"), shownNames(list));

        String[] viewTitles = {main.getString(R.string.menu_view_grid), main.getString(R.string.menu_view_list),
                main.getString(R.string.menu_view_detail), main.getString(R.string.menu_view_double_line)};
        int[] viewTypes = {2, 3, 1, 4};
        for (int i = 0; i < viewTitles.length; i++) {
            main.findViewById(R.id.phone_second_page_more).performClick();
            PhoneUi.pickFromPopup(viewTitles[i]);
            // The view title is the failure message, so a mismatch names the view type that
            // failed.
            assertEquals(viewTitles[i], viewTypes[i], ((PLayoutManager) list.getLayoutManager()).getCount());
            assertEquals(viewTitles[i], Arrays.asList(".hidden.txt", "a.txt", "b.txt", "c.txt"), shownNames(list));
        }

        // Biggest first: b.txt 300, c.txt 200, a.txt 100, then .hidden.txt 10 bytes.
        List<String> bySize = Arrays.asList("b.txt", "c.txt", "a.txt", ".hidden.txt");
        sortBy(main, R.id.sort_size_big_small);
        PhoneUi.waitFor(() -> bySize.equals(shownNames(list)));
        assertEquals(bySize, shownNames(list));
        // Z to A by name, which puts .hidden.txt last.
        List<String> byNameDown = Arrays.asList("c.txt", "b.txt", "a.txt", ".hidden.txt");
        sortBy(main, R.id.sort_name_z_a);
        PhoneUi.waitFor(() -> byNameDown.equals(shownNames(list)));
        assertEquals(byNameDown, shownNames(list));

        main.findViewById(R.id.phone_second_back).performClick();
        View homeBar = main.findViewById(R.id.phone_home_page_titlebar);
        PhoneUi.waitFor(() -> homeBar.getVisibility() == View.VISIBLE);
        // Going back must make HomeListLoader the home controller's current item again.
        assertTrue(main.getHomeController().getCurrentItem() instanceof HomeListLoader);
        assertEquals(View.VISIBLE, main.findViewById(R.id.phone_home_page_titlebar).getVisibility());
    }

    @Test
    public void newFolderWithAnIllegalNameSaysWhy() throws Exception {
        // The folder must exist before the Download entry can be opened.
        new File(AppSettings.downloadPath).mkdirs();
        MainActivity main = AppStart.startFromLauncher("phone");
        PhoneUi.tapText(main.findViewById(R.id.home_page_recycler_dirs), main.getString(R.string.download));
        View contentBar = main.findViewById(R.id.phone_second_page_titlebar);
        PhoneUi.waitFor(() -> contentBar.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.phone_second_page_more).performClick();
        PhoneUi.pickFromPopup(main.getString(R.string.new_folder));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folder_name)).setText("a/b");
        dialog.findViewById(R.id.positive).performClick();
        PhoneUi.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.error_newname_contain_illegal_char), ShadowToast.getTextOfLatestToast());
        // Not even the part before the slash may be created.
        assertFalse(new File(AppSettings.downloadPath, "a").exists());
    }

    /**
     * Opens the sort dialog from the more menu and clicks the option with the given id; callers
     * wait for the new order themselves.
     */
    private static void sortBy(MainActivity main, int option) {
        main.findViewById(R.id.phone_second_page_more).performClick();
        PhoneUi.pickFromPopup(main.getString(R.string.menu_sort));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
        AppStart.idle();
    }

    private static List<String> shownNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (String text : AppStart.texts(list)) {
            // Keeping only the texts that end in ".txt" drops every other text shown in the rows.
            if (text.endsWith(".txt")) {
                names.add(text);
            }
        }
        return names;
    }

    private static void write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The file holds size zero bytes, so its length equals size.
        out.write(new byte[size]);
        out.close();
    }
}
