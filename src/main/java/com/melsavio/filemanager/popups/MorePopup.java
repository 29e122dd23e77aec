/*
 * Shows a popup list of ListEntry rows held in items, which are filled through addItem and
 * clearItems and handed to a MenuAdapter each time a show method runs. The constructor inflates a
 * list view that watches window focus, routes item clicks to the ItemSelectListener and wraps the
 * list in a focusable PopupWindow. Each show method places the popup differently: showAt measures
 * x from the top-right, showBelow drops from an anchor's midpoint, and showPopup measures the rows
 * and keeps the popup on screen. The popup closes when the menu key is released or the list's
 * window loses focus.
 */
package com.melsavio.filemanager.popups;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.melsavio.filemanager.adapters.MenuAdapter;
import com.melsavio.filemanager.params.ListEntry;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.ReflectUtils;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.PListViewWatchWindowFocus;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup menu listing entries
 * 
 */
public class MorePopup implements OnKeyListener, PListViewWatchWindowFocus.WindowFocusCallback {
	/**
	 * Package-visible entry list. Only showAt, showBelow and showAtPosition push it to the
	 * adapter, so items added after a show appear on the next show.
	 */
	List<ListEntry> items = new ArrayList<ListEntry>();
	private Context context;
	private int width;
	/**
	 * Extra pixels that measureHeight adds to the summed row heights.
	 */
	private int offset;
	private PListViewWatchWindowFocus listView;
	private MenuAdapter adapter;
	private PopupWindow popup;

	@SuppressLint("InflateParams")
	public MorePopup(Context context, final ItemSelectListener listener,
			int width) {
		this.context = context;
		this.width = width;
		offset = context.getResources().getDimensionPixelSize(
				R.dimen.more_drop_down_list_offset);
		adapter = new MenuAdapter(context, listener);
		// The root of the menu_list layout must be a PListViewWatchWindowFocus, or this cast
		// throws.
		listView = (PListViewWatchWindowFocus) ((LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.menu_list, null);

		listView.setAdapter(adapter);
		listView.setOnKeyListener(this);

		// A loss of window focus is reported back to onWindowFocusLost, which dismisses the popup.
		listView.setWindowFocusChangeCallback(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListEntry item = (ListEntry) adapter.getItem(position);
				if (item != null && item.hasSeparator && listener != null) {
					listener.onItemSelected(item);
				}
			}
		});

		// The final argument makes the popup focusable from construction, so it receives key
		// events such as the menu key handled in onKey.
		popup = new PopupWindow(listView, this.width, LayoutParams.WRAP_CONTENT, true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		popup.update();
		popup.setBackgroundDrawable(new ColorDrawable(0));
	}

	public void showBelowDefault() {
		int w = DeviceUtils.measureMenuWidth(context, items);
		setWidth(w);
	}
	
	public void showAt(View parent, int x, int y) {
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
		// Layout-in-screen is switched off here, whereas showPopup switches it on. RIGHT|TOP
		// gravity makes x a distance from the right edge.
		setLayoutInScreen(popup, false);
		popup.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, x, y);
	}

	public void showBelow(View below) {
		adapter.setItems(items);
		adapter.notifyDataSetChanged();

		int belowHeight = below.getMeasuredHeight();
		int belowWidth = below.getMeasuredWidth();
		// The drop-down starts at the anchor's horizontal midpoint and overlaps it by a third of
		// its height. For a 200 px wide, 90 px tall anchor the offsets are 100 and -30.
		int verticalOffset = -belowHeight / 3;
		popup.showAsDropDown(below, belowWidth / 2, verticalOffset);
	}

	public void showAtPosition(View parent, int x, int y) {
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
		showPopup(parent, false, x, y);
	}

	public void addItem(ListEntry item) {
		items.add(item);
	}

	public void clearItems() {
		items.clear();
	}

	private void setLayoutInScreen(PopupWindow popup, boolean enable) {
		// setLayoutInScreenEnabled is reached by reflection, and only when DeviceUtils reports the
		// plugin enabled.
		if (DeviceUtils.isPluginEnabled()) {
			ReflectUtils.invoke(popup, "setLayoutInScreenEnabled",
					new Class[] { boolean.class }, new Object[] { enable });
		}
	}

	public void showPopup(View parent, boolean alignRight, int x, int y) {
		setLayoutInScreen(popup, true);
		// Height is measured from the adapter's current rows, so the adapter must already hold the
		// items; showAtPosition sets them first.
		int height = measureHeight();
		Point screenSize = DeviceUtils.getScreenSize((Activity) context);
		int screenWidth = screenSize.x;
		int screenHeight = screenSize.y;

		// Height is clamped to the screen height.
		popup.setHeight(height < screenHeight ? height : screenHeight);
		int parentLoc[] = new int[2];
		parent.getLocationOnScreen(parentLoc);
		int winLoc[] = new int[2];
		parent.getLocationInWindow(winLoc);

		// With alignRight the popup is pushed against the right screen edge and y is used
		// unchanged. Otherwise both coordinates are made relative to the parent's screen position
		// and pulled back on screen.
		if (alignRight)
			x = screenWidth - width;
		else {
			x = computeX(x, winLoc[0], parentLoc[0], width, screenWidth);
			y = computeY(y, winLoc[1], parentLoc[1], height, screenHeight);
		}

		popup.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, y);
	}

	private int computeX(int x, int winLocX, int parentLocX, int width,
			int screenWidth) {
		// x is shifted by the parent's screen x, and if the popup would reach the right edge it
		// opens leftward instead. Example: x 50, parent 600, width 300, screen 800 gives 650; 950
		// >= 800, so the result is 350.
		int result = x + parentLocX;
		if (result + width >= screenWidth)
			result -= width;
		return result;
	}

	private int computeY(int y, int winLocY, int parentLocY, int height,
			int screenHeight) {
		// If the popup would reach the bottom, it is pinned to end at the screen bottom rather
		// than flipped. Example: y 100, parent 1700, height 400, screen 1920 gives 1800, which
		// becomes 1520.
		int result = y + parentLocY;
		if (result + height >= screenHeight)
			result = screenHeight - height;
		return result;
	}

	private int measureHeight() {
		int height = 0;
		// Each row is inflated afresh, and the popup width is passed directly as both measure
		// specs before its height is added.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, null);
			item.measure(width, width);
			height += item.getMeasuredHeight();
		}

		return offset + height;
	}

	public void hide() {
		if (popup != null) {
			popup.dismiss();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the release of the menu key is consumed; everything else returns false so the list
		// handles it as usual.
		if (KeyEvent.ACTION_UP == event.getAction()) {
			if (KeyEvent.KEYCODE_MENU == keyCode) {
				if (popup != null) {
					popup.dismiss();
					result = true;
				}
			}
		}
		return result;
	}

	public void setOnDismissListener(OnDismissListener dismissListener) {
		popup.setOnDismissListener(dismissListener);
	}

	@Override
	public void onWindowFocusLost() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	public void setWidth(int width) {
		// update applies the new width to a popup that is already on screen.
		popup.setWidth(width);
		popup.update();
	}

	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	public interface ItemSelectListener {
		void onItemSelected(ListEntry item);
	}

	public interface Refreshable {
		void refresh();
	}
}
