/*
 * Represents one cloud provider, chosen by an int type. The constructor derives the title, URL
 * scheme and icon from that type. Only types 1 and 2 are known; any other value gets a null title
 * and scheme and the generic file icon. Opening starts the provider's login screen through
 * IntentHelper.
 */
package com.melsavio.filemanager.core;

import android.app.Activity;

import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.cloud.AuthCallback;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;

public class CloudTypeFolder extends BaseFile {
    AuthCallback cloudDriver;
    /**
     * The -1 default is replaced by the constructor argument.
     */
    int cloudType = -1;

    public CloudTypeFolder(int cloudType){
        this.cloudType = cloudType;
        this.name = getTitle(cloudType);
        this.fullPath = getUrlScheme(cloudType);
        this.uri = fullPath;
        this.iconRes = getIconRes(cloudType);
        this.directory = true;
        this.existing = true;
        this.readable = true;
        this.writable = false;
        this.visible = true;
        this.deletable = false;
        this.enabled = false;
        this.sortable = readable;
        this.searchable = readable && writable && deletable;
        this.reorderable =true;
        this.canMove = false;
    }

    public void setCloudDriver(AuthCallback cloudDriver){
        this.cloudDriver = cloudDriver;
    }

    /**
     * Returns null for any type other than 1 or 2.
     */
    public String getTitle(int cloudType){

        String title = null;
        switch (cloudType){
            case 1:
                title = ResourceUtils.getStringRes(R.string.one_driver);
                break;
            case 2:
                title = ResourceUtils.getStringRes(R.string.cloud360);
                break;
        }
        return title;
    }

    /**
     * Returns null for unknown types, which leaves fullPath and uri null.
     */
    public String getUrlScheme(int cloudType){
        String scheme = null;
        switch (cloudType){
            case 1:
                scheme = "onedriver://";
                break;
            case 2:
                scheme = "360cloud://";
                break;

        }
        return scheme;
    }

    /**
     * Unknown types fall back to the size-suffixed "file" drawable, so this method does not return
     * an unset id.
     */
    public int getIconRes(int cloudType){
        int iconRes;
        switch (cloudType){
            case 1:
                iconRes = ResourceUtils.getDrawableIdByName(
                        MimeTypeHelper.withSizeSuffix(
                        "folder_net"));
                break;
            case 2:
                iconRes = R.drawable.cloud360;
                break;
            default:
                iconRes = ResourceUtils.getDrawableIdByName(
                        MimeTypeHelper.withSizeSuffix(
                                "file"));
                break;
        }
        return iconRes;
    }

    /**
     * Starts the login with the given activity.
     */
    public void openCloudType(Activity activity){
        IntentHelper.openCloudLogin(activity, cloudType);
    }

    /**
     * The login is started with the given activity; the listener is never called.
     */
    @Override
    public void open(Activity activity, ActivityListener listener) {
        IntentHelper.openCloudLogin(activity, cloudType);
    }

    /**
     * Returns a menu resource id, not a layout id.
     */
    @Override
    public int getViewType() {
        return R.menu.cloud_type_menu;
    }
}
