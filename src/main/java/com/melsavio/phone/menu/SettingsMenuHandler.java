/*
 * Supplies the settings popup menu and handles its clicks. getMenu inflates R.menu.settings and
 * sets each switch row from the current settings, and call dispatches by item id to finish the
 * activity, toggle a setting, open a screen or check for updates. Toggling the mode-switch setting
 * posts a DismissEvent on RxBus so a subscribed FragmentSwitcher re-applies its tab strip
 * visibility.
 */
package com.melsavio.phone.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.activities.AboutActivity;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.NewFeedbackActivity;
import com.melsavio.filemanager.callback.MenuProvider;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.UpdateChecker;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.DismissEvent;
import com.melsavio.television.activity.TVAboutActivity;
import com.shehabic.droppy.DroppyMenuItemInterface;
import com.shehabic.droppy.DroppyMenuPopup;

public class SettingsMenuHandler implements MenuProvider, com.shehabic.droppy.DroppyClickCallbackInterface {

    private Context context;

    public SettingsMenuHandler(Context context) {
        this.context = context;
    }


    /**
     * Only clickable items act; view is the clicked row, whose switch widgets are refreshed after
     * a toggle.
     */
    @Override
    public void call(View view, DroppyMenuItemInterface id) {
        if (id.isClickable()) {
            switch (id.getId()) {
                case R.id.exit:
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                    break;
                case R.id.settings_show_hidden_file:
                    // The setting is toggled before the row is refreshed so the row shows the new
                    // value.
                    AppSettings.toggleShowHidden(context);
                    updateHiddenSwitch(view);
                    break;
                case R.id.show_mode_change:
                    // The flag is flipped first, so both the row refresh and DismissEvent
                    // subscribers read the new value.
                    AppSettings.setSwitchView(!AppSettings.isSwitchView());
                    updateModeSwitch(view);
                    RxBus.getInstance().post(new DismissEvent());
                    break;
                case R.id.settings_about:
                    Intent intent;
                    // TV-like devices open the TV about screen, and all others open the regular
                    // one.
                    if (DeviceUtils.isTvLikeDevice(context)) {
                        intent = new Intent(context, TVAboutActivity.class);
                        context.startActivity(intent);
                    } else {
                        intent = new Intent(context, AboutActivity.class);
                        context.startActivity(intent);
                    }
                    break;
                case R.id.settings_feedback:
                    // This reuses the intent variable declared in the about case, because all
                    // cases of a switch share one scope, and it is assigned here before use.
                    intent = new Intent(context, NewFeedbackActivity.class);
                    intent.setClass(context, NewFeedbackActivity.class);
                    context.startActivity(intent);
                    break;
                case R.id.settings_check_for_update:
                    // The update check runs only when no plugin is loaded; otherwise the click
                    // does nothing.
                    if (!DeviceUtils.isPluginLoaded()) {
                        UpdateChecker.checkForUpdate(context);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public Menu getMenu() {
        Menu menu = DroppyMenuPopup.Builder.inflateMenu(context, R.menu.settings);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Only rows with an action view are switch rows; plain items are left as inflated.
            if (item.getActionView() != null)
            {
                View accessView = item.getActionView();
                // Every row with an action view gets this same intent, whatever its id.
                item.setIntent(new Intent("DELAY:HIDDEN:WINDOW:INTENT"));
                switch (item.getItemId()) {
                    case R.id.settings_show_hidden_file:
                        updateHiddenSwitch(accessView);
                        break;
                    case R.id.show_mode_change:
                        updateModeSwitch(accessView);
                        // Outside MainActivity the row keeps its inflated visibility; inside, it
                        // shows only when the activity has a fragment view.
                        if (context instanceof MainActivity) {
                            item.setVisible(((MainActivity) context).hasFragmentView);
                        }
                        break;
                }
            }
        }
        // The update item is removed only while statistics are disabled and the current Unix time
        // in seconds is at or before the fixed cutoff; after the cutoff it stays.
        if (EventStatistics.disabled &&
                (System.currentTimeMillis() / 1000) <= 1498838400L) {
            menu.removeItem(R.id.settings_check_for_update);
        }
        return menu;
    }

    /**
     * The view must contain switch_text and switch_icon. On shows the switch2_normal icon with
     * blue text, and off shows switch_normal with normal text color.
     */
    private void updateHiddenSwitch(View view) {
        TextView text1 = (TextView) view.findViewById(R.id.switch_text);
        ImageView icon = (ImageView) view.findViewById(R.id.switch_icon);
        text1.setText(R.string.settings_show_hidden_file);
        if (AppSettings.isShowHidden()) {
            icon.setImageResource(R.drawable.switch2_normal);
            text1.setTextColor(ContextCompat.getColor(context, R.color.blue));
        } else {
            icon.setImageResource(R.drawable.switch_normal);
            text1.setTextColor(ContextCompat.getColor(context, R.color.color_text_normal));
        }
    }

    /**
     * Uses the same on and off styling as updateHiddenSwitch, driven by the switch-view setting.
     */
    private void updateModeSwitch(View view) {
        TextView text1 = (TextView) view.findViewById(R.id.switch_text);
        ImageView icon = (ImageView) view.findViewById(R.id.switch_icon);
        text1.setText(R.string.show_mode_switch);
        if (AppSettings.isSwitchView()) {
            icon.setImageResource(R.drawable.switch2_normal);
            text1.setTextColor(ContextCompat.getColor(context, R.color.blue));
        } else {
            icon.setImageResource(R.drawable.switch_normal);
            text1.setTextColor(ContextCompat.getColor(context, R.color.color_text_normal));
        }
    }

}
