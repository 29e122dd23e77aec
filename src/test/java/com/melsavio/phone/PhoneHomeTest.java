package com.melsavio.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.phone.adapter.ClickableAdapter;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone home page after the app's start: category counts from the media store, the
 * storage entries, the page staying put on a swipe, and the recent files once the user expands
 * them, until they are cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneHomeTest {

    @Test
    public void homePageShowsCategoryCountsStorageAndRecentFiles() throws Exception {
        FakeMediaStore.install();
        String root = AppSettings.storageRoot;
        FakeMediaStore.add(new File(root, "Pictures/cat.jpg"), 1, "image/jpeg");
        FakeMediaStore.add(new File(root, "Pictures/dog.jpg"), 1, "image/jpeg");
        FakeMediaStore.add(new File(root, "Movies/clip.mp4"), 3, "video/mp4");
        FakeMediaStore.add(new File(root, "Music/song.mp3"), 2, "audio/mpeg");
        FakeMediaStore.add(new File(root, "Download/notes.txt"), 0, "text/plain");

        MainActivity main = AppStart.startFromLauncher("phone");
        RecyclerView categories = (RecyclerView) main.findViewById(R.id.home_page_recycler_category);
        PhoneUi.waitFor(() -> AppStart.texts(categories).contains(main.getString(R.string.phone_category_pic_vid))
                && !AppStart.texts(categories).contains(main.getString(R.string.category_loading)));

        Map<String, String> counts = new HashMap<>();
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            counts.put(((TextView) row.findViewById(R.id.home_category_label)).getText().toString(),
                    ((TextView) row.findViewById(R.id.home_category_number)).getText().toString());
        }
        assertEquals("3", counts.get(main.getString(R.string.phone_category_pic_vid)));
        assertEquals("1", counts.get(main.getString(R.string.phone_category_audio)));
        assertEquals("1", counts.get(main.getString(R.string.category_document)));
        assertEquals("0", counts.get(main.getString(R.string.category_apk)));

        List<String> dirs = AppStart.texts(main.findViewById(R.id.home_page_recycler_dirs));
        assertTrue(dirs.toString(), dirs.contains(main.getString(R.string.main_storage)));
        assertTrue(dirs.toString(), dirs.contains(main.getString(R.string.download)));
        // The pages change only through navigation: a swipe leaves the home page shown.
        ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_container_pager);
        PhoneUi.swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());

        // Recent files are collapsed until the user expands them from the switch row's menu.
        main.findViewById(R.id.home_recent_switch_button).performClick();
        PhoneUi.pickFromPopup(main.getString(R.string.expand_recent));
        RecyclerView recentList = (RecyclerView) main.findViewById(R.id.home_page_recycler_recent_files);
        PhoneUi.waitFor(() -> recentList.getAdapter().getItemCount() > 5);
        List<String> recent = AppStart.texts(recentList);
        assertTrue(recent.toString(), recent.contains("notes.txt"));
        assertTrue(recent.toString(), recent.contains(main.getString(R.string.phone_recent_file_come_from, "Download")));
        // The rows below the screen are in the list, shown when scrolled to.
        List<String> names = new ArrayList<>();
        for (FileItem item : ((ClickableAdapter) recentList.getAdapter()).getItems()) {
            names.add(item.getName());
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("notes.txt", "song.mp3", "clip.mp4", "dog.jpg", "cat.jpg")));
        // Each row can be reached: scrolled to its end, the home page shows the list's last row whole.
        ViewGroup page = (ViewGroup) main.findViewById(R.id.phone_home_scroll_container);
        page.scrollTo(0, page.getChildAt(0).getHeight());
        View last = recentList.getLayoutManager().findViewByPosition(recentList.getAdapter().getItemCount() - 1);
        Rect shown = new Rect();
        assertTrue(last != null && last.getGlobalVisibleRect(shown) && shown.height() == last.getHeight());

        // Clearing the recent files (after the confirmation) leaves the list empty.
        main.findViewById(R.id.home_recent_switch_button).performClick();
        PhoneUi.pickFromPopup(main.getString(R.string.menu_remove_all_records));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        PhoneUi.waitFor(() -> recentList.getAdapter().getItemCount() == 0);
        assertEquals(0, recentList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.phone_home_recent_empty_view).getVisibility());
    }
}
