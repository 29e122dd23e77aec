/*
 * Sorts touch and mouse event streams into down, tap-up and long-press calls on an
 * OnGestureListener. A new ACTION_DOWN keeps a copy of the event, sets tapState from the tool and
 * button, and posts a long-press message and a double-tap marker on the handler. Moving beyond the
 * touch slop, a cancel event or a second pointer calls cancel, and everything up to the next
 * ACTION_DOWN is then ignored. ACTION_UP calls the listener method chosen by tapState. A second
 * down while the marker is still pending counts as a consecutive tap and gets no new onDown call.
 */
package com.melsavio.phone.support;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A gesture detector that reports taps, mouse button presses and long presses.
 */
public class TapGestureDetector {
    private static final int LONG_PRESS_TIMEOUT =
            ViewConfiguration.getLongPressTimeout();
    private static final int DOUBLE_TAP_TIMEOUT =
            ViewConfiguration.getDoubleTapTimeout();

    private final OnGestureListener listener;
    private final Handler handler;
    /**
     * A copy made with MotionEvent.obtain and recycled when replaced. It is the event passed to
     * the tap-up and long-press calls.
     */
    private MotionEvent currentDownEvent;
    /**
     * Set by cancel. It drops every event, not only ACTION_UP, until the next ACTION_DOWN.
     */
    private boolean ignoreNextUp = false;
    private int slopSquare;
    private int doubleTapSlopSquare;

    // Tap states, they decide which listener callback runs on ACTION_UP
    private static final int STATE_NONE = -1;
    private static final int STATE_PRIMARY_BUTTON = 1;
    private static final int STATE_TAP = 2;
    private static final int STATE_SECONDARY_BUTTON = 3;

    /**
     * Only ACTION_DOWN changes it, so it keeps its value after ACTION_UP.
     */
    private int tapState = STATE_NONE;
    private static final int MSG_MAYBE_LONG_PRESS = 1;
    private static final int MSG_MAYBE_DOUBLE_PRESS = 2;

    public TapGestureDetector(Context context, OnGestureListener listener) {
        this(context, listener, null);
    }

    /**
     * Without a Handler, the messages use the looper of the thread that builds the detector.
     */
    public TapGestureDetector(Context context, OnGestureListener listener, Handler handler) {
        if (handler != null) {
            this.handler = new GestureHandler(handler);
        } else {
            this.handler = new GestureHandler();
        }
        this.listener = listener;
        initSlopSquares(context);
    }

