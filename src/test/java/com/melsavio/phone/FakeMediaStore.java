/*
 * Stands in for the system media provider under the "media" authority. install() registers it, and
 * add() writes a file and inserts its row through the application's content resolver. Query,
 * insert, delete and update all work on one in-memory files table created in onCreate. URIs whose
 * path contains "/images/" are narrowed to media_type 1 on query and delete, while other URIs see
 * every row.
 */
package com.melsavio.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's media store for the tests: one files table under the "media" authority, with the
 * images view the app queries. Like the system provider it wraps a query's selection in
 * parentheses, which the app's bucket grouping relies on.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * An in-memory database from SQLiteDatabase.create(null), whose rows last only as long as this
     * provider instance.
     */
    private SQLiteDatabase db;

    /** Registers the provider for this test's application. */
    public static void install() {
        // Must run before add(), because add() inserts through the resolver and needs the
        // authority registered.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /**
     * Writes a small file (a real JPEG for an image type) and records it like the media scanner
     * does: media_type 1 image, 2 audio, 3 video, 0 other; bucket = parent folder.
     */
    public static File add(File file, int mediaType, String mimeType) throws IOException {
        // The parent folders are created first so that the stream below can open the file.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        if (mimeType.startsWith("image/")) {
            // Image types get a real 64x48 JPEG, which the category tests read back as a thumbnail
            // 64 wide.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(40, 120, 200));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } else {
            out.write(("data of " + file.getName()).getBytes());
        }
        out.close();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("title", file.getName());
        values.put("media_type", mediaType);
        values.put("mime_type", mimeType);
        values.put("format", 0);
        // date_modified is stored in seconds, so the millisecond lastModified value is divided by
        // 1000.
        values.put("date_modified", file.lastModified() / 1000);
        // The bucket id is the hash of the parent path, written as text, so files in one folder
        // share one bucket named after that folder.
        values.put("bucket_id", String.valueOf(file.getParent().hashCode()));
        values.put("bucket_display_name", file.getParentFile().getName());
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Files.getContentUri("external"), values);
        return file;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key autoincrement, _data text,"
                + " _display_name text, title text, media_type integer, mime_type text, format integer,"
                + " date_modified integer, bucket_id text, bucket_display_name text)");
        return true;
    }

    private static boolean isImages(Uri uri) {
        // The decision rests on the URI path alone; a path like .../images/media matches, while
        // the Files content URI that add() uses does not.
        return uri.getPath().contains("/images/");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        if (isImages(uri)) {
            // SQLiteQueryBuilder joins this condition with the caller's selection, putting each
            // part in parentheses, which is the wrapping the class comment describes.
            builder.appendWhere("media_type = 1");
        }
        return builder.query(db, projection, selection, selectionArgs, null, null,
                sortOrder == null || sortOrder.isEmpty() ? null : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("files", null, values);
        // Returns the request URI with the new row id appended; db.insert gives -1 when the insert
        // fails.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Builds the where clause by hand: for images it is "media_type = 1 and (selection)", or
        // just the type condition when there is no selection; for other URIs it is only the
        // selection in parentheses.
        return db.delete("files", (isImages(uri) ? "media_type = 1" + (selection == null ? "" : " and ") : "")
                + (selection == null ? "" : "(" + selection + ")"), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update applies to the whole files table whatever URI is given.
        return db.update("files", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
