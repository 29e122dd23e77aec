/*
 * Hosts a single grid of file items plus an empty-state text. onCreateView inflates the layout and
 * wires the grid, its GridFileAdapter and this fragment together; the loading and refresh methods
 * then only switch what is visible.
 */
package com.melsavio.filemanager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.melsavio.filemanager.adapters.FileListAdapter;
import com.melsavio.filemanager.adapters.GridFileAdapter;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.PGridView;

public class FragmentContentGrid extends BaseFileFragment implements FileListAdapter.AdapterHook {

    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.content_grid, container, false);
        initViews(v);
        return v;
    }

    /**
     * The adapter must exist before it is set on the grid and given to the grid as its key-control
     * listener. This fragment serves as both the adapter's hook and its list state.
     */
    private void initViews(View v) {
        listContainer = (PGridView) v.findViewById(R.id.node_list);
        emptyText = (TextView) v.findViewById(R.id.empty_grid_text);
        adapter = new GridFileAdapter(activity, this, navigator, listContainer, selectionManager);
        adapter.setHook(this);
        adapter.setListState(this);
        ((GridView) listContainer).setAdapter(adapter);
        ((PGridView) listContainer).setModels(this, navigator);
        ((PGridView) listContainer).setListKeyControlListener(adapter);
    }

    /**
     * Does nothing if called before the view exists.
     */
    public void setColumnWidth(int columnWidth) {
        if (listContainer != null) {
            ((PGridView) listContainer).setColumnWidth(columnWidth);
        }
    }

    /**
     * this can be used to show states,
     * such as "loading", "no data",....
     * if loading is true , show "loading" , else show "NO DATA"
     * make sure to reshow ui no matter last state
     */
    public void showLoadingState(boolean loading) {
        if (emptyText != null) {
            if (loading) {
                emptyText.setText(R.string.content_loading);
            } else {
                emptyText.setText(R.string.no_file);
            }
            // Visibility is forced on every call, so the text reappears even after
            // hideLoadingState has hidden it.
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingState() {
        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRefreshingChanged(boolean isRefreshing) {
        if (isRefreshing) {
            // INVISIBLE keeps the grid's layout space while refreshing, so surrounding views do
            // not reflow when it comes back.
            listContainer.setVisibility(View.INVISIBLE);
        } else {
            listContainer.setVisibility(View.VISIBLE);
        }
    }

}
