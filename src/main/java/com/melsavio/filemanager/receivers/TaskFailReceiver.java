/*
 * Shows a task failure in the activity that started the task. The failure broadcast carries the
 * starting instance id and the exception, and the error appears only when the activity is a
 * MainActivity whose getInstanceId equals that id, so other open instances ignore it.
 */
package com.melsavio.filemanager.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.util.ErrorHandler;

public class TaskFailReceiver extends BroadcastReceiver {

    public IntentFilter filter = new IntentFilter();
    private Activity activity;

    public TaskFailReceiver(Activity c) {

        activity = c;

        filter.addAction("INTENT:ACTION:TASK:FAIL:BROADCAST");

    }

    public Intent register() {
        return activity.registerReceiver(this, filter);
    }

    public void unregister() {
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals("INTENT:ACTION:TASK:FAIL:BROADCAST")) {
            String sourceId = intent.getStringExtra("SOURCE_ID_KEY");
            // Broadcasts without a source id are dropped.
            if(TextUtils.isEmpty(sourceId)) return;

            if(activity instanceof MainActivity) {
                if (((MainActivity)activity).getInstanceId().equals(sourceId)) {
                    // The exception travels as a serializable extra under KEY:EXCEPTION.
                    Exception e = (Exception) intent.getSerializableExtra("KEY:EXCEPTION");
                    ErrorHandler.showError(activity, e);
                }
            }

        }
    }
}
