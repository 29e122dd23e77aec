package com.melsavio.phone.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row for an empty list: shows its layout and binds nothing.
 */
public class EmptyHolder extends RecyclerView.ViewHolder {
    public EmptyHolder(View itemView) {
        super(itemView);
    }
}
