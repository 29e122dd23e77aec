package com.melsavio.phone.adapter.listener;

import android.view.View;

/**
 * Long click on a list row; returns true when the click is consumed.
 */
public interface ItemLongClickListener {
    boolean onItemLongClick(View view, int position, int viewType);
}
