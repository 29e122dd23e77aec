/*
 * Extends an expandable list so touch, mouse-button and key input become calls on an
 * ItemActionListener. A finger held for 500 ms without moving more than 40 px, a secondary-button
 * release, or a held Enter/center key reports a long press for the row under the point. A tertiary
 * button or a long press that has fired makes the next release skip the list's own click handling.
 * Focus and touch-mode changes report a focused row or a cleared selection. D-pad right puts a
 * hover on an add or unmount icon in the selected row, which Enter then clicks. Size changes
 * switch the activity fragment between list modes 1 and 2.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.melsavio.filemanager.activities.PermissionActivity;
import com.melsavio.filemanager.lenovo.R;

public class PExpandableListView extends ExpandableListView implements ViewTreeObserver.OnTouchModeChangeListener {

    /**
     * onItemLongPressed receives a flat row position from findPositionAt plus the x and y of the
     * press; onItemSelected and onItemFocused receive a group and child unpacked from the packed
     * selected position.
     */
    public interface ItemActionListener {
        void onSelectionCleared();

        void onItemLongPressed(int i, int i2, int i3);

        void onItemSelected(int i, int i2);

        void onItemFocused(int i, int i2);
    }

    private ImageView hoverIcon;
    private ItemActionListener listener;
    /**
     * Counts long-press tasks posted but not yet run. Each post adds one and each run subtracts
     * one, so after two quick presses only the second task, which brings the count to 0, can fire.
     */
    private int pendingLongPress;
    /**
     * Static, so every instance of this class shares one pressed flag; touch down and Enter set
     * it, and up, cancel and key up clear it.
     */
    public static boolean pressed = false;
    /**
     * Set by a tertiary-button press or by a long press that has fired; while true, touch up and
     * Enter key up return without the default handling, so no click follows.
     */
    private boolean middlePressed = false;
    private boolean rightPressed = false;
    private boolean moved = false;
    private int downX;
    private int downY;
    private Handler handler = new Handler();
    /**
     * Fires only if this is the last pending task, the finger has not moved past the threshold and
     * the press is still held; the long press is reported at the recorded down point.
     */
    private Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            PExpandableListView pExpandableListView = PExpandableListView.this;
            pExpandableListView.pendingLongPress = pExpandableListView.pendingLongPress - 1;
            if (pendingLongPress <= 0 && !moved && pressed
                    && listener != null) {
                listener.onItemLongPressed(findPositionAt(downX, downY), downX, downY);
                middlePressed = true;
            }
        }
    };
    private Context context;

    public PExpandableListView(Context context, AttributeSet attr) {
        super(context, attr);
        // Registers for touch-mode changes so onTouchModeChanged below is called.
        getViewTreeObserver().addOnTouchModeChangeListener(this);
        this.context = context;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                rightPressed = false;
                middlePressed = false;
                // A finger records the down point and schedules the long press; other tool types
                // only record which mouse button is held.
                if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                    moved = false;
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    pendingLongPress++;
                    handler.postDelayed(longPressTask, 500L);
                    break;
                }
                switch (event.getButtonState()) {
                    case MotionEvent.BUTTON_SECONDARY:
                        rightPressed = true;
                        break;
                    case MotionEvent.BUTTON_TERTIARY:
                        middlePressed = true;
                        break;
                    default:
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                // A press marked middlePressed is consumed here; a right-button release reports a
                // long press at the release point and is consumed; any other release falls through
                // to the list's handling.
                if (true != middlePressed) {
                    if (rightPressed && listener != null) {
                        listener.onItemLongPressed(findPositionAt((int) event.getX(), (int) event.getY()), (int) event.getX(), (int) event.getY());
                        return result;
                    }
                    break;
                }
                return result;
            case MotionEvent.ACTION_MOVE:
                // Example: down at (100, 200), finger now at (100, 245): the y distance 45 exceeds
                // 40, so moved is set and the pending long press will not fire.
                if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER
                        && (Math.abs(this.downX - ((int) event.getX())) > 40 || Math.abs(this.downY - ((int) event.getY())) > 40)) {
                    this.moved = true;
                    break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
            default:
                break;
        }
        // Events whose only button is the secondary one never reach the list, so a right click
        // does not select or click a row.
        if (event.getButtonState() != MotionEvent.BUTTON_SECONDARY) {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Returns the flat position of the first visible child whose bottom is at or below y; x is not
     * used. With first visible position 10 and child bottoms 60 and 120, y = 90 gives 11. Returns
     * -1 with no children or when y is below every child.
     */
    private int findPositionAt(int x, int y) {
        int result = -1;
        int count = getChildCount();
        if (count > 0) {
            for (int n = 0; n < count; n++) {
                if (y <= getChildAt(n).getBottom()) {
                    result = getFirstVisiblePosition() + n;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (listener != null && !isInTouchMode()) {
            if (!gainFocus) {
                listener.onSelectionCleared();
            } else {
                // getSelectedPosition gives a packed position, unpacked here into group and child
                // indexes for the listener.
                long globalPosition = getSelectedPosition();
                listener.onItemFocused(getPackedPositionGroup(globalPosition), getPackedPositionChild(globalPosition));
            }
        }
    }

    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        if (isInTouchMode && listener != null) {
            // Posted, so the listener runs later on the UI thread, after super.onTouchModeChanged
            // has run.
            post(new Runnable() {
                public void run() {
                    listener.onSelectionCleared();
                }
            });
        }
        super.onTouchModeChanged(isInTouchMode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Space is never handled here and Enter is not handled in touch mode; both return false.
        if (KeyEvent.KEYCODE_SPACE != keyCode && (KeyEvent.KEYCODE_ENTER != keyCode || !isInTouchMode())) {
            switch (keyCode) {
                // Leaving the hover icon reports the selected row as focused again.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (hoverIcon != null) {
                        hoverIcon = null;
                        if (listener != null) {
                            long globalPosition = getSelectedPosition();
                            listener.onItemFocused(getPackedPositionGroup(globalPosition), getPackedPositionChild(globalPosition));
                        }
                    }
                    break;
                // Right first clears an existing hover; otherwise it hovers the add icon, or
                // failing that the unmount icon, if visible in the selected row, swaps its image
                // to the hover drawable and consumes the key.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (hoverIcon != null) {
                        hoverIcon = null;
                        break;
                    }
                    View view = getSelectedView();
                    if (view == null) {
                        hoverIcon = null;
                        break;
                    }
                    hoverIcon = (ImageView) view.findViewById(R.id.icon_add);
                    if (hoverIcon != null && hoverIcon.getVisibility() == View.VISIBLE) {
                        hoverIcon.setImageResource(R.drawable.add2);
                        result = true;
                        return result;
                    }
                    hoverIcon = null;
                    hoverIcon = (ImageView) getSelectedView().findViewById(R.id.icon_can_unmount);
                    if (hoverIcon != null && hoverIcon.getVisibility() == View.VISIBLE) {
                        hoverIcon.setImageResource(R.drawable.usbout_hover);
                        result = true;
                        return result;
                    }
                    hoverIcon = null;
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // With a hover icon, Enter clicks it. Otherwise the first press starts a long
                    // press at the centre of the selected row, e.g. left 0 and width 400 give
                    // downX 200; pressed stays set until key up, so repeats do not schedule again.
                    if (hoverIcon != null) {
                        hoverIcon.callOnClick();
                        result = true;
                        return result;
                    } else if (!pressed) {
                        middlePressed = false;
                        pressed = true;
                        View selectedView = getSelectedView();
                        if (selectedView != null) {
                            downX = selectedView.getLeft() + (selectedView.getMeasuredWidth() / 2);
                            downY = selectedView.getTop() + (selectedView.getMeasuredHeight() / 2);
                            pendingLongPress = pendingLongPress + 1;
                            handler.postDelayed(longPressTask, 500L);
                            break;
                        }
                    }
                    break;
            }
            // The list moves its selection before the new position is read.
            result = super.onKeyDown(keyCode, event);
            long pos = getSelectedPosition();
            int group = getPackedPositionGroup(pos);
            int child = getPackedPositionChild(pos);
            // Without a listener the key is reported as handled whatever super returned.
            if (listener == null) {
                result = true;
                return result;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                    hoverIcon = null;
                    if (event.hasNoModifiers()) {
                        listener.onItemSelected(group, child);
                        break;
                    }
                    break;
            }
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter and D-pad center clear pressed; if a long press fired, key up is consumed so no
        // click follows, otherwise it falls through to the default handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                pressed = false;
                if (middlePressed) {
                    break;
                }
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }

    public void setKCListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Widths at or below the navigation_smallest_width dimension select mode 2, wider ones
        // mode 1; the context must be a PermissionActivity.
        if (w <= context.getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width)) {
            ((PermissionActivity) context).fragment.setListMode(2);
        } else {
            ((PermissionActivity) context).fragment.setListMode(1);
        }

    }
}
