package com.melsavio.phone.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.support.v4.widget.NestedScrollView;

/**
 * NestedScrollView that can scroll to a position over a chosen duration instead of the fixed
 * smooth scroll time. It measures its content with no height hint, so a wrap_content list in it
 * lays out all its rows.
 */
public class SlowScrollView extends NestedScrollView {

    public SlowScrollView(Context context) {
        super(context);
    }

    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlowScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Animates the scroll position from where it is now to x, y in durationMs milliseconds.
     */
    public void slowScrollTo(int x, int y, int durationMs) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofInt(this, "scrollX", x),
                ObjectAnimator.ofInt(this, "scrollY", y));
        animatorSet.setDuration(durationMs);
        animatorSet.start();
    }
}