    private void initSlopSquares(Context context) {
        int touchSlop;
        int doubleTapSlop;
        if (listener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }
        // Without a context, the raw pixel values 8 and 50 are used, giving squares of 64 and
        // 2500.
        if (context == null) {
            touchSlop = 8;
            doubleTapSlop = 50;
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            // Rounded to the nearest pixel. At density 2.0 the touch slop is 16 (square 256) and
            // the double-tap slop is 100 (square 10000).
            touchSlop = (int)(8 * density + 0.5f);
            doubleTapSlop = (int)(50 * density + 0.5f);
        }
        slopSquare = touchSlop * touchSlop;
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    private boolean isConsecutiveTap(MotionEvent firstUp, MotionEvent secondDown) {
        // The marker is pending only within DOUBLE_TAP_TIMEOUT of the previous down, so a later
        // down is never consecutive. This check runs before the stored event is used, and that
        // event is null before the first down.
        if (!handler.hasMessages(MSG_MAYBE_DOUBLE_PRESS)) {
            return false;
        }
        int firstUpToolType = firstUp.getToolType(0);
        int secondDownToolType = secondDown.getToolType(0);
        int firstUpButtonState = firstUp.getButtonState();
        int secondDownButtonState = secondDown.getButtonState();
        // Both events must come from the same tool type with the same button state, and a mouse
        // must be using exactly the primary button.
        if (firstUpToolType != secondDownToolType ||
                firstUpButtonState != secondDownButtonState) {
            return false;
        }
        if (isMouseEvent(secondDown) && !isPrimaryButton(secondDown)) {
            return false;
        }
        // The stored previous down is passed as firstUp, so the distance is measured between the
        // two downs.
        return isWithinSlop(firstUp, secondDown, doubleTapSlopSquare);
    }

    private boolean isOutsideSlop(MotionEvent up, MotionEvent down) {
        return !isWithinSlop(up, down, slopSquare);
    }

    private boolean isWithinSlop(MotionEvent up, MotionEvent down, int slop) {
        // A missing event counts as outside, so a move with no stored down cancels the gesture.
        if (up == null || down == null) {
            return false;
        }
        // The deltas are truncated to int before squaring. With a square of 256, a move of (10,
        // 10) gives 200 and stays within slop, while (12, 12) gives 288 and does not.
        int deltaX = (int)(up.getX() - down.getX());
        int deltaY = (int)(up.getY() - down.getY());
        return ((deltaX * deltaX) + (deltaY * deltaY)) < slop;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean startTimeout;

        boolean handled = false;

        final int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_DOWN) {
            ignoreNextUp = false;
        } else if (ignoreNextUp) {
            return handled;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isConsecutiveTap(currentDownEvent, event)) {
                    // The second down keeps the first stored event and does not call onDown.
                    // Clearing the messages stops the first press's long press from firing.
                    cancelPendingMessages();
                    tapState = STATE_TAP;
                    handled = true;
                } else {
                    startTimeout = true;
                    if (null != currentDownEvent) {
                        currentDownEvent.recycle();
                    }
                    currentDownEvent = MotionEvent.obtain(event);
                    if (isMouseEvent(event)) {
                        if (isPrimaryButton(event)) {
                            tapState = STATE_PRIMARY_BUTTON;
                        } else if (isSecondaryButton(event)) {
                            tapState = STATE_SECONDARY_BUTTON;
                            // Secondary-button and buttonless mouse downs post no messages, so
                            // they get neither a long press nor a consecutive tap.
                            startTimeout = false;
                        } else {
                            tapState = STATE_NONE;
                            startTimeout = false;
                        }
                    } else {
                        tapState = STATE_TAP;
                    }
                    if (startTimeout) {
                        handler.sendEmptyMessageDelayed(MSG_MAYBE_LONG_PRESS, LONG_PRESS_TIMEOUT);
                        handler.sendEmptyMessageDelayed(MSG_MAYBE_DOUBLE_PRESS, DOUBLE_TAP_TIMEOUT);
                    }
                    handled = listener.onDown(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isOutsideSlop(event, currentDownEvent)) {
                    cancel();
                } else {
                    handled = true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
                cancel();
                break;

            case MotionEvent.ACTION_UP:
                // Only the long-press message is removed. The double-tap marker stays pending, so
                // a quick next down can count as consecutive.
                handler.removeMessages(MSG_MAYBE_LONG_PRESS);
                // STATE_NONE matches no case, so no listener method is called.
                switch (tapState) {
                    case STATE_PRIMARY_BUTTON:
                        handled |= listener.onPrimaryTapUp(currentDownEvent);
                        break;
                    case STATE_TAP:
                        handled |= listener.onSecondaryTapUp(currentDownEvent);
                        break;
                    case STATE_SECONDARY_BUTTON:
                        handled |= listener.onStylusTapUp(currentDownEvent);
                        break;
                }
                break;
        }
        return handled;
    }

    public void cancel() {
        // Public, so a caller can also abort the current gesture; the listener then gets no tap-up
        // for it.
        ignoreNextUp = true;
        cancelPendingMessages();
    }

    private void cancelPendingMessages() {
        handler.removeMessages(MSG_MAYBE_LONG_PRESS);
        handler.removeMessages(MSG_MAYBE_DOUBLE_PRESS);
    }

    public static boolean isMouseEvent(MotionEvent e) {
        return e.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE;
    }

    public static boolean isSecondaryButton(MotionEvent e) {
        // Compares for equality, so a press with any other button also held does not match.
        return e.getButtonState() == MotionEvent.BUTTON_SECONDARY;
    }

    public static boolean isPrimaryButton(MotionEvent e) {
        return e.getButtonState() == MotionEvent.BUTTON_PRIMARY;
    }

    /**
     * The listener that is used to notify when gestures occur.
     */
    public interface OnGestureListener {

        boolean onDown(MotionEvent e);

        boolean onPrimaryTapUp(MotionEvent e);

        boolean onStylusTapUp(MotionEvent e);

        boolean onSecondaryTapUp(MotionEvent e);

        boolean onLongPress(MotionEvent e);
    }

    private class GestureHandler extends Handler {

        GestureHandler() {
            super();
        }

        GestureHandler(Handler handler) {
            super(handler.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // The double-tap message does nothing when delivered; only whether it is still queued
            // matters.
            if (MSG_MAYBE_LONG_PRESS == msg.what) {
                // A true result cancels, so the matching ACTION_UP is ignored and no tap-up
                // follows the long press.
                if (listener.onLongPress(currentDownEvent)) {
                    cancel();
                }
            } else if (MSG_MAYBE_DOUBLE_PRESS == msg.what) {
                // Do nothing
            } else {
                throw new RuntimeException("Unknown message " + msg);
            }
        }
    }
}
