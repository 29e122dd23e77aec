package com.melsavio.filemanager.util;

import android.content.Context;
import android.view.Menu;
import android.view.View;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callback.MenuProvider;

public class PopupMenuHelper {
    public PopupMenuHelper() {
    }

    public static void showPopupMenu(Context context, View anchor, int sideMargin, int margin, com.e.a.a_2 clickListener, MenuProvider menuProvider) {
        showPopupMenu(context, anchor, sideMargin, margin, clickListener, menuProvider, false);
    }

    /**
     * Nothing is shown when the menu is null or has no visible items. For a MainActivity the
     * dialog is also kept in its activeTask, and the visible frame size is passed to the builder.
     */
    public static void showPopupMenu(Context context, View anchor, int sideMargin, int margin, com.e.a.a_2 clickListener, MenuProvider menuProvider, boolean withAnimation) {
        Menu menu = menuProvider.getMenu();
        if (menu != null && menu.hasVisibleItems()) {
            com.e.a.f_2.a_2 builder = new com.e.a.f_2.a_2(context, anchor);
            builder.a(menu).a(clickListener).a(sideMargin).b(margin).a(false);
            if (context instanceof MainActivity) {
                builder.a(DeviceUtils.getVisibleFrameSize((MainActivity)context));
            }

            com.e.a.f_2 dialog = builder.a();
            if (context instanceof MainActivity) {
                ((MainActivity)context).activeTask = dialog;
            }

            dialog.a(DeviceUtils.isSpecialDevice(), withAnimation);
        }
    }
}
