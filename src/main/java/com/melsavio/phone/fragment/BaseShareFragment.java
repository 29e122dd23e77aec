package com.melsavio.phone.fragment;

/**
 * A ProgressFragment whose setup hook is initView().
 */
public abstract class BaseShareFragment extends ProgressFragment {

    protected abstract void initView();

    @Override
    protected void init() {
        initView();
    }
}
