package com.melsavio.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.phone.holder.BaseFileHolder;
import com.melsavio.phone.layoutmanager.PLayoutManager;
import com.melsavio.phone.views.PRecyclerView;

/**
 * Content list over the shared SelectionModel items. The layout manager's view type picks the
 * row holder, so changing it and calling refreshLayout rebuilds every row in the new layout.
 */
public class PhoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private SelectionModel selectionModel;
    private ActionModeCallback actionModeCallback;
    private PRecyclerView recyclerView;
    private PLayoutManager layoutManager;

    public PhoneAdapter(Context context, SelectionModel selectionModel, ActionModeCallback actionModeCallback) {
        this.context = context;
        this.selectionModel = selectionModel;
        this.actionModeCallback = actionModeCallback;
    }

    public void setRecyclerView(PRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setLayoutManager(PLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public PLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void refreshLayout() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return layoutManager.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return layoutManager.createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileItem item = selectionModel.items.get(position);
        boolean selected = selectionModel.isSelected(position);
        // Focus is shown only while the list itself has the key focus.
        boolean focused = recyclerView != null && recyclerView.hasFocus() && !recyclerView.isInTouchMode()
                && (selectionModel.isFocused(position) || selectionModel.getSelectFocusPosition() == position);
        holder.itemView.setSelected(selected);
        holder.itemView.setActivated(focused);
        // Radio buttons show while the action mode is active, checked for the selected rows.
        boolean actionMode = actionModeCallback != null && actionModeCallback.isActionModeActive();
        ((BaseFileHolder) holder).bindState(context, item, actionMode, selected);
    }

    @Override
    public int getItemCount() {
        return selectionModel.items.size();
    }
}
