/*
 * Reuses the file manager's main activity, changing only initFragmentType so it selects display
 * type 2.
 */
package com.melsavio.launcher;

import com.melsavio.filemanager.activities.MainActivity;

public class LauncherActivity extends MainActivity {


    private final String appName = "Launcher";


    @Override
    protected void initFragmentType() {
        displayMode.selectType(2);
    }
}
