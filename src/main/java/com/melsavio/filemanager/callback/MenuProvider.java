/*
 * Single-method interface that hands out an Android Menu.
 */
package com.melsavio.filemanager.callback;

import android.view.Menu;

public interface MenuProvider {
    Menu getMenu();
}
