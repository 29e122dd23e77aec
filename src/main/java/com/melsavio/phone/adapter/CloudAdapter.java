/*
 * Keeps a flat list of title items and cells and a set of folded title types that both binding and
 * notifyDevice use. Each title holder gets this adapter as its DeviceCallback, so a tap on it
 * comes back to notifyDevice. That call flips the type in the set and rebinds the whole list. A
 * cell finds its group by walking back to the nearest title, and passes the resulting visible flag
 * to its holder. Fold state is keyed by type rather than position, so it survives setItems.
 */
package com.melsavio.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.phone.core.TitledHomeItem;
import com.melsavio.phone.f.DeviceCallback;
import com.melsavio.phone.holder.BaseFileHolder;
import com.melsavio.phone.holder.CloudLabelHolder;
import com.melsavio.phone.holder.ContentGridItemHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of the cloud disk page: a title row (view type 0) heads each group, and the group's cloud
 * accounts or cloud types follow as grid cells (view type 1). Tapping a title folds or unfolds its
 * group; tapping a cell opens it.
 */
public class CloudAdapter extends RecyclerView.Adapter<BaseFileHolder> implements DeviceCallback {
    private Context context;
    private ActionModeCallback listener;
    private SelectionModel selectionModel;
    private ActivityListener fileSource;
    /**
     * Never null: setItems swaps a null argument for an empty list, so getItemCount and the
     * lookups can rely on it.
     */
    private List<FileItem> items = new ArrayList<>();
    // title types whose group is folded
    private Set<Integer> foldedTypes = new HashSet<>();

    public CloudAdapter(Context context, ActionModeCallback listener, SelectionModel selectionModel,
                        ActivityListener fileSource) {
        this.context = context;
        this.listener = listener;
        this.selectionModel = selectionModel;
        this.fileSource = fileSource;
    }

    public void setItems(List<FileItem> items) {
        this.items = items == null ? new ArrayList<FileItem>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a TitledHomeItem, whatever its class, is treated as a grid cell.
        return items.get(position) instanceof TitledHomeItem ? 0 : 1;
    }

    @Override
    public BaseFileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 0) {
            return new CloudLabelHolder(inflater.inflate(R.layout.phone_cloud_label, parent, false));
        }
        return new ContentGridItemHolder(inflater.inflate(R.layout.phone_content_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseFileHolder holder, int position) {
        FileItem item = items.get(position);
        if (item instanceof TitledHomeItem) {
            // The third argument is true while the group is expanded, and this adapter is the
            // callback that the tap reaches.
            holder.bindAction(context, item, !foldedTypes.contains(((TitledHomeItem) item).type), this);
        } else {
            // Cells are bound with no action mode radio button and never as selected.
            holder.bindState(context, item, false, false);
            // The last argument hides or shows the cell according to its group's fold state.
            holder.bindDetail(context, item, listener, fileSource, selectionModel,
                    !foldedTypes.contains(groupOf(position)));
        }
    }

    /**
     * The title type of the group that the cell at this position belongs to.
     */
    private int groupOf(int position) {
        // The scan starts at the cell's own position and runs backward, so it finds the closest
        // title above. For example, with [T type 2, A, B, T type 5, C], groupOf(2) checks 2, 1 and
        // 0 and returns 2, while groupOf(4) stops at 3 and returns 5.
        for (int i = position; i >= 0; i--) {
            if (items.get(i) instanceof TitledHomeItem) {
                return ((TitledHomeItem) items.get(i)).type;
            }
        }
        // Reached when no title comes before the cell. Such a cell stays shown unless -1 is in the
        // folded set.
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void notifyDevice(TitledHomeItem titledHomeItem) {
        // remove returns true when the type was folded, which unfolds it; otherwise the type is
        // added, which folds it. Two taps on type 5 therefore fold and then unfold it.
        if (!foldedTypes.remove(titledHomeItem.type)) {
            foldedTypes.add(titledHomeItem.type);
        }
        // A full rebind is used because the group's cells can sit anywhere after the title and
        // each one reads its state again.
        notifyDataSetChanged();
    }
}
