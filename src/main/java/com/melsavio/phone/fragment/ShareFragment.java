package com.melsavio.phone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.melsavio.filemanager.params.FileNode;

import java.util.List;

/**
 * A screen that shows the files of a share and their progress. It inflates getLayoutId(), binds
 * the views and then runs initViews().
 */
public abstract class ShareFragment extends Fragment {
    protected abstract int getLayoutId();

    protected abstract void initViews();

    public abstract void updateItems(List<FileNode> items);

    public abstract void refreshProgress();

    public abstract boolean isFinished();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        initViews();
        return view;
    }
}
