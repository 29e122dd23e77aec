/*
 * Builds the local-storage section of the sidebar: a root device entry first, then one entry per
 * storage volume, then blkid cache entries when the plugin is loaded. loadItems puts a new list in
 * the field on every call, so anyone holding the previous list keeps the old contents.
 */
package com.melsavio.filemanager.sidebar;

import android.content.Context;

import com.melsavio.filemanager.cache.StorageVolumes;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.SideBarItem;
import com.melsavio.filemanager.params.StoragePath;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.MountInfoReader;

import java.util.ArrayList;
import java.util.List;

public class DeviceList {

    Context context;
    ArrayList<SideBarItem> items;

    public DeviceList(Context context) {
        this.context = context;
        loadItems();
    }

    public void loadItems() {
        items = new ArrayList<>();
        SideBarItem item = new SideBarItem("#", DeviceUtils.isPluginLoaded() ? R.string.my_computer : R.string.mydevice, false, !DeviceUtils.isPluginEnabled());
        items.add(item);

        List<StoragePath> list = StorageVolumes.getStorageVolumes(context);
        if (list != null) {
            for (StoragePath path : list) {
                item = new SideBarItem(path.description, path.path, false, path, true);
                // Non-removable volumes are inserted at index 1, right behind the root entry, so
                // they end up in reverse order ahead of the removable ones; volumes [A fixed, B
                // removable, C fixed] give [#, C, A, B].
                if (!path.removable) {
                    items.add(1, item);
                } else {
                    items.add(item);
                }
            }
        }

        if (DeviceUtils.isPluginLoaded()) {
            list = MountInfoReader.readBlkidCache();
            if (list != null && list.size() > 0) {
                for (StoragePath path : list) {
                    item = new SideBarItem(path.description, path.path, false, path, true);
                    items.add(item);
                }
            }
        }
    }

    public List<SideBarItem> getItems() {
        return items;
    }
}
