package com.melsavio.filepreview.pdfviewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

public class RotatedViewPager extends ViewPager {
    public RotatedViewPager(Context context) {
        super(context);
        setupPager();
    }

    private void setupPager() {
        setPageTransformer(true, new FadePageTransformer());
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * A PageTransformer is invoked whenever a visible/attached page is scrolled
     */
    private class FadePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position < -1) { // [-Infinity,-1)
                //This page is way off-screen to the left.
                page.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                page.setAlpha(1);
                // Cancels the horizontal slide and moves the page vertically by the same fraction.
                // At 0.5 in a 1000x500 view: X -500, Y +250.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setAlpha(0);
            }
        }
    }

    /**
     * Swaps the X and Y coordinates of the event, scaled to the view's width and height.
     */
    private MotionEvent rotateEvent(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        float x = ev.getX();
        float y = ev.getY();
        // In a 1000x500 view, (250, 100) becomes (100/500*1000, 250/1000*500) = (200, 125).
        ev.setLocation(y/height * width, x/width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = super.onInterceptTouchEvent(rotateEvent(ev));
        // rotateEvent changes the event in place. A second swap restores the original coordinates
        // for child views: (200, 125) maps back to (250, 100).
        rotateEvent(ev);
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Not swapped back; the event is handled here.
        return super.onTouchEvent(rotateEvent(ev));
    }
}
