package com.melsavio.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.phone.controller.HomeController;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.phone.core.NetworkRootItem;
import com.melsavio.phone.core.SmbCategoryItem;
import com.melsavio.phone.f.FileCallback;
import com.melsavio.phone.f.MenuItemData;
import com.melsavio.phone.holder.BaseFileHolder;
import com.melsavio.phone.holder.SmbFileHolder;
import com.melsavio.phone.holder.SmbLabelHolder;
import com.melsavio.phone.smb.RecentSmbCache;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the phone SMB page: group labels (view type 100) for the recent places and the servers,
 * each followed by its network entries (view type 102). Tapping a label folds or unfolds its
 * group; the clear button of the recent label empties the recent list.
 */
public class SmbAdapter extends RecyclerView.Adapter<BaseFileHolder> implements FileCallback, MenuItemData {
    private Context context;
    private ActionModeCallback actionModeCallback;
    private SelectionModel selectionModel;
    private HomeController homeController;
    private List<FileItem> items = new ArrayList<>();
    /**
     * Expanded state of the recent group (type 1) and of the server group (type 2).
     */
    private boolean showGroupOne = true;
    private boolean showGroupTwo = true;

    public SmbAdapter(Context context, ActionModeCallback actionModeCallback, SelectionModel selectionModel,
                      HomeController homeController) {
        this.context = context;
        this.actionModeCallback = actionModeCallback;
        this.selectionModel = selectionModel;
        this.homeController = homeController;
    }

    public void setItems(List<FileItem> items) {
        this.items = items == null ? new ArrayList<FileItem>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof SmbCategoryItem ? 100 :
                items.get(position) instanceof NetworkFile ? 102 : -1;
    }

    @Override
    public BaseFileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 100) {
            return new SmbLabelHolder(inflater.inflate(R.layout.phone_smb_group_layout, parent, false));
        }
        return new SmbFileHolder(inflater.inflate(R.layout.phone_smb_item_layout, parent, false), context,
                homeController);
    }

    @Override
    public void onBindViewHolder(BaseFileHolder holder, int position) {
        FileItem item = items.get(position);
        if (item instanceof SmbCategoryItem) {
            // Only the recent label gets the clear callback.
            if (((SmbCategoryItem) item).type == 1) {
                holder.bindMenu(context, item, showGroupOne, this, this);
            } else {
                holder.bindMenu(context, item, showGroupTwo, this, null);
            }
        } else {
            // Recent entries are built with hideHidden set; they follow the recent group.
            boolean shown = item instanceof NetworkFile && ((NetworkFile) item).hideHidden ? showGroupOne : showGroupTwo;
            holder.bindDetail(context, item, actionModeCallback, homeController, selectionModel, shown);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void notifyFile(SmbCategoryItem item) {
        if (item.type == 2) {
            showGroupTwo = !showGroupTwo;
        } else if (item.type == 1) {
            showGroupOne = !showGroupOne;
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the recent list and shows the network root again without it.
     */
    @Override
    public void clear() {
        RecentSmbCache.getInstance(context).clearRecent();
        homeController.setCurrentItem(new NetworkRootItem(), false);
    }
}
