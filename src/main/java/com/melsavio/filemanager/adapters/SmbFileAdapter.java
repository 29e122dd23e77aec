/*
 * Backs a RecyclerView that lists network entries in collapsible groups. Each item's class sets
 * its view type: SmbCategoryItem gives a group label, NetworkFile a file row, and PlaceholderFile
 * an empty view. showGroupOne and showGroupTwo hold each group's expanded state. notifyFile
 * toggles the flag matching a label's type and rebinds the list, and each file row passes the flag
 * for its group, chosen by NetworkFile.hideHidden, to its holder. File rows open through the
 * PathNavigator, but only after they have gained focus. clear empties the recent-SMB cache and
 * navigates to a new NetworkRootItem.
 */
package com.melsavio.filemanager.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.core.PlaceholderFile;
import com.melsavio.filemanager.fragments.FragmentSmbRoot;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.CellInfo;
import com.melsavio.phone.adapter.listener.ItemClickListener;
import com.melsavio.phone.f.FileCallback;
import com.melsavio.phone.f.MenuItemData;
import com.melsavio.phone.core.NetworkRootItem;
import com.melsavio.phone.core.SmbCategoryItem;
import com.melsavio.phone.holder.ClassicalSmbFileHolder;
import com.melsavio.phone.holder.EmptyHolder;
import com.melsavio.phone.holder.SmbLabelHolder;
import com.melsavio.phone.smb.RecentSmbCache;

import java.util.List;

public class SmbFileAdapter extends RecyclerView.Adapter implements View.OnFocusChangeListener, MenuItemData, FileCallback {
    private List<FileItem> items;
    private ItemClickListener itemClickListener;
    /**
     * Both groups start expanded; notifyFile flips them.
     */
    private boolean showGroupTwo = true;
    private boolean showGroupOne = true;
    private Context context;
    /**
     * Opens file rows on click and receives the network root after clear.
     */
    PathNavigator clickHandler;
    /**
     * Passed to each file-row holder and asked for the selected cell when a row gains focus.
     */
    private FragmentSmbRoot fragment;

    public SmbFileAdapter(Context context, PathNavigator clickHandler, FragmentSmbRoot fragment) {
        this.context = context;
        this.clickHandler = clickHandler;
        this.fragment = fragment;
    }

    public void setItems(List<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 获取items
     */
    public List<FileItem> getItems() {
        return items;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (i) {
            case 100:
                viewHolder = new SmbLabelHolder(LayoutInflater.from(context).inflate(R.layout.phone_smb_group_layout, viewGroup, false));
                break;
            case 102:
                View view = LayoutInflater.from(context).inflate(R.layout.classical_smb_root_item, viewGroup, false);
                viewHolder = new ClassicalSmbFileHolder(view, context);
                ((ClassicalSmbFileHolder) viewHolder).setSmbRootFragment(fragment);
                // A click listener is attached only if itemClickListener is set when the holder is
                // created.
                bindClickListener(viewHolder, i);
                break;
            case 103:
                viewHolder = new EmptyHolder(LayoutInflater.from(context).inflate(R.layout.content_empty_view, viewGroup, false));
                break;

            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof SmbLabelHolder) {
            // A label holder bound to anything other than a SmbCategoryItem is left unbound.
            if(items.get(i) instanceof   SmbCategoryItem){
                SmbCategoryItem item = (SmbCategoryItem) items.get(i);
                switch (item.type) {
                    // Type 1 labels get this adapter for both callback arguments; type 2 labels
                    // get null for the second. Other types are left unbound.
                    case 1:
                        ((SmbLabelHolder) viewHolder).bindMenu(context, item, showGroupOne, this,this);
                        break;
                    case 2:
                        ((SmbLabelHolder) viewHolder).bindMenu(context, item, showGroupTwo, this,null);
                        break;
                    default:
                        break;
                }
            }
        } else {
            FileItem item = items.get(i);
            // The tag is read back in onFocusChange to know which item a focused row shows.
            viewHolder.itemView.setTag(item);
            viewHolder.itemView.setOnFocusChangeListener(this);
            // Rows that are not NetworkFile, such as the empty view, get only the tag and the
            // focus listener.
            if(item instanceof   NetworkFile) {
                // hideHidden decides which group a row belongs to: true uses group one's flag,
                // false uses group two's.
                if (((NetworkFile) item).hideHidden) {
                    ((ClassicalSmbFileHolder) viewHolder).bindExtra(context, item, clickHandler, showGroupOne);
                } else {
                    ((ClassicalSmbFileHolder) viewHolder).bindExtra(context, item, clickHandler, showGroupTwo);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 100: group label, 102: network file, 103: empty view, -1: unknown
        return items.get(position) instanceof SmbCategoryItem ? 100 :
                items.get(position) instanceof NetworkFile ? 102 : items.get(position) instanceof PlaceholderFile ? 103 : -1;
    }

    private void bindClickListener(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (itemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, viewHolder.getLayoutPosition(), position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return (items != null ? items.size() : 0);
    }

    @Override
    public void clear() {
        // The recent cache is cleared before navigating, so the network root is opened after the
        // cache is empty.
        RecentSmbCache.getInstance(context).clearRecent();
        clickHandler.openItem(new NetworkRootItem(),false);
    }

    @Override
    public void notifyFile(SmbCategoryItem item) {
        // Example: showGroupTwo true plus a type 2 item gives false. Any other type toggles
        // nothing but still rebinds every row, because labels and rows read the flags at bind
        // time.
        if (item.type == 2) {
            showGroupTwo = !showGroupTwo;
        } else if(item.type == 1) {
            showGroupOne = !showGroupOne;
        }
        notifyDataSetChanged();
    }


    @Override
    public void onFocusChange(final View view, boolean hasFocus) {
        // Only rows bound in the file branch have this listener, so the tag is always a FileItem
        // here.
        final FileItem item = (FileItem) view.getTag();
        if (hasFocus) {
            // On focus, the cell reported by getSelectedCell is deselected. Only from then on does a
            // click open the item.
            CellInfo cellInfo=fragment.getSelectedCell();
            if(cellInfo!=null&&cellInfo.view!=null){
                cellInfo.view.setSelected(false);
            }
            // The listener is replaced on each focus gain and is not removed on focus loss. Once a
            // row has been focused, later clicks keep opening the item captured at that time.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHandler.openItem(item, true);
                }
            });
        }
    }
}
