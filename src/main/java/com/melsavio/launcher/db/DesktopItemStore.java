/*
 * Stores desktop item grid positions keyed by path, in two tables: one for portrait and one for
 * landscape, chosen by an isPortrait flag on each call. A single process-wide instance is created
 * lazily with double-checked locking and holds one writable database opened through
 * LauncherDatabaseHelper. Deletes and renames touch both tables, so a path stays consistent across
 * orientations, while inserts and position updates write only the current orientation's table.
 * replaceItems batches deletes and inserts in one transaction, and loadItems reads one table back
 * into a path-to-point map.
 */
package com.melsavio.launcher.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DesktopItemStore {
    private LauncherDatabaseHelper helper;
    private SQLiteDatabase database;
    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread that skips the
     * lock still sees a fully constructed store.
     */
    private volatile static DesktopItemStore instance;

    private DesktopItemStore(Context context){
        helper = new LauncherDatabaseHelper(context);
        database = helper.getWritableDatabase();
    }

    public static DesktopItemStore getInstance(Context context){
        if(null == instance){
            synchronized (DesktopItemStore.class){
                if(null == instance){
                    // Only the first caller's context is used; the contexts of later calls are
                    // ignored once the instance exists.
                    instance = new DesktopItemStore(context);
                }
            }
        }
        return instance;
    }

    public void insertItem(String path, int x, int y, boolean isPortrait){
        ContentValues initialValues = new ContentValues();
        initialValues.put("path", path);
        initialValues.put("x", x);
        initialValues.put("y", y);
        String tableName =  isPortrait ? "desktop_item" : "desktop_item_landscape";
        // Path is a unique column, so inserting a path that already has a row fails inside
        // SQLiteDatabase.insert, which returns -1 instead of throwing, and the old row is kept.
        database.insert(tableName, null, initialValues);
    }

    public void replaceItem(String path, int x, int y, boolean isPortrait){
        ContentValues initialValues = new ContentValues();
        initialValues.put("path", path);
        initialValues.put("x", x);
        initialValues.put("y", y);
        String tableName =  isPortrait ? "desktop_item" : "desktop_item_landscape";
        // Unlike insertItem, replace removes any row with the same path before inserting, so the
        // stored position is always overwritten.
        database.replace(tableName, null, initialValues);
    }

    public void deleteItem(String path){
        database.delete("desktop_item", "path = ?", new String[]{path});
        database.delete("desktop_item_landscape", "path = ?", new String[]{path});
    }

    public void  renameItem(String oldPath, String newPath){
        ContentValues contentValues = new ContentValues();
        contentValues.put("path", newPath);
        database.update("desktop_item", contentValues, "path = ?", new String[]{oldPath});
        database.update("desktop_item_landscape", contentValues, "path = ?", new String[]{oldPath});
    }

    public void  updateItemPosition(String path, int newRow, int newCol, boolean isPortrait){
        ContentValues contentValues = new ContentValues();
        // The x column receives the row and y the column, matching DesktopFragment, which passes
        // row first and reads positions back the same way.
        contentValues.put("x", newRow);
        contentValues.put("y", newCol);

        String tableName =  isPortrait ? "desktop_item" : "desktop_item_landscape";
        database.update(tableName, contentValues, "path = ?", new String[]{path});
    }

    public void replaceItems(List<String> deleteItems, Map<String, Point> addItems, boolean isPortrait) {
        // deleteItem and insertItem run inside this transaction; if any of them throws,
        // endTransaction runs without setTransactionSuccessful and every change in the batch is
        // rolled back.
        database.beginTransaction();
        try{
            if(null != deleteItems){
                for (String item : deleteItems){
                    deleteItem(item);
                }
            }

            if(null != addItems){
                for (String item : addItems.keySet()){
                    // A path that already has a row in this table and is not listed in deleteItems
                    // is skipped by insert rather than moved.
                    insertItem(item, addItems.get(item).x, addItems.get(item).y, isPortrait);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    public Map<String, Point> loadItems(boolean isPortrait){
        // Returns an empty map for an empty table; each path appears at most once because the
        // column is unique.
        Map<String, Point> loadItems = new HashMap<>();
        String tableName =  isPortrait ? "desktop_item" : "desktop_item_landscape";
        Cursor cursor = database.query(tableName, null, null, null, null, null, null);
            while (cursor.moveToNext()){
                Point position = new Point(cursor.getInt(cursor.getColumnIndex("x")), cursor.getInt(cursor.getColumnIndex("y")));
                loadItems.put(cursor.getString(cursor.getColumnIndex("path")), position);
            }
        cursor.close();
        return loadItems;
    }
}
