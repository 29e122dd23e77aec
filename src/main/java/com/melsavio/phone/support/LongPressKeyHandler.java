/*
 * Turns raw key events into KeyActionListener calls and tells a click of the center or Enter key
 * apart from a hold. The first non-up event of a center press records pressStartTime and posts a
 * delayed message. If that message arrives before release, the handler asks onCenterHold. A true
 * answer marks the long press as fired, so the release produces no click. Otherwise the release
 * removes the message and calls onCenterClick, and every release of those keys resets the press
 * state. Arrow, Back and Menu keys map straight to listener calls on any non-up action.
 */
package com.melsavio.phone.support;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class LongPressKeyHandler {
    private static final int LONG_PRESS_TIMEOUT =
            ViewConfiguration.getLongPressTimeout();

    private static final int MSG_MAYBE_RG_PRESS = 1;

    private final Handler handler;

    /**
     * Zero means no center press is pending. Key repeats while the key is held leave it nonzero,
     * so only the first down posts the delayed message.
     */
    private long pressStartTime;
    /**
     * True only after onCenterHold returned true for the current press; it is cleared on release.
     */
    private boolean longPressFired = false;
    KeyActionListener listener;


    /**
     * Runs from the delayed message and removes any other copies of that message still in the
     * queue.
     */
    private void onCenterLongPress() {
        longPressFired = true;
        handler.removeMessages(MSG_MAYBE_RG_PRESS);
    }

    public LongPressKeyHandler(KeyActionListener listener) {
        this(listener, null);
    }

    /**
     * With a Handler, the delayed messages are delivered on that handler's looper; without one, on
     * the looper of the thread that builds this object.
     */
    public LongPressKeyHandler(KeyActionListener listener, Handler handler) {
        if (handler != null) {
            this.handler = new KeyHandler(handler);
        } else {
            this.handler = new KeyHandler();
        }
        this.listener = listener;
    }

    public boolean onKey(int keyCode, int scanCode, KeyEvent event) {
        // Center and Enter presses never set this, so for them onKey returns false. Only the
        // results of the arrow, Back and Menu calls are passed back.
        boolean handled = false;
        // With no listener, every event is ignored and no press state changes.
        if (listener != null) {
            final int action = event.getAction();
            if (action != KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        if (pressStartTime == 0) {
                            pressStartTime = System.currentTimeMillis();
                            handler.sendEmptyMessageDelayed(MSG_MAYBE_RG_PRESS, LONG_PRESS_TIMEOUT);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        handled = listener.onDpadMove(View.FOCUS_UP);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        handled = listener.onDpadMove(View.FOCUS_DOWN);
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        handled = listener.onDpadMove(View.FOCUS_LEFT);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        handled = listener.onDpadMove(View.FOCUS_RIGHT);
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        handled = listener.onBack();
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        handled = listener.onMenu();
                        break;
                }
            }
            if (KeyEvent.ACTION_UP == action) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // If onCenterHold returned false, longPressFired stays false and the
                        // release still counts as a click.
                        if (!longPressFired) {
                            handler.removeMessages(MSG_MAYBE_RG_PRESS);
                            listener.onCenterClick();
                        }
                        resetState();
                        break;
                }
            }
        }
        return handled;
    }

    private void resetState() {
        pressStartTime = 0;
        longPressFired = false;
    }

    public interface KeyActionListener {
        boolean onDpadMove(int absFocusDirection);

        boolean onCenterHold();

        boolean onCenterClick();

        boolean onBack();

        boolean onMenu();
    }

    private class KeyHandler extends Handler {

        KeyHandler() {
            super();
        }

        KeyHandler(Handler handler) {
            super(handler.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MAYBE_RG_PRESS:
                    // onKey posts this message only after it has checked listener.
                    if (listener.onCenterHold()) {
                        onCenterLongPress();
                    }
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

}
