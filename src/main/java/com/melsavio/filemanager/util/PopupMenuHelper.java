/*
 * Shows a menu from a MenuProvider as a Droppy popup anchored to a view and offset by the given
 * horizontal and vertical margins. When the context is MainActivity, the popup is fitted to the
 * activity's visible frame and stored as its activeTask.
 */
package com.melsavio.filemanager.util;

import android.content.Context;
import android.view.Menu;
import android.view.View;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callback.MenuProvider;

public class PopupMenuHelper {
    public PopupMenuHelper() {
    }

    public static void showPopupMenu(Context context, View anchor, int sideMargin, int margin, com.shehabic.droppy.DroppyClickCallbackInterface clickListener, MenuProvider menuProvider) {
        // Shows the popup without animation.
        showPopupMenu(context, anchor, sideMargin, margin, clickListener, menuProvider, false);
    }

    public static void showPopupMenu(Context context, View anchor, int sideMargin, int margin, com.shehabic.droppy.DroppyClickCallbackInterface clickListener, MenuProvider menuProvider, boolean withAnimation) {
        Menu menu = menuProvider.getMenu();
        // Nothing is built or shown when the provider has no menu or the menu has no visible
        // items.
        if (menu != null && menu.hasVisibleItems()) {
            com.shehabic.droppy.DroppyMenuPopup.Builder builder = new com.shehabic.droppy.DroppyMenuPopup.Builder(context, anchor);
            builder.fromMenu(menu).setOnClick(clickListener).setXOffset(sideMargin).setYOffset(margin).triggerOnAnchorClick(false);
            if (context instanceof MainActivity) {
                builder.setVisibleFrameSize(DeviceUtils.getVisibleFrameSize((MainActivity)context));
            }

            com.shehabic.droppy.DroppyMenuPopup dialog = builder.build();
            if (context instanceof MainActivity) {
                ((MainActivity)context).activeTask = dialog;
            }

            dialog.show(DeviceUtils.isSpecialDevice(), withAnimation);
        }
    }
}
