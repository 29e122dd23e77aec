package com.melsavio.television.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // No offset is added when parent.getChildAdapterPosition(view) is 0. Every other item gets spacing on its right,
        // and the other sides are left unchanged.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.right = spacing;
        }
    }
}
