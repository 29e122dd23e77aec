/*
 * Maps home list view types to view holders and works out how many grid columns an item takes. For
 * each view type from 0 to 7, createViewHolder inflates that type's layout into parent without
 * attaching it and wraps it in the matching holder. getColumnCount divides a stored row setting by
 * the item's own column count.
 */
package com.melsavio.phone.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.PreferenceUtils;

// 按条目类型创建首页列表的 ViewHolder
public class HomeViewHolderFactory {

    public static RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater,
                                                  ViewGroup parent, int viewType, Context context) {
        RecyclerView.ViewHolder viewHolder;
        // The view types are fixed codes. An adapter that passes any other value gets a
        // RuntimeException at once instead of a null holder.
        switch (viewType) {
            case 0:
                viewHolder = new ProxyLocalFile.ProxyViewHolder(inflater.inflate(R.layout.phone_home_item_dirs, parent, false));
                break;

            case 1:
                viewHolder = new ProxyCategoryFolder.ProxyViewHolder(inflater.inflate(R.layout.phone_home_item_category, parent, false));
                break;

            case 2:
                viewHolder = new ProxyFileShare.ProxyViewHolder(inflater.inflate(R.layout.phone_home_item_file_share, parent, false));
                break;
            case 3:
                viewHolder = new DecoraViewItem.DecoraViewHolder(inflater.inflate(R.layout.phone_home_item_decora_view, parent, false));
                break;
            case 4:
                viewHolder = new ProxyRecentFileSwitch.ProxyViewHolder(inflater.inflate(R.layout.phone_home_item_recent_switch_bar, parent, false));
                break;
            case 5:
                viewHolder = new ProxyRecentFile.ProxyViewHolder(inflater.inflate(R.layout.phone_home_item_recent_file, parent, false));
                break;
            case 6:
                viewHolder = new ProxyBackToTop.ProxyViewHolder(inflater.inflate(R.layout.phone_home_item_back_to_top, parent, false));
                break;
            case 7:
                viewHolder = new ProxyEmptyView.ProxyViewHolder(inflater.inflate(R.layout.phone_home_item_empty_view, parent, false));
                break;

            default:
                throw new RuntimeException("No such viewtype to Create a ViewHolder:" + viewType);
        }
        return viewHolder;
    }

    /**
     * Uses integer division of the stored preference by the item's column count. For example, a
     * stored 12 with an item count of 3 gives 4, and 12 with 5 gives 2. A zero item count returns
     * 0 rather than dividing by zero.
     */
    public static int getColumnCount(Context context, FileItem fileItem) {
        int columnCount = PreferenceUtils.getInt(context, "phone_recycler_view_row_numbers");
        return fileItem.getColumnCount() != 0 ? (columnCount / fileItem.getColumnCount()) : 0;
    }
}
