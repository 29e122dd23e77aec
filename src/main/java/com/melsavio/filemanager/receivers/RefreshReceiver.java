/*
 * Applies the in-process refresh broadcasts from LocalBroadcasts to one ClassicalFragment. A local
 * refresh may rebuild the navigation and, when its URI matches the fragment's current node,
 * reloads that node with the paths to select. Scan, sidebar and view-type broadcasts each go to a
 * single fragment method. createIntentFilter lists the four action strings LocalBroadcasts sends.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsavio.filemanager.cloud.CloudAccountManager;
import com.melsavio.filemanager.core.CloudFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.fragments.ClassicalFragment;

import java.util.ArrayList;

public class RefreshReceiver extends BroadcastReceiver {

    ClassicalFragment fragment;

    public RefreshReceiver(ClassicalFragment fragment) {
        this.fragment = fragment;
    }

    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("INTENT_ACTION_LOCAL_REFRESH");
        intentFilter.addAction("INTENT_ACTION_REFRESH_FROM_SCAN");
        intentFilter.addAction("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH");
        intentFilter.addAction("INTENT_ACTION_LOCAL_ADJUST_VIEW_TYPE");
        return intentFilter;
    }

    /**
     * A null URI never matches; "REFRESH_KEY_CATEGORY" matches any virtual node, and any other
     * value must equal the node's URI exactly, so "/sdcard/Download" reloads only a fragment
     * showing that URI.
     */
    private boolean matchesRefreshUri(String refreshUri, FileItem fileItem) {
        // "#" matches every location
        return refreshUri != null && (refreshUri.equals("#") || refreshUri.equals(fileItem.getUri()) ||
                (refreshUri.equals("REFRESH_KEY_CATEGORY") && fileItem.isVirtual()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver built without a fragment ignores every broadcast.
        if (fragment == null) {
            return;
        }

        String action = intent.getAction();
        if (action.equals("INTENT_ACTION_LOCAL_REFRESH")) {
            FileItem parentItem = fragment.getCurrentNode();
            if (parentItem != null) {
                // The navigation refresh comes before the URI check, so it runs even when the node
                // shown isn't the one named. When the current node is a cloud file whose account
                // can no longer be found, the navigation is reset instead of refreshed.
                if(intent.getBooleanExtra("IS_REFRESH_NAVIGATION_KEY", false)) {
                    if (parentItem instanceof CloudFile && CloudAccountManager.findAccount(((CloudFile) parentItem).getAccount()) == null) {
                        fragment.resetNavigation();
                    } else {
                        fragment.refreshNavigation();
                    }
                }
                String refreshUri = intent.getStringExtra("REFRESH_URI_KEY");

                if (matchesRefreshUri(refreshUri, parentItem)) {
                    // Senders using LocalBroadcasts always provide this list, empty when nothing
                    // is to be selected.
                    final ArrayList<String> pathsToSelect = intent.getStringArrayListExtra("PATHS_TO_SELECT_KEY");
                    fragment.applyNode(parentItem , pathsToSelect);
                }
            }
        }else if(action.equals("INTENT_ACTION_REFRESH_FROM_SCAN")){
            boolean bEnd = intent.getBooleanExtra("IS_END_KEY" , false);
            // Missing extras default to false and 0.
            int mSourceType = intent.getIntExtra("SOURCE_TYPE_KEY" , 0);
            fragment.onRefreshingChanged(bEnd , mSourceType);
        } else if (action.equals("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH")) {
            // Missing sidebar extras arrive as -1.
            int type = intent.getIntExtra("NR_TYPE_KEY" , -1);
            int groupId = intent.getIntExtra("NR_GROUP_ID_KEY" , -1);
            int childId = intent.getIntExtra("NR_CHILD_ID_KEY" , -1);
            fragment.onSidebarChanged( type , groupId , childId);
        }else if(action.equals("INTENT_ACTION_LOCAL_ADJUST_VIEW_TYPE")) {
            String refreshUri = intent.getStringExtra("REFRESH_URI_KEY");
            FileItem parentItem = fragment.getCurrentNode();
            // refreshUri is compared directly here, so only an exact URI match rebuilds the view;
            // "#" and the category key do nothing for this action.
            if (parentItem != null && refreshUri.equals(parentItem.getUri())) {
                fragment.refreshViewForNode(true);
            }
        }
    }


}
