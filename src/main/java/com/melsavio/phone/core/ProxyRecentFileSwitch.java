/*
 * Header bar above the recent-file list whose button opens a dropdown for expanding, collapsing or
 * clearing the list. onClick places the popup below the pressed view and passes this object as
 * both menu provider and click callback. getMenu sets the toggle title from a stored boolean, call
 * turns a clickable menu item into a ListEntry, and onItemSelected acts on it. State lives in
 * shared preferences: an expand flag, and a cutoff time that clearing resets to now.
 */
package com.melsavio.phone.core;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.callback.ActivityHost;
import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.callback.ConfirmCallback;
import com.melsavio.filemanager.callback.MenuProvider;
import com.melsavio.filemanager.dialogs.ConfirmDialog;
import com.melsavio.filemanager.core.BaseFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.ListEntry;
import com.melsavio.filemanager.util.PopupMenuHelper;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.popups.MorePopup;
import com.melsavio.phone.controller.HomeController;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.CountEvent;

import java.util.Date;

/**
 * 最近查看的文件列表的切换栏
 */
public class ProxyRecentFileSwitch extends BaseFile implements View.OnClickListener, MenuProvider,
        MorePopup.ItemSelectListener, com.shehabic.droppy.DroppyClickCallbackInterface {

    private Context context;
    Menu menu;
    int anchorY;
    ProxyViewHolder holder;
    /**
     * Set only in onItemSelected; refreshRecentTime relies on that having run first.
     */
    protected HomeController navigator;

    /**
     * The menu actions only run when this context is an ActivityHost.
     */
    public ProxyRecentFileSwitch(Context context) {
        this.context = context;
        this.selectable = false;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
        holder = (ProxyViewHolder) viewHolder;
        holder.mHomeRecentSwitchLabel.setText(R.string.phone_recent_file);

        // The whole button frame is the click target that opens the dropdown.
        holder.mHomeRecentSwitchButton.setOnClickListener(this);
    }

    @Override
    public void open(Activity activity, ActivityListener callback) throws Exception {

    }

    @Override
    public int getSpanCount() {
        return 4;
    }

    @Override
    public int getColumnCount() {
        return ResourceUtils.getIntegerRes(R.integer.recent_file_switch_item_numbers);
    }

    public static class ProxyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.home_recent_switch_label)
        TextView mHomeRecentSwitchLabel;
        @BindView(R.id.home_recent_switch_button)
        FrameLayout mHomeRecentSwitchButton;

        public ProxyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public Menu getMenu() {
        // The menu is inflated anew on each call so the toggle title follows the current
        // preference. True means the list is expanded, so the item offers to shrink it.
        menu = com.shehabic.droppy.DroppyMenuPopup.Builder.inflateMenu(context, R.menu.phone_home_recent_file_menu);
        if (PreferenceUtils.getBoolean(context, "phone_home_recent_file_switch")) {
            menu.findItem(R.id.stretch_recent_files).setTitle(R.string.shrink_recent);
        } else {
            menu.findItem(R.id.stretch_recent_files).setTitle(R.string.expand_recent);
        }
        return menu;
    }

    @Override
    public void call(View view, com.shehabic.droppy.DroppyMenuItemInterface item) {
        if (item.isClickable()) {
            // Only a DroppyMenuItem supplies a title; other item kinds pass an empty one, and
            // items that are not clickable are ignored.
            String title = item instanceof com.shehabic.droppy.DroppyMenuItem ? ((com.shehabic.droppy.DroppyMenuItem) item).getTitle() : "";
            onItemSelected(new com.melsavio.filemanager.params.ListEntry(item.getId(), title));
        }
    }

    @Override
    public void onItemSelected(ListEntry listEntry) {
        if (context instanceof ActivityHost) {
            navigator = ((ActivityHost) context).getHomeController();

            // Menu actions apply only while the home controller shows a HomeListLoader page;
            // otherwise the selection is ignored.
            if (navigator.getCurrentItem() instanceof HomeListLoader) {
                HomeListLoader homeListLoader = (HomeListLoader) navigator.getCurrentItem();
                // Read before the switch, but only the expand branch uses it, passing it to
                // updateRecentPage with the expand flag true and the count resource.
                long recentTime = PreferenceUtils.getLongOrDefault(context, "phone_home_recent_file_time", (long) ResourceUtils.getIntegerRes(R.integer.default_recent_file_list_time));
                switch (listEntry.getItemId()) {
                    case R.id.stretch_recent_files:
                        // Collapsing only posts CountEvent(333) and clears the flag, without
                        // reloading. Expanding reloads through updateRecentPage and then sets the
                        // flag.
                        if (PreferenceUtils.getBoolean(context, "phone_home_recent_file_switch")) {
                            RxBus.getInstance().post(new CountEvent(333));
                            PreferenceUtils.setBoolean(context, "phone_home_recent_file_switch", false);
                        } else {
                            if(navigator.getCurrentItem() instanceof HomeListLoader){
                                navigator.updateRecentPage(recentTime, true, ResourceUtils.getIntegerRes(R.integer.recent_number_count));
                            }
                            PreferenceUtils.setBoolean(context, "phone_home_recent_file_switch", true);
                        }
                        break;
                    case R.id.remove_all_details:
                        // Clearing runs only from the dialog's confirm callback, so dismissing the
                        // dialog leaves the stored time unchanged.
                        ConfirmDialog confirmDialog = new ConfirmDialog(context, context.getString(R.string.remove_recent_confirm), new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                refreshRecentTime();
                            }
                        }, null);
                        confirmDialog.setPositiveText(R.string.remove);
                        confirmDialog.show();
                        break;
                }
            }
        }
    }

    /**
     * Stores the current time under the same key onItemSelected reads, then reloads the page with
     * it and keeps the current expand setting.
     */
    public void refreshRecentTime() {
        // Saving first means a later expand in onItemSelected reads this time instead of the
        // default. For example, clearing at time T stores T, and the next expand reloads with T.
        long currentTime = new Date().getTime();
        PreferenceUtils.setLong(context, "phone_home_recent_file_time", currentTime);

        navigator.updateRecentPage(currentTime, PreferenceUtils.getBoolean(context, "phone_home_recent_file_switch"), ResourceUtils.getIntegerRes(R.integer.recent_number_count));
        RxBus.getInstance().post(new CountEvent(444));
    }

    @Override
    public void onClick(View v) {
        // The popup anchor is the view's on-screen left edge and its bottom plus its vertical
        // padding. For example, a view at (40, 200) that measures 60 tall with 8 padding top and
        // bottom gives x 40 and y 276.
        int x = 0;
        int y = 0;
        int[] location = new int[2];
        if (v != null) {
            y += v.getMeasuredHeight();
            y += v.getPaddingTop() + v.getPaddingBottom();

            v.getLocationOnScreen(location);
            x += location[0];
            y += location[1];
        } else {
            v.getLocationOnScreen(location);
            x += location[0];
            y += location[1];
        }
        PopupMenuHelper.showPopupMenu(context, v, x, y, this, this);
        this.anchorY = y;
    }


}
