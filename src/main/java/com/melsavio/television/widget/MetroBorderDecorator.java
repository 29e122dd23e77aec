/*
 * Draws a white frame over whichever item of an attached RecyclerView holds focus. attachTo adds
 * the decoration once and registers a global focus listener that invalidates the list, so
 * onDrawOver repaints at the newly focused child's bounds; the listener is registered only while
 * the list is in a window.
 */
package com.melsavio.television.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Draws a focus border around the focused item of each RecyclerView it is attached to.
 */
public class MetroBorderDecorator<T extends View> extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MetroBorderDecorator(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp: at a density of 2 it is 6 px wide.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setColor(context.getResources().getColor(android.R.color.white));
    }

    /**
     * Attaching twice to the same list keeps one decoration.
     */
    public void attachTo(final RecyclerView recyclerView) {
        // Identity check over the current decorations, so a repeat call adds neither the
        // decoration nor more listeners.
        for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
            if (recyclerView.getItemDecorationAt(i) == this) {
                return;
            }
        }
        recyclerView.addItemDecoration(this);
        final ViewTreeObserver.OnGlobalFocusChangeListener focusListener =
                new ViewTreeObserver.OnGlobalFocusChangeListener() {
                    @Override
                    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                        recyclerView.invalidate();
                    }
                };
        // A list that is already in a window gets no attach callback for that attachment, so the
        // listener is registered here at once.
        if (recyclerView.getWindowToken() != null) {
            recyclerView.getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
        }
        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusListener);
            }
        });
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // This is the direct child holding focus, even when focus sits deeper inside an item, so
        // the frame goes around the whole item.
        View focused = parent.getFocusedChild();
        if (focused != null) {
            c.drawRect(focused.getLeft(), focused.getTop(), focused.getRight(), focused.getBottom(), paint);
        }
    }
}
