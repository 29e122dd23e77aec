/*
 * Binds file items to single-line rows with an icon, a name shortened in the middle to fit the
 * fragment's list width, a selection radio button and a progress donut. A list holding only a
 * PlaceholderFile shows one message row, reading the loading text or the no-file text depending on
 * listState.loading. Selection state in listState sets each row's background, text colour and
 * checked state, and the item at pendingPosition switches into inline rename. Directory rows, or
 * the parent of special and symbolic entries, become drop targets.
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
import com.melsavio.filemanager.fragments.PlainNodeListFragment;
import com.melsavio.filemanager.fragments.SelectionHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.DonutProgress;
import com.melsavio.filemanager.views.PEditTextName;

public class ContentListAdapter extends FileListAdapter {

    /**
     * Supplies getListWidth, which bounds how much of each name is shown.
     */
    PlainNodeListFragment fragment;

    public ContentListAdapter(Context context, ClipboardActions clipboardActions, PathNavigator navigator, PlainNodeListFragment fragment,
            ViewGroup container, SelectionHelper selectionHelper) {
        super(context, clipboardActions, navigator, container, selectionHelper);
        this.fragment = fragment;
    }

    /**
     * Row child views, cached on the inflated view's tag by initHolder, plus the path, size and
     * draggability of the item last bound.
     */
    public class ContentRowHolder {
        public ImageView icon;
        public TextView nameText;
        public boolean draggable;
        public long size;
        public String path;
        public LinearLayout itemLayout;
        public RadioButton checkBox;
        public DonutProgress progress;
        public EditText editName;

        public ContentRowHolder() {
        }
    }

    @Override
    public View getView(int index, View view, ViewGroup l) {
        // Positions outside the list get an empty plain View.
        if (!isValidPosition(index)) {
            return new View(context);
        }

        if (listState.items.size() == 1 && listState.items.get(0) instanceof PlaceholderFile) {
            TextView noFile = (TextView) LayoutInflater.from(context).
                    inflate(R.layout.no_file, null);
            if (listState.loading)
                noFile.setText(R.string.content_loading);
            else
                noFile.setText(R.string.no_file);
            noFile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // swallow clicks on the placeholder
                }
            });


            return noFile;
        }

        ContentRowHolder holder = new ContentRowHolder();
        View convertView;

        // Any recycled view without a tag is replaced by a freshly inflated row.
        if (view == null || view.getTag() == null) {
            view = initHolder(holder, view);
        } else {
            holder = (ContentRowHolder) view.getTag();
        }

        final FileItem node = listState.items.get(index);

        // INVISIBLE keeps the box's space, so the name starts at the same position on rows where
        // selection is not allowed.
        if (settings != null && settings.isSelectionAllowed(node.isDirectory())) {
            (holder.checkBox).setVisibility(View.VISIBLE);
        } else {
            (holder.checkBox).setVisibility(View.INVISIBLE);
        }
        final String name = node.getName();

        holder.path = node.getFullPath();
        holder.draggable = node.isDirectory();
        holder.size = node.getSize();

        // Horizontal space taken by the icon, four row paddings and two text paddings. It is
        // subtracted from the width returned by fragment.getListWidth(); e.g. 600 - 200
        // leaves 400 px for the name.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.content_list_item_img)
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_padding_rl)
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_padding_rl)
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_padding_rl)
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_padding_rl)
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_other_text_padding_rl)
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_name_padding_left_img);
        // MIDDLE truncation keeps both the start and the end of the name visible, which usually
        // includes the file extension.
        String newNamer = (String) TextUtils.ellipsize(name, holder.nameText.getPaint(), fragment.getListWidth() - padding, TextUtils.TruncateAt.MIDDLE);
        holder.nameText.setText(newNamer);

        if (!listState.selectedPositions.contains(index) && !listState.checkedPositions.contains(index)) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.editName.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
            // Padding is read before the background changes and written back afterwards, because
            // setting a background can replace the view's padding with that of the drawable.
            int bt = holder.itemLayout.getPaddingBottom();
            int top = holder.itemLayout.getPaddingTop();
            int right = holder.itemLayout.getPaddingRight();
            int left = holder.itemLayout.getPaddingLeft();
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            holder.itemLayout.setPadding(left, top, right, bt);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.color_text_normal));
        } else {
            if (listState.selectedPositions.contains(index)) {
                holder.checkBox.setChecked(true);
                // Only a selected row at pendingPosition enters rename; other selected rows show
                // the plain label.
                if (index == pendingPosition) {
                    (holder.nameText).setVisibility(View.GONE);
                    ((PEditTextName)holder.editName).bindNode(clickListener, node);
                } else {
                    (holder.nameText).setVisibility(View.VISIBLE);
                    (holder.editName).setVisibility(View.GONE);
                }
            } else {
                (holder.nameText).setVisibility(View.VISIBLE);
                (holder.editName).setVisibility(View.GONE);
                // Rows in checkedPositions but not in selectedPositions still get the highlight
                // below, only without a checked box.
                holder.checkBox.setChecked(false);
            }
            int bt = holder.itemLayout.getPaddingBottom();
            int top = holder.itemLayout.getPaddingTop();
            int right = holder.itemLayout.getPaddingRight();
            int left = holder.itemLayout.getPaddingLeft();
            holder.itemLayout.setBackgroundResource(R.drawable.icon_choose_l_list);
            holder.itemLayout.setPadding(left, top, right, bt);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.color_white_bg));
        }
        convertView = view;

        // bindView runs after the selection styling and receives the item, its index, and the
        // name, icon and progress views.
        bindView(node, context, holder.nameText, holder.icon, holder.progress, index);

        // Special folders and symbolic entries accept drops for their parent, so path and
        // draggability come from the parent. If the parent is the computer root, the item's own
        // values stay.
        FileItem destFileItem = node;
        if (node instanceof SpecialFolderFile || node instanceof SymbolicFile) {
            destFileItem = destFileItem.getParentNode();
            if (!(destFileItem instanceof ComputerRootFile)) {
                holder.draggable = destFileItem.isDirectory();
                holder.path = destFileItem.getFullPath();
            }
        }
        // The row's tag carries the drop destination; rows that are not draggable clear any
        // listener kept from a recycled use.
        if (holder.draggable) {
            holder.itemLayout.setTag(holder.path);
            holder.itemLayout.setOnDragListener(new FileDropListener(clickListener, R.drawable.icon_choose_l_forcus));
        } else {
            holder.itemLayout.setOnDragListener(null);
        }
        return convertView;
    }

    @SuppressLint("InflateParams")
    private View initHolder(ContentRowHolder holder, View view) {
        // Always inflates a new row whatever view is passed in, fills the given holder and stores
        // it as the row's tag.
        view = inflater.inflate(R.layout.content_simple_list_item, null);
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        holder.nameText = (TextView) view.findViewById(R.id.file_name);
        holder.editName = (EditText) view.findViewById(R.id.file_name_edit);

        holder.itemLayout = (LinearLayout) view.findViewById(R.id.file_item_layout);
        holder.checkBox = (RadioButton) view.findViewById(R.id.is_select_rb);
        holder.progress = (DonutProgress) view.findViewById(R.id.progress);
        view.setTag(holder);
        return view;
    }
}
