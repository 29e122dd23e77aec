package com.melsavio.filemanager.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads image sizes and decodes scaled-down bitmaps for thumbnails.
 */
public class ImageSizeReader {

    /**
     * A source that can be opened more than once: once to read the size, once to decode.
     */
    public interface StreamSource {
        InputStream openStream();

        long getSize();
    }

    /**
     * The pixel size of the image in the stream, or null when it is not an image. The stream is
     * closed.
     */
    public static Point getImageSize(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            return new Point(options.outWidth, options.outHeight);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Decodes the source at the smallest power-of-two reduction that still covers width x height.
     * Null for an empty or unreadable source.
     */
    public static Bitmap decodeSource(StreamSource source, int width, int height) {
        if (source == null || source.getSize() <= 0) {
            return null;
        }
        Point size = getImageSize(source.openStream());
        if (size == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (size.x / (options.inSampleSize * 2) >= width && size.y / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        InputStream in = source.openStream();
        if (in == null) {
            return null;
        }
        try {
            return decodeStream(in, options);
        } finally {
            closeQuietly(in);
        }
    }

    public static Bitmap decodeStream(InputStream in, BitmapFactory.Options options) {
        return BitmapFactory.decodeStream(in, null, options);
    }

    /**
     * A frame of the video at path, cut to a size x size square. Null when no frame can be read.
     */
    public static Bitmap decodeFile(String path, int size) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(frame, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    private static void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
