/*
 * Shows a bitmap through an image matrix that first fits it, centred, into the view's area inside
 * the padding. It then lets the user drag, pinch, double-tap zoom and fling it, and animates the
 * image back to its fitted or in-bounds position afterwards. onTouchEvent passes each event to the
 * gesture detector before its own switch, so onScroll, onFling and onDoubleTap for an event run
 * first. Drag and pinch rebuild currentMatrix from savedMatrix, and touchMode plus the fling and
 * double-tap flags decide who applies the result. When the image does not overflow the view,
 * finger movement goes to the PreviewListener instead of moving the image.
 */
package com.melsavio.filepreview.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.Scroller;
import com.melsavio.filepreview.ImageZoomable;
import com.melsavio.filepreview.PreviewListener;

public class ZoomImageView extends ImageView implements ImageZoomable {
    /**
     * Set by computeFitMatrix. transX and transY are the rounded centring offsets, and fitScale is
     * the fit scale that release and double-tap treat as "not zoomed".
     */
    protected float transX = 0;
    protected float transY = 0;
    protected float fitScale = 0;

    /**
     * currentMatrix is the matrix being built during a gesture. savedMatrix is the baseline taken
     * at the last down or pointer-down, and every move restarts from it, so offsets do not build
     * up frame by frame.
     */
    Matrix currentMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    // 0 = idle, 1 = dragging a zoomed image, 2 = pinch zooming
    int touchMode = 0;
    /**
     * Down position; drag and scroll deltas are the total offset from here, not the step since the
     * last move.
     */
    PointF lastPoint = new PointF();
    /**
     * Pivot for the pinch, fixed when the second finger lands.
     */
    PointF midPoint = new PointF();
    /**
     * Finger distance when the pinch started; the pinch scale is the current distance divided by
     * this.
     */
    float startSpacing = 1f;

    private boolean noBitmap = false;
    /**
     * Recomputed on every setImageMatrix; at ACTION_DOWN it decides whether the gesture drags the
     * image (mode 1) or is reported to the listener.
     */
    private boolean fitsInside = true;

    /**
     * Only updated by fitToView when the padded size is positive, and read by setImageMatrix to
     * judge fitsInside.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Zero while there is no bitmap or a resource is shown; onSizeChanged only refits when both
     * are positive.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    /**
     * Created on first use and reused, cancelled and reset before each new animation.
     */
    private MatrixAnimation animation = null;
    private PreviewListener overScrollHandler = null;
    /**
     * True once this gesture has sent a non-zero scroll to the listener; it decides whether
     * onLoadFinish is sent at release or at pinch start.
     */
    private boolean scrolled = false;

    private FlingScroller scroller = null;
    private boolean dragging = false;
    /**
     * Set when a fling starts and cleared at the next down. It stops the release bounds animation
     * and the final setImageMatrix from fighting the fling runnable.
     */
    private boolean flinging = false;
    private boolean doubleTapping = false;

    /**
     * Runs once per frame while a fling lasts. It advances the scroller and keeps the saved scale
     * while moving the translation to the scroller's position. It reposts itself until done, then
     * animates any out-of-bounds edge back.
     */
    private Runnable flingRunnable = new Runnable() {

        @Override
        public void run() {
            FlingScroller scroller = ZoomImageView.this.scroller;
            boolean more = scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            boolean endX = false;
            boolean endY = false;
            // FlingScroller removed the limit on the side the image moves toward, so crossing
            // restoreX is caught here and pinned to it. Because && binds before ||, each velocity
            // sign is paired with its own comparison.
            if (scroller.velocityX > 0 && x > scroller.restoreX || scroller.velocityX < 0
                    && x < scroller.restoreX) {
                x = scroller.restoreX;
                endX = true;
            }
            if (scroller.velocityY > 0 && y > scroller.restoreY || scroller.velocityY < 0
                    && y < scroller.restoreY) {
                y = scroller.restoreY;
                endY = true;
            }
            float[] values = new float[9];
            savedMatrix.getValues(values);
            Matrix matrix = new Matrix(savedMatrix);
            // Translating by the gap between the scroller position and the saved translation sets
            // the absolute translation to (x, y).
            matrix.postTranslate(x - values[Matrix.MTRANS_X], y - values[Matrix.MTRANS_Y]);
            setImageMatrix(matrix);

            // Only stops early when both axes have hit their restore points; an axis with zero
            // velocity never sets its flag, so then the fling runs until the scroller finishes.
            if (endX && endY) {
                scroller.forceFinished(true);
                more = false;
            }
            if (more) {
                post(this);
            } else {
                // Settle step: if the fling ended off-bounds, slide back.
                animateToBounds(getCurrentMatrixValues());
            }
        }
    };

