/*
 * Fills FakeMediaStore with two camera photos, two pictures from other folders, a video and a
 * song, then opens the phone UI. The test checks the album tiles of the picture-and-video
 * category, the camera album's files with bitmap thumbnails, the tiles again after going back, and
 * the audio category. otherPictures reads the width of the bitmap on the "Other pictures" tile. A
 * width of 64, the width of the JPEGs that FakeMediaStore.add writes, marks a real thumbnail, and
 * 0 marks a placeholder.
 */
package com.melsavio.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.phone.layoutmanager.PLayoutManager;
import com.melsavio.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * A category of the home page lists its media from the media store: albums of the pictures
 * with image thumbnails, the videos, and the music files.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCategoryTest {

    @Test
    public void categoriesListTheirMediaWithThumbnails() throws Exception {
        // Installed before any add() call, because those inserts go through the content resolver.
        FakeMediaStore.install();
        String root = AppSettings.storageRoot;
        // The two files under the camera path make up the photo album; the Trip and Party pictures
        // live elsewhere and are expected under other pictures.
        FakeMediaStore.add(new File(AppSettings.cameraPath, "a.jpg"), 1, "image/jpeg");
        FakeMediaStore.add(new File(AppSettings.cameraPath, "b.jpg"), 1, "image/jpeg");
        FakeMediaStore.add(new File(root, "Pictures/Trip/c.jpg"), 1, "image/jpeg");
        FakeMediaStore.add(new File(root, "Pictures/Party/d.jpg"), 1, "image/jpeg");
        FakeMediaStore.add(new File(root, "Movies/clip.mp4"), 3, "video/mp4");
        FakeMediaStore.add(new File(root, "Music/song.mp3"), 2, "audio/mpeg");
        MainActivity main = AppStart.startFromLauncher("phone");

        PhoneUi.tapText(main.findViewById(R.id.home_page_recycler_category), main.getString(R.string.phone_category_pic_vid));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.content_recycler);
        // The video tile's text is taken as the sign that the album list has loaded.
        PhoneUi.waitFor(() -> AppStart.texts(list).contains(main.getString(R.string.category_video)));
        // This list's PLayoutManager must report a count of 5.
        assertEquals(5, ((PLayoutManager) list.getLayoutManager()).getCount());
        List<String> albums = AppStart.texts(list);
        assertTrue(albums.toString(), albums.contains(main.getString(R.string.photo)));
        assertTrue(albums.toString(), albums.contains(main.getString(R.string.otherimage)));
        assertTrue(albums.toString(), albums.contains(main.getString(R.string.category_video)));
        // the other pictures' tile shows the thumbnail of one of them
        PhoneUi.waitFor(() -> otherPictures(main, list) == 64);
        assertEquals(64, otherPictures(main, list));

        PhoneUi.touchRow(list, main.getString(R.string.photo));
        // Waits for the file names and also for the first row's icon to become a BitmapDrawable,
        // since the thumbnail arrives after the names.
        PhoneUi.waitFor(() -> AppStart.texts(list).contains("a.jpg")
                && list.getChildAt(0).findViewById(R.id.icon_img) != null
                && ((ImageView) list.getChildAt(0).findViewById(R.id.icon_img)).getDrawable() instanceof BitmapDrawable);
        List<String> photos = AppStart.texts(list);
        // c.jpg is outside the camera path, so it must not be listed in the photo album.
        assertTrue(photos.toString(), photos.contains("a.jpg") && photos.contains("b.jpg") && !photos.contains("c.jpg"));
        ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.icon_img);
        Drawable thumb = icon.getDrawable();
        assertTrue(String.valueOf(thumb), thumb instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) thumb).getBitmap().getWidth());
        // back to the albums, listed again: the tile still shows that one thumbnail
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        PhoneUi.waitFor(() -> AppStart.texts(list).contains(main.getString(R.string.otherimage)));
        assertEquals(64, otherPictures(main, list));

        // backhome goes straight to the home page, and the test waits until the home title bar is
        // visible.
        main.findViewById(R.id.phone_second_page_backhome).performClick();
        View homeBar = main.findViewById(R.id.phone_home_page_titlebar);
        PhoneUi.waitFor(() -> homeBar.getVisibility() == View.VISIBLE);
        PhoneUi.tapText(main.findViewById(R.id.home_page_recycler_category), main.getString(R.string.phone_category_audio));
        PhoneUi.waitFor(() -> AppStart.texts(list).contains("song.mp3"));
        assertTrue(AppStart.texts(list).toString(), AppStart.texts(list).contains("song.mp3"));
    }

    /** The width of the picture the "Other pictures" tile shows; 0 while it shows the placeholder. */
    private static int otherPictures(MainActivity main, RecyclerView list) {
        View row = AppStart.findText(list, main.getString(R.string.otherimage));
        // findText returns the text view; climbing parents up to the list's direct child gives the
        // whole row, whose icon is then read.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        Drawable icon = ((ImageView) row.findViewById(R.id.icon_img)).getDrawable();
        // An exact class check rather than instanceof, so any other drawable class, even a
        // subclass of BitmapDrawable, gives 0.
        return icon.getClass() == BitmapDrawable.class ? ((BitmapDrawable) icon).getBitmap().getWidth() : 0;
    }
}
