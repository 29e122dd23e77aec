/*
 * Shows the desktop as a fixed rows-by-columns grid sized from the screen, and keeps each item's
 * cell per orientation through DesktopItemStore. onCreateView builds the grid layout, adapter and
 * DesktopGrid model, with computeGridSize run between them. Drops either move an existing item to
 * an empty cell, record the target cell of a single outside item before pasting it, or paste
 * several paths into the current folder. An orientation change clears the grid, swaps the layout's
 * row and column counts and reopens the current node so items are placed again. A package receiver
 * registered in onCreate and unregistered in onDestroy drops cached icons of replaced packages.
 */
package com.melsavio.launcher.ui;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.adapters.ContentGridAdapter;
import com.melsavio.filemanager.cache.AppIconCache;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.ShortcutFile;
import com.melsavio.filemanager.fragments.FragmentContentGrid;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.FileUriUtils;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.views.PGridLayout;
import com.melsavio.launcher.db.DesktopItemStore;
import com.melsavio.desktop.grid.DesktopGrid;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DesktopFragment extends FragmentContentGrid implements View.OnDragListener {

    /**
     * Row and column counts for both orientations are filled by computeGridSize and stay 0 until
     * it runs.
     */
    public int portraitRows;
    public int portraitColumns;
    public int landscapeRows;
    public int landscapeColumns;
    int portraitCellHeight, portraitCellWidth;
    int landscapeCellWidth, landscapeCellHeight;
    /**
     * Message code for the marker that openNode posts to suppress repeated launches of the same
     * node.
     */
    private final int launchMessageWhat = 1;
    DesktopGrid gridModel;
    PGridLayout gridLayout;

    /**
     * handleMessage does nothing: messages only sit in the queue as markers that openNode checks
     * with hasMessages, and they disappear after their delay.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerPackageReceiver();
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                // For a package: data URI, the scheme-specific part is the package name, so its
                // cached icon is dropped and the adapter redraw loads it again.
                AppIconCache.removeIcon(intent.getData().getSchemeSpecificPart());
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void registerPackageReceiver() {
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        packageFilter.addDataScheme("package");
        getContext().registerReceiver(packageReceiver, packageFilter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.desktop_layout, container, false);
        listContainer = (ViewGroup) layout.findViewById(R.id.node_list);        //这个是传给adaper
        gridLayout = (PGridLayout) listContainer;
        gridLayout.setModels(this, navigator);
        adapter = new ContentGridAdapter(activity, this, navigator, listContainer, selectionManager);
        gridLayout.setListKeyControlListener(adapter);
        // Runs after the adapter exists because it measures an item through it, and sets the
        // layout's row and column counts before the grid model is attached.
        computeGridSize();
        gridModel = new DesktopGrid(this, gridLayout);
        gridLayout.setModel(gridModel);
        return layout;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean nowPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Only a real flip between portrait and landscape rebuilds the grid; any other
        // configuration change just refreshes the dropdown.
        if (portrait != nowPortrait) {
            portrait = nowPortrait;
            DeviceUtils.resetDisplayCache();
            try {
                // Failures here are printed and ignored, so the rebuild still proceeds.
                gridLayout.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
            gridModel.clearCells();
            DeviceUtils.resetDisplayCache();
            // computeGridSize is not rerun, because the counts for both orientations were already
            // computed; only the layout's counts are switched.
            applyOrientation(portrait);
            // Reopening the current node reloads the list, which places the items again into the
            // cleared grid.
            navigator.openItem(navigator.getCurrentNode(), false);
        }
        refreshDropDown();
        super.onConfigurationChanged(newConfig);
    }

    // Computes row/column counts and cell sizes for both orientations
    public void computeGridSize() {
        Point size = DeviceUtils.getScreenSize(activity);
        int navigationBarHeight = DeviceUtils.getNavigationBarHeight(activity);
        Point cellSize = ((ContentGridAdapter) adapter).measureItemSize();
        // The row height is the measured item height plus an extra margin, or a fixed maximum when
        // measuring yields zero.
        int rowHeight = cellSize.y > 0 ? cellSize.y + activity.getResources().getDimensionPixelSize(R.dimen.desk_item_extends) :
                activity.getResources().getDimensionPixelSize(R.dimen.desk_item_max_height);
        int columnWidth = activity.getResources().getDimensionPixelSize(R.dimen.grid_column_width_normal);
        int screenWidth = size.x;
        int screenRealWidth = size.x - navigationBarHeight;
        int screenHeight = size.y + navigationBarHeight;
        int screenRealHeight = size.y;
        // In landscape the axes are swapped, so the same formulas below still produce true
        // portrait and landscape values. The navigation bar is subtracted from the height in
        // portrait and from the width in landscape.
        if (!portrait) {
            screenWidth = size.y + navigationBarHeight;
            screenHeight = size.x;
            screenRealWidth = size.y;
            screenRealHeight = size.x - navigationBarHeight;
        }
        // Example in portrait with size 1080x1920, nav bar 120, rowHeight 300 and columnWidth 270:
        // portraitRows = 1920/300 = 6, portraitColumns = 1080/270 = 4, landscapeRows = 960/300 =
        // 3, landscapeColumns = 2040/270 = 7. The fallback of 4 applies only when a size is not
        // positive.
        portraitRows = rowHeight > 0 ? screenRealHeight / rowHeight : 4;
        portraitColumns = columnWidth > 0 ? screenWidth / columnWidth : 4;
        landscapeRows = rowHeight > 0 ? screenRealWidth / rowHeight : 4;
        landscapeColumns = columnWidth > 0 ? screenHeight / columnWidth : 4;
        // Cells stretch to share out the leftover space; in the example above the landscape cell
        // width is 2040/7 = 291.
        portraitCellHeight = screenRealHeight / portraitRows;
        portraitCellWidth = screenWidth / portraitColumns;
        landscapeCellHeight = screenRealWidth / landscapeRows;
        landscapeCellWidth = screenHeight / landscapeColumns;
        applyOrientation(portrait);
    }

    public void applyOrientation(boolean isPortrait) {
        if (isPortrait) {
            gridLayout.setRowCount(portraitRows);
            gridLayout.setColumnCount(portraitColumns);
        } else {
            gridLayout.setRowCount(landscapeRows);
            gridLayout.setColumnCount(landscapeColumns);
        }
    }

    @Override
    public synchronized void setList(List<FileItem> list, boolean clearSelection,
                                  boolean selectAll, ArrayList<String> selectedFiles) {
        // Before onCreateView creates the adapter, the list is dropped.
        if (adapter != null) {
            if (clearSelection) {
                adapter.clearSelections();
            }
            adapter.updateList(list, selectAll, selectedFiles);
        }
    }

    public void refreshCells() {
        gridModel.refreshCells();
    }


    @Override
    public void openNode() throws Exception {
        FileItem item = getFirstSelectedNode();
        // With the plugin loaded, a plain-text file that is a ProxyLocalFile opens in the text
        // editor, and none of the launch throttling below applies.
        if (DeviceUtils.isPluginLoaded() && item instanceof ProxyLocalFile
                && item.getAccessType() == MimeTypeHelper.MimeCategory.COMMONTEXT && !item.isDirectory()
        ) {
            IntentHelper.openTextEditor(activity, FileUriUtils
                    .getFileUri(((ProxyLocalFile) item).getFile(), getContext()));
        } else {
            if (item.isMarkable()) {
                // A markable item is opened through its parent node instead.
                item = item.getParentNode();
            }
            String node = item.getUri();
            // While a marker message posted for this node within the last second is still queued,
            // the open is skipped, which keeps a quick double tap from launching twice.
            if (!messageHandler.hasMessages(launchMessageWhat, node)) {
                if (shouldPreview(item)) {
                    togglePreview();
                } else {
                    if (item instanceof ShortcutFile) {
                        ((ShortcutFile) item).launch(activity);
                    } else if (item.isDirectory()) {
                        IntentHelper.openMainActivityWithUri(activity, Uri.parse(item.getFullPath()));
                    } else {
                        IntentHelper.openFile(activity, item, opListener, taskHelper);
                    }
                    Message message = Message.obtain();
                    message.what = launchMessageWhat;
                    message.obj = node;
                    // The marker expires after 1000 ms, after which the same node can be opened
                    // again.
                    messageHandler.sendMessageDelayed(message, 1000);
                    adapter.clearActive();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    public int getCellCount() {
        return portrait ? (portraitRows * portraitColumns) : (landscapeRows * landscapeColumns);
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        int action = event.getAction();
        int dragX, dragY;
        ClipData clipData;
        boolean isFileOperation;
        boolean isFileDrag;
        boolean result = true;
        switch (action) {

            case DragEvent.ACTION_DRAG_STARTED:
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                // onDragStarted runs only when no drag is marked yet, or when isAnyModeActive returns
                // true.
                if (isDragging() && (null == navigator || !navigator.isAnyModeActive())) {
                    break;
                }
                onDragStarted();
                break;

            case DragEvent.ACTION_DROP:
                String currentFilePath;
                dragX = (int) event.getX();
                dragY = (int) event.getY();
                clipData = event.getClipData();
                if (clipData.getItemCount() <= 0) {
                    result = false;
                    break;
                }
                // Unless copying is forced, a drop is treated as a move.
                isFileOperation = !AppSettings.forceCopy;
                // A non-null local state marks a drag that started inside this app, such as an
                // icon dragged on the desktop.
                isFileDrag = event.getLocalState() != null;
                if (isFileOperation && isFileDrag) { //this handles a drag and drop move operation
                    //do not move if there is more than one item
                    if (clipData.getItemCount() > 1) {
                        result = false;
                        break;
                    }
                    // this.dragX and this.dragY are inherited fields that the locals shadow; they
                    // are passed as the from point, and the drop point as the to point.
                    moveItem(this.dragX, this.dragY, dragX, dragY);
                    break;
                }

                currentFilePath = navigator.getCurrentNode().getFullPath();
                if (TextUtils.isEmpty(currentFilePath)) {
                    result = false;
                    break;
                }
                String[] paths = new String[clipData.getItemCount()];
                // The loop stops at the first item without text, and the whole drop is then
                // rejected.
                for (int i = 0; i < clipData.getItemCount() && result; i++) {
                    CharSequence text = clipData.getItemAt(i).getText();
                    // A drop with an item that carries no path text is rejected.
                    result = text != null;
                    paths[i] = result ? text.toString() : null;
                }
                if (!result) {
                    break;
                }
                //Remember the drop cell of a single item dragged in from outside.
                if (!isFileDrag && clipData.getItemCount() == 1) {
                    if (gridModel.isCellEmpty(dragX, dragY)) {
                        String currentPath = currentFilePath + File.separator + FileUtils.getFileName(paths[0]);
                        DesktopItemStore.getInstance(getActivity()).replaceItem(currentPath, gridModel.rowAtY(dragY), gridModel.columnAtX(dragX), portrait);
                    }
                }

                // Only the first path's parent is checked; trailing separators are trimmed except
                // when the parent is the root.
                String parentPath = FileUtils.getParentPath(paths[0]);
                if (!parentPath.equals(File.separator)) {
                    parentPath = FileUtils.trimTrailingSeparators(parentPath);
                }
                // Moving files into the folder they already live in is refused, but a forced copy
                // into it goes ahead.
                if (isFileOperation && parentPath.equals(currentFilePath)) {
                    result = false;
                    break;
                }
                // Passes 1 when copying is forced or the source is on another file system,
                // otherwise 0.
                pastePaths(paths, currentFilePath, AppSettings.forceCopy || !FileUtils.isSameFileSystem(paths[0], currentFilePath) ? 1 : 0);
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                // The force-copy flag set while a drag was over this view is cleared when the drag
                // ends, whatever the result.
                disableForceCopy();
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                String nodePath = navigator.getCurrentNode().getFullPath();
                // If either path is empty, the current force-copy setting is left unchanged.
                if (TextUtils.isEmpty(nodePath) || TextUtils.isEmpty(AppSettings.dragSourcePath)) {
                    break;
                }
                // A drag from the same file system leaves a move possible; one from another file
                // system forces a copy.
                if (FileUtils.isSameFileSystem(AppSettings.dragSourcePath, nodePath)) {
                    disableForceCopy();
                } else {
                    enableForceCopy();
                }
                break;

            default:
                result = false;
                break;
        }
        return result;

    }




    public void addShortcut(String file, int x, int y) {
        // Pixel coordinates become a cell by integer division: with a cell height of 320, y = 700
        // gives row 2.
        int row = y / getCellHeight();
        int column = x / getCellWidth();
        int position = gridModel.getIndex(row, column);

        if (position < 0) {
            String shortcutItemPath = "shortcut://" + file;
            DesktopItemStore.getInstance(getActivity()).insertItem(shortcutItemPath, row, column, portrait);
        }
    }

    public void moveItem(int fromX, int fromY, int toX, int toY) {
        int fromRow = fromY / getCellHeight();
        int fromColumn = fromX / getCellWidth();

        int toRow = toY / getCellHeight();
        int toColumn = toX / getCellWidth();

        int index = gridModel.getIndex(fromRow, fromColumn);
        // Nothing happens unless the from cell holds an item and the target cell is empty.
        if (index >= 0) {
            int toIndex = gridModel.getIndex(toRow, toColumn);
            if (toIndex < 0) {
                gridModel.setIndex(fromRow, fromColumn, -1);
                gridModel.setIndex(toRow, toColumn, index);
                // The grid index is the item's position in the adapter, which gives the path for
                // the database update.
                FileItem fileItem = (FileItem) adapter.getItem(index);
                DesktopItemStore.getInstance(getActivity()).updateItemPosition(fileItem.getFullPath(), toRow, toColumn, portrait);
                // Reopening the node reloads the list so the view reflects the moved cell.
                navigator.openItem(navigator.getCurrentNode(), false);
            }
        }
    }


    public List<FileItem> placeItems(List<FileItem> rawList) {
        return gridModel.placeItems(rawList);
    }


    public ContentGridAdapter getGridAdapter() {
        return (ContentGridAdapter) adapter;
    }


    /**
     * These getters read the current orientation's values from computeGridSize. All are 0 until
     * it has run.
     */
    public int getRows() {
        return portrait ? portraitRows : landscapeRows;
    }

    public int getColumns() {
        return portrait ? portraitColumns : landscapeColumns;
    }

    public int getCellHeight() {
        return portrait ? portraitCellHeight : landscapeCellHeight;
    }

    public int getCellWidth() {
        return portrait ? portraitCellWidth : landscapeCellWidth;
    }



    @Override
    public void onItemAdded(FileItem fileitem) {
        // New items go to the grid model, which chooses their cell.
        gridModel.addItem(fileitem);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done in onCreate.
        getContext().unregisterReceiver(packageReceiver);
    }

}
