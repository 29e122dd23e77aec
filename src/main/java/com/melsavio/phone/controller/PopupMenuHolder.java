/*
 * Wraps a PreviewPopup so a controller can show, query and dismiss a preview of file items;
 * ContextMenuHandler prefers its current file over the selection while it is showing. show builds
 * the preview list from a SelectionModel, and refresh drops the current item after it is deleted.
 */
package com.melsavio.phone.controller;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.popups.MorePopup;
import com.melsavio.filemanager.popups.PreviewPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PopupMenuHolder implements MorePopup.Refreshable {
    Activity activity;
    PreviewPopup popupMenu;

    public PopupMenuHolder(Activity context, View view) {
        this.activity = context;
        popupMenu = new PreviewPopup(activity, view);
    }

    public void setActionHandler(MorePopup.ItemSelectListener listener) {
        popupMenu.setListener(listener);
    }

    public boolean isShowing() {
        return popupMenu.isShowing();
    }

    public void dismiss() {
        popupMenu.hide();
    }

    /**
     * An empty selection shows nothing. Several selected items are previewed in the set's
     * iteration order, starting at index 0.
     */
    public void show(TaskCallback tc, SelectionModel selection) {
        List<FileItem> values = new ArrayList<FileItem>();
        Set<Integer> ps = selection.getSelectedPositions();
        List<FileItem> items = selection.getItems();
        if (!selection.isSelectionEmpty()) {
            int preIndex = 0;
            if (selection.getSelectionCount() == 1) {
                int i = ps.iterator().next();
                FileItem item = items.get(i);
                // A single selection previews every item sharing its subtitle
                for (FileItem f : items) {
                    if (f.equals(item)) {
                        values.add(f);
                    } else if (f.getSubtitle().equals(item.getSubtitle())) {
                        values.add(f);
                    }
                }
                preIndex = values.indexOf(item);
            } else {
                for (Integer i : ps) {
                    values.add(items.get(i));
                }
            }
            popupMenu.show(values, new Point(0, 0), tc, preIndex);
        }
    }

    public FileItem getSelectedItem() {
        return popupMenu.getCurrentFile();
    }

    @Override
    public void refresh() {
        if (isShowing()) {
            popupMenu.removeCurrent();
        }
    }
}
