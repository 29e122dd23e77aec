/*
 * Virtual root "#" of the computer view. Its listing holds a device entry, a file-operator entry,
 * removable storage volumes, volumes from the blkid cache and one category folder per side sort
 * order. The category folders are first added with a count of 0; a background thread then counts
 * each category's files and hands fresh folders to the listener, which must be set before
 * listChildren for the counts to arrive. getChildren returns a shorter list with neither the blkid
 * volumes nor the categories.
 */
package com.melsavio.filemanager.core;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.cache.StorageVolumes;
import com.melsavio.filemanager.callback.GridItemListener;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.StoragePath;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.MediaStoreUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.MountInfoReader;
import com.melsavio.filemanager.util.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ComputerRootFile extends BaseFile {
    /**
     * Gets the counted category folders from the background thread, and is called on that thread.
     */
    public GridItemListener listener;
    public ComputerRootFile() {
        super();
        existing = true;
        directory = true;
        readable = true;
        writable = false;
        visible = false;
        sortable = readable;
        // Always false here, because writable was set to false just above.
        searchable = readable && writable && deletable;
        name = ResourceUtils.getStringRes(R.string.my_computer);
        fullPath = "#";
        uri = fullPath;
        virtual = true;
        enabled = false;
        iconRes = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("server"));
        showThumbnail = false;
        canCopy = false;
        canShare = false;
        operable = false;
    }

    public void setListener(GridItemListener listener) {
        this.listener = listener;
    }

    @Override
    public List<FileItem> listChildren(boolean showHiddenFiles) throws Exception {
        List<FileItem> result = new ArrayList<>();
        result.add(new MyDevice());
        result.add(new FileOperator(true));
        List<StoragePath> storagePaths = StorageVolumes.getStorageVolumes(FileManagerApplication.getInstance());
        List<StoragePath> tmps;
        if (null != storagePaths) {
            for (StoragePath path : storagePaths) {
                ProxyLocalFile tmp;
                // Each volume is wrapped with its description as the path; only existing,
                // removable ones are added, after setCrumbs(null).
                tmp = new DeviceFile(new File(path.description), path);
                if (tmp.isExisting()) {
                    tmp.setCrumbs(null);
                    if (path.removable) {
                        result.add(tmp);
                    }
                }
            }
        }
        // Volumes from the blkid cache are added whenever they exist, with no removable check.
        tmps = MountInfoReader.readBlkidCache();
        if (null != tmps) {
            for (StoragePath path : tmps) {
                ProxyLocalFile tmp;
                tmp = new DeviceFile(new File(path.description), path);
                if (tmp.isExisting()) {
                    tmp.setCrumbs(null);
                    result.add(tmp);
                }
            }
        }

        for (int tmp : AppSettings.sideSortOrders) {
            // Placeholders with a count of 0 so the list can be returned at once; the returned
            // list keeps these zeros.
            result.add(new CategoryIndexFolder(tmp, 0, false));
        }

        // Count the files of each category in the background and hand the result to the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FileItem> files = new ArrayList<>();
                for (int sortSetting : AppSettings.sideSortOrders) {
                    // Counting uses the same showHiddenFiles flag as the listing, and the results
                    // reach only the listener.
                    CategoryIndexFolder categoryIndexFolder = new CategoryIndexFolder(sortSetting, MediaStoreUtils.countFiles(sortSetting, showHiddenFiles), true);
                    files.add(categoryIndexFolder);
                }
                // If no listener is set when counting ends, the counts are dropped.
                if(listener != null){
                    listener.onListUpdated(files);
                }
            }
        }).start();

        return result;
    }

    @Override
    public List<FileItem> getChildren() {
        List<FileItem> result = new ArrayList<>();
        result.add(new MyDevice());
        result.add(new FileOperator(true));
        List<StoragePath> storagePaths = StorageVolumes.getStorageVolumes(FileManagerApplication.getInstance());
        if (null != storagePaths) {
            for (StoragePath path : storagePaths) {
                ProxyLocalFile tmp;
                tmp = new ProxyLocalFile(new File(path.description), path);
                if (tmp.isExisting()) {
                    tmp.setCrumbs(null);
                    if (path.removable) {
                        result.add(tmp);
                    }
                }
            }
        }
        return result;
    }

}
