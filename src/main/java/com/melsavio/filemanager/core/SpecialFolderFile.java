/*
 * Desktop links stored as small text files named "single_symbolic##" plus a key in
 * AppSettings.desktopPath, each holding its target path as text. specialNames, specialPaths and
 * specialIcons share indexes: index 0 is my_computer with target "#", and index 1 is the recycle
 * bin with AppSettings.recyclePath. The constructor turns a link file back into an entry and picks
 * its icon and label from the key. A user's rename lives in the "NAME:PRE:" preference for that
 * key. encodePath swaps separators for "@@" so a whole path fits in one file name.
 */
package com.melsavio.filemanager.core;

import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpecialFolderFile extends ProxyLocalFile {
    public static final List<String> specialNames = new ArrayList<>(Arrays.asList("my_computer", "recyclebin"));
    static final List<String> specialPaths = new ArrayList<>(Arrays.asList("#", AppSettings.recyclePath));
    static final List<Integer> specialIcons;
    static final int folderIconRes;

    static {
        // Layout mode 1 takes the large icon set and any other mode the small one; the order must
        // match specialNames.
        if (ScreenUtils.layoutMode == 1) {
            specialIcons = new ArrayList<>(Arrays.asList(R.drawable.mycomputer_large, R.drawable.recycle_large));
            folderIconRes = R.drawable.folder_shortcut_large;
        } else {
            specialIcons = new ArrayList<>(Arrays.asList(R.drawable.mycomputer_small, R.drawable.recycle_small));
            folderIconRes = R.drawable.folder_shortcut_small;
        }
    }

    public boolean sizeVisible = true;
    String specialKey = "";

    public SpecialFolderFile(String dir, String fullPath) {
        super(new File(fullPath));
        // dir is the link's target and becomes parentNode; fullPath is the link file itself.
        this.parentNode = FileItem.fromPath(dir);

        // A missing target counts as a directory, since only an existing plain file makes isFile
        // true.
        this.parentNode.directory = !new File(dir).isFile();

        String[] arr = TextUtils.split(this.name, "##");

        String str = "";

        if (arr.length >= 2) {
            specialKey = arr[1];

            int index = specialNames.indexOf(specialKey);

            if (index >= 0) {
                iconRes = specialIcons.get(index);
                str = ResourceUtils.getStringByName(specialNames.get(index));
            } else if (!this.parentNode.directory) {
                iconRes = this.parentNode.getIconRes();
                str = FileUtils.getFileName(encodePath(specialKey, false));
                sizeVisible = false;
            } else {
                iconRes = folderIconRes;
                str = FileUtils.getFileName(encodePath(specialKey, false));
                sizeVisible = false;
            }

            name = PreferenceUtils.getStringMigrated(FileManagerApplication.getInstance(), "NAME:PRE:" + specialKey, str);

            // The recycle bin icon is replaced again by the full or empty variant, depending on
            // FileUtils.hasFilesInRoot.
            if (specialKey.equals("recyclebin")) {
                if (FileUtils.hasFilesInRoot()) {
                    iconRes = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("recycle_full"));
                } else {
                    iconRes = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("recycle"));
                }
            }
        }

        this.markable = true;
        this.scrollable = false;
        this.sortable = false;
        this.searchable = false;
        this.virtual = true;
        this.accessType = MimeTypeHelper.MimeCategory.SYMBOLIC;
        this.subtitle = ResourceUtils.getStringByName(this.accessType.toString());
    }

    public static void initSpecialFolders() {
        for (int i = 0; i < specialNames.size(); i++) {
            // Writes a link file for a built-in key only when it is missing, so existing links and
            // their contents are left alone.
            String fullPath = AppSettings.desktopPath + File.separator + "single_symbolic##" + specialNames.get(i);
            File file = new File(fullPath);

            if (!file.exists()) {
                FileUtils.writeTextFile(fullPath, specialPaths.get(i));
            }
        }
    }

    public static String encodePath(String path, boolean encode) {
        return encode ? path.replace(File.separator, "@@") : path.replace("@@", File.separator);
    }

    public static boolean createDesktopLink(String name) {
        if (name == null) {
            return false;
        } else {
            int index = specialPaths.indexOf(name);
            // A built-in target maps to its key; any other path is encoded. With "/" as the
            // separator, "/sdcard/Docs" becomes the key "@@sdcard@@Docs".
            String key = index >= 0 ? specialNames.get(index) : encodePath(name, true);
            String dir = AppSettings.desktopPath + File.separator + "single_symbolic##";

            File file = new File(dir + key);

            // If the link exists, a new link is still written under a non-conflicting key, but the
            // method returns false; true means the first key was free.
            if (file.exists()) {
                key = FileUtils.getNonConflictingPath(dir, key);
                FileUtils.writeTextFile(new File(dir + key).getAbsolutePath(), name);

                return false;
            } else {
                FileUtils.writeTextFile(dir + key, name);

                return true;
            }
        }
    }

    public static boolean symbolicExists(String name) {
        int index = specialPaths.indexOf(name);

        if (index >= 0) {
            String fullPath = AppSettings.desktopPath + File.separator + "single_symbolic##" + specialNames.get(index);

            File file = new File(fullPath);

            return file.exists();
        } else {
            return false;
        }
    }

    public static boolean isRecycleBinLink(String name) {
        String fullPath = AppSettings.desktopPath + File.separator + "single_symbolic##" + specialNames.get(1);

        return fullPath.equals(name);
    }

    @Override
    public void rename(String name) throws Exception {
        // Only the stored label changes: no file is renamed, and the name field keeps its old
        // value until the entry is rebuilt.
        PreferenceUtils.setString(FileManagerApplication.getInstance(), "NAME:PRE:" + specialKey, name);
    }

    @Override
    public int getViewType() {
        return "#".equals(parentNode.getFullPath()) ? R.menu.desktop_mydevice_menu : (AppSettings.recyclePath.equals(parentNode.getFullPath()) ? R.menu.desktop_recycleb_bin_menu : R.menu.desktop_items_menu);
    }

    public String refreshIcon() {
        // Only a built-in key resets the icon to its specialIcons entry and returns its label.
        // Other keys leave the icon as it is and return the unchanged starting value.
        int index = specialNames.indexOf(specialKey);

        String str = "";

        if (index >= 0) {
            iconRes = specialIcons.get(index);
            str = ResourceUtils.getStringByName(specialNames.get(index));
        }

        return str;
    }

    @Override
    public boolean equals(Object object) {
        // Because && binds before ?:, equality needs super.equals, a SpecialFolderFile argument
        // and equal parentNode targets.
        return super.equals(object) && object instanceof SpecialFolderFile ? this.parentNode.equals(((SpecialFolderFile) object).parentNode) : false;
    }
}
