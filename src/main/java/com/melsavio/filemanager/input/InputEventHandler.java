/*
 * Turns raw key, touch and mouse events from a file list into calls on FileListActions and
 * PathNavigator. A touch goes down, then moves, then comes up: the press records the position,
 * tool, button and item and picks a pendingAction. A move may change that to range selection (5)
 * or a drag (8), and the release performs whatever pendingAction is left. Each press or held Enter
 * posts longPressTask for 500 ms later; it acts only if the press is still down, has not moved,
 * and no newer press is pending. Modifier state is kept both as held flags and as release times,
 * so a shortcut still counts when Ctrl or Shift came up less than 500 ms before the key.
 */
package com.melsavio.filemanager.input;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.melsavio.launcher.ui.DesktopFragment;
import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.callback.FileListActions;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.core.DefaultAppsFileList;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.views.PExpandableListView;
import com.melsavio.phone.smb.RecentSmbCache;

import java.util.List;

public class InputEventHandler {

	FileListActions eventListener;
	PathNavigator pageHost;
	/**
	 * Position of the last press, which the long-press menu uses; Enter sets it to 0, 0.
	 */
	public int downX = 0;
	public int downY = 0;
	/**
	 * Start of the double-click window in onTouchDown.
	 */
	private long touchDownTime = System.currentTimeMillis();
	private long lastCtrlUpTime = touchDownTime;
	private long lastShiftUpTime = touchDownTime;
	private long lastAltUpTime = touchDownTime;
	/**
	 * Item under the last press; -1 means empty space or a range selection in progress.
	 */
	private int lastTouchId = -1;
	private int lastButtonState = -1;
	private int lastToolType = 0;

	/**
	 * Values: -1 none, 0 onItemClick, 1 onItemMenu, 2 onItemDoubleTap, 3 toggleItemSelection, 4
	 * focusItem, 5 range selection, 6 selectAll, 7 collapseAll, 8 drag started, 9 Enter held.
	 */
	private int pendingAction =-1;
	/**
	 * The view marked pressed on ACTION_DOWN; ACTION_UP and ACTION_CANCEL clear the pressed state
	 * again.
	 */
	private View pressedView;
	private boolean ctrlPressed = false;
	private boolean shiftPressed = false;
	private boolean altPressed = false;
	/**
	 * False while a press or a held Enter is in progress; longPressTask does nothing once it is
	 * true again.
	 */
	private boolean idle = true;
	private boolean hasMoved;
	private View touchView;
	/**
	 * Set when a touch range selection covered at least one item, so the release can enter select
	 * mode.
	 */
	private boolean hasSelection = false;
	/**
	 * Number of posted longPressTask runs that have not yet run. Each run decrements it and
	 * returns while it stays above zero. For example, tap twice within 500 ms: the first run goes
	 * from 2 to 1 and quits, and only the second run, from 1 to 0, acts.
	 */
	private int pendingPressCount;
	/**
	 * Set 400 ms after a touch press, so a touch that moves after that drags a selected item
	 * instead of starting a range selection.
	 */
	private boolean longPressReady;

	private Runnable markLongPressReadyTask = new Runnable() {
		@Override
		public void run() {
			longPressReady = true;
		}
	};

