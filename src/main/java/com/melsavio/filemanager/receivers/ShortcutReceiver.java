/*
 * Adds app shortcuts to the desktop list kept in the SHORT_LIST string-set preference when a
 * launcher broadcast asks for one, and reopens the navigator's current node for the other action.
 * An entry is either a bare package name or "pkg:-:class:!:user", the formats PackageReceiver
 * matches when a package is removed. After a change the receiver may place the shortcut at a drop
 * point on the launcher fragment, then broadcasts a desktop refresh.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.launcher.LauncherActivity;
import com.melsavio.launcher.ui.LauncherFragment;

import java.util.HashSet;
import java.util.Set;

public class ShortcutReceiver extends BroadcastReceiver {

    IntentFilter filter = new IntentFilter();
    Context context;
    private PathNavigator listener;

    public ShortcutReceiver(Context c, PathNavigator listener) {
        context = c;
        this.listener = listener;

        filter.addAction("Laucher.broadcast.action.ADDAPPSHORTCUT");
        filter.addAction("Laucher.broadcast.action.ADDPRESHORTCUT");

    }

    public Intent register() {
        return context.registerReceiver(this, filter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals("Laucher.broadcast.action.ADDAPPSHORTCUT")) {

            String packageName = intent.getStringExtra("pkgName");
            String cls = intent.getStringExtra("className");
            int userId = intent.getIntExtra("userId", 0);
            String name;
            // With a class name the entry carries component and user: pkgName "com.x", className
            // "com.x.Main" and userId 10 give "com.x:-:com.x.Main:!:10"; without one the bare
            // package name is stored.
            if (!TextUtils.isEmpty(cls)) {
                name = packageName + ":-:" + cls +":!:" + userId;
            }else{
                name = packageName;
            }
            int x = intent.getIntExtra("point_x",-1);
            int y = intent.getIntExtra("point_y",-1);
            Set<String> list = PreferenceUtils.getStringSetMigrated(this.context, "SHORT_LIST");
            // With no stored list yet, an empty one is started.
            if (list == null) {
                list = new HashSet<>();
            }
            boolean bChange = false;
            // A component entry replaces an older bare-package entry for the same app, so the app
            // isn't listed twice.
            if (!name.equals(packageName) && list.contains(packageName)) {
                list.remove(packageName);
                bChange = true;
            }
            if (!list.contains(name)) {
                list.add(name);
                bChange = true;
            }
            // Nothing is written or refreshed when the entry was already present and no bare entry
            // was replaced.
            if(bChange) {
                // update shared preferences
                PreferenceUtils.setStringSet(this.context, "SHORT_LIST", list);
                // Placement needs a positive x from the sender, so the default -1 skips it, and a
                // LauncherActivity context; y is not checked.
                if(x > 0 && this.context instanceof LauncherActivity) {
                    LauncherFragment fragment = (LauncherFragment) ((LauncherActivity) this.context).fragment;
                    fragment.forwardShortcut(name , x,y);
                }
                LocalBroadcasts.sendRefreshUri(AppSettings.desktopPath, false);
            }
        }else if(action.equals("Laucher.broadcast.action.ADDPRESHORTCUT")){
            // This action only reloads the navigator's current node, and only when a navigator was
            // given.
            if(listener != null) {
                listener.openItem(listener.getCurrentNode(), false);
            }
        }
    }
}
