/*
 * Feeds a sidebar ListView with a tree that is stored as one flat list of NavItem rows. Depth-0
 * group rows and depth-1 section rows come from SidebarManager; deeper folder rows are inserted
 * right after their parent when it expands, and removed as one contiguous run when it collapses.
 * Local folders are listed synchronously. smb rows get a loading row and then start a background
 * task, and its results come back through the FileOpListener/ListCallback methods, which rewrite
 * the rows for the matching path. Inline rename (editingPosition/editText), folder creation
 * (creatingItem/creatingDir) and long-press popup actions share these fields. Any UI update made
 * off the main thread is re-posted through the handler.
 */
package com.melsavio.filemanager.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.activities.DirSelectionActivity;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callback.ClipboardActions;
import com.melsavio.filemanager.callback.FileOpListener;
import com.melsavio.filemanager.callback.ListCallback;
import com.melsavio.filemanager.cache.SmbServerFinder;
import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.core.CloudAccountFile;
import com.melsavio.filemanager.core.CloudFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.MyDevice;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SpecialFolderFile;
import com.melsavio.filemanager.dialogs.AliasDialog;
import com.melsavio.filemanager.dialogs.CleanConfirmDialog;
import com.melsavio.filemanager.dialogs.ConnectDialog;
import com.melsavio.filemanager.drag.FileDropListener;
import com.melsavio.filemanager.error.OperationException;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.fragments.NavigationFragment;
import com.melsavio.filemanager.intents.FileTaskLauncher;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.sidebar.SidebarManager;
import com.melsavio.filemanager.params.CellInfo;
import com.melsavio.filemanager.params.ListEntry;
import com.melsavio.filemanager.params.SideBarItem;
import com.melsavio.filemanager.popups.MorePopup;
import com.melsavio.filemanager.receivers.LocalBroadcasts;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.DialogUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.Sorter;
import com.melsavio.filemanager.util.StorageVolumes;
import com.melsavio.filemanager.views.PCustomListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One instance serves as the adapter and also as the listener for list clicks, long presses and
 * scrolls, for keys and focus on the rename EditText, for file-task and SMB-scan callbacks, and
 * for popup menu picks, so all of them share the same row list and editing state.
 */
