// Stand-in for the menu-item class of the Droppy popup-menu library (com.shehabic.droppy, a vendor
// fork; not served by any registry). Written from the app's callers.
package com.shehabic.droppy;

import android.view.MenuItem;

/**
 * A popup row made from an {@link android.view.MenuItem}.
 */
public class DroppyMenuItem implements DroppyMenuItemInterface {
    private final MenuItem menuItem;

    public DroppyMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public int getId() {
        return menuItem.getItemId();
    }

    @Override
    public boolean isClickable() {
        return menuItem.isEnabled();
    }

    @Override
    public int getGroupId() {
        return menuItem.getGroupId();
    }

    /** The item title, or "" when it has none. */
    public String getTitle() {
        CharSequence title = menuItem.getTitle();
        return title == null ? "" : title.toString();
    }
}
