/*
 * Binds file items to grid cells that show an icon, a shortened name on a white shadowed label,
 * and a selection radio button. Each getView call picks the icon source: an image thumbnail, a
 * cached or asynchronously loaded app icon, or the item's own resource. It then restyles the cell
 * from the shared selection state in listState, switches the pending item into inline rename, and
 * registers the cell as a drop target. A list holding only a PlaceholderFile counts as empty: it
 * renders as a blank Space, and addItem removes it before appending real items.
 */
package com.melsavio.filemanager.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.melsavio.filemanager.callback.ClipboardActions;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.cache.AppIconCache;
import com.melsavio.filemanager.core.ComputerRootFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.PlaceholderFile;
import com.melsavio.filemanager.core.ShortcutFile;
import com.melsavio.filemanager.core.SpecialFolderFile;
import com.melsavio.filemanager.core.SymbolicFile;
import com.melsavio.filemanager.drag.FileDropListener;
import com.melsavio.filemanager.fragments.SelectionHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.thumbnail.ThumbnailCache;
import com.melsavio.filemanager.util.CalendarIconUtils;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.views.PEditTextName;

public class ContentGridAdapter extends FileListAdapter {
    /**
     * Caches the cell's child views on the inflated layout's tag, so recycled cells skip
     * findViewById.
     */
    public class ContentGridHolder {
        public ImageView icon;
        public LinearLayout iconLayout;
        public TextView nameText;
        public EditText editName;
        public RelativeLayout container;
        public boolean draggable;
        public String path;
        public RadioButton checkBox;
    }

    /**
     * Reset on every getView call; true only after getView has bound the pending item in rename
     * mode.
     */
    protected boolean editing;

