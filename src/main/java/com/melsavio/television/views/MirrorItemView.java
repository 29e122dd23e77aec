package com.melsavio.television.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Container of the TV home tiles of one column (or one wrapped tile); each content view is added
 * after the ones before it.
 */
public class MirrorItemView extends LinearLayout {

    public MirrorItemView(Context context) {
        super(context);
        init();
    }

    public MirrorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Like MetroLayout, tiles may draw outside their bounds (focus frame, scaling).
        setClipChildren(false);
        setClipToPadding(false);
    }

    public void setContentView(View view) {
        addView(view);
    }
}
