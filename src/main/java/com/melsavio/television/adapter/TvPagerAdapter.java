package com.melsavio.television.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.b.r;

import java.util.List;

/**
 * Pages come straight from the caller's list: position indexes it and the count is its size.
 */
public class TvPagerAdapter extends r {
    public TvPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }
    private Context context;
    private List<Fragment> fragments;

    @Override
    public Fragment a(int position) {
        // A position outside the list throws from List.get.
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }
}
