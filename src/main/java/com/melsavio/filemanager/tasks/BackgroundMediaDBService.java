/*
 * Keeps the device media database in step with file operations done elsewhere. Each started intent
 * carries an action string and path extras, and onStartCommand routes it to a delete, insert,
 * rename or rescan routine. Directory rows are inserted directly into the external files table,
 * while regular files go to MediaScannerConnection. After a scan or delete, onScanCompleted
 * broadcasts a refresh intent. Copy, move, recover and non-empty directory renames share two
 * lists: collectPaths fills them by walking the destination trees and updateMediaStore drains
 * them, so both steps must happen within the same call.
 */
package com.melsavio.filemanager.tasks;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.melsavio.filemanager.FileManagerApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackgroundMediaDBService extends Service implements MediaScannerConnection.OnScanCompletedListener {

    /**
     * Absolute paths of directories found by collectPaths, in walk order; emptied by
     * clearCollected, which updateMediaStore calls.
     */
    private List<String> directoryPaths = new ArrayList<>();
    private List<String> filePaths = new ArrayList<>();
    /**
     * Taken from the application singleton when the service object is built, and used as the
     * context for media scans.
     */
    private Context context = FileManagerApplication.getInstance();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With no intent or no action there is nothing to route, so the system is told not to
        // recreate the service for it.
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        // Actions are matched exactly; an unknown action does no work but still reaches the
        // redelivery return below.
        if (action.equals("action.totally.delete.files")) {
            String[] paths = intent.getStringArrayExtra("files");
            deleteMediaEntries(paths);
        } else if (action.equals("action.create.new.files")) {
            String[] paths = intent.getStringArrayExtra("paths");
            // New files go straight to the media scanner with no MIME hints; each scanned path
            // triggers onScanCompleted.
            MediaScannerConnection.scanFile(context, paths, null, this);
        } else if (action.equals("action.paste.file.by.copy")) {
            pasteByCopy(intent);
        } else if (action.equals("action.paste.file.by.move")) {
            pasteByMove(intent);
        } else if (action.equals("action.rename.files")) {
            renameMediaEntry(intent);
        } else if (action.equals("action.create.new.directory")) {
            createDirectoryEntries(intent);
        } else if (action.equals("action.recover.files.from.trash")) {
            recoverFiles(intent);
        }

        // Redelivery mode asks the system to deliver the same intent again if the process dies
        // before the work is done.
        return START_REDELIVER_INTENT;
    }

    /**
     * Files restored from trash are registered at their destinations. Below API level 23, the rows
     * for their old source paths are removed first.
     */
    private void recoverFiles(Intent intent) {
        //可以操作的元数据库：
        // 1、数据库
        // 2、扫描服务
        collectDstPaths(intent);

        if (android.os.Build.VERSION.SDK_INT < 23) {
            String[] deleteFilePaths = intent.getStringArrayExtra("sourcePaths");
            deleteMediaEntries(deleteFilePaths);
        }
        updateMediaStore();
    }


    private void pasteByMove(Intent intent) {
        // The extra picks which half of a move to apply. A value of 1 removes only the source
        // rows, and 2 only registers the destination. Any other value, including the default -1,
        // does both, and removes sources only below API level 23.
        int which_part_to_perform = intent.getIntExtra("which_part_to_perform_to_media", -1);
        if (which_part_to_perform == 1) {
            String[] dstPaths = intent.getStringArrayExtra("sourcePaths");
            deleteMediaEntries(dstPaths);
        } else if (which_part_to_perform == 2) {
            collectDstPaths(intent);
            updateMediaStore();
        } else {
            collectDstPaths(intent);
            if (android.os.Build.VERSION.SDK_INT < 23) {
                String[] paths = intent.getStringArrayExtra("sourcePaths");
                deleteMediaEntries(paths);
            }
            updateMediaStore();
        }

    }

    private void pasteByCopy(Intent intent) {
        collectDstPaths(intent);
        updateMediaStore();
    }

    /**
     * Every destination path is walked recursively into the shared lists; a plain file path adds
     * one entry to filePaths.
     */
    private void collectDstPaths(Intent intent) {
        String[] dstPaths = intent.getStringArrayExtra("dstPaths");
        for (String path : dstPaths) {
            File file = new File(path);
            collectPaths(file);
        }

    }

    /**
     * Directory rows are inserted first. The file list is then copied into an array before both
     * lists are cleared, so the scan has its own copy and the next collection starts empty.
     */
    private void updateMediaStore() {
        insertMediaEntries(directoryPaths.toArray(new String[directoryPaths.size()]));
        String[] paths = filePaths.toArray(new String[filePaths.size()]);
        clearCollected();
        MediaScannerConnection.scanFile(context, paths, null, this);
    }

    /**
     * Deletes the row for the old path, then either rebuilds a directory's entries or rescans the
     * single renamed file. Any exception is only logged.
     */
    private void renameMediaEntry(Intent intent) {
        try {
            String oldPath = intent.getStringExtra("oldPath");
            String newPath = intent.getStringExtra("newPath");
            boolean isDir = intent.getBooleanExtra("isDir", false);

            String[] oldPaths = new String[]{oldPath};
            // Only the exact old path matches here; rows below an old directory are removed only
            // by the prefix delete in renameDirectory, below API level 23.
            getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.Files.FileColumns.DATA + " = ?", oldPaths);

            if (isDir) {
                File dir = new File(newPath);
                renameDirectory(oldPath, dir);
            } else {
                String[] newPaths = new String[]{newPath};
                MediaScannerConnection.scanFile(context, newPaths, null, this);
            }
        } catch (Exception e) {
            Log.d("MediaDBService", "重命名数据库逻辑出现问题:" + e);
        }
    }


    /**
     * A new directory that does not exist is ignored. A non-empty one is walked and re-registered
     * through updateMediaStore; an empty one only gets its own directory row.
     */
    private void renameDirectory(String oldPath, File dir) {
        if (dir.exists()) {
            if (dir.list().length != 0) {
                if (android.os.Build.VERSION.SDK_INT < 23) {
                    // With the trailing separator, old "/a/b" becomes "/a/b/". The prefix pattern
                    // is then "/a/b/%", which matches only children, and the exact clause targets
                    // "/a/b/".
                    String[] oldPaths = new String[]{oldPath + File.separator};
                    deleteMediaEntries(oldPaths);
                }
                // Cleared first so that paths left over from an earlier collection are not
                // registered again.
                clearCollected();
                collectPaths(dir);
                updateMediaStore();
            } else {
                insertMediaEntries(new String[]{dir.getAbsolutePath()});
            }
        }
    }


    /**
     * One delete runs per path, then one refresh is broadcast through onScanCompleted with null
     * arguments. A null array or a throwing delete falls into the empty catch, which skips the
     * remaining paths and the broadcast.
     */
    private void deleteMediaEntries(String[] paths) {
        try {
            for (String path : paths) {
                // Removes the row with the exact path and every row below it as a directory.
                // For example, "/a/b" also matches "/a/b/c" but not "/a/bc".
                String[] likePaths = new String[]{path, escapeLike(path) + (path.endsWith(File.separator) ? "" : File.separator) + "%"};
                getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA + " = ? OR " + MediaStore.Files.FileColumns.DATA + " like ? escape '\\'", likePaths);
            }
            onScanCompleted(null, null);
        } catch (Exception e) {

        }
    }


    /**
     * Backslash is escaped first so the backslashes added for % and _ are not doubled. For
     * example, "a_1%" becomes "a\_1\%", which matches the escape clause used by the delete.
     */
    private static String escapeLike(String s) {
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }


    /**
     * Every path in the extra is registered as a directory row.
     */
    private void createDirectoryEntries(Intent intent) {
        String[] paths = intent.getStringArrayExtra("paths");
        insertMediaEntries(paths);
    }


    /**
     * Inserts one row per path, marked with the directory format. A null array or a failed insert
     * ends the loop silently at that point.
     */
    private void insertMediaEntries(String[] paths) {
        try {
            for (String path : paths) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.DATA, path);
                // 12289 is the MTP format code for an association (directory)
                values.put(MediaStore.Files.FileColumns.FORMAT, 12289);
                getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
            }
        } catch (Exception e) {

        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so work reaches this service only through started intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Depth-first walk that records a directory before its contents. A directory whose listFiles
     * returns null is still recorded but not descended. Anything that is not a directory,
     * including a path that does not exist, lands in filePaths.
     */
    public void collectPaths(File curFile) {
        if (curFile.isDirectory()) {
            directoryPaths.add(curFile.getAbsolutePath());
            File[] files = curFile.listFiles();
            if (files == null) {
                return;
            }
            for (File f : files) {
                collectPaths(f);
            }
        } else {
            filePaths.add(curFile.getAbsolutePath());
        }
    }

    public void clearCollected() {
        filePaths.clear();
        directoryPaths.clear();
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Intent intent = new Intent("INTENT_ACTION_REFRESH_BY_MEDIA_DB_SERVICE");
        sendBroadcast(intent);
    }
}
