/*
 * Turns taps, long presses and Droppy popup-menu clicks on a file list into selection changes and
 * actions. onAttach takes the selection model, home controller and context-menu handler from an
 * ActivityHost context, and builds a MenuBuilder from the first two. Subclasses map touch points
 * to cells through findItemAt, and each handler treats position -1 as a touch off any item. The
 * ActionModeCallback must be given through setListener before gestures arrive, because the
 * primary-tap, secondary-tap and long-press handlers call it. Handled gestures end with
 * updateCloudState, which does nothing here unless a subclass overrides it.
 */
package com.melsavio.phone.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.callback.ActivityHost;
import com.melsavio.filemanager.callback.MenuProvider;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.CellInfo;
import com.melsavio.filemanager.params.ListEntry;
import com.melsavio.filemanager.util.DebugLog;
import com.melsavio.filemanager.util.PopupMenuHelper;
import com.melsavio.phone.controller.ContextMenuHandler;
import com.melsavio.phone.controller.HomeController;
import com.melsavio.phone.controller.MenuBuilder;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.phone.support.LongPressKeyHandler;
import com.melsavio.phone.support.TapGestureDetector;
import com.melsavio.television.home.CloudItem;
import com.melsavio.television.receiver.PackageChangeReceiver;

public abstract class FileContentFragment extends Fragment implements
        TapGestureDetector.OnGestureListener,
        LongPressKeyHandler.KeyActionListener,
        BaseFragment.ContentListener, com.shehabic.droppy.DroppyClickCallbackInterface {

    /**
     * Stores the context passed to onAttach as given.
     */
    protected Context appContext;
    protected PackageChangeReceiver packageReceiver;
    protected HomeController fileService;
    protected SelectionModel fileSelector;
    protected ContextMenuHandler actionHandler;
    protected MenuProvider menuProvider;

    protected ActionModeCallback selection;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.appContext = context;
        // These collaborators are set only for an ActivityHost context, and the gesture and menu
        // handlers rely on them.
        if (context instanceof ActivityHost) {
            fileSelector = ((ActivityHost) context).getSelectionModel();
            fileService = ((ActivityHost) context).getHomeController();
            actionHandler = ((ActivityHost) context).getContextMenuHandler();
            // Uses the same controller and selection model that the gesture handlers update.
            menuProvider = new MenuBuilder(context, fileService, fileSelector);
        }
    }

    /**
     * A null result makes the tap handlers return false. A position of -1 means the touch missed
     * every item.
     */
    public abstract CellInfo findItemAt(float x, float y);

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onPrimaryTapUp(MotionEvent motionEvent) {
        final CellInfo cellInfo = findItemAt(motionEvent.getX(), motionEvent.getY());

        if (cellInfo == null) {
            return false;
        }

        // selection must already be set through setListener.
        if (cellInfo.position == -1) {
            fileSelector.clearSelection();
        } else if (selection.isActionModeActive()) {
            fileSelector.toggleSelection(cellInfo.position);

        } else {
            fileSelector.selectSingle(cellInfo.position);
        }

        updateCloudState();
        return true;
    }

    @Override
    public boolean onSecondaryTapUp(MotionEvent motionEvent) {
        final CellInfo cellInfo = findItemAt(motionEvent.getX(), motionEvent.getY());

        if (cellInfo == null) {
            return false;
        }

        // Unlike a primary tap, a secondary tap on no item also ends action mode.
        if (cellInfo.position == -1) {
            fileSelector.clearSelection();
            selection.finishActionMode();
        } else if (selection.isActionModeActive()) {
            fileSelector.toggleSelection(cellInfo.position);
        } else {
            fileSelector.selectSingle(cellInfo.position);
            // Looks up the item by position in the selection model's list. A CloudItem gets an
            // ACTION_DELETE request for a package: URI built from its name3 field. Any other item
            // is opened through the context-menu handler with R.id.open.
            FileItem fileItem = fileSelector.items.get(cellInfo.position);
            if (fileItem instanceof CloudItem) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:" + ((CloudItem) fileItem).name3));
                // onActivityResult does not check this request code, so any OK result refreshes
                // the cloud state.
                this.startActivityForResult(intent, 1001);
            } else {
                dispatchAction(R.id.open);
            }
        }
        updateCloudState();
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves the state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            updateCloudState();
        }
    }

    @Override
    public boolean onStylusTapUp(MotionEvent motionEvent) {

        final CellInfo cellInfo = findItemAt(motionEvent.getX(), motionEvent.getY());

        if (cellInfo == null) {
            return false;
        }

        if (cellInfo.position == -1) {
            fileSelector.clearSelection();
        } else if (!fileSelector.isSelected(cellInfo.position)) {
            fileSelector.selectSingle(cellInfo.position);
        }
        // Anchors the popup at the tap point, truncated to whole pixels. Clicks come back through
        // call, with this fragment as the callback.
        PopupMenuHelper.showPopupMenu(getActivity(), getView(), (int) motionEvent.getX(), (int) motionEvent.getY(), this, menuProvider);
        updateCloudState();
        return true;
    }


    @Override
    public boolean onLongPress(MotionEvent motionEvent) {
        boolean result = false;
        // addCurrentToRecentSmb runs on every long press, even one that hits no cell.
        fileService.addCurrentToRecentSmb();
        DebugLog.logError("FragmentContentBase", "onLongPress:" + motionEvent.toString());
        final CellInfo cellInfo = findItemAt(motionEvent.getX(), motionEvent.getY());

        if (cellInfo != null && cellInfo.position != -1) {
            // Ends any current action mode and starts a new one, so every long press on a cell
            // begins with just that cell selected. A miss returns false.
            selection.finishActionMode();

            selection.onCreateActionMode();
            fileSelector.selectSingle(cellInfo.position);
            updateCloudState();
            result = true;
        }
        return result;
    }


    @Override
    public void call(View view, com.shehabic.droppy.DroppyMenuItemInterface item) {
        // Entries under phone_toolbar_more_0 act only when item.getId() is R.id.search, and those
        // under phone_toolbar_more_3 go to performAction. All others go to actionHandler with
        // empty text unless the item is a DroppyMenuItem.
        switch (item.getGroupId()) {
            case R.id.phone_toolbar_more_0:
                if (item.getId() == R.id.search) {
                    openSearch();
                }
                break;
            case R.id.phone_toolbar_more_3:
                performAction(item.getId());
                break;
            default:
                // A non-clickable item does nothing, but updateCloudState still runs.
                if (item != null && item.isClickable()) {
                    String text = (item instanceof com.shehabic.droppy.DroppyMenuItem) ? ((com.shehabic.droppy.DroppyMenuItem) item).getTitle() : "";
                    actionHandler.onItemSelected(new ListEntry(item.getId(), text));
                }
                updateCloudState();
                break;
        }

    }

    /**
     * Must be called before any tap or long press reaches this fragment.
     */
    public void setListener(ActionModeCallback callback) {
        this.selection = callback;
    }

    @Override
    public void updateCloudState() {

    }

    protected void dispatchAction(int action) {
        // Sends the action id with empty text, the same form the popup uses for items that are not
        // DroppyMenuItems.
        actionHandler.onItemSelected(new ListEntry(action, ""));
    }

    protected abstract void performAction(int action);

    protected abstract void openSearch();

    @Override
    public boolean onDpadMove(int direction) {
        // D-pad movement is never consumed here.
        return false;
    }
}
