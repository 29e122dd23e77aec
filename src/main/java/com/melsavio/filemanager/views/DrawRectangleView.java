/*
 * Keeps a press point and a pointer point and paints a translucent filled rectangle with a solid
 * border between them; setRect stores the points and calls invalidate, and onDraw orders the
 * corners itself, so the pointer may move left of or above the press point.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay that draws the rubber-band selection rectangle over the file list. setRect gets the
 * press point and the current pointer point; -1 for all four hides the rectangle.
 */
public class DrawRectangleView extends View {

    private int startX = -1, startY = -1, endX = -1, endY = -1;
    private Paint fillPaint;
    private Paint borderPaint;

    public DrawRectangleView(Context context) {
        this(context, null);
    }

    public DrawRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x334A90E2);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1f);
        borderPaint.setColor(0xFF4A90E2);
    }

    public void setRect(int startX, int startY, int endX, int endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        invalidate();
    }

    public boolean isShowing() {
        // Only all four at -1 hides the rectangle; if just one coordinate is -1, it is still
        // drawn.
        return !(startX == -1 && startY == -1 && endX == -1 && endY == -1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isShowing()) {
            return;
        }
        // Min and max normalise the corners: a press at (200, 50) and a pointer at (80, 120) give
        // left 80, top 50, right 200, bottom 120.
        float left = Math.min(startX, endX);
        float right = Math.max(startX, endX);
        float top = Math.min(startY, endY);
        float bottom = Math.max(startY, endY);
        // The fill is drawn first and the border second, so the outline stays on top.
        canvas.drawRect(left, top, right, bottom, fillPaint);
        canvas.drawRect(left, top, right, bottom, borderPaint);
    }
}
