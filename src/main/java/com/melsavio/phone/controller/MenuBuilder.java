/*
 * Builds the options menu for the current screen and sets each entry's visibility, enabled state
 * and title. getMenu picks a menu resource in order: the recycle-bin menu first. With nothing
 * selected it uses the current folder's custom menu or a default folder menu; with a selection it
 * uses the selection's custom menu or the default selection menu. It inflates that resource
 * through MenuFactory and passes every item to applyMenuItem. applyMenuItem asks isItemVisible and
 * isItemEnabled, which use selection-specific checks for the default selection menu and
 * folder-level checks otherwise. State comes from the ActivityListener host (current folder,
 * recycle bin), the SelectionModel, and the static Clipboard and UndoManager.
 */
package com.melsavio.phone.controller;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.callback.MenuProvider;
import com.melsavio.filemanager.core.AlbumItem;
import com.melsavio.filemanager.core.AliasFile;
import com.melsavio.filemanager.core.CloudFile;
import com.melsavio.filemanager.core.DefaultAppsFileList;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.Clipboard;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MediaScanner;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.PermissionChecker;
import com.ext.menu.util.MenuFactory;

import java.util.List;

public class MenuBuilder implements MenuProvider {
    private Context context;
    private ActivityListener host;
    private SelectionModel selection;

    public MenuBuilder(Context context, ActivityListener host, SelectionModel selection) {
        this.context = context;
        this.host = host;
        this.selection = selection;
    }

    @Override
    public synchronized Menu getMenu() {
        int menuId = -1;
        if (host.isRecycleBin()) {
            menuId = R.menu.recyclebin_menu;
        } else {
            if (selection.getSelectionCount() == 0) {
                FileItem folder = host.getCurrentItem();
                menuId = getMenuIdForItem(folder);
                // A negative id means the folder has no custom menu; a DefaultAppsFileList then
                // gets the desktop menu and every other folder the normal folder menu.
                if (menuId < 0) {
                    if (folder instanceof DefaultAppsFileList) {
                        menuId = R.menu.desktop_menu;
                    } else {
                        menuId = R.menu.normal_dir_menu;
                    }
                }
            } else {
                List<FileItem> selectedItems = selection.getSelectedItems();
                // Any selection, including one whose items have no custom menu, falls back to the
                // default selection menu here.
                menuId = getMenuIdForSelection(selectedItems);
                if (menuId < 0) {
                    menuId = R.menu.normal_select_nodes_menu;
                }
            }
        }
        Menu menu = null;
        if (menuId > 0) {
            menu = MenuFactory.createMenu(context, menuId);

            for (int index = 0; index < menu.size(); ++index) {
                MenuItem item = menu.getItem(index);
                applyMenuItem(item, menuId);
                // A new intent is built per item but attached only to items in option_group, which
                // marks them with that action string.
                Intent it = new Intent("REQUEST_HORIZONTAL_ACTION");
                if (item.getGroupId() == R.id.option_group){
                    item.setIntent(it);
                }
            }
        }

        return menu;

    }

    /**
     * Returns -1 for a null item or one without a custom menu, which tells getMenu to choose a
     * default.
     */
    public int getMenuIdForItem(FileItem item) {
        int menuId = -1;
        if (item != null && item.hasCustomMenu()) {
            menuId = item.getCustomMenuId();
        }

        return menuId;
    }

    /**
     * One selected item uses its own custom menu; several selected items use the shared special
     * menu if any one of them has a custom menu. For example, with three items selected and only
     * the second custom, the result is multi_items_include_sepcial. An empty list, or a single
     * item without a custom menu, gives -1.
     */
    public int getMenuIdForSelection(List<FileItem> selectedItems) {
        int menuId = -1;
        if (selectedItems.size() == 1 && selectedItems.get(0).hasCustomMenu()) {
            menuId = selectedItems.get(0).getCustomMenuId();
        } else if (selectedItems.size() > 1) {
            boolean hasSpecial = false;
            for (FileItem sel : selectedItems) {
                if (sel.hasCustomMenu()) {
                    hasSpecial = true;
                    break;
                }
            }
            menuId = hasSpecial ? R.menu.multi_items_include_sepcial : menuId;
        }
        return menuId;
    }


    /**
     * Visibility and enabled state are set for every item. Only the undo entry's title can change,
     * and only when there is something to undo; otherwise the title from the menu resource stays.
     */
    public void applyMenuItem(MenuItem item, int mId) {
        int id = item.getItemId();
        item.setVisible(isItemVisible(id, mId));
        item.setEnabled(isItemEnabled(id, mId));

        switch (item.getItemId()) {
            case R.id.undo:
                if (UndoManager.isUndoEmpty()) {
                } else {
                    item.setTitle(UndoManager.getUndoTitleResId());
                }
                break;
        }
    }

