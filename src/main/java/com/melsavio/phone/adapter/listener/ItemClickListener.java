package com.melsavio.phone.adapter.listener;

import android.view.View;

/**
 * Click on a list row: its layout position and the adapter's view type for that row.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position, int viewType);
}
