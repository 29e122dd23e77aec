/*
 * Builds the rows of a column-style file list, extending FileListAdapter and reading listState,
 * settings, pendingPosition and clickListener from it. getView returns a blank View for a bad
 * position, a loading/empty message when the list holds only a PlaceholderFile, and otherwise
 * binds a recycled ListViewHolder row. Each row shows the name, type, size and date, styles
 * selection and check state, swaps to the inline rename field for the pending position, and
 * attaches a drop listener to folders. Column widths come from the ColumnNodeListFragment passed
 * in, whose flags and layout params choose between explicit, automatic, collapsed and fixed
 * sizing.
 */
package com.melsavio.filemanager.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melsavio.filemanager.callback.ClipboardActions;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.core.ComputerRootFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.PlaceholderFile;
import com.melsavio.filemanager.core.SpecialFolderFile;
import com.melsavio.filemanager.core.SymbolicFile;
import com.melsavio.filemanager.drag.FileDropListener;
import com.melsavio.filemanager.fragments.ColumnNodeListFragment;
import com.melsavio.filemanager.fragments.SelectionHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.views.DonutProgress;
import com.melsavio.filemanager.views.PEditTextName;

import java.util.Date;

/**
 * ListView adapter handling file-items.
 */
public class ListFileAdapter extends FileListAdapter {

    /**
     * Supplies column widths, the collapsed-name flag and the layout params applied to each row's
     * name, date, size and type cells.
     */
    ColumnNodeListFragment fragment;

    public ListFileAdapter(Context context, ClipboardActions clipboardActions,
                           PathNavigator navigator, ColumnNodeListFragment fragment, ViewGroup listView, SelectionHelper selectionHelper) {
        super(context, clipboardActions, navigator, listView, selectionHelper);
        this.fragment = fragment;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isValidPosition(position)) {
            return new View(context);
        }

