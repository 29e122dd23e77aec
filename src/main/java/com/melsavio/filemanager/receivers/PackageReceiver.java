/*
 * Deletes desktop shortcuts, kept in the SHORT_LIST string-set preference, whose package was
 * removed. A removal collects matching entries and schedules flushRemovals after one second; an
 * add or replace of the same package in that window marks its entries as changed, so removing and
 * re-adding a package keeps its shortcuts. flushRemovals then deletes the remaining entries from
 * the preference and sends a desktop refresh.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.melsavio.filemanager.core.ShortcutFile;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.common.reflect.ReflectUtils;

import java.util.HashSet;
import java.util.Set;

public class PackageReceiver extends BroadcastReceiver {

    IntentFilter filter = new IntentFilter();
    /**
     * Set when a removal has queued entries, so the next flush sends a desktop refresh once and
     * clears it.
     */
    boolean pendingRefresh;
    /**
     * SHORT_LIST entries waiting for deletion, gathered across removals until the handler flushes
     * them.
     */
    Set<String> removedShortcuts = new HashSet<>();
    /**
     * Queued entries whose package came back before the flush; they are subtracted from
     * removedShortcuts so those shortcuts survive.
     */
    Set<String> changedPackages = new HashSet<>();

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    flushRemovals();
                    break;
            }
        }
    };

    Context context;

    public PackageReceiver(Context c) {
        context = c;

        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
    }

    public Intent register() {
        return context.registerReceiver(this, filter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(action.equals(Intent.ACTION_PACKAGE_REMOVED)){
            Uri uri = intent.getData();
            String packageName = uri.getSchemeSpecificPart();
            // The UID becomes a user id so that only component shortcuts of the same user are
            // removed; a missing UID defaults to 0.
            int uid = intent.getIntExtra(Intent.EXTRA_UID,0);
            int userId = toUserId(uid);

            Set<String> list = PreferenceUtils.getStringSetMigrated(this.context, "SHORT_LIST");
            if (list == null) return;

            // Entries are either a bare package name, matched exactly, or "pkg:-:class:!:user" as
            // built by ShortcutReceiver, matched on the package prefix and on the value
            // ShortcutFile.parseFlags returns. Removing com.x queues "com.x", and
            // "com.x:-:com.x.Main:!:0" when that value equals the user id, but never "com.xy",
            // because the prefix includes ":-:".
            for(String p : list){
                if(p.contains(":-:")) {
                    if(p.startsWith(packageName + ":-:") && userId == ShortcutFile.parseFlags(p)){
                        removedShortcuts.add(p);
                    }
                }else if(packageName.equals(p)) {
                    removedShortcuts.add(p);
                }
            }


            if(removedShortcuts != null && removedShortcuts.size() > 0){
                // The flush waits one second so an add or replace for the same package can still
                // mark its entries as changed.
                handler.sendEmptyMessageDelayed(1 , 1000);
                pendingRefresh = true;
            }

        }else if(action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REPLACED)){
            Uri uri = intent.getData();
            String packageName = uri.getSchemeSpecificPart();
            // Only entries already queued for removal can be kept, using the same exact-name or
            // "pkg:-:" prefix rule.
            for(String p : removedShortcuts){
                if(p.equals(packageName) || p.startsWith(packageName + ":-:")){
                    changedPackages.add(p);
                }
            }
        }

    }

    /**
     * Drops the shortcuts of removed packages that were not added again,
     * then refreshes the desktop.
     */
    void flushRemovals() {
        removedShortcuts.removeAll(changedPackages);
        changedPackages.clear();
        if (removedShortcuts.size() > 0) {
            // SHORT_LIST is read again at flush time, so entries added after the removal arrived
            // are kept.
            Set<String> list = PreferenceUtils.getStringSetMigrated(this.context, "SHORT_LIST");
            list.removeAll(removedShortcuts);
            // update shared preferences
            PreferenceUtils.setStringSet(this.context, "SHORT_LIST", list);
            removedShortcuts.clear();
        }
        if (pendingRefresh) {
            LocalBroadcasts.sendRefreshUri(AppSettings.desktopPath, false);
            pendingRefresh = false;
        }
    }

    /**
     * Calls android.os.UserHandle.getUserId(uid) through ReflectUtils and unboxes the Integer
     * result.
     */
    private int toUserId(int uid) {
        return (Integer) ReflectUtils.invokeStaticMethod("android.os.UserHandle", "getUserId", new Class[]{int.class}, new Object[]{Integer.valueOf(uid)});
    }

}
