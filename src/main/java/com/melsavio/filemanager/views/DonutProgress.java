/*
 * Draws a ring made of a done arc and a remaining arc, with the percent in its middle; setProgress
 * and setTextColor only change state and call invalidate, and onDraw fits the ring into the padded
 * square on every draw.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring-shaped progress with the percent written in its middle. Shown in place of an item's icon
 * while the item is being cached (CacheTask), in the status bar and on the share progress screen.
 */
public class DonutProgress extends View {

    private static final int MAX = 100;

    private int progress = 0;
    private int finishedColor = 0xFF4A90E2;
    private int unfinishedColor = 0xFFDDDDDD;

    private Paint finishedPaint;
    private Paint unfinishedPaint;
    private Paint textPaint;
    private RectF ringBounds = new RectF();

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setColor(finishedColor);
        unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setColor(unfinishedColor);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF666666);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0, so the sweep in onDraw never passes a
        // full circle.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The smaller padded side keeps the ring round in a non-square view; nothing is drawn
        // until layout gives the view room.
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // The stroke is a tenth of the size but at least 2 px, and the radius subtracts it so the
        // outer half of the stroke stays inside the box; size 100 gives stroke 10 and radius 45.
        float stroke = Math.max(2f, size / 10f);
        finishedPaint.setStrokeWidth(stroke);
        unfinishedPaint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - stroke) / 2f;
        ringBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f * progress / MAX;
        // Angles start at -90, the top, and run clockwise: progress 25 gives sweep 90, so the
        // remaining arc runs from 0 for 270 degrees and the done arc covers the top-right quarter.
        canvas.drawArc(ringBounds, -90f + sweep, 360f - sweep, false, unfinishedPaint);
        canvas.drawArc(ringBounds, -90f, sweep, false, finishedPaint);
        textPaint.setTextSize(size / 4f);
        // Moving the baseline by half of ascent plus descent centres the text vertically on cy.
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", cx, textY, textPaint);
    }
}
