/*
 * Keeps a foreground notification up while background work runs. The show action builds a
 * notification from the message and ticker extras and promotes the service to the foreground, and
 * the hide action stops the service. Tapping the notification opens the running-tasks screen.
 */
package com.melsavio.filemanager.tasks;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.activities.RunningTasksActivity;
import com.melsavio.filemanager.lenovo.R;

public class BackgroundTaskNotificationService extends Service {
    /**
     * Request code for the content PendingIntent; it rises with every build, so each notification
     * gets its own request code.
     */
    private int notificationCounter = 0;

    public BackgroundTaskNotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there is nothing to show or hide, so only the compatibility sticky mode
        // is returned.
        if (intent == null) {
            return Service.START_STICKY_COMPATIBILITY;
        }

        String action = intent.getAction();
        if(!TextUtils.isEmpty(action)) {
            if (action.equals("action_show_notify")) {
                Notification notification = buildNotification(intent);
                // Id 1 is reused, so each show replaces the current notification instead of adding
                // another.
                startForeground(1, notification);
            } else if (action.equals("action_hide_notify")) {
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private Notification buildNotification(Intent intent) {
        String message = intent.getStringExtra("extra_key_notify_msg");

        // The large icon cast requires the icon resource to be a bitmap drawable; any other
        // drawable type throws ClassCastException.
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(createContentIntent())
                .setSmallIcon(R.drawable.file_manager_icon)
                .setLargeIcon(((BitmapDrawable) ContextCompat.getDrawable(FileManagerApplication.getInstance(), R.drawable.file_manager_icon)).getBitmap());
        String ticker = intent.getStringExtra("extra_key_notify_ticker");
        if (!TextUtils.isEmpty(ticker)) {
            builder.setTicker(ticker);
        }
        Notification notification = builder.getNotification();
        // These flags mark the notification as ongoing and keep clear-all from removing it.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    private PendingIntent createContentIntent() {
        Intent runningTasksIntent = new Intent(this, RunningTasksActivity.class);
        // NEW_TASK is required because the activity is launched from a notification, outside any
        // activity task.
        runningTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(
                this,
                notificationCounter++,
                runningTasksIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
