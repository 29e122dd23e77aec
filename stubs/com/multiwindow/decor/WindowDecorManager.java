// Stand-in for the window-decor manager of a vendor desktop-OS SDK (not served by any registry).
// Plain Android has no desktop window decor or pointer icons to set: the singleton reports no
// decor support and its setters do nothing.
package com.multiwindow.decor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class WindowDecorManager {
    private static final WindowDecorManager INSTANCE = new WindowDecorManager();

    private WindowDecorManager() {
    }

    public static WindowDecorManager getInstance() {
        return INSTANCE;
    }

    public boolean isDecorSupported(Activity activity) {
        return false;
    }

    public int getSystemUiFlags(Activity activity) {
        return 0;
    }

    public void setSystemUiFlags(Activity activity, int flags) {
    }

    public void setHeaderView(Activity activity, View headerView) {
    }

    public void setHeaderBackground(Activity activity, Drawable background) {
    }

    /** Sets the mouse pointer icon of the window (type 1 = resize cursor). */
    public void setPointerIcon(Context context, int type) {
    }

    public void resetPointerIcon(Context context) {
    }
}
