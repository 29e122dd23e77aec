/*
 * Checks for app updates through UpdateManager, and skips both entry points when the plugin engine
 * is loaded. The silent path calls checkUpdate(false) and shows nothing itself. The interactive
 * path makes a new instance that shows a spinner dialog, installs a one-shot listener, then calls
 * checkUpdate(true). Each callback dismisses the dialog and clears the listener, and the no-update
 * and error callbacks also toast the message they receive.
 */
package com.melsavio.filemanager.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.melsavio.appupdate.UpdateInfo;
import com.melsavio.appupdate.UpdateManager;
import com.melsavio.filemanager.lenovo.R;

public class UpdateChecker {
    private  ProgressDialog progressDialog;
    private  Context appContext;

    /**
     * Keeps the application context for the toasts; the dialog uses the caller's context, since a
     * dialog needs a context with a window.
     */
    private UpdateChecker(Context context)
    {
        appContext = context.getApplicationContext();
    }

    public static void checkUpdateSilently(Context context)
    {
        if(!DeviceUtils.isPluginLoaded())
        {
            UpdateManager.getInstance(context).checkUpdate(false);
        }
    }

    public static void checkForUpdate(Context context)
    {
        if(!DeviceUtils.isPluginLoaded())
        {
            new UpdateChecker(context).showUpdateDialog(context);
        }
    }

    private void showUpdateDialog(Context context)
    {
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(context,R.style.progress_dialog);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIcon(R.drawable.file_manager_icon);
        progressDialog.setTitle(R.string.settings_check_for_update);
        progressDialog.setMessage(context.getString(R.string.update_checking_for_update));
        progressDialog.show();
        // The listener is installed before checkUpdate starts, so the result already has a
        // receiver when it arrives.
        final UpdateManager updater = UpdateManager.getInstance(appContext);
        updater.setUpdateListener(new UpdateManager.UpdateListener() {
            @Override
            public void onUpdateFound(UpdateInfo info) {
                if(progressDialog!=null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                // Clearing the listener drops the manager's reference to this callback and,
                // through it, the dialog.
                updater.setUpdateListener(null);
            }

            @Override
            public void onNoUpdate(final String s) {
                if(progressDialog!=null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                updater.setUpdateListener(null);
                Toast.makeText(appContext,s,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int i, final String s) {
                if(progressDialog!=null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                updater.setUpdateListener(null);
                Toast.makeText(appContext,s,Toast.LENGTH_SHORT).show();
            }
        });
        updater.checkUpdate(true);
    }

}
