/*
 * Creates the SQLite schema for the file manager and resolves a folder's stored view type by
 * walking up its path. onCreate builds the recycle table and the two per-path view type tables.
 * onUpgrade only adds the two view type tables when they are absent, so existing rows and the
 * recycle table are left alone. Both schema methods run their statements in one transaction and
 * log any exception instead of rethrowing it. getPathType is static and takes the database and
 * table name, so the DAOs can run it on either view type table.
 */
package com.melsavio.filemanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class FileManagerDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "phoenixos_filemanager.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with a lower
     * version.
     */
    private static final int DATABASE_VERSION = 3;

    public FileManagerDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // When a statement throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back, so the tables are created all together or not at all.
        sqLiteDatabase.beginTransaction();
        try{
            String sql = "create table if not exists recycle( "
                    + "_id integer primary key autoincrement, "
                    + "name varchar(200), "
                    + "path varchar(200), "
                    + "rtime timestamp);";
            sqLiteDatabase.execSQL(sql);

            // Because path is unique, a folder has at most one row, and a replace overwrites that
            // row instead of adding a second one.
            sql = "create table if not exists view_type( "
                    + "_id integer primary key autoincrement, "
                    + "path varchar(200) unique, "
                    + "type int);";
            sqLiteDatabase.execSQL(sql);

            sql = "create table if not exists phone_view_type( "
                    + "_id integer primary key autoincrement, "
                    + "path varchar(200) unique, "
                    + "type int);";
            sqLiteDatabase.execSQL(sql);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorHandler.logException(e);
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
        // The old and new version numbers are ignored; "if not exists" makes the statements
        // harmless on any version that already has these tables.
        sqLiteDatabase.beginTransaction();
        try{
            String sql= "create table if not exists view_type( "
                    + "_id integer primary key autoincrement, "
                    + "path varchar(200) unique, "
                    + "type int);";
            sqLiteDatabase.execSQL(sql);

            sql = "create table if not exists phone_view_type( "
                    + "_id integer primary key autoincrement, "
                    + "path varchar(200) unique, "
                    + "type int);";
            sqLiteDatabase.execSQL(sql);

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorHandler.logException(e);
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    // Looks up the type stored for the path or its nearest ancestor, up to five levels up
    public static int getPathType(SQLiteDatabase database, String tableName, String path, int defaultType) {

        // Collects at most five candidates, from the path itself upward. For example, "/a/b/c"
        // gives "/a/b/c/", "/a/b/" and "/a/" in their trailing-separator form, and then the loop
        // stops because "/a" cuts down to "".
        List<String> pathList = new ArrayList<>();
        int n = 5;
        while (n-->0 && !TextUtils.isEmpty(path)) {
            String trimmedPath = FileUtils.ensureTrailingSeparator(path);
            pathList.add(trimmedPath);
            String trimmed = FileUtils.trimTrailingSeparators(path);
            int lastIndex = trimmed.lastIndexOf("/");
            // A path with no "/" left has no parent, so the loop ends after adding it.
            if (lastIndex >= 0) {
                path = path.substring(0, lastIndex);
            } else {
                break;
            }
        }


        if (pathList.isEmpty()) {
            return defaultType;
        }

        // Builds one "?" placeholder per candidate, such as "?,?,?" for three, so the paths are
        // bound as arguments rather than joined into the SQL.
        String query = "?";
        for (int i = 1; i < pathList.size(); i++) {
            query += ",?";
        }
        String[] args = new String[pathList.size()];
        pathList.toArray(args);
        // The longest (deepest) matching path comes first
        Cursor cursor = database.rawQuery("select type from "+tableName+" where path in ("+query+") order by path desc", args);
        // When no candidate has a row, the caller's defaultType is returned unchanged.
        if (cursor.moveToFirst()) {
            defaultType = cursor.getInt(cursor.getColumnIndex("type"));
        }
        cursor.close();
        return defaultType;
    }

}
