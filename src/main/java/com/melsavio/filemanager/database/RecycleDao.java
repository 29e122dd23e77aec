/*
 * Records the files moved to the recycle bin in the recycle table: each file's name, its original
 * path and the time it was added. A single lazily created instance opens the writable database
 * once and exposes it through getDatabase, which ViewTypeDao reuses. Records are looked up and
 * removed by name, and getAllRecords returns them keyed by name.
 */
package com.melsavio.filemanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class RecycleDao {
    /**
     * volatile makes the double-checked locking in getInstance see a fully constructed instance.
     */
    private static volatile RecycleDao instance;
    private SQLiteDatabase database;
    private FileManagerDbHelper helper;
    private RecycleDao(Context context) {
        helper = new FileManagerDbHelper(context);
        database = helper.getWritableDatabase();
    }

    public static RecycleDao getInstance(Context context) {
        if (null == instance) {
            synchronized (RecycleDao.class) {
                if (null == instance) {
                    instance = new RecycleDao(context);
                }
            }
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void addRecord(String fileName, String filePath) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", fileName);
        contentValues.put("path", filePath);
        // rtime holds milliseconds since the epoch, and getAllRecords reads it back as a string.
        contentValues.put("rtime", System.currentTimeMillis());
        database.insert("recycle", null, contentValues);
    }

    /**
     * Removes every row with this name, so duplicate names go together.
     */
    public void removeRecord(String fileName) {
        database.delete("recycle", "name = ?", new String[]{fileName});
    }

    /**
     * When several rows share the name, the first row the cursor returns wins; with no row the
     * result is null. The finally closes the cursor on both returns.
     */
    public String getPathByName(String fileName) {
        Cursor cursor = database.rawQuery("select path from recycle where name = ?", new String[]{fileName});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("path"));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    public void clearAll() {
        // The "1 = 1" condition matches every row, so the table is emptied.
        database.delete("recycle", "1 = 1", null);
    }

    /**
     * Each value is {path, rtime}. A name stored twice keeps only the row read last.
     */
    public Map<String, String[]> getAllRecords() {
        Map<String, String[]> recordMap = new HashMap<>();
        Cursor cursor = database.query("recycle", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String[] pathAndTime = new String[]{cursor.getString(cursor.getColumnIndex("path")), cursor.getString(cursor.getColumnIndex("rtime"))};
            recordMap.put(cursor.getString(cursor.getColumnIndex("name")), pathAndTime);
        }
        cursor.close();
        return recordMap;
    }
}
