package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.launcher.LauncherActivity;

/**
 * Keeps the launcher desktop in step with the favourites: when the sidebar collection changes
 * (a local navigation refresh), the desktop is listed again.
 */
public class FavoriteManager extends BroadcastReceiver {

    private LauncherActivity activity;
    private IntentFilter filter = new IntentFilter("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH");

    public FavoriteManager(LauncherActivity activity) {
        this.activity = activity;
    }

    public void register() {
        LocalBroadcasts.registerReceiver(this, filter);
    }

    public void unregister() {
        LocalBroadcasts.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!activity.isFinishing()) {
            LocalBroadcasts.sendRefreshUri(AppSettings.desktopPath, false);
        }
    }
}
