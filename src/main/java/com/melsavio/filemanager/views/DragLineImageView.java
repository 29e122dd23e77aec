/*
 * An ImageView used as a drag handle. It reports touch down, move and up/cancel to a
 * DragLineListener, with raw screen coordinates and its own view id. When
 * DeviceUtils.isPluginLoaded is true, hovering over it swaps the pointer icon through
 * WindowDecorManager.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.multiwindow.decor.WindowDecorManager;
import com.melsavio.filemanager.callback.DragLineListener;
import com.melsavio.filemanager.util.DeviceUtils;

public class DragLineImageView extends ImageView implements View.OnHoverListener
{
    DragLineListener dragLineListener ;
     Context context ;
    public DragLineImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context ;
        setOnHoverListener(this);
    }

    public void setDragLineListener(DragLineListener listener)
    {
        this.dragLineListener = listener ;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // With no listener it returns false, so the touch goes to other handlers. Returning true
        // on ACTION_DOWN is what lets this view receive the later MOVE and UP events. Raw
        // coordinates stay valid even if the view itself moves during the drag.
        if (dragLineListener != null)
        {
            switch(event .getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    dragLineListener .onDragStart(event.getRawX() ,event.getRawY() , this.getId()) ;
                    return true ;

                case MotionEvent .ACTION_UP:
                case MotionEvent .ACTION_CANCEL:
                    dragLineListener .onDragEnd(event.getRawX() ,event.getRawY() , this.getId()) ;
                    return true;

                case MotionEvent .ACTION_MOVE:
                    dragLineListener .onDragMove(event.getRawX() ,event.getRawY() , this.getId()) ;
                    return true;

            }
        }
        return false;
    }

    @Override
    public boolean onHover(View v, MotionEvent event)
    {
        if (DeviceUtils.isPluginLoaded())
        {
            int action = event.getAction();
            switch(action)
            {
                // Enter sets a custom pointer icon, and exit resets it.
                case MotionEvent .ACTION_HOVER_ENTER:
                    WindowDecorManager.getInstance().setPointerIcon(context, 1);
                    break ;

                case MotionEvent .ACTION_HOVER_EXIT:
                    WindowDecorManager.getInstance().resetPointerIcon(context);
                    break ;
            }
        }
        // Returns false so the hover event still reaches default handling.
        return false;
    }
}
