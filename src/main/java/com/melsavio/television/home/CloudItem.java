/*
 * Represents one installed app as an existing, non-writable, directory-flagged entry. The app
 * label is the display name, the package name is kept in name3 and the app icon in icon. Every
 * instance gets the same fullPath and uri, so those fields cannot tell apps apart; name3 can.
 */
package com.melsavio.television.home;

import android.graphics.drawable.Drawable;

import com.melsavio.filemanager.core.BaseFile;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;

public class CloudItem extends BaseFile {

    public String name3;
    public Drawable icon;

    public CloudItem(String packageName, String appName, Drawable appIcon) {
        existing = true;
        directory = true;
        readable = false;
        writable = false;
        visible = false;
        name = appName;

        iconResSmall = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("icon_mobile_cloud"));
        fullPath = "FileSystemObject";
        this.uri = fullPath;
        showThumbnail = false;
        canRename = false;
        canCopy = false;
        hidden = false;
        name3 = packageName;
        icon = appIcon;
    }
}