    private GestureDetector gestureDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    doubleTapZoom(e);
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Scroll events during a pinch are ignored; scaleImage drives the matrix then.
                    if (touchMode == 2) {
                        return false;
                    }

                    // Mode 1 is only set at down when the image overflowed; otherwise the movement
                    // is reported to the listener as a total offset since down.
                    if (touchMode == 1) {
                        dragImage(e2);
                    } else {
                        notifyScroll((int) (e2.getX() - lastPoint.x),
                                (int) (e2.getY() - lastPoint.y));
                    }

                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // startFling itself drops flings that are not a drag of a zoomed-in image.
                    startFling(velocityX, velocityY);
                    return true;
                }
            });

    public ZoomImageView(Context context) {
        super(context);
    }

    public void setOnOverScrollHandler(PreviewListener handler) {
        overScrollHandler = handler;
    }

    public boolean isOverflowing() {
        return !fitsInside;
    }

    @Override
    public void setImageResource(int resId) {
        // Clearing the size stops onSizeChanged from refitting, and CENTER_INSIDE lets ImageView
        // scale the resource itself.
        super.setImageResource(resId);
        imageWidth = 0;
        imageHeight = 0;
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // MATRIX must be set so ImageView draws with the matrix that fitToView applies. If the
        // view has no size yet, fitToView does nothing and onSizeChanged fits later from the
        // stored size.
        setScaleType(ScaleType.MATRIX);

        if (bitmap != null) {
            noBitmap = false;
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            fitToView(imageWidth, imageHeight);
        } else {
            noBitmap = true;
            imageWidth = 0;
            imageHeight = 0;
        }
    }

    /**
     * Parameters and locals shadow the fields of the same names. The fields change only when the
     * padded size is positive, and the image matrix is replaced by a fresh fit, dropping any zoom.
     */
    private void fitToView(int imageWidth, int imageHeight) {
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        int viewWidth = getWidth() - hPadding;
        int viewHeight = getHeight() - vPadding;

        if (viewWidth > 0 && viewHeight > 0) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;

            computeFitMatrix(viewWidth, viewHeight, imageWidth, imageHeight);

            Matrix matrix = new Matrix();
            matrix.setScale(fitScale, fitScale);
            matrix.postTranslate(transX, transY);
            setImageMatrix(matrix);
        }
    }

    /**
     * Smaller ratio wins so both sides fit; "+ 0.5f" then the int cast rounds half up. Example:
     * view 1000x800, image 2000x1000 gives scale min(0.5, 0.8) = 0.5, scaled 1000x500, transX = 0,
     * transY = (int)(150 + 0.5) = 150.
     */
    protected void computeFitMatrix(float viewWidth, float viewHeight,
                                    float imageWidth, float imageHeight) {
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        transX = (int) ((viewWidth - (imageWidth * scale)) * 0.5f + 0.5f);
        transY = (int) ((viewHeight - (imageHeight * scale)) * 0.5f + 0.5f);
        fitScale = scale;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Refits only on a real size change with a known image size, which resets any zoom to the
        // fit.
        if (w > 0 && h > 0) {
            if (w != oldw || h != oldh) {
                if (imageWidth > 0 && imageHeight > 0) {
                    fitToView(imageWidth, imageHeight);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared on each ACTION_DOWN, so it covers the rest of the gesture in which the detector
        // reports a double tap. Until then the branches below keep off the double-tap animation.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            doubleTapping = false;
        }
        // Running the detector first means, for example, that on ACTION_UP onFling has already set
        // flinging before the switch checks it.
        gestureDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Both matrices start from what is on screen, so a drag or pinch begins from the
                // current zoom.
                currentMatrix.set(getImageMatrix());
                savedMatrix.set(currentMatrix);
                lastPoint.set(event.getX(), event.getY());
                dragging = false;
                scrolled = false;
                flinging = false;

                // A new touch stops a running fling where it is.
                removeCallbacks(flingRunnable);
                if (scroller != null) {
                    scroller.forceFinished(true);
                }
                // touchMode is not cleared here; it was reset at the last release, so a fitting
                // image leaves it at 0.
                if (!fitsInside) {
                    touchMode = 1;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (!doubleTapping) {
                    float[] matrixValues = getCurrentMatrixValues();
                    // Releasing below fit scale, after pinching smaller, animates back to fit and
                    // lets the parent intercept again. Otherwise edges are pulled back into bounds
                    // unless a fling has taken over.
                    if (matrixValues[Matrix.MSCALE_X] < fitScale) {
                        animateToFit();
                        requestParentDisallowIntercept(false);
                    } else if (!flinging) {
                        animateToBounds(matrixValues);
                    }
                }
                if (scrolled && overScrollHandler != null) {
                    overScrollHandler.onLoadFinish();
                }
                touchMode = 0;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (touchMode == 2) {
                    scaleImage(event);
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                startSpacing = spacing(event);
                if (startSpacing > 10f) {
                    // Rebasing on currentMatrix keeps any drag done before the second finger
                    // landed.
                    savedMatrix.set(currentMatrix);
                    midPoint(midPoint, event);
                    touchMode = 2;
                    // Stop scrolling when scaling begins
                    if (scrolled && overScrollHandler != null) {
                        overScrollHandler.onLoadFinish();
                    }
                    scrolled = false;
                    // Keeps the parent from taking the events while pinching.
                    requestParentDisallowIntercept(true);
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting one finger ends the pinch; later moves use the mode-0 scroll path until
                // the next down.
                touchMode = 0;
                break;
            }
        }
        // Applies what dragImage or scaleImage built. It is skipped while a double-tap animation
        // or fling owns the matrix, and after release, since touchMode is then 0.
        if (touchMode != 0 && !doubleTapping && !flinging) {
            setImageMatrix(currentMatrix);
        }
        return true;
    }

    /**
     * Rebuilds from the baseline plus the whole offset since down, truncated to whole pixels.
     */
    private void dragImage(MotionEvent e2) {
        dragging = true;
        currentMatrix.set(savedMatrix);
        int deltaX = (int) (e2.getX() - lastPoint.x);
        int deltaY = (int) (e2.getY() - lastPoint.y);

        currentMatrix.postTranslate(deltaX, deltaY);
    }

    protected void startFling(float velocityX, float velocityY) {
        float[] matrixValues = getCurrentMatrixValues();

        // Only a one-finger drag of an image zoomed past the fit scale flings.
        if (touchMode != 1 || matrixValues[Matrix.MSCALE_X] <= fitScale) {
            return;
        }

        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        int viewWidth = getWidth() - hPadding;
        int viewHeight = getHeight() - vPadding;
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        float x = matrixValues[Matrix.MTRANS_X];
        float y = matrixValues[Matrix.MTRANS_Y];

        PointF bounds = new PointF();
        computeBoundsOffset(matrixValues, bounds);
        // Both axes out of bounds: no fling, just slide back.
        if (bounds.x != x && bounds.y != y) {
            animateToBounds(matrixValues);
            return;
        }

        float scale = matrixValues[Matrix.MSCALE_X];
        int scaledWidth = (int) (imageWidth * scale + 0.5f);
        int scaledHeight = (int) (imageHeight * scale + 0.5f);

        int startX = (int) x;
        int startY = (int) y;
        int minX = startX;
        int maxX = startX;
        int minY = startY;
        int maxY = startY;

        // bounds.x > x means the image sits too far left. A fling further out has its velocity
        // reversed and cut to a third, and it ends at the bounds position. A fling inward runs to
        // 0, the left edge aligned, or to the centred position when the image is narrower.
        if (bounds.x != x) { // Can't move further left or right
            if (bounds.x > x) {
                minX = (int) x;
                if (velocityX < 0) {
                    velocityX = -velocityX / 3f;
                    maxX = (int) bounds.x;
                } else {
                    if (scaledWidth > viewWidth) {
                        maxX = 0;
                    } else {
                        maxX = (int) bounds.x;
                    }
                }
            } else {
                maxX = (int) x;
                if (velocityX > 0) {
                    velocityX = -velocityX / 3f;
                    minX = (int) bounds.x;
                } else {
                    if (scaledWidth > viewWidth) {
                        minX = viewWidth - scaledWidth;
                    } else {
                        minX = (int) bounds.x;
                    }
                }
            }
        } else {
            // In bounds and wider than the view: the range is from here to the edge in the fling
            // direction. Example: view 1000, scaled 3000, x = -500, flinging right gives range
            // -500..0. When narrower, min = max = start, so that axis does not move.
            if (scaledWidth > viewWidth) {
                if (velocityX > 0) {
                    minX = (int) x;
                    maxX = 0;
                } else {
                    minX = viewWidth - scaledWidth;
                    maxX = (int) x;
                }
            }
        }

        // Same rules as the horizontal axis, with top and bottom in place of left and right.
        if (bounds.y != y) { // Can't move further up or down
            if (bounds.y > y) {
                minY = (int) y;
                if (velocityY < 0) {
                    velocityY = -velocityY / 3f;
                    maxY = (int) bounds.y;
                } else {
                    if (scaledHeight > viewHeight) {
                        maxY = 0;
                    } else {
                        maxY = (int) bounds.y;
                    }
                }
            } else {
                maxY = (int) y;
                if (velocityY > 0) {
                    velocityY = -velocityY / 3f;
                    minY = (int) bounds.y;
                } else {
                    if (scaledHeight > viewHeight) {
                        minY = viewHeight - scaledHeight;
                    } else {
                        minY = (int) bounds.y;
                    }
                }
            }
        } else {
            if (scaledHeight > viewHeight) {
                if (velocityY > 0) {
                    minY = (int) y;
                    maxY = 0;
                } else {
                    minY = viewHeight - scaledHeight;
                    maxY = (int) y;
                }
            }
        }

        // Zero velocity on both axes starts nothing, so the release bounds animation runs instead.
        if (velocityX != 0 || velocityY != 0) {
            flinging = true;
            if (scroller != null) {
                scroller.forceFinished(true);
            } else {
                scroller = new FlingScroller(getContext());
            }
            // The runnable measures its translation against this snapshot.
            savedMatrix.set(getImageMatrix());
            scroller.fling(startX, startY, (int) velocityX, (int) velocityY, minX, maxX, minY, maxY);
            post(flingRunnable);
        }
    }

    /**
     * Scale is the ratio to the starting spacing around the fixed midpoint, e.g. 200 to 300 pixels
     * gives 1.5 times the baseline. The 10-pixel guard keeps the ratio away from tiny spacings.
     */
    private void scaleImage(MotionEvent event) {
        float newSpacing = spacing(event);
        if (newSpacing > 10f) {
            dragging = true;
            currentMatrix.set(savedMatrix);
            float scale = newSpacing / startSpacing;
            currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
        }
    }

    /**
     * onLoadStart fires once per gesture on the first non-zero offset. After that every scroll
     * event passes the total offset since down to onSizeChanged.
     */
    private void notifyScroll(int deltaX, int deltaY) {
        if (!scrolled && (deltaX != 0 || deltaY != 0)) {
            scrolled = true;
            if (overScrollHandler != null) {
                overScrollHandler.onLoadStart();
            }
        }

        if (scrolled && overScrollHandler != null) {
            overScrollHandler.onSizeChanged(deltaX, deltaY);
        }
    }

    /**
     * A fresh array each call, so callers may keep it.
     */
    private float[] getCurrentMatrixValues() {
        float[] matrixValues = new float[9];
        getImageMatrix().getValues(matrixValues);
        return matrixValues;
    }

    /**
     * Returns 0 with one pointer, which fails the 10-pixel checks.
     */
    private float spacing(MotionEvent event) {
        float spacing = 0;
        if (event.getPointerCount() > 1) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            spacing = (float) Math.sqrt(x * x + y * y);
        }
        return spacing;
    }

    /**
     * Only pointers 0 and 1 are used.
     */
    private void midPoint(PointF pt, MotionEvent event) {
        pt.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
    }

    private void animateToFit() {
        prepareAnimation();
        float[] matrixValues = getCurrentMatrixValues();
        float x = matrixValues[Matrix.MTRANS_X];
        float y = matrixValues[Matrix.MTRANS_Y];
        // Per applyTransformation, the first pair is where the animation begins, here the current
        // position, and the second pair where it ends, the fitted offsets. Scale goes from the
        // current value to fitScale about the origin.
        animation.setTranslateScale(x, y, transX, transY, matrixValues[Matrix.MSCALE_X], fitScale, 0, 0);
        startAnimation(animation);
    }

    protected void doubleTapZoom(MotionEvent event) {
        doubleTapping = true;
        prepareAnimation();
        float[] matrixValues = getCurrentMatrixValues();
        // Any scale not exactly fitScale counts as zoomed and returns to fit. At fit, it zooms to
        // three times fit but at least 1.0, around the tap. Example: fitScale 0.25 goes to 1.0,
        // and 0.5 goes to 1.5.
        if (matrixValues[Matrix.MSCALE_X] != fitScale) {
            animateToFit();
            requestParentDisallowIntercept(false);
        } else {
            animation.setScaleTarget(fitScale, Math.max(3.0f * fitScale, 1.0f), (int) event.getX(),
                    (int) event.getY());
            startAnimation(animation);
            requestParentDisallowIntercept(true);
        }
    }

    /**
     * Animates translation only, at constant scale, and only when an axis is off its bounds.
     */
    private void animateToBounds(float[] matrixValues) {
        PointF bounds = new PointF();
        computeBoundsOffset(matrixValues, bounds);
        if (bounds.x != matrixValues[Matrix.MTRANS_X] || bounds.y != matrixValues[Matrix.MTRANS_Y]) {
            prepareAnimation();
            float scale = matrixValues[Matrix.MSCALE_X];
            animation.setTranslateScale(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y],
                    bounds.x, bounds.y, scale, scale, 0, 0);
            startAnimation(animation);
        }
    }

    /**
     * Per axis, an image smaller than the view is centred; otherwise the translation is moved so
     * no gap shows at either edge. Example: view 1000, scaled 3000, x = 200 gives 0; x = -2500
     * gives right = -500, so x becomes -2000. With no positive view size, pt is left unchanged.
     */
    private void computeBoundsOffset(float[] matrixValues, PointF pt) {
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        int viewWidth = getWidth() - hPadding;
        int viewHeight = getHeight() - vPadding;
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        float x = matrixValues[Matrix.MTRANS_X];
        float y = matrixValues[Matrix.MTRANS_Y];
        float scale = matrixValues[Matrix.MSCALE_X];
        int scaledWidth = (int) (imageWidth * scale + 0.5f);
        int scaledHeight = (int) (imageHeight * scale + 0.5f);

        if (scaledWidth < viewWidth) {
            x = (int) ((viewWidth - scaledWidth) * 0.5f + 0.5f);
        } else {
            float right = matrixValues[Matrix.MTRANS_X] + scaledWidth - viewWidth;
            if (matrixValues[Matrix.MTRANS_X] > 0) {
                x += -Math.min(matrixValues[Matrix.MTRANS_X], right);
            } else if (right < 0) {
                x += Math.abs(Math.max(matrixValues[Matrix.MTRANS_X], right));
            }
        }

        if (scaledHeight < viewHeight) {
            y = (int) ((viewHeight - scaledHeight) * 0.5f + 0.5f);
        } else {
            float bottom = matrixValues[Matrix.MTRANS_Y] + scaledHeight - viewHeight;
            if (matrixValues[Matrix.MTRANS_Y] > 0) {
                y += -Math.min(matrixValues[Matrix.MTRANS_Y], bottom);
            } else if (bottom < 0) {
                y += Math.abs(Math.max(matrixValues[Matrix.MTRANS_Y], bottom));
            }
        }

        pt.set(x, y);
    }

    /**
     * Same instance each time: 400 ms with deceleration, cancelled and reset before it is
     * reconfigured.
     */
    private void prepareAnimation() {
        if (animation == null) {
            animation = new MatrixAnimation();
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(400);
        } else {
            animation.cancel();
            animation.reset();
        }
    }

    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        // Tells the parent whether it may take touch events away from this view.
        if (parent != null) {
            ((ViewGroup) parent).requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        // Every matrix applied, including each animation and fling frame, recomputes fitsInside.
        // It compares the truncated scaled size with the last stored view size.
        super.setImageMatrix(matrix);

        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        float scale = matrixValues[Matrix.MSCALE_X];
        boolean scaleFits = (int) (imageWidth * scale) <= viewWidth
                && (int) (imageHeight * scale) <= viewHeight;
        fitsInside = scaleFits;
    }

    /**
     * Sets the image matrix from each frame instead of using the Transformation. Mode 2
     * interpolates absolute translation and scale; mode 1 zooms a snapshotted matrix about a
     * pivot.
     */
    private class MatrixAnimation extends Animation {
        private int mode = 0;
        private float targetX = 0, targetY = 0;
        private float startX = 0, startY = 0;
        private float startScale = 0, endScale = 0;
        private int pivotX = 0, pivotY = 0;
        private Matrix startMatrix = new Matrix();

        public void setTranslateScale(float targetX, float targetY, float startX, float startY,
                                      float startScale, float endScale, int pivotX, int pivotY) {
            mode = 2;
            this.targetX = targetX;
            this.targetY = targetY;
            this.startX = startX;
            this.startY = startY;
            this.startScale = startScale;
            this.endScale = endScale;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
        }

        /**
         * Snapshots the current matrix; the frame factor then runs linearly from 1 to endScale /
         * startScale, so startScale must not be zero.
         */
        public void setScaleTarget(float startScale, float endScale, int pivotX, int pivotY) {
            mode = 1;
            startMatrix.set(getImageMatrix());
            this.startScale = startScale;
            this.endScale = endScale;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = new Matrix();
            if (mode == 2) {
                float deltaScale = startScale - endScale;
                // At time 0 this gives startScale and at 1 endScale; the translation below goes
                // from targetX/Y to startX/Y and is truncated each frame.
                float scale = endScale + deltaScale * (1 - interpolatedTime);
                matrix.setScale(scale, scale, pivotX, pivotY);
                int deltaX = (int) (startX + (targetX - startX) * (1 - interpolatedTime));
                int deltaY = (int) (startY + (targetY - startY) * (1 - interpolatedTime));
                matrix.postTranslate(deltaX, deltaY);
            } else if (mode == 1) {
                matrix.set(startMatrix);
                float scale = 1f + ((endScale / startScale) - 1f) * interpolatedTime;
                matrix.postScale(scale, scale, pivotX, pivotY);

                float[] matrixValues = new float[9];
                matrix.getValues(matrixValues);
                PointF bounds = new PointF();
                // Re-clamping every frame keeps a zoom near an edge from opening a gap.
                computeBoundsOffset(matrixValues, bounds);
                float deltaX = bounds.x - matrixValues[Matrix.MTRANS_X];
                float deltaY = bounds.y - matrixValues[Matrix.MTRANS_Y];
                matrix.postTranslate(deltaX, deltaY);
            }
            setImageMatrix(matrix);
        }
    }

    /**
     * For each moving axis, stores the limit in the fling direction as restoreX or restoreY and
     * widens it to the integer extreme, so Scroller does not clamp there itself. The fling
     * runnable pins the position and ends the fling. Axes with zero velocity keep their limits and
     * their earlier restore values.
     */
    private static class FlingScroller extends Scroller {
        float velocityX = 0;
        float velocityY = 0;
        int restoreX = 0;
        int restoreY = 0;

        public FlingScroller(Context context) {
            super(context);
        }

        @Override
        public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                          int minY, int maxY) {
            this.velocityX = velocityX;
            this.velocityY = velocityY;

            if (this.velocityX > 0) {
                restoreX = maxX;
                maxX = Integer.MAX_VALUE;
            } else if (this.velocityX < 0) {
                restoreX = minX;
                minX = Integer.MIN_VALUE;
            }

            if (this.velocityY > 0) {
                restoreY = maxY;
                maxY = Integer.MAX_VALUE;
            } else if (this.velocityY < 0) {
                restoreY = minY;
                minY = Integer.MIN_VALUE;
            }

            super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }
    }
}
