// Stand-in for the menu-item type of the Droppy popup-menu library (com.shehabic.droppy, a vendor
// fork; not served by any registry). Written from the app's callers.
package com.shehabic.droppy;

/**
 * One row of a {@link DroppyMenuPopup}, as the click callback sees it.
 */
public interface DroppyMenuItemInterface {
    /** The menu item id. */
    int getId();

    /** Whether the row may act on a click (the menu item is enabled). */
    boolean isClickable();

    /** The menu group id. */
    int getGroupId();
}
