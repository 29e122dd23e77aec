package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * EditText of the toolbars' search fields and of the inline rename field. A hardware Enter key is
 * handed to the EditTextListener as an editor action (IME_NULL with the key event), so a desktop
 * keyboard ends the input the same way the soft keyboard's Done does.
 */
public class PEditText extends EditText {

    public interface EditTextListener {
        boolean onEditorAction(TextView v, int actionId, KeyEvent event);
    }

    private EditTextListener listener;

    public PEditText(Context context) {
        super(context);
    }

    public PEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(EditTextListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (listener != null && (keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                && listener.onEditorAction(this, EditorInfo.IME_NULL, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
