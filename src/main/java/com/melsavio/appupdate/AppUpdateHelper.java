package com.melsavio.appupdate;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helpers shared by the update code and the app-store screen, which download through the system
 * DownloadManager.
 */
public class AppUpdateHelper {
    private static final String DOWNLOAD_MANAGER_PACKAGE_NAME = "com.android.providers.downloads";

    private AppUpdateHelper() {
    }

    /**
     * False when the user has disabled the downloads provider. When the package manager does not
     * know that package, the answer is whether a DownloadManager service is there at all.
     */
    public static boolean isDownloadManagerEnabled(Context context) {
        try {
            int state = context.getPackageManager()
                    .getApplicationEnabledSetting(DOWNLOAD_MANAGER_PACKAGE_NAME);
            return !(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);
        } catch (IllegalArgumentException e) {
            return context.getSystemService(Context.DOWNLOAD_SERVICE) != null;
        }
    }
}
