// Stand-in for the window-style class of a vendor desktop-OS SDK (not served by any registry).
// Plain Android windows carry no such style: the style reads 0 and the setters do nothing.
package com.window.style;

import android.app.Activity;
import android.view.View;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public int getStyle(Activity activity) {
        return 0;
    }

    public void setStyle(Activity activity, int style) {
    }

    public void attachView(Activity activity, View view) {
    }
}
