/*
 * Process-wide singleton that keeps up to four recently used SMB locations, persisted in
 * preferences as a string set whose entries join two strings with "&&&". Loading and adding run on
 * a one-thread executor, so they run in the order they were queued. The list is synchronized and
 * each save rewrites the whole stored set.
 */
package com.melsavio.phone.smb;

import android.content.Context;
import android.text.TextUtils;

import com.melsavio.filemanager.cache.AuthSmbFile;
import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.phone.support.NumberBitmapRenderer;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;

public class RecentSmbCache {
    private Context context;

    /**
     * A single worker runs the load queued by the constructor before any addRecent task queued
     * afterwards.
     */
    ExecutorService executor = Executors.newFixedThreadPool(1);
    private static RecentSmbCache instance = null;

    private List<FileItem> recentList = Collections.synchronizedList(new ArrayList<FileItem>());

    private RecentSmbCache(Context context) {
        this.context = context;
        loadRecent();
    }

    /**
     * Double-checked creation locks on NumberBitmapRenderer's Class object, and only the context
     * from the first call is kept.
     */
    public static RecentSmbCache getInstance(Context context) {

        if (instance == null) {
            synchronized (NumberBitmapRenderer.class) {
                if (instance == null)
                    instance = new RecentSmbCache(context);
            }

        }
        return instance;
    }


    private void loadRecent() {
        // The Thread object serves only as a Runnable; run executes on the executor's worker, and
        // super.run does nothing because the thread has no target.
        executor.execute(new Thread() {
            @Override
            public void run() {
                super.run();
                // Unparsable entries are dropped. List order after a load follows the stored set's
                // iteration order, not the order entries were added.
                recentList.clear();
                Set<String> recent = PreferenceUtils.getStringSetMigrated(context, "KEY:SMB:RECENT:DIR");
                for (String r : recent) {
                    NetworkFile file = parseRecent(r);
                    if (file != null) {
                        recentList.add(file);
                    }
                }
            }
        });
    }


    /**
     * Needs exactly two non-empty parts: "a&&&b" parses, while "a&&&b&&&c" or "&&&b" returns null.
     * The second part is passed as the first AuthSmbFile argument and the first part as the
     * second.
     */
    private NetworkFile parseRecent(String r) {
        if (!TextUtils.isEmpty(r)) {
            // entries are written by saveRecent as two parts joined by "&&&"
            String[] rArray = r.split("&&&");
            if (rArray.length == 2 && !TextUtils.isEmpty(rArray[0]) && !TextUtils.isEmpty(rArray[1])) {
                try {
                    String path = rArray[1];
                    AuthSmbFile authSmbFile = new AuthSmbFile(path, rArray[0]);
                    // For a guest principal, stored credentials for that server, share and path
                    // are tried first; without them the file is built the same way as for any
                    // other user.
                    if (authSmbFile.getPrincipal().getName().equalsIgnoreCase("guest")) {
                        NtlmPasswordAuthentication auth = SmbServerStore.buildAuthentication(authSmbFile.getShare(),
                                authSmbFile.getServer(), authSmbFile.getPath());
                        if (auth != null) {
                            return new NetworkFile(new AuthSmbFile(path, rArray[0], auth));
                        } else {
                            NetworkFile file = new NetworkFile(authSmbFile, true);
                            return file;
                        }
                    } else {
                        NetworkFile file = new NetworkFile(authSmbFile, true);
                        return file;
                    }
                } catch (MalformedURLException e) {
                    // A malformed URL or SMB error is printed and null is returned, so the caller
                    // skips the entry.
                    e.printStackTrace();
                } catch (SmbException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Full path and name are trimmed before joining, the HashSet drops duplicate entries, and the
     * key's whole set is replaced.
     */
    public void saveRecent() {
        Set<String> list = new HashSet<>();
        synchronized (recentList) {
            for (FileItem item : recentList) {
                String left = item.getFullPath();
                left = left.trim();
                String right = item.getName();
                right = right.trim();
                list.add(left + "&&&" + right);
            }
        }
        PreferenceUtils.setStringSet(context, "KEY:SMB:RECENT:DIR", list);
    }

    /**
     * The check runs once before queueing and again under the lock, because an earlier queued add
     * for the same path may finish in between. After adding, a list above four drops index 0; for
     * example, a fifth entry makes five, and the oldest goes, leaving four. Each add then saves.
     */
    public void addRecent(final NetworkFile file) {
        if (!isRecent(file)) {
            executor.execute(new Thread() {
                @Override
                public void run() {
                    super.run();
                    NetworkFile newFile = parseRecent(file.getFullPath() + "&&&" + file.getName());
                    synchronized (recentList) {
                        if (newFile != null && !isRecent(file)) {
                            recentList.add(newFile);
                        }
                    }
                    if (recentList.size() > 4) {
                        recentList.remove(0);
                    }
                    saveRecent();
                }
            });
        }
    }

    public void clearRecent() {
        // Runs on the caller's thread rather than the executor, so an add still queued can
        // repopulate the list afterwards.
        recentList.clear();
        saveRecent();
    }

    /**
     * Matches by full path only, skipping items with a null path; the argument must be non-null.
     */
    public boolean isRecent(NetworkFile file) {
        synchronized (recentList) {
            for (FileItem item : recentList) {
                if (item != null && item.getFullPath() != null && item.getFullPath().equals(file.getFullPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<FileItem> getRecentList() {
        // Returns the live synchronized list, so callers iterating it must hold its lock as the
        // synchronizedList contract requires.
        return recentList;
    }
}
