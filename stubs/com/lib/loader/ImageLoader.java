// Stand-in for the drag-control class of a vendor desktop-OS SDK (not served by any registry).
// Plain Android has no desktop window dragging to turn off: setDraggable does nothing.
package com.lib.loader;

import android.view.View;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void setDraggable(View view, boolean draggable) {
    }
}
