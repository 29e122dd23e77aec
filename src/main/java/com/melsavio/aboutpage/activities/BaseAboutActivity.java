/*
 * Builds an about screen in code, with no layout resource. onCreate installs a vertical,
 * horizontally centred column from createContentView that holds the application icon, its label
 * and a "Version" line. The icon and label come from the application info through the package
 * manager, and the version name comes from the package info. dp turns the fixed sizes into pixels
 * for the current screen density.
 */
package com.melsavio.aboutpage.activities;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * About page: the app's icon, name and version.
 */
public class BaseAboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createContentView());
    }

    private View createContentView() {
        PackageManager pm = getPackageManager();
        ApplicationInfo appInfo = getApplicationInfo();
        int padding = dp(24);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(this);
        icon.setImageDrawable(appInfo.loadIcon(pm));
        // The icon is given a 72 dp square, so the drawable is shown at that size whatever its own
        // dimensions.
        root.addView(icon, new LinearLayout.LayoutParams(dp(72), dp(72)));

        TextView name = new TextView(this);
        name.setText(appInfo.loadLabel(pm));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        name.setGravity(Gravity.CENTER);
        root.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView version = new TextView(this);
        version.setText("Version " + getVersionName());
        version.setGravity(Gravity.CENTER);
        root.addView(version, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Returns the installed versionName, or an empty string when it is null or the package cannot
     * be found; the line then reads just "Version ".
     */
    private String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Converts density-independent pixels to whole pixels, truncating the fraction: at density
     * 2.0, dp(24) gives 48, and at density 1.5, dp(72) gives 108.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
