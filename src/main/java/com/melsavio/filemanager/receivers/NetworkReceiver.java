/*
 * Reacts to connectivity changes for a ClassicalFragment: each change first asks the fragment to
 * refresh its client address, then reads the Wi-Fi and mobile network states. When Wi-Fi is
 * disconnected and mobile data is connected, all background tasks are cancelled; in every other
 * combination pending event statistics are flushed. register goes through the fragment's activity,
 * so the fragment must be attached when it is called.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.tasks.BackgroundTaskManager;
import com.melsavio.filemanager.util.EventStatistics;

public class NetworkReceiver extends BroadcastReceiver {
    ClassicalFragment fragment;
    IntentFilter filter;

    public NetworkReceiver(ClassicalFragment fragment) {
        this.fragment = fragment;
        filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public Intent register() {
        return fragment.getActivity().registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refreshClientAddress();
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A network type the device doesn't report counts as disconnected, for mobile below as
        // well.
        State wifiStatus = (wifiNetwork != null) ? wifiNetwork.getState() :
                State.DISCONNECTED;

        NetworkInfo mobileNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        State mobileStatus = (mobileNetwork != null) ? mobileNetwork.getState() :
                State.DISCONNECTED;

        if (wifiStatus == State.DISCONNECTED && mobileStatus == State.CONNECTED) {
            // wifi is down and only mobile data is connected
            BackgroundTaskManager.getInstance(context).cancelAll();
        } else {
            EventStatistics.flush();
        }
    }
}
