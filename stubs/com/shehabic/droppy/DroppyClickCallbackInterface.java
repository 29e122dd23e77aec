// Stand-in for the click callback of the Droppy popup-menu library (com.shehabic.droppy, a vendor
// fork; not served by any registry). Written from the app's callers.
package com.shehabic.droppy;

import android.view.View;

/**
 * Told which row of a {@link DroppyMenuPopup} was clicked.
 */
public interface DroppyClickCallbackInterface {
    /**
     * @param itemView the clicked row: the menu item's action view when it has one
     * @param item     the clicked menu item
     */
    void call(View itemView, DroppyMenuItemInterface item);
}
