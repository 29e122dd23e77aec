/*
 * Builds the list of entries for the TV home screen in a fixed order. First come the storage
 * volumes, then the media categories followed by the EssAppItem tile, then the fixed tiles for
 * network, app uninstall, downloads, documents and recent files. listChildren only joins the three
 * builders. Building the folder tiles creates the download and documents directories if needed,
 * and building categories counts files per type, so each call does filesystem and media-store
 * work.
 */
package com.melsavio.television.home;

import android.content.Context;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.cache.StorageVolumes;
import com.melsavio.filemanager.core.BaseFile;
import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.DeviceFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.params.StoragePath;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.MediaStoreUtils;
import com.melsavio.phone.category.StoragePaths;
import com.melsavio.phone.core.NetworkRootItem;
import com.melsavio.phone.core.ProxyCategoryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeItemsProvider extends BaseFile {

    private Context context;

    public HomeItemsProvider(Context context) {
        this.context = context;
        writable = false;
        hidden = false;
    }

    @Override
    public List<FileItem> listChildren(boolean showHiddenFiles) throws Exception {
        // The order of these addAll calls sets the on-screen order of the tiles.
        List<FileItem> homeItems = new ArrayList<>();
        //内部存储与Sdcard
        homeItems.addAll(getStorageItems());

        homeItems.addAll(getCategoryItems(showHiddenFiles));

        homeItems.addAll(getLocalFolderItems());

        return homeItems;
    }

    private List<FileItem> getLocalFolderItems() {

        List<FileItem> localFolderItems = new ArrayList<>();

        //1 网络
        localFolderItems.add(new NetworkRootItem());

        //2 卸载应用
        localFolderItems.add(new UninstallAppItem());


        //3 下载
        File downloadFile =  new File(AppSettings.downloadPath);
        // Created before wrapping so the tile points at a folder on disk; mkdirs does nothing when
        // the folder already exists.
        downloadFile.mkdirs();
        localFolderItems.add(new ProxyLocalFile(downloadFile));

        //4 文档
        File documentFile =  new File(AppSettings.documentsPath);
        documentFile.mkdirs();
        localFolderItems.add(new ProxyLocalFile(documentFile));

        //5 最近使用
        localFolderItems.add(new RecentFilesItem(context));
        return localFolderItems;
    }


    /**
     * 默认添加外置内置存储
     */
    public List<FileItem> getStorageItems() {
        List<FileItem> storageFileItems = new ArrayList<>();
        List<StoragePath> sdPaths = StorageVolumes.getStorageVolumes(FileManagerApplication.getInstance());
        // A null result from StorageVolumes gives an empty list rather than an exception.
        if (sdPaths != null) {
            for (StoragePath sdPath : sdPaths) {
                ProxyLocalFile storageFileItem = new DeviceFile(new File(sdPath.description), sdPath);
                // Volumes whose description path does not exist on the device are left out.
                if (storageFileItem.isExisting()) {
                    storageFileItem.setCrumbs(null);
                    storageFileItems.add(storageFileItem);
                }
            }
        }
        return storageFileItems;
    }


    public List<FileItem> getCategoryItems(boolean showHiddenFiles) {
        List<FileItem> categoryFileItems = new ArrayList<>();

        for (int type : StoragePaths.categoryTypes) {
            // Category 7 combines the counts of categories 1 and 3
            if (type == 7) {
                int myNumber = MediaStoreUtils.countFiles(1, showHiddenFiles);
                int assetNumber = MediaStoreUtils.countFiles(3, showHiddenFiles);
                // For example, 10 files of type 1 and 4 of type 3 give this folder a count of 14;
                // continue skips the single-type count below.
                categoryFileItems.add(new ProxyCategoryFolder(7, myNumber + assetNumber, StoragePaths.categoryMap));
                continue;
            }
            CategoryIndexFolder item = new CategoryIndexFolder(type, MediaStoreUtils.countFiles(type, showHiddenFiles));
            categoryFileItems.add(item);
        }
        // Added after the loop, so this tile always follows the last category.
        categoryFileItems.add(new EssAppItem());

        return categoryFileItems;
    }

}
