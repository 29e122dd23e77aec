/*
 * Turns system storage-media broadcasts into delayed work on the handler: volume changes go to
 * StorageVolumes and a media scan is started through MediaScanner. onReceive only schedules
 * handler messages, after first cancelling any still pending, so a burst of media events leaves
 * just the actions of the last one. The receiver registers on the context given to the constructor
 * and must be unregistered on that same context.
 */
package com.melsavio.filemanager.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.melsavio.filemanager.cache.StorageVolumes;
import com.melsavio.filemanager.util.MediaScanner;

public class MediaReceiver extends BroadcastReceiver {

    private Context context;
    /**
     * Only intents carrying a file: data URI match, which gives onReceive a URI to read the volume
     * path from.
     */
    public IntentFilter filter = new IntentFilter();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    MediaScanner.getInstance().startScan();
                    break;
                case 3:
                    StorageVolumes.tryRemount(context, (String) msg.obj);
                    break;
                case 2:
                case 1:
                    StorageVolumes.onVolumeChanged(context, (String) msg.obj);
                    break;
            }
        }
    };

    public MediaReceiver(Context c) {
        context = c;

        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_NOFS);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);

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
        String path = intent.getData().getPath();
        String action = intent.getAction();
        // A scanner start schedules a scan of its own one second later.
        if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
            handler.sendMessageDelayed(Message.obtain(handler, 4), 1000);
        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            // A finished scan is resent as INTENT:ACTION:REFRESH to this package only, where
            // ViewRefreshReceiver reopens the current node.
            Intent updateIntent = new Intent("INTENT:ACTION:REFRESH");
            updateIntent.setPackage(this.context.getPackageName());
            this.context.sendBroadcast(updateIntent);
        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            // A mount cancels every pending volume and scan message, drops the volume at path from
            // StorageVolumes at once, then schedules a scan after one second.
            handler.removeMessages(2);
            handler.removeMessages(1);
            handler.removeMessages(3);
            handler.removeMessages(4);
            StorageVolumes.removeVolume(context, path);
            handler.sendMessageDelayed(Message.obtain(handler, 4), 1000);
        } else {
            // Every other media event also cancels pending work first, then schedules the volume
            // update after one second and a scan after two, so the scan follows the update.
            // Example: an unmount of /storage/X queues code 1 with that path at 1000 ms and code 4
            // at 2000 ms; NOFS queues code 3 instead, and eject, removal or bad removal queue code
            // 2.
            handler.removeMessages(2);
            handler.removeMessages(1);
            handler.removeMessages(3);
            handler.removeMessages(4);
            if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                handler.sendMessageDelayed(Message.obtain(handler, 1, path), 1000);
            } else if (action.equals(Intent.ACTION_MEDIA_NOFS)) {
                handler.sendMessageDelayed(Message.obtain(handler, 3, path), 1000);
            } else {
                handler.sendMessageDelayed(Message.obtain(handler, 2, path), 1000);
            }
            handler.sendMessageDelayed(Message.obtain(handler, 4), 2000);
        }

    }

    public interface MediaListener {}

}
