package com.melsavio.phone.support;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/**
 * Puts a launcher shortcut to this app on the home screen.
 */
public class ShortcutHelper {

    /**
     * The shortcut starts the app the way its launcher icon does. Returns false when the launcher
     * does not accept pinned shortcuts.
     */
    public static boolean installShortcut(Activity activity, int iconRes, int labelRes) {
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launchIntent == null || !ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
            return false;
        }
        String label = activity.getString(labelRes);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, activity.getPackageName())
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(activity, iconRes))
                .setIntent(launchIntent)
                .build();
        return ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null);
    }
}
