/*
 * Keeps one app-wide scanner that walks the storage root on a background thread and submits APK
 * files to MediaScannerConnection. startScan loads skipPaths from MediaStoreUtils.getFilePaths for
 * code 6. scanDirectory then walks breadth first, queues each APK not in that set with
 * addToPending, and flushes it at once. The static helpers map MIME categories to numeric codes (1
 * image, 2 audio, 3 video, 5 document, 6 APK) and map those codes to display names and icons.
 */
package com.melsavio.filemanager.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.receivers.LocalBroadcasts;
import com.melsavio.filemanager.settings.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * 扫描，归类的逻辑与工具包
 */
public class MediaScanner implements CancellableTask {


    public static final List<String> DOWNLOAD_DIRS = new ArrayList<>(Arrays.asList(Environment.DIRECTORY_DOCUMENTS, Environment.DIRECTORY_DOWNLOADS,
            "bluetooth", "Documents/sample files", "tencent/tassistant/apk",
            "baidu/AppSearch/downloads", "AppStoreWidget/downloadProxy",
            "wandoujia/app", "Android/data/com xiaomimarket/files/Download/apk",
            "coolpad/coolmart/apk", "yingyonghui/yyhdownload"));
    static MediaScanner instance = null;
    Map<Integer, List<FileItem>> pendingByCategory;  //各个分类缓存  尚未提交到媒体库的文件列表
    Context context = FileManagerApplication.getInstance();
    /**
     * Set on the caller's thread and cleared by the scan thread when its walk ends.
     */
    boolean scanning;
    HashSet<String> skipPaths;  //跳过的路径

    private MediaScanner() {
        pendingByCategory = new HashMap<>();
    }

    public static MediaScanner getInstance() {
        if (instance == null)
            instance = new MediaScanner();
        return instance;
    }

    /**
     * Code 7 has a name but no icon case in getCategoryIconRes; 0 and any unlisted code get the
     * unknown string.
     */
    public static String getCategoryName(int category) {
        switch (category) {
            case 1:
                return ResourceUtils.getStringRes(R.string.category_image);
            case 2:
                return ResourceUtils.getStringRes(R.string.category_audio);
            case 3:
                return ResourceUtils.getStringRes(R.string.category_video);
            case 5:
                return ResourceUtils.getStringRes(R.string.category_document);
            case 6:
                return ResourceUtils.getStringRes(R.string.category_apk);
            case 7:
                return ResourceUtils.getStringRes(R.string.phone_category_pic_vid);
        }
        return ResourceUtils.getStringRes(R.string.unknown);
    }

