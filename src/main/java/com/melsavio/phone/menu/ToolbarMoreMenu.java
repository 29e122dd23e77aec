/*
 * Builds the toolbar overflow menu for the folder HomeController currently shows. Visibility
 * depends on that folder's item type, and select all is enabled from the listener and the host's
 * SelectionModel. Items in the phone_toolbar_more_3 group get a checked icon when their view type
 * matches the one ViewTypeStore holds for the folder's URI. setListener must be called before
 * getMenu whenever the menu contains select_all, since isItemEnabled reads the listener.
 */
package com.melsavio.phone.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.callback.ActivityHost;
import com.melsavio.filemanager.callback.MenuProvider;
import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.CloudRootFolder;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.phone.controller.HomeController;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.phone.core.NetworkRootItem;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.store.ViewTypeStore;
import com.shehabic.droppy.DroppyMenuPopup;

public class ToolbarMoreMenu implements MenuProvider {

    private Context context;
    private HomeController pageState;
    private SelectionModel viewState;
    private ActionModeCallback listener;


    /**
     * viewState is set only when the context is an ActivityHost; otherwise it stays null, which
     * disables select all.
     */
    public ToolbarMoreMenu(HomeController pageState, Context context) {
        this.pageState = pageState;
        this.context = context;
        if (context instanceof ActivityHost) {
            viewState = ((ActivityHost) context).getSelectionModel();
        }

    }

    public void setListener(ActionModeCallback listener) {
        this.listener = listener;
    }

    @Override
    public Menu getMenu() {
        Menu menu = DroppyMenuPopup.Builder.inflateMenu(context, R.menu.phone_toolbar_more_meun);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            item.getActionView();
            item.getIcon();

            // Only view-type group items get a state-dependent icon; all other items always get
            // the transparent icon.
            if (item.getGroupId() == R.id.phone_toolbar_more_3) {
                updateIcon(item);
            } else {
                item.setIcon(R.drawable.listchossedtransparent);
            }

            item.setEnabled(isItemEnabled(item));
            item.setVisible(isItemVisible(item));
        }
        return menu;
    }

    /**
     * Items default to visible, and each case hides an item for specific folder types; ids not
     * listed always stay visible.
     */
    private boolean isItemVisible(MenuItem item) {
        boolean ret = true;
        FileItem current = pageState.getCurrentItem();
        switch (item.getItemId()) {
            case R.id.add:
                // Add is shown only while the current folder is a network root item.
                ret = current instanceof NetworkRootItem;
                break;
            case R.id.new_folder:
            case R.id.property:
                // New folder and property are hidden in cloud roots, network files, category index
                // folders and network root items.
                ret = !(current instanceof CloudRootFolder
                        || current instanceof NetworkFile
                        || current instanceof CategoryIndexFolder
                        || current instanceof NetworkRootItem
                );
                break;
            case R.id.search:
                ret = !(current instanceof NetworkRootItem);
                break;
            case R.id.select_all:
                // Select all is hidden in the same places as new folder, with two changes: proxy
                // category folders also hide it, and category index folders hide it only at depth
                // 1, so deeper category folders keep it.
                ret = !(current instanceof CloudRootFolder
                        || current instanceof NetworkFile
                        || current instanceof ProxyCategoryFolder
                        || (current instanceof CategoryIndexFolder && current.getDepth() == 1)
                        || current instanceof NetworkRootItem
                );
                break;
            case R.id.sort:
                // Sort is hidden for network files only when they are the network root; other
                // network files keep it.
                ret = !(current instanceof ProxyCategoryFolder
                        || (current instanceof NetworkFile && ((NetworkFile) current).isNetworkRoot())
                        || current instanceof CloudRootFolder
                        || current instanceof NetworkRootItem
                );
                break;
            case R.id.grid_view:
            case R.id.list_view:
            case R.id.double_line_view:
            case R.id.detail_view:
                // View choices are hidden in cloud roots, proxy category folders, depth-1 category
                // index folders and network root items.
                ret = !(current instanceof CloudRootFolder
                        || current instanceof ProxyCategoryFolder
                        || (current instanceof CategoryIndexFolder && current.getDepth() == 1)
                        || current instanceof NetworkRootItem
                );
                break;
        }
        return ret;
    }

    /**
     * Select all is disabled while the listener reports the option menu shown, when there is no
     * SelectionModel, or when nothing is selectable; other items are always enabled.
     */
    private boolean isItemEnabled(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case R.id.select_all:
                ret = listener.isOptionMenuShown() || viewState == null || viewState.isNoneSelectable();
                break;
        }
        return !ret;
    }

    /**
     * The stored view type for the current folder's URI picks the checked item: 2 checks grid, 3
     * list, 4 double line and 1 detail, so a stored 3 checks list_view and leaves the others
     * transparent. The current item must be non-null.
     */
    private void updateIcon(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.grid_view:
                if (ViewTypeStore.getInstance(context).getViewType(pageState.getCurrentItem().getUri()) == 2) {
                    item.setIcon(R.drawable.listchoosed);
                } else {
                    item.setIcon(R.drawable.listchossedtransparent);
                }
                break;
            case R.id.list_view:
                if (ViewTypeStore.getInstance(context).getViewType(pageState.getCurrentItem().getUri()) == 3) {
                    item.setIcon(R.drawable.listchoosed);
                } else {
                    item.setIcon(R.drawable.listchossedtransparent);
                }
                break;
            case R.id.double_line_view:
                if (ViewTypeStore.getInstance(context).getViewType(pageState.getCurrentItem().getUri()) == 4) {
                    item.setIcon(R.drawable.listchoosed);
                } else {
                    item.setIcon(R.drawable.listchossedtransparent);
                }
                break;
            case R.id.detail_view:
                if (ViewTypeStore.getInstance(context).getViewType(pageState.getCurrentItem().getUri()) == 1) {
                    item.setIcon(R.drawable.listchoosed);
                } else {
                    item.setIcon(R.drawable.listchossedtransparent);
                }
                break;
        }
    }
}
