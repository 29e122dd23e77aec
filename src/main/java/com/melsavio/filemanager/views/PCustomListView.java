/*
 * A list view used with a NavigationAdapter2 master. A right D-pad press highlights a row's
 * secondary icon, and Enter or center then clicks that icon. A secondary-button release or tap
 * counts as a long click, and a short tap is offered to the master as an icon touch. Each resize
 * switches the activity fragment's list mode according to the width.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melsavio.filemanager.activities.PermissionActivity;
import com.melsavio.filemanager.adapters.NavigationAdapter2;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.CellInfo;

public class PCustomListView extends ListView
{
    /**
     * Button state and position from the last ACTION_DOWN; -1 means no touch recorded, and any key
     * press resets them.
     */
    public int buttonState = -1 ;
    public float downX = -1;
    public float downY = -1;
    Context context ;
    NavigationAdapter2 master ;

    public ImageView hoverIcon ;

    public PCustomListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context ;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        buttonState = -1 ;
        downX = -1;
        downY = -1;
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break ;

            // The first right press highlights a visible icon_behind in the selected row and
            // consumes the key. A second right press reaches the break below, which clears the
            // highlight.
            case KeyEvent .KEYCODE_DPAD_RIGHT:
                if (hoverIcon == null)
                {
                    View view = this .getSelectedView();
                    if (view != null)
                    {
                        View icon = view .findViewById(R.id.icon_behind) ;
                        if (icon != null && icon .getVisibility() == View .VISIBLE)
                        {
                             hoverIcon = (ImageView) icon ;
                            hoverIcon .setImageResource(R.drawable.add2);
                            return true ;
                        }
                    }
                }
                break ;

            case KeyEvent .KEYCODE_DPAD_CENTER:
            // When an icon is highlighted, Enter or center clicks it instead of the row.
            case KeyEvent .KEYCODE_ENTER:
                if (hoverIcon != null)
                {
                    hoverIcon.callOnClick();
                    return true ;
                }
                else
                {
                    return super .onKeyDown(keyCode ,event) ;
                }

            // Other keys return here, so they leave any highlight in place.
            default:
                return super .onKeyDown(keyCode ,event) ;
        }
        // Leaving the icon by D-pad navigation restores its normal look
        if (hoverIcon != null)
        {
            hoverIcon .setImageResource(R.drawable.selector_add_icon);
            hoverIcon = null ;
        }
        return super.onKeyDown(keyCode ,event) ;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        // getActionButton exists only from API 23 (M) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && master != null)
        {
            if (event.getActionMasked() == MotionEvent.ACTION_BUTTON_RELEASE)
            {
                if ((event.getActionButton() & MotionEvent.BUTTON_SECONDARY) != 0)
                {
                    CellInfo cellInfo = getItemAt(event.getY()) ;
                    master.onItemLongClick(PCustomListView .this
                            ,cellInfo.view ,cellInfo.position ,-1) ;
                }
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean isMove = false ;
        int action = event.getActionMasked() ;
        if (action == MotionEvent.ACTION_DOWN)
        {
            buttonState = event.getButtonState();
            downX = event .getX() ;
            downY = event .getY() ;
        }
        else if (action == MotionEvent.ACTION_UP)
        {

            CellInfo cellInfo = getItemAt(event.getY()) ;
            // A move of more than 30 px along either axis counts as a drag. For example, down at
            // (100, 50) and up at (120, 90) gives dy=40, so it is a move.
            isMove = Math.abs(event .getX() - downX) > 30 ||
                     Math.abs(event .getY() - downY) > 30 ;
            if (!isMove && master != null &&
                    master .onTouchIcon(cellInfo ,event.getX() ,event.getY()))
            {
                // Turning the event into ACTION_CANCEL before passing it to super keeps ListView
                // from also performing a normal item click.
                event.setAction(MotionEvent.ACTION_CANCEL) ;
            }
            else if (((buttonState & MotionEvent.BUTTON_SECONDARY) != 0) && master != null)
            {
                master .onItemLongClick(this ,cellInfo.view ,cellInfo.position ,-1) ;
                event.setAction(MotionEvent.ACTION_CANCEL);
            }

        }
        return super.onTouchEvent(event);
    }

    public void setMaster(NavigationAdapter2 master)
    {
        this.master = master ;
    }

    /**
     * Returns the first child whose bottom is at or below Y, with its adapter position. If the
     * first visible position is 10 and Y falls in child 2, the position is 12. If Y is below every
     * child, the position is -1 with the last child's view. With no children, the view is null.
     */
    private CellInfo getItemAt(float Y)
    {
        View targetView = null ;
        int trueItemIndex = -1 ;
        int ItemCount = getChildCount();
        if (ItemCount > 0)
        {
            for(int i = 0; i < ItemCount; i++)
            {
                targetView = getChildAt(i);
                if (Y <= targetView.getBottom())
                {
                    trueItemIndex = getFirstVisiblePosition()+i ;
                    break ;
                }
            }
        }


        return new CellInfo(trueItemIndex ,targetView );
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        if (context instanceof PermissionActivity)
        {
            PermissionActivity permissionActivity = (PermissionActivity) context ;
            // A width at or below navigation_smallest_width selects list mode 2; anything wider
            // selects mode 1.
            if (w <= context.getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width))
            {
                permissionActivity.fragment .setListMode(2);
            }
            else
            {
                permissionActivity.fragment .setListMode(1);
            }
        }
    }
}
