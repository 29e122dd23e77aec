/*
 * Keeps static path tables and a shared list of recent text and PDF files. loadRecentMap and init
 * each read a properties resource once and key its entries by absolute path under
 * AppSettings.storageRoot, filling recentFromPaths and txtScanPaths. refreshRecentFiles rescans
 * every txtScanPaths directory for .txt and .pdf files, up to 100 files and a fixed depth, then
 * sorts them by date. mergeRecentFiles adds the newer entries of that list to a caller's list and
 * drops files that no longer exist. init must run before any scan.
 */
package com.melsavio.phone.support;

import android.content.Context;
import android.util.Log;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.Sorter;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.phone.core.ProxyRecentFile;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class RecentFilesHelper {
    /**
     * Null until loadRecentMap has read the resource; it maps an absolute path to the raw property
     * value.
     */
    public static Map<String, String> recentFromPaths;

    /**
     * Filled by init; its keys are the root directories that scanRecentFiles walks.
     */
    public static Map<String, String> txtScanPaths;

    /**
     * Root directories are depth 0; a value of -1 turns the limit off.
     */
    private static int maxDepth = 3;

    public static List<FileItem> recentFiles = new LinkedList<>();

    public static synchronized void loadRecentMap() {
        Context context = FileManagerApplication.getInstance().getApplicationContext();
        // The null check makes loading happen only once. If reading the resource throws before the
        // map is assigned, it stays null and a later call tries again.
        if (null == recentFromPaths) {
            try {
                Properties props = new Properties();
                InputStream in = context.getResources().openRawResource(R.raw.recent_from);
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
                recentFromPaths = new HashMap<String, String>(props.size());
                Enumeration<?> e = props.keys();
                while (e.hasMoreElements()) {
                    try {
                        String key = (String)e.nextElement();
                        String value = props.getProperty(key);
                        // A leading separator is dropped so the key is appended to storageRoot as
                        // a relative path; "/Download" and "Download" both give storageRoot +
                        // "Download".
                        if (key.startsWith(File.separator)) {
                            recentFromPaths.put(AppSettings.storageRoot + key.substring(1, key.length()), value);
                        } else {
                            recentFromPaths.put(AppSettings.storageRoot + key, value);
                        }
                    } catch (Exception e2) {
                        // Ignore
                    }
                }
            } catch (Exception e) {
                Log.e("RecentFilesHelper", "Fail to load mime types raw file.", e);
            }
        }
    }


    /**
     * Same loading rules as loadRecentMap, applied to the txt_scan resource.
     */
    public static synchronized void init() {
        Context context = FileManagerApplication.getInstance().getApplicationContext();
        if (null == txtScanPaths) {
            try {
                Properties props = new Properties();
                InputStream in = context.getResources().openRawResource(R.raw.txt_scan);
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
                txtScanPaths = new HashMap<String, String>(props.size());
                Enumeration<?> e = props.keys();
                while (e.hasMoreElements()) {
                    try {
                        String key = (String)e.nextElement();
                        String value = props.getProperty(key);
                        if (key.startsWith(File.separator)) {
                            txtScanPaths.put(AppSettings.storageRoot + key.substring(1, key.length()), value);
                        } else {
                            txtScanPaths.put(AppSettings.storageRoot + key, value);
                        }
                    } catch (Exception e2) {
                        // Ignore
                    }
                }
            } catch (Exception e) {
                Log.e("RecentFilesHelper", "Fail to load mime types raw file.", e);
            }
        }
    }

    /**
     * Needs init to have set txtScanPaths. It clears the shared list before rescanning.
     */
    public static void scanRecentFiles(Context context) {
        recentFiles.clear();
        for (String path : txtScanPaths.keySet()) {
            File f = new File(path);
            scanDirectory(f, 0, context);
        }
    }

    private static void scanDirectory(File file, int depth, Context context) {
        if (maxDepth != -1 && depth > maxDepth) {
            return;
        }
        if (null != file && file.exists()) {
            if (file.isFile()) {
                String ext = FileUtils.getFileExtension(file.getName());
                // Only the txt and pdf extensions count, in any letter case. Files without an
                // extension are skipped.
                if (null != ext && (ext.equalsIgnoreCase("txt") || ext.equalsIgnoreCase("pdf"))) {
                    ProxyRecentFile prf = new ProxyRecentFile(file, context);
                    prf.recentTime = prf.getModifiedTime();
                    // At 100 entries the file is dropped, but the walk goes on through the rest of
                    // the tree without adding anything.
                    if (100 == recentFiles.size()){
                        return ;
                    }else{
                        recentFiles.add(prf);
                    }
                }
            } else {
                // listFiles returns null for a directory that cannot be read, and that directory
                // is then skipped.
                File[] child = file.listFiles();
                if (null != child) {
                    for (int i = 0; i < child.length; i++) {
                        scanDirectory(child[i], depth + 1, context);
                    }
                }
            }
        }
    }

    public static void refreshRecentFiles(Context context) {
        scanRecentFiles(context);
        Sorter.sort(recentFiles, Sorter.SortType.DATE, Sorter.SortMode.DESCENDING);
    }

    public static void mergeRecentFiles(List<FileItem> itemList, final long pieceRecentTime, boolean isMergeAll) {
        // The HashSet drops recent files equal to items already in itemList. The list is rebuilt
        // from the set, so its final order is the set's iteration order, not time order.
        final Set<FileItem> set = new HashSet<>();
        set.addAll(itemList);
        // Merge-all and an empty list both compare against pieceRecentTime and need a strictly
        // newer time. A list that has items uses its last item's recentTime instead, and an equal
        // time counts.
        if (isMergeAll) {
            for (Iterator<FileItem> iterator = recentFiles.iterator(); iterator.hasNext();) {
                ProxyRecentFile file = (ProxyRecentFile) iterator.next();
                // Every branch also removes vanished files from the shared recentFiles list, so a
                // merge changes that list too. Each entry is cast to ProxyRecentFile.
                if (!file.isExisting()) {
                    iterator.remove();
                    continue;
                }
                if (pieceRecentTime < file.recentTime) {
                    set.add(file);
                }
            }
            itemList.clear();
            itemList.addAll(set);
        } else {
            if (itemList.isEmpty()) {
                for (Iterator<FileItem> iterator = recentFiles.iterator(); iterator.hasNext();) {
                    ProxyRecentFile file = (ProxyRecentFile)iterator.next();
                    if (!file.isExisting()) {
                        iterator.remove();
                        continue;
                    }
                    if (pieceRecentTime < file.recentTime) {
                        set.add(file);
                    }
                }
            } else {
                // The last item must be a ProxyRecentFile. If its recentTime is 1000, a recent
                // file at 1000 or later is added and one at 999 is not, whatever pieceRecentTime
                // is.
                final long tmpModifiedTime = ((ProxyRecentFile)itemList.get(itemList.size() - 1)).recentTime;
                for (Iterator<FileItem> iterator = recentFiles.iterator(); iterator.hasNext();) {
                    ProxyRecentFile file = (ProxyRecentFile)iterator.next();
                    if (!file.isExisting()) {
                        iterator.remove();
                        continue;
                    }
                    if (tmpModifiedTime <= file.recentTime) {
                        set.add(file);
                    }
                }
            }
            itemList.clear();
            itemList.addAll(set);
        }
    }
}
