/*
 * Shows the about screen for the app. After inflating the layout and binding its views, it builds
 * the version line from the package manager's version name and gives the check-update button a
 * color selector. A click on the exit view finishes the activity. A click on check-update starts
 * an update check only when DeviceUtils.isPluginLoaded() returns false.
 */
package com.melsavio.television.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.UpdateChecker;
import com.melsavio.filemanager.lenovo.R;

public class TVAboutActivity extends Activity {

    @BindView(R.id.tv_home_exit)
    FrameLayout mTvHomeExit;
    @BindView(R.id.tv_about_page)
    LinearLayout mTvAboutPage;
    @BindView(R.id.tv_about_app_icon)
    ImageView mTvAboutAppIcon;
    @BindView(R.id.tv_about_app_name)
    TextView mTvAboutAppName;
    @BindView(R.id.tv_about_app_version)
    TextView mTvAboutAppVersion;
    @BindView(R.id.tv_about_check_update)
    Button mTvAboutCheckUpdate;

    @BindView(R.id.mid_area)
    LinearLayout mMidArea;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvabout);
        // Must come after setContentView, because the views are looked up in the inflated layout;
        // before it, every bound field is null.
        ButterKnife.bind(this);
        String version = getVersionName();
        // The version name is formatted into the about_version string; if the lookup failed, an
        // empty string is inserted.
        String sVersion = getResources().getString(R.string.about_version, version);
        mTvAboutAppVersion.setText(sVersion);
        mTvAboutCheckUpdate.setTextColor(getResources().getColorStateList(R.color.tv_about_text_selector));
        mTvAboutCheckUpdate.clearFocus();




    }

    /**
     * Any exception from the package manager is caught and gives an empty string, so onCreate
     * never fails on this lookup.
     */
    public String getVersionName() {
        String versionName;
        try {
            PackageInfo pinfo;
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (Exception e) {
            versionName = "";
        }
        return versionName;
    }

    /**
     * Both ids go to this one handler; the generated binder also sends clicks here, so its ids
     * must stay in step with these cases.
     */
    @OnClick({R.id.tv_home_exit, R.id.tv_about_check_update})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_home_exit:
                finish();
                break;
            case R.id.tv_about_check_update:
                // When the plugin is loaded the click does nothing.
                if (!DeviceUtils.isPluginLoaded()) {
                    UpdateChecker.checkForUpdate(view.getContext());
                }
                break;

        }
    }
}
