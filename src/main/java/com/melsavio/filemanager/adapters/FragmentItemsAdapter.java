package com.melsavio.filemanager.adapters;

import android.support.v4.b.j;
import android.support.v4.b.o;
import android.support.v4.b.r;

import java.util.List;

public class FragmentItemsAdapter extends r {

    private List<j> items;

    public FragmentItemsAdapter(o fm) {
        super(fm);
    }

    /**
     * setItems must be called before a or b; the list is kept by reference.
     */
    public void setItems(List<j> items) {
        this.items = items;
    }

    @Override
    public j a(int position) {
        return items.get(position);
    }

    @Override
    public int b() {
        return items.size();
    }

}
