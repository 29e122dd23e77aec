/*
 * Reads resources through the application context captured once when the class loads, so the
 * application instance must exist before any method here is first used. Besides direct lookups by
 * id, it resolves strings and drawables by resource name with fallbacks. It also maps raw error
 * text to localized messages by substring match and sets a group of views to a common width.
 */
package com.melsavio.filemanager.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.lenovo.R;

import java.util.HashMap;

/**
 * Helper methods to get resources
 *
 */
public class ResourceUtils {

    public static int getIntegerRes(int id) {
        return appContext.getResources().getInteger(id);
    }

    public static int getColorRes(int id) {
        return appContext.getResources().getColor(id);
    }

    public static int getDimensionRes(int id) {
        return appContext.getResources().getDimensionPixelSize(id);
    }

    public static String getStringRes(int id) {
        return appContext.getResources().getString(id);
    }

    public static String formatStringRes(int id, Object param){
        return appContext.getResources().getString(id, param);
    }

    public static String getStringByName(String key) {
        try {
            // getIdentifier returns 0 for an unknown name. getString(0) then throws
            // Resources.NotFoundException, which lands in the catch and yields unknown.
            int resId = appContext.getResources().getIdentifier(key, "string", appContext.getPackageName());
            return getStringRes(resId);
        } catch (Exception e) {
            e.printStackTrace();
            return "unknown";
        }
    }

    public static int getDrawableIdByName(String iconName) {
        try {
            int id = appContext.getResources().getIdentifier(iconName, "drawable", appContext.getPackageName());
            // A zero id means no drawable with that name exists.
            if (id == 0) {
                id = getDefaultDrawableId();
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return getDefaultDrawableId();
        }
    }

    private static int getDefaultDrawableId() {
        int defaultId = R.drawable.file_large;
        // Layout mode 0 selects the small icon; every other mode keeps the large one.
        switch (ScreenUtils.layoutMode) {
            case 0:
                defaultId = R.drawable.file_small;
                break;
        }
        return defaultId;
    }

    /**
     * Keys are matched as case-sensitive substrings of the raw message, hence several spellings
     * for the same message.
     */
    private final static HashMap<String, Integer> errorMessageMap = new HashMap<String, Integer>() {
        {
            put("Read-only file system", R.string.error_ro_file_system);
            put("Wrong Password", R.string.error_wrong_password);
            put("crcError", R.string.error_crc_check_fail);
            put("Permission Deny", R.string.error_no_permission);
            put("Permission denied", R.string.error_no_permission);
            put("Access is denied", R.string.error_no_permission);
            put("net not connected", R.string.error_no_wifi_connected);
            put("item already in collection", R.string.error_collection_item_exist);
            put("collection item num over limit", R.string.error_collection_item_too_many);
            put("item is not in collection", R.string.error_collection_item_not_exist);
            put("Invalid operation for workgroups", R.string.error_can_not_opt_workgroups);
            put("timeout", R.string.error_timedout);
            put("timedout", R.string.error_timedout);
            put("time out", R.string.error_timedout);
            put("timed out", R.string.error_timedout);
            put("Failed to connect:", R.string.error_failed_connect);
            put("failed to connect to", R.string.error_failed_connect);
            put("not a zip file", R.string.error_bad_file);
            put("unknown user name or bad password", R.string.error_auth_wrong);
            put("No space left", R.string.error_no_space);
            put("it is being used by another process", R.string.error_file_being_used);
            put("No such file or directory", R.string.error_node_not_exist);
            put("Unable to resolve host", R.string.error_unable_to_resolve_host);
            put("same name node exist", R.string.error_file_already_exist);
            put("dest node not exist", R.string.error_node_not_exist);
            put("No Activity found", R.string.error_no_app_can_open);
            put("file not exist",R.string.error_node_not_exist);
        }
    };

    public static String translateError(String errorMessage) {
        String resultError = "";
        if (!TextUtils.isEmpty(errorMessage)) {
            // HashMap iteration order is unspecified. When a message contains more than one key,
            // such as failed to connect to ... timed out, which translation wins is not fixed. A
            // null, empty or unmatched message returns an empty string.
            for (String key : errorMessageMap.keySet()) {
                if (errorMessage.contains(key)) {
                    resultError = getStringRes(errorMessageMap.get(key));
                    break;
                }
            }
        }
        return resultError;
    }

    /**
     * Static fields initialize in textual order when the class loads, before any method can run,
     * so the methods above see this set. A missing application instance makes class loading throw
     * here.
     */
    private static final Context appContext = FileManagerApplication.getInstance().getApplicationContext();

    public static void equalizeWidths(View v, int[] ids, boolean checkParams) {
        int maxWidth = 0;

        for (int id : ids) {
            View component = v.findViewById(id);

            // Measuring with 0, 0 passes UNSPECIFIED specs, so each view reports its natural width
            // regardless of current constraints. Every id must resolve under v; otherwise
            // findViewById returns null and this throws.
            component.measure(0, 0);
            int width = component.getMeasuredWidth();
            maxWidth = width > maxWidth ? width : maxWidth;
        }

        // If every measured width is 0, no layout params are changed.
        if (maxWidth > 0) {
            for (int id : ids) {
                View component = v.findViewById(id);

                ViewGroup.LayoutParams params;

                if (checkParams) {
                    params = component.getLayoutParams();
                } else {
                    params = component.getLayoutParams();
                }

                params.width = maxWidth;
                component.setLayoutParams(params);
            }
        }
    }
}
