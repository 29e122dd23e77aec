/*
 * Desktop folder listing that adds app shortcuts to the files found in the desktop path.
 * isSpecialListed seeds the SHORT_LIST preference from a system config file of package names.
 * listChildren turns each saved entry into a ShortcutFile, prunes broken ones from the preference
 * and lets the desktop fragment place the items.
 */
package com.melsavio.filemanager.core;

import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.launcher.ui.DesktopFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DefaultAppsFileList extends ProxyLocalFile {
    public static final List<String> ignoredPackages = new ArrayList<>(
            Arrays.asList(
                    "com.melsavio.switchcontroller",
                    "cn.wps.moffice_eng"));
    public static final List<String> defaultAppPackages = new ArrayList<>(
            Arrays.asList(
                    "com.melsavio.browser",
                    "com.huan.appstore",
                    "cn.wps.moffice_eng",
                    "com.android.email"));

    DesktopFragment desktop;

    public DefaultAppsFileList(DesktopFragment desktopFragment) {
        super(new File(AppSettings.desktopPath));
        this.desktop = desktopFragment;
    }

    /**
     * Reads the installed packages listed in the system config into the short list.
     */
    public static void isSpecialListed() {
        File file = new File("/system/etc/default_app.config");
        Set<String> defaultAppSet = new LinkedHashSet<>();
        if (file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                String cut;
                while ((line = br.readLine()) != null) {
                    cut = line.trim();
                    if (!TextUtils.isEmpty(cut)) {
                        if (DeviceUtils.isPackageInstalled(cut)) {
                            defaultAppSet.add(cut);
                        }
                    }
                }
                br.close();
            } catch (IOException ignored) {
            } finally {
                if (defaultAppSet.size() > 0){
                    PreferenceUtils.setStringSet(FileManagerApplication.getInstance(), "SHORT_LIST", defaultAppSet);
                }
            }
        }
    }

    @Override
    public List<FileItem> listChildren(boolean isPrivileged) throws Exception {
        List<FileItem> files = new ArrayList<>();
        // Real files in the desktop directory come first, shortcuts after them.
        files.addAll(super.listChildren(isPrivileged));
        // Broken entries are collected during the loop and removed from the stored set in one
        // write afterwards, so the set is not changed while being iterated.
        Set<String> shortCutSet = PreferenceUtils.getStringSetMigrated(FileManagerApplication.getInstance(), "SHORT_LIST");
        Set<String> toRemove = new HashSet<>();
        if (shortCutSet != null) {
            for (String apkPath : shortCutSet) {
                ShortcutFile file = new ShortcutFile(apkPath);
                if (file.broken) {
                    toRemove.add(apkPath);
                } else {
                    files.add(file);
                }
            }
            if (toRemove.size() > 0){
                shortCutSet.removeAll(toRemove);
                PreferenceUtils.setStringSet(FileManagerApplication.getInstance(),"SHORT_LIST", shortCutSet);
            }
        }
        // The desktop's grid placement decides the final list.
        return desktop.placeItems(files);
    }
}
