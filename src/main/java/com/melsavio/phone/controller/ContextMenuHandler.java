/*
 * Turns menu entries from the phone, recent and television menus into file operations such as
 * copy, cut, paste, delete, rename, compress, open and wallpaper, and also receives callbacks from
 * network-file dialogs. onItemSelected picks a handler by item id, and handlers stop an operation
 * by throwing, which the dispatcher turns into one user-facing error. The target items come from
 * the preview popup while it is showing, and from the selection model otherwise. Most handlers
 * check the selection, permissions and SD-card writability first, then open a dialog or start a
 * task, and then end the action mode through panel, so setPanel must run before any entry is
 * dispatched.
 */
package com.melsavio.phone.controller;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.widget.Toast;

import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.callback.ActivityHost;
import com.melsavio.filemanager.callback.FileOpListener;
import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.CloudAccountFile;
import com.melsavio.filemanager.core.CloudFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SafFile;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filemanager.dialogs.CleanConfirmDialog;
import com.melsavio.filemanager.dialogs.CompressDialog;
import com.melsavio.filemanager.dialogs.ConnectDialog;
import com.melsavio.filemanager.dialogs.DecompressDialog;
import com.melsavio.filemanager.dialogs.DeleteConfirmDialog;
import com.melsavio.filemanager.dialogs.DialogCloudStopTips;
import com.melsavio.filemanager.dialogs.FilePropertyDialog;
import com.melsavio.filemanager.error.DismissableException;
import com.melsavio.filemanager.error.OperationException;
import com.melsavio.filemanager.error.PasteNotAllowedException;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.Clipboard;
import com.melsavio.filemanager.params.ListEntry;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.NetworkUtils;
import com.melsavio.filemanager.util.PermissionChecker;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.util.StorageVolumes;
import com.melsavio.filemanager.popups.MorePopup;
import com.melsavio.filepreview.utils.PreviewException;
import com.melsavio.phone.dialog.DialogNewFolderorRename;
import com.melsavio.phone.dialog.DialogPhoneContentSort;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContextMenuHandler implements FileOpListener, MorePopup.ItemSelectListener {

    /**
     * Shared with the host; handlers read the selected items and positions here and clear or
     * extend them after operations.
     */
    protected SelectionModel selection;
    /**
     * Supplies the current folder that paste, new folder and the writability checks apply to.
     */
    protected HomeController fileList;
    protected ActionModeCallback panel;
    protected PopupMenuHolder popup;
    /**
     * Used both as the Context for dialogs and toasts and for string lookups in error messages.
     */
    protected Activity activity;
    /**
     * Set by checkRemoteWritable to the refused entry when an SD-card location is not writable;
     * nothing in this class reads it back or clears it.
     */
    public ListEntry pendingAction;
    /**
     * Replaced by each createArchive call and null until then, in which case onCompressName does
     * nothing.
     */
    private CompressDialog compressDialog;
    private DecompressDialog decompressDialog;

    /**
     * panel is not taken from the host here; it stays null until setPanel, and any handler that
     * touches it before then fails.
     */
    public ContextMenuHandler(Activity activity, ActivityHost master) {
        this.selection = master.getSelectionModel();
        this.fileList = master.getHomeController();
        this.popup = master.getPopupMenuHolder();
        this.activity = activity;
    }

    public void setPanel(ActionModeCallback panel) {
        this.panel = panel;
    }

    @Override
    public void onItemSelected(ListEntry val) {
        try {
            // Null entries and entries whose hasSeparator is false are ignored without any
            // message.
            if (val == null || !val.hasSeparator) {
                return;
            }
            // Ids from different menus that mean the same action share one branch; an id not
            // listed here does nothing.
            switch (val.getItemId()) {
                case R.id.copy:
                case R.id.television_menu_copy:
                case R.id.phone_home_recent_copy://复制
                    copy();
                    break;
                case R.id.move:
                case R.id.phone_home_recent_move:
                case R.id.television_menu_move://剪切
                    cut(val);
                    break;
                case R.id.exit:
                case R.id.phone_home_recent_option_exit:
                case R.id.phone_home_recent_edit_exit:
                case R.id.television_menu_cancel:
                case R.id.television_option_menu_cancel:
                case R.id.exit1://取消
                case R.id.exit2:
                case R.id.exit3:
                    panel.finishActionMode();
                    break;
                case R.id.paste:
                case R.id.phone_home_recent_paste:
                case R.id.television_menu_paste://粘贴
                    paste(val);
                    break;
                case R.id.new_folder:
                case R.id.phone_home_recent_new_folder:
                case R.id.television_menu_new_folder://新建文件夹
                    newFolder(val);
                    break;
                case R.id.recycle:
                case R.id.phone_home_recent_recycle:
                case R.id.television_menu_recycle: //移至回收站
                    // recycle returns false only when the plugin is not loaded, before it runs any
                    // check, so delete then performs its own checks and confirmation.
                    if (recycle()) {
                        panel.finishActionMode();
                    } else {
                        // Without the recycle bin, fall back to deleting
                        delete(val);
                    }
                    break;
                case R.id.delete://删除
                    delete(val);
                    break;
                // The television entry refuses a multi-item selection before it reaches the shared
                // rename path.
                case R.id.television_menu_rename:
                    renameIfSingle(val);
                    break;
                case R.id.rename://重命名
                    rename(val);
                    break;
                case R.id.phone_home_recent_share:
                case R.id.share://分享
                    share();
                    break;
                case R.id.television_menu_compress:
                    compress();
                    break;
                case R.id.open://打开
                    open();
                    break;
                case R.id.recover:
                    recover();
                    break;
                case R.id.clean_recycle:
                    cleanRecycle();
                    break;
                case R.id.refresh:
                    refresh();
                    break;
                case R.id.logout:
                    disconnectAll();
                    break;
                case R.id.new_file:
                    newFile(val);
                    break;
                case R.id.select_all:
                    selectAll();
                    break;
                case R.id.device_info:
                    IntentHelper.openDeviceInfoSettings(activity);
                    break;
                case R.id.display_set:
                    IntentHelper.openDisplaySettings((Context) activity);
                    break;
                case R.id.preview:
                    preview();
                    break;
                case R.id.add:
                    addCloud();
                    break;
                case R.id.compress:
                    createArchive();
                    break;
                case R.id.uncompress:
                    extract();
                    break;
                case R.id.set_wallpaper:
                    setWallpaper();
                    break;
                case R.id.change_wallpaper:
                    IntentHelper.setWallpaper(activity);
                    break;
                case R.id.undo:
                    undo();
                    break;
                case R.id.open_mode:
                    IntentHelper.openFileWithChooser(activity, getSelectedItem());
                    break;
                case R.id.sort:
                    sortItems();
                    break;
                case R.id.property:
                    showProperties();
                    break;
            }
        } catch (final Exception x) {
            // PasteNotAllowedException shows the cloud-stop dialog and is then also passed to
            // showError unchanged. OperationException and DismissableException keep their own
            // messages. Any other exception is wrapped with the generic option-failed text and
            // code 3.
            Exception error = x;
            if (error instanceof PasteNotAllowedException) {
                new DialogCloudStopTips(activity, true).show();
            } else if (!(error instanceof OperationException || error instanceof DismissableException)) {
                error = ShareException.fromThrowable(
                        error, activity.getString(R.string.error_option_fail), 3);
            }
            ErrorHandler.showError(activity, error);
        }
    }

    protected void newFile(ListEntry val) throws Exception {
        PermissionChecker.checkPermission(fileList.getCurrentItem(), 5);
        checkRemoteWritable(fileList.getCurrentItem(), val);
    }

    /**
     * -1 makes checkWritePermission use its default no-write-permission text; the dialog flag
     * false selects new-folder mode, while rename opens the same dialog with true.
     */
    protected void newFolder(ListEntry val) throws Exception {
        checkWritePermission(fileList.getCurrentItem(), -1);
        checkRemoteWritable(fileList.getCurrentItem(), val);
        new DialogNewFolderorRename(activity, fileList, selection, false).show();
    }

    /**
     * Only a ProxyLocalFile whose path lies in external storage is checked, and every other file
     * type passes. On failure the entry is kept in pendingAction and an OperationException with an
     * empty message is thrown, which onItemSelected shows without wrapping.
     */
    private void checkRemoteWritable(FileItem file, ListEntry val) throws Exception {
        if (file instanceof ProxyLocalFile
                && StorageVolumes.isInExternalStorage(file.getFullPath())) {
            ProxyLocalFile sef = (ProxyLocalFile) (file);
            if (!sef.isSdCardWritable()) {
                pendingAction = val;
                throw new OperationException("");
            }
        }
    }

    protected void open() throws Exception {
        boolean fromPreview = false;
        FileItem val = null;
        // An item taken from the showing popup is opened directly and never sent back into
        // preview, which would only dismiss the popup.
        if (popup != null && popup.isShowing()) {
            val = popup.getSelectedItem();
            fromPreview = true;
        } else {
            val = selection.getFirstItem();
        }

        // This runs before the null check; instanceof is false for null, so a missing item cannot
        // reach addCurrentToRecentSmb.
        if (val instanceof NetworkFile && !val.isDirectory()) {
            fileList.addCurrentToRecentSmb();
        }

        if (val == null) {
            throw new PreviewException(activity.getString(R.string.error_no_node_selected));
        }

        EventStatistics.recordNavigation(fileList.getCurrentItem(), val);

        // A previewable item from the selection opens the preview popup over the current selection
        // instead of launching the file.
        if (!fromPreview && shouldPreview(val)) {
            preview();
        } else {
            val.open(activity, fileList);
        }
    }

    /**
     * Any exception is reported to the user with the generic option-failed text.
     */
    public void openItem(FileItem val) {
        if (val == null) return;
        try {
            if (shouldPreview(val)) {
                preview();
            } else {
                val.open(activity, fileList);
            }
        } catch (Exception e) {
            ErrorHandler.showError(activity, ShareException.fromThrowable(
                    e, activity.getString(R.string.error_option_fail), 3));
        }
    }

    /**
     * Without a network connection only an error is shown; otherwise the ConnectDialog reports
     * back to onFileAction on this handler.
     */
    public void addCloud() {
        if (!NetworkUtils.isNetworkConnected(activity)) {
            ShareException e = new ShareException(activity.getString(R.string.error_no_wifi_connected),
                    activity.getString(R.string.error_connect_fail), 3);
            ErrorHandler.showError(activity, e);
            return;
        }
        new ConnectDialog(activity, this, null).show();
    }

    /**
     * Acts as a toggle: while the popup is showing, this call only dismisses it. An empty
     * selection only shows a toast.
     */
    public void preview() {
        if (popup.isShowing()) {
            popup.dismiss();
            return;
        }
        if (selection.isSelectionEmpty()) {
            Toast.makeText(activity, R.string.error_please_select_something, Toast.LENGTH_SHORT).show();
            return;
        }
        popup.show(null, selection);
    }

    /**
     * Office files are never previewed, and nothing is previewed while the popup is already
     * showing. For example, a previewable image with the popup hidden returns true, while an
     * office document returns false even if FileUtils reports it as previewable.
     */
    protected boolean shouldPreview(FileItem val) {
        return val.getAccessType() != MimeTypeHelper.MimeCategory.OFFICEFILE
                && !popup.isShowing()
                && (FileUtils.isPreviewable(val));
    }

    /**
     * Logs out the session of each selected CloudAccountFile and skips every other item; a null
     * list does nothing.
     */
    protected void disconnectAll() {
        List<FileItem> vals = selection.getSelectedItems();
        if (vals != null) {
            for (FileItem val : vals) {
                if (val instanceof CloudAccountFile) {
                    CloudAccountFile.logout(((CloudAccountFile) val).getSessionId(), activity);
                }
            }
        }
    }

    protected void share() {
        IntentHelper.shareFiles(activity, getSelectedItems());
    }

    /**
     * The popup's current file takes priority over the first selected item, and a missing item
     * becomes a PreviewException instead of a null return.
     */
    public FileItem getSelectedItem() throws Exception {
        FileItem val;
        if (popup != null && popup.isShowing()) {
            val = popup.getSelectedItem();
        } else {
            val = selection.getFirstItem();
        }
        if (val == null) {
            throw new PreviewException(activity.getString(R.string.error_no_node_selected));
        } else {
            return val;
        }
    }

    /**
     * While the popup shows, the result is a one-element list holding its current file, which may
     * be null. Otherwise it is the selection's own list, or an empty list when there is no
     * selection model.
     */
    public List<FileItem> getSelectedItems() {
        List<FileItem> vals = new ArrayList<>();
        if (popup != null && popup.isShowing()) {
            vals.add(popup.getSelectedItem());
        } else if (selection != null) {
            vals = selection.getSelectedItems();
        }
        return vals;
    }

    /**
     * selectAllItems calls selection.selectAll. Action mode starts only if something ended up
     * selected.
     */
    protected void selectAll() {
        // Action mode starts only if something ended up selected, so selecting all in an empty
        // folder leaves the menus as they were.
        selectAllItems();
        if (!selection.isSelectionEmpty()) {
            panel.onCreateActionMode();
        }
    }

    public void refresh() {
        fileList.setCurrentFlags(true);
    }

    /**
     * The action mode ends as soon as the confirmation dialog is shown, without waiting for the
     * user's answer.
     */
    protected void cleanRecycle() {
        new CleanConfirmDialog(activity).show();
        panel.finishActionMode();
    }

    /**
     * An empty selection only shows a toast and leaves the action mode open; otherwise the
     * selected items go to startArchiveTask and the mode ends.
     */
    protected void recover() throws Exception {
        if (selection.isSelectionEmpty()) {
            Toast.makeText(activity, R.string.error_please_select_something, Toast.LENGTH_SHORT).show();
            return;
        }
        List<FileItem> vals = selection.getSelectedItems();
        IntentHelper.startArchiveTask(activity, vals);

        panel.finishActionMode();
    }

    /**
     * Passes when the showing popup has a non-null current file or the selection is non-empty. The
     * DismissableException thrown otherwise is shown with its own message.
     */
    void checkSelection() throws DismissableException {
        if ((popup == null || !popup.isShowing() || popup.getSelectedItem() == null)
                && (selection == null || selection.isSelectionEmpty())) {
            throw new DismissableException(activity.getString(R.string.error_please_select_something));
        }
    }

    /**
     * Uses the same permission code 3 as recycle. The SD-card check is made against the current
     * folder, not against the selected items.
     */
    protected void delete(ListEntry val) throws Exception {
        checkSelection();
        List<FileItem> vals = getSelectedItems();
        PermissionChecker.checkPermissions(vals, 3);
        checkRemoteWritable(fileList.getCurrentItem(), val);
        new DeleteConfirmDialog(activity, vals, popup).show();
        panel.finishActionMode();
    }

    /**
     * Only the item from getSelectedItem, either the popup's file or the first selected item,
     * decides the route. A NetworkFile or storage root sends the whole list to the confirmation
     * dialog, and anything else starts deletion without confirmation. For example, selecting a
     * local file and then a network file starts the task directly for both.
     */
    protected boolean recycle() throws Exception {
        if (!DeviceUtils.isPluginLoaded()) {
            return false;
        }

        checkSelection();
        List<FileItem> vals = getSelectedItems();
        PermissionChecker.checkPermissions(vals, 3);

        FileItem file = getSelectedItem();
        if (file instanceof NetworkFile || FileUtils.isStorageRoot(file)) {
            new DeleteConfirmDialog(activity, vals, popup).show();
        } else {
            IntentHelper.startDeleteListTask(activity, vals);
            // After a direct deletion, the deleted item is removed from the preview popup if it is
            // showing.
            popup.refresh();
        }
        panel.finishActionMode();
        return true;
    }

    private void renameIfSingle(ListEntry val) throws Exception {
        if (getSelectedItems().size() > 1) {
            throw new PreviewException(activity.getString(R.string.tv_content_rename_fail));
        }
        rename(val);
    }

    /**
     * Expanded items are refused before any permission check. Permission code 5 applies to the
     * item itself, while the SD-card check applies to the current folder.
     */
    protected void rename(ListEntry val) throws Exception {
        FileItem file = getSelectedItem();
        if (file.isExpanded()) {
            throw new PreviewException(activity.getString(R.string.error_node_cant_rename));
        }
        PermissionChecker.checkPermission(file, 5);
        checkRemoteWritable(fileList.getCurrentItem(), val);
        new DialogNewFolderorRename(activity, fileList, selection, true).show();
    }

    protected void cut(ListEntry val) throws Exception {
        checkSelection();
        PermissionChecker.checkPermissions(selection.getSelectedItems(), 2);
        checkRemoteWritable(fileList.getCurrentItem(), val);
        // When SafFile reports the current folder's SD card as writable, each item is rebuilt from
        // its full path before it goes to the clipboard; otherwise the selected objects are stored
        // as they are.
        if (SafFile.checkSdCardWritable(fileList.getCurrentItem().getFullPath())) {
            List<FileItem> items = new ArrayList<>();
            for (FileItem item : selection.getSelectedItems()) {
                items.add(FileItem.fromPath(item.getFullPath()));
            }
            Clipboard.set(items, Clipboard.OperationType.OP_MOVE);
        } else {
            Clipboard.set(selection.getSelectedItems(), Clipboard.OperationType.OP_MOVE);
        }
        Toast.makeText(activity, R.string.cut_suc, Toast.LENGTH_SHORT).show();
        // The edit menu is swapped for the option menu after cutting; copy does the same.
        if (panel.isEditMenuShown()) {
            panel.onDestroyActionMode();
            panel.showOptionMenu();
        }
    }

    /**
     * Copy checks permission code 1 and skips the SD-card writability check that cut performs.
     */
    protected void copy() throws Exception {
        checkSelection();
        PermissionChecker.checkPermissions(selection.getSelectedItems(), 1);
        Clipboard.set(selection.getSelectedItems(), Clipboard.OperationType.OP_COPY);
        Toast.makeText(activity, R.string.copy_suc, Toast.LENGTH_SHORT).show();

        if (panel.isEditMenuShown()) {
            panel.onDestroyActionMode();
            panel.showOptionMenu();
        }
    }

    /**
     * Only the first clipboard item is tested, so a cloud folder refuses the paste whenever that
     * first item is not a CloudFile, even if later items are. An empty clipboard only shows a
     * toast.
     */
    protected void paste(final ListEntry val) throws Exception {
        if (fileList.getCurrentItem() instanceof CloudFile
                && !Clipboard.isEmpty()
                && !(Clipboard.getItems().get(0) instanceof CloudFile)) {
            throw new PasteNotAllowedException();
        } else if (Clipboard.isEmpty()) {
            Toast.makeText(activity, R.string.error_empty_clipboard, Toast.LENGTH_SHORT).show();
        } else {
            checkPasteTarget(fileList.getCurrentItem());
            checkRemoteWritable(fileList.getCurrentItem(), val);
            PermissionChecker.checkPermission(fileList.getCurrentItem(), 5);
            // The category check runs only for a current folder with positive depth, using that
            // depth as its argument.
            if (fileList.getCurrentItem().getDepth() > 0) {
                PermissionChecker.checkCategory(activity, fileList.getCurrentItem().getDepth());
            }
            // The selection is cleared before the clipboard task starts, so stale positions do not
            // survive the paste.
            if (selection != null) {
                selection.clearSelection();
            }
            IntentHelper.startClipboardOperation(activity, fileList.getCurrentItem());
            panel.hideOptionMenu();
        }
    }

    private void checkWritePermission(FileItem target, int errorPath) throws Exception {
        if (target == null || !target.isWritable()) {
            // A positive errorPath is used as a string resource id; zero or negative values fall
            // back to the no-write-permission text. A null target fails in the same way.
            errorPath = errorPath > 0 ? errorPath : R.string.error_no_write_permission;
            throw new PreviewException(ResourceUtils.getStringRes(errorPath));
        }
    }

    private void checkPasteTarget(FileItem target) throws Exception {
        int msg = -1;
        // For a category folder this only changes the error text; a writable category folder still
        // passes the check.
        if (target instanceof CategoryIndexFolder) {
            msg = R.string.error_category_can_not_paste;
        }
        checkWritePermission(target, msg);
    }

    /**
     * The television entry refuses to compress inside a cloud folder before taking the shared
     * createArchive path.
     */
    private void compress() throws Exception {
        if (fileList.getCurrentItem() instanceof CloudFile) {
            throw new PreviewException(activity.getString(R.string.tv_content_compress_fail));
        }
        createArchive();
    }


    protected void createArchive() throws Exception {
        List<FileItem> items = selection.getSelectedItems();
        // Permission code 4 is checked even for a null or empty list, but the dialog opens only
        // when at least one item is selected.
        PermissionChecker.checkPermissions(items, 4);
        if (items != null && items.size() > 0) {
            compressDialog = new CompressDialog(activity, activity.getString(R.string.create_compress), items);
            compressDialog.show();
        }
    }

    protected void extract() throws Exception {
        PermissionChecker.checkPermissions(selection.getSelectedItems(), 4);
        // The permission check uses the selection, while the archive to extract comes from
        // getSelectedItem, which prefers the popup's file.
        decompressDialog = new DecompressDialog(activity, activity.getString(R.string.create_decompress), getSelectedItem());
        decompressDialog.show();
    }

    /**
     * Forwards a chosen directory name to the most recent compress dialog.
     */
    public void onCompressName(String name) {
        if (compressDialog != null) {
            compressDialog.setDirectory(name);
        }
    }

    /**
     * Forwards a chosen path to the most recent decompress dialog.
     */
    public void onExtractName(String path) {
        if (decompressDialog != null) {
            decompressDialog.setPath(path);
        }
    }

    /**
     * Errors are caught and shown here, so onItemSelected never sees them. Non-image items only
     * get the failure toast. The stream is closed in finally even when setStream throws.
     */
    protected void setWallpaper() {
        InputStream inputStream = null;
        try {
            FileItem file = getSelectedItem();
            if (FileUtils.isImageItem(file)) {
                inputStream = file.openInputStream();
                WallpaperManager wpm = WallpaperManager.getInstance(activity);
                wpm.setStream(inputStream);
                Toast.makeText(activity, R.string.set_wallpaper_suc, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.error_set_wallpaper_fail, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShareException exception = ShareException.fromThrowable(
                    e, activity.getString(R.string.error_set_wallpaper_fail), 3);
            ErrorHandler.showError(activity, exception);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void sortItems() {
        new DialogPhoneContentSort(activity, selection, fileList).show();
    }

    /**
     * If the first selected item exists and is enabled, the dialog shows every selected item.
     * Otherwise it falls back to the enabled current folder, and if neither applies nothing
     * happens.
     */
    protected void showProperties() {
        List<FileItem> items = getSelectedItems();
        if (items != null && items.size() > 0 && items.get(0) != null && items.get(0).enabled) {
            FilePropertyDialog fei = new FilePropertyDialog(activity, items, null);
            fei.setListener(fileList);
            fei.show();
        } else if (fileList != null && fileList.getCurrentItem() != null && fileList.getCurrentItem().enabled) {
            items = new ArrayList<>();
            items.add(fileList.getCurrentItem());
            FilePropertyDialog fei = new FilePropertyDialog(activity, items, null);
            fei.setListener(fileList);
            fei.show();
        }
    }

    public void selectAllItems() {
        selection.selectAll();
    }

    /**
     * Only the most recent undoable is popped; when the stack is empty nothing happens.
     */
    public void undo() {
        UndoManager.Undoable undoable = UndoManager.popUndo();
        if (undoable != null) {
            // Undo failures are printed and shown to the user.
            try {
                undoable.undo(activity);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorHandler.showError(activity, ShareException.fromThrowable(
                        e, activity.getString(R.string.error_option_fail), 3));
            }
        }
    }

    /**
     * Returns true only when an open edit menu was closed by this call, so the caller knows the
     * event was handled.
     */
    public boolean closePanelIfOpen() {
        if (panel.isEditMenuShown()) {
            panel.onDestroyActionMode();
            return true;
        }
        return false;
    }

    @Override
    public void onFileAction(NetworkFile file, boolean delete, String path) {
        // When delete is false, the list navigates into the file. When it is true, the file is
        // stored as a shortcut in SmbServerStore, and only a positive x in the result adds it to
        // the list.
        if (!delete) {
            showItem(file);
        } else {
            if (SmbServerStore.addShortcut(activity, file).x > 0) {
                List<FileItem> files = new ArrayList<FileItem>();
                files.add(file);
                selection.insertItems(files);
                fileList.setCurrentFlags(false);
            }
        }
    }

    @Override
    public void onPathRenamed(String path) {

    }

    @Override
    public void onPathDeleted(String path) {
    }

    private void showItem(NetworkFile file) {
        fileList.setCurrentItem(file, true);
    }

}
