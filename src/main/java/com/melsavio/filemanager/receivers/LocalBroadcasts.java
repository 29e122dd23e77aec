/*
 * Wraps the support LocalBroadcastManager, bound to the application instance, so components can
 * send and receive in-process broadcasts without holding their own Context. Each send helper
 * builds an intent with a fixed action string and fixed extra keys. RefreshReceiver handles the
 * same four actions and reads the same keys, so renaming an action or key here means changing it
 * there as well.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.melsavio.filemanager.FileManagerApplication;

import java.util.ArrayList;
import java.util.Arrays;

public class LocalBroadcasts {

    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(FileManagerApplication.getInstance()).sendBroadcast(intent);
    }

    public static void registerReceiver(BroadcastReceiver receiver,IntentFilter intent ){
        LocalBroadcastManager.getInstance(FileManagerApplication.getInstance()).registerReceiver(receiver,intent);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver ){
        LocalBroadcastManager.getInstance(FileManagerApplication.getInstance()).unregisterReceiver(receiver);
    }

    /**
     * Passes an empty selection list rather than null, so receivers reading PATHS_TO_SELECT_KEY
     * still get a list.
     */
    public static void sendRefreshUri(String refreshUri, boolean isRefreshNavigation) {
        sendRefresh(refreshUri, isRefreshNavigation, new ArrayList<String>());
    }

    /**
     * RefreshReceiver rebuilds the view only in a fragment whose current node's URI equals
     * refreshUri exactly.
     */
    public static void sendAdjustViewType(String refreshUri) {
        Intent intent = new Intent("INTENT_ACTION_LOCAL_ADJUST_VIEW_TYPE");
        intent.putExtra("REFRESH_URI_KEY", refreshUri);
        sendLocalBroadcast(intent);
    }

    public static void sendNavigationRefresh(int uiType,int groupId,int childId) {
        Intent intent = new Intent("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH");
        intent.putExtra("NR_TYPE_KEY", uiType);
        intent.putExtra("NR_GROUP_ID_KEY", groupId);
        intent.putExtra("NR_CHILD_ID_KEY", childId);
        sendLocalBroadcast(intent);
    }

    /**
     * putStringArrayListExtra needs an ArrayList, so the single path is copied into one;
     * "/sdcard/a.txt" becomes a one-element selection.
     */
    public static void sendRefreshWithPath(String refreshUri, boolean isRefreshNavigation, String path) {
        sendRefresh(refreshUri, isRefreshNavigation, new ArrayList<String>(Arrays.asList(path)));
    }

    /**
     * @param pathsToSelect The list of paths to select after refresh
     */
    public static void sendRefresh(String refreshUri, boolean isRefreshNavigation, ArrayList<String> pathsToSelect) {
        // A refreshUri of "#" reloads whichever location is shown and "REFRESH_KEY_CATEGORY"
        // reloads any virtual location, as matched by RefreshReceiver.
        Intent intent = new Intent("INTENT_ACTION_LOCAL_REFRESH");
        intent.putExtra("REFRESH_URI_KEY", refreshUri);
        intent.putExtra("IS_REFRESH_NAVIGATION_KEY", isRefreshNavigation);
        intent.putStringArrayListExtra("PATHS_TO_SELECT_KEY", pathsToSelect);
        sendLocalBroadcast(intent);
    }
    /**
     * bEnd and mSourceType reach the fragment's onRefreshingChanged unchanged through
     * RefreshReceiver.
     */
    public static void sendScanRefresh(boolean bEnd,int mSourceType){
        Intent intent = new Intent("INTENT_ACTION_REFRESH_FROM_SCAN");
        intent.putExtra("IS_END_KEY", bEnd);
        intent.putExtra("SOURCE_TYPE_KEY", mSourceType);
        sendLocalBroadcast(intent);

    }

}
