package com.melsavio.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.phone.adapter.listener.ItemLongClickListener;
import com.melsavio.phone.core.ProxyRecentFile;

import java.util.List;

/**
 * Home grid of the recent files. Recent file rows are bound with the action mode callback, so
 * their radio buttons follow the selection mode.
 */
public class ClickableRecentAdapter extends ClickableAdapter {
    private ActionModeCallback actionModeCallback;

    public ClickableRecentAdapter(List<FileItem> items, Context context, ActionModeCallback actionModeCallback) {
        super(items, context);
        this.actionModeCallback = actionModeCallback;
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileItem item = items.get(position);
        if (item instanceof ProxyRecentFile) {
            ((ProxyRecentFile) item).bindWithSelection(holder, actionModeCallback);
        } else {
            item.bindViewHolder(holder);
        }
    }
}
