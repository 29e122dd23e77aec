/*
 * Extends a grid so touch and key input go first to an InputEventHandler built by setModels and
 * then to a SelectionListener that mirrors keyboard selection moves. Touches are mapped to a cell
 * by getItemAt, tested against the item's icon and name or, for tagged items, a dedicated root
 * view, and drags collect every cell overlapping the drag rectangle. Focus changes clear or select
 * through the listener. Window focus and touch-mode changes reach the grid only while it is the
 * fragment's active view. Measuring lets the grid take the full height of its rows.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.melsavio.filemanager.activities.PermissionActivity;
import com.melsavio.filemanager.callback.FileListActions;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.callback.SelectionListener;
import com.melsavio.filemanager.input.InputEventHandler;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.CellInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PGridView extends GridView {

    /**
     * Item views tagged with one of these strings are hit tested against a dedicated root view
     * instead of icon and name.
     */
    public static final List<String> specialTags = new ArrayList<>(Arrays.asList("device","gategory"));

    Context context;

    InputEventHandler selectionHandler;
    FileListActions dataModel;
    PathNavigator viewState;

    SelectionListener keyControlListener;

    public PGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public void setModels(FileListActions model, PathNavigator currentState) {
        selectionHandler = new InputEventHandler(model, currentState);
        dataModel = model;
        viewState = currentState;
    }

    public void setListKeyControlListener(SelectionListener listener){
        keyControlListener = listener;
    }

    /**
     * With isTurnPage the listener extends the selection by num; otherwise it selects the grid's
     * current position.
     */
    private void moveSelection(boolean isTurnPage, int num){
        if (null != keyControlListener) {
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
        // Space is consumed only when the selected position is above 0; at position 0 it goes to
        // the grid's own handling.
        if ((null != selectionHandler && selectionHandler.onKeyDown(keyCode, event)) || (keyCode == KeyEvent.KEYCODE_SPACE && getSelectedItemPosition() > 0))
            return result;

        result = super.onKeyDown(keyCode, event);

        // Without Shift the cases fall through to the following ones
        switch (keyCode) {
            // Runs after the grid has moved its selection. With Shift, the extend step is one
            // row: with 4 columns, down passes 4 and up passes -4. Left and right pass -1 and 1.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                moveSelection(event.isShiftPressed(), getNumColumns());
                // Without Shift, a down press reaches all four moveSelection calls, each reporting
                // the same selected position.
                if (event.isShiftPressed())
                    return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                moveSelection(event.isShiftPressed(), 0-getNumColumns());
                if (event.isShiftPressed())
                    return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveSelection(event.isShiftPressed(), -1);
                if (event.isShiftPressed())
                    return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveSelection(event.isShiftPressed(), 1);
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
        // getItemAt gives the flat index and view of the cell under the touch.
        CellInfo cellInfo= getItemAt(x, y);
        int position = cellInfo.index;
        boolean hitTestResult = hitTest(cellInfo.view,(int)event.getRawX(),(int)event.getRawY());

        // Outside select/move mode, an unchecked item counts only when the touch lands on its
        // icon, name or special root; otherwise the position is -1.
        if (null != viewState && !viewState.isSelectOrMoveMode() && position != -1 &&
                null != dataModel && !dataModel.isItemChecked(cellInfo.index))
        {
            position = hitTestResult ? cellInfo.index : -1;
        }

        List<Integer> items = new ArrayList<>();
        // Action 2 is ACTION_MOVE: the drag rectangle runs from the handler's recorded down point
        // to the current point.
        if (2 == event.getAction() && null != selectionHandler)
            items = itemsInRect(selectionHandler.downX, selectionHandler.downY, x, y);

        // The grid's own touch handling runs only when no handler exists or the handler does not
        // consume the event.
        boolean r = null != selectionHandler ? selectionHandler.onTouchEvent(event, position, items,hitTestResult,cellInfo.view) : false;

        if (r)
            return true;

        return super.onTouchEvent(event);
    }
    
    /**
     * Scans children in order and takes the first whose bottom is at or below y and right at or
     * right of x. With cells 100 wide and 120 tall in three columns, (150, 130) skips children 0
     * to 3 and returns index 4. With no match the index is -1 and the view is the last child
     * scanned, or null with no children.
     */
    public CellInfo getItemAt(int x, int y){
        int result = -1;
        View rst = null;
        int count = getChildCount();
        if (count > 0) {
            for (int n = 0; n < count; n++) {
                rst = getChildAt(n);
                if (y <= rst.getBottom() && x<=rst.getRight()) {
                    result = getFirstVisiblePosition() + n;
                    break;
                }
            }
        }
        return  new CellInfo(result,rst);
    }

    /**
     * A child is included when its vertical and horizontal extents each overlap the rectangle,
     * inclusive of edges. The corners may come in any order, e.g. (300, 50) to (100, 250) gives x
     * 100 to 300 and y 50 to 250.
     */
    private List<Integer> itemsInRect(int sx, int sy, int ex, int ey) {
        List<Integer> rst = new ArrayList<Integer>();

        int max_y = sy>ey?sy:ey;
        int min_y = sy<=ey?sy:ey;
        int max_x = sx>ex?sx:ex;
        int min_x = sx<=ex?sx:ex;

        int count = getChildCount();
        if (count > 0) {
            for (int n = 0; n < count; n++) {
                View iv = getChildAt(n);

                //y: top bottom smaller than max_y and lager than min_y
                //bottom,top in (min_y, max_y)
                boolean valid_y = ((min_y <= iv.getBottom() && max_y >= iv.getBottom()) ||
                        (min_y <= iv.getTop() && max_y >= iv.getTop()) ||
                        (min_y >= iv.getTop() && max_y <= iv.getBottom()));

                //x: left right smaller than max_x and larger than min_x
                //left,right in (min_x, max_x)
                boolean valid_x = ((min_x <= iv.getLeft() && max_x >= iv.getLeft()) ||
                        (min_x <= iv.getRight() && max_x >= iv.getRight()) ||
                        (min_x >= iv.getLeft() && max_x <= iv.getRight()));

                if (valid_y && valid_x) {
                    rst.add(getFirstVisiblePosition() + n);
                }
            }
        }
        return rst;
    }


    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The listener is told before the grid handles the focus change, and only outside touch
        // mode.
        if (null != keyControlListener && !isInTouchMode())
        {
            if (!gainFocus){
                keyControlListener.clearSelection();
            } else {
                int position = getSelectedItemPosition();
                keyControlListener.selectAndScrollTo(position);
            }
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * "device" uses device_root and "gategory" uses category_index_root; a missing root gives
     * false, and bounds are strict screen coordinates.
     */
    private boolean hitTestSpecialTag(View itemView, int mouseX,int mouseY, String tag )
    {
        int location1[] = {0,0};
        boolean result = false;
        View spView = null;
        if (tag.equals("device")) {
            spView = itemView.findViewById(R.id.device_root);
        }
        else if (tag.equals("gategory")) {
            spView = itemView.findViewById(R.id.category_index_root);
        }
        if (null != spView)
        {
            spView.getLocationOnScreen(location1);
            result = (mouseX > location1[0] && mouseX < location1[0] + spView.getMeasuredWidth() && mouseY > location1[1] && mouseY < location1[1] + spView.getMeasuredHeight());
        }
        return result;
    }

    /**
     * A String tag from specialTags decides by the special root alone; otherwise the icon and name
     * views must both exist and the touch must fall strictly inside one of them.
     */
    private boolean hitTest(View itemView, int mouseX,int mouseY )
    {
        int location1[] = {0,0};
        int location2[] = {0,0};
        boolean result = false;
        if (null != itemView)
        {
            Object tagValue = itemView.getTag();
            String tag = tagValue instanceof String ? (String)tagValue : null;
            if (!TextUtils.isEmpty(tag) && specialTags.contains(tag))
            {
                return hitTestSpecialTag(itemView, mouseX,mouseY, tag);
            }

            View icon = itemView.findViewById(R.id.icon_img);
            if (null == icon)
                return result;
            icon.getLocationOnScreen(location1);
            View text = itemView.findViewById(R.id.name_text);
            if (null == text)
                return result;
            text.getLocationOnScreen(location2);
            result =
                    (mouseX > location1[0] && mouseX < location1[0] + icon.getMeasuredWidth() && mouseY > location1[1] && mouseY < location1[1] + icon.getMeasuredHeight()) ||
                            (mouseX > location2[0] && mouseX < location2[0] + text.getMeasuredWidth() && mouseY > location2[1] && mouseY < location2[1] + text.getMeasuredHeight());

        }
        return result;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        // Only the fragment's active view passes window focus to the grid; the context must be a
        // PermissionActivity.
        if (this == ((PermissionActivity)context).fragment.getActiveView())
            super.onWindowFocusChanged(hasWindowFocus);
    }
    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        if (this == ((PermissionActivity)context).fragment.getActiveView())
            super.onTouchModeChanged(isInTouchMode);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large AT_MOST height lets the grid measure to the full height of all its rows;
        // shifting by 2 keeps the size within the bits MeasureSpec reserves for it.
        int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, measureSpec);
    }
}
