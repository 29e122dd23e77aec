/*
 * Shows one grid of file items inside a DoubleGridFragment, and tells that fragment when an item
 * here is clicked. The layout depends on whether the plugin is loaded, while the grid wiring in
 * initViews is the same for both layouts.
 */
package com.melsavio.filemanager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.melsavio.filemanager.adapters.GridFileAdapter;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.views.PGridView;

public class FragmentGridView extends BaseFileFragment {

    DoubleGridFragment listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v;
        // Both layouts must contain a PGridView with id node_list, because initViews casts it.
        if (DeviceUtils.isPluginLoaded()) {
            v = inflater.inflate(R.layout.phoenixos_content_grid_only, container, false);
        } else {
            v = inflater.inflate(R.layout.content_grid_only, container, false);
        }
        initViews(v);
        return v;
    }

    private void initViews(View v) {

        listContainer = (PGridView) v.findViewById(R.id.node_list);
        adapter = new GridFileAdapter(activity, this, navigator, listContainer, selectionManager);
        adapter.setListState(FragmentGridView.this);
        ((GridView) listContainer).setAdapter(adapter);
        ((PGridView) listContainer).setModels(this, navigator);
        ((PGridView) listContainer).setListKeyControlListener(adapter);
    }

    /**
     * Returns true only when this call made the grid visible. It returns false when it hid the
     * grid or when the view does not exist yet. Because isShown also checks ancestors, a grid
     * under a hidden parent is set VISIBLE and reports true.
     */
    public boolean toggleVisibility() {
        boolean result = false;
        if (listContainer != null) {
            if (listContainer.isShown()) {
                listContainer.setVisibility(View.GONE);
            } else {
                listContainer.setVisibility(View.VISIBLE);
                result = true;
            }
        }
        return result;
    }

    public void setColumnWidth(int columnWidth) {
        ((PGridView) listContainer).setColumnWidth(columnWidth);
    }

    @Override
    protected void onRefreshingChanged(boolean isRefreshing) {
        if (isRefreshing) {
            listContainer.setVisibility(View.INVISIBLE);
        } else {
            listContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(DoubleGridFragment fra) {
        listener = fra;
    }

    /**
     * The listener is told first; then the clicked index becomes the only selection and the grid
     * is redrawn.
     */
    @Override
    public void onItemClick(int index) {
        if (listener != null) {
            listener.onGridSelected(this);
        }
        adapter.selectSingle(index);
        adapter.notifyDataSetChanged();
    }
}
