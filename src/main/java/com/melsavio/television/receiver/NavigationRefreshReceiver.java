/*
 * Refreshes the top items of a TelevisionMetroFragment when it receives the local navigation
 * refresh action; any other action, or a null fragment, is ignored.
 */
package com.melsavio.television.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melsavio.television.fragment.TelevisionMetroFragment;

public class NavigationRefreshReceiver extends BroadcastReceiver {

    private TelevisionMetroFragment navigationFragment;

    public NavigationRefreshReceiver(TelevisionMetroFragment fragment) {
        navigationFragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (navigationFragment != null) {
            // The action is matched by this literal string, so senders must broadcast exactly the
            // same value.
            if (action.equals("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH")) {
                navigationFragment.updateTopItems();
            }
        }
    }
}
