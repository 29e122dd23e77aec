/*
 * Robolectric tests of the desktop UI's file lists, each started through AppStart on the desktop
 * channel. One test opens a folder it made and switches the view type through the toolbar popup,
 * then checks the adapter class and the names each layout renders. The other opens the root path
 * "#" and checks the two child grids of the storage page. The helpers read adapters straight off
 * the fragments' list containers, so they assume each container is an AdapterView backed by a
 * FileListAdapter.
 */
package com.melsavio.filemanager.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.adapters.ContentListAdapter;
import com.melsavio.filemanager.adapters.FileListAdapter;
import com.melsavio.filemanager.adapters.GridFileAdapter;
import com.melsavio.filemanager.adapters.ListFileAdapter;
import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.fragments.BaseFileFragment;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.fragments.StorageFragment;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The desktop UI's file views: the home page is the double grid of "My computer"; a folder the
 * test made is shown by the column list, the grid and the simple list, switched through the
 * toolbar's view-type menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FileViewsTest {

    @Test
    public void viewTypeMenuSwitchesBetweenTheViewsOfAFolder() throws Exception {
        // Two files and one folder, so both kinds of row are rendered in each view.
        File dir = Desktop.makeFolder("views", "alpha.txt", "beta.txt", "gamma");
        MainActivity main = AppStart.startFromLauncher("desktop");
        final ClassicalFragment classical = (ClassicalFragment) main.getCurrentFragment();

        // Desktop.open waits until all three entries are listed, so the first switch starts from a
        // full list.
        Desktop.open(classical, dir);
        pickViewType(main, R.string.menu_view_detail);
        // Names are passed already sorted, since assertShows sorts only what it reads from the
        // rows.
        assertShows(classical, ListFileAdapter.class, "alpha.txt", "beta.txt", "gamma");

        pickViewType(main, R.string.menu_view_grid);
        assertShows(classical, GridFileAdapter.class, "alpha.txt", "beta.txt", "gamma");

        pickViewType(main, R.string.menu_view_simple_list);
        assertShows(classical, ContentListAdapter.class, "alpha.txt", "beta.txt", "gamma");
    }

    @Test
    public void myComputerShowsDevicesAndCategoriesInTheDoubleGrid() throws Exception {
        MainActivity main = AppStart.startFromLauncher("desktop");
        final ClassicalFragment classical = (ClassicalFragment) main.getCurrentFragment();
        // "#" is the path of the page with the devices and categories grids.
        classical.openItem(FileItem.fromPath("#"), true);
        // Both counts must be above zero so the assertions below read filled grids, not empty
        // ones.
        Desktop.waitFor(() -> classical.getCurrentFragment() instanceof StorageFragment
                && grid(classical, R.id.content1).getCount() > 0 && grid(classical, R.id.content2).getCount() > 0);

        FileListAdapter devices = grid(classical, R.id.content1);
        assertTrue(devices instanceof GridFileAdapter);
        assertEquals(main.getString(R.string.android_system), ((FileItem) devices.getItem(0)).getName());
        FileListAdapter categories = grid(classical, R.id.content2);
        // One category entry per entry of AppSettings.sideSortOrders.
        assertEquals(AppSettings.sideSortOrders.length, categories.getCount());
        assertTrue(categories.getItem(0) instanceof CategoryIndexFolder);
    }

    static FileListAdapter grid(ClassicalFragment classical, int id) {
        // The two grids are child fragments of the storage page, looked up by their container ids
        // R.id.content1 and R.id.content2.
        BaseFileFragment grid = (BaseFileFragment) classical.getCurrentFragment().getChildFragmentManager()
                .findFragmentById(id);
        return (FileListAdapter) ((AdapterView<?>) grid.getListContainer()).getAdapter();
    }

    static void pickViewType(MainActivity main, int titleRes) {
        // Opens the view-type popup; idling lets it show before an entry is picked by its title
        // text.
        main.findViewById(R.id.view_type).performClick();
        AppStart.idle();
        AppStart.pickFromPopup(main.getString(titleRes));
    }

    static void assertShows(ClassicalFragment classical, Class<? extends FileListAdapter> type,
                            String... names) {
        AdapterView<?> list = (AdapterView<?>) classical.getCurrentFragment().getListContainer();
        FileListAdapter adapter = (FileListAdapter) list.getAdapter();
        assertEquals(type, adapter.getClass());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convert view makes the adapter build a fresh row for each position.
            View row = adapter.getView(i, null, list);
            // Row layouts differ between views, so the row's name is read from whichever of the
            // two name ids it has.
            TextView name = (TextView) row.findViewById(row.findViewById(R.id.file_name) != null
                    ? R.id.file_name : R.id.name_text);
            shown.add(name.getText().toString());
        }
        // Sorting makes the check ignore the order the view lists items in.
        Collections.sort(shown);
        List<String> expected = new ArrayList<>();
        Collections.addAll(expected, names);
        assertEquals(expected, shown);
    }
}
