package com.melsavio.phone;

import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.testing.AppStart;

import java.util.function.BooleanSupplier;

/**
 * What a user of the phone UI does in the tests: tap a view that shows a text once it shows, touch
 * a row, pick a row of the popup menu that is open.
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

    /** Taps the view showing text (or the nearest clickable parent of it) inside root, once shown. */
    static void tapText(View root, String text) {
        waitFor(() -> AppStart.findText(root, text) != null);
        AppStart.tapText(root, text);
    }

    /** Touches (down, then up) the row of the list that shows text, once shown, as a finger does. */
    static void touchRow(ViewGroup list, String text) {
        waitFor(() -> AppStart.findText(list, text) != null);
        View view = AppStart.findText(list, text);
        assertNotNull(text + " not shown in " + AppStart.texts(list), view);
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
        tapText(AppStart.popup().getContentView(), text);
    }

    /** Slides a finger across view from right to left at its middle, as a swipe to the next page. */
    static void swipeLeft(View view) {
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            float x = view.getWidth() * (0.9f - 0.08f * i);
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
        AppStart.idle();
    }
}
