/*
 * Turns list gestures, keys and popup-menu choices into file operations for a list of FileItem
 * nodes. The adapter holds the items and the selected, focused and pending-rename positions. When
 * the SelectionHelper rectangle is showing, its current item replaces that selection. The host
 * activity's fragment acts as navigator, path callback and toolbar listener. Most user actions
 * become a ListEntry id handled by onItemSelected, whose checks throw and whose single catch turns
 * each exception type into a message. getMenu picks a menu resource from the folder and selection,
 * then sets each item's visibility and enabled state; onAttach must run before nearly everything
 * else.
 */
package com.melsavio.filemanager.fragments;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.PermissionActivity;
import com.melsavio.filemanager.adapters.ContentListAdapter;
import com.melsavio.filemanager.adapters.FileListAdapter;
import com.melsavio.filemanager.adapters.GridFileAdapter;
import com.melsavio.filemanager.adapters.ListFileAdapter;
import com.melsavio.filemanager.callback.ClipboardActions;
import com.melsavio.filemanager.callback.ConfirmCallback;
import com.melsavio.filemanager.callback.FileListActions;
import com.melsavio.filemanager.callback.MenuProvider;
import com.melsavio.filemanager.callback.PathCallback;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.core.AlbumItem;
import com.melsavio.filemanager.core.AliasFile;
import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.CloudAccountFile;
import com.melsavio.filemanager.core.CloudFile;
import com.melsavio.filemanager.core.CloudTypeFolder;
import com.melsavio.filemanager.core.CloudUserFile;
import com.melsavio.filemanager.core.DefaultAppsFileList;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.core.PlaceholderFile;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SafFile;
import com.melsavio.filemanager.core.ShortcutFile;
import com.melsavio.filemanager.core.SpecialFolderFile;
import com.melsavio.filemanager.dialogs.CleanConfirmDialog;
import com.melsavio.filemanager.dialogs.CompressDialog;
import com.melsavio.filemanager.dialogs.ConfirmDialog;
import com.melsavio.filemanager.dialogs.DecompressDialog;
import com.melsavio.filemanager.dialogs.DeleteConfirmDialog;
import com.melsavio.filemanager.dialogs.DialogCloudStopTips;
import com.melsavio.filemanager.dialogs.FilePropertyDialog;
import com.melsavio.filemanager.drag.FileDragShadow;
import com.melsavio.filemanager.drag.FileDropListener;
import com.melsavio.filemanager.error.CancelException;
import com.melsavio.filemanager.error.OperationException;
import com.melsavio.filemanager.error.PasteNotAllowedException;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.intents.FileTaskLauncher;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.Clipboard;
import com.melsavio.filemanager.params.ListEntry;
import com.melsavio.filemanager.popups.MorePopup;
import com.melsavio.filemanager.receivers.LocalBroadcasts;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.tasks.SearchTask;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filemanager.undo.UndoRename;
import com.melsavio.filemanager.util.ChannelUtils;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.FileUriUtils;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MediaScanner;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.PermissionChecker;
import com.melsavio.filemanager.util.PopupMenuHelper;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.util.Sorter;
import com.melsavio.filemanager.util.StorageVolumes;
import com.melsavio.filemanager.views.MainToolBar;
import com.melsavio.filepreview.utils.PreviewException;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.RefreshEvent;
import com.melsavio.phone.core.NetworkRootItem;
import com.melsavio.phone.smb.RecentSmbCache;
import com.melsavio.launcher.ui.DesktopFragment;

import rx.Subscription;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * One instance serves as the pull-to-refresh listener, the sort header click listener, the
 * adapter's sort listener, the menu provider, the sink for list and clipboard actions, and the
 * callback for both popup menu types.
 */