public class NavigationAdapter2 extends BaseAdapter
        implements View.OnFocusChangeListener, View.OnKeyListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener,
        FileOpListener, ListCallback, SmbServerFinder.ScanCallback, MorePopup.ItemSelectListener {
    /**
     * Receives row opens (openNavItem), the connect dialog request and collection moves or
     * removals chosen from the popup.
     */
    protected NavigationFragment fragment;
    protected Context context;
    /**
     * Handed to every FileDropListener so that drops on a row reach the clipboard actions.
     */
    protected ClipboardActions navigationHost;

    /**
     * Cached in each row view's tag. getView reuses a recycled view only when its holder matches
     * the row's editing state (nameView is an EditText) and its loading state (iconStub is a
     * ProgressBar).
     */
    static class ViewHolder {
        final ViewGroup container;
        final ImageView expandIcon;
        final View iconStub;
        final TextView nameView;
        final ImageView iconBehind; // 网络分区时展示

        public ViewHolder(ViewGroup container, ImageView expandIcon, View iconStub, TextView nameView, ImageView iconBehind) {
            this.container = container;
            this.expandIcon = expandIcon;
            this.iconStub = iconStub;
            this.nameView = nameView;
            this.iconBehind = iconBehind;
        }
    }

    /**
     * A single row of the tree. The parent link and depth give the tree shape inside the flat
     * list, and collectionItem ties a row to the sidebar entry of its section.
     */
    public static class NavItem {
        public final NavItem parent;
        public String name;
        public final String path;
        public final int depth; // 0为分组、1为分区、2为子目录
        public boolean expanded;
        public FileItem file; // 可为空
        public boolean selectable;
        boolean loading = false; // 加载中
        // 分区配置数据
        SideBarItem collectionItem;
        int iconRes;
        int iconFocusRes;

        /**
         * The enabled and iconRes arguments are not stored, and the icons always start as the
         * folder pair. For depth 1, parent is dereferenced, so a section row needs a non-null
         * group parent. Depth 0 short-circuits before that.
         */
        public NavItem(NavItem parent, String name, String path, int depth, boolean enabled, boolean expanded, int iconRes) {
            super();
            this.parent = parent;
            // Copying the parent's entry means every folder row under a section carries that
            // section's SideBarItem. showPopupMenu and getCheckedCollectionItem rely on this.
            this.collectionItem = parent == null ? null : parent.collectionItem;
            this.name = name;
            this.path = path;
            this.depth = depth;
            this.expanded = expanded;
            // A file object is built from the path up front. Rows backed by network files later
            // replace it with the listed FileItem.
            this.file = FileItem.create(path, null, true);
            // Only a depth-1 row whose group name differs from SidebarManager's localLabel is
            // non-selectable. Every group row and every folder row is selectable, and toggleItem
            // refuses to expand rows that are not.
            this.selectable = !(depth == 1 && !parent.name.equals(SidebarManager.getInstance().localLabel));
            this.iconRes = R.drawable.side_icon_folder;
            this.iconFocusRes = R.drawable.side_icon_folder_focus;
        }

        public boolean isCollectionFavorite() {
            return SidebarManager.getInstance().isInCollection(collectionItem);
        }

        /**
         * The section's own icons replace the folder icons only for non-selectable section rows.
         * Selectable sections keep the expand-arrow selectors set up in getView.
         */
        public void bindCollectionItem(SideBarItem item) {
            collectionItem = item;
            if (depth == 1 && !selectable) { // custom icon
                iconRes = item.iconRes;
                iconFocusRes = item.focusIconRes;
            }
        }

        // 同步配置的名称
        public boolean syncAliasName() {
            // Only section rows with a bound entry are synced. The result is true only when the
            // label actually changed, which lets refreshByGroupChild skip redraws that are not
            // needed.
            if (depth == 1 && collectionItem != null && !name.equals(collectionItem.label)) {
                name = collectionItem.label;
                return true;
            }
            return false;
        }

        /**
         * The path prefix alone decides the SMB branches: async expansion, async rename and
         * createFolder.
         */
        public boolean isSmb() {
            return path.startsWith("smb://");
        }

        /**
         * Every NavItem as defined here returns false. updateNodeFiles, openCheckedItem and
         * createLocalFolder branch on this result.
         */
        public boolean isPlaceholder() {
            return false;
        }

        public boolean isEditable() {
            return false;
        }

        /**
         * Compares depth, name, path and collectionItem only. Two separate NavItems for the same
         * folder under the same section are therefore equal, which affects items.indexOf and the
         * double-click check.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null)
                return false;
            NavItem item = (NavItem) o;
            if(depth != item.depth) {
               return false;
            }
            if (name == null) {
                if (item.name != null)
                    return false;
            } else if (!name.equals(item.name))
                return false;
            if (path == null) {
                if (item.path != null)
                    return false;
            } else if (!path.equals(item.path))
                return false;
            if (collectionItem == null) {
                if (item.collectionItem != null)
                    return false;
            } else if (!collectionItem.equals(item.collectionItem))
                return false;
            return true;
        }

    }

    /**
     * Flat, display-ordered rows. A row's descendants directly follow it, and each has a greater
     * depth, so a subtree ends at the first later row whose depth is not greater.
     */
    protected ArrayList<NavItem> items;
    protected MorePopup popupMenu;

    /**
     * Pixel sizes read once from resources. measureItemWidth and the row padding in getView use
     * them.
     */
    protected int iconSize;
    protected int arrowWidth;
    protected int paddingLeft;
    protected int paddingRight;
    protected int paddingTopBottom;
    protected int folderIconMarginLeft;
    protected int textStartOffset;
    protected int indentStep;
    /**
     * Widest row width measured so far. It only grows, because measureItemWidth keeps the maximum
     * and nothing resets it.
     */
    protected int maxWidth;
    protected TextPaint textPaint;

    /**
     * The list cast to PCustomListView so that its recorded touch-down coordinates (downX/downY)
     * can place the long-press popup.
     */
    protected PCustomListView listView;

    // 用于双击判断
    protected NavItem lastClickedItem;
    /**
     * Wall-clock milliseconds of the previous and current clicks. handleItemClick compares them
     * against a 500 ms double-click window.
     */
    protected long previousClickTime = 0;
    protected long clickTime = 0;

    // 用于重命名
    protected int editingPosition = -1;
    protected EditText editText;
    /**
     * Set while a rename error dialog is showing. finishEditing does nothing during that time.
     */
    protected Dialog dialog;


    // 用于创建文件夹，mutex
    protected NavItem creatingItem;
    /**
     * creatingItem is the row waiting to expand before a folder can be created in it. creatingDir
     * stays true from the start of createFolder until creation finishes or is abandoned.
     */
    protected boolean creatingDir = false;

    // 用于SMB重命名
    protected String pendingName;
    /**
     * Set while an SMB rename runs in the background. startEditing shows pendingName in a disabled
     * field if the row is rebound during that time.
     */
    protected NavItem renamingItem;

    protected SmbServerFinder smbManager = null;

    protected List<Integer> positionList = new ArrayList<Integer>();

    /**
     * When true, addFileNodes skips anything that is not a directory.
     */
    protected boolean foldersOnly = true;
    /**
     * When false, the network group is left out and cloud, smb and "#2" paths are filtered from
     * the other groups.
     */
    public boolean showNetwork = true;

    /**
     * Must run on a thread with a Looper, in practice the main thread, because the handler field
     * binds to the constructing thread's Looper. The handler's messages then run where
     * isMainThread expects.
     */
    public NavigationAdapter2(Context context, ListView listView, NavigationFragment fg, ClipboardActions act, boolean showNetwork) {
        this.fragment = fg;
        this.context = context;
        this.navigationHost = act;
        this.showNetwork = showNetwork;

        Resources res = context.getResources();

        int dropDownWidth = res.getDimensionPixelSize(R.dimen.navigation_drop_down_list_width);
        popupMenu = new MorePopup(context, this, dropDownWidth);

        iconSize = res.getDimensionPixelSize(R.dimen.content_list_item_img);
        arrowWidth = res.getDrawable(R.drawable.arrow_left_fat).getIntrinsicWidth();
        paddingLeft = res.getDimensionPixelSize(R.dimen.navigation_group_padding_left);
        paddingRight = res.getDimensionPixelSize(R.dimen.navigation_group_padding_right);
        paddingTopBottom = res.getDimensionPixelSize(R.dimen.navigation_padding_tb);
        int space = res.getDimensionPixelSize(R.dimen.dir_selection_list_item_text_margin_left);
        folderIconMarginLeft = res.getDimensionPixelSize(R.dimen.dir_selection_list_item_folder_icon_margin_left);

        // Horizontal space before a row's text at depth 0. For example, space 8, paddingLeft 10,
        // arrow 12, icon 24 and margin 4 give 8 + 32 + 24 + 4 = 68 px.
        textStartOffset = space + (paddingLeft * 2 + arrowWidth) + iconSize + folderIconMarginLeft;
        textPaint = new TextPaint();
        textPaint.setTextSize(res.getDimensionPixelSize(R.dimen.text_size));

        indentStep = res.getDimensionPixelSize(R.dimen.navigation_selection_list_item_extra_left_padding_factor);

        this.listView = (PCustomListView) listView;

        // Only the left padding changes: it becomes the vertical scrollbar width. The other three
        // sides keep their values.
        listView.setPadding(listView.getVerticalScrollbarWidth(), listView.getPaddingTop(),
                listView.getPaddingRight(), listView.getPaddingBottom());

        // Rows are built immediately, so getCount is valid as soon as the adapter is attached.
        reload();

    }

    /**
     * Returns the running maximum, not this row's own width. Example: offset 68, depth 1, indent
     * 16 gives 84; a 40.2 px name adds 40.7, (int)124.7 is 124, plus 10 is 134, and maxWidth
     * becomes 134 if it was smaller.
     */
    protected int measureItemWidth(NavItem item) {
        int itemWidth = textStartOffset + item.depth * indentStep;
        if (!item.selectable)
            itemWidth = itemWidth - arrowWidth;
        // Rows with an empty path, which are the group headers built in reload, have no folder
        // icon, so its width and margin are subtracted.
        itemWidth = TextUtils.isEmpty(item.path) ? itemWidth - iconSize - folderIconMarginLeft : itemWidth;
        float nameWidth = textPaint.measureText(item.name) + 0.5f;
        int w = (int) (itemWidth + nameWidth);
        w = w + 10;
        maxWidth = w > maxWidth ? w : maxWidth;
        return maxWidth;
    }

    /**
     * Rebuilds the rows only when the sidebar config has at least one section. Otherwise items
     * keeps its previous contents, or stays null, in which case getCount returns 0.
     */
    public void reload() {
        Map<String, List<SideBarItem>> config = SidebarManager.getInstance().getSections();
        if (config != null && config.size() > 0) {
            if (items == null)
                items = new ArrayList<NavItem>();
            else
                items.clear();
            // total counts the rows added so far. total + 1 is therefore always the current size,
            // so insertItem appends each group's sections right after their group row.
            int total = 0;
            int res = 0;
            // - 分组
            for (String secKey : SidebarManager.getInstance().sectionKeys) {
                if (secKey.equals(SidebarManager.getInstance().collectionLabel)) {
                    res = R.string.collection;
                } else if (secKey.equals(SidebarManager.getInstance().networkLabel)) {
                    // The network group is skipped entirely, without adding rows or moving total,
                    // so later indices stay consistent.
                    if (showNetwork) {
                        res = R.string.network;
                    } else {
                        continue;
                    }
                } else {
                    res = R.string.local;
                }
                String name = context.getString(res);
                // Groups are created expanded and with an empty path. addChild only inserts under
                // expanded parents, and measureItemWidth drops the icon width for empty paths.
                NavItem parent = new NavItem(null, name, "", 0, true, true, -1);
                this.items.add(parent);
                measureItemWidth(parent);
                // The same filter is applied again in expandItem, so re-expanding a group yields
                // the same children.
                List<SideBarItem> children = !showNetwork ? filterOutVirtual(config.get(secKey)) : config.get(secKey);
                addChildItems(parent, children, total + 1);
                total++;
                total += children.size();
            }
        }
    }

    /**
     * Inserts the sections at consecutive indices from parentIndex. Any index at or past the end
     * is appended.
     */
    protected void addChildItems(NavItem parent, List<SideBarItem> sidebarItems, int parentIndex) {
        // - 分区
        int index = parentIndex;
        for (SideBarItem item : sidebarItems) {
            addChild(parent, item, index);
            index++;
        }
    }

    protected void addChild(NavItem parent, SideBarItem sidebarItem, int insertPosition) {
        // Sections are only inserted under an expanded parent. A collapsed group keeps no child
        // rows.
        if (parent != null && parent.expanded) {
            NavItem item = new NavItem(parent, sidebarItem.label, sidebarItem.path, 1, true, false, sidebarItem.iconRes);
            item.bindCollectionItem(sidebarItem);
            insertItem(item, insertPosition);
        }
    }

    /**
     * Inserts at position when it lies inside the list. A negative position, or one at or past the
     * end, appends instead. Every insert also widens maxWidth.
     */
    protected void insertItem(NavItem item, int position) {
        if (position >= 0 && position <= items.size() - 1) {
            items.add(position, item);
        } else {
            items.add(item);
        }
        measureItemWidth(item);
    }

    @Override
    public int getCount() {
        // Returns 0 before the first reload with config, since items is still null then.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null
                : (position < 0 || position > items.size() - 1) ? null : items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The editing row reports type 2 even when it is also loading. Other loading rows report
        // 3, and every other row reports 1.
        return position == editingPosition ? 2 : items.get(position).loading ? 3 : 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the current index, so ids shift whenever rows are inserted or removed above a
        // row.
        return position;
    }

    /**
     * Builds or reuses a row view and binds icon, text, indent, drop target and color. When the
     * row is the editing row, it also restarts editing on every bind.
     */
    @SuppressLint({"InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NavItem item = items.get(position);
        final boolean isEditing = editingPosition == position;
        // 检查Holder缓存
        if (convertView != null) {
            // A recycled view is kept only when both checks agree with this row: EditText exactly
            // when editing, ProgressBar exactly when loading. Otherwise a fresh view is inflated.
            Object holder = convertView.getTag();
            convertView = holder instanceof ViewHolder
                    && (isEditing ? ((ViewHolder) holder).nameView instanceof EditText : !(((ViewHolder) holder).nameView instanceof EditText))
                    && (item.loading ? ((ViewHolder) holder).iconStub instanceof ProgressBar : !(((ViewHolder) holder).iconStub instanceof ProgressBar)) ?
                    convertView
                    : null;
        }
        if (convertView == null) { // 创建View
            convertView = LayoutInflater.from(context).inflate(R.layout.navigation_item, null);
            ImageView iconStub = (ImageView) convertView.findViewById(R.id.icon_stub);
            TextView nameView = (TextView) convertView.findViewById(R.id.name_stub);
            ViewHolder holder = new ViewHolder((ViewGroup) convertView.findViewById(R.id.ll_container),
                    (ImageView) convertView.findViewById(R.id.iv_expand_state), iconStub, nameView,(ImageView) convertView.findViewById(R.id.icon_behind));
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // A group shows an expand arrow (down when expanded, right when collapsed) and hides the
        // icon stub. Children hide the arrow and show the stub instead.
        if (item.depth == 0) {// group
            holder.expandIcon.setVisibility(View.VISIBLE);
            holder.iconStub.setVisibility(View.GONE);
            if(item.expanded){
                holder.expandIcon.setImageResource(R.drawable.down_disable);
            } else{
                holder.expandIcon.setImageResource(R.drawable.arrow_right_fat);
            }
        } else { //child
            holder.expandIcon.setVisibility(View.GONE);
            holder.iconStub.setVisibility(View.VISIBLE);
            // Selectable children show an expand-state arrow. Non-selectable sections show their
            // sidebar selector, so collectionItem must be set for them.
            if (item.selectable) {
                if (item.expanded) {
                    ((ImageView) holder.iconStub).setImageResource(R.drawable.selector_side_icon_down);
                } else {
                    ((ImageView) holder.iconStub).setImageResource(R.drawable.selector_side_icon_right);
                }
            } else {
                ((ImageView) holder.iconStub).setImageResource(item.collectionItem.selectorRes);
            }
        }

        // The extra icon is shown only on the network group header. Its click listener is attached
        // on each bind, so recycled views get it too.
        if(item.depth == 0 && SidebarManager.getInstance().isNetworkSection(item.name) ){
            holder.iconBehind.setVisibility(View.VISIBLE);
            holder.iconBehind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     fragment.showConnectDialog();
                }
            });
        }else{
            holder.iconBehind.setVisibility(View.GONE);
        }

        // Records the bound position so that updateItemColor can find the row for this view.
        convertView.setTag(R.id.ll_top_container, position);

        TextView nameView = holder.nameView;

        // Sets the text style per depth. updateItemColor at the end of getView then sets the color
        // from the checked state.
        if (item.depth == 0) {
            nameView.setTextAppearance(context, R.style.text_navigation_group);
            nameView.setTextColor(context.getResources().getColor(R.color.selector_nav_group_text_color));
        } else {
            nameView.setTextAppearance(context, R.style.text_navigation_child);
            nameView.setTextColor(context.getResources().getColor(R.color.selector_nav_child_text_color));
        }

        nameView.setText(item.name);

        // Runs each time the editing row is bound, so every notifyDataSetChanged refocuses and
        // reselects the name, unless an SMB rename is pending.
        if (isEditing) {
            startEditing((EditText) nameView, item);
        }

        // Indent grows by indentStep per depth level. For example, depth 2 with indentStep 16 and
        // paddingLeft 10 gives a left padding of 42 px.
        holder.container.setPadding(item.depth * indentStep + paddingLeft, paddingTopBottom, paddingRight, paddingTopBottom);

        // Rows accept drops only when they have a file that is copyable or are selectable.
        // Otherwise the listener is cleared so that a recycled view does not keep an earlier row's
        // target.
        if (item.file != null && (item.file.isCopyable() || item.selectable)) {
            convertView.setOnDragListener(new FileDropListener(navigationHost, R.drawable.menu_focus, item.path, item.file.isCopyable()));
        } else {
            convertView.setOnDragListener(null);
        }
        updateItemColor(convertView);
        return convertView;
    }

    /**
     * Checked rows use the selected text color. Otherwise groups use the assist color and other
     * rows the normal color.
     */
    private void updateItemColor(View child) {
        if (child == null) {
            return;
        }
        Object tag = child.getTag();
        if (tag == null || !(tag instanceof ViewHolder)) {
            return;
        }
        ViewHolder holder = (ViewHolder) tag;
        // Reads the position stored by getView. It assumes the tag exists and is still in range
        // for items.
        int position = (Integer) child.getTag(R.id.ll_top_container);
        NavItem item = items.get(position);
        if(item == null) {
            return;
        }
        Resources res = context.getResources();
        if (listView.isItemChecked(position)){
            holder.nameView.setTextColor(res.getColor(R.color.color_text_selected));
        } else{
            if(item.depth == 0){
                holder.nameView.setTextColor(res.getColor(R.color.color_text_assist));
            }else {
                holder.nameView.setTextColor(res.getColor(R.color.color_text_nomal));
            }
        }
    }

    /**
     * Positions outside the list are ignored. A valid position is checked, remembered as
     * checkedItem, opened through the fragment and scrolled into view.
     */
    protected void selectPosition(int p) {
        if (p >= 0 && p < items.size()) {
            listView.setItemChecked(p, true);
            this.checkedItem = (NavItem) getItem(p);
            fragment.openNavItem(checkedItem);
            scrollToPosition(p);
        }
    }

    /**
     * indexOf matches by equals, so an equal row elsewhere can be checked. checkedItem becomes the
     * argument itself, not the list's row.
     */
    protected void selectItem(NavItem item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            listView.setItemChecked(index, true);
            this.checkedItem = item;
            fragment.openNavItem(checkedItem);
            scrollToPosition(index);
        }
    }

    /**
     * Can refer to a row that is not in items, for example the detached getLocalRootItem chain.
     * Lookups then get -1 from indexOf.
     */
    protected NavItem checkedItem;

    /**
     * Marks the row collapsed, removes its subtree and redraws.
     */
    protected void collapseItem(NavItem parent, int position) {
        parent.expanded = false;
        removeChildren(parent, position);
        // Dropping the pending creation keeps finishCreatingDir from later creating a folder in a
        // row the user has closed.
        if (parent == creatingItem) {
            creatingItem = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the end of the subtree by scanning forward while depth exceeds the parent's, then
     * deletes backwards so that indices stay valid. Example: for rows [G0,S1,F2,F2,S1], collapsing
     * index 1 stops at index 4 and removes 3 then 2.
     */
    protected void removeChildren(NavItem parent, int position) {
        ArrayList<NavItem> items = this.items;
        final int depth = parent.depth;
        int index = position + 1;
        if (index < this.items.size()) {
            NavItem item = items.get(index);
            final int size = items.size();
            // If the scan reaches the end of the list it stops with index == size, so the removal
            // loop starts from the last row.
            while (item.depth > depth) {
                if (++index < size)
                    item = items.get(index);
                else
                    break;
            }
            // A removed row that was being renamed over SMB clears renamingItem, so later guards
            // no longer wait on it.
            for (int i = index - 1; i > position; --i) {
                if (items.remove(i) == renamingItem)
                    renamingItem = null;
            }
        }
    }

    /**
     * The children go first, so position still points at the row itself when it is removed.
     */
    protected void removeItem(NavItem item, int position) {
        removeChildren(item, position);
        items.remove(position);
    }

    /**
     * The expanded flag is set before any loading. If listing fails or the SMB load is pending,
     * the row already counts as expanded.
     */
    protected void expandItem(NavItem item, int position) {
        item.expanded = true;
        // A group re-reads its sections from the current config. The same network filter as in
        // reload is applied.
        if (item.depth == 0) { // 展开分组
            addChildItems(item, showNetwork
                    ? SidebarManager.getInstance().getSections().get(item.name) : filterOutVirtual(SidebarManager.getInstance().getSections().get(item.name)), position + 1);
        } else {
            // 展开分区
            if (item.isSmb()) {
                expandSmbItem(item, position);
            } else {
                // Local and special folders are listed synchronously on the calling thread. Large
                // folders therefore block the caller.
                FileItem file = FileItem.fromPath(item.path);
                try {
                    List<FileItem> list = null;
                    // The "#" path is listed with getChildren; every other path uses
                    // listChildren(false).
                    if (item.path.equals("#")) {
                        list = file.getChildren();
                    } else {
                        list = file.listChildren(false);
                    }
                    // Children are sorted by name in ascending order before insertion, so the
                    // subtree order does not depend on the listing order.
                    Sorter.sort(list, Sorter.SortType.NAME, Sorter.SortMode.ASCENDING);
                    addFileNodes(list, item, position, foldersOnly);
                } catch (Exception e) {
                }
            }
        }
        // The redraw is posted to the main thread when needed. scrollToChecked then keeps the
        // checked row visible after rows were inserted.
        notifyDataSetChanged();
        scrollToChecked();
    }

    /**
     * Null or empty lists add nothing. Each kept file becomes a collapsed row one level deeper
     * than its parent.
     */
    protected void addFileNodes(List<FileItem> files, NavItem parent, int insertPosition, boolean folderOnly) {
        if (files == null || files.size() <= 0) return;
        int depth = parent.depth + 1;
        int index = insertPosition;
        for (FileItem file : files) {
            // With folderOnly set, plain files are skipped. The insert index only advances for
            // rows actually added.
            if (folderOnly) {
                if (file.isDirectory()) {
                    NavItem item = new NavItem(parent, file.getName(), file.getFullPath(), depth, true, false, -1);
                    // A NetworkFile from the listing replaces the path-derived file, so later
                    // listing and rename calls on the row use the listed object.
                    if (file instanceof NetworkFile) {
                        item.file = file;
                    }
                    // Pre-increment places the first child at insertPosition + 1, directly under
                    // the parent row.
                    insertItem(item, ++index);
                }
            } else {
                NavItem item = new NavItem(parent, file.getName(), file.getFullPath(), depth, true, false, -1);
                if (file instanceof NetworkFile) {
                    item.file = file;
                }
                insertItem(item, ++index);
            }
        }
    }

    /**
     * Adds a loading row under the SMB row, then starts the load. The listing arrives later
     * through onListLoaded or onFileAction.
     */
    protected void expandSmbItem(NavItem item, int position) {
        // The loading row has the parent's path and loading set, so getItemViewType reports 3 and
        // clearLoadingFlag can find the parent by the same path.
        NavItem placeholder = new NavItem(item, context.getString(R.string.loading), item.path, item.depth + 1, false, false, -1);
        placeholder.loading = true;
        insertItem(placeholder, position + 1);
        if (item.path.equals("smb://")) {
            if (smbManager == null) {
                smbManager = SmbServerFinder.getInstance();
            }
        } else { // 子目录
            FileTaskLauncher.runTask(context, item.file, item.path, this, null);
        }
    }

    /**
     * Returning true would make every listing and file callback below return without touching the
     * rows.
     */
    protected boolean shouldIgnoreUpdates() {
        return false;
    }

    /**
     * The clicked position argument is ignored. handleItemClick works from the list's checked
     * position instead.
     */
    @Override
    public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4) {
        handleItemClick();
    }

    @Override
    public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> p1) {

    }

    @Override
    public void onScrollStateChanged(AbsListView p1, int p2) {

    }

    /**
     * Only registered while editing, by startEditing, and removed by stopEditing.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Ends editing without saving once the editing row leaves the visible range. Example:
        // first 10, count 8, editing 5 gives 10 > 5, so editing finishes.
        if (isEditing() && (firstVisibleItem > editingPosition || firstVisibleItem + visibleItemCount < editingPosition)) {
            finishEditing(false, 0);
        }
    }

    /*
        nArg: action after a successful commit, 1 = click, 2 = open checked item, 3 = return path to DirSelectionActivity
    */
    protected boolean finishEditing(boolean save, int nArg) {
        // Does nothing and returns true when no row is being edited or when a rename error dialog
        // is showing.
        if (isEditing() && (dialog == null || !dialog.isShowing())) {
            NavItem item = items.get(editingPosition);
            // A row that is already renaming returns false at once. Otherwise commitNewName
            // returns false while its background rename runs, and stopEditing then runs from
            // onPostExecute.
            if (item.isSmb()) {
                if (item == renamingItem) {
                    return false;
                }
                if (commitNewName(item, save, nArg)) {
                    stopEditing(save);
                } else {
                    return false;
                }
            } else {
                // Local renames finish synchronously. On failure the editing row is checked again
                // and editing stays active.
                if (commitRename()) {
                    stopEditing(save);
                } else {
                    restoreChecked();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Moves the check back to the editing row only if it moved away, then redraws.
     */
    protected void restoreChecked() {
        if (listView.getCheckedItemPosition() != editingPosition) {
            listView.setItemChecked(editingPosition, true);
            listView.setSelection(editingPosition);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears editingPosition before redrawing, so getView binds the row as plain text. The method
     * assumes editText is still set.
     */
    protected void stopEditing(boolean save) {
        editingPosition = -1;
        editText.setOnKeyListener(null);
        editText.setOnFocusChangeListener(null);
        listView.setOnScrollListener(null);
        notifyDataSetChanged();
        // The soft keyboard is hidden only when save is false.
        if (!save) {
            DeviceUtils.hideSoftInput(editText);
        }
        editText = null;
    }

    @Override
    public boolean onKey(View v, int p2, KeyEvent p3) {
        // Acts on key release only. Enter, numpad Enter and D-pad center end editing. Returning
        // false lets the key event continue.
        if (p3.getAction() == KeyEvent.ACTION_UP) {
            switch (p2) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    finishEditing(false, 0);
            }
        }
        return false;
    }

    /**
     * Returns true when the name is unchanged or the rename succeeded. Returns false after showing
     * an error for a name conflict or a failed rename.
     */
    protected boolean commitRename() {
        NavItem item = items.get(editingPosition);
        String newName = editText.getText().toString();
        // Focus is taken away before any checks, so the field stops taking input while the rename
        // is processed.
        if (editText.isFocusable()) {
            editText.setFocusable(false);
        }
        if (!item.name.equals(newName)) {
            // The conflict check uses java.io.File on the row path, looking for a sibling with the
            // new name in the same parent directory.
            final File file = new File(item.path);
            final File newFile = new File(file.getParentFile(), newName);
            if (newFile.exists()) { // check name conflict
                showRenameError(item, context.getText(R.string.dir_selection_rename_dir_name_exists));
                return false;
            } else {
                try {
                    item.file.rename(newName);
                    // The renamed row is replaced by a new collapsed row with the new name and
                    // path at the same index. Rows that were under the old row stay in the list.
                    items.remove(editingPosition);
                    insertItem(new NavItem(item.parent, newName, newFile.getPath(), item.depth, true, false, -1), editingPosition);
                } catch (Exception e) {
                    showRenameError(item, "");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true only when the name is unchanged. Otherwise it starts a background rename and
     * returns false, so the caller keeps editing active until onPostExecute.
     */
    protected boolean commitNewName(final NavItem item, final boolean save, final int nArg) {
        final String newName = editText.getText().toString();
        if (editText.isFocusable()) {
            editText.setFocusable(false);
        }
        // The row is flagged as loading so that a rebind shows the pending name in a disabled
        // field.
        if (!item.name.equals(newName)) {
            renamingItem = item;
            pendingName = newName;
            item.loading = true;
            notifyDataSetChanged();
            // run rename task in background
            new AsyncTask<Void, Void, CharSequence>() {
                // Set on the background thread and read in onPostExecute to build the replacement
                // row.
                FileItem file;

                @Override
                protected CharSequence doInBackground(Void... p1) {
                    CharSequence message = "";

                    NavItem parentItem = item.parent;
                    try {
                        // Lists the parent's children and returns the exists message if a sibling
                        // already has the new name. A failed listing is ignored and the rename is
                        // attempted anyway.
                        FileItem parentFile = parentItem.file != null ? parentItem.file : FileItem.fromPath(parentItem.path);
                        List<FileItem> siblings = parentFile.listChildren(true);
                        if (siblings != null) for (FileItem brother : siblings) {
                            if (newName.equals(brother.getName()))
                                return context.getText(R.string.dir_selection_rename_dir_name_exists);
                        }
                    } catch (Exception e) {
                    }

                    try {
                        file = item.file != null ? item.file : FileItem.fromPath(item.path);
                        file.rename(newName);
                        // null marks success. If rename throws, message stays an empty string,
                        // which onPostExecute shows as an error with an empty sub-message.
                        message = null;
                    } catch (Exception e) {
                    }

                    return message;
                }

                // Runs on the main thread. Either shows the error and rechecks the row, or
                // replaces the row at the current editingPosition and continues with the action
                // chosen by nArg.
                @Override
                protected void onPostExecute(CharSequence p1) {
                    item.loading = false;
                    // A non-null result is shown as the rename error, and the row is checked
                    // again for another try.
                    if (p1 != null) {
                        showRenameError(item, p1);
                        restoreChecked();
                    } else {
                        List<NavItem> items = NavigationAdapter2.this.items;
                        items.remove(editingPosition);
                        NavItem newItem = new NavItem(item.parent, newName, file.getFullPath(), item.depth, true, false, -1);
                        newItem.file = file;
                        items.add(editingPosition, newItem);
                        stopEditing(save);
                        renamingItem = null;
                        // Continues the action that was waiting for this rename, as listed in the
                        // comment on finishEditing.
                        switch (nArg) {
                            case 1:
                                handleItemClick();
                                break;
                            case 2:
                                try{
                                    openCheckedItem();
                                }catch (Exception e){
                                    if(e instanceof OperationException){
                                        ErrorHandler.showError(context,e);
                                    }
                                }

                                break;
                            // Assumes the context is a DirSelectionActivity and returns the
                            // renamed row's path to it.
                            case 3:
                                ((DirSelectionActivity) context).returnDirPath(newItem.path);
                                break;
                        }
                    }
                    renamingItem = null;
                    pendingName = "";
                }
            }.execute();
            return false;
        }
        return true;
    }

    /**
     * Stores editText in both branches, so isEditing becomes true even while a background rename
     * is pending.
     */
    protected void startEditing(EditText editText, NavItem item) {
        if (item.loading && renamingItem != null) { // recover from loading
            editText.setText(pendingName);
            editText.setEnabled(false);
        } else {
            editText.setEnabled(true);
            editText.setOnKeyListener(this);
            editText.setOnFocusChangeListener(this);
            listView.setOnScrollListener(this);
            editText.requestFocus();
            editText.setSelection(0, item.name.length());
            // The keyboard is requested 100 ms later through the handler, and only if editing is
            // still active by then.
            handler.sendEmptyMessageDelayed(MSG_SHOW_SOFTINPUT, 100);
        }
        this.editText = editText;
    }

    /**
     * Message codes for the handler below. They let background callers post list and UI updates to
     * the thread that built the adapter.
     */
    protected static final int MSG_FINISH_EDITING = 1;
    protected static final int MSG_SHOW_SOFTINPUT = 2;
    protected static final int MSG_NOTIFY_DATASET_CHANGED = 3;
    protected static final int MSG_SCROLL_TO_CHECKED = 4;
    protected static final int MSG_CHECK_POSITION = 5;
    protected static final int MSG_SHOW_ERROR = 6;
    /**
     * Bound to the constructing thread's Looper. scrollToChecked, checkItem and
     * notifyDataSetChanged post here when called from another thread.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH_EDITING:
                    finishEditing(false, 0);
                    break;
                case MSG_SHOW_SOFTINPUT:
                    if (isEditing()) {
                        DeviceUtils.showSoftInput(editText);
                    }
                    break;
                case MSG_NOTIFY_DATASET_CHANGED:
                    NavigationAdapter2.this.notifyDataSetChanged();
                    break;
                case MSG_SCROLL_TO_CHECKED:
                    scrollToChecked();
                    break;
                case MSG_CHECK_POSITION:
                    checkItem(msg.arg1);
                    break;
                case MSG_SHOW_ERROR:
                    // msg.obj is the exception caught in createLocalFolder. It is wrapped as a
                    // creation failure before being shown.
                    ShareException e = ShareException.fromThrowable((Exception) msg.obj, context.getString(R.string.error_create_fail), 3);
                    ErrorHandler.showError(context, e);
                    break;
            }
        }
    };

    /**
     * The group and section indices recorded by showPopupMenu. The alias callbacks read them again
     * when the dialog reports back.
     */
    protected int selectedGroup;
    protected int selectedChild;
    /**
     * The row whose popup is open. onItemSelected takes its section entry from this row.
     */
    protected int longPressedPosition;
    /**
     * The row view highlighted for a touch long press. It is cleared again when the popup is
     * dismissed.
     */
    protected View touchedView;


    /**
     * Hides the popup, then acts only on entries with hasSeparator set. Each action works on the
     * long-pressed row's section entry.
     */
    @Override
    public void onItemSelected(ListEntry result) {
        popupMenu.hide();
        if (result.hasSeparator) {
            final NavItem navItem = items.get(longPressedPosition);
            final SideBarItem item = navItem.collectionItem;
            // g and c are taken when the menu item is picked. The alias callbacks further down
            // read the fields again when the dialog finishes.
            final int g = selectedGroup;
            final int c = selectedChild;

            switch (result.getItemId()) {
                case R.id.set_alias:
                    // Saves the new label through SidebarManager and broadcasts a navigation
                    // refresh for this group and section.
                    new AliasDialog(context, item.label, new AliasDialog.OnAliasSetListener() {
                        @Override
                        public void onAliasSet(String label) {
                            item.label = label;
                            SidebarManager.getInstance().editItem(item);
                            LocalBroadcasts.sendNavigationRefresh(3, selectedGroup, selectedChild);
                        }
                    }).show();
                    break;
                case R.id.remove_collection:
                    fragment.moveCollectionItem(g, c);
                    break;
                case R.id.add_to_desktop: {
                    if (SpecialFolderFile.createDesktopLink(item.path)){
                        IntentHelper.sendRefreshBroadcast(context);
                    }
                    break;
                }
                case R.id.device_info: {
                    IntentHelper.openDeviceInfoSettings(context);
                    break;
                }
                case R.id.clean_recycle: {
                    new CleanConfirmDialog((MainActivity)context).show();
                    break;
                }
                // Cloud aliases are saved through SmbServerStore under the entry's path instead of
                // through SidebarManager.
                case R.id.set_cloud_alias:
                    new AliasDialog(context, item.label, new AliasDialog.OnAliasSetListener() {
                        @Override
                        public void onAliasSet(String label) {
                            item.label = label;
                            SmbServerStore.saveCloudAlias(context,item.path,item.label);
                            LocalBroadcasts.sendNavigationRefresh(3, selectedGroup, selectedChild);
                        }
                    }).show();
                    break;
                case R.id.logout:{
                    String accountId = CloudFile.getAccountIdFromUri(item.path);
                    if(!TextUtils.isEmpty(accountId)){
                        CloudAccountFile.logout(accountId,context);
                    }
                    break;
                }
                case R.id.remove_net:
                    fragment.removeCollectionItem(c);
                    break;
                case R.id.open_in_new_window: {
                    IntentHelper.openMainActivityWithUri(context, Uri.parse(navItem.path));
                    break;
                }

            }
        }
    }

    /**
     * Creates a folder inside the checked row. It refuses with a toast while a creation or SMB
     * rename is pending, or while the row's children are still loading.
     */
    public void openCheckedItem() throws OperationException {
        if (creatingDir) {
            Toast.makeText(context, R.string.dir_selection_error_wait_creating_smb_dir_name, Toast.LENGTH_SHORT).show();
        } else if(renamingItem!=null){
            Toast.makeText(context, R.string.dir_selection_error_wait_commiting_smb_dir_name, Toast.LENGTH_SHORT).show();
        } else {
            // Without a valid checked row, a toast asks the user to pick a folder first.
            final int p = listView.getCheckedItemPosition();
            if (p >= 0 && p < items.size()) {
                NavItem item = items.get(p);
                if (!item.expanded) {
                    expandItem(item, listView.getCheckedItemPosition()); // 这里不可以用toggleItem，否则如果按回车展开了就会马上折叠走
                }
                // The first child is looked up only after the possible expansion. A loading row
                // directly under the item means its listing has not arrived yet.
                NavItem firstChild = p + 1 < items.size() ? items.get(p + 1) : null;
                if (item.isPlaceholder() || (firstChild != null && firstChild.parent == item && firstChild.isPlaceholder())) { // 保证文件夹选择模式下的自动创建功能不会逃逸掉正在加载该路径导航子项这一步骤
                    Toast.makeText(context, R.string.dir_selection_error_wait_loading_smb_dir_name, Toast.LENGTH_SHORT).show();
                } else {
                    // While editing, a pending SMB rename makes finishEditing return false.
                    // Creation is then skipped here and re-run by onPostExecute with nArg 2.
                    if (!isEditing() || finishEditing(true, 2)) {
                        if (item != null && item.selectable) {
                            // SMB rows create their folder in the background through createFolder.
                            // Local rows go through the storage check and then create
                            // synchronously.
                            if (item.isSmb()) {
                                createFolder(item, p);
                            } else {
                                // 如果是拷贝文件到外置存储，判断外置存储是否可写
                                if (item.file instanceof ProxyLocalFile) {
                                    if (StorageVolumes.isInExternalStorage(item.file.getFullPath())
                                            && !(((ProxyLocalFile) item.file).isSdCardWritable())) {
                                        // The file is saved before throwing, so the caller can
                                        // retrieve which location was not writable.
                                        setCurrentFile(item.file);
                                        throw new OperationException("");
                                    }
                                }
                                createLocalFolder(item, p);
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(context, R.string.dir_selection_error_select_dir_first, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates a "new folder" child with a non-conflicting name, then on the UI thread inserts it
     * as the editing, checked row. Returns false when permission or creation fails. It can run on
     * a background thread when called from createFolder.
     */
    protected boolean createLocalFolder(final NavItem item, final int position) {
        FileItem rootFile;
        if (item.file != null) {
            rootFile = item.file;
        } else {
            rootFile = FileItem.fromPath(item.path);
        }
        // Nothing is created when FileTaskLauncher reports no write permission for the parent.
        if (!FileTaskLauncher.checkWritePermission(context, rootFile)) {
            return false;
        }
        final boolean isSmb = item.isSmb();
        // Local rows are expanded first, so that the new row lands among the listed children. SMB
        // rows were expanded earlier by createFolder.
        if (!isSmb && !item.expanded) {
            expandItem(item, position);
        }

        String name = context.getString(R.string.new_folder_name);
        try {
            String path;
            if (item.file != null) {
                path = item.file.getFullPath();
            } else {
                path = item.path;
            }
            // Adds a separator unless the path already ends with one. For example, "/sdcard" and
            // "/sdcard/" both become "/sdcard/" followed by the folder name.
            path = path.endsWith(File.separator) ? path + name : path + File.separator + name;
            final String newPath = FileUtils.getNonConflictingName(path);
            final FileItem newFile = FileItem.resolveChild(rootFile, newPath);
            newFile.create();
            // The row update is posted only when the context is an Activity. The folder is still
            // created and true returned when it is not.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The default insert point is directly under the parent row.
                        int insertPos = position + 1;
                        List<NavItem> items = NavigationAdapter2.this.items;
                        // If rows moved while creation ran, the parent is found again. The update
                        // is dropped if the parent is gone or was collapsed.
                        if (items.get(position) != item) {
                            insertPos = items.indexOf(item);
                            if (insertPos < 0 || !item.expanded) {
                                return;
                            } else {
                                insertPos++;
                            }
                        }
                        // For SMB, a row at the insert point is removed only when it belongs to
                        // this parent and reports isEditable.
                        if (isSmb) {
                            final NavItem placeholder = items.get(insertPos);
                            if (placeholder.parent == item && placeholder.isEditable()) {
                                NavigationAdapter2.this.items.remove(insertPos);
                            }
                        }

                        // Only SMB rows keep the created FileItem. Local rows use the path-derived
                        // file made in the constructor.
                        NavItem newItem = new NavItem(item, newFile.getName(), newFile.getFullPath(), item.depth + 1, true, false, -1);
                        if (isSmb) {
                            newItem.file = newFile;
                        }
                        insertItem(newItem, insertPos);
                        // Making the new row the editing row means the next getView call opens its
                        // name for renaming right away.
                        NavigationAdapter2.this.editingPosition = insertPos;
                        NavigationAdapter2.this.checkItem(insertPos);
                        NavigationAdapter2.this.notifyDataSetChanged();
                        NavigationAdapter2.this.scrollToChecked();
                    }
                });
            }
            return true;
        } catch (Exception e) {
            // The exception is posted to the handler so the error dialog appears on the handler's
            // thread even when creation ran in the background.
            handler.sendMessage(Message.obtain(handler, MSG_SHOW_ERROR, e));
            return false;
        }
    }

    /**
     * Drops any pending scroll request first, so repeated calls collapse into one. Off the main
     * thread it posts itself instead.
     */
    protected void scrollToChecked() {
        handler.removeMessages(MSG_SCROLL_TO_CHECKED);
        if (isMainThread()) {
            ListView list = listView;
            int checked = list.getCheckedItemPosition();
            int first = list.getFirstVisiblePosition();
            int last = list.getLastVisiblePosition();
            // Scrolls when the checked row is the last visible one, or when (checked − first) /
            // (last − checked) in integer math exceeds 3. Example: first 0, last 10, checked 9
            // gives 9 and scrolls; checked 5 gives 1 and does not.
            if (last == checked || (checked - first) / (last - checked) > 3) {
                listView.smoothScrollToPositionFromTop(checked, list.getHeight() / 5);
            }
        } else {
            handler.sendEmptyMessage(MSG_SCROLL_TO_CHECKED);
        }
    }

    /**
     * Like scrollToChecked, it cancels earlier pending requests and posts the position in arg1
     * when called off the main thread.
     */
    protected void checkItem(int p) {
        handler.removeMessages(MSG_CHECK_POSITION);
        if (isMainThread()) {
            listView.setItemChecked(p, true);
        } else {
            handler.sendMessage(Message.obtain(handler, MSG_CHECK_POSITION, p, 0));
        }
    }

    /**
     * True only on the main thread, compared by Looper identity.
     */
    protected boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs after a listing arrives. If a creation was waiting for this row to expand and the row
     * is still expanded, the creation is retried; otherwise creatingDir is cleared.
     */
    protected void finishCreatingDir() {
        if (creatingItem != null && creatingItem.expanded) {
            NavItem item = creatingItem;
            creatingItem = null;
            createFolder(item, items.indexOf(item));
        } else {
            creatingDir = false;
        }
    }

    /**
     * Folder creation for SMB rows. It uses creatingItem as a one-at-a-time guard and defers
     * creation until the row's children have loaded.
     */
    protected void createFolder(final NavItem item, final int position) {
        // Only a creation still waiting for its expansion sets creatingItem, so only that case
        // blocks a second request.
        if (creatingItem != null) {
            String text = context.getString(R.string.smb_dir_being_created);
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            return;
        }
        creatingDir = true;
        // Unexpanded rows are recorded and expanded. The listing callback's finishCreatingDir then
        // calls this method again with the row already expanded.
        if (!item.expanded) {
            creatingItem = item;
            expandItem(item, position);
        } else {
            // A loading row with the creating label is inserted directly under the target while
            // the background task runs.
            final NavItem newItem = new NavItem(item, context.getString(R.string.dir_selection_creating_smb_dir), item.path, item.depth + 1, false, false, -1);
            newItem.loading = true;
            insertItem(newItem, position + 1);
            notifyDataSetChanged();
            // createLocalFolder runs on the background thread. It inserts the new row through
            // runOnUiThread, and onCreated collapses the target only if creation failed.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... p) {
                    return createInBackground(p);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    onCreated(result);
                }

                protected Boolean createInBackground(Void... p) {
                    return createLocalFolder(item, position);
                }

                // On failure the target is collapsed, which removes the loading row and any
                // partial children. creatingDir is cleared either way.
                protected void onCreated(Boolean result) {
                    if (!result) {
                        collapseItem(item, items.indexOf(item));
                    }
                    creatingDir = false;
                }
            }.execute();
        }

    }

    /**
     * Listing results from the file task. Unless ignored, they update every expanded row for
     * startPath, then resume any creation that was waiting.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onListLoaded(final FileItem target, final String startPath, final List<FileItem> files, final FileItem root) {
        if (shouldIgnoreUpdates()) {
            return;
        }
        updateNodeFiles(0, target, startPath, files);
        finishCreatingDir();
    }

    /**
     * A credentials dialog opens only when a row for that path exists and is still expanded, so a
     * row the user has closed stays quiet.
     */
    @Override
    public void onAuthRequired(String path) {
        if (shouldIgnoreUpdates()) {
            return;
        }
        final NavItem item = findItemByPath(path);
        if(item != null && item.expanded) {
            new ConnectDialog(context, this, null, path).show();
        }
    }

    @Override
    public void onRefreshDone(boolean refresh) {

    }

    /**
     * On a non-null root the children are listed here, on the calling thread. Any failure, or a
     * null root, collapses the matching rows and shows a load-failure toast.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onFileAction(NetworkFile root, boolean refresh, String startPath) {
        if (shouldIgnoreUpdates()) {
            return;
        }
        // A successful listing returns early, so the failure handling below only runs when listing
        // threw or root was null.
        if (root != null) {
            try {
                updateNodeFiles(0, root, startPath, root.listChildren(false));
                finishCreatingDir();
                return;
            } catch (Exception ignored) {
            }
        }
        clearLoadingFlag(0, startPath);
        Toast.makeText(context, context.getString(R.string.load_smb_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * A deleted or renamed path is collapsed wherever it is expanded in the list.
     */
    @Override
    public void onPathDeleted(String path) {
        if (shouldIgnoreUpdates()) {
            return;
        }
        clearLoadingFlag(0, path);
    }

    @Override
    public void onPathRenamed(String path) {
        if (shouldIgnoreUpdates()) {
            return;
        }
        clearLoadingFlag(0, path);
    }

    /**
     * Handles every expanded row whose path equals startPath, because the same folder can appear
     * under several sections. After each processed match it recurses from the next index. The last
     * step redraws and scrolls.
     */
    protected void updateNodeFiles(int startIndex, FileItem target, String startPath, List<FileItem> files) {
        List<NavItem> items = this.items;
        final int size = items.size();
        for (; startIndex < size; startIndex++) {
            final NavItem item = items.get(startIndex);
            // Rows that are not expanded are skipped. A row the user collapsed while loading keeps
            // no children.
            if (item.path.equals(startPath) && item.expanded) {
                item.file = target; // 可能刚开始并未获取到文件信息
                // Children are replaced only when the first child is this row's placeholder.
                // Otherwise the row only gets the new file object.
                NavItem firstChild = items.get(startIndex + 1);
                if (firstChild.parent == item && firstChild.isPlaceholder()) {
                    removeChildren(item, startIndex);
                    addFileNodes(files, item, startIndex, foldersOnly);
                    break;
                }
            }
        }
        // The recursion continues only if a match stopped the loop before the last row. When the
        // loop ran to the end, the final redraw happens here.
        if (startIndex < size - 1) {
            updateNodeFiles(startIndex + 1, target, startPath, files);
        } else {
            notifyDataSetChanged();
            scrollToChecked();

        }
    }

    /**
     * Collapses every expanded row with the given path, recursing after each match. At the end it
     * clears both creation flags so that a failed load does not block later creations.
     */
    protected void clearLoadingFlag(int startIndex, String startPath) {
        List<NavItem> items = this.items;
        final int size = items.size();
        for (; startIndex < size; startIndex++) {
            final NavItem item = items.get(startIndex);
            if (item.path.equals(startPath) && item.expanded) {
                item.expanded = false;
                removeChildren(item, startIndex);
                break;
            }
        }
        if (startIndex < size - 1) {
            clearLoadingFlag(startIndex + 1, startPath);
        } else {
            creatingItem = null;
            creatingDir = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Cancels any queued redraw and notifies directly on the main thread. Called from elsewhere,
     * it posts a single message, so bursts of changes result in one redraw.
     */
    @Override
    public void notifyDataSetChanged() {
        handler.removeMessages(MSG_NOTIFY_DATASET_CHANGED);
        if (isMainThread()) {
            super.notifyDataSetChanged();
        } else {
            handler.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
        }
    }

    /**
     * Set by openCheckedItem just before it throws for non-writable external storage.
     */
    public void setCurrentFile(FileItem file) {
        this.currentFile = file;
    }

    protected FileItem currentFile;

    /**
     * Both parts are needed. editingPosition can be set before getView has created the EditText.
     */
    protected boolean isEditing() {
        return editingPosition >= 0 && editText != null;
    }

    public NavItem getCheckedItem() {
        return checkedItem;
    }

    public SideBarItem getCheckedCollectionItem() {
        return checkedItem != null ? checkedItem.collectionItem : null;
    }

    /**
     * Handles a touch on the expand icon of a selectable non-group row by toggling it. The hit
     * area is widened to 50 px left and 10 px right of the icon, and y is ignored.
     */
    public boolean onTouchIcon(CellInfo cellInfo, float x, float y) {
        NavItem navItem = (NavItem) getItem(cellInfo.position);
        if (navItem != null && navItem.depth != 0 && navItem.selectable) {
            ImageView iconStub = (ImageView) cellInfo.view.findViewById(R.id.icon_stub);
            if (iconStub == null) {
                return false;
            }
            Rect hitRect = new Rect();
            iconStub.getHitRect(hitRect);
            // Example: an icon spanning 40–64 px accepts touches with x strictly between −10 and
            // 74.
            if (x > hitRect.left - 50 && x < hitRect.right + 10) {
                toggleItem(navItem, cellInfo.position);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Single clicks on section or folder rows open them. A second click on an equal row within 500
     * ms toggles it instead. Group rows toggle on every click.
     */
    protected void handleItemClick() {
        final int p = listView.getCheckedItemPosition();
        final NavItem item = (NavItem) getItem(p);
        // The previous click time shifts before the new one is read, so the difference is always
        // the gap between the last two clicks.
        previousClickTime = clickTime;
        clickTime = System.currentTimeMillis();
        if (item.depth != 0) {
            checkedItem = item;
            // Example: clicks at 1000 ms and 1300 ms on the same row differ by 300, which is under
            // 500, so the row toggles.
            if (lastClickedItem != null && item.equals(lastClickedItem) && clickTime - previousClickTime < 500) {
                toggleItem(item, p);
                previousClickTime = 0;
            } else {
                fragment.openNavItem(item);
                notifyDataSetChanged();
            }
        } else { // 直接切换折叠
            // Group headers have no content to open, so a click only expands or collapses them.
            toggleItem(item, p);
        }
        lastClickedItem = item;
    }

    /**
     * Ignores null rows, negative positions and non-selectable rows. This keeps non-local section
     * rows from expanding through clicks or icon touches.
     */
    protected void toggleItem(NavItem item, int position) {
        if (item == null || position < 0 || !item.selectable) return;
        if (item.expanded) { // 折叠
            collapseItem(item, position);
        } else {
            expandItem(item, position);
        }
        // Inserting or removing rows moves the checked row's index, so the check is re-applied at
        // its new position.
        checkSelected();
    }

    /**
     * Finds checkedItem's current index by equals and checks that position.
     */
    protected void checkSelected() {
        int p = items.indexOf(checkedItem);
        listView.setItemChecked(p, true);
    }

    /**
     * Expands a selectable, collapsed row that is currently in the list. Otherwise it does
     * nothing.
     */
    public void expandIfNeeded(NavItem item) {
        if (item == null || !item.selectable || item.expanded) {
            return;
        }
        int index = items.indexOf(item);
        if (index >= 0) {
            expandItem(item, index);
        }
    }

    /**
     * Group rows get no menu. The long press is always consumed, so it never turns into a click.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        NavItem item = (NavItem) getItem(position);
        if (item.depth != 0) { // 分组不支持任何操作
            // The highlight is applied only in touch mode. clearTouchedView removes it when the
            // popup is dismissed.
            if (view.isInTouchMode()) {
                view.setSelected(true);
                touchedView = view;
            }
            Object tag = view.getTag();
            if (tag != null && tag instanceof ViewHolder) {
                showPopupMenu(((ViewHolder) tag).nameView, position, listView.downX, listView.downY);
            } else {
                showPopupMenu(view, position, listView.downX, listView.downY);
            }
        }
        // Returning true marks the long press as handled for every row, groups included.
        return true;
    }

    /**
     * Only clears the highlight while the view is still in touch mode. Otherwise touchedView stays
     * set.
     */
    private void clearTouchedView() {
        if (touchedView != null && touchedView.isInTouchMode()) {
            touchedView.setSelected(false);
            touchedView = null;
        }
    }

    /**
     * Builds the popup from the section entry of the pressed row, so a folder row shows its
     * section's menu. Rows without an entry get no popup.
     */
    public void showPopupMenu(View anchor, int position, float downX, float downY) {
        Point point = getGroupChildPosition(position);
        // 获取配置数据
        NavItem navItem = items.get(position);
        SideBarItem item = navItem.collectionItem;
        // The group and child indices are stored before the menu opens, because onItemSelected and
        // the alias callbacks need them later.
        if (item != null) {
            longPressedPosition = position;
            selectedGroup = point.x;
            selectedChild = point.y;

            // 菜单项
            popupMenu.clearItems();
            popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    clearTouchedView();
                }
            });
            boolean enabled = DeviceUtils.isPluginEnabled();
            // Section-specific entries are added only for connected == false section rows. The
            // choice then depends on the group index (0, 1 or other), the cloud prefix and the
            // recycle path.
            if (navItem.depth == 1 && navItem.collectionItem != null && !item.connected) { // not connected
                // Cloud entries are offered only for group index 2 combined with the cloud path
                // prefix. Other group-2 sections fall through to the recycle and group checks.
                if (point.x == 2 && item.path.startsWith("360cloudfile://")) { // cloud
                    popupMenu.addItem(new ListEntry(R.id.set_cloud_alias, R.string.set_alias, false, false, true));
                    popupMenu.addItem(new ListEntry(R.id.logout, R.string.logout, false, enabled, true));
                } else {
                    // The recycle path gets desktop-link and clean entries whatever its group
                    // index. Clean depends on FileUtils.hasFilesInRoot.
                    if(item.path.equals(AppSettings.recyclePath)){
                        //回收站
                        boolean cleanEnable = FileUtils.hasFilesInRoot();
                        popupMenu.addItem(new ListEntry(R.id.add_to_desktop, R.string.add_to_desktop, false, false, !SpecialFolderFile.symbolicExists(item.path)));
                        popupMenu.addItem(new ListEntry(R.id.clean_recycle, R.string.clean_recycle, false, enabled, cleanEnable));
                    }else {
                        if (point.x == 0) { // 已收藏
                            popupMenu.addItem(new ListEntry(R.id.set_alias, R.string.set_alias, false, false, !AppSettings.allKnownPaths.contains(item.path)));
                            popupMenu.addItem(new ListEntry(R.id.remove_collection, R.string.remove_collection, false, enabled, item.visible));
                        } else if (point.x == 1) { // 我的设备
                            popupMenu.addItem(new ListEntry(R.id.add_to_desktop, R.string.add_to_desktop, false, false, !SpecialFolderFile.symbolicExists(item.path)));
                            popupMenu.addItem(new ListEntry(R.id.device_info, R.string.device_info, false, enabled, true));
                        } else { // 网络
                            popupMenu.addItem(new ListEntry(R.id.set_alias, R.string.set_alias, false, false, true));
                            popupMenu.addItem(new ListEntry(R.id.remove_net, R.string.remove_net, false, enabled, true));
                        }
                    }
                }
            }
            // When plugins are enabled, the new-window entry is added for every row with an entry,
            // including folder rows.
            if(enabled){
                popupMenu.addItem(new ListEntry(R.id.open_in_new_window,R.string.open_in_new_window));
            }

            // If no entries were added, nothing is shown and the highlight is cleared at once.
            if (popupMenu.getItemCount() <= 0) {
                clearTouchedView();
            }else {
                // With a recorded touch, the popup appears at the list's downX/downY. Otherwise,
                // for example after a key long press, it is placed below the anchor view.
                popupMenu.showBelowDefault();
                // 展示
                if (downX > 0) {
                    popupMenu.showAtPosition(listView, (int) listView.downX, (int) listView.downY);
                } else {
                    popupMenu.showBelow(anchor);
                }
            }
        }
    }

    /**
     * Returns (group index, section index) for a row. Folder rows inherit their section's numbers,
     * and a group row has section −1. A position outside the list returns (0, 0).
     */
    public Point getGroupChildPosition(int position) {
        int pos = -1;
        Point point = new Point(0, 0);
        int g = -1;
        int c = -1;
        // Example: for rows [G,S,F,S,G,S], position 3 gives (0,1), position 2 gives (0,0) and
        // position 5 gives (1,0).
        for (NavItem navItem : items) {
            if (navItem.depth == 0) {
                g++;
                c = -1;
            } else if (navItem.depth == 1) {
                c++;
            }
            pos++;
            if (pos == position) {
                point.x = g;
                point.y = c;
                break;
            }
        }
        return point;
    }

    // 在分组g中插入第c个分区
    public void selectByGroupChild(int g, int c) {
        // Inserts section c of group g from the config at its display index and keeps the check on
        // the same row. Example: for [G,S,S,G,S], g=0, c=1 inserts at index 2.
        if (items != null) {
            int p = -1; // index
            int gg = -1; // group count
            int cg = -1; // child count
            NavItem pParent = null; // group of the new item
            // The walk stops at the first row of group g+1, inserting before it, or at the
            // existing c-th section of group g, inserting before that section.
            for (NavItem item : items) {
                p++;
                if (item.depth == 0) { // group
                    gg++;
                    if (gg > g) {
                        break;
                    }
                    cg = -1;
                    pParent = item;
                } else if (item.depth == 1 && gg == g) {
                    cg++;
                    if (cg >= c) {
                        break;
                    }
                }
            }
            // Run to the end without a break: the new section goes after the last group's rows.
            if (gg <= g && cg < c) p++;
            // The check index is read before and after the insert, so the check can follow
            // checkedItem when rows shift.
            final int pos = items.indexOf(checkedItem);
            addChild(pParent, SidebarManager.getInstance().getItemAt(g, c), p);
            int s = items.indexOf(checkedItem);
            if (s != pos)
                checkItem(s);
            notifyDataSetChanged();
        }
    }

    // 返回pos处或其上方同组内最近的分区，找不到返回0
    protected int findGroupHeader(int pos) {
        // Returns 0 for positions outside the list. A section row returns its own position.
        if (pos < 0 || pos > items.size() - 1) return 0;
        NavItem item = items.get(pos);
        if (!(item.depth == 1)) {
            // Walks up until a section (returned) or a group row (stop). Index 0 is never
            // examined, and the result falls back to 0.
            while (--pos > 0) {
                if (items.get(pos).depth == 1)
                    return pos;
                else if (items.get(pos).depth == 0) {
                    break;
                }
            }
            pos = 0;
        }
        return pos;
    }

    /**
     * Removes the section at (g, c) and its subtree. If the checked row went with it, the nearest
     * section above the gap in the same group is selected and opened.
     */
    public void removeByGroupChild(int g, int c) {
        NavItem item = findItemAt(g, c);
        if (item != null) {
            // The index is captured before removal so that a shifted checked row can be told apart
            // from a removed one.
            int s = items.indexOf(checkedItem);
            int p = items.indexOf(item);
            removeItem(item, p);
            if (s >= 0) {
                // After removal, p points at the row that followed the removed subtree.
                // findGroupHeader(p) therefore starts there and walks upward.
                int checked = items.indexOf(checkedItem);
                if (checked < 0) {
                    selectPosition(findGroupHeader(p));
                } else if (checked != s) {
                    checkItem(checked);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Redraws only when the section's label actually changed. The current path is reloaded only if
     * the checked row belongs to that section.
     */
    public void refreshByGroupChild(int g, int c) {
        NavItem item = findItemAt(g, c);
        if (item != null && item.syncAliasName()) {
            notifyDataSetChanged();
            // A checkedItem missing from the list gives index −1, which getGroupChildPosition maps
            // to (0, 0).
            Point point = getGroupChildPosition(items.indexOf(checkedItem));
            if (point.x == g && point.y == c) {
                fragment.reloadCurrentPath();
            }
        }
    }

    /**
     * A detached chain of fake group, first local section and device root. It is built once and
     * never inserted into items.
     */
    protected NavItem localRootItem;

    public NavItem getLocalRootItem() {
        if (localRootItem == null) {
            NavItem group = new NavItem(null, context.getString(R.string.local), "", 0, true, true, -1); // fake group
            SideBarItem collectionItem = SidebarManager.getInstance().getFirstLocalItem();
            NavItem parent = new NavItem(group, collectionItem.label, collectionItem.path, 1, true, false, collectionItem.iconRes);
            parent.bindCollectionItem(collectionItem);
            FileItem root = new MyDevice();
            // The device root is a depth-2 child of the first local section, so it takes that
            // section's collectionItem through the constructor.
            localRootItem = new NavItem(parent, root.getName(), root.getFullPath(), 2, true, false, -1);
        }
        return localRootItem;
    }

    /**
     * Looks a section row up by group index and section index. Returns null when group g ends
     * before section c, or when no such group exists.
     */
    public NavItem findItemAt(int g, int c) { // From group position(g) and child count(c)
        NavItem item = null;
        int gg = -1;
        int cg = -1;
        for (NavItem run : items) {
            if (run.depth == 0) {
                gg++;
                // Passing group g means the section was not found, so the result is reset to null
                // before stopping.
                if (gg > g) {
                    item = null;
                    break;
                }
                cg = -1;
            } else if (run.depth == 1) {
                cg++;
                if (gg == g) {
                    if (cg == c) {
                        item = run;
                        break;
                    }
                }
            }
        }
        return item;
    }

    /**
     * Returns the g-th group row counting from 0, or null if there are fewer groups.
     */
    public NavItem findGroupItem(int g){
        int gg = -1;
        for (NavItem run : items) {
            if (run.depth == 0 && ++gg == g) {
                return run;
            }
        }
        return null;
    }


    /**
     * A missing section gives null, and selectItem then finds no index and does nothing.
     */
    public void selectGroupChild(int g, int c){
        selectItem(findItemAt(g,c));
    }

    /**
     * Checks the row without opening it or scrolling. checkedItem is updated even when the row is
     * not in the list.
     */
    public void setSelectedItem(NavItem item) {
        if(item != null){
            checkedItem = item;
            int position = items.indexOf(checkedItem);
            if(position>=0){
                listView.setItemChecked(position,true);
            }
        }
    }

    /**
     * If the item is not in the list, falls back to the list row of the same sidebar entry,
     * located through SidebarManager. It returns early when that entry cannot be found.
     */
    public void selectItemAndScroll(NavItem item) {
        if(item != null) {
            checkedItem = item;
            int position = items.indexOf(checkedItem);
            if (position >= 0) {
                listView.setItemChecked(position,true);
            }else{
                SideBarItem sideBarItem = item.collectionItem;
                if(sideBarItem == null){
                    return;
                }
                // The located group and section indices are resolved back to a list row through
                // findItemAt.
                Point point = SidebarManager.getInstance().locate(sideBarItem);
                if(point.x < 0){ // not in left side bar
                    return;
                }
                item = findItemAt(point.x,point.y);
                if(item == null){
                    return;
                }
                position = items.indexOf(item);
                if(position >= 0) {
                    checkedItem = item;
                    listView.setItemChecked(position,true);
                }
            }
            // position can still be −1 here, and scrollToPosition ignores anything below 1.
            scrollToPosition(position);

        }
    }

    /**
     * Scrolls only when the row is at or beyond either visible edge. Example: with 3–12 visible,
     * rows 3 and 12 scroll and row 5 does not. Position 0 never scrolls.
     */
    public void scrollToPosition(int position) {
        if(position > 0 ){
            if(position <= listView.getFirstVisiblePosition() || position >= listView.getLastVisiblePosition()){
                listView.smoothScrollToPosition(position);
            }
        }
    }

    /**
     * Returns a new list without cloud, smb and "#2" entries. The input list is not modified.
     */
    protected List<SideBarItem> filterOutVirtual(List<SideBarItem> items){
        List<SideBarItem> ret = new ArrayList<>();
            for (SideBarItem item : items){
                if(item.path.startsWith("360cloudfile://") || item.path.startsWith("smb://") || item.path.equals("#2") ){
                    continue;
                }
                ret.add(item);
            }
            return ret;
    }

    /**
     * Shows the rename failure with errorMessage as the sub-text. While the dialog is up,
     * finishEditing does nothing. Dismissing it restores the old name for another try.
     */
    protected void showRenameError(final NavItem item, CharSequence errorMessage) {
        final String errorTitle = context.getString(R.string.error);
        final Dialog errorDialog = DialogUtils.createDialogWithLayoutAndTitle(context, R.layout.dialog_error, errorTitle);

        final View layout = errorDialog.getWindow().getDecorView();

        TextView message = (TextView) layout.findViewById(R.id.dialog_error_msg);
        message.setText(context.getText(R.string.dir_selection_rename_dir_failed));

        TextView sub = (TextView) layout.findViewById(R.id.dialog_error_sub_msg);
        sub.setText(errorMessage);

        ImageView erroIcon = (ImageView) layout.findViewById(R.id.dialog_error_icon);
        erroIcon.setImageResource(R.drawable.ligm_wrong);

        final TextView button = (TextView) layout.findViewById(R.id.dialog_error_button);
        button.setText(R.string.confirm);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        button.requestFocus();
        // The dismiss handler uses editText, so the editing row must still be active when the
        // dialog closes.
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // If the editing row is at or outside a visible edge, the list jumps to the row
                // just above it, which brings it back into view.
                if (listView.getFirstVisiblePosition() >= editingPosition || listView.getLastVisiblePosition() <= editingPosition) {
                    listView.setSelection(editingPosition - 1);
                }
                // The field goes back to the row's current name and is fully selected, so the user
                // can type a replacement straight away.
                editText.setText(item.name);
                editText.requestFocus();
                editText.setSelection(0, item.name.length());
                DeviceUtils.showSoftInput(editText);
                NavigationAdapter2.this.dialog = null;
            }
        });

        errorDialog.show();
        dialog = errorDialog;
    }

    /**
     * Returns the first row whose path matches exactly, or null. Later rows with the same path are
     * not considered.
     */
    protected NavItem findItemByPath(String path){
        for(NavItem item : items){
            if(item.path.equals(path)){
                return item;
            }
        }
        return null;
    }


    /**
     * startEditing registers this listener, but focus changes on the rename field trigger no
     * action here.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }


}
