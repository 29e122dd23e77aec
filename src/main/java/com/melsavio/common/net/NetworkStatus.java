package com.melsavio.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the current network connection.
 */
public class NetworkStatus {

    private NetworkStatus() {
    }

    /**
     * True when a network is connected and the system marks it metered (mobile data, a metered
     * hotspot), so large transfers should ask first. No connection gives false.
     */
    public static boolean isMeteredNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return manager.isActiveNetworkMetered();
    }
}
