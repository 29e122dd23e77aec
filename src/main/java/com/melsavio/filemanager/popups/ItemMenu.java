/*
 * Builds a drop-down popup whose rows come from a fixed list of string resource IDs, where a zero
 * entry is drawn as a separator that cannot be clicked. The constructor inflates the list layout,
 * attaches the inner adapter and registers itself as the row click handler. show anchors the popup
 * below a view and dismiss closes it. A row click schedules dismissal after a short delay, then
 * either starts a view intent or passes the exit choice to the MenuListener.
 */
package com.melsavio.filemanager.popups;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.lenovo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemMenu implements OnItemClickListener {
	private ItemAdapter adapter;
	private Context context;
	/**
	 * Row model shared by the adapter, isEnabled and onItemClick, all indexed by row position:
	 * each value is a string resource ID shown as text, except 0, which marks a separator.
	 */
	private List<Integer> items;
	private MenuListener listener;
	private PopupWindow popup;
	private int width;

	public ItemMenu(Context context) {
		this.context = context;

		// The 0 between the two entries produces the separator row, so the list has three rows but
		// only two that can be selected.
		items = new ArrayList<Integer>(Arrays.asList(R.string.visit_360cloud_site, 0,
				R.string.exit_cloud));

		LayoutInflater inflater = LayoutInflater.from(context);
		View layoutView = inflater.inflate(R.layout.menu_list, null);

		ListView listView = (ListView) layoutView.findViewById(R.id.list);
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
		width = context.getResources().getDimensionPixelSize(
				R.dimen.settings_drop_down_list_width);
		// Width comes from a dimension resource, while height wraps the list content.
		popup = new PopupWindow(layoutView, width, LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		popup.update();
		// A transparent background drawable is set, since PopupWindow relies on a background to
		// handle the outside touches that dismiss it.
		popup.setBackgroundDrawable(new ColorDrawable(0));
	}

	public void setListener(MenuListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position maps straight into items, and separator rows never arrive here because
		// isEnabled reports them as disabled.
		int menu = items.get(position);
		// Dismissal is posted 200 ms later on the clicked row's view, so the action below runs
		// first while the popup is still on screen.
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismiss();
			}
		}, 200);

		switch (menu) {
		case R.string.visit_360cloud_site:
			try {
				Intent it = new Intent();
				it.setAction(Intent.ACTION_VIEW);
				it.setData(Uri.parse("http://yunpan.360.cn/"));
				context.startActivity(it);
			} catch (Exception e) {
				ShareException error = new ShareException(
						context.getString(R.string.error_need_browser),
						context.getString(R.string.error_access_fail),
						3);
				ErrorHandler.showError(context, error);
			}
			break;

		case R.string.exit_cloud:
			// listener is used without a null check, so setListener must have been called before
			// this row can be clicked.
			listener.onExitCloud();
			break;
		}

	}

	public void show(View view) {
		// The isShowing guard stops a second call from re-showing a popup that is already visible;
		// the vertical offset is the toolbar padding dimension.
		if (!popup.isShowing()) {
			int paddingTopBottom = context.getResources()
					.getDimensionPixelSize(R.dimen.tool_bar_padding_tb);
			popup.showAsDropDown(view, 0, paddingTopBottom);
		}
	}

	public void dismiss() {
		if (popup.isShowing())
			popup.dismiss();
	}

	private class ItemAdapter extends BaseAdapter {
		@Override
		public boolean areAllItemsEnabled() {
			// Returning false tells the ListView that some rows may be disabled, so it checks
			// isEnabled for each row.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only positive IDs are enabled, which makes the 0 separator unselectable.
			return items.get(position) > 0 ? true : false;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater.from(context);
			int item = items.get(position);
			View result = null;
			// Separator rows use their own layout. Text rows get the resource string and left
			// gravity, and are made non-clickable so the click reaches the ListView's item
			// listener.
			if (item == 0) {
				result = inflater.inflate(R.layout.drop_down_list_separator, null);
			} else {
				TextView textView = (TextView) inflater.inflate(R.layout.drop_down_list_item, null);
				textView.setText(context.getString(item));
				textView.setGravity(Gravity.LEFT);
				textView.setClickable(false);
				result = textView;
			}

			return result;

		}
	}

	public interface MenuListener {
		void onExitCloud();
	}
}
