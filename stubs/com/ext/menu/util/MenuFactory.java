// Stand-in for the menu factory of a vendor desktop-OS SDK (not served by any registry). It
// inflates the given menu resource into a real android.view.Menu.
package com.ext.menu.util;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

public class MenuFactory {

    private MenuFactory() {
    }

    public static Menu createMenu(Context context, int menuRes) {
        Menu menu = new PopupMenu(context, new View(context)).getMenu();
        new MenuInflater(context).inflate(menuRes, menu);
        return menu;
    }
}
