package com.melsavio.television.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Focus cursor of the TV home: draws a frame around the tile that has the focus. It lies over the
 * MetroLayout in the same parent, so the tile's bounds are taken relative to this view.
 */
public class MetroCursorView extends View {

    public Animator introAnimator;
    public Animator outroAnimator;
    private View focusView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private final int[] ownLocation = new int[2];
    private final int[] viewLocation = new int[2];

    public MetroCursorView(Context context) {
        super(context);
        init();
    }

    public MetroCursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFocusable(false);
        setClickable(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(getResources().getColor(android.R.color.white));
        // The cursor fades in, then shrinks from a slightly larger frame onto the tile.
        introAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        outroAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 1.05f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.05f, 1f));
    }

    public void setFocusView(View view) {
        focusView = view;
        invalidate();
    }

    public void setUnFocusView(View view) {
        if (focusView == view) {
            focusView = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusView == null || !focusView.isShown()) {
            return;
        }
        getLocationInWindow(ownLocation);
        focusView.getLocationInWindow(viewLocation);
        int left = viewLocation[0] - ownLocation[0];
        int top = viewLocation[1] - ownLocation[1];
        rect.set(left, top, left + focusView.getWidth(), top + focusView.getHeight());
        canvas.drawRect(rect, paint);
    }
}
