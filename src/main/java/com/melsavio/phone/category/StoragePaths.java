/*
 * Holds the static path tables that the phone home screen's category code reads. folderLabels maps
 * folder paths, each ending in a separator, to localized display names, and categoryMap maps
 * category type codes either to such a map or to null. ProxyCategoryFolder.listChildren walks
 * categoryMap in insertion order, matching image buckets against the map under key 1 and counting
 * files for keys whose value is null. Calling clear and then initDefaults rebuilds both tables,
 * reading the AppSettings paths again at that moment. Every field is a mutable static shared by
 * all callers.
 */
package com.melsavio.phone.category;

import android.os.Environment;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StoragePaths {

    /**
     * This map is built when the class first loads, so getInstance must already return a usable
     * application for the getString calls. The LinkedHashMap keeps the insertion order below. If
     * two expressions yield the same path, the later put replaces the label but the entry keeps
     * its earlier position.
     */
    public static Map<String, String> folderLabels = new LinkedHashMap<String, String>() {{
        put(AppSettings.cameraPath + File.separator,
                FileManagerApplication.getInstance().getString(R.string.photo));
        put(AppSettings.documentsPath + File.separator,
                FileManagerApplication.getInstance().getString(R.string.documents));
        put(AppSettings.downloadPath + File.separator,
                FileManagerApplication.getInstance().getString(R.string.download));
        put(AppSettings.personalSpacePath + File.separator,
                FileManagerApplication.getInstance().getString(R.string.user_space));
        // Two spellings of the WeChat folder map to the same label, so both folders display
        // identically.
        put(AppSettings.storageRoot + "tencent" + File.separator + "MicroMsg" + File.separator + "WeChat" + File.separator,
                FileManagerApplication.getInstance().getString(R.string.wechat));
        put(AppSettings.storageRoot + "tencent" + File.separator + "MicroMsg" + File.separator + "WeiXin" + File.separator,
                FileManagerApplication.getInstance().getString(R.string.wechat));
        // Some keys join their parts with a literal "/" rather than File.separator. Lookups
        // compare the resulting strings exactly, so a key only matches a name normalised to the
        // same separator.
        put(AppSettings.storageRoot + "Pictures" + "/" + "Screenshots" + "/",
                FileManagerApplication.getInstance().getString(R.string.screenshots));
        put(AppSettings.storageRoot + "Screenshots" + "/",
                FileManagerApplication.getInstance().getString(R.string.screenshots));
        put(AppSettings.storageRoot + "截屏" + File.separator,
                FileManagerApplication.getInstance().getString(R.string.screenshots));
        put(AppSettings.cameraPath + File.separator + "Screenshots" + File.separator,
                FileManagerApplication.getInstance().getString(R.string.screenshots));
        put(AppSettings.cameraPath + File.separator + "截屏" +"/",
                FileManagerApplication.getInstance().getString(R.string.screenshots));
        put(AppSettings.cameraPath + File.separator + "Coolpad" + "/" + "Screenshots" + "/",
                FileManagerApplication.getInstance().getString(R.string.screenshots));
        // Unlike the others, this key comes from the platform's public DCIM directory rather than
        // from an AppSettings path.
        put(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Screenshots" + File.separator,
                FileManagerApplication.getInstance().getString(R.string.screenshots));
    }};

    /**
     * int: type, Map<String,String>: (folder,label)
     */
    public static Map<Integer, Map<String, String>> categoryMap = new LinkedHashMap<Integer, Map<String, String>>() {{
        // Key 1 holds the same map object as folderLabels, so clearing folderLabels in place also
        // empties this entry. Key 3 holds null, which listChildren treats as a category to count
        // rather than a table of labels.
        put(1, folderLabels);
        put(3, null);
    }};

    /**
     * Final only fixes the array reference; any caller can still change its elements.
     */
    public static final int[] categoryTypes = new int[]{7, 2, 5, 6};

    /**
     * Resolved once at class load, and mediaFolderPaths is built from this fixed string.
     */
    public static final String externalStorageRoot=Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Lists five folders directly under externalStorageRoot in a mutable, shared list. The
     * capitalised and lower-case Pictures entries are two separate strings.
     */
    public static List<String> mediaFolderPaths = new LinkedList<String>() {{
        add(externalStorageRoot + File.separator + "tencent");
        add(externalStorageRoot + File.separator + "baidu");
        add(externalStorageRoot + File.separator + "DCIM");
        add(externalStorageRoot + File.separator + "Pictures");
        add(externalStorageRoot + File.separator + "pictures");
    }};

    /**
     * Empties both maps in place instead of dropping them. Any code already holding a reference,
     * including categoryMap's own entry for key 1, then sees empty maps.
     */
    public static void clear() {


        if (folderLabels != null) {
            folderLabels.clear();
        }
        if (categoryMap != null) {
            categoryMap.clear();
        }


    }

    /**
     * Rebuilds each table only when it is null or empty. After clear, both are recreated; a
     * populated table is left as it is, together with any entries callers added.
     */
    public static void initDefaults() {
        //自定义默认值
        if (folderLabels == null || folderLabels.size() == 0) {

            // A fresh map is assigned rather than refilled, so references taken before clear keep
            // pointing at the old, emptied map.
            folderLabels = new LinkedHashMap<String, String>() {{
                put(AppSettings.cameraPath + File.separator,
                        FileManagerApplication.getInstance().getString(R.string.photo));
                put(AppSettings.documentsPath + File.separator,
                        FileManagerApplication.getInstance().getString(R.string.documents));
                put(AppSettings.downloadPath + File.separator,
                        FileManagerApplication.getInstance().getString(R.string.download));
                put(AppSettings.personalSpacePath + File.separator,
                        FileManagerApplication.getInstance().getString(R.string.user_space));
                put(AppSettings.storageRoot + "tencent" + File.separator + "MicroMsg" + File.separator + "WeChat" + File.separator,
                        FileManagerApplication.getInstance().getString(R.string.wechat));
                put(AppSettings.storageRoot + "tencent" + File.separator + "MicroMsg" + File.separator + "WeiXin" + File.separator,
                        FileManagerApplication.getInstance().getString(R.string.wechat));
                put(AppSettings.storageRoot + "Pictures" + "/" + "Screenshots" + "/",
                        FileManagerApplication.getInstance().getString(R.string.screenshots));
                put(AppSettings.storageRoot + "Screenshots" + "/",
                        FileManagerApplication.getInstance().getString(R.string.screenshots));
                put(AppSettings.storageRoot + "截屏" + File.separator,
                        FileManagerApplication.getInstance().getString(R.string.screenshots));
                put(AppSettings.cameraPath + File.separator + "Screenshots" + File.separator,
                        FileManagerApplication.getInstance().getString(R.string.screenshots));
                put(AppSettings.cameraPath + File.separator + "截屏" + "/",
                        FileManagerApplication.getInstance().getString(R.string.screenshots));
                put(AppSettings.cameraPath + File.separator + "Coolpad" + "/" + "Screenshots" + "/",
                        FileManagerApplication.getInstance().getString(R.string.screenshots));
                put(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Screenshots" + File.separator,
                        FileManagerApplication.getInstance().getString(R.string.screenshots));
            }};
        }

        // This runs after folderLabels is rebuilt, so key 1 points at the new map. If categoryMap
        // were still populated while folderLabels was replaced, its key 1 would keep the old map.
        if (categoryMap == null || categoryMap.size() == 0) {
            categoryMap = new LinkedHashMap<Integer, Map<String, String>>() {{
                put(1, folderLabels);
                put(3, null);
            }};
        }


    }
}
