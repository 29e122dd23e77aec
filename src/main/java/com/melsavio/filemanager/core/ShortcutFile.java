package com.melsavio.filemanager.core;

import android.content.Context;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.cache.AppIconCache;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.ResourceUtils;

import java.util.HashSet;
import java.util.Set;

public class ShortcutFile extends BaseFile {
    public boolean broken = false;
    private String packageName;
    private String activityName;
    private int flags;

    public ShortcutFile(String path) {
        expanded = true;
        fullPath = "shortcut://" + path;
        uri = fullPath;
        existing = true;
        flags = 0;

        AppIconCache.loadPackageIcon(path);

        // A path still missing from the icon cache after loading keeps the raw path as its name
        // and is flagged broken.
        if (AppIconCache.iconCache.containsKey(path)) {
            this.name = AppIconCache.iconCache.get(path).label;
        } else {
            this.name = path;
            this.broken = true;
        }

        sortable = false;
        searchable = false;
        virtual = true;
        iconRes = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("application"));

        this.accessType = MimeTypeHelper.MimeCategory.SYMBOLIC;
        this.subtitle = ResourceUtils.getStringByName(this.accessType.toString());

        // For "p:-:p.Main:!:4" the first split gives "p" and "p.Main:!:4", the second gives
        // "p.Main" and "4", and parseFlags on the whole path returns 4. A trailing ":!:" with
        // nothing after it splits to one part, so the activity stays null.
        if (path.contains(":-:")) {
            String[] strs = path.split(":-:");
            packageName = strs[0];

            if (strs.length > 1) {
                if (strs[1].contains(":!:")) {
                    String[] ss = strs[1].split(":!:");

                    if (ss.length == 2) {
                        activityName = ss[0];

                        flags = parseFlags(path);
                    }
                } else {
                    activityName = strs[1];
                }
            }
        } else {
            packageName = path;
            activityName = null;
        }
    }


    public static ShortcutFile parse(String path) {
        // Any string without the prefix gives null instead of a shortcut.
        if (!path.startsWith("shortcut://")) {
            return null;
        } else {
            String apk = path.substring("shortcut://".length());
            return new ShortcutFile(apk);
        }
    }


    /**
     * @return the shortcut path without the "shortcut://" prefix, or the name
     */
    public String getPath() {
        return fullPath.startsWith("shortcut://") ? fullPath.substring("shortcut://".length()) : name;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int getViewType() {
        return R.menu.shortcut_menu;
    }

    @Override
    public void sync(CancellableTask task, TaskCallback taskCallback) throws Exception {
        Set<String> shortcutList = PreferenceUtils.getStringSetMigrated(FileManagerApplication.getInstance(), "SHORT_LIST");
        Set<String> shortcutListRemoved = new HashSet<>();

        // Copies every entry except this shortcut's bare path into a new set and writes that back,
        // so all matching entries are removed.
        for (String str : shortcutList) {
            if (!str.equals(getPath())) {
                shortcutListRemoved.add(str);
            }
        }

        PreferenceUtils.setStringSet(FileManagerApplication.getInstance(), "SHORT_LIST", shortcutListRemoved);
    }

    public void launch(Context context) {
        // Without an activity the app is started by package. With one, the flags are used only
        // when the plugin is enabled.
        if (TextUtils.isEmpty(activityName)) {
            IntentHelper.launchAppByPackage(context, packageName);
        } else {
            if (DeviceUtils.isPluginEnabled()) {
                IntentHelper.startActivityAsUser(context, packageName, activityName, flags);
            } else {
                IntentHelper.startLauncherActivity(context, packageName, activityName);
            }
        }
    }

    public int getFlags() {
        return flags;
    }

    public static int parseFlags(String name) {
        String[] strs = name.split(":!:");
        // A non-numeric flags part makes Integer.parseInt throw NumberFormatException; with no
        // ":!:" the flags are 0.
        return strs.length >= 2 ? Integer.parseInt(strs[1]) : 0;
    }
}
