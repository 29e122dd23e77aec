/*
 * Draws four fixed concentric outline rings behind its children, plus a thick pulse ring that an
 * animator grows outward from the same center, fading as it widens. onSizeChanged computes the
 * shared center, horizontally centered and near the bottom, along with the ring bounds.
 * startAnimation then animates pulseRadius, and each update stores the value and redraws.
 * Animation lifecycle events are forwarded to an optional PulseListener, and end or cancel reset
 * the pulse to baseRadius so onDraw hides it.
 */
package com.melsavio.filemanager.views.radar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DeviceUtils;

public class ArcFrameLayout extends FrameLayout implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    private int color = 0xFFECECEC;
    private Paint ringPaint;
    private RectF[] circleBounds = new RectF[4];
    private ValueAnimator animator;
    private int maxRadius;
    private int pulseRadius;
    private int baseRadius;
    private PulseListener listener;
    private Paint pulsePaint;
    private int strokeWidth = 50;
    private int centerY;
    private int centerX;
    private int duration = 2000;
    private int repeatCount = 10000;

    public ArcFrameLayout(Context context) {
        super(context);
        init();
    }

    public ArcFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArcFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // ViewGroups skip onDraw by default; without this the rings would never be drawn.
        setWillNotDraw(false);
        ringPaint = new Paint();
        ringPaint.setColor(color);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(2f);
        ringPaint.setStyle(Paint.Style.STROKE);

        baseRadius = (int) DeviceUtils.dpToPx(getResources(), 60.0F);
        pulseRadius = baseRadius;
        pulsePaint = new Paint();
        pulsePaint.setColor(color);
        pulsePaint.setAntiAlias(true);
        pulsePaint.setStyle(Paint.Style.STROKE);
        pulsePaint.setStrokeWidth(DeviceUtils.dpToPx(getResources(), strokeWidth));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r;
        for (int i = 0; i < circleBounds.length; i++) {
            // Takes the smaller half-side as the radius; the bounds built in onSizeChanged are
            // squares, so both halves match.
            r = circleBounds[i].width() / 2 > circleBounds[i].height() / 2 ? circleBounds[i].height() / 2 : circleBounds[i].width() / 2;
            canvas.drawCircle(circleBounds[i].centerX(), circleBounds[i].centerY(), r, ringPaint);
        }
        if (pulseRadius > baseRadius) {
            // The ring radius trails the animated value by half of baseRadius, and opacity falls
            // as the ratio grows; for example, baseRadius 120 and pulseRadius 240 give radius 180
            // and alpha 127.
            r = pulseRadius - baseRadius / 2;
            float _mulRadius = (float) pulseRadius / baseRadius;
            pulsePaint.setAlpha((int) (255 / _mulRadius));
            canvas.drawCircle(centerX, centerY, r, pulsePaint);
        }
    }

    public void startAnimation() {
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            // The end value is fixed when the animator is first built, as 1.4 times the larger of
            // centerX and centerY, so this needs onSizeChanged to have run first, and later
            // resizes do not change it.
            animator.setIntValues(baseRadius, (int) (centerX > centerY ? centerX * 1.4 : centerY * 1.4));
            animator.setDuration(duration);
            animator.setRepeatCount(repeatCount);
            animator.addUpdateListener(this);
            animator.addListener(this);
            animator.start();
        } else {
            // Restarts a stopped animator from the beginning, keeping its original values.
            if (!animator.isRunning()) {
                animator.start();
            }
        }
    }

    public void stopAnimation() {
        if (animator != null) {
            // end() jumps to the final value and triggers onAnimationEnd, which notifies the
            // listener and resets pulseRadius.
            animator.end();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxRadius = Math.min(w, h) / 2;

        for (int i = 0; i < circleBounds.length; i++) {
            // Radii are 2/5, 4/5, 6/5 and 8/5 of maxRadius, multiplied before dividing to limit
            // integer truncation; for a 1000x1600 view that is 200, 400, 600 and 800.
            final int tempR = maxRadius * (i + 1) * 2 / 5;
            int top = h - (getResources().getDimensionPixelSize(R.dimen.circle_image_width) + getResources().getDimensionPixelSize(R.dimen.send_avatar_margin_bottom));
            // Each square is centered on the same point as centerX and centerY, so the rings and
            // the pulse are concentric; the outer rings can extend past the view.
            circleBounds[i] = new RectF(getMeasuredWidth() / 2 - tempR, getMeasuredHeight() - getResources().getDimensionPixelSize(R.dimen.send_avatar_margin_bottom) - getResources().getDimensionPixelSize(R.dimen.circle_image_width) / 2 - tempR, getMeasuredWidth() / 2 + tempR, getMeasuredHeight() - getResources().getDimensionPixelSize(R.dimen.send_avatar_margin_bottom) - getResources().getDimensionPixelSize(R.dimen.circle_image_width) / 2 + tempR);
        }
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() - getResources().getDimensionPixelSize(R.dimen.circle_image_width) / 2 - getResources().getDimensionPixelSize(R.dimen.send_avatar_margin_bottom);
        postInvalidate();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (listener != null) {
            listener.init();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (listener != null) {
            listener.onPulseEnd();
        }
        pulseRadius = baseRadius;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancel resets the pulse without notifying the listener.
        pulseRadius = baseRadius;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        pulseRadius = (Integer) animation.getAnimatedValue();
        postInvalidate();
        if (listener != null) {
            listener.onPulseUpdate(animation);
        }

    }

    public interface PulseListener {
        void init();

        void onPulseUpdate(ValueAnimator animation);

        void onPulseEnd();
    }
}
