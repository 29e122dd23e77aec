package com.melsavio.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.phone.adapter.listener.ItemClickListener;
import com.melsavio.phone.adapter.listener.ItemLongClickListener;
import com.melsavio.phone.core.HomeViewHolderFactory;

import java.util.List;

/**
 * Grid of home page items. Each item's span count is its view type: HomeViewHolderFactory builds
 * the holder for it and the item binds itself. Clicks report the row's position and view type.
 */
public class ClickableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected List<FileItem> items;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    protected ItemLongClickListener itemLongClickListener;

    public ClickableAdapter(List<FileItem> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public List<FileItem> getItems() {
        return items;
    }

    /**
     * The list is swapped without a notify call; the caller refreshes the adapter.
     */
    public void setItems(List<FileItem> items) {
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getSpanCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final RecyclerView.ViewHolder holder = HomeViewHolderFactory.createViewHolder(inflater, parent, viewType, context);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it follows the current layout.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, holder.getLayoutPosition(), viewType);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return itemLongClickListener != null
                        && itemLongClickListener.onItemLongClick(view, holder.getLayoutPosition(), viewType);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        items.get(position).bindViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