    /**
     * Runs 500 ms after a press or after Enter goes down.
     */
    private Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
			pendingPressCount--;
			if (pendingPressCount > 0 || idle || hasMoved ||
					pageHost == null || eventListener == null || pageHost.getCurrentNode() == null ||
					!pageHost.getCurrentNode().canCopy) {
				return;
			}
        	// Adds the current network location to the recent SMB list before acting on it.
        	if (pageHost.getCurrentNode() instanceof NetworkFile) {
				RecentSmbCache.getInstance(FileManagerApplication.getInstance()).addRecent((NetworkFile) pageHost.getCurrentNode());
			}
        	// In select or move mode, or when the press was on empty space, the long press opens
        	// the item menu at the press position.
        	if (pageHost.isSelectMode() || pageHost.isMoveMode() || lastTouchId == -1) {
				eventListener.onItemMenu(downX, downY, lastTouchId, null);
			} else {
				// Otherwise the long press enters select mode. A held Enter then opens or toggles
				// the focused item and copies the selection into the checked set.
				pageHost.startSelectOrMoveMode();
				if (pendingAction == 9) {
					eventListener.openOrToggleFocused();
					eventListener.copySelectedToChecked();
				} else {
					// A pending touch action clicks the pressed item in the new mode; with none
					// pending, the list is only redrawn.
					if (pendingAction != -1) {
						eventListener.onItemClick(lastTouchId);
						eventListener.cancelPendingRename();
					} else {
						eventListener.redrawItems();
					}
					if (pageHost.getCurrentNode() instanceof DefaultAppsFileList) {
						eventListener.onItemMenu(downX, downY, lastTouchId, null);
					}
				}
			}
			// Clears the action so the following ACTION_UP or Enter key-up does not run it a
			// second time.
			pendingAction = -1;
        }
    };
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, and the
	 * delayed tasks run on that thread.
	 */
	private Handler handler = new Handler();


	public InputEventHandler(FileListActions fileList, PathNavigator nav) {
		eventListener = fileList;
		pageHost = nav;
	}

	/**
	 * Digits start at 1, so KEYCODE_0 is not covered by the printable range.
	 */
	public static boolean isFunctionKeyCode(int keyCode) {
		if (isPrintableKeyCode(keyCode)) {
			return true;
		}
		switch (keyCode) {
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
			case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_FORWARD_DEL:
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
            case KeyEvent.KEYCODE_F2:
            case KeyEvent.KEYCODE_F3:
            case KeyEvent.KEYCODE_F5:
                return true;
        }
		return false;
	}

	public static boolean hasModifierKey(KeyEvent event) {
		return event.isCtrlPressed() || event.isShiftPressed()
				|| event.isAltPressed() || event.isFunctionPressed();
	}
	public static boolean isPrintableKeyCode(int keyCode) {
		return (keyCode>=KeyEvent.KEYCODE_A && keyCode<=KeyEvent.KEYCODE_Z)
				|| (keyCode>=KeyEvent.KEYCODE_1 && keyCode<=KeyEvent.KEYCODE_9);
	}

	/**
	 * Used both for modifier release times and for the double-click window, with the same 500 ms
	 * limit.
	 */
	private boolean isRecentKeyUp(long pressTime) {
		return Math.abs(pressTime - System.currentTimeMillis()) < 500L;
	}

	public boolean onKeyDown(int keyCode, KeyEvent ev) {
		// Events with source 999 are ignored
		if (ev.getSource() == 999) {
			return false;
		}
		// A letter or digit with no modifier is passed unchanged to onKeyEvent and consumed.
		if (!hasModifierKey(ev) && isPrintableKeyCode(keyCode)) {
			eventListener.onKeyEvent(ev);
			return true;
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_ALT_LEFT:
			case KeyEvent.KEYCODE_ALT_RIGHT:
				altPressed = true;
				return true;
			case KeyEvent.KEYCODE_SHIFT_LEFT:
			case KeyEvent.KEYCODE_SHIFT_RIGHT:
				shiftPressed = true;
				return true;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (ev.isAltPressed()) {
					eventListener.showProperties();
					pendingAction = -1;
					return true;
				}
				// Enter starts the long-press timer only when idle. Because idle stays false until
				// key-up, auto-repeated key-downs post no further tasks.
				if (idle && !eventListener.isListEmpty()) {
					pendingAction = 9;
					idle = false;
					hasMoved = false;
					pendingPressCount++;
					downX = 0;
					downY = 0;
					// For Enter, lastTouchId holds the first selected position, which longPressTask
					// passes on as an item id.
					lastTouchId = eventListener.getFirstSelectedPosition();
					handler.postDelayed(longPressTask, 500L);
				}
				return true;
			case KeyEvent.KEYCODE_CTRL_LEFT:
			case KeyEvent.KEYCODE_CTRL_RIGHT:
				ctrlPressed = true;
				// Pressing Ctrl during a drag switches it to a copy; releasing Ctrl switches it
				// back.
				if (eventListener != null && eventListener.isDragging()) {
					eventListener.enableCopyDrag();
				}
				return true;
		}
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent ev) {
		// Events with source 999 are ignored
		if (ev.getSource() == 999) {
			return false;
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_ALT_LEFT:
			case KeyEvent.KEYCODE_ALT_RIGHT:
				altPressed = false;
				lastAltUpTime = System.currentTimeMillis();
				// Alt release is tracked but not consumed, unlike Shift and Ctrl.
				return false;
			case KeyEvent.KEYCODE_SHIFT_LEFT:
			case KeyEvent.KEYCODE_SHIFT_RIGHT:
				shiftPressed = false;
				lastShiftUpTime = System.currentTimeMillis();
				return true;
			case KeyEvent.KEYCODE_CTRL_LEFT:
			case KeyEvent.KEYCODE_CTRL_RIGHT:
				ctrlPressed = false;
				lastCtrlUpTime = System.currentTimeMillis();
				if (eventListener != null) {
					eventListener.disableCopyDrag();
				}
				return true;
			case KeyEvent.KEYCODE_FORWARD_DEL:
				// Shift+Delete, or Delete within 500 ms of releasing Shift, calls
				// deleteSelected(true); plain Delete calls deleteSelected(false).
				if (shiftPressed || isRecentKeyUp(lastShiftUpTime)) {
					eventListener.deleteSelected(true);
				} else {
					eventListener.deleteSelected(false);
				}
				break;
			case KeyEvent.KEYCODE_F3:
				pageHost.showSearchField();
				break;
			case KeyEvent.KEYCODE_F2:
				eventListener.renameSelected();
				break;
			case KeyEvent.KEYCODE_F5:
				eventListener.refreshFolder();
				break;
			case KeyEvent.KEYCODE_MENU:
				pageHost.showMoreMenu();
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// If Enter comes up before the 500 ms timer, action 9 is still pending and the
				// item opens. If the long press already ran, it reset the action, so nothing more
				// happens.
				if (pendingAction == 9) {
					eventListener.openOrToggleFocused();
					pendingAction = -1;
				}
				idle = true;
				break;
			case KeyEvent.KEYCODE_SPACE:
				eventListener.togglePreview();
				break;
			case KeyEvent.KEYCODE_F:
				// The Ctrl shortcuts fire on the letter's key-up, while Ctrl is held or within 500
				// ms after it was released.
				if (ctrlPressed || isRecentKeyUp(lastCtrlUpTime)) {
					pageHost.showSearchField();
				}
				break;
			case KeyEvent.KEYCODE_H:
				if (ctrlPressed || isRecentKeyUp(lastCtrlUpTime)) {
					eventListener.toggleHiddenFiles();
				}
				break;
            case KeyEvent.KEYCODE_D:
                if (ctrlPressed || isRecentKeyUp(lastCtrlUpTime)) {
                    eventListener.recycleSelected();
                }
                break;
			case KeyEvent.KEYCODE_Z:
				if (ctrlPressed || isRecentKeyUp(lastCtrlUpTime)) {
					eventListener.undoLastAction();
				}
				break;
			case KeyEvent.KEYCODE_X:
				if (ctrlPressed || isRecentKeyUp(lastCtrlUpTime)) {
					eventListener.cutSelected();
				}
				break;
			case KeyEvent.KEYCODE_C:
				if (ctrlPressed || isRecentKeyUp(lastCtrlUpTime)) {
					eventListener.copySelected();
				}
				break;
			case KeyEvent.KEYCODE_V:
				if (ctrlPressed || isRecentKeyUp(lastCtrlUpTime)) {
					eventListener.pasteClipboard();
				}
				break;
            case KeyEvent.KEYCODE_A:
                // Ctrl+A, unless Alt is held or was just released
                if (ctrlPressed || (isRecentKeyUp(lastCtrlUpTime) && !altPressed && !isRecentKeyUp(lastAltUpTime))) {
                    eventListener.selectAll();
                }
                break;
			default:
				// Keys not listed return false so the caller can handle them; the handled ones
				// fall through to return true.
				return false;
		}
		return true;
	}

	public boolean onTouchEvent(MotionEvent ev, int touchId,
			List<Integer> overlay, boolean isDoubleTap, View view) {
		boolean consumed = false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (view != null) {
				pressedView = view;
				view.setPressed(true);
			}
			consumed = onTouchDown(ev, touchId, isDoubleTap, view);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			consumed = onPointerDown();
			break;
		case MotionEvent.ACTION_MOVE:
			consumed = onTouchMove(ev, touchId, overlay);
			break;
		case MotionEvent.ACTION_UP:
			if (pressedView != null) {
				pressedView.setPressed(false);
			}
			consumed = onTouchUp(ev, touchId);
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel during a drag (8) leaves idle false; any other cancel ends the press.
			if (pendingAction != 8) {
				idle = true;
			}
			if (pressedView != null) {
				pressedView.setPressed(false);
			}
			break;
		}
		return consumed;
	}

	/**
	 * A second finger makes the release toggle the item's selection.
	 */
	private boolean onPointerDown() {
		pendingAction = 3;
		return false;
	}

	/**
	 * Any tool other than a mouse, including a stylus, follows the touch path.
	 */
	private boolean isTouchTool(int toolType) {
		return MotionEvent.TOOL_TYPE_MOUSE != toolType;
	}

	private boolean onTouchDown(MotionEvent ev, int touchId, boolean isDoubleTap,
								View view) {
		eventListener.cancelPendingRename();
		hasSelection = false;
		longPressReady = false;
		// Second primary-button press on the same item within 500 ms
		if (touchId == lastTouchId && touchId != -1 && isRecentKeyUp(touchDownTime) &&
				lastToolType == ev.getToolType(0) && lastButtonState == ev.getButtonState()
				&& MotionEvent.BUTTON_PRIMARY == lastButtonState) {
			// No long-press timer is posted and touchDownTime is not refreshed. The release then
			// calls onItemDoubleTap if it lands on the same item.
			pendingAction = 2;
			return false;
		}
		pendingAction = -1;
		touchDownTime = System.currentTimeMillis();
		lastToolType = ev.getToolType(0);
		lastButtonState = ev.getButtonState();
		lastTouchId = touchId;
		touchView = view;

		downX = (int) ev.getX();
		downY = (int) ev.getY();
		hasMoved = false;
		// Pull-to-refresh stays off while PExpandableListView.pressed is set.
		if (isTouchTool(lastToolType) || pageHost.isPickFilesMode()) {
			if (PExpandableListView.pressed) {
				eventListener.setPullToRefreshEnabled(false);
			} else {
				eventListener.setPullToRefreshEnabled(true);
			}
			// On touch, a tap toggles selection where selection is allowed. Otherwise it ends in
			// onItemDoubleTap, so a single tap opens the item.
			if (PExpandableListView.pressed || pageHost.isSelectionAllowed(eventListener.isDirectoryAt(touchId))) {
				pendingAction = 3;
			} else {
				pendingAction = 2;
			}
			idle = false;
			pendingPressCount++;
			handler.postDelayed(longPressTask, 500L);
			handler.postDelayed(markLongPressReadyTask, 400L);
		} else if (MotionEvent.TOOL_TYPE_MOUSE == lastToolType) {
			eventListener.setPullToRefreshEnabled(false);
			// Primary button: Shift focuses the item (4), a plain click clicks it (0), and Ctrl or
			// select/move mode toggles its selection (3).
			if (MotionEvent.BUTTON_PRIMARY == ev.getButtonState()) {
				if (shiftPressed) {
					pendingAction = 4;
				} else if (!ctrlPressed && !pageHost.isSelectOrMoveMode()){
					pendingAction = 0;
				} else {
					pendingAction = 3;
				}
				idle = false;
				pendingPressCount++;
				handler.postDelayed(longPressTask, 500L);
			} else if (MotionEvent.BUTTON_SECONDARY == ev.getButtonState()) {
				pendingAction = 1;
			} else {
				pendingAction = -1;
			}
			// On a double tap over an unchecked item the action runs at once, on the press.
			// Resetting to -1 stops the release from repeating it; the menu case (1) keeps its
			// value so the release still opens the menu.
			if (isDoubleTap && !eventListener.isItemChecked(touchId)) {
				switch (pendingAction) {
				case 0:
					eventListener.onItemClick(touchId);
					pendingAction = -1;
					break;
				case 1:
					eventListener.onItemClick(touchId);
					break;
				case 3:
					eventListener.toggleItemSelection(touchId);
					pendingAction = -1;
					break;
				case 4:
					eventListener.focusItem(touchId);
					pendingAction = -1;
					break;
				default:
					break;
				}
			}
		}
		// Only a secondary-button press reports the event as consumed.
		return ev.getButtonState() == MotionEvent.BUTTON_SECONDARY;
	}

	private boolean onTouchMove(MotionEvent ev, int touchId, List<Integer> overlay) {
		switch (pendingAction) {
		case 5:
			// On touch outside PExpandableListView.pressed, and when the listener is not
			// DesktopFragment, the move is left to the caller and no range is drawn.
			if (isTouchTool(lastToolType) && !PExpandableListView.pressed && (!(eventListener instanceof DesktopFragment))) {
				return false;
			}
			eventListener.onSelectionRange(downX, downY, (int) ev.getX(),
					(int) ev.getY(), overlay);
			// Clearing lastTouchId makes a release over an item drop the range action.
			lastTouchId = -1;
			hasSelection = overlay != null && overlay.size() > 0;
			break;
		case 8:
			break;
		default:
			// Moving more than 40 px starts a range selection or, on a selected item, a drag
			if (Math.abs(downX - (int) ev.getX()) > 40
					|| Math.abs(downY - (int) ev.getY()) > 40) {
				eventListener.cancelPendingRename();
				hasMoved = true;
				pendingAction = 5;
				// A mouse drags a selected item right away. A touch drags only after holding for
				// 400 ms; before that, the move becomes a range selection.
				if ((MotionEvent.TOOL_TYPE_MOUSE == lastToolType
							|| (isTouchTool(lastToolType) && longPressReady))
						&&
						eventListener != null &&
						eventListener.isItemSelected(lastTouchId)){
					EventStatistics.recordTouchMove(MotionEvent.TOOL_TYPE_MOUSE == lastToolType);
					eventListener.onItemLongPress(lastTouchId, ctrlPressed, downX, downY, touchView);
					// Action 8 makes later moves no-ops and leaves the release with nothing to do.
					pendingAction = 8;
					eventListener.onDragStarted();
				}
			}
			// Touch moves stay unconsumed so the list can scroll.
			if (isTouchTool(lastToolType) && !PExpandableListView.pressed) {
				return false;
			}
			break;
		}
		return true;
	}

	private boolean onTouchUp(MotionEvent ev, int touchId) {
		idle = true;
		hasMoved = false;
		eventListener.clearSelectionRect();
		// A touch range selection that caught items ends by entering select mode.
		if (isTouchTool(lastToolType) && !pageHost.isSelectMode() && hasSelection) {
			pageHost.startSelectOrMoveMode();
			hasSelection = false;
		} else if (pageHost.isSelectOrMoveMode() && touchId == -1 && 5 != pendingAction) {
			pageHost.endAllModes();
			pendingAction = -1;
		}
		// Releasing over a different item than the one pressed cancels the action, except a
		// toggle. For example, press item 4 and release on item 7: nothing happens, but with
		// action 3 item 7 is toggled.
		if (touchId != lastTouchId && 3 != pendingAction) {
			pendingAction = -1;
		}
		switch (pendingAction) {
		case 0:
			eventListener.onItemClick(touchId);
			break;
		case 1:
			eventListener.onItemMenu((int) ev.getX(), (int) ev.getY(), touchId, null);
			break;
		case 2:
			eventListener.onItemDoubleTap(touchId);
			break;
		case 3:
			eventListener.toggleItemSelection(touchId);
			break;
		case 4:
			eventListener.focusItem(touchId);
			break;
		case 6:
			eventListener.selectAll();
			break;
		case 7:
			eventListener.collapseAll();
			break;
		}
		return false;
	}

}