    /**
     * Outside the default selection menu every id is visible except new_file, which needs the
     * plugin and a current folder that is not a CloudFile.
     */
    public boolean isItemVisible(int id, int mId) {
        boolean visible = true;
        if (mId == R.menu.normal_select_nodes_menu) {
            visible = isVisibleFor(id);
        } else {
            switch (id) {
                case R.id.new_file:
                    visible = DeviceUtils.isPluginLoaded() && !(host.getCurrentItem() instanceof CloudFile);
                    break;
            }
        }
        return visible;
    }

    /**
     * Outside the default selection menu, ids not listed in the switch stay enabled.
     */
    public boolean isItemEnabled(int id, int mId) {
        boolean enabled = true;
        if (mId == R.menu.normal_select_nodes_menu) {
            enabled = isEnabledFor(id);
        } else {
            switch (id) {
                case R.id.paste:
                    // An empty clipboard disables paste before the destination is checked at all.
                    if (Clipboard.isEmpty()) {
                        enabled = false;
                    } else {
                        enabled = canPaste();
                    }
                    break;
                case R.id.new_file:
                case R.id.new_folder:
                    enabled = canCreate();
                    break;
                case R.id.move:
                case R.id.recover:
                case R.id.delete:
                    // Move, recover and delete in folder-level menus such as the recycle bin need
                    // at least one selected item.
                    enabled = selection.getSelectionCount() > 0;
                    break;
                case R.id.clean_recycle:
                    enabled = FileUtils.hasFilesInRoot();
                    break;
                case R.id.select_all:
                    enabled = !selection.isNoneSelectable();
                    break;
                case R.id.undo:
                    if (UndoManager.isUndoEmpty()) {
                        enabled = false;
                    }
                    break;
                case R.id.add_collection:
                    enabled = canAddCollection();
                    break;
                case R.id.property2:
                    enabled = canShowProperty();
                    break;
            }
        }
        return enabled;
    }

    /**
     * Expects at least one selected item, since it reads the first one before checking the count;
     * getMenu only shows the selection menu when the count is above zero.
     */
    public boolean isVisibleFor(int id) {
        boolean visible = true;
        boolean singleSelected = selection.getSelectionCount() == 1;
        FileItem item = selection.getSelectedItems().get(0);
        boolean isSingleFolder = singleSelected && item.isDirectory();

        switch (id) {
            case R.id.recycle:
                // The plugin swaps paired entries: with it loaded, recycle and open show; without
                // it, delete and new_folder show instead.
                visible = DeviceUtils.isPluginLoaded();
                break;
            case R.id.new_folder:
                visible = !DeviceUtils.isPluginLoaded();
                break;
            case R.id.open:
                visible = DeviceUtils.isPluginLoaded();
                break;
            case R.id.delete:
                visible = !DeviceUtils.isPluginLoaded();
                break;
            case R.id.open_mode:
                // Open mode is offered unless the selection is a single folder, while
                // open-in-new-window and the desktop shortcut are offered only for one.
                visible = DeviceUtils.isPluginLoaded() && !isSingleFolder;
                break;
            case R.id.open_in_new_window:
                visible = DeviceUtils.isPluginLoaded() && isSingleFolder;
                break;
            case R.id.add_to_desktop_shorcut:
                visible = DeviceUtils.isPluginLoaded() && isSingleFolder;
                break;
        }
        return visible;
    }

