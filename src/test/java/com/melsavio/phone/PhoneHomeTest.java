package com.melsavio.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * J03: the phone home page, as the app shows it after its start.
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

        Map<String, String> counts = new HashMap<>();
        RecyclerView categories = (RecyclerView) main.findViewById(R.id.home_page_recycler_category);
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            counts.put(((TextView) row.findViewById(R.id.home_category_label)).getText().toString(),
                    ((TextView) row.findViewById(R.id.home_category_number)).getText().toString());
        }
        assertEquals("3", counts.get(main.getString(R.string.phone_category_pic_vid)));
        assertEquals("1", counts.get(main.getString(R.string.phone_category_audio)));
        assertEquals("1", counts.get(main.getString(R.string.category_document)));
        assertEquals("0", counts.get(main.getString(R.string.category_apk)));

        List<String> dirs = texts(main.findViewById(R.id.home_page_recycler_dirs));
        assertTrue(dirs.toString(), dirs.contains(new File(AppSettings.downloadPath).getName()));

        List<String> recent = texts(main.findViewById(R.id.home_page_recycler_recent_files));
        assertTrue(recent.toString(), recent.contains("notes.txt"));
        assertTrue(recent.toString(), recent.contains("cat.jpg"));
    }

    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
