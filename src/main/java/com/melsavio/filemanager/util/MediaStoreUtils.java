/*
 * Queries and edits the system MediaStore for the file manager: it resolves a file to a media
 * content URI, builds SQL selections that pick rows by category while excluding the recycle area
 * and hidden names, lists recent files and image buckets, and deletes rows by bucket or path.
 * Category ids 1 to 6 go from buildTypeSelection into queryFiles, whose cursor is handed to
 * collectDataPaths or countRows, which close it. fixMimeTypes writes those same ids into empty
 * mime_type columns, which is why several selections compare mime_type with a digit string.
 * Methods that are not handed a resolver obtain it from the FileManagerApplication singleton.
 */
package com.melsavio.filemanager.util;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Images;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.params.ImageBucket;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.phone.core.ProxyRecentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class MediaStoreUtils {
    /**
     * Each entry adds one equality clause to the document selection.
     */
    public static final List<String> pdfMimeTypes = Arrays.asList("application/pdf");
    /**
     * Category codes that fixMimeTypes accepts; a computed code outside 1 to 6 leaves the row
     * untouched.
     */
    public static final List<Integer> mimeCategoryIds = Arrays.asList(1, 2, 3, 4, 5, 6);
    public static final List<Integer> firstCategoryIds = Arrays.asList(1, 2, 3);
    public static final List<Integer> reverseCategoryIds = Arrays.asList(6, 5, 4);
    public static final Uri[] audioContentUris = new Uri[]{Audio.Media.EXTERNAL_CONTENT_URI, Audio.Albums.EXTERNAL_CONTENT_URI};
    static final String[] fileProjection = new String[]{"_id", "_data"};
    /**
     * Read once at class load; if any of the three variables is unset or empty, mapEmulatedPath
     * returns its input unchanged.
     */
    private static final String emulatedSource = System.getenv("EMULATED_STORAGE_SOURCE");
    private static final String emulatedTarget = System.getenv("EMULATED_STORAGE_TARGET");
    private static final String externalStorage = System.getenv("EXTERNAL_STORAGE");

    public MediaStoreUtils() {
    }

    /**
     * Looks up the mapped path on the external volume first and falls back to internal; null when
     * neither volume has a media row for it.
     */
    public static Uri findMediaUri(ContentResolver resolver, File file) {
        String path = mapEmulatedPath(file.getAbsolutePath());
        Uri uri = queryMediaUri(resolver, path, "external");
        if (uri == null) {
            uri = queryMediaUri(resolver, path, "internal");
            if (uri == null) {
                return null;
            }
        }

        return uri;
    }

    /**
     * Only the first row matching the exact _data path is read; no row or a media_type of 0 gives
     * null, otherwise the volume's Files URI with the row id appended as the last segment, so id
     * 42 gives .../42.
     */
    private static Uri queryMediaUri(ContentResolver resolver, String path, String volume) {
        Uri uri = null;
        String[] projection = new String[]{"_id", "media_type"};
        Uri contentUri = Files.getContentUri(volume);
        Cursor cursor = resolver.query(contentUri, projection, "_data = ?", new String[]{path}, (String) null);

        try {
            if (cursor != null && cursor.moveToNext()) {
                int type = cursor.getInt(cursor.getColumnIndexOrThrow("media_type"));
                if (type != 0) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    uri = Uri.withAppendedPath(contentUri, String.valueOf(id));
                    return uri;
                }
            }
        } finally {
            // The cursor is closed on every path, including the early return inside the try.
            if (cursor != null) {
                cursor.close();
            }

        }

        return uri;
    }

    /**
     * Rewrites an emulated-storage path in two steps: with source /a and target /b, a path /a/x
     * first becomes /b/x, and then any path starting with the EXTERNAL_STORAGE value has that part
     * replaced by the target's absolute path.
     */
    public static String mapEmulatedPath(String path) {
        if (!TextUtils.isEmpty(emulatedSource) && !TextUtils.isEmpty(emulatedTarget) && !TextUtils.isEmpty(externalStorage)) {
            String resultPath = path;
            // String.replace substitutes every occurrence of the source, not only the leading one.
            if (path.startsWith(emulatedSource)) {
                String subPath = path.replace(emulatedSource, emulatedTarget);
                resultPath = subPath;
            }

            // Runs on the output of the first step, so one path can be rewritten twice.
            if (resultPath.startsWith(externalStorage)) {
                File sfile = new File(emulatedTarget);
                String target = sfile.getAbsolutePath();
                String targetPath = resultPath.replace(externalStorage, target);
                resultPath = targetPath;
            }

            return resultPath;
        } else {
            return path;
        }
    }

    /**
     * Reads _data from every row into a set, dropping null or empty paths and collapsing
     * duplicates, then closes the cursor; a null cursor yields an empty set.
     */
    public static HashSet<String> collectDataPaths(Cursor cursor) {
        HashSet<String> set = new HashSet<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    if (!TextUtils.isEmpty(path)) {
                        set.add(path);
                    }
                    cursor.moveToNext();
                }
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return set;
    }

    /**
     * Returns the cursor's row count and then closes it; a null cursor gives 0.
     */
    public static int countRows(Cursor cursor) {
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Both this helper and countFiles consume and close the cursor, so the null cursor returned
     * when permission is denied gives an empty set or 0.
     */
    public static HashSet<String> getFilePaths(int categoryId, boolean recycle) {
        Cursor cursor = queryFiles(categoryId, recycle);
        return collectDataPaths(cursor);
    }

    public static int countFiles(int categoryId, boolean recycle) {
        Cursor cursor = queryFiles(categoryId, recycle);
        return countRows(cursor);
    }

    /**
     * Returns null without querying unless READ_EXTERNAL_STORAGE is granted (0 is
     * PackageManager.PERMISSION_GRANTED); otherwise returns a cursor of _data for the base
     * selection plus the category clause.
     */
    public static Cursor queryFiles(int categoryId, boolean recycle) {
        ContentResolver resolver = FileManagerApplication.getInstance().getContentResolver();
        Uri uri = Files.getContentUri("external");
        // For categoryId 2 and recycle false this reads: _data not like '<recycle>/%' and
        // (hidden-name clause) and media_type = 2.
        String selection = buildBaseSelection(recycle) + buildTypeSelection(categoryId);
        return android.support.v4.app.ActivityCompat.checkSelfPermission(FileManagerApplication.getInstance().getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") == 0 ? resolver.query(uri, new String[]{"_data"}, selection, (String[])null, (String)null) : null;
    }

    /**
     * Excludes everything under AppSettings.recyclePath. Outside recycle-bin mode it also drops
     * rows whose display name and title both start with a dot, because the or keeps a row when
     * either one does not.
     */
    public static String buildBaseSelection(boolean recycleBin) {
        String ret = "_data not like '" + AppSettings.recyclePath + File.separator + "%'";
        if (!recycleBin) {
            ret = ret + " and (_display_name not like '.%' or title not like '.%')";
        }

        return ret;
    }

    /**
     * Each result begins with ' and ', so it is only valid when appended to buildBaseSelection.
     * Ids 1 and 2 match media_type directly, while 3, 5 and 6 also accept the digit that
     * fixMimeTypes stores in mime_type.
     */
    public static String buildTypeSelection(int categoryId) {
        String ret;
        switch(categoryId) {
            case 1:
                ret = " and media_type = 1";
                break;
            case 2:
                ret = " and media_type = 2";
                break;
            case 3:
                ret = " and (media_type = 3 or mime_type = '3')";
                break;
            case 4:
            // Category 4 and any unknown id produce a clause that is always false, so the query
            // returns no rows rather than every row.
            default:
                ret = " and 0 != 0";
                break;
            case 5:
                ret = buildDocumentSelection();
                break;
            case 6:
                ret = " and (mime_type = '6' or mime_type = 'application/vnd.android.package-archive')";
        }

        return ret;
    }

    /**
     * With the single PDF entry the result is: and (mime_type = '5' or mime_type like 'text/%' or
     * mime_type = 'application/pdf').
     */
    public static String buildDocumentSelection() {
        StringBuilder sb = new StringBuilder(" and (mime_type = '5' or mime_type like 'text/%'");
        Iterator iterator = pdfMimeTypes.iterator();

        while(iterator.hasNext()) {
            String pdf = (String)iterator.next();
            sb.append(" or mime_type = '");
            sb.append(pdf);
            sb.append("'");
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Returns up to count existing files, capped at 500, that were modified after timespan, newest
     * first, after skipping the first startIndex rows. A zero or negative count, or a negative
     * startIndex, gives an empty list.
     */
    public static List<FileItem> listRecentFiles(int startIndex, int count, long timespan, Context context) {
        List<FileItem> fileList = new ArrayList<>();
        if (count > 0 && startIndex >= 0) {
            int max = count > 500 ? 500 : count;
            String projection[] = new String[]{"_data", "date_modified"};
            String selection = "format != ? and date_modified > ? and mime_type != ? and _data NOT LIKE ? and mime_type != ? and mime_type NOT LIKE ? and mime_type NOT LIKE ? and mime_type NOT LIKE ?";
            // timespan is in milliseconds while date_modified is in seconds, so 1700000000000
            // becomes 1700000000. The other arguments exclude one format code, empty MIME types,
            // paths with a dot-prefixed segment, category code 5, and text, PDF and XML types.
            String args[] = new String[]{"12289", timespan / 1000L + "", "", "%/.%", String.valueOf(5), "%text%", "%pdf%", "%xml%"};
            // The offset is carried in the sort order as a SQLite LIMIT offset,count clause, with
            // the largest int as the count; the 500 cap is applied while the rows are read.
            String filter = "date_modified desc limit " + startIndex + ",2147483647";
            Cursor cursor = queryExternalFiles(projection, selection, args, filter);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int n = 0;
                    while (!cursor.isAfterLast() && n != max) {
                        String path = cursor.getString(cursor.getColumnIndex("_data"));
                        int dateModified = cursor.getInt(cursor.getColumnIndex("date_modified"));
                        ProxyRecentFile proxyRecentFile = new ProxyRecentFile(new File(path), context);
                        // Multiplying by a long literal widens the value before the product, so
                        // seconds become milliseconds without int overflow.
                        proxyRecentFile.recentTime = dateModified * 1000l;
                        // Rows whose file no longer exists are skipped and do not count toward
                        // max, although the SQL offset has already counted them.
                        if (proxyRecentFile.isExisting()) {
                            fileList.add(proxyRecentFile);
                            n++;
                        }
                        cursor.moveToNext();
                    }
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return fileList;
    }

    static Cursor queryExternalFiles(String[] projection, String selection, String[] args, String sortOrder) {
        ContentResolver resolver = FileManagerApplication.getInstance().getContentResolver();
        Uri uri = Files.getContentUri("external");
        return resolver.query(uri, projection, selection, args, sortOrder);
    }

    /**
     * Gives a category code to rows that have no mime_type. Each row's path is classified by
     * extension through MimeTypeHelper and MediaScanner, and when the code is 1 to 6 an update
     * writing that number into mime_type is queued. The batch runs in one applyBatch call after
     * the cursor is closed, and then observers of the Files URI are notified; failures are logged
     * and not rethrown.
     */
    public static void fixMimeTypes() {
        ContentResolver resolver = FileManagerApplication.getInstance().getContentResolver();
        Uri uri = Files.getContentUri("external");
        String[] projection = new String[]{"_id", "_data", "mime_type"};
        String selection = "mime_type is null and format != ?";
        String[] args = new String[]{"12289"};
        Cursor cursor = resolver.query(uri, projection, selection, args, (String)null);
        if (cursor != null) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            if (cursor.moveToFirst()) {
                while(!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    cursor.getString(cursor.getColumnIndex("mime_type"));
                    MimeTypeHelper.MimeCategory category = MimeTypeHelper.getCategory(path);
                    int categoryId = MediaScanner.getCategoryCode(category);
                    if (mimeCategoryIds.contains(categoryId)) {
                        // Each update targets a single row through its _id.
                        ContentProviderOperation op = ContentProviderOperation.newUpdate(uri).withSelection("_id = ?", new String[]{String.valueOf(id)}).withValue("mime_type", categoryId).build();
                        batch.add(op);
                    }

                    cursor.moveToNext();
                }
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (batch.size() > 0) {
                try {
                    resolver.applyBatch(uri.getAuthority(), batch);
                    resolver.notifyChange(uri, null);
                } catch (Exception e) {
                    ErrorHandler.logException(e);
                }
            }

        }
    }

    /**
     * Deletes image rows in any of the given buckets, using one placeholder per id; three ids give
     * bucket_id in (?,?,?).
     */
    public static void deleteImagesByBucket(String[] ids) {
        ContentResolver resolver = FileManagerApplication.getInstance().getContentResolver();
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String where_ids = "?";

        for(int i = 1; i < ids.length; ++i) {
            where_ids = where_ids + ",?";
        }

        String where = "bucket_id in (" + where_ids + ")";
        resolver.delete(uri, where, ids);
    }

    /**
     * Uses the same placeholder scheme against the Files table, matching exact _data paths.
     */
    public static void deleteFilesByPath(String[] paths) {
        ContentResolver resolver = FileManagerApplication.getInstance().getContentResolver();
        Uri uri = Files.getContentUri("external");
        String where_paths = "?";

        for(int i = 1; i < paths.length; ++i) {
            where_paths = where_paths + ",?";
        }

        String where = "_data in (" + where_paths + ")";
        resolver.delete(uri, where, paths);
    }

    /**
     * Groups image rows by bucket_id and returns one ImageBucket per group, holding the row count
     * and one sample path; the name comes from FileUtils.getParentPath of that path.
     */
    public static List<ImageBucket> listImageBuckets(boolean recycleBin) {
        List<ImageBucket> bucketList = new ArrayList<>();
        String projection[] = new String[]{"_id", "bucket_id", "bucket_display_name", "_display_name", "_data", "count(_id)"};
        // closes the provider's wrapping parenthesis so a GROUP BY can be appended
        String selection = buildBaseSelection(recycleBin) + ") group by bucket_id --(";
        Cursor cursor = FileManagerApplication.getInstance().getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, "");

        while(cursor != null && cursor.moveToNext()) {
            String bucketId = cursor.getString(cursor.getColumnIndex("bucket_id"));
            String path = cursor.getString(cursor.getColumnIndex("_data"));
            // Index 5 is the count(_id) column, the sixth projection entry; it is read by position
            // because its name is an expression.
            int count = cursor.getInt(5);
            ImageBucket bucket = new ImageBucket();
            bucket.path = path;
            bucket.name = FileUtils.getParentPath(path);
            bucket.count = count;
            bucket.bucketId = bucketId;
            bucketList.add(bucket);
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return bucketList;
    }

    /**
     * Collects _data for the images in one bucket, using the same recycle and hidden-name filters,
     * with bucketId bound as an argument; a null cursor yields an empty set.
     */
    public static HashSet<String> getBucketFilePaths(String bucketId, boolean recycleBin) {
        HashSet<String> pathSet = new HashSet<>();
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String selection = buildBaseSelection(recycleBin) + " and bucket_id=?";
        Cursor cursor = FileManagerApplication.getInstance().getContentResolver().query(uri, new String[]{"_data"}, selection, new String[]{bucketId}, (String)null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while(!cursor.isAfterLast()) {
                    pathSet.add(cursor.getString(cursor.getColumnIndex("_data")));
                    cursor.moveToNext();
                }
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return pathSet;
    }

    /**
     * Escapes the two characters that java.util.regex replacement strings treat specially, and
     * turns null into an empty string. Backslashes are doubled before dollars are escaped, so the
     * backslash added for each dollar is not doubled again: a$b\c becomes a\$b\\c.
     */
    public static String escapeReplacement(String path) {
        if (path == null) {
            return "";
        } else {
            path = path.replace("\\", "\\\\");
            path = path.replace("$", "\\$");
            return path;
        }
    }

    /**
     * For the email attachment provider, a URI with at least two path segments maps to a file
     * under that app's database directory, with segment 0 as account and segment 1 as part, so
     * /3/7 yields /data/data/com.android.email/databases/3.db_att/7, which is also logged. Every
     * other URI returns its path component.
     */
    public static String getPathFromUri(Activity context, Uri uri) {
        if ("com.android.email.attachmentprovider".equals(uri.getHost())) {
            List<String> segments = uri.getPathSegments();
            if (segments.size() > 1) {
                String account = (String)segments.get(0);
                String part = (String)segments.get(1);
                String path = "/data/data/com.android.email/databases/" + account + ".db_att" + File.separator + part;
                DebugLog.logError("getPathFromUri", path);
                return path;
            }
        }

        return uri.getPath();
    }
}
