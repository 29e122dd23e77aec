package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsavio.filemanager.settings.AppSettings;

/**
 * Keeps the launcher desktop in step with the recent files: when the media scanner has finished,
 * the desktop is listed again.
 */
public class RecentsManager extends BroadcastReceiver {

    private Context context;
    private IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);

    public RecentsManager(Context context) {
        this.context = context;
        filter.addDataScheme("file");
    }

    public Intent register() {
        return context.registerReceiver(this, filter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LocalBroadcasts.sendRefreshUri(AppSettings.desktopPath, false);
    }
}
