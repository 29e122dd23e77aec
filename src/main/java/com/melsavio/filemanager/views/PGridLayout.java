/*
 * Routes grid touch and key input to an InputEventHandler built by setModels, with a DesktopGrid
 * supplying cell hit testing, rectangle lookup and arrow-key moves. onTouchEvent reads
 * itemNavigator unconditionally, so setModel must be called before the first touch. Every touch is
 * consumed. Keys go to the handler first; only unhandled arrows move the selection through the
 * DesktopGrid, and other keys reach the layout's default handling.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;

import com.melsavio.desktop.grid.DesktopGrid;
import com.melsavio.filemanager.callback.FileListActions;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.callback.SelectionListener;
import com.melsavio.filemanager.input.InputEventHandler;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.CellInfo;

import java.util.ArrayList;
import java.util.List;

public class PGridLayout extends GridLayout {
    Context context;

    InputEventHandler selectionHandler;
    FileListActions dataModel;
    PathNavigator viewState;

    DesktopGrid itemNavigator;

    SelectionListener keyControlListener;

    public PGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void detachViewFromParent(View view) {
        super.detachViewFromParent(view);
    }

    /**
     * Each call builds a new InputEventHandler from the given model and path state.
     */
    public void setModels(FileListActions model, PathNavigator currentState) {
        selectionHandler = new InputEventHandler(model, currentState);
        dataModel = model;
        viewState = currentState;
    }

    public void setListKeyControlListener(SelectionListener listener)
    {
        keyControlListener = listener;
    }

    public void setModel(DesktopGrid itemAdapter)
    {
        itemNavigator = itemAdapter;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The DesktopGrid maps the point to a cell index and its item view.
        CellInfo cellInfo= itemNavigator.getCellInfo(x,y);
        int position = cellInfo.index;
        boolean hitTestResult = hitTestIconOrName(cellInfo.view,(int)event.getRawX(),(int)event.getRawY());
        // Outside select/move mode, a touch on an unchecked item counts only on its icon or name;
        // anywhere else in the cell the position becomes -1. Checked items keep their index.
        if (viewState != null && !viewState.isSelectOrMoveMode() && position != -1 &&
                null != dataModel && !dataModel.isItemChecked(cellInfo.index))
            position = hitTestResult ? cellInfo.index : -1;

        List<Integer> items = new ArrayList<>();
        // Action 2 is ACTION_MOVE: a drag collects the indexes inside the rectangle from the
        // handler's recorded down point to the current point.
        if (2 == event.getAction())
            items = itemNavigator.findIndexesInRect(selectionHandler.downX, selectionHandler.downY, x, y);
        if (null != selectionHandler )
            selectionHandler.onTouchEvent(event, position, items,hitTestResult,cellInfo.view);
        // The touch is always reported as consumed, so GridLayout never handles it.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Arrows reach the DesktopGrid only when the handler does not consume the key; Shift is
        // passed so the grid can extend the selection.
        if (null == selectionHandler || !selectionHandler.onKeyDown(keyCode, event))
        {
            if (null != itemNavigator)
            {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        itemNavigator.moveSelection(event.isShiftPressed(), keyCode);
                        return result;
                }
            }
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (null != selectionHandler && selectionHandler.onKeyUp(keyCode, event))
            return true;
        return super.onKeyUp(keyCode, event);

    }

    /**
     * Uses screen coordinates with strict bounds, so edges miss: an icon at x = 100 and 48 wide
     * hits for x from 101 to 147. Both the icon and the name view must exist, otherwise the result
     * is false.
     */
    private boolean hitTestIconOrName(View itemView, int mouseX,int mouseY )
    {
        int location1[] = {0,0};
        int location2[] = {0,0};
        boolean result = false;
        if (null != itemView)
        {
            View icon = itemView.findViewById(R.id.icon_img);
            if (null != icon)
            {
                icon.getLocationOnScreen(location1);
                View text = itemView.findViewById(R.id.name_text);
                if (null != text) {
                    text.getLocationOnScreen(location2);
                    result =
                            (mouseX > location1[0] && mouseX < location1[0] + icon.getMeasuredWidth() && mouseY > location1[1] && mouseY < location1[1] + icon.getMeasuredHeight()) ||
                            (mouseX > location2[0] && mouseX < location2[0] + text.getMeasuredWidth() && mouseY > location2[1] && mouseY < location2[1] + text.getMeasuredHeight());

                }
            }
        }
        return result;
    }
}
