/*
 * Extends a list so touch and key input go first to an InputEventHandler built by setModels, with
 * up and down selection moves reported to a SelectionListener. Touches are mapped to a row by its
 * vertical position and counted as on the item only between the icon's left edge and the name's
 * right edge. Drags collect each row overlapping the dragged vertical span. Window focus and
 * touch-mode changes reach the list only while it is the fragment's active view. Focus requests go
 * to a row's focusable children before the list itself.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.melsavio.filemanager.activities.PermissionActivity;
import com.melsavio.filemanager.callback.FileListActions;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.callback.SelectionListener;
import com.melsavio.filemanager.input.InputEventHandler;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.CellInfo;

import java.util.ArrayList;
import java.util.List;

public class PListView extends ListView {
    Context context;

    InputEventHandler selectionHandler;

    SelectionListener keyControlListener;

    public PListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Only the handler is kept; the model and path state are not stored in this view.
     */
    public void setModels(FileListActions model, PathNavigator currentState) {
        selectionHandler = new InputEventHandler(model, currentState);
    }

    public void setListKeyControlListener(SelectionListener listener){
        keyControlListener = listener;
    }

    /**
     * With isTurnPage the listener extends the selection by num; otherwise it selects the list's
     * current position.
     */
    private void moveSelection(boolean isTurnPage, int num){
        if (null != keyControlListener){
            int position = getSelectedItemPosition();
            if (isTurnPage)
                keyControlListener.extendSelection(num);
            else
                keyControlListener.selectItem(position);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Space is consumed only when the selected position is above 0.
        if ((null != selectionHandler && selectionHandler.onKeyDown(keyCode, event)) || (keyCode == KeyEvent.KEYCODE_SPACE && getSelectedItemPosition() > 0))
            return result;
        result = super.onKeyDown(keyCode, event);

        // Without Shift the down case falls through to the up case
        switch (keyCode) {
            // Runs after the list has moved. With Shift, down extends by 1 and up by -1.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                moveSelection(event.isShiftPressed(), 1);
                if (event.isShiftPressed())
                    return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                moveSelection(event.isShiftPressed(), -1);
                if (event.isShiftPressed())
                    return true;
        }
        return result;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (null != selectionHandler && selectionHandler.onKeyUp(keyCode, event))
            return true;

        return super.onKeyUp(keyCode, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        CellInfo cellInfo= getItemAt(x, y);
        int position = cellInfo.index;
        List<Integer> items = new ArrayList<>();
        // Action 2 is ACTION_MOVE: the drag span is taken from the handler's recorded down point.
        if (2 == event.getAction())
            items = itemsInRect(selectionHandler.downX, selectionHandler.downY, x, y);
        // Only the raw x is tested, so any height within the row counts.
        boolean hitTestResult = hitTestIcon(cellInfo.view,(int)event.getRawX());
        Boolean r = null != selectionHandler ?
                selectionHandler.onTouchEvent(event, position, items,hitTestResult,cellInfo.view) : false;
        if (r)
            return true;

        return super.onTouchEvent(event);
    }

    /**
     * Takes the first child whose bottom is at or below y, ignoring x; with no match the index is
     * -1 and the view is the last child scanned.
     */
    private CellInfo getItemAt(int x, int y){
        int result = -1;
        View rst = null;
        int count = getChildCount();
        if (count > 0) {
            for (int n = 0; n < count; n++) {
                rst = getChildAt(n);
                if (y <= rst.getBottom()) {
                    result = getFirstVisiblePosition() + n;
                    break;
                }
            }
        }
        return  new CellInfo(result,rst);
    }

    /**
     * The hit span runs inclusively from the icon's left edge to the name's right edge on screen:
     * an icon at 16 and a name at 64, 200 wide, hit for x from 16 to 264. A missing view leaves
     * its edge at 0.
     */
    private boolean hitTestIcon(View itemView, int mouseX )
    {
        int location[] = {0,0};
        int iconLeft = 0;
        int nameRight = 0;
        boolean result = false;
        if (null != itemView)
        {
            View icon = itemView.findViewById(R.id.icon);
            if (null != icon)
            {
                icon.getLocationOnScreen(location);
                iconLeft = location[0];
            }
            View text = itemView.findViewById(R.id.file_name);
            if (null != text) {
                text.getLocationOnScreen(location);
                nameRight = location[0]+text.getMeasuredWidth();
            }
            result = (mouseX >= iconLeft && mouseX <= nameRight);
        }
        return result;
    }

    /**
     * Only vertical overlap is tested, so a drag selects whole rows regardless of x.
     */
    private List<Integer> itemsInRect(int sx, int sy, int ex, int ey) {
        List<Integer> rst = new ArrayList<Integer>();

        int max_y = sy>ey?sy:ey;
        int min_y = sy<=ey?sy:ey;

        int count = getChildCount();
        if (count > 0) {
            for (int n = 0; n < count; n++) {
                View iv = getChildAt(n);

                //y: top bottom smaller than max_y and lager than min_y
                //bottom,top in (min_y, max_y)
                boolean valid_y = ((min_y <= iv.getBottom() && max_y >= iv.getBottom()) ||
                        (min_y <= iv.getTop() && max_y >= iv.getTop()) ||
                        (min_y >= iv.getTop() && max_y <= iv.getBottom()));

                if (valid_y) {
                    rst.add(getFirstVisiblePosition() + n);
                }
            }
        }
        return rst;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Unlike the grid, the list handles the focus change before the listener is told.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (null != keyControlListener && !isInTouchMode()) {
            if (!gainFocus) {
                keyControlListener.clearSelection();
            } else {
                 keyControlListener.selectAndScrollTo(getSelectedItemPosition());
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        // Only the fragment's active view passes window focus to the list; the context must be a
        // PermissionActivity.
        if (this == ((PermissionActivity)context).fragment.getActiveView())
            super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        if (this == ((PermissionActivity)context).fragment.getActiveView())
            super.onTouchModeChanged(isInTouchMode);
    }

    /**
     * Descendants get the first chance to take focus; the list takes focus itself only when none
     * accepts.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect)
    {
        boolean result = onRequestFocusInDescendants(direction, previouslyFocusedRect);
        if(!result)
            result = super.requestFocus(direction, previouslyFocusedRect);
        return result;
    }
}
