/*
 * Listens for app installs, removals and replacements and passes them on to the listener it was
 * built with, either a FileContentFragment or an EssAppView. Both constructors build the same
 * filter. register and unregister attach this receiver to the stored context and detach it again.
 * onReceive sends removals to the fragment and every change to the app view along with the package
 * name.
 */
package com.melsavio.television.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsavio.phone.fragment.FileContentFragment;
import com.melsavio.phone.fragment.FragmentPhoneContent;
import com.melsavio.television.essapp.EssContract;

public class PackageChangeReceiver extends BroadcastReceiver {

    private Context context;
    private IntentFilter filter = new IntentFilter();

    private FileContentFragment fragment;
    private EssContract.EssAppView appView;

    public PackageChangeReceiver(Context context, FileContentFragment fragment) {
        this.context = context;
        // Package broadcasts carry a package: URI, so without the data scheme below the filter
        // would match none of them.
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");

        this.fragment = fragment;
    }

    public PackageChangeReceiver(Context context, EssContract.EssAppView appView) {
        this.context = context;
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");

        this.appView = appView;
    }

    /**
     * Returns registerReceiver's result. unregister belongs only after a register, since
     * unregisterReceiver throws for a receiver that is not registered.
     */
    public Intent register() {
        return context.registerReceiver(this, filter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // Only a FragmentPhoneContent reacts, and only to removals.
            if (fragment != null && fragment instanceof FragmentPhoneContent) {
                ((FragmentPhoneContent)fragment).onPackageRemoved();
            }
        }

        if(appView != null){
            // The scheme-specific part of package:com.example.app is com.example.app.
            String packageName = intent.getData().getSchemeSpecificPart();
            if(packageName != null){
                // The flag is true only for ACTION_PACKAGE_ADDED; removed and replaced both pass
                // false.
                appView.refreshItem(packageName,action.equals(Intent.ACTION_PACKAGE_ADDED));
            }
        }
    }
}