    /**
     * Like isVisibleFor, this reads the first selected item and so needs a non-empty selection.
     */
    public boolean isEnabledFor(int id) {
        boolean enabled = true;

        boolean singleSelected = selection.getSelectionCount() == 1;
        FileItem item = selection.getSelectedItems().get(0);

        switch (id) {
            case R.id.new_folder:
                // new_folder depends on whether the current folder is writable, not on the
                // selection.
                enabled = host.getCurrentItem().isWritable();
                break;
            case R.id.rename:
                // Rename needs exactly one selected item, delete permission on the selection, and
                // an item that is not an installed app.
                enabled = singleSelected && canDelete() && (!item.isInstalledApp());
                break;
            case R.id.set_wallpaper:
                enabled = !isCloudImage() && canSetWallpaper() && singleSelected;
                break;
            case R.id.add_to_desktop_shorcut:
                // Only the first selected item's shortcut flag is read, even when several are
                // selected.
                enabled = item.shortcutSupported;
                break;
            case R.id.copy:
                enabled = canCopy();
                break;
            case R.id.paste:
                if (Clipboard.isEmpty()) {
                    enabled = false;
                } else {
                    enabled = canPaste();
                }
                break;
            case R.id.move:
            case R.id.recycle:
                enabled = canMove();
                break;
            case R.id.delete:
                enabled = canDelete();
                break;
            case R.id.share:
                enabled = canShare();
                break;
            case R.id.compress:
                enabled = canCompress();
                break;
            case R.id.uncompress:
                enabled = canUncompress();
                break;
            case R.id.undo:
                if (UndoManager.isUndoEmpty()) {
                    enabled = false;
                }
                break;
            case R.id.open_mode:
                enabled = singleSelected && !item.isDirectory();
                break;
        }
        return enabled;
    }

    /**
     * The destination must be writable. An album destination also requires every clipboard item to
     * have a category code equal to the album's depth, so with depth 2 a single item of another
     * code disables paste.
     */
    private boolean canPaste() {
        if (!host.getCurrentItem().isWritable()) {
            return false;
        }

        if (host.getCurrentItem() instanceof AlbumItem) {
            return allSameType(host.getCurrentItem().getDepth());
        }

        return true;
    }

    /**
     * Stops at the first mismatch; an empty clipboard returns true.
     */
    private boolean allSameType(int type) {
        boolean allSame = true;
        for (FileItem item : Clipboard.getItems()) {
            if (MediaScanner.getCategoryCode(item.getCategory()) != type) {
                allSame = false;
                break;
            }
        }
        return allSame;
    }

    public boolean canCreate() {
        FileItem item = host.getCurrentItem();
        if (item == null) {
            return false;
        }
        return item.isWritable();
    }

    /**
     * With a null current item this still returns true when the host is not at root, since
     * instanceof is false for null.
     */
    public boolean canAddCollection() {
        FileItem item = host.getCurrentItem();
        return !(host.isAtRoot()) && !(item instanceof AliasFile);
    }

    public boolean canShowProperty() {
        FileItem item = host.getCurrentItem();
        if (item == null) {
            return false;
        }
        return item.isPropertySupported();
    }

    /**
     * All selected items must be ProxyLocalFile and none may be a directory; a null or empty
     * selection cannot be shared.
     */
    protected boolean canShare() {
        List<FileItem> selectedFiles = selection.getSelectedItems();
        if (selectedFiles == null || selectedFiles.size() == 0) {
            return false;
        }
        for (FileItem f : selectedFiles) {
            if (f.isDirectory() || !(f instanceof ProxyLocalFile)) {
                return false;
            }
        }
        return true;
    }

    protected boolean canCopy() {
        // Copy, move and delete differ only in the code passed to
        // PermissionChecker.hasPermissions: 1, 2 and 3.
        return PermissionChecker.hasPermissions(selection.getSelectedItems(), 1);
    }

    protected boolean canMove() {
        return PermissionChecker.hasPermissions(selection.getSelectedItems(), 2);
    }

    protected boolean canDelete() {
        return PermissionChecker.hasPermissions(selection.getSelectedItems(), 3);
    }

    protected boolean canCompress() {
        // Only the first selected item's type is checked, so a mixed selection passes when it
        // starts with a local file.
        return selection.getSelectionCount() > 0
                && (selection.getSelectedItems().get(0) instanceof ProxyLocalFile);
    }

    protected boolean canUncompress() {
        // Needs exactly one selected item that is a local file with the COMPRESS category.
        return selection.getSelectionCount() == 1
                && (selection.getSelectedItems().get(0) instanceof ProxyLocalFile)
                && (selection.getSelectedItems().get(0)).getCategory() == MimeTypeHelper.MimeCategory.COMPRESS;
    }

    /**
     * Needs exactly one selected item that FileUtils recognises as an image.
     */
    protected boolean canSetWallpaper() {
        return selection.getSelectionCount() == 1
                && FileUtils.isImageItem(selection.getSelectedItems().get(0));
    }

    /**
     * True when the first selected item is an image whose URI starts with the cloud scheme below;
     * set_wallpaper uses it to exclude such images.
     */
    private boolean isCloudImage() {
        return (selection.getSelectedItems().get(0)).getCategory() == MimeTypeHelper.MimeCategory.IMAGE &&
                (selection.getSelectedItems().get(0)).getUri().startsWith("360cloudfile://");
    }
}