    /**
     * Codes 7, 0 and any other unlisted value fall back to the generic file icon.
     */
    public static int getCategoryIconRes(int category) {
        switch (category) {
            case 1:
                return ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("category_photo"));
            case 2:
                return ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("category_music"));
            case 3:
                return ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("category_video"));
            case 5:
                return ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("category_file"));
            case 6:
                return ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("category_apk"));
        }
        return ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("file"));
    }


    /**
     * VIDEO and EXTRAVIDEO share code 3, and OFFICEFILE, EBOOK and COMMONTEXT share 5. Any other
     * category maps to 0, which addToPending still uses as a key.
     */
    public static int getCategoryCode(MimeTypeHelper.MimeCategory category) {
        switch (category) {
            case IMAGE:
                return 1;
            case AUDIO:
                return 2;
            case VIDEO:
            case EXTRAVIDEO:
                return 3;
            case APP:
                return 6;
            case OFFICEFILE:
            case EBOOK:
            case COMMONTEXT:
                return 5;
            default:
                return 0;
        }
    }

    public static boolean isApkItem(FileItem file) {
        return MimeTypeHelper.MimeCategory.APP == file.getAccessType();
    }

    /**
     * For each category with pending items, passes all their paths in one scanFile call with null
     * MIME types, leaving the type to the media scanner. The listener fires once per path, so n
     * files send n refresh broadcasts.
     */
    private void flushToMediaStore(boolean silence) {
        if (pendingByCategory != null) {
            for (int key : pendingByCategory.keySet()) {
                if (pendingByCategory.get(key).size() == 0)
                    continue;
                String[] filePaths = new String[pendingByCategory.get(key).size()];
                int j = 0;
                for (FileItem file : pendingByCategory.get(key))
                    filePaths[j++] = file.getFullPath();
                MediaScannerConnection.scanFile(FileManagerApplication.getInstance(),
                        filePaths, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                LocalBroadcasts.sendScanRefresh(true, 1);
                            }

                        });
                // Clearing right after scanFile does not affect that scan, since the paths were
                // already copied into filePaths. It keeps the same file from being submitted again
                // on the next flush.
                pendingByCategory.get(key).clear();
            }
        }
    }

    //后台遍历存储根目录，把尚未记录的apk提交到媒体库
    public void startScan() {
        AppSettings.enabledByDefault = false;
        // Keeps a second call from starting a parallel walk. The flag is cleared at the end of
        // the thread body, also when the permission is missing, so a later call scans.
        if (scanning)
            return;
        scanning = true;
        new Thread() {
            public void run() {
                // Without read access the walk is skipped and nothing is submitted.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    LocalBroadcasts.sendScanRefresh(false, 1);
                    MediaStoreUtils.fixMimeTypes();
                    LocalBroadcasts.sendScanRefresh(true, 1);
                    // Must be filled before scanDirectory runs, because the walk calls contains on
                    // it for every APK it finds.
                    skipPaths = MediaStoreUtils.getFilePaths(6, false);
                    scanDirectory(new ProxyLocalFile(new File(AppSettings.storageRoot)));
                }
                scanning = false;
            }
        }.start();

    }

    //广度优先遍历，viewType 记录目录层级，最多 10 层
    void scanDirectory(FileItem directory) {
        Queue<FileItem> pathsToList = new LinkedList<>();
        // The root is depth 1, and each child directory gets its parent's depth plus one.
        // Directories up to depth 10 are listed; deeper ones are dropped when dequeued. The depth
        // is written into the items' own viewType field.
        directory.viewType = 1;
        pathsToList.add(directory);
        while (!pathsToList.isEmpty()) {
            FileItem path = pathsToList.poll();
            // Skipping a recycle-path entry also skips its whole subtree, since its children are
            // never queued.
            if (path == null || path.viewType > 10 || path.getFullPath().startsWith(AppSettings.recyclePath))
                continue;

            if (path.isDirectory()) {
                List<FileItem> files;
                try {
                    // A directory that fails to list is skipped without stopping the walk.
                    files = path.listChildren(true);
                } catch (Exception ignored) {
                    continue;
                }
                for (FileItem file : files) {
                    // A hidden directory is never queued, so its whole subtree is skipped too.
                    if (file.isHidden())
                        continue;
                    if (file.isDirectory()) {
                        file.viewType = path.viewType + 1;
                        pathsToList.add(file);
                    } else if (isApkItem(file) && !skipPaths.contains(file.getFullPath())) {
                        // Flushing after each APK submits every file in its own scanFile call
                        // rather than one batch at the end.
                        addToPending(file);
                        flushToMediaStore(true);
                    }
                }
            }
        }
    }


    /**
     * Groups the item under its category code and creates the list on first use; a file added
     * twice is queued twice.
     */
    public void addToPending(FileItem file) {
        if (pendingByCategory != null) {
            int category = getCategoryCode(file.getAccessType());
            if (pendingByCategory.get(category) == null)
                pendingByCategory.put(category, new ArrayList<FileItem>());
            pendingByCategory.get(category).add(file);
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean cancel(boolean b) {
        return false;
    }

    @Override
    public int getTitleResId() {
        return R.string.in_scaning;
    }
}
