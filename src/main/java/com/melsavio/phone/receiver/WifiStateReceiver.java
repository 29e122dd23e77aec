/*
 * Holds at most one WifiListener and forwards three Wi-Fi broadcasts to it. onReceive ignores
 * everything while no listener is set. A network state change is reported as connected or lost,
 * and Wi-Fi being switched off is also reported as lost.
 */
package com.melsavio.phone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Turns the Wi-Fi broadcasts into listener calls: scan results, a connection made, and a
 * connection lost or Wi-Fi switched off.
 */
public class WifiStateReceiver extends BroadcastReceiver {

    public interface WifiListener {
        void onWifiConnected();

        void onScanResults();

        void onWifiLost();
    }

    private WifiListener listener;

    public void setListener(WifiListener listener) {
        this.listener = listener;
    }

    public void removeListener(WifiListener listener) {
        // Clears the listener only if it is the same instance, so an older owner removing itself
        // keeps a newer listener in place.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        String action = intent.getAction();
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            listener.onScanResults();
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            // Intermediate states such as connecting, and a missing extra, produce no call.
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null && info.isConnected()) {
                listener.onWifiConnected();
            } else if (info != null && info.getState() == NetworkInfo.State.DISCONNECTED) {
                listener.onWifiLost();
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // If the state extra is missing, the value defaults to unknown, which triggers
            // nothing; only the fully disabled state calls onWifiLost.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_DISABLED) {
                listener.onWifiLost();
            }
        }
    }
}
