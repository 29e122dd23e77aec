/*
 * Lazily created singleton that keeps an int view type per path in the phone_view_type table of
 * the database taken from RecycleDao. saveViewType writes rows, and getViewType reads them through
 * FileManagerDbHelper.getPathType.
 */
package com.melsavio.phone.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melsavio.filemanager.database.FileManagerDbHelper;
import com.melsavio.filemanager.database.RecycleDao;
import com.melsavio.filemanager.database.ViewTypeDao;
import com.melsavio.filemanager.util.FileUtils;

public class ViewTypeStore {
    private static volatile ViewTypeStore instance = null;

    private SQLiteDatabase database;

    private ViewTypeStore(Context context){
        RecycleDao recycleDao = RecycleDao.getInstance(context);
        this.database = recycleDao.getDatabase();
    }

    public static ViewTypeStore getInstance(Context context) {
        // Double-checked locking on the volatile field; the first caller's context builds the
        // instance, and later contexts are ignored.
        if (instance == null) {
            synchronized (ViewTypeDao.class) {
                if (instance == null) {
                    instance = new ViewTypeStore(context);
                }
            }
        }
        return instance;
    }


    public void saveViewType(String path,int type){
        // Paths are stored with a trailing separator, so "a/b" and "a/b/" are saved under the same
        // key.
        path = FileUtils.ensureTrailingSeparator(path);
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("type",type);
        // SQLite replace removes a row that conflicts on a unique constraint before inserting this
        // one.
        database.replace("phone_view_type", null, values);
    }

    public int getViewType(String path){
        return FileManagerDbHelper.getPathType(database, "phone_view_type",
                path, 4);
    }
}
