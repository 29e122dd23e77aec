/*
 * Builds each tile of a grid of files, extending FileListAdapter, whose shared listState (items,
 * selectedPositions, checkedPositions, loading), settings, inflater, clickListener and
 * pendingPosition drive every bind. getView takes one of three paths: a bare View for a bad
 * position or empty list, a view the item builds itself when it is marked dirty, or a recycled
 * GridViewHolder tile. For a holder tile it fills the name and icon, applies selection or check
 * styling, switches to the inline rename field for the pending position, and attaches a drop
 * listener to folders. Below API 22 it also copies the GridView's selected position onto the tile.
 */
package com.melsavio.filemanager.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.filemanager.callback.ClipboardActions;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.core.AlbumItem;
import com.melsavio.filemanager.core.CloudFile;
import com.melsavio.filemanager.core.ComputerRootFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.SpecialFolderFile;
import com.melsavio.filemanager.core.SymbolicFile;
import com.melsavio.filemanager.core.ThumbnailFile;
import com.melsavio.filemanager.core.DefaultAppsFileList;
import com.melsavio.filemanager.drag.FileDropListener;
import com.melsavio.filemanager.fragments.SelectionHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.thumbnail.ThumbnailCache;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.views.DonutProgress;
import com.melsavio.filemanager.views.PEditTextName;

/**
 * Grid flavour of FileListAdapter; the item list, selection sets and rename target all come from
 * the base class, so this class only decides how a tile looks.
 */
public class GridFileAdapter extends FileListAdapter {

    /**
     * Reset to false at the start of each holder bind and set true only when the bound tile is the
     * selected pendingPosition; it gates whether the name/edit visibility is reset at the end of
     * getView.
     */
    protected boolean isEditing = false;

