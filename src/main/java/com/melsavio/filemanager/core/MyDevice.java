/*
 * Device entry for the root directory "/", labeled with the system string and a disk icon. It is a
 * root node, cannot be sorted, searched or shared, and starts with no crumbs.
 */
package com.melsavio.filemanager.core;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;

import java.io.File;

public class MyDevice extends DeviceFile {

    public MyDevice() {
        super(new File("/"));
        name = ResourceUtils.getStringRes(R.string.android_system);
        iconRes = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("harddisk"));
        subtitle = ResourceUtils.getStringRes(R.string.disk);
        rootNode = true;
        sortable = false;
        searchable = false;
        shareable = false;
        canShare = false;
        setCrumbs(null);
    }

    @Override
    public String getDisplayName() {
        // Shows a different string resource than the name set in the constructor.
        return ResourceUtils.getStringRes(R.string.mydevice);
    }
}
