/*
 * Serves a fixed list of fragments to a ViewPager by index. The page count is the list size, and
 * getItem returns the fragment at that position. The list reference is stored as given, so later
 * changes to it show up the next time the count is queried.
 */
package com.melsavio.television.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TvPagerAdapter extends FragmentPagerAdapter {
    public TvPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }
    private Context context;
    private List<Fragment> fragments;

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