    public GridFileAdapter(Context context, ClipboardActions clipboardActions,
                           PathNavigator navigator, ViewGroup gridView, SelectionHelper selectionHelper) {
        super(context, clipboardActions, navigator, gridView, selectionHelper);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A real tile is produced only for a valid position when FileUtils.isSelectionEmpty
        // reports the item list as non-empty; everything else falls through to the blank View at
        // the bottom.
        if (isValidPosition(position) && !FileUtils.isSelectionEmpty(listState.items)) {
            FileItem file = (FileItem) getItem(position);
            // A dirty item builds a brand-new view through its own createView, ignoring
            // convertView and the holder path, and returns right after styling, so none of the
            // holder logic below runs for it.
            if (file.dirty) {
                convertView = file.createView(context, inflater, parent);
                if (listState.selectedPositions.contains(position)) {
                    // Padding is read before and written back after setBackgroundResource because
                    // a new background drawable can replace the view's padding with its own.
                    int bottom = convertView.getPaddingBottom();
                    int top = convertView.getPaddingTop();
                    int right = convertView.getPaddingRight();
                    int left = convertView.getPaddingLeft();
                    convertView.setBackgroundResource(R.drawable.icon_choose_l_list);
                    convertView.setPadding(left, top, right, bottom);
                    // Only the selected branch calls onBindView on the freshly created view.
                    file.onBindView(convertView, context);
                    convertView.findFocus();
                } else {
                    int bottom = convertView.getPaddingBottom();
                    int top = convertView.getPaddingTop();
                    int right = convertView.getPaddingRight();
                    int left = convertView.getPaddingLeft();
                    convertView.setBackgroundResource(android.R.color.transparent);
                    convertView.setPadding(left, top, right, bottom);
                }
                // Below API 22 the tile is marked selected when it matches the GridView's selected
                // item; the cast requires parent to be a GridView.
                if (Build.VERSION.SDK_INT < 22) {
                    if (position == ((GridView) parent).getSelectedItemPosition()) {
                        convertView.setSelected(true);
                    }
                }
                return convertView;
            }

            final GridViewHolder holder;
            final Object tag = convertView != null ? convertView.getTag() : null;
            final boolean isAlbumItemView = (file instanceof AlbumItem);
            // A recycled view is reused only if its tag is a GridViewHolder whose isAlbum matches
            // this item, because album and ordinary items inflate different layouts with different
            // child views.
            if (tag == null
                    || !(tag instanceof GridViewHolder)
                    || isAlbumItemView != ((GridViewHolder) tag).isAlbum) {
                holder = new GridViewHolder();
                if (file instanceof AlbumItem) {
                    convertView = inflater.inflate(R.layout.content_album_item, parent, false);
                    holder.isAlbum = true;
                } else {
                    convertView = inflater.inflate(R.layout.content_grid_item, parent, false);
                    holder.isAlbum = false;
                }
                holder.icon = (ImageView) convertView.findViewById(R.id.icon_img);
                holder.iconRoot = (LinearLayout)convertView.findViewById(R.id.icon_img_root);
                holder.name = (TextView) convertView.findViewById(R.id.name_text);
                holder.nameEdit = (EditText) convertView.findViewById(R.id.file_name_edit);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
                holder.selectRb = (RadioButton) convertView.findViewById(R.id.is_select_rb);
                holder.progress = (DonutProgress) convertView.findViewById(R.id.progress);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) tag;
            }

            // The boolean returned by isSelectionAllowed decides whether the radio button shows.
            // GONE lets the tile reclaim the space.
            if (settings != null && settings.isSelectionAllowed(file.isDirectory())) {
                holder.selectRb.setVisibility(View.VISIBLE);
            } else {
                holder.selectRb.setVisibility(View.GONE);
            }

            String name = file.getName();
            // Albums show their child count after the name, e.g. "Beach" with childCount 12
            // becomes "Beach(12)", before the whole string is ellipsized to the text view's paint.
            if (file instanceof AlbumItem) {
                name += "(" + ((AlbumItem) file).childCount + ")";
            }
            holder.name.setText(DeviceUtils.ellipsizeFileName(context, holder.name.getPaint(), name));
            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The icon and progress tags start as the item's full path; the thumbnail branches
            // below overwrite the icon tag with whatever path they actually load.
            holder.icon.setTag(file.getFullPath());
            holder.icon.setVisibility(View.VISIBLE);
            // progress can be null because the album layout may lack it; when present it is hidden
            // until bindView decides otherwise.
            if (holder.progress != null) {
                holder.progress.setTag(file.getFullPath());
                holder.progress.setVisibility(View.GONE);
            }

            // Media types listed in AppSettings.mediaTypes and all albums load thumbnails through
            // ThumbnailCache; other items go through the shared bindView.
            if (AppSettings.mediaTypes.contains(file.getAccessType())
                    || (file instanceof AlbumItem)) {
                if (file instanceof CloudFile && file.getAccessType() == MimeTypeHelper.MimeCategory.IMAGE) {
                    final String thumbUrl = ((CloudFile) file).getThumbUrl();
                    // A cloud image's thumbnail key is ThumbnailFile.thumbPrefix + account + "/" +
                    // thumbUrl, and the item's icon resource is the fallback.
                    final String path = ThumbnailFile.thumbPrefix + ((CloudFile) file).getAccount() + "/" + thumbUrl;
                    holder.icon.setTag(path);
                    ThumbnailCache.getInstance(context).displayResource(context, path, holder.icon, file.getIconRes());
                } else {
                    String path = file.getFullPath();
                    // A local media tile records its access-type name under view_tag_key in
                    // addition to the path tag.
                    holder.icon.setTag(R.id.view_tag_key, file.getAccessType().name());
                    if (file instanceof AlbumItem) {
                        // An album is represented by its first child's image, cropped to fill the
                        // tile, with pic_image_large as the fallback.
                        path = ((AlbumItem) file).firstChildPath;
                        holder.icon.setTag(path);
                        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ThumbnailCache.getInstance(context).displayResource(context, path, holder.icon, R.drawable.pic_image_large);
                    } else {
                        ThumbnailCache.getInstance(context).displayResource(context, path, holder.icon, file.getIconRes());
                    }
                }
            } else {
                bindView(file, context, holder.name, holder.icon, holder.progress, position);
            }

            holder.isDirectory = file.isDirectory();
            isEditing = false;
            // Neither selected nor checked: clear the radio and every highlight; text is white on
            // a DefaultAppsFileList node and the normal colour elsewhere.
            if (!listState.selectedPositions.contains(position) &&
                    !listState.checkedPositions.contains(position)) {
                holder.selectRb.setChecked(false);
                int bottom = holder.iconRoot.getPaddingBottom();
                int top = holder.iconRoot.getPaddingTop();
                int right = holder.iconRoot.getPaddingRight();
                int left = holder.iconRoot.getPaddingLeft();
                holder.iconRoot.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                holder.iconRoot.setPadding(left, top, right, bottom);
                if (settings != null && settings.getCurrentNode() instanceof DefaultAppsFileList) {
                    holder.name.setTextColor(context.getResources().getColor(R.color.color_white_bg));
                } else {
                    holder.name.setTextColor(context.getResources().getColor(R.color.color_text_normal));
                }

                bottom = holder.name.getPaddingBottom();
                top = holder.name.getPaddingTop();
                right = holder.name.getPaddingRight();
                left = holder.name.getPaddingLeft();
                holder.name.setBackgroundResource(android.R.color.transparent);
                holder.name.setPadding(left, top, right, bottom);
                holder.container.setBackgroundResource(android.R.color.transparent);
            } else {
                // Selected positions get a checked radio; positions that are only checked keep the
                // highlight but an unchecked radio.
                if (listState.selectedPositions.contains(position)) {
                    holder.selectRb.setChecked(true);

                    if (position == pendingPosition) {
                        isEditing = true;
                        // For position 0 the name is swapped for the edit field only when the
                        // parent has no children yet; any other pending position always swaps.
                        if(position != 0 || parent.getChildCount() == position) {
                            holder.name.setVisibility(View.GONE);
                            ((PEditTextName) holder.nameEdit).bindNode(clickListener, file);
                        }
                    }
                } else {
                    holder.selectRb.setChecked(false);
                }
                // On a DefaultAppsFileList node the whole container gets the desktop highlight;
                // elsewhere the icon root and the name each get their own highlight drawable.
                if (settings != null && settings.getCurrentNode() instanceof DefaultAppsFileList) {
                    int bottom = holder.container.getPaddingBottom();
                    int top = holder.container.getPaddingTop();
                    int right = holder.container.getPaddingRight();
                    int left = holder.container.getPaddingLeft();
                    holder.name.setTextColor(context.getResources().getColor(R.color.color_white_bg));
                    holder.container.setBackgroundResource(R.drawable.icon_choose_l_desktop);
                    holder.container.setPadding(left, top, right, bottom);
                } else {
                    int bottom = holder.iconRoot.getPaddingBottom();
                    int top = holder.iconRoot.getPaddingTop();
                    int right = holder.iconRoot.getPaddingRight();
                    int left = holder.iconRoot.getPaddingLeft();
                    holder.iconRoot.setBackgroundResource(R.drawable.icon_choose_l_forcus);
                    holder.iconRoot.setPadding(left, top, right, bottom);
                    holder.name.setTextColor(context.getResources().getColor(R.color.color_white_bg));

                    bottom = holder.name.getPaddingBottom();
                    top = holder.name.getPaddingTop();
                    right = holder.name.getPaddingRight();
                    left = holder.name.getPaddingLeft();
                    holder.name.setBackgroundResource(R.drawable.icon_choose_l_text);
                    holder.name.setPadding(left, top, right, bottom);
                    holder.container.setBackgroundResource(android.R.color.transparent);
                }
            }

            // When no rename is active the recycled tile is forced back to showing the name,
            // hiding an edit field left over from an earlier bind.
            if (!isEditing) {
                holder.name.setVisibility(View.VISIBLE);
                holder.nameEdit.setVisibility(View.GONE);
            }

            // Special folders and symbolic items use their parent node as drop target; a
            // ComputerRootFile parent keeps the item's own isDirectory, but its path still becomes
            // the tag.
            if (file instanceof SpecialFolderFile || file instanceof SymbolicFile) {
                file = file.getParentNode();
                if (!(file instanceof ComputerRootFile)) {
                    holder.isDirectory = file.isDirectory();
                }
            }
            // Directory tiles accept drops keyed by the container's path tag; other tiles clear
            // the listener so a recycled folder tile stops accepting drops.
            if (holder.isDirectory) {
                holder.container.setTag(file.getFullPath());
                holder.container.setOnDragListener(new FileDropListener(clickListener, R.drawable.icon_choose_l_forcus));
            } else {
                holder.container.setOnDragListener(null);
            }

            // Here selection is set both ways, since a recycled view may still carry the selected
            // state of another position.
            if (Build.VERSION.SDK_INT < 22) {
                if (position == ((GridView) parent).getSelectedItemPosition()) {
                    convertView.setSelected(true);
                } else {
                    convertView.setSelected(false);
                }
            }
        } else {
            // Fallback for bad positions or an empty list: an empty View, still given the
            // pre-API-22 selection flag.
            convertView = new View(context);
            if (Build.VERSION.SDK_INT < 22) {
                if (position == ((GridView) parent).getSelectedItemPosition()) {
                    convertView.setSelected(true);
                }
            }
        }
        return convertView;
    }

    /**
     * Caches one tile's child views; isAlbum records which layout was inflated so getView can
     * reject a mismatched recycled view, and isDirectory drives the drop-listener choice.
     */
    public class GridViewHolder {
        public ImageView icon;
        public LinearLayout iconRoot;
        public TextView name;
        public EditText nameEdit;
        public boolean isDirectory;
        public RelativeLayout container;
        public RadioButton selectRb;
        public boolean isAlbum;
        public DonutProgress progress;
    }
}
