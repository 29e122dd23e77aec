/*
 * RecyclerView subclass with three jobs. In grid mode (PLayoutManager view type 2) with a column
 * width set, it recomputes the span count from the measured width on every measure. Touch events
 * go to an optional TapGestureDetector after RecyclerView's own handling, and key events go to an
 * optional LongPressKeyHandler instead of the default handling. findChildInfo maps a point to the
 * adapter position and view under it.
 */
package com.melsavio.phone.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.melsavio.filemanager.params.CellInfo;
import com.melsavio.phone.support.LongPressKeyHandler;
import com.melsavio.phone.support.TapGestureDetector;
import com.melsavio.phone.layoutmanager.PLayoutManager;

public class PRecyclerView extends RecyclerView {

    private Context context;

    public PRecyclerView(Context context) {
        super(context, null);
        this.context = context;
    }

    public PRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Null until setTouchHandler is called; onTouchEvent then uses plain RecyclerView handling.
     */
    TapGestureDetector touchHandler;


    LongPressKeyHandler keyHandler;

    /**
     * Any value of 0 or less, including the -1 default, turns off span recalculation in onMeasure.
     */
    private int columnWidth = -1;

    private int spanCount;

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // super.onMeasure runs first so getMeasuredWidth holds this pass's width.
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof PLayoutManager) {
                PLayoutManager cLayoutManager = (PLayoutManager) getLayoutManager();
                if (cLayoutManager.getCount() == 2) {
                    // For example, a 1080 px width with a 250 px column gives 4 spans; a width
                    // below one column gives 0, raised to 1 by max.
                    spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
                    cLayoutManager.setSpanCount(spanCount);
                }
            }
        }
    }

    public void setTouchHandler(Context context, TapGestureDetector.OnGestureListener listener) {
        touchHandler = new TapGestureDetector(context, listener);
    }

    /**
     * Replaces any earlier key handler, so only the latest listener gets key events.
     */
    public void setCZOnKeyEventListener(LongPressKeyHandler.KeyActionListener listener) {
        keyHandler = new LongPressKeyHandler(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (touchHandler == null) {
            return super.onTouchEvent(e);
        }
        // RecyclerView handles the original event before the action may be rewritten, so its own
        // scrolling still sees the real action.
        boolean result = super.onTouchEvent(e);
        if (getScrollState() == SCROLL_STATE_DRAGGING) {
            // Cancel the gesture while the list is being dragged.
            e.setAction(MotionEvent.ACTION_CANCEL);
        }
        // During a drag, the detector receives the cancelled event and can drop any pending tap.
        boolean handled = touchHandler.onTouchEvent(e);
        // Non-short-circuit OR; the event counts as consumed if either side handled it.
        return result | handled;
    }

    public CellInfo findChildInfo(float x, float y) {
        // Position is the adapter position of the child view found under the given coordinates.
        View child = findChildViewUnder(x, y);
        int position = getChildAdapterPosition(child);
        return new CellInfo(position, child);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyHandler == null) {
            return super.onKeyDown(keyCode, event);
        } else {
            // Down and up both report a repeat count of 1; only onKeyMultiple passes the real
            // count. Once a handler is set, default key handling is skipped.
            return keyHandler.onKey(keyCode, 1, event);
        }
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        if (keyHandler == null) {
            return super.onKeyMultiple(keyCode, repeatCount, event);
        } else {
            return keyHandler.onKey(keyCode, repeatCount, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyHandler == null) {
            return super.onKeyUp(keyCode, event);
        } else {
            return keyHandler.onKey(keyCode, 1, event);
        }
    }

}