        // A single PlaceholderFile means there is nothing real to show; a fresh message view is
        // inflated each time, reading "loading" while listState.loading is set and "no file"
        // otherwise.
        if (listState.items.size() == 1 && listState.items.get(0) instanceof PlaceholderFile) {
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.no_file, null);
            if (listState.loading) {
                textView.setText(R.string.content_loading);
            } else {
                textView.setText(R.string.no_file);
            }
            // The empty click listener makes the message view clickable, so a tap is consumed by
            // it and does nothing.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return textView;
        }

        // A new holder is filled by initHolder only when there is no recycled view or it carries
        // no tag; otherwise the recycled view's holder replaces it.
        ListViewHolder holder = new ListViewHolder();
        if (convertView == null || convertView.getTag() == null) {
            convertView = initHolder(holder, convertView);
        } else {
            // get our view holder from view's tag
            holder = (ListViewHolder) convertView.getTag();
        }


        // get the file item from this position
        FileItem file = listState.items.get(position);

        // INVISIBLE, unlike the grid's GONE, keeps the radio's space so the list columns stay
        // aligned.
        if (settings != null && settings.isSelectionAllowed(file.isDirectory())) {
            holder.selectRb.setVisibility(View.VISIBLE);
        } else {
            holder.selectRb.setVisibility(View.INVISIBLE);
        }

        // set file name
        String name = file.getName();
        // path and isDirectory are stored on the holder so the drop handling below can swap in the
        // parent's values without touching the item.
        holder.path = file.getFullPath();
        holder.isDirectory = file.isDirectory();
        holder.size = file.getSize();

        String n = null;
        // nameWidth is the space taken by the icon and its paddings; the name is ellipsized in the
        // middle to the column width minus that, e.g. a 400 px column with nameWidth 100 leaves
        // 300 px of text.
        int nameWidth = context.getResources().getDimensionPixelSize(R.dimen.content_list_item_img)
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_name_padding_left_img)
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_other_text_padding_rl);
        // Collapsed rows fit the smallest name width. Otherwise the width comes from
        // fragment.getNameColumnWidth().
        if (fragment.nameCollapsed) {
            n = (String) TextUtils.ellipsize(name, holder.name.getPaint(),
                    fragment.smallestNameParams.width - nameWidth,
                    TextUtils.TruncateAt.MIDDLE);
        } else {
            n = (String) TextUtils.ellipsize(name, holder.name.getPaint(),
                    fragment.getNameColumnWidth() - nameWidth,
                    TextUtils.TruncateAt.MIDDLE);
        }
        holder.name.setText(n);
        holder.typeText.setText(file.getSubtitle());

        // Selected or checked rows share the list highlight and white text; only selected rows
        // check the radio, and only the pending selected row shows the edit field instead of the
        // name.
        if (listState.selectedPositions.contains(position) ||
                listState.checkedPositions.contains(position)) {
            if (listState.selectedPositions.contains(position)) {
                holder.selectRb.setChecked(true);

                if (position == pendingPosition) {
                    holder.name.setVisibility(View.GONE);
                    ((PEditTextName) holder.nameEdit).bindNode(
                            clickListener, file);
                } else {
                    holder.name.setVisibility(View.VISIBLE);
                    holder.nameEdit.setVisibility(View.GONE);
                }
            } else {
                holder.name.setVisibility(View.VISIBLE);
                holder.nameEdit.setVisibility(View.GONE);
                holder.selectRb.setChecked(false);
            }
            int bottom = holder.itemLayout.getPaddingBottom();
            int top = holder.itemLayout.getPaddingTop();
            int right = holder.itemLayout.getPaddingRight();
            int left = holder.itemLayout.getPaddingLeft();
            holder.itemLayout.setBackgroundResource(R.drawable.icon_choose_l_list);
            holder.itemLayout.setPadding(left, top, right, bottom);
            //横向选择文字颜色
            holder.name.setTextColor(context.getResources().getColor(R.color.color_white_bg));
            holder.dateText.setTextColor(context.getResources().getColor(R.color.color_white_bg));
            holder.typeText.setTextColor(context.getResources().getColor(R.color.color_white_bg));
            holder.sizeText.setTextColor(context.getResources().getColor(R.color.color_white_bg));
        } else {
            // Unhighlighted rows always reset name/edit visibility, radio and colours, since a
            // recycled row may have been highlighted or editing.
            holder.name.setVisibility(View.VISIBLE);
            holder.nameEdit.setVisibility(View.GONE);
            holder.selectRb.setChecked(false);
            int bottom = holder.itemLayout.getPaddingBottom();
            int top = holder.itemLayout.getPaddingTop();
            int right = holder.itemLayout.getPaddingRight();
            int left = holder.itemLayout.getPaddingLeft();
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            holder.itemLayout.setPadding(left, top, right, bottom);
            //横向选择文字颜色
            holder.name.setTextColor(context.getResources().getColor(R.color.color_text_normal));
            holder.dateText.setTextColor(context.getResources().getColor(R.color.color_text_normal));
            holder.typeText.setTextColor(context.getResources().getColor(R.color.color_text_normal));
            holder.sizeText.setTextColor(context.getResources().getColor(R.color.color_text_normal));
        }

        // set the icon
        bindView(file, context, holder.name, holder.icon, holder.progress, position);

        // formatted file size
        if (!file.isDirectory()) {
            String size = FileUtils.formatFileSize(file.getSize());
            holder.sizeText.setText(size);
        } else {
            holder.sizeText.setText("");
        }

        // modification date
        String date;
        // A modified time of 0 leaves the date blank; any other value is taken as milliseconds
        // since the epoch and formatted by FileUtils.
        if (file.getModifiedTime() == 0) {
            date = "";
        } else {
            Date modDate = new Date(file.getModifiedTime());
            date = FileUtils.formatDateTime(modDate);
        }
        holder.dateText.setText(date);

        // Special folders and symbolic items take their parent's directory flag and path as drop
        // target, except when the parent is a ComputerRootFile.
        if (file instanceof SpecialFolderFile || file instanceof SymbolicFile) {
            file = file.getParentNode();
            if (!(file instanceof ComputerRootFile)) {
                holder.isDirectory = file.isDirectory();
                holder.path = file.getFullPath();
            }
        }
        // Folder rows accept drops keyed by the row's path tag; other rows clear the listener left
        // by a recycled folder row.
        if (holder.isDirectory) {
            holder.itemLayout.setTag(holder.path);
            holder.itemLayout.setOnDragListener(new FileDropListener(clickListener, R.drawable.icon_choose_l_forcus));
        } else {
            holder.itemLayout.setOnDragListener(null);
        }

        // Layout priority: an explicit name width first, then the layout's own params while the
        // columns size automatically, then collapsed params, then fixed params.
        if (fragment != null && fragment.nameWidthParams.width > 0) {
            convertView.findViewById(R.id.file_name_container).setLayoutParams(fragment.nameWidthParams);
            convertView.findViewById(R.id.file_date).setLayoutParams(fragment.dateWidthParams);
            convertView.findViewById(R.id.file_size).setLayoutParams(fragment.sizeWidthParams);
            convertView.findViewById(R.id.file_type).setLayoutParams(fragment.typeWeightParams);
        } else if (fragment != null && (fragment.usesAutoColumnWidths())) {
            convertView.findViewById(R.id.file_name_container).setLayoutParams(fragment.nameParams);
            convertView.findViewById(R.id.file_date).setLayoutParams(fragment.dateParams);
            convertView.findViewById(R.id.file_size).setLayoutParams(fragment.sizeParams);
            convertView.findViewById(R.id.file_type).setLayoutParams(fragment.typeParams);
        } else {
            // In the collapsed fallback the name cell uses the smallest width, matching the width
            // the name was ellipsized to earlier.
            if (fragment != null && fragment.nameCollapsed) {
                convertView.findViewById(R.id.file_name_container).setLayoutParams(fragment.smallestNameParams);
                holder.name.setText(n);
                convertView.findViewById(R.id.file_date).setLayoutParams(fragment.dateParams);
                convertView.findViewById(R.id.file_size).setLayoutParams(fragment.sizeParams);
                convertView.findViewById(R.id.file_type).setLayoutParams(fragment.typeParams);
            } else {
                // Otherwise the name cell uses a fixed width, the date a narrow one, and size and
                // type share space with weight one each.
                convertView.findViewById(R.id.file_name_container).setLayoutParams(fragment.fixedNameParams);
                convertView.findViewById(R.id.file_date).setLayoutParams(fragment.narrowDateParams);
                convertView.findViewById(R.id.file_size).setLayoutParams(fragment.weightOneParams);
                convertView.findViewById(R.id.file_type).setLayoutParams(fragment.weightOneParams);
            }
        }


        return convertView;
    }

    @SuppressLint("InflateParams")
    private View initHolder(ListViewHolder holder, View convertView) {
        convertView = inflater.inflate(R.layout.content_list_item, null);
        holder.icon = (ImageView) convertView.findViewById(R.id.icon);
        holder.name = (TextView) convertView.findViewById(R.id.file_name);
        holder.nameEdit = (EditText) convertView.findViewById(R.id.file_name_edit);
        holder.sizeText = (TextView) convertView.findViewById(R.id.file_size);
        holder.dateText = (TextView) convertView.findViewById(R.id.file_date);
        holder.typeText = (TextView) convertView.findViewById(R.id.file_type);
        holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.file_item_layout);
        holder.selectRb = (RadioButton) convertView.findViewById(R.id.is_select_rb);
        holder.progress = (DonutProgress) convertView.findViewById(R.id.progress);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Caches one row's child views plus the bound item's path, directory flag and size; path and
     * isDirectory may hold the parent's values for special folders and symbolic items.
     */
    public class ListViewHolder {
        public ImageView icon;
        public TextView name;
        public LinearLayout itemLayout;
        public EditText nameEdit;
        public TextView sizeText;
        public TextView dateText;
        public TextView typeText;
        public boolean isDirectory;
        public String path;
        public long size;
        public RadioButton selectRb;
        public DonutProgress progress;
    }
}
