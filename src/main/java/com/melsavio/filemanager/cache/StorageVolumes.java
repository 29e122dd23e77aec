/*
 * Caches the volume list from the util StorageVolumes class, plus a filtered copy holding those
 * whose volumeName is "mounted" or "mounted_ro", filling both on the first request. Disk entries
 * from MountInfoReader are not cached and are read again on every unfiltered request.
 * resetVolumes, removeVolume and clearAll drop the cache, and the change handlers refresh the
 * sidebar through SidebarManager.
 */
package com.melsavio.filemanager.cache;

import android.content.Context;

import com.melsavio.filemanager.core.SafFile;
import com.melsavio.filemanager.sidebar.SidebarManager;
import com.melsavio.filemanager.params.StoragePath;
import com.melsavio.filemanager.util.MountInfoReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage volumes cache.
 * Caches mounted storage volume info.
 */
public class StorageVolumes {

    // all volumes
    private static List<StoragePath> allVolumes;
    // mounted volumes only
    private static List<StoragePath> mountedVolumes;
    private static List<String> hiddenVolumePaths;

    public static void resetVolumes() {
        allVolumes = null;
        mountedVolumes = null;
    }

    /**
     * Get mounted storage volumes together with attached disks.
     */
    public static List<StoragePath> getStorageVolumes(Context context) {
        return getStorageVolumesFiltered(context, false);
    }

    /**
     * Get mounted storage volumes; unless mountedOnly is set, attached disks are appended.
     */
    public static List<StoragePath> getStorageVolumesFiltered(Context context, boolean mountedOnly) {
        // A null result is retried on the next call, but an empty list stays cached with
        // mountedVolumes still null, so callers can receive null.
        if (allVolumes == null) {
            allVolumes = com.melsavio.filemanager.util.StorageVolumes.getStorageVolumes(context);
            if (allVolumes != null && allVolumes.size() > 0) {
                mountedVolumes = new ArrayList<>(allVolumes.size());
                for (StoragePath vol : allVolumes) {
                    if ("mounted".equals(vol.volumeName) || "mounted_ro".equals(vol.volumeName)) {
                        mountedVolumes.add(vol);
                    }
                }
            }
        }
        // mountedOnly returns the cached list itself. Otherwise disks are appended into a new
        // list, e.g. two mounted volumes and one disk give three items, mounted first; with no
        // disks the cached list, possibly null, is returned.
        List<StoragePath> result = mountedOnly ? mountedVolumes : null;
        if (!mountedOnly) {
            List<StoragePath> disks = MountInfoReader.getDiskList();
            if (disks != null && disks.size() > 0) {
                int mountedCount = mountedVolumes != null ? mountedVolumes.size() : 0;
                result = new ArrayList<>(mountedCount + disks.size());
                if (mountedVolumes != null) {
                    result.addAll(mountedVolumes);
                }
                result.addAll(disks);
            } else {
                result = mountedVolumes;
            }
        }
        return result;
    }

    public static boolean removeVolume(Context context, String volumePath) {
        if (hiddenVolumePaths != null) {
            hiddenVolumePaths.remove(volumePath);
        }
        // Both caches are dropped so the next request reloads; the method returns true in every
        // case.
        allVolumes = null;
        mountedVolumes = null;
        refreshOperations(context);
        return true;
    }

    public static boolean onVolumeChanged(Context context, String volumePath) {
        if (volumePath != null && com.melsavio.filemanager.util.StorageVolumes.isExternalStorageRoot(volumePath)) {
            SafFile.isSpecialListed();
        }
        refreshOperations(context);
        return true;
    }

    public static boolean tryRemount(Context context, String volumePath) {
        if (hasPendingUnmount(context)) {
            refreshOperations(context);
            return true;
        }
        return false;
    }

    public static void clearAll() {
        if (allVolumes != null) {
            // Cleared in place before being dropped, so a list handed out earlier by
            // getStorageVolumesFiltered becomes empty as well.
            allVolumes.clear();
            allVolumes = null;
        }
        if (mountedVolumes != null) {
            mountedVolumes.clear();
            mountedVolumes = null;
        }
        if (hiddenVolumePaths != null) {
            hiddenVolumePaths.clear();
            hiddenVolumePaths = null;
        }
        MountInfoReader.initialize();
    }

    private static boolean hasPendingUnmount(Context context) {
        return false;
    }

    // refreshes the sidebar
    private static void refreshOperations(Context context) {
        SidebarManager.getInstance().refresh();
    }
}
