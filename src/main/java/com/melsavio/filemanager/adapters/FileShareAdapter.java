/*
 * Feeds a list of file nodes to a RecyclerView, binds each one to a progress row holder, and
 * reports whether every node is selected.
 */
package com.melsavio.filemanager.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.FileNode;
import com.melsavio.phone.holder.FileShareProgressItemHolder;

import java.util.ArrayList;
import java.util.List;

public class FileShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;

    /**
     * Backing list, filled only through addItems.
     */
    List<FileNode> items = new ArrayList<>();

    public FileShareAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileShareProgressItemHolder(LayoutInflater.from(context).inflate(R.layout.file_share_progress_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions outside the list leave the holder unbound.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        FileNode node = items.get(position);

        if (holder instanceof FileShareProgressItemHolder) {
            ((FileShareProgressItemHolder) holder).bindProgress(node);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(List<FileNode> items) {
        // New batches go to the front and keep their own order: with [a, b] present, adding [c, d]
        // gives [c, d, a, b].
        this.items.addAll(0, items);
        this.notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        // An empty list counts as all selected; the loop stops at the first unselected node.
        boolean selected = true;
        for (FileNode node : items) {
            if (!node.isSelected()) {
                selected = false;
                break;
            }
        }
        return selected;
    }

}
