/*
 * Assembles the phone home screen as one flat list of four sections: storage volumes followed by
 * the network root and the download and documents folders, one folder per media category with its
 * file count, a fixed set of shortcut items, and recent files. Each builder posts its own section
 * on RxBus as a FileListEvent numbered 1 to 4 before returning, so listeners can receive the
 * sections separately. listChildren joins the sections in that order. The recent section reads the
 * category, displayCount, since and recentEnabled fields, which the setters may change between
 * calls.
 */
package com.melsavio.phone.core;

import android.content.Context;
import android.os.Build;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.cache.StorageVolumes;
import com.melsavio.filemanager.core.BaseFile;
import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.DeviceFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.StoragePath;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.ContextHelper;
import com.melsavio.filemanager.util.MediaStoreUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.util.Sorter;
import com.melsavio.phone.category.StoragePaths;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.FileListEvent;
import com.melsavio.phone.support.RecentFilesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***
 * @description 主页List
 */
public class HomeListLoader extends BaseFile {
    /**
     * Passed to MediaStoreUtils.listRecentFiles to pick which recent files are listed.
     */
    private int category;
    private boolean recentEnabled;

    //最近文件显示的条数
    private int displayCount;

    private long since;

    public void setDisplayCount(int number) {
        displayCount = number;
    }

    public void setRecentEnabled(boolean able) {
        recentEnabled = able;
    }

    public void setSince(long since) {
        this.since = since;
    }

    private Context context;

    /**
     * The home node itself cannot be deleted or written, and ContextHelper.init receives the same
     * context that the recent-file query uses.
     */
    public HomeListLoader(boolean recentEnabled, int category, int displayCount, Context context, long since) {
        label = ResourceUtils.getStringRes(R.string.phone_home);
        this.category = category;
        this.displayCount = displayCount;
        this.recentEnabled = recentEnabled;
        this.context = context;
        canDelete = false;
        this.since = since;
        writable = false;
        ContextHelper.init(context);
    }

    @Override
    public List<FileItem> listChildren(boolean showHide) throws Exception {
        List<FileItem> items = new ArrayList<FileItem>();
        items.addAll(buildLocalEntries());
        items.addAll(buildCategories(showHide));
        items.addAll(buildShortcuts());
        // Passes the fields, so a listChildren call picks up whatever the setters last stored.
        items.addAll(loadRecentFiles(since, displayCount, recentEnabled));
        return items;
    }

    public List<FileItem> loadRecentFiles(long since, int displayCount, boolean recentEnabled) {
        // Stored back into the field, so this argument also decides what later listChildren calls
        // do.
        this.recentEnabled = recentEnabled;
        List<FileItem> recentFiles = new ArrayList<>();
        //showRecents
        if (this.recentEnabled) {
            List<FileItem> items = MediaStoreUtils
                    .listRecentFiles(category, displayCount, since, context);
            // Called before the back-to-top entry is added, so that entry is never part of the
            // merge.
            RecentFilesHelper.mergeRecentFiles(items, since, false);
            // back-to-top entry after a non-empty recent list
            if (!items.isEmpty()) {
                ProxyBackToTop proxy = new ProxyBackToTop(context);
                items.add(proxy);
            }
            recentFiles.addAll(items);
            // Newest first; the back-to-top entry goes through this sort too, so its final place
            // depends on how Sorter dates it.
            Sorter.sort(recentFiles, Sorter.SortType.DATE, Sorter.SortMode.DESCENDING);
        }
        // Posted even when recents are disabled, in which case the list is empty.
        RxBus.getInstance().postGlobal(new FileListEvent(3, recentFiles));
        return recentFiles;
    }

    public List<FileItem> buildShortcuts() {
        List<FileItem> shortCuts = new ArrayList<>();
        // Two DecoraViewItem entries appear: one first, and one just before the recent-files
        // switch.
        shortCuts.add(new DecoraViewItem());

        // API 23 is Android 6.0, so the two ProxyFileShare items (arguments 1 then 0) appear only
        // on that level and older.
        if (Build.VERSION.SDK_INT <= 23) {
            shortCuts.add(new ProxyFileShare(1));
            shortCuts.add(new ProxyFileShare(0));
        }

        shortCuts.add(new DecoraViewItem());
        ProxyRecentFileSwitch proxyRecent = new ProxyRecentFileSwitch(context);
        shortCuts.add(proxyRecent);
        RxBus.getInstance().postGlobal(new FileListEvent(4, shortCuts));
        return shortCuts;
    }

