/*
 * Stores a per-folder view type in the view_type table, using the same database connection that
 * RecycleDao opens. The first time the singleton is built, it seeds default types for the
 * pictures, camera and screenshots folders, guarded by a preference flag. Every path gets a
 * trailing separator before it is written or matched, so prefix matches line up with folder
 * boundaries. deleteByPrefix and renamePathPrefix update a folder and all its descendants
 * together. getType resolves a path through FileManagerDbHelper.getPathType and returns -1 when no
 * ancestor has a stored type.
 */
package com.melsavio.filemanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MediaStoreUtils;
import com.melsavio.filemanager.util.PreferenceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

public class ViewTypeDao {
    private static volatile ViewTypeDao instance;
    private SQLiteDatabase database;

    /**
     * Keys are raw folder paths built when the class loads; insertType adds the trailing separator
     * when the defaults are seeded.
     */
    public static final HashMap<String, Integer> defaultTypes = new HashMap<String, Integer>() {
        {

            put(AppSettings.picturesPath, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            put(AppSettings.cameraPath, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            String SCREENSHOTS_PATH = AppSettings.picturesPath + File.separator + "Screenshots";
            put(SCREENSHOTS_PATH, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);

        }
    };


    private ViewTypeDao(Context context) {
        // Creates the RecycleDao singleton if it is not there yet, so both DAOs share one open
        // database.
        database = RecycleDao.getInstance(context).getDatabase();

        // Seed the default view types only once
        boolean undo = PreferenceUtils.getBooleanOrDefault(context, "CHECK_UNDO_KEY", true);
        // The flag reads as true until it has been stored, and it is set to false after the loop
        // even if some inserts failed. Each insert's exception is swallowed so one bad key does
        // not stop the others.
        if (undo) {
            Iterator<String> iterator = defaultTypes.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    insertType(key, defaultTypes.get(key));
                } catch (Exception e) {

                }
            }
            PreferenceUtils.setBoolean(context, "CHECK_UNDO_KEY", false);
        }

    }

    public static ViewTypeDao getInstance(Context context) {
        if (null == instance) {
            synchronized (ViewTypeDao.class) {
                if (null == instance) {
                    instance = new ViewTypeDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * When the path already has a row, the unique constraint makes the insert fail and the stored
     * type stays; replaceType is the way to overwrite it.
     */
    public void insertType(String path, int type) {
        path = FileUtils.ensureTrailingSeparator(path);
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("type", type);
        database.insert("view_type", null, values);
    }

    public void replaceType(String path, int type) {
        path = FileUtils.ensureTrailingSeparator(path);
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("type", type);
        // SQLite REPLACE deletes the conflicting row and inserts a new one, so the row for this
        // path gets a new _id.
        database.replace("view_type", null, values);
    }

    public void deleteByPrefix(String path) {
        try {
            path = FileUtils.ensureTrailingSeparator(path);
            String where = "path like ? escape '\\'";
            // Removes the folder's own row and every descendant. For example, "/a/b" becomes
            // "/a/b/%", which matches "/a/b/" and "/a/b/c/". The trailing separator keeps "/a/bc/"
            // out, and the escapes keep "_" and "%" in the path literal.
            database.delete("view_type", where, new String[]{path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"});
        } catch (Exception e) {

        }

    }


    /**
     * Moves every row under src to the same place under dst. For example, with src "/a/b" and dst
     * "/a/c", the row "/a/b/x/" becomes "/a/c/x/". Exceptions are swallowed, and the cursor is
     * always closed.
     */
    public void renamePathPrefix(String src, String dst) {
        Cursor cursor = null;
        try {
            src = FileUtils.ensureTrailingSeparator(src);
            dst = FileUtils.ensureTrailingSeparator(dst);
            String where = "path like ?";
            cursor = database.query("view_type", new String[]{"_id", "path"}, where, new String[]{src + "%"}, null, null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String path = cursor.getString(cursor.getColumnIndex("path"));

                    // The anchored, quoted pattern replaces src only at the start of the path.
                    // Escaping dst keeps "$" or "\" in the new name literal in the replacement.
                    String updatePath = path.replaceFirst("^" + Pattern.quote(src), MediaStoreUtils.escapeReplacement(dst));
                    // Rows that LIKE matched but that do not begin with src exactly are skipped,
                    // such as a path that differs only in ASCII case, which SQLite LIKE ignores.
                    if (!updatePath.equals(path)) {
                        ContentValues values = new ContentValues();
                        values.put("path", updatePath);
                        String updateWhere = "_id = ?";
                        // The update goes by _id, so only the row read from the cursor changes.
                        database.update("view_type", values, updateWhere, new String[]{id + ""});
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


    }

    public int getType(String path) {
        return FileManagerDbHelper.getPathType(database, "view_type", path, -1);
    }

}
