// Stand-in for the drag-icon class of a vendor desktop-OS SDK (not served by any registry). Plain
// Android has no desktop drag icon to set: both loaders do nothing.
package com.image.loader;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadIcon(Context context, int drawableId) {
    }

    public void loadBitmap(Context context, Bitmap bitmap, float offsetX, float offsetY) {
    }
}
