/*
 * Supplies thumbnail bitmaps for file paths through three tiers: an in-memory LruCache, a
 * DiskLruCache opened on a background task, and decoding through ImageSizeReader when both miss.
 * display puts a placeholder AsyncDrawable holding a ThumbnailTask on the ImageView; the task
 * reads disk or decodes off the main thread, writes new results to disk, and on the main thread
 * fills the memory cache and the view. Disk reads and writes are serialized on diskLock, and reads
 * wait on it until the open attempt has finished. displayAlbum draws item thumbnails into a
 * two-column album bitmap with RxJava and caches it under a caller-given key.
 */
package com.melsavio.filemanager.thumbnail;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filepreview.utils.PageScaler;

import rx.functions.Func1;
import rx.Subscriber;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class ThumbnailCache {
    private static ThumbnailCache instance = null;
    private static Object instanceLock = new Object();
    /**
     * Guards diskCache and initializing, and is the monitor that disk readers wait on until the
     * cache has been opened.
     */
    private final Object diskLock = new Object();
    private LruCache<String, Bitmap> memoryCache = null;
    private DiskLruCache diskCache = null;
    private boolean initializing = true;

    private Context context;

    /**
     * This field is not read by displayAlbum, which keeps its own local counter.
     */
    private int tileIndex = 0;

    /**
     * Double-checked lazy creation; the Context passed on the first call is the one kept for
     * resources and the version code.
     */
    public static ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new ThumbnailCache(context);
                }
            }
        }
        return instance;
    }

    private ThumbnailCache(Context context) {
        this.context = context;

        // maxMemory is converted to kilobytes because sizeOf reports kilobytes, e.g. a 256 MB heap
        // gives 262144 KB and a 32768 KB cache; a 100x100 ARGB_8888 bitmap (40000 bytes) counts as
        // 39.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return sizeOfBitmap(key, bitmap);
            }

            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };

        File file = getDirectory(context, "thumbnails");
        if (file != null) {
            new AsyncTask<File, Void, Void>() {
                @Override
                protected Void doInBackground(File... params) {
                    synchronized (diskLock) {
                        File file = params[0];
                        try {
                            // One value per entry (index 0), a 10 MB limit, and the app version
                            // code, so entries written by another app version are discarded on
                            // open.
                            diskCache = DiskLruCache.open(file, getVersionCode(context), 1, 10 * 1024 * 1024);
                        } catch (IOException e) {
                        } finally {
                            // Set in finally so waiting readers are released even when open fails;
                            // diskCache then stays null and every disk read returns null.
                            initializing = false;
                            diskLock.notifyAll();
                        }
                        return null;
                    }
                }
            }.execute(file);
        }
    }

    public static File getDirectory(Context context, String subfolder) {
        String cachePath = FileUtils.getCacheDirPath(context);
        return new File(cachePath + File.separator + subfolder);
    }


    /**
     * Returns the suffix from the last dot, keeping the dot and the case, e.g. "photo.JPG" gives
     * ".JPG"; empty, null or dotless names give null.
     */
    public static String getExtension(String filename) {
        if ((!TextUtils.isEmpty(filename))) {
            int index = filename.lastIndexOf(".");
            if (index >= 0) {
                return filename.substring(index);
            }
        }

        return null;
    }

    /**
     * A memory hit is shown at once; otherwise the placeholder drawable carries the task so a
     * later call on the same (possibly recycled) view can find and cancel or reuse it.
     */
    public void display(Context context, String path, ImageView iv, Bitmap loadingBmp) {
        Bitmap bitmap = getFromMemory(path);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else if (needsLoad(path, iv)) {
            ThumbnailTask task = new ThumbnailTask(path, iv);
            iv.setImageDrawable(new AsyncDrawable(context.getResources(), loadingBmp, task));
            task.executeOnExecutor(FileManagerApplication.workerExecutor);
        }
    }

    /**
     * The placeholder bitmap is decoded once and kept in the memory cache under the decimal string
     * of the resource id, sharing the LRU budget with thumbnails.
     */
    public void displayResource(Context context, String path, ImageView iv, int resId) {

        Bitmap loadingBmp = getFromMemory(String.valueOf(resId));
        if (loadingBmp == null) {
            loadingBmp = BitmapFactory.decodeResource(context.getResources(), resId);
            putToMemory(String.valueOf(resId), loadingBmp);
        }
        display(context, path, iv, loadingBmp);
    }

    /**
     * Synchronous lookup of memory, then disk (which may block until the disk cache is open), then
     * decoding at the grid thumbnail size; a fresh decode is written to disk, with write errors
     * ignored.
     */
    public Bitmap loadBitmap(String path) {

        Bitmap bitmap = getFromMemory(path);
        if (bitmap == null) {
            bitmap = getFromDisk(path);
            if (bitmap == null) {
                // Fallback edge length in pixels when no context is held.
                int size = 100;
                if (context != null) {
                    Resources resources = context.getResources();
                    size = resources.getDimensionPixelSize(R.dimen.grid_thumb_size);
                }
                bitmap = ImageSizeReader.decodeSource(new FileDataSource(path), size, size);
                if (bitmap != null) {
                    try {
                        saveToDisk(path, bitmap);
                    } catch (Exception e) {
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Besides emptying both caches it drops the singleton, so the next getInstance builds a new
     * instance and reopens the disk cache.
     */
    public void close2() {
        clearMemory();
        if (diskCache != null && !diskCache.isClosed()) {
            try {
                diskCache.close();
            } catch (IOException ignored) {
            }
        }
        if (instance != null) {
            instance = null;
        }

    }

    public void clearMemory() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    /**
     * Any exception from the lookup, including a null memoryCache, yields null and so counts as a
     * miss.
     */
    private Bitmap getFromMemory(String key) {
        Bitmap bitmap = null;
        try {
            bitmap = memoryCache.get(key);
        } catch (Exception e) {
        }
        return bitmap;
    }

    private void putToMemory(String key, Bitmap bitmap) {
        if (memoryCache != null) {
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * Returns false only when the view already has a live task for the same path; a task for
     * another path is cancelled so its result cannot land on this view.
     */
    private boolean needsLoad(String path, ImageView imageView) {
        boolean result = true;
        ThumbnailTask task = getTask(imageView);
        if (task != null) {
            if (!task.path.equals(path)) {
                task.cancel(true);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns null when the view has no AsyncDrawable or when its weakly held task has been
     * collected.
     */
    private ThumbnailTask getTask(ImageView imageView) {

        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getTask();
            }
        }
        return null;
    }

    /**
     * Falls back to 1 if the package info cannot be read.
     */
    private int getVersionCode(Context context) {
        int version = 1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Writes only when the disk cache is open and has no entry for the key, so the first bitmap
     * stored for a key is kept.
     */
    public void saveToDisk(String path, Bitmap bitmap) {
        synchronized (diskLock) {

            String key = PageScaler.toKey(path);
            OutputStream outputStream = null;

            try {
                // The snapshot is only an existence check and is closed at once to release its
                // streams.
                DiskLruCache.Snapshot existing = diskCache != null && !diskCache.isClosed() ? diskCache.get(key) : null;
                if (existing != null) {
                    existing.close();
                }
                if (diskCache != null && !diskCache.isClosed() && existing == null) {
                    DiskLruCache.Editor editor = diskCache.edit(key);
                    outputStream = editor.newOutputStream(0);
                    String extension = getExtension(path);
                    // ".jpg" and ".jpeg" in any case are stored as JPEG at quality 80; every other
                    // extension, and null, as PNG.
                    Bitmap.CompressFormat format = !".jpg".equalsIgnoreCase(extension) && !".jpeg".equalsIgnoreCase(extension) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                    bitmap.compress(format, 80, outputStream);
                    editor.commit();
                    diskCache.flush();
                }
            } catch (IOException ignored) {
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Uses the same key derivation as saveToDisk so entries match; an open failure, missing entry
     * or IOException all give null.
     */
    public Bitmap getFromDisk(String path) {
        synchronized (diskLock) {
            // Block until the background task has finished opening the disk cache
            while (initializing) {
                try {
                    diskLock.wait();
                } catch (InterruptedException e) {
                }
            }
            Bitmap result = null;
            if (diskCache != null && !diskCache.isClosed()) {
                InputStream inputStream = null;

                try {
                    String key = PageScaler.toKey(path);
                    DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    if (snapshot != null) {
                        inputStream = snapshot.getInputStream(0);
                        result = ImageSizeReader.decodeStream(inputStream, null);
                    }
                } catch (IOException ignored) {
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
            return result;
        }
    }


    /**
     * Placeholder drawable that links an ImageView to its pending task without keeping the task
     * alive once it has finished.
     */
    class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ThumbnailTask> taskRef;

        public AsyncDrawable(Resources resources, Bitmap bitmap, ThumbnailTask task) {
            super(resources, bitmap);
            taskRef = new WeakReference<ThumbnailTask>(task);
        }

        public ThumbnailTask getTask() {
            return taskRef.get();
        }
    }

    /**
     * Loads one thumbnail off the main thread for a view held weakly, so a discarded view is not
     * kept in memory while decoding.
     */
    class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private final WeakReference<ImageView> viewRef;
        public final String path;
        private final boolean isVideo;

        public ThumbnailTask(String path, ImageView imageView) {
            viewRef = new WeakReference<ImageView>(imageView);
            this.path = path;
            // Video detection reads the tag stored under view_tag_key, whereas the staleness check
            // in showThumbnail compares the view's plain tag with the path.
            String tag = (String) imageView.getTag(R.id.view_tag_key);
            isVideo = tag != null && (tag.equals("VIDEO") || tag.equals("EXTRAVIDEO"));
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadThumbnail(params);
        }

        /**
         * Unlike loadBitmap it skips the memory cache, since display has already missed there.
         */
        protected Bitmap loadThumbnail(Void... params) {
            String path = this.path;
            Bitmap bitmap = getFromDisk(path);
            if (bitmap == null) {
                int size = 100;
                if (context != null) {
                    Resources resources = context.getResources();
                    size = resources.getDimensionPixelSize(R.dimen.grid_thumb_size);
                }
                // Videos go through decodeFile with one size value; other files are decoded from a
                // FileDataSource bounded by size in both directions.
                if (isVideo) {
                    bitmap = ImageSizeReader.decodeFile(path, size);
                } else {
                    bitmap = ImageSizeReader.decodeSource(new FileDataSource(path), size, size);
                }
                if (bitmap != null) {
                    try {
                        saveToDisk(path, bitmap);
                    } catch (Exception e) {
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showThumbnail(bitmap);
        }

        /**
         * The bitmap is cached even for a cancelled task, but is shown only when the view still
         * exists and its tag still equals this path, which stops a recycled row from showing
         * another file.
         */
        protected void showThumbnail(Bitmap bitmap) {
            if (bitmap != null) {
                putToMemory(path, bitmap);
                if (!isCancelled()) {
                    if (viewRef != null) {
                        ImageView imageView = viewRef.get();
                        if (imageView != null && path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }
            }
        }
    }

    /**
     * A cached album is used only if the view's tag already equals key; otherwise the album is
     * rebuilt, even when it is in memory.
     */
    public void displayAlbum(final Context context, final ImageView imageView, final List<String> items, final String key) {

        // tileIndex counts the tiles of this album only.
        final int[] tileIndex = {0};
        Bitmap bitmap = getFromMemory(key);
        if (bitmap != null && imageView.getTag() != null && imageView.getTag().equals(key)) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The album is a square whose side is album_icon_size, truncated to whole pixels.
            final Bitmap album = Bitmap.createBitmap((int) this.context.getResources().getDimension(R.dimen.album_icon_size), (int) this.context.getResources().getDimension(R.dimen.album_icon_size), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(album);

            // Draw the item thumbnails into a 2-column grid on the album bitmap
            rx.Observable.from(items)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .map(new Func1<String, Bitmap>() {
                        @Override
                        public Bitmap call(String path) {
                            // Runs on an io thread and uses the blocking loadBitmap; files that
                            // fail to load become null and are skipped below.
                            final Bitmap bitmap = ThumbnailCache.getInstance(context).loadBitmap(path);
                            return bitmap == null ? null : createIcon(context, bitmap);
                        }
                    })
                    .map(new Func1<Bitmap, Void>() {
                        @Override
                        public Void call(Bitmap bitmap) {
                            if (bitmap == null) {
                                return null;
                            }
                            int thumbSize = bitmap.getWidth();
                            // Tile i goes to column i % 2 and row i / 2, e.g. with 60-pixel tiles
                            // the fourth tile (i = 3) lands at (60, 60); skipped items do not
                            // advance the index.
                            canvas.drawBitmap(bitmap, (tileIndex[0] % 2) * thumbSize, thumbSize * (tileIndex[0] / 2), null);
                            tileIndex[0]++;
                            return null;
                        }
                    })
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {
                            // Stored under the caller's key on the main thread once every item has
                            // been drawn; saveToDisk picks PNG or JPEG from the key's extension.
                            putToMemory(key, album);
                            saveToDisk(key, album);
                            // The tag check drops the album if the view has been rebound to
                            // another key meanwhile.
                            if (key.equals(imageView.getTag())) {
                                imageView.setImageBitmap(album);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Void aVoid) {
                        }
                    });
        }
    }

    /**
     * Scales each axis on its own to half the album size, so the aspect ratio is not kept, e.g. a
     * 200x100 source with a 120-pixel album uses scales 0.3 and 0.6 and becomes 60x60.
     */
    public Bitmap createIcon(Context context, Bitmap bitmap) {
        int initialWidth = bitmap.getWidth();
        int initialHeight = bitmap.getHeight();
        // The dimension is cast to int before halving, e.g. 121.5 becomes 121 and then 60.
        int dst_width = (int) context.getResources().getDimension(R.dimen.album_icon_size) / 2;
        int dst_height = (int) context.getResources().getDimension(R.dimen.album_icon_size) / 2;

        float scaleWidth = ((float) dst_width) / initialWidth;
        float scaleHeight = ((float) dst_height) / initialHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bitmap, 0, 0,
                initialWidth, initialHeight, matrix, true);
    }
}
