/*
 * Forwards only the loss of its window's focus to the one registered callback; regaining focus is
 * ignored, and nothing is reported until setWindowFocusChangeCallback has been called.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView of the popup menus that reports when its window loses focus (MorePopup then
 * dismisses itself).
 */
public class PListViewWatchWindowFocus extends ListView {

    public interface WindowFocusCallback {
        void onWindowFocusLost();
    }

    private WindowFocusCallback windowFocusCallback;

    public PListViewWatchWindowFocus(Context context) {
        super(context);
    }

    public PListViewWatchWindowFocus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PListViewWatchWindowFocus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A later call replaces the earlier callback, and passing null stops the reports.
     */
    public void setWindowFocusChangeCallback(WindowFocusCallback callback) {
        this.windowFocusCallback = callback;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Super runs first so the list keeps its own focus handling before the callback may react.
        if (!hasWindowFocus && windowFocusCallback != null) {
            windowFocusCallback.onWindowFocusLost();
        }
    }
}
