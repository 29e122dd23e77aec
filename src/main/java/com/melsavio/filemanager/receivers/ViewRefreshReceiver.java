/*
 * Keeps an activity's file view in step with app-wide broadcasts: a general refresh reopens the
 * current node, a media-database refresh does so only for virtual nodes, and a finished cache copy
 * hands the cached file's path to the cache listener. The receiver registers on the activity given
 * to the constructor, and unregister must go to that same activity.
 */
package com.melsavio.filemanager.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callback.PathCallback;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.PreferenceUtils;

import java.util.HashSet;
import java.util.Set;

public class ViewRefreshReceiver extends BroadcastReceiver {

    private Activity activity;
    private PathNavigator refreshListener;
    private PathCallback cacheListener;
    private ClassicalFragment fragment;

    public IntentFilter filter = new IntentFilter();
    public ViewRefreshReceiver(Activity c, PathNavigator refreshListener, PathCallback cacheListener, ClassicalFragment fragment) {

        activity = c;
        this.refreshListener = refreshListener;
        this.cacheListener = cacheListener;
        this.fragment = fragment;
        // MediaReceiver also sends INTENT:ACTION:REFRESH to this package when a media scan
        // finishes.
        filter.addAction("INTENT:ACTION:REFRESH");
        filter.addAction("INTENT:ACTION:CACHE:FINISH");
        filter.addAction("INTENT_ACTION_REFRESH_BY_MEDIA_DB_SERVICE");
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
        if (action.equals("INTENT:ACTION:REFRESH")) {
            // The node is reopened only while the navigator is visible, so a hidden view is not
            // reloaded.
            if (refreshListener != null && refreshListener.isVisible()) {
                refreshListener.openItem(refreshListener.getCurrentNode(), false);
            }

        } else if (action.equals("INTENT:ACTION:TASK:FAIL:BROADCAST")) {
            // Same instance-id check as TaskFailReceiver, but the id is taken from the fragment's
            // activity.
            String sourceId = intent.getStringExtra("SOURCE_ID_KEY");
            if (TextUtils.isEmpty(sourceId)) return;

            if(((MainActivity) fragment.getActivity()).getInstanceId().equals(sourceId)) {
                Exception e = (Exception) intent.getSerializableExtra("KEY:EXCEPTION");
                ErrorHandler.showError(activity, e);
            }

        } else if (action.equals("INTENT:ACTION:CACHE:FINISH")) {
            // An empty or missing path is ignored; otherwise the listener gets the cached path,
            // the same callback openCachedFile calls when a matching cache already exists.
            String fullPath = intent.getStringExtra("KEY:CACHE:DST:PATH");
            if (!TextUtils.isEmpty(fullPath)) {
                cacheListener.onPathReady(fullPath);
            }

        } else if (action.equals("Laucher.broadcast.action.ADDAPPSHORTCUT")) {

            // Unlike ShortcutReceiver, this stores only the bare package name, with no component
            // or user.
            String packageName = intent.getStringExtra("pkgName");

            Set<String> list = PreferenceUtils.getStringSetMigrated(activity, "SHORT_LIST");
            if (list == null) {
                list = new HashSet<>();
            }
            list.add(packageName);
            // update shared preferences
            PreferenceUtils.setStringSet(activity, "SHORT_LIST", list);
            if (refreshListener != null) {
                refreshListener.openItem(refreshListener.getCurrentNode(), false);
            }

        } else if(action.equals("INTENT_ACTION_REFRESH_BY_MEDIA_DB_SERVICE")){
            // Nodes that are not virtual are left as they are for this action.
            if (refreshListener != null && refreshListener.getCurrentNode() != null) {
                FileItem item = refreshListener.getCurrentNode();
                if( item.isVirtual()) {
                    refreshListener.openItem(refreshListener.getCurrentNode(), false);
                }
            }
        }
    }

}
