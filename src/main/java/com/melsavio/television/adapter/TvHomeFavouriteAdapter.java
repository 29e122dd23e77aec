/*
 * Feeds a RecyclerView of favourite files. Items that are ProxyEmptyView get a header row (view
 * type 0); all others get a text row that shows the item's name. Click and long-click listeners
 * are attached once, when a normal holder is created, and report the holder's layout position and
 * view type. A list holding exactly one item is shown as empty.
 */
package com.melsavio.television.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.phone.adapter.listener.ItemClickListener;
import com.melsavio.phone.adapter.listener.ItemLongClickListener;
import com.melsavio.phone.core.ProxyEmptyView;

import java.util.List;

public class TvHomeFavouriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<FileItem> items;

    /**
     * Returns the adapter's own list, so changes made through it change what the adapter shows.
     */
    public List<FileItem> getItems() {
        return items;
    }

    private LayoutInflater inflater;

    public TvHomeFavouriteAdapter(Context context, List<FileItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference; nothing here tells the RecyclerView, so the caller has to trigger
     * a refresh.
     */
    public void setItems(List<FileItem> favouriteDatas) {
        this.items = favouriteDatas;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.tv_home_favourite_head, parent, false);
            holder = new HeadViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.tv_home_favourite_item, parent, false);
            holder = new NormalViewHolder(view);
            // Listeners are read at creation time, so setOnItemClickListener must be called before
            // holders are created; holders that already exist keep no click handler.
            bindListeners(holder, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders show fixed layout content and need no binding.
        if (holder instanceof NormalViewHolder) {
            ((NormalViewHolder) holder).mTvHomeFavItemLabel.setTextColor(context.getResources().getColorStateList(R.color.tv_home_favourite_text_selector));
            ((NormalViewHolder) holder).mTvHomeFavItemLabel.setText(items.get(position).getName());
        }
    }


    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder depends on these two values: 0 selects the header layout, and 1
        // selects the item layout.
        return items.get(position) instanceof ProxyEmptyView ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // A one-element list reports zero rows, so nothing is drawn; other sizes pass through
        // unchanged (0 gives 0, 3 gives 3).
        return items.size() == 1 ? 0 : items.size();
    }


    class HeadViewHolder extends RecyclerView.ViewHolder {
        public HeadViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * The label field is filled by the generated binder during construction.
     */
    class NormalViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_home_fav_item_label)
        TextView mTvHomeFavItemLabel;

        public NormalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private ItemClickListener onItemClickListener;

    public void setOnItemClickListener(ItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private ItemLongClickListener onItemLongClickListener;

    private void bindListeners(final RecyclerView.ViewHolder viewHolder, final int viewType) {
        if (onItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so it follows the holder after it is
                    // rebound to another row.
                    onItemClickListener.onItemClick(view, viewHolder.getLayoutPosition(), viewType);
                }
            });
        }
        if (onItemLongClickListener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return onItemLongClickListener.onItemLongClick(view, viewHolder.getLayoutPosition(), viewType);
                }
            });
        }
    }

}
