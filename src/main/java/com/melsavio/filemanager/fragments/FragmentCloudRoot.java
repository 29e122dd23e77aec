/*
 * Splits the cloud root's items into two grid groups: signed-in accounts first, then available
 * cloud types, matching the first and second labels. The fragment also acts as the authentication
 * callback for those cloud types. Each CloudTypeFolder is handed this fragment while grouping, so
 * an authentication it starts reports back to onAuthResult or onAuthFailure. Both callbacks end by
 * asking the navigator to rescan servers, whatever the outcome. A stop-tips dialog is shown each
 * time the fragment becomes visible.
 */
package com.melsavio.filemanager.fragments;

import android.widget.Toast;

import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.cloud.AuthCallback;
import com.melsavio.filemanager.cloud.AuthState;
import com.melsavio.filemanager.cloud.CloudAccountManager;
import com.melsavio.filemanager.cloud.CloudError;
import com.melsavio.filemanager.cloud.CloudResult;
import com.melsavio.filemanager.cloud.cloud360.model.Session;
import com.melsavio.filemanager.core.CloudAccountFile;
import com.melsavio.filemanager.core.CloudTypeFolder;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.dialogs.DialogCloudStopTips;
import com.melsavio.filemanager.lenovo.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentCloudRoot extends DoubleGridFragment implements AuthCallback {

    public DialogCloudStopTips stopTips;

    @Override
    protected int getFirstLabelResId() {

        return R.string.logined;
    }

    @Override
    protected int getSecondLabelResId() {

        return R.string.cloud_list;
    }

    @Override
    protected List<List<FileItem>> splitIntoGroups(List<FileItem> ori) {
        // Always returns exactly two lists, accounts at index 0 and cloud types at index 1. A null
        // input gives two empty lists, and items of any other type are dropped.
        List<List<FileItem>> rec = new ArrayList<>();
        List<FileItem> cloudList = new ArrayList<>();
        List<FileItem> accountList = new ArrayList<>();
        if (ori != null) {
            for (FileItem item : ori) {
                if (item instanceof CloudTypeFolder) {
                    ((CloudTypeFolder) item).setCloudDriver(this);
                    cloudList.add(item);
                } else if (item instanceof CloudAccountFile) {
                    accountList.add(item);
                }
            }
        }
        rec.add(accountList);
        rec.add(cloudList);
        return rec;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The dialog is created once and then reused. If there is no activity yet, nothing is
            // shown on this call.
            if (stopTips == null && getActivity() != null) {
                stopTips = new DialogCloudStopTips(getActivity());
            }
            if (stopTips != null) {
                stopTips.show();
            }
        }
    }


    @Override
    public void onAuthResult(AuthState state, CloudResult result, Object data) {
        // When state is CONNECTED, result must be non-null, because its session is read at once.
        if (state == AuthState.CONNECTED) {
            // the result carries no session yet: create one and store it
            if (result.getSession() == null) {
                Session session = CloudAccountManager.createSession(result, 2);
                if (session != null) {
                    SmbServerStore.addCloudEntry(session);
                }
            }
            Toast.makeText(activity, activity.getString(R.string.logined), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.error_auth_failed), Toast.LENGTH_SHORT).show();
        }
        // Runs after both branches, including after a newly created session entry has been stored.
        navigator.rescanSmbServers();
    }

    @Override
    public void onAuthFailure(CloudError error, Object data) {
        Toast.makeText(activity, activity.getString(R.string.error_auth_failed), Toast.LENGTH_LONG).show();
        // Failure uses a long toast, while onAuthResult uses a short one.
        navigator.rescanSmbServers();
    }

}
