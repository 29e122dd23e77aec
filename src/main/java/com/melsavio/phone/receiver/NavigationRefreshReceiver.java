/*
 * Routes two broadcast actions to FragmentPhoneHome. A local navigation refresh calls refreshDirs,
 * and a scan refresh calls scheduleRecentRefresh with the end flag and source type from the intent
 * extras. createIntentFilter builds the matching filter for registering the receiver.
 */
package com.melsavio.phone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsavio.phone.fragment.FragmentPhoneHome;

public class NavigationRefreshReceiver extends BroadcastReceiver {
    private FragmentPhoneHome fragment;

    public NavigationRefreshReceiver(FragmentPhoneHome fragment) {
        this.fragment = fragment;
    }

    /**
     * Builds a new filter on each call, holding both actions this receiver handles.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH");
        intentFilter.addAction("INTENT_ACTION_REFRESH_FROM_SCAN");
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // With no fragment, every broadcast is ignored.
        if (fragment == null) {
            return;
        }
        if (action.equals("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH")) {
            fragment.refreshDirs();
        } else if (action.equals("INTENT_ACTION_REFRESH_FROM_SCAN")) {
            // Missing extras default to false and 0, so a scan broadcast without them is treated
            // as unfinished with source type 0.
            boolean isEnd = intent.getBooleanExtra("IS_END_KEY", false);
            int sourceType = intent.getIntExtra("SOURCE_TYPE_KEY", 0);
            fragment.scheduleRecentRefresh(isEnd, sourceType);
        }
    }
}
