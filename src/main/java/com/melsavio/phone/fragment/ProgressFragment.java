package com.melsavio.phone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Main screen of a file share (send or receive). It inflates getLayoutId(), binds the views and
 * then runs init(). The schedule screen shows the peer from getAvatarIndex() and
 * getSenderNickname().
 */
public abstract class ProgressFragment extends Fragment {
    protected abstract int getLayoutId();

    protected abstract void init();

    public abstract int getAvatarIndex();

    public abstract String getSenderNickname();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        init();
        return view;
    }
}
