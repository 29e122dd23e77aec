/*
 * Builds the status bar overflow menu, enabling each item from the current selection in
 * SelectionModel. Clicks are not handled here because call is empty, and items not covered by the
 * rules stay enabled.
 */
package com.melsavio.phone.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.callback.MenuProvider;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.phone.controller.SelectionModel;
import com.shehabic.droppy.DroppyMenuItemInterface;
import com.shehabic.droppy.DroppyMenuPopup;

import java.util.List;

public class StatusBarMenu implements MenuProvider, com.shehabic.droppy.DroppyClickCallbackInterface {

    private Context context;
    private SelectionModel pageState;
    private ActivityListener activityListener;

    public StatusBarMenu(Context context, ActivityListener activityListener,SelectionModel pageState) {
        this.context = context;
        this.activityListener = activityListener;
        this.pageState = pageState;
    }

    @Override
    public void call(View view, DroppyMenuItemInterface id) {
    }

    @Override
    public Menu getMenu() {
        Menu menu = DroppyMenuPopup.Builder.inflateMenu(context, R.menu.status_bar_more_menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setEnabled(isItemEnabled(item));
        }
        return menu;
    }

    /**
     * Each case computes a disabled flag and the method returns its negation; for example, rename
     * with two items selected sets the flag true and returns false, while ids not listed return
     * true.
     */
    private boolean isItemEnabled(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case R.id.compress:
                // Compress is disabled when nothing is selected or the first selected item is not
                // a local file.
                ret = pageState.getSelectedItems().size() == 0 || !isLocalFile();
                break;
            case R.id.rename:
                // Rename needs exactly one selected item that is not expanded.
                ret = pageState.getSelectionCount() != 1 || pageState.getFirstItem().isExpanded();
                break;
            case R.id.set_wallpaper:
                // Set wallpaper needs exactly one selected item whose access type is the IMAGE
                // category.
                ret = pageState.getSelectedItems().size() != 1 ||
                        !((FileItem) pageState.getSelectedItems().get(0)).getAccessType().equals(MimeTypeHelper.MimeCategory.IMAGE);
                break;
            case R.id.share:
                ret = !canShare();
                break;
            case R.id.uncompress:
                ret = !isCompressed();
                break;
        }
        return !ret;
    }

    protected boolean isLocalFile() {
        return pageState.getFirstItem() instanceof ProxyLocalFile;
    }

    /**
     * True only for a single selected local file whose access type is COMPRESS.
     */
    protected boolean isCompressed() {
        return pageState.getSelectionCount() == 1 &&
                pageState.getFirstItem() instanceof ProxyLocalFile
                && pageState.getFirstItem().getAccessType() == MimeTypeHelper.MimeCategory.COMPRESS;
    }

    /**
     * Share needs a non-empty selection of local files only; a single directory or non-local item
     * among them disables it.
     */
    private boolean canShare() {
        List<FileItem> selectedItems = pageState.getSelectedItems();
        if (selectedItems == null || selectedItems.size() == 0) {
            return false;
        }
        for (FileItem item : selectedItems) {
            if (item.isDirectory() || !(item instanceof ProxyLocalFile)) {
                return false;
            }
        }
        return true;
    }
}
