/*
 * Shows folder contents as a plain list through ContentListAdapter, reusing the same list layout
 * as the column view but with its title row and divider hidden, and hides the list while a refresh
 * is in progress.
 */
package com.melsavio.filemanager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melsavio.filemanager.adapters.ContentListAdapter;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.PListView;

public class PlainNodeListFragment extends BaseFileFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_list, container, false);
        setupViews(rootView);
        return rootView;
    }

    private void setupViews(View rootView) {
        // The list is handed to the adapter, then given the adapter, this fragment with the
        // navigator, and the adapter as key listener.
        listContainer = (PListView) rootView.findViewById(R.id.node_list);

        adapter = new ContentListAdapter(
                activity, this, navigator, this, listContainer, selectionManager);
        adapter.setHook(this);
        ((ListView) listContainer).setAdapter(adapter);
        ((PListView) listContainer).setModels(this, navigator);
        ((PListView) listContainer).setListKeyControlListener(adapter);

        // 隐藏不需要的项
        rootView.findViewById(R.id.node_list_title).setVisibility(View.GONE);
        // With the header gone, rows carry no column alignment.
        rootView.findViewById(R.id.line).setVisibility(View.GONE);
    }

    public int getListWidth() {
        return listContainer.getMeasuredWidth();
    }

    @Override
    protected void onRefreshingChanged(boolean refreshing) {
        // INVISIBLE keeps the list's space in the layout while refreshing.
        if (refreshing) {
            listContainer.setVisibility(View.INVISIBLE);
        } else {
            listContainer.setVisibility(View.VISIBLE);
        }
    }
}
