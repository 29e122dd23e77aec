/*
 * Base activity that checks the storage permissions listed in AppSettings, asks for any that are
 * missing, and calls the onPermissionsGranted hook once all of them are held.
 * requestMissingPermissions starts the flow. The system's answer comes back in
 * onRequestPermissionsResult under the same request code. There a single denial opens a dialog
 * that offers the app settings page, and dismissing that dialog ends the activity. Each instance
 * also carries a string id built at construction and exposes the item names of an attached
 * fragment.
 */
package com.melsavio.filemanager.activities;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.melsavio.filemanager.callback.ConfirmCallback;
import com.melsavio.filemanager.dialogs.ConfirmDialog;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionActivity extends FragmentActivity {

    /**
     * Set from outside this class; getSelectedPaths returns null while it is unset.
     */
    public ClassicalFragment fragment;
    private final String instanceId;

    public String getInstanceId() {
        return instanceId;
    }

    /**
     * Static, so one counter is shared by every instance in the process, and each constructor call
     * takes the next value.
     */
    private static AtomicInteger requestCounter = new AtomicInteger(1);

    /**
     * The clock value and the counter are joined as text, not added: a clock of 5000 ms with
     * counter value 3 gives the id "50003".
     */
    public PermissionActivity() {
        // Creation time plus a running counter keeps the id unique per instance
        instanceId = String.valueOf(System.currentTimeMillis()) + requestCounter.getAndAdd(1);
    }

    public Collection<String> getSelectedPaths() {
        return fragment !=null ? fragment.getItemNames() : null;
    }

    public void requestMissingPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        List<String> requiredPermissions = AppSettings.storagePermissions;

        // Below Android M, permissions are granted at install time, so the loop is skipped, the
        // list stays empty and the else branch reports success at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : requiredPermissions) {
                int result = ActivityCompat.checkSelfPermission(this, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permission);
                }
            }
        }
        if (missingPermissions.size() > 0) {
            // The request code 10 must match the case in onRequestPermissionsResult, or the answer
            // is ignored.
            ActivityCompat.requestPermissions(
                    this,
                    missingPermissions.toArray(new String[missingPermissions.size()]),
                    10);
        } else {
            onPermissionsGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 10 is handled; any other code falls through with no action.
        switch (requestCode) {
            case 10: {
                // One denied permission is enough to stop. An empty grantResults array skips the
                // loop and counts as success.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        new ConfirmDialog(this, getString(R.string.permission_need),
                                new ConfirmCallback(){
                                    @Override
                                    public void onConfirm() {
                                        IntentHelper.openAppSettings(PermissionActivity.this,
                                                PermissionActivity.this.getPackageName());
                                    }
                                }, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface paramDialogInterface) {
                                PermissionActivity.this.finish();
                            }
                        }).show();
                        // Returning here keeps onPermissionsGranted from running after a denial.
                        return;
                    }
                }
                onPermissionsGranted();
                return;
            }
        }
    }

    /**
     * Empty hook for subclasses to override. It is reached either directly from
     * requestMissingPermissions when nothing is missing, or after every requested permission was
     * granted.
     */
    protected void onPermissionsGranted() {
    }
}
