/*
 * Drives the sidebar navigation list by keeping two adapters over one ListView and rebinding
 * whichever one the view mode picks, carrying the checked item across each swap. The host's
 * listeners come from the PermissionActivity's fragment in onAttach, so clicks, Handler messages
 * and menu actions all depend on onAttach having run. setCallbacks must come before onCreateView,
 * because both adapters receive navigationCallback when they are built. Collection edits go
 * through the SidebarManager singleton and are then announced by a navigation refresh broadcast.
 * That broadcast carries an opcode plus a group and child position, the same triple
 * dispatchAdapterEvent applies to the current adapter.
 */
package com.melsavio.filemanager.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.activities.PermissionActivity;
import com.melsavio.filemanager.adapters.NavigationAdapter;
import com.melsavio.filemanager.adapters.NavigationAdapter2;
import com.melsavio.filemanager.callback.Cancelable;
import com.melsavio.filemanager.callback.ClipboardActions;
import com.melsavio.filemanager.callback.FileOpListener;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.cache.StorageVolumes;
import com.melsavio.filemanager.core.AliasFile;
import com.melsavio.filemanager.core.ComputerRootFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.FileOperator;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.dialogs.ConnectDialog;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.manager.CollectionHelper;
import com.melsavio.filemanager.sidebar.SidebarManager;
import com.melsavio.filemanager.params.SideBarItem;
import com.melsavio.filemanager.receivers.LocalBroadcasts;
import com.melsavio.filemanager.receivers.MediaReceiver;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.NetworkUtils;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.views.PCustomListView;
import com.melsavio.filepreview.utils.PreviewException;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class NavigationFragment extends Fragment
        implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, FileOpListener {
    /**
     * The host activity's ClassicalFragment. It is used to cancel a search, read the current node,
     * rebuild the crumbs and set the sidebar width.
     */
    private ClassicalFragment navigationListener;
    /**
     * Shared singleton that holds the sidebar sections keyed by label. Every collection method
     * here reads or edits it directly.
     */
    SidebarManager collectionManager = SidebarManager.getInstance();
    private CollectionHelper collectionHelper = new CollectionHelper();
    /**
     * Handed to both adapters when they are constructed, so reassigning it afterwards does not
     * reach them.
     */
    private ClipboardActions navigationCallback;
    private Activity activity;
    /**
     * Receiver of openItem calls. openNavItem does nothing while it is null, which is the case
     * before onAttach.
     */
    private PathNavigator pathListener;
    private MediaReceiver.MediaListener stateListener;
    /**
     * Set through setCallbacks. applyAdapter syncs the stretch state only when it is a
     * StatusBarFragment, and showConnectDialog passes it to the dialog.
     */
    private Cancelable pathChangeListener;
    private ListView listView;
    private LinearLayout navigationContainer;

    // 侧边栏展开或收起具体宽度
    int groupPaddingLeft, childPaddingLeft, childIndent, stretchWidth;
    /**
     * Toggled by onClick. True means the sidebar was last set to the narrow stretchWidth.
     */
    boolean collapsed = true;

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // path update
                case 1:
                    // A path update without a file is ignored rather than opened.
                    if (msg.obj != null) {
                        updatePath((NetworkFile) msg.obj);
                    }
                    break;

                // connection failure
                case 2:
                    // The cast requires obj to be an Exception, and the activity field means
                    // onAttach must already have run.
                    ShareException exception = ShareException.fromThrowable((Exception) msg.obj, activity.getString(R.string.error_connect_fail),
                            3);
                    ErrorHandler.showError(activity, exception);
                    break;
            }
        }
    };
    /**
     * Counts toggles while the drag tip is enabled. On the third click, when the count is 2, the
     * preference is turned off, so clicks one to three show the toast and later clicks do not. The
     * count is not saved, so it resets for each fragment instance.
     */
    private int clickCount = 0;
    /**
     * 1 binds foldAdapter and 2 binds expandAdapter. It starts at 1 to match the adapter chosen in
     * onCreateView.
     */
    private int viewMode = 1;

    boolean portrait;

    private NavigationAdapter expandAdapter;
    /**
     * currentAdapter always points at one of the two adapters. Both are kept alive, so switching
     * modes does not rebuild either of them.
     */
    private NavigationAdapter2 currentAdapter, foldAdapter;

    public void setCallbacks(ClipboardActions callback, Cancelable pathListener) {
        navigationCallback = callback;
        pathChangeListener = pathListener;
    }

    @Override
    public void onDestroy() {
        // Clears the shared StorageVolumes cache once the fragment is destroyed.
        StorageVolumes.clearAll();
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // This cast lies outside the try block, so a host that is not a PermissionActivity throws
        // a plain ClassCastException here.
        navigationListener = ((PermissionActivity) this.activity).fragment;

        try {
            pathListener = ((PermissionActivity) this.activity).fragment;
            stateListener = ((PermissionActivity) this.activity).fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PathChangeListener");
        }

        // Child indent is four times the child text size plus the minimum left padding. For
        // example, 14 px text and 8 px padding give 14*4+8 = 64 px.
        childIndent = this.activity.getResources().getDimensionPixelSize(R.dimen.navigation_child_text_size) * 4
                + this.activity.getResources().getDimensionPixelSize(R.dimen.navigation_min_padding_left);
        groupPaddingLeft = this.activity.getResources().getDimensionPixelSize(R.dimen.navigation_group_padding_left);
        childPaddingLeft = this.activity.getResources().getDimensionPixelSize(R.dimen.navigation_child_padding_left);

        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.navigation_v2, container, false);
        // Drop is enabled by default and, for a PermissionActivity host, only when its fragment's
        // mode is 0. A SelectFileFragment host sets mode 2 or 3, so drop is off there.
        boolean enableDrop = true;
        if (activity instanceof PermissionActivity) {
            enableDrop = ((PermissionActivity) activity).fragment.mode == 0;
        }
        foldAdapter = new NavigationAdapter2(activity, listView, this, navigationCallback, enableDrop);
        expandAdapter = new NavigationAdapter(activity, listView, this, navigationCallback, enableDrop);
        // Starts on the fold adapter, matching viewMode 1. applyAdapter then reloads it and
        // restores that adapter's own checked item.
        currentAdapter = foldAdapter;
        applyAdapter(currentAdapter.getCheckedItem());
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onGroupClick(ExpandableListView ev, View v, int groupPosition, long id) {
        // Returning true consumes the group click, so in view mode 2 the ExpandableListView skips
        // its default expand and collapse.
        return getViewMode() == 2;
    }

    public void openNavItem(NavigationAdapter2.NavItem item) {
        // Ignores clicks made before attach and items that carry no file.
        if (pathListener == null || item == null || item.file == null) {
            return;
        }

        // The search is cancelled first, and the statistics calls read the node being left.
        // getCurrentNode is read again after openItem, so the last record sees whatever node the
        // host holds after opening.
        navigationListener.cancelSearch();
        EventStatistics.recordFavoriteClick(item);
        if (navigationListener.getCurrentNode() instanceof FileOperator) {
            EventStatistics.recordUserSpaceNavigation();
        }
        if (navigationListener.getCurrentNode() instanceof ComputerRootFile) {
            EventStatistics.recordHomeNavigationClick();
        }
        // For depth-1 items the sidebar label is copied onto the file's name before it is opened.
        if (item.depth == 1) {
            item.file.name = item.name;
        }
        pathListener.openItem(item.file, true);
        EventStatistics.recordNavigation(navigationListener.getCurrentNode(), item.file);
    }

    @Override
    public boolean onChildClick(ExpandableListView ev, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    public Cancelable getPathListener() {
        return pathChangeListener;
    }

    private void revealItem(final NetworkFile networkFile) {
        // addShortcut returns the group in x and the child in y. A negative x means there is no
        // row to reveal.
        final Point groupPosition = SmbServerStore.addShortcut(activity, networkFile);
        if (groupPosition.x >= 0) {
            // Posted after the refresh broadcast that addShortcut sent, which inserts the new row.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    final NavigationAdapter2.NavItem item = currentAdapter.findGroupItem(groupPosition.x);
                    // The group is expanded only if it is selectable and still collapsed, and the
                    // child is selected in both cases.
                    if (item != null && item.selectable && !item.expanded) {
                        currentAdapter.expandIfNeeded(item);
                    }
                    currentAdapter.selectGroupChild(groupPosition.x, groupPosition.y);
                }
            });
        }
    }

    public void selectLocalItem() {
        // Selects the first child of the local section.
        currentAdapter.selectGroupChild(collectionManager.getLocalIndex(), 0);
    }

    private void updatePath(NetworkFile file) {
        pathListener.openItem(file, true);
    }


    public void removeCollectionItem(int index) {
        // Works on the network section only. Valid indexes run from 0 to size-2, so the last entry
        // can never be removed; with 4 entries, only 0 to 2 are accepted.
        List<SideBarItem> sideBarItemList = collectionManager.getSections().get(SidebarManager.getInstance().networkLabel);
        if (index < 0 || index >= sideBarItemList.size() - 1) {
            return;
        }

        // The item is removed from the section list in place, and its path is then removed from
        // the server store. Opcode 2 with the network group and the removed child index follows.
        SmbServerStore.removeServer(activity, sideBarItemList.remove(index).path);
        LocalBroadcasts.sendNavigationRefresh(2, collectionManager.getNetworkIndex(), index);
    }

    public boolean containsItem(SideBarItem item) {
        // This literal path always counts as present.
        if (item.path.equalsIgnoreCase("smb:////")) {
            return true;
        }

        // Searches every section with List.contains, so a match depends on SideBarItem.equals.
        Collection<List<SideBarItem>> sideBarItemLists = collectionManager.getSections().values();
        for (List<SideBarItem> sideBarItemList : sideBarItemLists) {
            if (sideBarItemList.contains(item)) {
                return true;
            }
        }

        return false;
    }

    public void addToCollection(FileItem fileItem) {
        try {
            // Both rejections throw a PreviewException, which the catch below turns into an error
            // dialog instead of adding the item.
            if (fileItem instanceof AliasFile) {
                throw new PreviewException(ResourceUtils.getStringRes(R.string.error_can_not_add_search_res_to_nav));
            }

            SideBarItem item = new SideBarItem(fileItem.getUri(), fileItem.getName(),
                    true, null);
            if (containsItem(item)) {
                throw new PreviewException(ResourceUtils.getStringRes(R.string.error_collection_item_exist_in_nav));
            }

            collectionManager.addToCollection(item);

            // Opcode 1 with the collection group, found as collectionLabel's position in
            // sectionKeys, and the collection section's last index after the add.
            LocalBroadcasts.sendNavigationRefresh(1,
                    Arrays.asList(collectionManager.sectionKeys).indexOf(collectionManager.collectionLabel),
                    collectionManager.getSections().get(collectionManager.collectionLabel).size() - 1);
        } catch (Exception e) {
            // Any failure, including the two rejections above, is shown under the collection-add
            // error title.
            ShareException exception = ShareException.fromThrowable(e, activity.getString(R.string.error_collection_add),
                    3);
            ErrorHandler.showError(activity, exception);
        }
    }

    /**
     * index1 is the group and index2 the child. The item is removed from the SidebarManager, and
     * opcode 2 is broadcast for that same position.
     */
    public void moveCollectionItem(int index1, int index2) {
        SideBarItem item = collectionManager.getItemAt(index1, index2);
        try {
            collectionManager.removeItem(item);
            LocalBroadcasts.sendNavigationRefresh(2, index1, index2);
        } catch (Exception e) {
            ShareException exception = ShareException.fromThrowable(e, activity.getString(R.string.error_collection_add),
                    3);
            ErrorHandler.showError(activity, exception);
        }
    }

    public void dispatchAdapterEvent(int opCode, int group, int child) {
        // Negative positions are ignored, as are calls made before onCreateView creates the
        // adapters. Unknown opcodes fall through the switch and do nothing.
        if (group < 0 || child < 0 || currentAdapter == null) {
            return;
        }
        switch (opCode) {
            case 1:
                currentAdapter.selectByGroupChild(group, child);
                break;
            case 2:
                currentAdapter.removeByGroupChild(group, child);
                break;
            case 3:
                currentAdapter.refreshByGroupChild(group, child);
                break;
        }
    }

    public void setSelectedItem(NavigationAdapter2.NavItem item) {
        currentAdapter.selectItemAndScroll(item);
    }

    public void deselectItem(NavigationAdapter2.NavItem item) {
        currentAdapter.setSelectedItem(item);
    }

    public void onPointClicked(Point point) {
        // A negative x falls back to the local root item. Otherwise x and y are the group and
        // child of the item to select.
        if (point.x < 0) {
            deselectItem(currentAdapter.getLocalRootItem());
        } else {
            setSelectedItem(currentAdapter.findItemAt(point.x, point.y));
        }
    }

    @Override
    public void onFileAction(NetworkFile fileItem, boolean isCreate, String toLocation) {
        // A created entry is revealed as a new shortcut row. Any other action just opens the
        // file's path.
        if (isCreate) {
            revealItem(fileItem);
        } else {
            updatePath(fileItem);
        }
    }

    @Override
    public void onPathDeleted(String deletedLocation) {
    }

    @Override
    public void onPathRenamed(String toLocation) {
    }

    public SideBarItem getSelectedItem() {
        return currentAdapter.getCheckedCollectionItem();
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public void reloadCurrentPath() {
        if (navigationListener != null) {
            navigationListener.updateCrumbs(navigationListener.getCurrentNode());
        }
    }

    public void refreshAdapter() {
        if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
        }
    }

    public void selectHomeItem() {
        SideBarItem item = new SideBarItem("#2", null, true, null);
        List<SideBarItem> sideBarItemList = collectionManager.getSections().get(SidebarManager.getInstance().networkLabel);
        int index  = sideBarItemList.indexOf(item);
        if (index >= 0) {
            onChildClick(null, null, 2, index, 0);
        }
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int viewMode) {
        // Setting the same mode does nothing. The checked item is captured before the swap so that
        // selection carries over, and any value other than 1 or 2 is stored but keeps the current
        // adapter.
        if (this.viewMode != viewMode) {
            this.viewMode = viewMode;
            NavigationAdapter2.NavItem item = currentAdapter.getCheckedItem();
            // switch adapter
            switch (viewMode) {
                case 1:
                    currentAdapter = foldAdapter;
                    break;
                case 2:
                    currentAdapter = expandAdapter;
                    break;
            }
            applyAdapter(item);
        }
    }

    public void applyAdapter(NavigationAdapter2.NavItem item) {
        // The adapter reloads before it is bound, and every listener role is rebound so that
        // events reach the new adapter. The cast requires the inflated layout's root to be a
        // PCustomListView.
        currentAdapter.reload();
        listView.setAdapter(currentAdapter);
        listView.setOnItemClickListener(currentAdapter);
        listView.setOnItemLongClickListener(currentAdapter);
        listView.setOnItemSelectedListener(currentAdapter);
        listView.setOnFocusChangeListener(currentAdapter);
        ((PCustomListView) listView).setMaster(currentAdapter);
        currentAdapter.selectItemAndScroll(item);

        // Sync the status bar's stretch state with the current adapter
        if (pathChangeListener != null && pathChangeListener instanceof StatusBarFragment) {
            // Reports "expand" for the NavigationAdapter and "fold" for the other adapter, so the
            // status bar's stretch icon matches the bound mode.
            String currentMode = (currentAdapter instanceof NavigationAdapter) ? "expand" :
                    "fold";
            ((StatusBarFragment) pathChangeListener).setStretchState(currentMode);
        }
    }

    // 点击侧边栏收起或展开图标触发事件
    @Override
    public void onClick(View v) {
        ImageView stretchView = (ImageView) navigationContainer.findViewById(R.id.navigation_stretch_icon);
        TextView stretchTextView = (TextView) navigationContainer.findViewById(R.id.navigation_stretch_text);
        stretchWidth = getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width);
        if (collapsed) {
            stretchView.setImageResource(R.drawable.sidearrow_left);
            stretchTextView.setVisibility(View.VISIBLE);
            int oldWidth = navigationListener.getOldStretchWidth(navigationListener.isPortrait);
            // A saved width narrower than the smallest width is replaced by the minimum width. For
            // example, with a smallest width of 48 px, a saved width of 30 px falls back to
            // navigation_min_width.
            oldWidth = oldWidth < stretchWidth ? getResources().getDimensionPixelSize(R.dimen.navigation_min_width) : oldWidth;
            navigationListener.setNavigationWidth(oldWidth, true);
            collapsed = false;
        } else {
            stretchView.setImageResource(R.drawable.sidearrow_right);
            stretchTextView.setVisibility(View.INVISIBLE);
            navigationListener.setNavigationWidth(stretchWidth, true);
            collapsed = true;
        }
        if (PreferenceUtils.getBooleanOrDefault(activity, "NOTIFY_USER_TIMES",
                true)) {
            Toast.makeText(activity, R.string.drag_navigation_tips, Toast.LENGTH_SHORT).show();
            if (clickCount == 2) {
                PreferenceUtils.setBoolean(activity, "NOTIFY_USER_TIMES", false);
            }
            clickCount++;
        }
    }

    public void showConnectDialog() {
        // Without a network connection an error is shown instead of the dialog. Otherwise the
        // dialog receives this fragment and the stored path listener.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            ShareException exception = new ShareException(activity.getString(R.string.error_no_wifi_connected),
                    activity.getString(R.string.error_connect_fail), 3);
            ErrorHandler.showError(activity, exception);
        } else {
            ConnectDialog connectDialog = new ConnectDialog(activity, this, getPathListener());
            connectDialog.show();
        }
    }

    public NavigationAdapter2.NavItem getCurrentItem() {
        return currentAdapter.getCheckedItem();
    }

}
