/*
 * Shows shared files as a vertical list. updateItems appends to the adapter, refreshProgress
 * redraws it, and the adapter's state decides isFinished.
 */
package com.melsavio.phone.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.melsavio.filemanager.adapters.FileShareAdapter;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.FileNode;

import java.util.List;

public class FragmentFileShareProgress extends ShareFragment {

    @BindView(R.id.progress_view)
    RecyclerView mProgressView;

    /**
     * Created in initViews, so it stays null until the views are set up.
     */
    FileShareAdapter adapter;

    @Override
    protected void initViews() {
        mProgressView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FileShareAdapter(getActivity());
        mProgressView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.file_share_progress;
    }

    @Override
    public void updateItems(List<FileNode> data) {
        // Calls made before initViews has created the adapter are dropped, not queued.
        if (adapter != null) {
            adapter.addItems(data);
        }
    }

    @Override
    public void refreshProgress() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public boolean isFinished() {
        // False until the adapter exists; after that, finished means the adapter's isAllSelected
        // returns true.
        return adapter != null && adapter.isAllSelected();
    }

}
