/*
 * bindNode shows the field and fills it with the node's name. It selects the base name and
 * requests focus, and gaining focus brings up the soft keyboard after 100 ms. Done, or a hardware
 * Enter, drops the field's focusability and clears focus. That leads into the focus-loss branch,
 * which renames and hides the keyboard.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.melsavio.filemanager.callback.ClipboardActions;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.util.DeviceUtils;

/**
 * Inline rename field. The rename itself happens when focus is lost, by passing the text to
 * callback.finishRename.
 */
public class PEditTextName extends PEditText  implements TextView.OnEditorActionListener ,PEditText.EditTextListener{
    ClipboardActions callback ;
    FileItem node ;
    public PEditTextName(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setOnEditorActionListener(this) ;
        this .setListener(this);
    }

    public void bindNode(ClipboardActions callback ,FileItem node)
    {
        this .callback = callback ;
        this .node = node ;
        setVisibility(VISIBLE) ;
        String name = node.getName();
        this.setText(name);
        // Selects the name up to its last dot: "report.pdf" selects "report". A name with no dot,
        // or with the dot at index 0 such as ".bashrc", is selected whole.
        int prev = name.lastIndexOf(".");
        setSelection(0, prev <= 0 ? name.length() : prev);
        this .setFocusable(true) ;
        this .setFocusableInTouchMode(true);
        this.requestFocus() ;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean handled = false;
        // Nothing is handled before bindNode has set both callback and node; a null event with any
        // other action is left to the default handling.
        if (callback != null && node != null)
        {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Focusability is dropped before clearFocus so that focus is not handed straight
                // back to this field.
                setFocusable(false) ;
                setFocusableInTouchMode(false) ;
                clearFocus();
                handled = true;
            }
            else if (event == null)
            {

            }
            else
            {
                switch(event.getKeyCode())
                {
                    case KeyEvent.KEYCODE_ENTER:
                        {
                        this .setFocusable(false) ;
                        this .setFocusableInTouchMode(false) ;
                        clearFocus();
                        handled = true;
                        break ;
                        }
                }
            }
        }
        return handled;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused)
        {
            // The keyboard is shown 100 ms after focus arrives, not at once.
            Handler handler = new Handler() ;
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    DeviceUtils.showSoftInput(PEditTextName .this);
                }
            }, 100) ;

        }
        else if (callback != null)
        {

            // Every focus loss after bindNode sends the current text to finishRename, whether
            // caused by Done, Enter or focus moving elsewhere.
            this.setFocusable(false);
            callback.finishRename(node ,getText().toString()) ;
            Handler handler = new Handler() ;
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    DeviceUtils.hideSoftInput(PEditTextName.this);
                }
            }, 100) ;
        }
    }

}
