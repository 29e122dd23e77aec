/*
 * Broadcast receiver that listens for the media database refresh action. When the HomeController's
 * current item is virtual, it clears the current flags with setCurrentFlags(false). register and
 * unregister both use the context given to the constructor, so they must be called as a pair.
 */
package com.melsavio.phone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsavio.phone.controller.HomeController;

public class MediaRefreshReceiver extends BroadcastReceiver {
    private Context context;
    private HomeController controller;
    /**
     * Filled with the single refresh action in the constructor and used by register.
     */
    public IntentFilter intentFilter = new IntentFilter();

    public MediaRefreshReceiver(Context context, HomeController controller) {
        this.context = context;
        this.controller = controller;
        intentFilter.addAction("INTENT_ACTION_REFRESH_BY_MEDIA_DB_SERVICE");
    }

    public Intent register() {
        // Per the Android API, this returns the current sticky intent matching the filter, or null
        // if there is none.
        return context.registerReceiver(this, intentFilter);
    }

    public void unregister() {
        // Android throws IllegalArgumentException if this runs without a prior register.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!action.equals("INTENT_ACTION_REFRESH_BY_MEDIA_DB_SERVICE")) {
            return;
        }
        if (controller == null) {
            return;
        }
        // Only a virtual current item reacts to a media database refresh; no item or a real item
        // is left alone.
        if (controller.getCurrentItem() == null || !controller.getCurrentItem().isVirtual()) {
            return;
        }
        controller.setCurrentFlags(false);
    }
}
