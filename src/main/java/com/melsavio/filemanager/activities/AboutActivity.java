/*
 * Shows the about page by extending BaseAboutActivity; both overrides only pass through to the
 * superclass and add no behaviour of their own.
 */
package com.melsavio.filemanager.activities;

import android.content.res.Configuration;
import android.os.Bundle;

import com.melsavio.aboutpage.activities.BaseAboutActivity;

public class AboutActivity extends BaseAboutActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
