/*
 * Creates and versions the SQLite database behind the desktop item store: two tables with the same
 * schema, one per orientation, each mapping a unique path of up to 200 characters to x and y
 * integers. Any change of version discards stored positions rather than migrating them, so users
 * lose their desktop layout on upgrade.
 */
package com.melsavio.launcher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class LauncherDatabaseHelper extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "launcher.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes
     * both tables.
     */
    private final static int DATABASE_VERSION = 6;


    public LauncherDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created in one transaction, so a failure leaves neither half-built; "if
        // not exists" keeps the call harmless when onUpgrade reaches it.
        db.beginTransaction();
        try {
            StringBuilder tableCommand = new StringBuilder();
            tableCommand.append("create table if not exists ").append("desktop_item")
                    .append("( ").append(BaseColumns._ID).append(" integer primary key autoincrement, ")
                    .append("path varchar(200) unique, ")
                    .append("x").append(" integer, ")
                    .append("y").append(" integer);");
            db.execSQL(tableCommand.toString());

            tableCommand = new StringBuilder();
            tableCommand.append("create table if not exists ").append("desktop_item_landscape")
                    .append("( ").append(BaseColumns._ID).append(" integer primary key autoincrement, ")
                    .append("path varchar(200) unique, ")
                    .append("x").append(" integer, ")
                    .append("y").append(" integer);");
            db.execSQL(tableCommand.toString());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped, so onCreate rebuilds them empty.
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", "desktop_item"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", "desktop_item_landscape"));
        onCreate(db);
    }

}
