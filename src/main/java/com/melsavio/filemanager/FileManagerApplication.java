package com.melsavio.filemanager;

import android.app.Application;

import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.ScreenUtils;
import com.melsavio.filemanager.util.StartupFileCopier;
import com.melsavio.television.util.DeviceBlacklistLoader;
import com.melsavio.television.util.DeviceListLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application. Its instance is the context of the static helpers, and it runs the start-up
 * work that the rest of the code relies on.
 */
public class FileManagerApplication extends Application {

    private static FileManagerApplication instance;

    /**
     * Runs the folder listings (FileTaskLauncher.runTask).
     */
    public static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();

    /**
     * Runs the thumbnail loads (ThumbnailCache).
     */
    public static final ExecutorService workerExecutor = Executors.newFixedThreadPool(3);

    public FileManagerApplication() {
        // Set here, before any class whose static initialiser reads it can be loaded.
        instance = this;
    }

    public static FileManagerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // DeviceUtils and SmbServerStore read these lists without loading them.
        DeviceListLoader.loadDeviceList();
        DeviceBlacklistLoader.loadBlacklist();
        // MainActivity and the settings menu read EventStatistics.disabled before any event.
        EventStatistics.loadDisabledFlag();
        // The icon size suffix (MimeTypeHelper.withSizeSuffix) follows ScreenUtils.layoutMode.
        ScreenUtils.updateScreenMode(this);
        AppSettings.initDefaultFolders(this);
        new StartupFileCopier(this).runOnFirstInstall();
        // jcifs reads its name-service settings once, at its first use.
        SmbServerStore.applyNetworkSettings(this);
        // Storage mounted or removed: the volume cache and the sidebar follow (for the process).
        new com.melsavio.filemanager.receivers.MediaReceiver(this).register();
    }
}