    public ContentGridAdapter(Context context, ClipboardActions clipboardActions,
                              PathNavigator navigator, ViewGroup container, SelectionHelper selectionHelper) {
        super(context, clipboardActions, navigator, container, selectionHelper);
        editing = false;
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        // Out-of-range positions and the lone placeholder both get an empty Space, so the grid
        // draws nothing for them.
        if (!isValidPosition(position)) {
            return new Space(context);
        }
        if (listState.items.size() == 1 && listState.items.get(0) instanceof PlaceholderFile) {
            return new Space(context);
        } else {
            final FileItem node = (FileItem) getItem(position);

            final ContentGridHolder holder;

            // A Space returned above, or any view without a grid holder tag, cannot be rebound, so
            // a fresh cell is inflated instead.
            if (convertView == null || convertView instanceof Space
                    || !(convertView.getTag() instanceof ContentGridHolder)) {
                convertView = inflater.inflate(R.layout.content_grid_item, container, false);
                holder = new ContentGridHolder();
                holder.icon = ((ImageView)
                        convertView.findViewById(R.id.icon_img));
                holder.iconLayout = (LinearLayout) convertView.findViewById(
                        R.id.icon_img_root);
                holder.nameText = ((TextView)
                        convertView.findViewById(R.id.name_text));
                holder.editName = (EditText) convertView.findViewById(R.id.file_name_edit);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
                holder.checkBox = (RadioButton) convertView.findViewById(R.id.is_select_rb);
                holder.path = node.getFullPath();
                convertView.setTag(holder);
            } else {
                holder = (ContentGridHolder) convertView.getTag();
            }

            String fileName = node.getName();
            holder.nameText.setText(DeviceUtils.ellipsizeFileName(context, holder.nameText.getPaint(), fileName));
            holder.nameText.setTextColor(context.getResources().getColor(R.color.color_white_bg));
            holder.nameText.setShadowLayer(2f, 1f, 1f, context.getResources().getColor(R.color.color_alpha_black2));
            // Image files take their icon from the thumbnail cache. The path is set as the icon's
            // tag before the load is requested, and the item's icon resource is passed along with
            // it.
            if (node.getSubtitle().equals(ResourceUtils.getStringRes(R.string.IMAGE))) {
                String fullPath = node.getFullPath();
                holder.icon.setTag(fullPath);
                ThumbnailCache.getInstance(context).displayResource(context, fullPath,
                        holder.icon, node.getIconRes());
            } else if (node.isExpanded() && (node instanceof ShortcutFile)) {
                String nodePath = node.getName();
                if (node instanceof ShortcutFile) {
                    nodePath = ((ShortcutFile) node).getPath();
                }
                if (AppIconCache.iconCache.containsKey(nodePath)) {
                    // The calendar package gets today's dated icon instead of its cached one; in
                    // both branches the cached label replaces the file name.
                    if (nodePath.equals(CalendarIconUtils.calendarPackage)) {
                        holder.icon.setImageDrawable(ContextCompat.getDrawable(context, CalendarIconUtils.getTodayIconResId()));
                    } else {
                        holder.icon.setImageDrawable(AppIconCache.iconCache.get(nodePath).icon);
                    }
                    holder.nameText.setText(AppIconCache.iconCache.get(nodePath).label);
                } else {
                    // Not cached yet: both views are tagged with the path, an async load is
                    // started for them, and the item's own icon shows in the meantime.
                    holder.icon.setTag(nodePath);
                    holder.nameText.setTag(nodePath);
                    AppIconCache.loadApkIconAsync(context, nodePath, holder.icon, holder.nameText);
                    holder.icon.setImageResource(node.getIconRes());
                }
            } else {
                holder.icon.setImageResource(node.getIconRes());
            }
            holder.draggable = node.isDirectory();
            holder.container.setBackgroundResource(R.drawable.selector_desktop_item_bg);
            (holder.nameText).setVisibility(View.VISIBLE);
            holder.editName.setVisibility(View.GONE);
            // The radio button appears only in select/move or pick-files mode, and stays hidden
            // when settings is null.
            if (settings != null && (settings.isSelectOrMoveMode() || settings.isPickFilesMode())) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            editing = false;
            // Selected items are checked and highlighted, while items only in checkedPositions are
            // highlighted but unchecked. The item at pendingPosition, if selected, swaps its label
            // for the rename field.
            if (listState.selectedPositions.contains(position) || listState.checkedPositions.contains(position)) {
                if (listState.selectedPositions.contains(position)) {
                    holder.checkBox.setChecked(true);
                    if (position == pendingPosition) {
                        editing = true;
                        (holder.nameText).setVisibility(View.GONE);
                        ((PEditTextName) holder.editName).bindNode(clickListener, node);
                    }
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.container.setSelected(true);
            } else {
                holder.checkBox.setChecked(false);
                holder.container.setSelected(false);
            }
            // Special folders and symbolic entries accept drops into their parent, so the drop
            // path becomes the parent's. Draggability follows the parent unless the parent is the
            // computer root, in which case the item's own isDirectory value stays.
            FileItem destFileItem = node;
            if (node instanceof SpecialFolderFile || node instanceof SymbolicFile) {
                destFileItem = destFileItem.getParentNode();
                if (!(destFileItem instanceof ComputerRootFile)) {
                    holder.draggable = destFileItem.isDirectory();
                }
            }
            // The container's tag carries the drop destination path; cells that are not draggable
            // lose any listener left over from a recycled use.
            if (holder.draggable) {
                holder.container.setTag(destFileItem.getFullPath());
                holder.container.setOnDragListener(new FileDropListener(clickListener, R.drawable.icon_choose_l_forcus));
            } else {
                holder.container.setOnDragListener(null);
            }

            return convertView;
        }
    }

    @Override
    public int addItem(FileItem file, boolean toTop) {
        // Adding to a list that holds only the placeholder clears it first, so the first real item
        // lands at index 0. The return value is the new item's index, e.g. 2 when two items were
        // already present.
        if (listState.items.size() == 1 && listState.items.get(0) instanceof PlaceholderFile) {
            listState.items.clear();
        }
        listState.items.add(file);
        return listState.items.size() - 1;
    }

    @SuppressLint("InflateParams")
    public Point measureItemSize() {
        View view = inflater.inflate(R.layout.content_grid_item, null);
        // Measure specs of 0 mean UNSPECIFIED with no size limit, so the returned point holds the
        // cell layout's natural width and height.
        view.measure(0, 0);
        return new Point(view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
