/*
 * Base entry for a cloud account. It marks itself as a cloud account that cannot be moved, reports
 * the cloud user menu resource as its view type, and holds the session id that subclasses fill in.
 */
package com.melsavio.filemanager.core;

import android.content.Context;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.cloud.CloudAccountManager;
import com.melsavio.filemanager.lenovo.R;

public class CloudAccountFile extends BaseFile {
    protected String sessionId;

    public CloudAccountFile() {
        cloudAccount = true;
        canMove = false;
    }
    @Override
    public int getViewType() {
        return R.menu.cloud_user_menu;
    }

    /**
     * Drops the stored session and the cached server entry for the user, then refreshes the
     * current fragment only when the context is the main activity.
     */
    public static void logout(String userId, Context context) {
        CloudAccountManager.removeSession(userId);
        SmbServerStore.removeCloudEntry(userId);
        if (context instanceof MainActivity) {
            ((MainActivity) context).getCurrentFragment().onRefresh();
        }
    }

    public String getSessionId() {
        return sessionId;
    }
}
