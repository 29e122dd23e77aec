/*
 * Renders navigation entries either as a text header (depth 0) or as an icon-only row, on top of
 * the behaviour inherited from NavigationAdapter2. Each row stores its index under the
 * ll_top_container tag key and, when its file is copyable, accepts dropped files for that entry's
 * path. After every reload no entry is selectable, and touches on header icons are reported as
 * handled.
 */
package com.melsavio.filemanager.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.filemanager.callback.ClipboardActions;
import com.melsavio.filemanager.drag.FileDropListener;
import com.melsavio.filemanager.fragments.NavigationFragment;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.CellInfo;

public class NavigationAdapter extends NavigationAdapter2 {

    public NavigationAdapter(Context context,
                             ListView listView,
                             NavigationFragment navigationHost,
                             ClipboardActions clipboardActions,
                             boolean hasLibs) {
        super(context, listView, navigationHost, clipboardActions, hasLibs);
    }

    /**
     * Cached child views, stored as the row's default tag.
     */
    class NavigationHolder {

        final ViewGroup container;
        final ImageView icon;
        final TextView label;

        public NavigationHolder(ViewGroup container, ImageView icon, TextView label) {
            this.container = container;
            this.icon = icon;
            this.label = label;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int index, View oldView, ViewGroup l) {
        NavItem nav = items.get(index);
        NavigationHolder holder = null;
        View convertView;
        // A recycled view is reused only if its tag is a NavigationHolder; otherwise a new row is
        // inflated.
        if (oldView != null) {
            Object tag;
            tag = oldView.getTag();
            if (tag instanceof NavigationHolder) {
                holder = (NavigationHolder) oldView.getTag();
                convertView = oldView;
            } else {
                convertView = null;
            }
        } else {
            convertView = oldView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.navigation_item_icon_style, null);
            holder = new NavigationHolder(
                    (ViewGroup) convertView.findViewById(R.id.ll_top_container),
                    (ImageView) convertView.findViewById(R.id.navigation_large_icon),
                    (TextView) convertView.findViewById(R.id.text_navigation_group)
            );
            convertView.setTag(holder);
        }
        // Depth-0 entries show only their name; deeper entries show only the icon of their
        // collection item.
        if (nav.depth == 0) {
            holder.label.setText(nav.name);
            holder.label.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setImageResource(nav.collectionItem.iconRes);
            holder.icon.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.GONE);
        }

        // The index is stored under a keyed tag so it does not overwrite the holder kept in the
        // default tag.
        convertView.setTag(R.id.ll_top_container, Integer.valueOf(index));
        // Only entries with a copyable file accept drops; other rows clear any listener left over
        // from a recycled use.
        if (nav.file != null && nav.file.isCopyable()) {
            convertView.setOnDragListener(
                    new FileDropListener(
                            navigationHost,
                            R.drawable.menu_focus,
                            nav.path, nav.file.isCopyable()));
        } else {
            convertView.setOnDragListener(null);
        }

        return convertView;
    }

    @Override
    public void reload() {
        super.reload();
        // Runs after the parent reload, so every freshly loaded entry ends up non-selectable.
        for (NavItem nav : items) {
            nav.selectable = false;
        }
    }

    @Override
    public boolean onTouchIcon(CellInfo cell, float x, float y) {


        NavItem nav;
        // A null entry or any deeper row returns false.
        nav = (NavItem) getItem(cell.position);

        // true only for top-level header rows
        if (nav != null && nav.depth == 0) {
            return true;
        }

        return false;
    }

}
