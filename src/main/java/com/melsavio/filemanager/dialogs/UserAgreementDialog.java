/*
 * Presents the usage agreement on the main activity. Agreeing stores the agreement preference,
 * schedules a silent update check one second later and dismisses the dialog. Disagreeing dismisses
 * the dialog and finishes the activity. The static needsAgreement decides whether the dialog
 * should be shown at all.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.DialogUtils;
import com.melsavio.filemanager.util.NetworkUtils;
import com.melsavio.filemanager.util.Preferences;
import com.melsavio.filemanager.util.UpdateChecker;

public class UserAgreementDialog {
    private Dialog dialog;

    @SuppressLint("InflateParams")
    public UserAgreementDialog(final MainActivity activity) {
        dialog = DialogUtils.createDialogWithLayoutAndTitle(activity,
                R.layout.dialog_confirm, activity.getString(R.string.usetitle));
        View decorView = this.dialog.getWindow().getDecorView();
        ((TextView) decorView.findViewById(R.id.dialog_confirm_msg)).setMaxLines(10);
        ((TextView) decorView.findViewById(R.id.dialog_confirm_msg)).setText(activity.getString(R.string.usetips));
        Button positiveBtn = (Button) decorView.findViewById(R.id.positive);
        positiveBtn.setText(activity.getResources().getString(R.string.clean));
        DeviceUtils.postFocusFromTouch(positiveBtn);
        positiveBtn.setText(R.string.agree);

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writing false to the same key that needsAgreement reads with a default of true
                // makes needsAgreement return false afterwards.
                Preferences.putBoolean(activity, "CTA:TEST", false);
                // The Handler posts to the calling thread's looper. The check runs 1000 ms later
                // even though the dialog is dismissed immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UpdateChecker.checkUpdateSilently(activity);
                    }
                }, 1000);
                dialog.dismiss();
            }
        });
        positiveBtn.requestFocus();
        ((TextView) decorView.findViewById(R.id.cancel)).setText(R.string.disagree);
        decorView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Disagreeing closes the main activity, so the app cannot be used without
                // agreeing.
                activity.finish();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    /**
     * True only when all four hold: the channel resource equals the fixed channel value, the
     * agreement has not been stored (unset counts as true), a network is connected, and that
     * network is not Wi-Fi. For example, a device on Wi-Fi always gets false.
     */
    public static boolean needsAgreement(Context context) {
        return context.getResources().getString(R.string.umeng_channel).equals("lenovo")
                && Preferences.getBoolean(context, "CTA:TEST", true)
                && NetworkUtils.isNetworkConnected(context)
                && !NetworkUtils.isWifiConnected(context);
    }
}
