package com.melsavio.phone.f;

/**
 * Callback contract: implementers clear the data behind a menu, e.g. the recent SMB list.
 */
public interface MenuItemData {
    void clear();
}
