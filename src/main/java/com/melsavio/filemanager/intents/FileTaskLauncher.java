/*
 * Starts the background work behind browsing: directory listings, copy and move through
 * CreateFileTask, and opening a file through a local cache copy. runTask keeps the last listing
 * task in a static field so cancelPending can stop it; a new runTask replaces that reference
 * without cancelling the earlier task. Copy and move first pass checkWritePermission, which shows
 * an error and stops when the item isn't writable. openCachedFile takes its cache location from
 * getCachePath, reuses an existing file whose length matches the item's size, and otherwise runs a
 * CacheTask on a three-thread pool.
 */
package com.melsavio.filemanager.intents;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.callback.Cancelable;
import com.melsavio.filemanager.callback.ClipboardActions;
import com.melsavio.filemanager.callback.ListCallback;
import com.melsavio.filemanager.callback.PathCallback;
import com.melsavio.filemanager.tasks.CacheTask;
import com.melsavio.filemanager.tasks.CreateFileTask;
import com.melsavio.filemanager.tasks.ListFilesTask;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.phone.core.NetworkRootItem;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileTaskLauncher {

    /**
     * Most recently started listing task, shared by all callers, so cancelPending can reach only
     * this one.
     */
    static ListFilesTask loader;
    /**
     * Pool on which openCachedFile runs CacheTask; with three fixed threads, a fourth copy waits
     * until one of the others finishes.
     */
    static ExecutorService cacheExecutor = Executors.newFixedThreadPool(3);
    public static void runTask(Context context, FileItem item , String name,ListCallback listener, Cancelable cancel){
        loader = new ListFilesTask(context, listener , cancel);
        // Network root items go to the platform AsyncTask pool and every other item to the
        // application's backgroundExecutor, so the two kinds of listing run on separate executors.
        if (item instanceof NetworkRootItem) {
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item, name);
        } else {
            loader.executeOnExecutor(FileManagerApplication.backgroundExecutor, item , name);
        }
    }

    /**
     * Cancels the listing started last, if it is still running; its progress listener is
     * released by the task's onCancelled.
     */
    public static void cancelPending() {
        if (loader != null) {
            loader.cancel(true);
            // Cleared so a second call does nothing and the cancelled task is no longer held here.
            loader = null;
        }
    }

    /**
     * Differs from moveFile only in the false flag passed to CreateFileTask; write permission is
     * checked on srcFile itself, not on the location in uri.
     */
    public static void copyFile(Context context,ClipboardActions listener,String uri,FileItem srcFile){

        if (checkWritePermission(context , srcFile)) {
            new CreateFileTask(context, listener , false , srcFile).execute(new String[]{uri});
        }
    }

    /**
     * Same as copyFile except that CreateFileTask receives true as its flag.
     */
    public static void moveFile(Context context,ClipboardActions listener,String uri,FileItem srcFile){

        if (checkWritePermission(context , srcFile)) {
            new CreateFileTask(context, listener , true , srcFile).execute(new String[]{uri});
        }
    }
    /**
     * Returns false after showing a ShareException (no write permission, create failed, code 3)
     * when the item reports it isn't writable; copyFile and moveFile start no task on false.
     */
    public static boolean checkWritePermission(Context context, FileItem item) {
        if (!item.isWritable()) {
            ShareException e = new ShareException(context.getString(R.string.error_no_write_permission) , context.getString(R.string.error_create_fail) , 3);
            ErrorHandler.showError(context, e);
            return false;
        }

        return true;
    }

    /**
     * Builds appPrivatePath/<hex MD5 of fullPath + size + modifiedTime>/<name>. For example
     * "/a/b.txt" with size 10 and time 5 hashes the string "/a/b.txt105", so an unchanged file
     * maps to the same path each time, while a new size or time gives a new directory. Returns
     * null only when MD5 is unavailable.
     */
    public static String getCachePath(FileItem item) {
        String fullName;
        try {
            String input = item.getFullPath() + item.getSize() + item.getModifiedTime();
            byte[] fullNameBytes = MessageDigest.getInstance("MD5").digest(input.getBytes());
            fullName = FileUtils.toHexString(fullNameBytes);
        } catch (NoSuchAlgorithmException e) {
            ErrorHandler.logException(e);
            return null;
        }
        String cacheRoot = AppSettings.appPrivatePath + File.separator + fullName + File.separator;
        return cacheRoot + item.getName();
    }

    public static void openCachedFile(Activity context, final FileItem item, final PathCallback cacheListener, TaskCallback callback) {

        String cachePath = getCachePath(item);
        // Gives up silently when no cache path could be built.
        if(TextUtils.isEmpty(cachePath)) return;
        File cache = new File(cachePath);
        // While the callback reports a cache in progress, only image and common-text items may
        // start another one; any other type shows an error and returns.
        if (callback != null && callback.isCaching()) {

            if ((item.getAccessType() != MimeTypeHelper.MimeCategory.IMAGE &&
                    (item.getAccessType() != MimeTypeHelper.MimeCategory.COMMONTEXT))) {

                ErrorHandler.showError(context,
                        new ShareException(ResourceUtils.getStringRes(R.string.error_in_caching) ,
                                context.getString(R.string.error_option_fail) ,
                                3)) ; //a cache is in progress
                return;
            }
        }
        // cache checks
        if(cache.exists()){
            // A cached file whose length equals the item's size counts as complete and goes
            // straight to the listener; any other length means a partial or stale copy, which is
            // deleted before copying again.
            if(cache.length()== item.getSize()) {
                cacheListener.onPathReady(cache.getPath());
                return;
            }else {
                cache.delete();
            }
        }

        // CacheTask takes a list, so the single item is wrapped, and the cache path becomes the
        // destination as a ProxyLocalFile.
        List<FileItem> file = new ArrayList<>();
        file.add(item);
        new CacheTask(context, callback, file, new ProxyLocalFile(cache) , cacheListener).executeOnExecutor(cacheExecutor);
    }

}
