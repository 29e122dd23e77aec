package com.melsavio.filemanager.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentItemsAdapter extends FragmentPagerAdapter {

    private List<Fragment> items;

    public FragmentItemsAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * setItems must be called before getItem or getCount; the list is kept by reference.
     */
    public void setItems(List<Fragment> items) {
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

}
