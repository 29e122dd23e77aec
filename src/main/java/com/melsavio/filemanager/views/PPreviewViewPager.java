/*
 * ViewPager for the preview that sends taps, keys and mouse-wheel scrolls to a
 * PreviewActionListener and can hand drags over to the preview content. On each touch down it asks
 * FilePreviewFactory whether the first child of the adapter's current page can take the gesture.
 * If it can, the pager stops intercepting and registers itself as that content's PreviewListener.
 * Widths then passed to onSizeChanged scroll the pager by hand from the position saved at touch
 * down, and onLoadFinish either settles on a neighbouring page or scrolls back.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melsavio.filemanager.adapters.PreviewPagerAdapter;
import com.melsavio.filepreview.FilePreviewFactory;
import com.melsavio.filepreview.PreviewListener;

public class PPreviewViewPager extends ViewPager implements PreviewListener {

    /**
     * startScrollX and pageWidth are captured at touch down, and dragOffset is the last width
     * applied by onSizeChanged.
     */
    int startScrollX;
    int dragOffset;
    int pageWidth;
    PPreviewViewPager.PreviewActionListener extraViewController;
    GestureDetector gestureDetector;
    boolean intercepting;

    public PPreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (extraViewController != null) {
                    extraViewController.toggleControls();
                }
                return true;
            }
        });
    }

    public void setExtraViewController(PPreviewViewPager.PreviewActionListener extraViewController) {
        this.extraViewController = extraViewController;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The gesture detector sees every event here, including the down, which onTouchEvent skips
        // so it is not fed twice.
        gestureDetector.onTouchEvent(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // pageWidth is measured once, on the first touch down, as the width minus
                // horizontal padding, and is kept afterward.
                if (pageWidth == 0) {
                    pageWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                }
                startScrollX = getScrollX();
                dragOffset = 0;
                // The cast assumes the adapter is a PreviewPagerAdapter whose current page is a
                // LinearLayout.
                PreviewPagerAdapter adapter = (PreviewPagerAdapter) getAdapter();
                LinearLayout current = (LinearLayout) adapter.getCurrentView();
                if (current == null) {
                    intercepting = false;
                } else {
                    View child = current.getChildAt(0);
                    if (child == null) {
                        intercepting = false;
                    } else {
                        intercepting = FilePreviewFactory.isInterceptable(child);
                        if (intercepting) {
                            FilePreviewFactory.attachListener(child, this);
                        }
                    }
                }
                break;
        }
        // While the content takes the gesture, the pager never intercepts and leaves the drag to
        // the child.
        return intercepting ? false : super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            gestureDetector.onTouchEvent(ev);
        }
        // The event is always consumed, even when the ViewPager itself did not handle it.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (extraViewController == null) {
            return super.dispatchKeyEvent(event);
        } else {
            // Only key releases are handled here: Enter or D-pad center toggles the controls,
            // Ctrl+D requests a delete, and Space closes. Other keys go to the ViewPager.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        extraViewController.toggleControls();
                        return true;
                    case KeyEvent.KEYCODE_D:
                        if (event.isCtrlPressed()) {//如果摁了其他 非CTRL+D 不应该触发删除
                            extraViewController.onRecycleRequest();
                        } else {
                            return super.dispatchKeyEvent(event);
                        }
                        return true;
                    case KeyEvent.KEYCODE_SPACE:
                        extraViewController.onClose();
                        return true;
                }
            }
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean executeKeyEvent(KeyEvent keyevent) {
        return super.executeKeyEvent(keyevent);
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onSizeChanged(int width, int msWidth) {
        // Example: with startScrollX 1080 and width 200 the pager scrolls to 880, showing part of
        // the previous page; a width equal to the last one is skipped.
        if (width != dragOffset) {
            scrollTo(startScrollX - width, 0);
            dragOffset = width;
        }
    }

    @Override
    public void onLoadFinish() {
        // Example: with pageWidth 1080 the limit is 360 by integer division. An offset of 400 goes
        // back one page, -400 goes forward one page, and 300 scrolls back to the start.
        if (Math.abs(dragOffset) > pageWidth / 3) {
            if (dragOffset > 0) {
                setCurrentItem(getCurrentItem() - 1);
            } else {
                setCurrentItem(getCurrentItem() + 1);
            }
        } else {
            scrollTo(startScrollX, 0);
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // A negative vertical axis moves to the next file, and anything else, including zero,
        // moves to the previous one; extraViewController must be set before a wheel event arrives.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_SCROLL:
                    if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                        extraViewController.onNext();
                    } else {
                        extraViewController.onPrevious();
                    }
                    return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    public interface PreviewActionListener {
        void onClose();

        void toggleControls();

        void onPrevious();

        void onNext();

        void onRecycleRequest();
    }
}
