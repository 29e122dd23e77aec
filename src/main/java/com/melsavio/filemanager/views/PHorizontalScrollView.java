package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that tells its ScrollToEdgeListener whether more content lies to the left
 * and to the right of the visible part (Crumb shows or hides its fades from that).
 */
public class PHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollToEdgeListener {
        void showLeftGradient();

        void hideLeftGradient();

        void showRightGradient();

        void hideRightGradient();
    }

    private ScrollToEdgeListener edgeListener;

    public PHorizontalScrollView(Context context) {
        super(context);
    }

    public PHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollToEdgeListener(ScrollToEdgeListener listener) {
        this.edgeListener = listener;
    }

    /**
     * Reports the current edge state: a left fade when scrolled away from the start, a right fade
     * while the content reaches past the right border.
     */
    public void updateEdgeState() {
        if (edgeListener == null) {
            return;
        }
        int scrollX = getScrollX();
        if (scrollX > 0) {
            edgeListener.showLeftGradient();
        } else {
            edgeListener.hideLeftGradient();
        }
        int contentWidth = getChildCount() > 0 ? getChildAt(0).getWidth() : 0;
        int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (scrollX + visibleWidth < contentWidth) {
            edgeListener.showRightGradient();
        } else {
            edgeListener.hideRightGradient();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateEdgeState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateEdgeState();
    }
}
