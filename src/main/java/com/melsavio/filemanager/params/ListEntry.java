/*
 * Holds one list row: an id, a display title and enabled, visible, checked and separator flags;
 * toString returns the title for display.
 */
package com.melsavio.filemanager.params;

import com.melsavio.filemanager.util.ResourceUtils;

public class ListEntry {

  public String title;
  public int itemId;

  public boolean enabled;
  public boolean visible;
  public boolean checked = false;
  public boolean hasSeparator;

  public ListEntry(int id, int title, boolean enabled, boolean visible, boolean separator) {

    itemId = id;

    // A title resource id of 0 leaves title null.
    if (title != 0) {
      this.title = ResourceUtils.getStringRes(title);
    }

    this.enabled = enabled;
    this.visible = visible;
    this.hasSeparator = separator;
  }

  /**
   * Enabled and visible stay false here.
   */
  public ListEntry(int id, String title) {

    this.itemId = id;
    this.title = title;
    hasSeparator = true;
  }

  public ListEntry(int id, int title) {
    // Rows built this way start disabled and hidden, with a separator.
    this(id, title, false, false, true);
  }

  public int getItemId() {
    return itemId;
  }

  @Override
  public String toString() {
    return title;
  }
}
