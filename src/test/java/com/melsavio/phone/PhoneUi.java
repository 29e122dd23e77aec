package com.melsavio.phone;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.testing.AppStart;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What a user of the phone UI does in the tests: look at the texts shown, tap a view that shows a
 * text, pick a row of the popup menu that is open.
 */
final class PhoneUi {
    private PhoneUi() {
    }

    /**
     * Lets the app work (AppStart.idle) until cond holds, at most 100 rounds: a task handed to a
     * pool thread that has not started yet is not seen by one idle.
     */
    static void waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            AppStart.idle();
        }
    }

    /** The phone's internal storage as the system lists it: the primary, emulated volume. */
    static void addInternalStorage() {
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("emulated",
                new File(AppSettings.storageRoot), "Internal shared storage", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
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

    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing text (or the nearest clickable parent of it) inside root, once shown. */
    static void tapText(View root, String text) {
        waitFor(() -> findText(root, text) != null);
        View view = findText(root, text);
        assertNotNull(text + " not shown in " + texts(root), view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppStart.idle();
    }

    /** Touches (down, then up) the row of the list that shows text, once shown, as a finger does. */
    static void touchRow(ViewGroup list, String text) {
        waitFor(() -> findText(list, text) != null);
        View view = findText(list, text);
        assertNotNull(text + " not shown in " + texts(list), view);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppStart.idle();
    }

    /** Picks the row of the open popup menu that shows text. */
    static void pickFromPopup(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup menu open", popup);
        tapText(popup.getContentView(), text);
    }
}
