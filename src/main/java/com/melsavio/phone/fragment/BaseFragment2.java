/*
 * Base fragment that inflates the layout id returned by getTitle, binds ButterKnife views onto it
 * and then calls initViews, so subclasses supply only the layout and their view setup.
 */
package com.melsavio.phone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.melsavio.filemanager.util.DebugLog;

public abstract class BaseFragment2 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logError(getClass().getSimpleName(), "onCreateView");
        View ret = inflater.inflate(getTitle(), container, false);
        ButterKnife.bind(this, ret);
        // Runs after binding, so bound view fields are already set when initViews reads them.
        initViews();
        return ret;
    }

    protected abstract int getTitle();

    protected abstract void initViews();
}
