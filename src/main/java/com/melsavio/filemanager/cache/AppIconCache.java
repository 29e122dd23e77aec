/*
 * Keeps a process-wide map from string keys to icon-and-label pairs and fills it from
 * PackageManager on demand. loadPackageIcon picks a loader by key shape: a key with ":-:" and
 * ":!:" goes to loadShortcutIcon, one with only ":-:" goes to loadComponentIcon, and any other key
 * is read as a package name. loadApkIconAsync instead reads an APK file on a new thread, caches
 * the result under the file path, then posts to the UI thread to fill the views. When
 * FeedbackSwitch is enabled, package and shortcut entries take their drawable from
 * resolveIconDrawable instead of the plain application or activity icon.
 */
package com.melsavio.filemanager.cache;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.feedbacklib.config.FeedbackSwitch;
import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.ErrorHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App icon cache.
 * Caches app icons loaded from PackageManager.
 */
public class AppIconCache {

    // cache map: key -> (drawable, label)
    public static Map<String, IconEntry> iconCache = new ConcurrentHashMap<>();

    /**
     * Drops every entry, so the next loadPackageIcon call for any key queries PackageManager
     * again.
     */
    public static void clearIconCache() {
        iconCache.clear();
    }

    /**
     * Load APK file icon asynchronously.
     */
    public static void loadApkIconAsync(final Context context, final String apkPath,
                                         final ImageView iconView, final TextView labelView) {
        // Each call starts its own thread, so parsing the archive never blocks the caller; the
        // views may be rebound meanwhile, hence the tag checks below.
        new Thread() {
            @Override
            public void run() {
                PackageManager pm = context.getPackageManager();
                // Parses the APK file itself rather than an installed package; a null result means
                // nothing is cached and the views are left as they are.
                PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    ApplicationInfo appInfo = info.applicationInfo;
                    // An archive's ApplicationInfo has no source paths pointing at the file, so
                    // both are set to apkPath; without them getApplicationLabel and
                    // getApplicationIcon could not reach the APK's own label and icon resources.
                    appInfo.sourceDir = apkPath;
                    appInfo.publicSourceDir = apkPath;

                    String appName = pm.getApplicationLabel(appInfo).toString();
                    String versionName = info.versionName;
                    final Drawable icon = pm.getApplicationIcon(appInfo);
                    // Name plus version in parentheses, e.g. "Notes" and "1.2" give "Notes(1.2)";
                    // a missing versionName shows as "Notes(null)".
                    final String label = appName + "(" + versionName + ")";

                    iconCache.put(apkPath, new IconEntry(icon, label));

                    // The entry is already cached at this point, but the views are updated only
                    // when the context is an Activity that offers runOnUiThread.
                    if (context instanceof android.app.Activity) {
                        ((android.app.Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each view is set only if its tag still equals apkPath; iconView
                                // must carry a non-null tag, while labelView may be null.
                                if (iconView.getTag().equals(apkPath)) {
                                    iconView.setImageDrawable(icon);
                                }
                                if (labelView != null && labelView.getTag().equals(apkPath)) {
                                    labelView.setText(label);
                                }
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Load icon and label for a launcher component.
     */
    public static void loadComponentIcon(String componentKey, PackageManager pm) {
        // Expects "package:-:class", e.g. "com.example.app:-:com.example.app.Main"; a key that
        // splits into any other number of pieces caches nothing.
        String[] parts = componentKey.split(":-:");
        if (parts != null && parts.length == 2) {
            String packageName = parts[0];
            String className = parts[1];
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName(packageName, className);
            // An explicit launcher intent that matches no installed activity returns no results
            // and leaves the key uncached; only the first match supplies the label and icon.
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
            if (activities != null && activities.size() > 0) {
                String label = activities.get(0).loadLabel(pm).toString();
                Drawable icon = activities.get(0).loadIcon(pm);
                iconCache.put(componentKey, new IconEntry(icon, label));
            }
        }
    }

    /**
     * Load package icon.
     */
    public static void loadPackageIcon(String packageKey) {
        // Cached keys are skipped, so a changed icon is picked up only after removeIcon or
        // clearIconCache; ConcurrentHashMap rejects a null key with NullPointerException.
        if (iconCache.containsKey(packageKey)) {
            return;
        }
        PackageManager pm = FileManagerApplication.getInstance().getPackageManager();
        // ":!:" is only checked inside the ":-:" branch, so a key with ":!:" but no ":-:" is
        // treated as a plain package name.
        if (!TextUtils.isEmpty(packageKey) && packageKey.contains(":-:")) {
            if (packageKey.contains(":!:")) {
                loadShortcutIcon(packageKey, pm);
            } else {
                loadComponentIcon(packageKey, pm);
            }
        } else {
            try {
                PackageInfo info = pm.getPackageInfo(packageKey, PackageManager.GET_ACTIVITIES);
                ApplicationInfo appInfo = info.applicationInfo;
                String label = pm.getApplicationLabel(appInfo).toString();
                Drawable appIcon = pm.getApplicationIcon(appInfo);
                // Both drawables are built, but only one is stored, chosen by FeedbackSwitch at
                // load time; changing the switch later leaves cached entries as they are.
                Drawable drawable = resolveIconDrawable(pm, packageKey);
                if (FeedbackSwitch.getInstance().isEnabled()) {
                    iconCache.put(packageKey, new IconEntry(drawable, label));
                } else {
                    iconCache.put(packageKey, new IconEntry(appIcon, label));
                }
            } catch (PackageManager.NameNotFoundException e) {
                ErrorHandler.logException(e);
                if (iconCache.containsKey(packageKey)) {
                    iconCache.remove(packageKey);
                }
            }
        }
    }

    /**
     * Load shortcut icon.
     */
    public static void loadShortcutIcon(String shortcutKey, PackageManager pm) {
        // Expects "package:-:intentUri:!:n"; an intent part that itself contains ":-:" or ":!:"
        // yields extra pieces, and the key is ignored. The label and icon come from the package's
        // launch activity.
        String[] parts = shortcutKey.split(":-:");
        if (parts != null && parts.length == 2) {
            String packageName = parts[0];
            String remainder = parts[1];
            if (remainder.contains(":!:")) {
                String[] subParts = remainder.split(":!:");
                if (subParts.length == 2) {
                    String intentUri = subParts[0];
                    String appInfoRaw = subParts[1];
                    Intent intent = pm.getLaunchIntentForPackage(packageName);
                    List<ResolveInfo> activities = intent == null ? null : pm.queryIntentActivities(intent, 0);
                    if (activities != null && activities.size() > 0) {
                        String label = activities.get(0).loadLabel(pm).toString();
                        // "0" stores the launcher icon, or resolveIconDrawable's drawable when
                        // FeedbackSwitch is on. Any other value is parsed as an int for
                        // DeviceUtils.getGhostDrawable, so a non-numeric value throws
                        // NumberFormatException to the caller.
                        if (appInfoRaw.equals("0")) {
                            Drawable icon = activities.get(0).loadIcon(pm);
                            Drawable fallback = resolveIconDrawable(pm, packageName);
                            if (FeedbackSwitch.getInstance().isEnabled()) {
                                iconCache.put(shortcutKey, new IconEntry(fallback, label));
                            } else {
                                iconCache.put(shortcutKey, new IconEntry(icon, label));
                            }
                        } else {
                            Drawable icon = DeviceUtils.getGhostDrawable(
                                    FileManagerApplication.getInstance(),
                                    activities.get(0).loadIcon(pm),
                                    Integer.parseInt(appInfoRaw));
                            iconCache.put(shortcutKey, new IconEntry(icon, label));
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the exact key, then at most one other key containing it as a substring. For example,
     * removing "com.example.app" also drops whichever of "com.example.app:-:..." or
     * "com.example.app2" the map's unordered iteration reaches first.
     */
    public static void removeIcon(String key) {
        iconCache.remove(key);
        String foundKey = null;
        Iterator<String> iter = iconCache.keySet().iterator();
        while (true) {
            if (!iter.hasNext()) {
                break;
            }
            String k = iter.next();
            if (k.contains(key)) {
                foundKey = k;
                break;
            }
        }
        if (foundKey != null) {
            iconCache.remove(foundKey);
        }
    }

    public static class IconEntry {
        public Drawable icon;
        public String label;
        public IconEntry(Drawable icon, String label) {
            this.icon = icon;
            this.label = label;
        }
    }

    /**
     * Tries the launch activity's icon resource at densities 240, 320 and 480 (Android's high,
     * extra-high and extra-extra-high buckets) and returns the first that loads; a
     * NotFoundException moves to the next density, and after all three the installed application
     * icon is tried.
     */
    public static Drawable resolveIconDrawable(PackageManager pm, String packageName) {
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        List<ResolveInfo> activities = launchIntent == null ? null : pm.queryIntentActivities(launchIntent, 0);
        if (activities != null && activities.size() > 0) {
            ActivityInfo activityInfo = activities.get(0).activityInfo;
            Resources resources = null;
            try {
                resources = pm.getResourcesForApplication(activityInfo.applicationInfo);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            if (resources != null) {
                int iconId = activityInfo.getIconResource();
                if (iconId != 0) {
                    try {
                        return resources.getDrawableForDensity(iconId, 240);
                    } catch (Resources.NotFoundException ignored2) {
                    }
                    try {
                        return resources.getDrawableForDensity(iconId, 320);
                    } catch (Resources.NotFoundException ignored2) {
                    }
                    try {
                        return resources.getDrawableForDensity(iconId, 480);
                    } catch (Resources.NotFoundException ignored2) {
                    }
                    try {
                        return pm.getApplicationIcon(packageName);
                    } catch (PackageManager.NameNotFoundException ignored2) {
                    }
                }
            }
        }
        // The last fallback treats packageName as an APK file path; if that parse yields nothing,
        // the system default activity icon is returned.
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(packageName, PackageManager.GET_ACTIVITIES);
        if (pkgInfo == null) {
            return pm.getDefaultActivityIcon();
        }
        return pm.getApplicationIcon(pkgInfo.applicationInfo);
    }
}
