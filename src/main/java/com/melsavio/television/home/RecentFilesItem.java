/*
 * A virtual, non-deletable "#history" folder whose children are recently used files. listChildren
 * asks MediaStoreUtils for up to history_file_count recent files, passes them through
 * RecentFilesHelper.mergeRecentFiles when any were found, and sorts the result newest first.
 * createViewHolder builds the home tile, with the item itself as click listener and its path
 * stored as a tag on the view.
 */
package com.melsavio.television.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.core.BaseFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.MediaStoreUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.util.Sorter;
import com.melsavio.phone.support.RecentFilesHelper;

import java.util.ArrayList;
import java.util.List;

public class RecentFilesItem extends BaseFile implements View.OnClickListener {
    private Context context;

    public RecentFilesItem(Context context) {
        this.context = context;
        fullPath = "#history";
        name = ResourceUtils.getStringRes(R.string.phone_recent_file);
        directory = true;
        loadIcon();
        existing = true;
        readable = true;
        writable = false;
        visible = true;
        deletable = false;
        virtual = true;
        enabled = true;
        sortable = readable;
        // Evaluates to false, because writable and deletable are both false above.
        searchable = readable && writable && deletable;
        super.dirty = true;
        canMove = false;
        canShare = false;
    }


    @Override
    public View createViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.tv_home_other_item, parent, false);
        view.setOnClickListener(this);
        ImageView icon = (ImageView) view.findViewById(R.id.tv_home_other_icon);
        TextView label = (TextView) view.findViewById(R.id.tv_home_other_label);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.tv_home_other_item_layout);
        layout.setBackgroundResource(R.drawable.tv_home_other_5);
        icon.setImageResource(R.drawable.tv_home_history);
        label.setText(name);
        // Tags the tile with its "#history" path under the last-focus key; UninstallAppItem tags
        // its tile under the same key with its own path.
        view.setTag(R.id.tv_home_child_view_last_focus_tag, getFullPath());
        return view;
    }

    @Override
    public List<FileItem> listChildren(boolean showHiddenFiles) throws Exception {
        List files = new ArrayList<>();
        List<FileItem> recentFiles = MediaStoreUtils.listRecentFiles(0,
                ResourceUtils.getIntegerRes(R.integer.history_file_count), 0L, context);
        if (!recentFiles.isEmpty()) {
            // Skipped on an empty result, so an empty media query returns an empty list without
            // calling the helper.
            RecentFilesHelper.mergeRecentFiles(recentFiles, 0L, false);
        }
        files.addAll(recentFiles);
        // Newest first
        Sorter.sort(files, Sorter.SortType.DATE, Sorter.SortMode.DESCENDING);
        return files;
    }

    @Override
    public int getItemType() {
        // Shares type 2 with UninstallAppItem, which builds its tile from the same other-item
        // layout.
        return 2;
    }

}
