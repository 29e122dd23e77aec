/*
 * A layout that takes over touches beginning on its divider child (nav_content_sep) and turns them
 * into DragLineListener drag callbacks. It tracks the pointer that started the drag. The divider's
 * hit area is widened by dragOffset on each side. On each resize it also tells the hosting
 * activity's fragment the largest list width that still leaves room for the smallest content area.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melsavio.filemanager.activities.PermissionActivity;
import com.melsavio.filemanager.callback.DragLineListener;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.launcher.LauncherActivity;

public class FilterClickLayout extends LinearLayout
{
    /**
     * -1 until a drag starts; it holds the pointer id that began the current drag.
     */
    int activePointerId = -1;

    int dragOffset ;
    View dividerView ;
    DragLineListener listener ;

    public void setListener(DragLineListener dragLineListener)
    {
        this.listener = dragLineListener ;
    }
    Context context ;

    public FilterClickLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context ;

        // Extra pixels of touch slop added to each side of the divider.
        dragOffset = context.getResources().getDimensionPixelSize(R.dimen.nav_content_sep_drag_offset) ;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {

        // Intercepts only at ACTION_DOWN. Returning true steals the whole gesture, so the rest of
        // it goes to this layout's onTouchEvent. The activity fragment's handleDividerTouch gets
        // the first chance at the event.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            if (context instanceof PermissionActivity)
            {
                if (((PermissionActivity) context).fragment.handleDividerTouch(event))
                {
                    return true;
                }
            }

            // Looked up on first use and then kept; the lookup repeats while it is still null.
            if (dividerView == null) {
                dividerView = findViewById(R.id.nav_content_sep);
            }

            if (isTouchOnDivider(event))
            {
                return true;
            }
        }
        return false ;
    }

    /**
     * Compares screen-space bounds with raw event coordinates. For example, a divider at screen
     * x=300 that is 4 px wide, with dragOffset 10, accepts raw x from 290 to 314.
     */
    protected boolean isTouchOnDivider (MotionEvent event)
    {
        boolean flag = false ;
        if (dividerView != null)
        {
            int location[] = new int[2] ;
            dividerView .getLocationOnScreen(location) ;
            Rect area = new Rect (location[0]  , location[1] ,
                    location[0] + dividerView.getWidth() , location[1] + dividerView.getHeight()) ;
            area .left -= dragOffset ;
            area .right += dragOffset ;
            if (area .contains((int)event.getRawX()  ,(int)event.getRawY()))
            {
                flag = true ;
            }
        }
        return flag ;
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        int minListWidth = getResources().getDimensionPixelSize(R.dimen.smallest_content);
        // For example, w=1000 and smallest_content=200 give a maximum list width of 800.
        int maxListWidth = w - minListWidth ;
        if (context instanceof PermissionActivity)
        {
            // LauncherActivity passes the PermissionActivity check above, so it is excluded
            // explicitly.
            if (!(context instanceof LauncherActivity))
            {
                PermissionActivity permissionActivity = (PermissionActivity) context;
                permissionActivity.fragment.setListWidth(maxListWidth);
            }
        }
    }
    /**
     * Id of the pointer the current action refers to. For ACTION_MOVE the action index is 0, so
     * this is the id of the first pointer.
     */
    int getPointerId(MotionEvent event) {
        int index = MotionEventCompat.getActionIndex(event);
        return MotionEventCompat.getPointerId(event, index);
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (listener != null)
        {
            switch(event .getActionMasked())
            {
                case MotionEvent .ACTION_DOWN:
                    // The hit test uses raw coordinates, but the listener receives view-local
                    // getX/getY.
                    if(isTouchOnDivider (event)) {
                        listener.onDragStart(event.getX(), event.getY(), getId());
                        activePointerId = getPointerId(event);
                        return true;
                    }
                    break ;

                case MotionEvent .ACTION_UP:
                case MotionEvent .ACTION_POINTER_UP:
                case MotionEvent .ACTION_CANCEL:
                    // Ends the drag only when the pointer leaving is the one that started it. The
                    // event is consumed either way.
                    if (activePointerId == getPointerId(event))
                    {
                        listener.onDragEnd(event.getX(), event.getY(), getId());
                    }
                    return true;

                case MotionEvent .ACTION_MOVE:
                    if (activePointerId == getPointerId(event))
                    {
                        listener.onDragMove(event.getX(), event.getY(), getId());
                    }
                    return true;

            }
        }
        return false;
    }
}