    public List<FileItem> buildCategories(boolean showHide) {
        List<FileItem> list = new ArrayList<>();
        // Follows the order of StoragePaths.categoryTypes, and showHide is forwarded to every
        // count.
        for (int i : StoragePaths.categoryTypes) {
            // Type 7 gets a ProxyCategoryFolder carrying categoryMap instead of a
            // CategoryIndexFolder.
            if (i == 7) {
                // combined count of types 1 and 3
                int all = MediaStoreUtils.countFiles(1, showHide) + MediaStoreUtils.countFiles(3, showHide);
                ProxyCategoryFolder categoryFolder = new ProxyCategoryFolder(7, all, StoragePaths.categoryMap, true);
                list.add(categoryFolder);
            } else {
                CategoryIndexFolder children = new CategoryIndexFolder(i, MediaStoreUtils.countFiles(i, showHide), true);
                list.add(children);
            }
        }
        RxBus.getInstance().postGlobal(new FileListEvent(2, list));
        return list;
    }

    public List<FileItem> buildLocalEntries() {
        List<FileItem> localEntries = new ArrayList<>();
        List<StoragePath> storagePathList = StorageVolumes.getStorageVolumes(FileManagerApplication.getInstance());
        if (storagePathList != null) {
            for (StoragePath volume : storagePathList) {
                ProxyLocalFile deviceFolder = new DeviceFile(new File(volume.description), volume);
                // Volumes whose DeviceFile does not exist are skipped, and a null volume list
                // yields no volume entries.
                if (deviceFolder.isExisting()) {
                    deviceFolder.setCrumbs(null);
                    if (!volume.removable) {
                        // Each non-removable volume goes to the front, so several of them end up
                        // in reverse order; for example, A then B becomes B, A. Removable volumes
                        // are appended in the order found.
                        localEntries.add(0, deviceFolder);
                    } else {
                        localEntries.add(deviceFolder);
                    }
                }
            }
        }

        NetworkRootItem networkRootItem = new NetworkRootItem();
        localEntries.add(networkRootItem);

        File file = new File(AppSettings.downloadPath);
        // mkdirs creates the folder if it is absent; its boolean result is ignored, so the entry
        // is added either way.
        file.mkdirs();
        ProxyLocalFile proxyFile = new ProxyLocalFile(file);
        localEntries.add(proxyFile);
        file = new File(AppSettings.documentsPath);
        file.mkdirs();
        proxyFile = new ProxyLocalFile(file);
        localEntries.add(proxyFile);
        // The event carries the same list object that padToRowMultiple then pads in place.
        RxBus.getInstance().postGlobal(new FileListEvent(1, localEntries));

        return padToRowMultiple(localEntries);
    }

    /**
     * Pads the span-0 entries to a whole number of rows. Padding is inserted at index n, so the
     * span-0 entries must lead the list. Example with dirs_item_numbers of 4: n = 6 gives pad = 4
     * - 2 = 2, so 8 cells. n = 8 gives pad = 0, so no extra row.
     */
    private List<FileItem> padToRowMultiple(List<FileItem> files) {
        //homeEntry
        int n = 0;
        for (FileItem fileItem : files) {
            // NetworkRootItem reports span count 0, so it is counted here.
            if (fileItem.getSpanCount() == 0) {
                n++;
            }
        }
        // fill the last row of entries with empty views
        int pad = (ResourceUtils.getIntegerRes(R.integer.dirs_item_numbers) - n % ResourceUtils.getIntegerRes(R.integer.dirs_item_numbers)) % ResourceUtils.getIntegerRes(R.integer.dirs_item_numbers);
        for (int i = 0; i < pad; i++) {
            // Every pad is inserted at the same index n, so all of them end up right after the
            // first n entries and ahead of the rest.
            files.add(n, new ProxyEmptyView(0));
        }
        return files;
    }
}