public class BaseFileFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, FileListAdapter.SortListener, MenuProvider,
        FileListActions, ClipboardActions, MorePopup.ItemSelectListener, com.shehabic.droppy.DroppyClickCallbackInterface
{
    /**
     * Several methods check the adapter for null and others call it directly, so those others need
     * it assigned before they run.
     */
    protected FileListAdapter adapter;
    protected MainToolBar.ToolBarListener bottomBar;
    /**
     * Its checkedPositions and selectedPositions sets are read directly by copySelectedToChecked
     * and getFirstSelectedPosition, besides the rectangle calls used elsewhere.
     */
    protected SelectionHelper selectionManager;
    /**
     * navigator, opListener and bottomBar all point at the same activity fragment once onAttach
     * has run.
     */
    protected ClassicalFragment navigator;
    protected PathCallback opListener;
    protected TaskCallback taskHelper;
    protected MorePopup dropDownList;

    /**
     * Key events, focus requests, the drag listener, popup placement and drag start all go through
     * this view; some methods check it for null and others do not.
     */
    protected ViewGroup listContainer;
    protected MorePopup viewTypeDropDown;
    /**
     * Maps each sort type to its column header; onSortChanged puts the arrow on exactly one of
     * these views and clears the rest.
     */
    protected Map<Sorter.SortType, TextView> sortViews = new HashMap<>();
    protected boolean interactive = true, scrollable = true;
    /**
     * Offset of the touch inside the pressed item, recorded by the last onItemLongPress; -1 until
     * the first long press.
     */
    protected int dragX = -1, dragY = -1;
    protected PermissionActivity activity;
    private SwipeRefreshLayout refreshLayout;
    private CompressDialog compressDialog;
    private DecompressDialog decompressDialog;
    public boolean portrait;
    /**
     * Menu entry stopped by checkCloudPermission; onItemSelected resets it to null before each
     * action, and getPendingEvent reads it back.
     */
    private ListEntry pendingEvent = null;
    private StatusBarFragment callback;
    private Subscription busSubscription;
    private Handler handler = new Handler();
    /**
     * Both flags are static, so every instance shares them. sRenameCancelled starts true, so
     * renameRunnable does nothing until onItemClick clears the flag.
     */
    private static boolean sDragging,sRenameCancelled=true;
    /**
     * A second click on the already-focused single selection starts this 500 ms timer. The rename
     * runs only if sRenameCancelled is still false when it fires, and cancelPendingRename sets it
     * to true, so an open inside the delay skips the rename.
     */
    private Runnable renameRunnable = new Runnable() {
        @Override
        public void run() {
            if(!sRenameCancelled){
                startRename();
            }
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Recorded once here and updated in onConfigurationChanged.
        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The subscription is made in onCreate and released in onDestroy, so it lasts for the
        // fragment's whole lifetime rather than its view's.
        subscribeToEvents();
    }

    private void subscribeToEvents() {
        // Events are delivered on the Android main thread, so notifyDataSetChanged runs on the UI
        // thread; adapters other than the three listed types ignore the event.
        busSubscription = RxBus.getInstance()
                .observe(RefreshEvent.class)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object event) {
                        if (adapter instanceof ListFileAdapter || adapter instanceof ContentListAdapter || adapter instanceof GridFileAdapter) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Nulling the field after unsubscribing makes this guard skip the call on any later pass.
        if (busSubscription != null) {
            busSubscription.unsubscribe();
            busSubscription = null;
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must be a PermissionActivity; any other activity fails on this cast with a
        // ClassCastException.
        this.activity = (PermissionActivity) activity;
        // Both popups use the new activity and this fragment as their listener, and differ only in
        // the width read from dimensions.
        dropDownList = new MorePopup(this.activity,
                BaseFileFragment.this, this.activity.getResources()
                .getDimensionPixelSize(R.dimen.drop_down_list_width));
        viewTypeDropDown = new MorePopup(this.activity,
                BaseFileFragment.this, this.activity.getResources()
                .getDimensionPixelSize(R.dimen.view_type_drop_down_list_width));
        try
        {
            // The activity's fragment fills all three roles; the catch rethrows a
            // ClassCastException whose message names the activity.
            navigator = this.activity.fragment;
            opListener = this.activity.fragment;
            bottomBar = this.activity.fragment;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement PathChangeListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Layouts without refresh_container give null here and get no swipe handling. Otherwise
        // the gesture is wired only when isRefreshEnabled allows it, and disabled when it does
        // not.
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_container);
        if (refreshLayout != null) {
            if (isRefreshEnabled()) {
                refreshLayout.setOnRefreshListener(this);
                refreshLayout.setColorSchemeResources(
                        android.R.color.holo_blue_dark);
            } else {
                refreshLayout.setEnabled(false);
            }
        }

        // The drag listener is attached only if listContainer is already non-null when the
        // activity is created.
        if(listContainer != null)
        {
            // A DesktopFragment is its own drag listener; every other fragment gets a
            // FileDropListener that is given the navigator.
            if (BaseFileFragment.this instanceof DesktopFragment)
            {
                (listContainer).setOnDragListener((DesktopFragment) this);
            }
            else
            {
                FileDropListener filelistener = new FileDropListener(this, 0);
                filelistener.setNavigator(navigator);
                (listContainer).setOnDragListener(filelistener);
            }

        }
    }

    public void setTaskHelper(TaskCallback taskHelper)
    {
        this.taskHelper = taskHelper;
    }

    public void setSelectionManager(SelectionHelper selectionManager)
    {
        this.selectionManager = selectionManager;
        // An adapter created after this call does not receive the helper from here.
        if (adapter != null)
        {
            adapter.setSelectionHelper(selectionManager);
        }
    }

    /*
	 * 设置列表内容
	 */
    public void setList(List<FileItem> files, boolean resetPageNumber,
                                boolean isLastPage, ArrayList<String> failedPathList)
    {
        // A null adapter drops the list. The selection survives a reload unless resetPageNumber is
        // true, while resetState runs on every call.
        if(adapter != null)
        {
            if (resetPageNumber)
                adapter.clearSelection();
            adapter.resetState();
            adapter.updateList(files, isLastPage, failedPathList);
        }
    }

    public void addItems(List<FileItem> files, boolean isLastPage)
    {
        if(adapter != null)
        {
            // Unlike setList, this keeps the selection and adapter state and passes no failed
            // paths.
            adapter.updateList(files, isLastPage, null);
        }
    }

    public void updateItems(List<FileItem> files) {
        if(adapter != null)
        {
            adapter.updateItems(files);
        }
    }

    /*
	 * 获取列表中的所有节点
	 */
    public List<FileItem> getAllNodes()
    {
        // Returns null rather than an empty list when there is no adapter.
        List<FileItem> list = null;
        if (adapter != null)
        {
            list = adapter.getAllItems();
        }
        return list;
    }

    /*
	 * 获取列表中的已选择集合
	 */
    public List<FileItem> getSelectedNodes()
    {
        // Rectangle mode yields a one-element list holding the rectangle's current item. Otherwise
        // it is the adapter's selection, and an empty list if there is no adapter.
        List<FileItem> selectionNodes = new ArrayList<FileItem>();
        if (selectionManager.isRectShowing())
        {
            selectionNodes.add(selectionManager.getCurrentItem());
        }
        else if (adapter != null)
        {
            selectionNodes = adapter.getSelectedItems();
        }
        return selectionNodes;
    }

    /*
	 * 获取所有已选择的下标集合
	 */
    public Set<Integer> getSelectedPositions()
    {
        // No null check, so the adapter must exist.
        return adapter.getSelectedPositions();
    }

    /*
	 * 获取所有已选择集合的第一个节点
	 */
    public FileItem getFirstSelectedNode() throws Exception
    {
        // Throws CancelException when nothing is selected, which onItemSelected swallows
        // silently.
        FileItem selectedNode;
        if (selectionManager.isRectShowing())
        {
            selectedNode = selectionManager.getCurrentItem();
        }
        else
        {
            List<FileItem> selectedNodeList = adapter
                    .getSelectedItems();
            // A null or empty selection throws CancelException, which onItemSelected ignores and
            // startRename only logs.
            if (selectedNodeList == null || selectedNodeList.size() < 1) {
                throw new CancelException(activity.getString(R.string.error_no_node_selected));
            } else {
                selectedNode = selectedNodeList.get(0);
            }
        }
        return selectedNode;
    }

    @Override
    public void onItemClick(final int position)
    {
        // A repeat click on the one focused selected item arms a rename; any other click moves the
        // selection. Example: item 4 selected and focused, clicking 4 starts the 500 ms rename
        // timer, while clicking 6 selects 6 instead.
        if(1 == adapter.getSelectedCount())
        {
            if( position == adapter.getFocusedPosition())
            {
                // Clearing the flag here re-arms a rename that an earlier cancelPendingRename
                // turned off.
                sRenameCancelled = false;
                handler.postDelayed(renameRunnable, 500);
            }
            else
            {
                // The list takes focus before the selection changes, so keyboard input reaches it
                // afterwards.
                if(listContainer != null && !listContainer.isFocused()) {
                    listContainer.requestFocus();
                }
                adapter.setSelection(position);
                adapter.notifyDataSetChanged();
                // The client address check runs after the selection count has changed, because it
                // reads that count.
                refreshClientAddressAtNetworkRoot();
            }
        }
        else
        {
            if(listContainer != null && !listContainer.isFocused()) {
                listContainer.requestFocus();
            }
            adapter.setSelection(position);
            adapter.notifyDataSetChanged();
            refreshClientAddressAtNetworkRoot();
        }
    }

    @Override
    public void onItemDoubleTap(int position)
    {
        // A non-negative position is selected and then opened through the same R.id.open path as
        // the menu. A negative position clears focus while search is active, and is otherwise
        // passed on to setSelection.
        if (position >= 0)
        {
            adapter.setSelection(position);
            adapter.notifyDataSetChanged();
            onItemSelected(new ListEntry(R.id.open,0));
        }
        else
        {
            if (adapter.isSearchActive())
            {
                activity.getCurrentFocus().clearFocus();
            }
            else
            {
                adapter.setSelection(position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public boolean isEditing()
    {
        boolean isSearchActive = false;
        if (adapter != null && adapter.isSearchActive())
            isSearchActive = true;
        return isSearchActive;
    }

    private long lastKeyTime;
    private StringBuilder typeSearchBuffer = new StringBuilder("");
    private SearchTask searchTask;

    /**
     * The codes 1, 2 and 3 passed to PermissionChecker here are the same ones onItemSelected
     * passes for copy, move, and delete or recycle.
     */
    protected boolean canCopy()
    {
        return PermissionChecker.hasPermissions(getSelectedNodes(), 1);
    }

    protected boolean canMove()
    {
        return PermissionChecker.hasPermissions(getSelectedNodes(), 2);
    }

    protected boolean canDelete()
    {
        return PermissionChecker.hasPermissions(getSelectedNodes(), 3);
    }

    protected boolean canCompress()
    {
        // Only the first selected node is tested, so a mixed selection counts as compressible when
        // its first node is a ProxyLocalFile.
        return adapter.getSelectedCount() != 0 && getSelectedNodes().get(0) instanceof ProxyLocalFile;
    }

    protected boolean canUncompress()
    {
        // Requires exactly one selected item that is a ProxyLocalFile in the COMPRESS category.
        return 1 == adapter.getSelectedCount() && getSelectedNodes().get(0) instanceof ProxyLocalFile &&
                (((FileItem)getSelectedNodes().get(0)).getAccessType() == MimeTypeHelper.MimeCategory.COMPRESS);
    }

    protected boolean canShare()
    {
        return 1 == adapter.getSelectedCount() && FileUtils.isImageItem(getSelectedNodes().get(0));
    }

    private boolean isImageCloudFile()
    {
        // True when the first selected node is an image whose URI starts with the cloud file
        // scheme string checked here; set_wallpaper is disabled for such files.
        return ((FileItem)getSelectedNodes().get(0)).getAccessType() == MimeTypeHelper.MimeCategory.IMAGE
                && ((FileItem)getSelectedNodes().get(0)).getUri().startsWith("360cloudfile://");
    }

    @Override
    public void onItemMenu(int e_rawx, int e_rawy,
                           int position, View v)
    {
        // Without a current folder path or an adapter, no menu is shown.
        if (navigator==null || navigator.getCurrentNode()==null || navigator.getCurrentNode().getFullPath()==null || adapter==null) {
            return;
        }

        // The current network folder is recorded in the recent SMB list before the menu opens.
        addCurrentToRecentSmb();

        // Opening the menu at the pointer over an item that is not selected clears the selection
        // first; the anchored drop-down form keeps it.
        if (!isItemChecked(position) && v == null)
        {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
        int[] xy = new int[2];
        int dimensionPixelSize = 0;
        int x, y;

        // With an anchor view the menu drops below it. Example: e_rawy 10, view height 30, padding
        // 8 gives y 48, and the view's screen position is then added. Without a view, the raw
        // coordinates are offset by listContainer's screen position.
        if (v != null)
        {
            //菜单弹出在drop down的位置
            dimensionPixelSize = activity.getResources().getDimensionPixelSize(R.dimen.tool_bar_padding_tb);
            y = e_rawy + v.getMeasuredHeight() + dimensionPixelSize;
            v.getLocationOnScreen(xy);
        }
        else
        {
            //菜单弹出在点击的位置
            y = e_rawy;
            (listContainer).getLocationOnScreen(xy);
        }
        // Both branches add the screen origin of the chosen reference view, so x and y end in
        // screen coordinates.
        x = e_rawx + xy[0];
        y =  y + xy[1];

        // This fragment is both the menu provider and the click callback, so the chosen item comes
        // back through call and then onItemSelected.
        PopupMenuHelper.showPopupMenu(activity, listContainer, x, y, this, this);
        refreshClientAddressAtNetworkRoot();
    }

    protected boolean isAllLocalSharable()
    {
        // Only a non-empty selection made up entirely of non-directory ProxyLocalFile items
        // counts; a single folder or remote file makes the result false.
        List<FileItem> selectedNodes = getSelectedNodes();
        if(selectedNodes == null || selectedNodes.size() == 0) {
            return false;
        }

        for(FileItem file : selectedNodes)
        {
            if (!file.isDirectory() && (file instanceof ProxyLocalFile))
            {
                continue;
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public void toggleItemSelection(final int position) {
        adapter.toggleSelection(position);
        adapter.notifyDataSetChanged();
        refreshClientAddressAtNetworkRoot();
    }

    @Override
    public void focusItem(int position) {
        adapter.setFocusedPosition(position);
        refreshClientAddressAtNetworkRoot();
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean ret = false;
        if (null != listContainer) {
            // Keys go to listContainer; without it, false is returned as unhandled.
            ret = listContainer.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean ret = false;
        if (null != listContainer) {
            ret = listContainer.onKeyUp(keyCode, event);
        }
        return ret;
    }

    public void closeCurrentFolder() {
        // Delegates to the activity fragment's onAuthRequired with a null argument.
        activity.fragment.onAuthRequired(null);
    }

    protected boolean shouldPreview(FileItem fileItem)
    {
        // Office files and rectangle mode never preview; everything else depends on
        // FileUtils.isPreviewable.
        return fileItem.getAccessType() != MimeTypeHelper.MimeCategory.OFFICEFILE
                && !selectionManager.isRectShowing()
                && FileUtils.isPreviewable(fileItem);
    }

    protected void openNode() throws Exception {
        // Opening handles several cases in order: plugin text editing, markable nodes, missing
        // nodes, pick mode, preview, and finally folder or file opening by type.
        FileItem node = getFirstSelectedNode();
        // With the plugin loaded, a local plain-text file goes straight to the text editor through
        // a content URI built from its File, skipping every later check.
        if (DeviceUtils.isPluginLoaded() && node instanceof ProxyLocalFile &&
                node.getAccessType() == MimeTypeHelper.MimeCategory.COMMONTEXT && !node.isDirectory()) {
            IntentHelper.openTextEditor(activity, FileUriUtils.getFileUri(((ProxyLocalFile) node).getFile(), getContext()));
            return;
        }
        // A markable node is replaced by its parent, which is marked selected; the existence check
        // and everything after it then apply to that parent.
        if (node.isMarkable()) {
            node = node.getParentNode();
            node.setSelected(true);
        }
        if (!node.isExisting()) {
            throw new PreviewException(getResources().getString(R.string.error_node_gone));
        }
        // In navigator mode 2, choosing a file calls the activity fragment's onPositiveAction
        // instead of opening it; folders still open normally.
        if (!node.isDirectory() && 2 == navigator.getMode()) {
            activity.fragment.onPositiveAction();
        } else {
            if (shouldPreview(node)) {
                // The current network folder is added to the recent SMB list before previewing, as
                // it is before an external open below.
                if (navigator.getCurrentNode() instanceof NetworkFile) {
                    RecentSmbCache.getInstance(getContext()).addRecent(((NetworkFile) navigator.getCurrentNode()));
                }
                togglePreview();
                EventStatistics.recordNavigation(activity.fragment.getCurrentNode(), node);
            } else {
                // The read check throws PreviewException before navigation is recorded, so
                // unreadable nodes open nothing.
                checkReadPermission(node);
                EventStatistics.recordNavigation(activity.fragment.getCurrentNode(), node);
                // A cloud user node opens its parent folder; a cloud type folder opens itself
                // through the activity.
                if (node instanceof CloudUserFile) {
                    navigator.openItem(node.getParentNode(), true);
                } else if (node instanceof CloudTypeFolder) {
                    ((CloudTypeFolder) node).openCloudType(activity);
                } else if (node.isDirectory()) {
                    navigator.openItem(node, true);
                    // Entering a folder hides the rectangle, so the new folder starts in normal
                    // selection.
                    if (selectionManager.isRectShowing()) {
                        selectionManager.hideRect();
                    }
                } else {
                    if (navigator.getCurrentNode() instanceof NetworkFile) {
                        RecentSmbCache.getInstance(getContext()).addRecent(((NetworkFile) navigator.getCurrentNode()));
                    }
                    // Any other file is opened through IntentHelper, with opListener and
                    // taskHelper passed along.
                    IntentHelper.openFile(activity, node, opListener, taskHelper);
                }
            }
        }
    }

    @Override
    public void onItemSelected(ListEntry event)
    {
        try
        {
            // Entries whose hasSeparator is false are dropped before any popup or state changes.
            if (!event.hasSeparator)
            {
                return;
            }

            // Popups are hidden and the rectangle refreshed before the action, so actions that
            // show dialogs start from a closed menu.
            if (dropDownList != null)
            {
                dropDownList.hide();
            }

            viewTypeDropDown.hide();
            selectionManager.refreshRect();
            // Cleared before the checks so a stale event never survives; checkCloudPermission may
            // set it again below.
            pendingEvent = null;

            // With the plugin loaded, clicks are counted only when nothing is selected.
            if (DeviceUtils.isPluginLoaded() && getSelectedNodes().size() == 0) {
                EventStatistics.recordPlClick(getActivity(), event.getItemId());
            }

            switch (event.getItemId()) {
                case R.id.forward:
                    selectionManager.resetRect();
                    break;
                case R.id.next:
                    selectionManager.clearRect();
                    break;
                case R.id.stretch_button:
                    activity.fragment.onNavigationToggle(event.title);
                    break;
                case R.id.choose1:
                case R.id.choose2:
                case R.id.select_all:
                    // After select-all, select mode starts only if something was actually selected
                    // and the navigator is not already in select mode.
                    selectAll();
                    if (getSelectedNodes().size() > 0 && !navigator.isSelectMode())
                        navigator.startSelectOrMoveMode();
                    break;
                case R.id.exit1:
                case R.id.exit2:
                case R.id.exit3:
                case R.id.exit:
                    navigator.endAllModes();
                    restoreFocus();
                    break;
                case R.id.recycle:
                    // With the plugin loaded, each node must pass the modify and pastable checks,
                    // and either check throws before anything is deleted. Without the plugin this
                    // case has no break and falls through into delete.
                    if (DeviceUtils.isPluginLoaded()) {
                        List<FileItem> selectedNodes = getSelectedNodes();
                        PermissionChecker.checkPermissions(selectedNodes, 3);
                        if (selectedNodes != null && selectedNodes.size() > 0) {
                            for (FileItem curFileItem : selectedNodes) {
                                checkModifyPermission(curFileItem);
                                checkPastable(curFileItem);
                            }
                            FileItem firstSelectedNode = getFirstSelectedNode();
                            // A network node or storage root, judged by the first selected node,
                            // gets a confirmation dialog; other selections start the delete task
                            // at once.
                            if ((firstSelectedNode instanceof NetworkFile) ||
                                    FileUtils.isStorageRoot(firstSelectedNode)) {
                                new DeleteConfirmDialog(activity, selectedNodes, selectionManager).show();
                            } else {
                                IntentHelper.startDeleteListTask(activity, selectedNodes);
                                selectionManager.refresh();
                            }
                            navigator.endAllModes();
                        } else {
                            Toast.makeText(activity, R.string.error_please_select_something,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                case R.id.delete:
                    List<FileItem> selectedNodes = getSelectedNodes();
                    // Any failing check throws before the dialog, so the error goes through the
                    // shared catch.
                    PermissionChecker.checkPermissions(selectedNodes, 3);
                    if (selectedNodes != null && selectedNodes.size() > 0) {
                        // The storage check runs against the current folder, not the selected
                        // nodes.
                        checkCloudPermission(navigator.getCurrentNode(), event);
                        new DeleteConfirmDialog(activity, selectedNodes, selectionManager).show();
                        navigator.endAllModes();
                        restoreFocus();
                    } else {
                        Toast.makeText(activity, R.string.error_please_select_something,
                                Toast.LENGTH_SHORT).show();
                    }
                        break;
                case R.id.move:
                    // An empty selection only shows a toast; the permission and storage checks are
                    // skipped.
                    if (adapter.getSelectedCount() == 0)
                    {
                        Toast.makeText(activity, R.string.error_please_select_something,
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        PermissionChecker.checkPermissions(getSelectedNodes(), 2);
                        checkCloudPermission(navigator.getCurrentNode(), event);
                        // When the current folder's path passes SafFile.checkSdCardWritable, the
                        // clipboard gets items rebuilt from each selected node's full path instead
                        // of the selected objects themselves.
                        if (SafFile.checkSdCardWritable(navigator.getCurrentNode().getFullPath())) {
                            List<FileItem> newSelectedNodes = new ArrayList<>();
                            for (FileItem selectedNode : getSelectedNodes()) {
                                newSelectedNodes.add(FileItem.fromPath(selectedNode.getFullPath()));
                            }
                            Clipboard.setItems(newSelectedNodes, Clipboard.OperationType.OP_MOVE);
                        } else {
                            Clipboard.setItems(getSelectedNodes(), Clipboard.OperationType.OP_MOVE);
                        }
                        Toast.makeText(activity, R.string.cut_suc,
                                Toast.LENGTH_SHORT).show();
                        // In select mode, cutting ends the selection and switches to copy mode so
                        // a paste can follow.
                        if (navigator.isSelectMode()) {
                            navigator.endSelection();
                            navigator.startCopyMode();
                            adapter.notifyDataSetChanged();
                            restoreFocus();
                        }
                    }
                    break;
                case R.id.copy:
                    if (adapter.getSelectedCount() == 0) {
                        Toast.makeText(getActivity(), R.string.error_please_select_something,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The permission check throws before the clipboard is touched, so a failed
                    // copy leaves the old clipboard contents in place.
                    PermissionChecker.checkPermissions(getSelectedNodes(), 1);
                    Clipboard.setItems(getSelectedNodes(), Clipboard.OperationType.OP_COPY);
                    Toast.makeText(getActivity(), R.string.copy_suc,
                            Toast.LENGTH_SHORT).show();
                    if (navigator.isSelectMode()) {
                        navigator.endSelection();
                        adapter.notifyDataSetChanged();
                        restoreFocus();
                    }
                    break;
                case R.id.paste:
                    // A cloud folder accepts only a clipboard whose first item is a CloudFile;
                    // otherwise PasteNotAllowedException brings up DialogCloudStopTips.
                    if (navigator.getCurrentNode() instanceof CloudFile && !Clipboard.isEmpty()) {
                        if (!(Clipboard.getItems().get(0) instanceof CloudFile)) {
                            throw new PasteNotAllowedException();
                        }
                    }
                    checkCloudPermission(navigator.getCurrentNode(), event);
                    if (Clipboard.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.error_empty_clipboard,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        checkPastable(navigator.getCurrentNode());
                        // For a folder with depth above 0, every clipboard item must match the
                        // category code given by that depth.
                        if (navigator.getCurrentNode().getDepth() > 0) {
                            checkCategoryConsistency(navigator.getCurrentNode().getDepth());
                        }
                        if (adapter != null) {
                            adapter.clearSelection();
                        }
                        // The selection is cleared first, then the clipboard operation is started
                        // with the current folder as target.
                        IntentHelper.startClipboardOperation(getActivity(), navigator.getCurrentNode());
                    }
                    // All modes end whether or not the clipboard was empty.
                    navigator.endAllModes();
                    break;
                case R.id.rename:
                    // Each selected node must be deletable and writable, and album items get their
                    // own message; only then does startRename run.
                    checkAllModifiable(getSelectedNodes());
                    checkAllPastable(getSelectedNodes());
                    startRename();
                    break;
                // The refresh id reloads the current folder through refreshFolder.
                case R.id.refresh:
                    refreshFolder();
                    break;
                case R.id.new_folder:
                    // The write check uses the default message because of the -1, then the storage
                    // check, then FileTaskLauncher.moveFile is called with the default folder name
                    // and the current folder.
                    checkWritePermission(navigator.getCurrentNode(), -1);
                    checkCloudPermission(navigator.getCurrentNode(), event);
                    FileTaskLauncher.moveFile(activity, this,
                            activity.getString(R.string.new_folder_name), navigator.getCurrentNode());
                    break;
                case R.id.view_grid:
                    activity.fragment.showGridView(true, true);
                    break;
                case R.id.view_list:
                    activity.fragment.showListView(true, true);
                    break;
                case R.id.view_simple_list:
                    activity.fragment.showSimpleListView(true, true);
                    break;
                case R.id.share:
                    activity.fragment.onShare();
                    break;
                case R.id.recover:
                    List<FileItem> toRecoveredNodes = getSelectedNodes();
                    checkCloudPermission(navigator.getCurrentNode(), event);
                    if (toRecoveredNodes != null && toRecoveredNodes.size() > 0) {
                        IntentHelper.startArchiveTask(activity, toRecoveredNodes);
                        navigator.endAllModes();
                    } else {
                        Toast.makeText(activity, R.string.error_please_select_something,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.logout:
                    List<FileItem> logoutSelectedNodes = getSelectedNodes();
                    if (logoutSelectedNodes != null) {
                        for (FileItem item : logoutSelectedNodes) {
                            if (item instanceof CloudAccountFile) {
                                CloudAccountFile.logout(((CloudAccountFile) item).getSessionId(), getActivity());
                            }
                        }
                    }
                    break;
                case R.id.open:
                    openNode();
                    break;
                case R.id.clean_recycle:
                    new CleanConfirmDialog(activity).show();
                    navigator.endAllModes();
                    break;
                case R.id.add:
                    closeCurrentFolder();
                    break;
                case R.id.new_file:
                    checkWritePermission(navigator.getCurrentNode(), -1);
                    checkCloudPermission(navigator.getCurrentNode(), event);
                    // The new file's name is the entry's toString followed by .txt, placed in the
                    // current folder after the same checks as new_folder.
                    FileTaskLauncher.copyFile(activity, this,
                            (event.toString() + ".txt"), navigator.getCurrentNode());
                    break;
                case R.id.change_wallpaper:
                    IntentHelper.setWallpaper(getActivity());
                    break;
                case R.id.display_set:
                    IntentHelper.openDisplaySettings((Context) getActivity());
                    break;
                case R.id.device_info:
                    IntentHelper.openDeviceInfoSettings(getActivity());
                    break;
                case R.id.manage_app:
                    // The first selected node is cast to ShortcutFile, so any other node type
                    // raises ClassCastException, and the catch shows it as error_option_fail.
                    FileItem selectedNode = getFirstSelectedNode();
                    IntentHelper.openAppSettings(activity, ((ShortcutFile) selectedNode).getPackageName());
                    break;
                case R.id.property:
                    List<FileItem> fileItems = getSelectedNodes();
                    // Properties are shown only when the first selected node is non-null and
                    // enabled; nothing happens otherwise.
                    if (fileItems != null && fileItems.size() > 0) {
                        if (null != fileItems.get(0)) {
                            if (fileItems.get(0).enabled) {
                                new FilePropertyDialog(getActivity(), fileItems, navigator).show();
                            }
                        }
                    }
                    break;
                case R.id.compress:
                    List<FileItem> selectedItems = getSelectedNodes();
                    // Readability is checked before the dialog opens. The dialog is kept in a
                    // field so setCompressDirectory can update it later.
                    checkAllReadable(selectedItems);
                    if (selectedItems != null && selectedItems.size() > 0) {
                        compressDialog = new CompressDialog(getActivity(), activity.getString(R.string.create_compress), selectedItems);
                        compressDialog.show();
                    }
                    break;
                case R.id.uncompress:
                    List<FileItem> uncompressSelectedItems = getSelectedNodes();
                    checkAllReadable(uncompressSelectedItems);
                    FileItem selectedItem = getFirstSelectedNode();
                    // Kept in a field so setDecompressPath can update the path after the dialog is
                    // shown.
                    decompressDialog = new DecompressDialog(getActivity(), activity.getString(R.string.create_decompress), selectedItem);
                    decompressDialog.show();
                    break;
                case R.id.set_wallpaper:
                    setWallpaper();
                    break;
                case R.id.open_in_new_window:
                    FileItem firstItem = getFirstSelectedNode();
                    // The first selected node's full path is parsed as a URI and opened in a new
                    // main activity.
                    IntentHelper.openMainActivityWithUri(getActivity(), Uri.parse(firstItem.getFullPath()));
                    break;
                case R.id.open_mode:
                    FileItem file = getFirstSelectedNode();
                    IntentHelper.openFileWithChooser(getActivity(), file);
                    break;
                case R.id.add_to_desktop_shorcut:
                    addDesktopLink(getFirstSelectedNode());
                    break;
                // The undo id runs undoLastAction, which pops and applies the last undoable action.
                case R.id.undo:
                    undoLastAction();
                    break;
                case R.id.preview:
                    checkReadPermission(navigator.getCurrentNode());
                    togglePreview();
                    break;
                case R.id.add_collection:
                    bottomBar.onAddToCollection();
                    break;
                case R.id.property2:
                    // Shows properties of the current folder itself, used by showProperties when
                    // nothing is selected.
                    if (navigator != null && navigator.getCurrentNode() != null
                            && navigator.getCurrentNode().enabled) {
                        // Reuses the selectedNodes variable declared in the delete case, which
                        // shares this switch's scope.
                        selectedNodes = new ArrayList<>();
                        selectedNodes.add(navigator.getCurrentNode());
                        new FilePropertyDialog(getActivity(), selectedNodes, navigator).show();
                    }
                    break;
                default:
                    break;
                }
        }
        catch (Exception e)
        {
            // CancelException is silent, OperationException is shown as is, and a refused cloud
            // paste shows its dialog. Anything else is wrapped in a ShareException with the
            // generic failure text.
            if (e instanceof CancelException)
            {
            }
            else if (e instanceof OperationException)
            {
                ErrorHandler.showError(getActivity(), e);
            }
            else if (e instanceof PasteNotAllowedException)
            {
                new DialogCloudStopTips(getActivity(), true).show();
            }
            else
            {
                int resId = R.string.error_option_fail;
                ShareException se = ShareException.fromThrowable(e,
                        activity.getString(resId), 3);
                ErrorHandler.showError(getActivity(), se);
            }
        }
    }

    private void addDesktopLink(FileItem firstSelectedNode) {
        // Only expandable nodes get a desktop link; other nodes are ignored without a message.
        if (firstSelectedNode.expandable) {
            SpecialFolderFile.createDesktopLink(firstSelectedNode.getFullPath());
        }
    }

    private void checkReadPermission(FileItem firstSelectedNode) throws Exception {
        // A null node fails the same way as an unreadable one.
        if (firstSelectedNode == null || !firstSelectedNode.isReadable()) {
            throw new PreviewException(ResourceUtils.getStringRes(R.string.error_no_read_permission));
        }
    }

    private void checkAllReadable(List<FileItem> selectedNodes) throws Exception {
        if (selectedNodes != null && selectedNodes.size() > 0) {
            for (FileItem node : selectedNodes) {
                checkReadPermission(node);
            }
        }
    }

    private void checkWritePermission(FileItem firstSelectedNode, int stringId) throws Exception {
        if (firstSelectedNode == null || !firstSelectedNode.isWritable()) {
            // A stringId of 0 or less selects the default message. For example, checkPastable
            // passes -1 for ordinary nodes, which gives error_no_write_permission.
            int msgRes = (stringId <= 0) ? R.string.error_no_write_permission : stringId;
            throw new PreviewException(ResourceUtils.getStringRes(msgRes));
        }
    }


    private void checkPastable(FileItem firstSelectedNode) throws Exception {
        int stringId = -1;
        // Album items report that a category cannot take a paste, but only if the write check
        // fails.
        if (firstSelectedNode instanceof AlbumItem) {
            stringId = R.string.error_category_can_not_paste;
        }
        checkWritePermission(firstSelectedNode, stringId);
    }

    /**
     * Only local files on external storage whose SD card is not writable are stopped. Other node
     * types, and local paths outside external storage, always pass. The empty OperationException
     * is shown through ErrorHandler by onItemSelected.
     */
    private void checkCloudPermission(FileItem firstSelectedNode, ListEntry event) throws Exception {
        if (firstSelectedNode instanceof ProxyLocalFile) {
            if (!StorageVolumes.isInExternalStorage(firstSelectedNode.getFullPath())) {
                return;
            }
            if (((ProxyLocalFile) firstSelectedNode).isSdCardWritable())  {
                return;
            }
            pendingEvent = event;
            throw new OperationException("");
        }
    }

    private void checkAllPastable(List<FileItem> selectedNodes) throws Exception {
        // A null or empty list passes; each node is checked in order, and the first failure
        // throws.
        if (selectedNodes != null && selectedNodes.size() > 0) {
            for (FileItem node : selectedNodes) {
                checkPastable(node);
            }
        }
    }

    private void checkModifyPermission(FileItem node) throws Exception {
        if (node == null || !node.isDeletable()) {
            throw new PreviewException(ResourceUtils.getStringRes(R.string.error_no_modify_permission));
        }
    }

    private void checkAllModifiable(List<FileItem> selectedNodes) throws Exception {
        // A null or empty list passes without any check.
        if (selectedNodes != null && selectedNodes.size() > 0) {
            for (FileItem node : selectedNodes) {
                checkModifyPermission(node);
            }
        }
    }

    private void checkCategoryConsistency(int categoryCode) throws Exception{
        if (!isCategoryConsistent(categoryCode)) {
            throw new PreviewException(activity.getString(R.string.error_category_inconsistency,
                    MediaScanner.getCategoryName(categoryCode)));
        }
    }

    /**
     * True when every clipboard item's category code, derived from its access type, equals
     * categoryCode. Example: two images into a folder whose depth is the image code passes; one
     * document among them makes it false. An empty clipboard gives true.
     */
    private boolean isCategoryConsistent(int categoryCode) {
        boolean result = true;
        for (FileItem toCopy : Clipboard.getItems()) {
            if (MediaScanner.getCategoryCode(toCopy.getAccessType())
                    != categoryCode) {
                result = false;
                break;
            }
        }
        return result;
    }

    private boolean canPasteHere() {
        boolean canPaste = true;
        // A folder that is not writable blocks paste; a writable category folder also needs every
        // clipboard item to match its depth.
        if (!navigator.getCurrentNode().isWritable()) {
            canPaste = false;
        } else if (navigator.getCurrentNode() instanceof CategoryIndexFolder) {
            canPaste = isCategoryConsistent(navigator.getCurrentNode().getDepth());
        }
        return canPaste;
    }

    private void setWallpaper() {
        InputStream inputStream = null;
        try {
            // Unlike in onItemSelected, a CancelException from an empty selection is caught here
            // and shown as the wallpaper failure message.
            if (FileUtils.isImageItem(getFirstSelectedNode())) {
                inputStream = getSelectedNodes().get(0).openInputStream();
                WallpaperManager wpManager = WallpaperManager.getInstance(getActivity());
                wpManager.setStream(inputStream);
                Toast.makeText(getActivity(), R.string.set_wallpaper_suc, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.error_set_wallpaper_fail, Toast.LENGTH_SHORT ).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShareException se = ShareException.fromThrowable(e,
                    activity.getString(R.string.error_set_wallpaper_fail), 3);
            ErrorHandler.showError(getActivity(), se);
        } finally {
            // The stream is closed in finally whether setStream succeeded or threw.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The selection is cleared before sorting, since sorting moves items away from their
        // selected positions.
        adapter.clearSelection();
        switch (view.getId()) {
            case R.id.name:
                adapter.sortBy(Sorter.SortType.NAME);
                break;
            case R.id.date:
                adapter.sortBy(Sorter.SortType.DATE);
                break;
            case R.id.size:
                adapter.sortBy(Sorter.SortType.SIZE);
                break;
            case R.id.type:
                adapter.sortBy(Sorter.SortType.TYPE);
                break;
        }
    }

    @Override
    public void onSortChanged(Sorter.SortType sortType, Sorter.SortMode sortMode)
    {
        // Ascending shows the up arrow; any other mode, including null, shows down.
        int resid = R.drawable.down;
        if (sortMode == Sorter.SortMode.ASCENDING)
        {
            resid = R.drawable.up;
        }
        Drawable sortArrow = activity.getResources().getDrawable(resid);
        // setCompoundDrawables uses the drawable's own bounds, so the bounds are set to its
        // minimum size first.
        sortArrow.setBounds(0, 0, sortArrow.getMinimumWidth(),
                sortArrow.getMinimumHeight());
        for (Sorter.SortType type : sortViews.keySet())
        {
            if (sortType == type)
            {
                sortViews.get(type).setCompoundDrawables(null, null,
                        sortArrow, null);
            }
            else
            {
                sortViews.get(type).setCompoundDrawables(null, null, null,
                        null);
            }
        }
    }

    @Override
    public void copySelected()
    {
        // Each clipboard and selection shortcut records the current network folder as recent
        // before acting.
        addCurrentToRecentSmb();
        if (adapter.getSelectedCount() != 0)
        {
            // Shortcuts go through onItemSelected so they get the same checks and error handling
            // as the menu.
            onItemSelected(new ListEntry(R.id.copy,0));
        }
    }

    @Override
    public void cutSelected()
    {
        addCurrentToRecentSmb();
        if (adapter.getSelectedCount() != 0)
        {
            onItemSelected(new ListEntry(R.id.move, 0));
        }
    }

    @Override
    public void pasteClipboard()
    {
        addCurrentToRecentSmb();
        if (!Clipboard.isEmpty())
        {
            onItemSelected(new ListEntry(R.id.paste, 0));
        }
    }

    @Override
    public void selectAll()
    {
        addCurrentToRecentSmb();
        adapter.selectAll();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void deleteSelected(boolean permanent)
    {
        addCurrentToRecentSmb();
        if (adapter.getSelectedCount() != 0)
        {
            // permanent chooses delete; otherwise recycle, which falls through to delete when the
            // plugin is not loaded.
            if (permanent) {
                onItemSelected(new ListEntry(R.id.delete,0));
            }else {
                onItemSelected(new ListEntry(R.id.recycle,0));
            }
        }
    }

    /*
     * 绘制选择框
     */
    @Override
    public void onSelectionRange(int left, int right, int top, int bottom,
                                 List<Integer> affectedCheckPositions)
    {
        if (selectionManager != null)
        {
            // For a ColumnNodeListFragment with a visible title bar, the title height is added to
            // both right and bottom before drawing. Example: height 40 turns right 200 and bottom
            // 500 into 240 and 540.
            if (this instanceof ColumnNodeListFragment)
            {
                if (((ColumnNodeListFragment) this).titleContainer.getVisibility() == View.VISIBLE)
                {
                    int height = ((ColumnNodeListFragment) this).titleContainer.getHeight();
                    right = right + height;
                    bottom = bottom + height;
                }
            }
            selectionManager.getRectView().setRect(left, right, top, bottom);
        }
        // Runs even without a selectionManager; no redraw is requested here.
        adapter.selectPositions(affectedCheckPositions);
        refreshClientAddressAtNetworkRoot();
    }

    @Override
    public void collapseAll()
    {
        bottomBar.onFoldNavigation();
    }

    @Override
    public void selectNone()
    {
        bottomBar.onSelectNone();
    }

    @Override
    public void clearSelectionRect()
    {
        if (selectionManager != null)
        {
            // All four sides are set to -1.
            selectionManager.getRectView().setRect(-1,-1,-1,-1);
        }
    }

    @Override
    public void toggleHiddenFiles()
    {
        // The setting is flipped and the current folder reopened with false as the second
        // argument.
        AppSettings.toggleShowHidden(getContext());
        navigator.openItem(navigator.getCurrentNode(), false);
    }

    @Override
    public void onKeyEvent(final KeyEvent event) {
        // DoubleGridFragment has no type-ahead search.
        if (this instanceof DoubleGridFragment) {
            return;
        }

        // Repeating the same single character leaves the buffer unchanged, so pressing a, a
        // searches a again from the current item; a then b within a second builds ab.
        if (typeSearchBuffer.length() != 1
                || (!typeSearchBuffer.toString().equals(String.valueOf((char)event.getUnicodeChar())))) {
            typeSearchBuffer.append((char) event.getUnicodeChar());
        }

        // The cast assumes the adapter returns a TreeSet. pollFirst removes the lowest position
        // from that set while reading it.
        TreeSet<Integer> selectPositions = (TreeSet<Integer>) getSelectedPositions();
        int startPosition = -1;
        if (selectPositions.size() != 0) {
            startPosition = selectPositions.pollFirst();
        }
        if (searchTask != null) {
            if (!searchTask.isCancelled())
                searchTask.cancel(true);
            searchTask = null;
        }
        // After removing one element, an empty set means at most one item was selected. Example:
        // 10 items with only 3 selected searches from 3; with 9 selected, or with two selected,
        // the search starts from -1.
        if (selectPositions.size() < 1 && startPosition != getItemCount() - 1) {
            //至多选中一项且不是最后一项时，从该项开始搜索
            searchTask = new SearchTask(getListContainer(), this, typeSearchBuffer.toString(), getAllNodes(), startPosition, true);
        } else {
            //否则从第一项开始搜索
            searchTask = new SearchTask(getListContainer(), this, typeSearchBuffer.toString(), getAllNodes(), -1, true);
        }
        if (!searchTask.isCancelled()) {
            searchTask.execute();
        }

        // A key after more than a second of quiet starts a new one-second timer; a key within the
        // second restarts it. Once it fires, clearSearchRunnable empties the buffer.
        if (lastKeyTime == 0 || System.currentTimeMillis() - lastKeyTime > 1000) {
            lastKeyTime = System.currentTimeMillis();
            handler.postDelayed(clearSearchRunnable, 1000);
        } else if (System.currentTimeMillis() - lastKeyTime < 1000) {
            lastKeyTime = System.currentTimeMillis();
            handler.removeCallbacks(clearSearchRunnable);
            handler.postDelayed(clearSearchRunnable, 1000);
        }
    }

    private Runnable clearSearchRunnable = new Runnable() {

        @Override
        public void run() {
            // Empties the buffer and cancels any running search, so the next key starts a fresh
            // prefix.
            typeSearchBuffer.delete(0, typeSearchBuffer.length());
            if (searchTask != null) {
                if (!searchTask.isCancelled()) {
                    searchTask.cancel(true);
                }
                searchTask = null;
            }
            handler.removeCallbacks(clearSearchRunnable);
        }
    };

    @Override
    public void copySelectedToChecked()
    {
        if(selectionManager != null)
        {
            // checkedPositions is replaced by a copy of the current selectedPositions.
            selectionManager.checkedPositions.clear();
            selectionManager.checkedPositions.addAll(selectionManager.selectedPositions);
        }
    }

    @Override
    public int getFirstSelectedPosition()
    {
        // Select and move mode report the first checked position; otherwise the first selected
        // position; -1 when the chosen set is empty. The result follows each set's iteration
        // order.
        if (navigator != null && navigator.isSelectOrMoveMode()) {
            if (selectionManager.checkedPositions != null
                    && selectionManager.checkedPositions.size() > 0) {
                return selectionManager.checkedPositions.iterator().next();
            }
        } else if (selectionManager.selectedPositions != null
                && selectionManager.selectedPositions.size() > 0) {
            return selectionManager.selectedPositions.iterator().next();
        }
        return -1;
    }

    @Override
    public void finishRename(FileItem item, String fileName)
    {
        // Editing state is reset before validation, so the name editor closes even when the new
        // name is rejected.
        adapter.resetState();
        adapter.clearPending();
        restoreFocus();
        // An unchanged name only triggers a refresh broadcast for the current folder and item; no
        // rename is made.
        if (item.getName().equals(fileName)) {
            LocalBroadcasts.sendRefreshWithPath(navigator.getCurrentNode().getUri(), false, item.getUri());
            return;
        } else {
            // A name containing a slash, or only whitespace, is refused after the same refresh
            // broadcast. Example: three spaces become empty once whitespace is removed, so
            // error_cannot_rename_empty_name is shown.
            if (fileName.contains("/")) {//检查文件名是否合法
                LocalBroadcasts.sendRefreshWithPath(navigator.getCurrentNode().getUri(), false, item.getUri());
                ShareException se = new ShareException(activity.getString(R.string.error_newname_contain_illegal_char),
                        activity.getString(R.string.error_rename_fail), 3);
                ErrorHandler.showError(getActivity(), se);
                return;
            } else if (TextUtils.isEmpty(fileName.replaceAll("\\s", ""))) {
                LocalBroadcasts.sendRefreshWithPath(navigator.getCurrentNode().getUri(), false, item.getUri());
                ShareException se = new ShareException(activity.getString(R.string.error_cannot_rename_empty_name),
                        activity.getString(R.string.error_rename_fail), 3);
                ErrorHandler.showError(getActivity(), se);
                return;
            }
        }

        // Files rename at once when their extensions match ignoring case, or when both have none.
        // Example: a.txt to b.TXT proceeds; a.txt to a.md asks for confirmation first.
        if (!item.isDirectory() && !TextUtils.isEmpty(fileName)) {
            String origExt = FileUtils.getFileExtension(item.getName());
            String newExt = FileUtils.getFileExtension(fileName);
            if ((!TextUtils.isEmpty(origExt) && !TextUtils.isEmpty(newExt) && origExt.equalsIgnoreCase(newExt))
                || (TextUtils.isEmpty(origExt) && TextUtils.isEmpty(newExt))) {
                // The rename itself is applied by calling undo on a new UndoRename built with the
                // new name and false.
                new UndoRename(item, fileName, navigator, false).undo(getActivity());
            } else {
                new ConfirmDialog((MainActivity) getActivity(),
                        activity.getString(R.string.rename_for_ext_change_confirm), new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        new UndoRename(item, fileName, navigator, false).undo(getActivity());
                    }
                }, null).show();
            }
        } else {
            // Folders skip the extension comparison.
            new UndoRename(item, fileName, navigator, false).undo(getActivity());
        }
    }

    @Override
    public void onItemCreated(FileItem fileItem)
    {
        onItemAdded(fileItem);
    }

    /** Shows a newly created item: first in the list, selected, with its name editor open. */
    public void onItemAdded(FileItem fileItem)
    {
        // Grid fragments other than DesktopFragment also drop their loading state once the item is
        // in place.
        adapter.addItem(fileItem,true);
        if (this instanceof FragmentContentGrid
                && !(this instanceof DesktopFragment)) {
            ((FragmentContentGrid)this).hideLoadingState();
        }
        adapter.setSelection(0);
        // Setting the pending position to 0 is the same step startRename uses to open the name
        // editor.
        adapter.setPendingPosition(0);
        adapter.scrollToPosition(0);
        adapter.notifyDataSetChanged();
    }

    public void startRename() {
        FileItem firstSelectedNode;
        try {
            // A missing selection is only logged, so a timer rename with nothing selected fails
            // quietly.
            firstSelectedNode = getFirstSelectedNode();
        } catch (Exception e) {
            ErrorHandler.logException(e);
            return;
        }
        // The pending rename position is the focused position rather than that of the first
        // selected node; expanded or null nodes show error_node_cant_rename instead.
        if (firstSelectedNode != null && !firstSelectedNode.isExpanded()) {
            adapter.setPendingPosition(adapter.getFocusedPosition());
            adapter.notifyDataSetChanged();
        } else {
            ShareException error = new ShareException("",
                    activity.getString(R.string.error_node_cant_rename), 3);
            ErrorHandler.showError(getActivity(), error);
        }
    }

    public void setCompressDirectory(String fileName) {
        // Does nothing unless a compress dialog has been opened from this fragment.
        if (compressDialog != null) {
            compressDialog.setDirectory(fileName);
        }
    }

    public void setDecompressPath(String path) {
        if (decompressDialog != null) {
            decompressDialog.setPath(path);
        }
    }

    @Override
    public void cancelPendingRename() {
        sRenameCancelled = true;
    }

    @Override
    public void openOrToggleFocused() {
        // In select or pick-files mode, Enter toggles the focused item; otherwise it opens the
        // selection.
        if (navigator.isSelectMode() || navigator.isPickFilesMode()) {
            adapter.toggleFocusedItem();
        } else {
            onItemSelected(new ListEntry(R.id.open, 0));
        }
    }

    public void restoreFocus() {
        if(listContainer != null) {
            // Focus is restored only when not in touch mode, 300 ms later, which lets the current
            // UI change finish first.
            if(!listContainer.isInTouchMode()) {
                listContainer.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listContainer.requestFocus();
                    }
                }, 300);
            }
        }
    }

    @Override
    public void pastePaths(String[] pathSrc, String pathDest, final int currentLocation)
    {
        // The host activity must be a MainActivity for this cast.
        IntentHelper.startPasteFilesTask((MainActivity)getActivity(),pathSrc,pathDest,currentLocation,false);
    }

    @Override
    public boolean isItemSelected(int position)
    {
        return adapter.isSelected(position);
    }

    @Override
    public void onItemLongPress(int position, boolean isLeftMode, int offset_x, int offset_y, View view) {
        FileItem item = (FileItem) adapter.getItem(position);
        // Items that are missing or have canMove false cannot be dragged.
        if (item == null || !item.canMove) {
            return;
        }
        // The pressed item's path is always the first clip item.
        ClipData.Item mClipItem = new ClipData.Item(item.getFullPath());
        ClipData mClipData = new ClipData("FILEMANAGER_DRAG_NODE_ITEM", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, mClipItem);
        Set<Integer> mSelectList = adapter.getSelectedPositions();
        // If the pressed item is part of the selection, the other selected items follow in the
        // set's order. Pressing an unselected item drags only that item.
        if (mSelectList.contains(position)) {
            for (int i : mSelectList) {
                // 多项选择
                if (i != position && adapter.getItem(i) != null) {
                    ClipData.Item clipItem = new ClipData.Item(((FileItem) adapter.getItem(i)).getFullPath());
                    mClipData.addItem(clipItem);
                }
            }
        }
        dragX = offset_x;
        dragY = offset_y;

        // The shadow is given the clip item count, so it can reflect how many items are dragged.
        FileDragShadow myShadow = new FileDragShadow(getActivity(), item, mClipData.getItemCount(), listContainer, offset_x, offset_y, view, this instanceof DesktopFragment);

        // isLeftMode chooses copy rather than move for the drag; forceCopy is reset at every drag
        // start.
        if (isLeftMode) {
            AppSettings.isCopyDrag = true;
        } else {
            AppSettings.isCopyDrag = false;
        }
        AppSettings.forceCopy = false;
        //记录拖拽的文件完整路径
        AppSettings.dragSourcePath = item.getFullPath();

        System.out.println("View.DRAG_FLAG_GLOBAL = 256");
        // 256 即 View.DRAG_FLAG_GLOBAL
        int flag = Build.VERSION.SDK_INT > 23 ? 256 : 1;
        listContainer.startDrag(mClipData, myShadow, new Object(), flag);
    }

    @Override
    public void enableCopyDrag() {
        // Shows the add-pointer bitmap and marks the drag as a copy.
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pointer_arrowadd);
        FileDragShadow.loadBitmapIcon(getActivity(), bmp);
        AppSettings.isCopyDrag = true;
    }
    @Override
    public void disableCopyDrag() {
        // The pointer icon is reset only when forced copy is off; mirrors disableForceCopy.
        if (!AppSettings.forceCopy) {
            FileDragShadow.loadIconResource(getActivity(), 0);
        }
        AppSettings.isCopyDrag = false;
    }
    @Override
    public boolean isItemChecked(int position) {
        // Reads the adapter's selected positions, so this is the same test isItemSelected makes
        // through the adapter.
        boolean checked = false;
        if (adapter != null) {
            Set<Integer> checkPositions = adapter.getSelectedPositions();
            if(checkPositions != null && checkPositions.contains(position))
                checked = true;
        }

        return checked;
    }

    @Override
    public boolean isDirectoryAt(int position)
    {
        boolean visible = false;
        if (adapter != null)
        {
            // Null items and non-folders both give false.
            FileItem item = (FileItem)adapter.getItem(position);
            if (item != null && item.isDirectory())
            {
                visible = true;
            }
        }

        return visible;
    }

    public int getItemCount() {
        int iCount = 0;
        if (adapter != null) {
            // A list holding only a PlaceholderFile counts as empty; for example, count 1 with a
            // placeholder gives 0.
            iCount = adapter.getCount();
            //初始情况，第一个Item是一个占位符，不应计算在Item数量中
            if (iCount == 1 && adapter.getItem(0) instanceof PlaceholderFile) {
                iCount = 0;
            }
        }
        return iCount;
    }

    @Override
    public void deletePaths(String[] path) {
        IntentHelper.startDeletePathsTask(getActivity(), path);
    }

    /**
     * sDragging is static, so onDragStarted and onDragEnded affect what isDragging reports
     * for every fragment.
     */
    @Override
    public void onDragEnded() {
        sDragging = false;
    }

    @Override
    public boolean isDragging() {
      return sDragging;

    }

    @Override
    public void onDragStarted() {
        sDragging = true;
        // Starting a drag hides the popup, deactivates any active task in MainActivity and ends
        // all navigator modes.
        if (dropDownList != null) {
            dropDownList.hide();
        }
        if (activity instanceof MainActivity && ((MainActivity) activity).activeTask != null) {
            ((MainActivity) activity).activeTask.setActive(false);
        }
        navigator.endAllModes();
    }

    @Override
    public void togglePreview() {
        // With the plugin enabled, preview opens in its own activity when prepareSelection
        // succeeds. Otherwise the rectangle is hidden if shown, or the selection is handed to
        // taskHelper.
        if (DeviceUtils.isPluginEnabled()) {
            if (selectionManager.prepareSelection()) {
                IntentHelper.openPreviewActivity(getActivity());
            }
        } else {
            if (selectionManager.isRectShowing()) {
                selectionManager.hideRect();
            } else {
                listContainer.requestFocus();
                // An empty selection only shows a toast and starts no task.
                if (adapter.getSelectedCount() == 0) {
                    Toast.makeText(getActivity(), R.string.error_please_select_something,
                            Toast.LENGTH_SHORT).show();
                } else {
                    selectionManager.runTask(taskHelper);
                }
            }
        }

    }

  @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Column widths are reapplied for ColumnNodeListFragment, and the rectangle's path is
        // refreshed unless this is FragmentSmbRoot; open popups are then hidden.
        portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if(this instanceof ColumnNodeListFragment){
            ((ColumnNodeListFragment)this).applyColumnWidths();
        }
        if (!(this instanceof FragmentSmbRoot) && selectionManager.isRectShowing()) {
            selectionManager.setCurrentPath();
        }
        refreshDropDown();
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void showServerAddress(FileItem item, boolean testing) {

        // Only server NetworkFile items show a message, combining name and server; other items and
        // testing have no effect.
        if (item instanceof NetworkFile && ((NetworkFile) item).isServer()) {
            activity.fragment.showMessage(item.getName()+
                    " IP:" + ((NetworkFile) item).getServer());
            return;
        }
    }


    @Override
    public void undoLastAction() {

        // The action is popped before it runs, so an undo that throws is lost; the failure is
        // printed and shown to the user.
        UndoManager.Undoable undoable = UndoManager.popUndo();
        if(undoable != null) {

            try {
                undoable.undo(getActivity());
            }catch (Exception e){
                e.printStackTrace();
                ErrorHandler.showError(getActivity(), ShareException.fromThrowable(e,
                        activity.getString(R.string.error_option_fail), 3));
            }
        }
}

    /**
     * 清空选择并刷新列表
     */
    public void clearSelectionAndRefresh() {
        // Does nothing without an adapter; with one, the redraw follows the selection change.
        if (adapter != null) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    public void selectAllAndRefresh() {
        if (adapter != null) {
            adapter.selectAll();
            adapter.notifyDataSetChanged();
        }
    }

    public void stopEditing() {
        if (adapter != null) {
            adapter.resetState();
        }
    }

    @Override
    public void enableForceCopy() {

        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pointer_arrowadd);
        FileDragShadow.loadBitmapIcon(getActivity(), bmp);
        AppSettings.forceCopy = true;
    }

    /*
     * Ends the forced copy; the pointer icon is reset unless a copy drag is still on.
     */
    @Override
    public void disableForceCopy(){
        if(!AppSettings.isCopyDrag){
            FileDragShadow.loadIconResource(getActivity(), 0);
        }
        AppSettings.forceCopy = false;
    }

    @Override
    public boolean isListEmpty() {
        // A missing adapter counts as an empty list.
        return adapter != null ? adapter.isEmpty() : true;
    }

    @Override
    public void redrawItems() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void renameSelected() {
        // Rename goes through onItemSelected even with nothing selected; startRename then finds no
        // selection and only logs it.
        addCurrentToRecentSmb();
        onItemSelected(new ListEntry(R.id.rename,0));
    }

    @Override
    public void recycleSelected() {
        // Skipped when nothing is selected, like the other selection shortcuts.
        if(adapter.getSelectedCount() != 0){
            onItemSelected(new ListEntry(R.id.recycle,0));
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped 300 ms after the refresh is requested, not when loading finishes.
        refreshFolder();
        if (refreshLayout != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 300);
        }
    }

    @Override
    public void setPullToRefreshEnabled(boolean enabled) {
        // The enabled state can change only where isRefreshEnabled allowed the gesture in
        // onActivityCreated.
        if (refreshLayout != null && isRefreshEnabled()) {
            refreshLayout.setEnabled(enabled);
        }
    }

    @Override
    public void refreshFolder() {
        // onRefreshingChanged is set true, then false 100 ms later. It does nothing here, so only
        // an override sees this.
        if (navigator != null && navigator.getCurrentNode() != null) {
            onRefreshingChanged(true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRefreshingChanged(false);
                }
            }, 100);
            FileItem fileItem = navigator.getCurrentNode();
            // The network root rescans SMB servers and then still navigates. Other virtual folders
            // start a media scan and return without navigating.
            if (fileItem instanceof NetworkRootItem) {
                navigator.rescanSmbServers();
            } else if (fileItem.isVirtual()) {
                MediaScanner.getInstance().startScan();
                return;
            }
            navigator.navigateTo(navigator.getCurrentNode());
        }
    }

    public ViewGroup getListContainer() {
        return listContainer;
    }

    public boolean isInteractive()
    {
        return interactive;
    }

    public void setInteractive(boolean interactive)
    {
        this.interactive = interactive;
    }

    public boolean isScrollable()
    {
        return scrollable;
    }

    protected boolean isRefreshEnabled() {
        // Pull-to-refresh is turned off when the plugin is enabled or on the device type checked
        // here.
        return !DeviceUtils.isPluginEnabled() && !DeviceUtils.isYetiDevice();
    }

    protected void refreshDropDown() {
        if (dropDownList != null)
        {
            dropDownList.hide();
        }
    }

    protected void onRefreshingChanged(final boolean refreshing) {
        // Does nothing; refreshFolder calls it around each refresh.
        return;
    }

    public ListEntry getPendingEvent() {
        return pendingEvent;
    }

    /**
     * The client address is refreshed only at the network root, and only when the selection count
     * is 0 or 2.
     */
    private void refreshClientAddressAtNetworkRoot() {
        if (activity.fragment.getCurrentNode() instanceof NetworkFile
                && ((NetworkFile)activity.fragment.getCurrentNode()).isNetworkRoot()) {
            if (adapter.getSelectedCount() == 0 || adapter.getSelectedCount() == 2) {
                activity.fragment.refreshClientAddress();
            }
        }
    }


    @Override
    public void showProperties(){

        if (adapter.getSelectedCount() == 0) {
            onItemSelected(new ListEntry(R.id.property2, 0));
        }else {
          onItemSelected(new ListEntry(R.id.property,0));
        }
    }

  /**
   * Only items whose isClickable() is true are dispatched. The path comes from getTitle() when the
   * item is a DroppyMenuItem; otherwise it is empty.
   */
  @Override
  public void call(View v, com.shehabic.droppy.DroppyMenuItemInterface menuItem) {
    if (menuItem.isClickable()) {
      String path = "";
      if (menuItem instanceof com.shehabic.droppy.DroppyMenuItem) {
        path = ((com.shehabic.droppy.DroppyMenuItem) menuItem).getTitle();
      }
      onItemSelected(new ListEntry(menuItem.getId(), path));
    }
  }

  @Override
  public synchronized Menu getMenu() {
    // The recycle bin always uses its own menu. With nothing selected, the current folder picks
    // the menu, falling back to desktop_menu or normal_dir_menu. With a selection, the selected
    // nodes pick it, falling back to normal_select_nodes_menu.
    int menuId = -1;
    if (isInRecycleBin()) {
      menuId = R.menu.recyclebin_menu;
    } else if (adapter.getSelectedCount() == 0) {
      FileItem parent = navigator.getCurrentNode();
      menuId = getMenuIdForNode(parent);
      if (menuId < 0) {
        menuId = parent instanceof DefaultAppsFileList ? R.menu.desktop_menu : R.menu.normal_dir_menu;
      }
    } else {
      List<FileItem> selectNodes = getSelectedNodes();
      menuId = getMenuIdForNodes(selectNodes);
      if (menuId < 0) {
        menuId = R.menu.normal_select_nodes_menu;
      }
    }
    Menu actionMenu = null;
    if (menuId > 0) {
      actionMenu = com.shehabic.droppy.DroppyMenuPopup.Builder.inflateMenu(activity, menuId);
      for (int i = 0; i < actionMenu.size(); i++) {
        MenuItem item = actionMenu.getItem(i);
        // Visibility, enabled state and the undo title are set per item from the chosen menu id.
        updateMenuItem(item, menuId);
                // Each item in option_group gets an intent with the REQUEST_HORIZONTAL_ACTION
                // action.
                Intent data = new Intent("REQUEST_HORIZONTAL_ACTION");
                if (item.getGroupId() == R.id.option_group) {
                    item.setIntent(data);
                }
            }
        }
        return actionMenu;
    }



  public void updateMenuItem(MenuItem item, int menuId) {
    int itemId = item.getItemId();
    // For the selection menu, visibility and enabled state follow different rules:
    // canPerformOnSelection and canPerformOnSingleNode.
    item.setVisible(canShowMenuItem(itemId, menuId));
    item.setEnabled(canEnableMenuItem(itemId, menuId));
    switch (item.getItemId()) {
      case R.id.undo:
        // When an undo is available, the item's title comes from UndoManager.
        if (!UndoManager.isUndoEmpty()) {
          item.setTitle(UndoManager.getUndoTitleResId());
        }
        break;
    }

  }

  public boolean canPerformOnSelection(int itemId) {
    boolean canPerform = true;
    boolean singleNode = adapter.getSelectedCount() == 1;
    // Reads the first selected item, so it relies on a non-empty selection.
    FileItem node = adapter.getSelectedItems().get(0);
    boolean singleFolder = singleNode && node.isDirectory();
    switch (itemId) {
      case R.id.open_mode:
        // Several items depend on the plugin. Example: with the plugin loaded, recycle and open
        // show and delete and new_folder hide; without it, the reverse.
        canPerform = (DeviceUtils.isPluginLoaded()
                && !singleFolder
                && !(navigator.getCurrentNode() instanceof NetworkFile));
        break;
      case R.id.delete:
        canPerform = !DeviceUtils.isPluginLoaded();
        break;
      case R.id.recycle:
        canPerform = DeviceUtils.isPluginLoaded();
        break;
      case R.id.open:
        canPerform = DeviceUtils.isPluginLoaded();
        break;
      case R.id.new_folder:
        canPerform = !DeviceUtils.isPluginLoaded();
        break;
      case R.id.set_wallpaper:
        canPerform = !ChannelUtils.isLenovoChannel();
        break;
      case R.id.open_in_new_window:
        // Opening in a new window and adding a desktop shortcut both need the plugin and exactly
        // one selected folder.
        canPerform = DeviceUtils.isPluginLoaded() && singleFolder;
        break;
      case R.id.add_to_desktop_shorcut:
        canPerform = DeviceUtils.isPluginLoaded() && singleFolder;
        break;
      case R.id.undo:
        // Undo is hidden on the desktop.
        canPerform = !( this instanceof DesktopFragment );
        break;

    }
    return canPerform;
  }

  public boolean canPerformOnSingleNode(int itemId) {
    boolean canPerform = true;
    boolean singleNode = adapter.getSelectedCount() == 1;
    FileItem node = adapter.getSelectedItems().get(0);
    switch (itemId) {
      case R.id.new_folder:
        canPerform = navigator.getCurrentNode().isWritable();
        break;
      case R.id.copy:
        canPerform = canCopy();
        break;
      case R.id.delete:
        canPerform = canDelete();
        break;
      case R.id.compress:
        canPerform = canCompress();
        break;
      case R.id.move:
      case R.id.recycle:
        canPerform = canMove();
        break;
      case R.id.paste:
        canPerform = !Clipboard.isEmpty() && canPasteHere();
        break;
      case R.id.rename:
        // Rename needs exactly one item that passes the delete permission check and is not
        // expanded.
        canPerform = singleNode && canDelete() && !node.isExpanded();
        break;
      case R.id.share:
        canPerform = isAllLocalSharable();
        break;
      case R.id.uncompress:
        canPerform = canUncompress();
        break;
      case R.id.set_wallpaper:
        // Wallpaper needs one image that is not a cloud image.
        canPerform = (!isImageCloudFile()) && canShare() && singleNode;
        break;
      case R.id.undo:
        if (UndoManager.isUndoEmpty()) {
          canPerform = false;
        }
        break;
      case R.id.open_mode:
        canPerform = singleNode && !node.isDirectory();
        break;
      case R.id.add_to_desktop_shorcut:
        canPerform = node.expandable;
        break;
    }
    return canPerform;
  }

  public boolean canShowMenuItem(int itemId, int menuId) {
    boolean canShow = true;
    // Only normal_select_nodes_menu uses the selection rules; other menus show everything, apart
    // from new_file in a cloud folder.
    if (menuId == R.menu.normal_select_nodes_menu) {
      canShow = canPerformOnSelection(itemId);
    } else {
      switch (itemId) {
        case R.id.new_file:
          canShow = !(navigator.getCurrentNode() instanceof CloudFile);
          break;
      }
    }
    return canShow;
  }




  public boolean canEnableMenuItem(int itemId, int menuId) {
    boolean canEnable = true;
    if (menuId == R.menu.normal_select_nodes_menu) {
      canEnable = canPerformOnSingleNode(itemId);
    } else {
      switch (itemId) {
        case R.id.add_collection:
          canEnable = canAddCollection();
          break;
        case R.id.new_file:
        case R.id.new_folder:
          // Creating needs a writable current folder that is not a category folder.
          canEnable = canCreateInCurrent() && !isInCategoryFolder();
          break;
        case R.id.paste:
          // Paste is disabled in a cloud folder, even though onItemSelected has its own cloud
          // paste rule.
          canEnable = !Clipboard.isEmpty() && canPasteHere() && !(navigator.getCurrentNode() instanceof CloudFile);
          break;
        case R.id.recover:
        case R.id.delete:
        case R.id.move:
          canEnable = adapter.getSelectedCount() != 0;
          break;
        case R.id.manage_app:
          // Disabled only when the first selected node is a ShortcutFile with non-zero flags.
          canEnable = !((getSelectedNodes().get(0) instanceof ShortcutFile)
                  && ((ShortcutFile)getSelectedNodes().get(0)).getFlags() != 0);
          break;
        case R.id.clean_recycle:
          canEnable = FileUtils.hasFilesInRoot();
          break;
        case R.id.undo:
          canEnable = !UndoManager.isUndoEmpty();
          break;
        case R.id.property2:
          canEnable = canShowProperty();
          break;
        case R.id.select_all:
          canEnable = !isListEmpty();
          break;

      }
    }
    return canEnable;
  }

  public boolean isInRecycleBin() {
    // Adding a separator to the folder path means the bin folder itself, whose path has no
    // trailing separator, matches a recyclePath that ends with one.
    return ((navigator.getCurrentNode().getFullPath() + File.separator).startsWith(AppSettings.recyclePath));
  }

  public int getMenuIdForNode(FileItem node) {
    // Only checkable nodes supply their own menu, their view type; everything else returns -1 so
    // the caller falls back.
    if (node != null && node.isCheckable()) {
      return node.getViewType();
    }
    return -1;
  }

  public int getMenuIdForNodes(List<FileItem> nodes) {
    boolean special;

    // One checkable node gives its view type. Several nodes give multi_items_include_sepcial if
    // any is checkable. A single non-checkable node, or several plain ones, give -1.
    if (nodes.size() == 1 && nodes.get(0).isCheckable()) {
      return nodes.get(0).getViewType();
    } else if (nodes.size() > 1) {
      special = false;
      for (FileItem node : nodes) {
        if (node.isCheckable()) {
          special = true;
          break;
        }
      }

      if (special) {
        return R.menu.multi_items_include_sepcial;
      }
    }
    return -1;
  }

  public boolean canCreateInCurrent() {
    FileItem node = navigator.getCurrentNode();
    return node != null && node.isWritable();
  }

  public boolean isInCategoryFolder() {
    return navigator.getCurrentNode() instanceof CategoryIndexFolder;
  }

  public boolean canAddCollection() {
    FileItem node = navigator.getCurrentNode();
    // Disabled when the current folder is already in the collection or is an AliasFile.
    return !navigator.isCurrentNodeInCollection() && !(node instanceof AliasFile);
  }

  public boolean canShowProperty() {
    FileItem node = navigator.getCurrentNode();
    return (node != null) && node.isEnabled();
  }

  public void addCurrentToRecentSmb() {
    // Only NetworkFile folders are added to the recent SMB cache.
    if (navigator.getCurrentNode() instanceof NetworkFile) {
      RecentSmbCache.getInstance(getContext()).addRecent((NetworkFile)navigator.getCurrentNode());
    }
  }

    public void notifyCallbackPath() {
        // Without a status bar callback no stats are computed; otherwise they come from every node
        // in the list plus the current folder.
        if (callback != null) {
            callback.updateStatus(FileUtils.getStorageStats(getAllNodes(), navigator.getCurrentNode()));
        }
    }

    public void setCallback(StatusBarFragment callback) {
        this.callback = callback;
    }
}
