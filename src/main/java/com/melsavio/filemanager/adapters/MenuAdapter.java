/*
 * Fills a popup menu list from ListEntry values and restyles each row every time it is bound.
 * Entries marked hasSeparator are enabled, normally coloured and report clicks to the listener;
 * other entries are greyed out and disabled. Checked entries show a tick only when their item id
 * matches the view type that the hosting PermissionActivity's fragment currently reports. The
 * visible flag controls the divider under the row.
 */
package com.melsavio.filemanager.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.activities.PermissionActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.ListEntry;
import com.melsavio.filemanager.popups.MorePopup;
import com.melsavio.filemanager.views.MainToolBar;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private Context context;
    private List<ListEntry> items = new ArrayList<ListEntry>();
    private MorePopup.ItemSelectListener listener;
    private LayoutInflater inflater;

    public MenuAdapter(Context context, MorePopup.ItemSelectListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.listener = listener;
    }


    /**
     * Replaces the whole list with the given entries, held in the adapter's own list.
     */
    public void setItems(List<ListEntry> entrys) {
        items.clear();
        items.addAll(entrys);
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
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row reuses the holder stored in its tag; the fresh holder created here is
        // used only when a new row is inflated.
        MenuItemHolder holder = new MenuItemHolder();

        if (view == null) {

            view = inflater.inflate(R.layout.menu_list_item, null);

            holder.title = (TextView) view.findViewById(R.id.item_title);
            holder.checkIcon = (ImageView) view.findViewById(R.id.select_item_choose);
            holder.divider = view.findViewById(R.id.group_devide_line);
            // The layout's own padding and icon visibility are recorded once per inflated row, so
            // unchecked entries can restore them after a checked entry has changed them.
            holder.defaultPadding = new Rect(holder.title.getPaddingLeft(), holder.title.getPaddingTop(),
                    holder.title.getPaddingRight(), holder.title.getPaddingBottom());
            holder.defaultIconVisibility = holder.checkIcon.getVisibility();
            view.setTag(holder);
        } else {
            holder = (MenuItemHolder) view.getTag();
        }

        final ListEntry entry = items.get(position);
        holder.title.setText(entry.title);

        holder.title.setEnabled(entry.hasSeparator);

        if (entry.checked) {
            //显示勾号
            holder.checkIcon.setVisibility(View.INVISIBLE);

            // The context must be a PermissionActivity here; the cast fails for any other host.
            String currentViewType = ((PermissionActivity) context).fragment.getViewShowType();

            // Checked rows drop the left padding and use the menu padding dimensions on the other
            // three sides.
            holder.title.setPadding(0
                    , context.getResources().getDimensionPixelSize(R.dimen.menu_padding_tb)
                    , context.getResources().getDimensionPixelSize(R.dimen.menu_padding_lr)
                    , context.getResources().getDimensionPixelSize(R.dimen.menu_padding_tb));
            // At most one of these checks matches per row, since each pairs one view type with one
            // item id; e.g. in GRID mode only the view_grid entry shows its tick.
            if (currentViewType.equals(MainToolBar.ViewShowType.LIST
                    .toString()) && entry.itemId == R.id.view_list) {
                holder.checkIcon.setVisibility(View.VISIBLE);

            }
            if (currentViewType.equals(MainToolBar.ViewShowType.SIMPLE_LIST
                    .toString()) && entry.itemId == R.id.view_simple_list) {
                holder.checkIcon.setVisibility(View.VISIBLE);

            }
            if (currentViewType.equals(MainToolBar.ViewShowType.GRID
                    .toString()) && entry.itemId == R.id.view_grid) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.checkIcon.setVisibility(holder.defaultIconVisibility);
            holder.title.setPadding(holder.defaultPadding.left, holder.defaultPadding.top,
                    holder.defaultPadding.right, holder.defaultPadding.bottom);
        }

        if (!entry.hasSeparator) {

            holder.title.setTextColor(context.getResources().getColor(R.color.color_text_assist));
        } else {

            // Only enabled entries get a click listener, which passes the entry itself to the
            // listener.
            holder.title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onItemSelected(entry);
                }
            });
            holder.title.setTextColor(context.getResources().getColor(R.color.color_text_normal));
        }

        // A false visible flag hides the divider line; true shows it.
        if (false == entry.visible) {

            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);

        }


        return view;
    }


    /**
     * Per-row views, plus the default padding and icon visibility captured at inflation.
     */
    public class MenuItemHolder {
        TextView title;
        ImageView checkIcon;
        View divider;
        Rect defaultPadding;
        int defaultIconVisibility;
    }
}
