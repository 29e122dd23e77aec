package com.melsavio.filepreview.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Checks and decodes image files for the previewers.
 */
public class FilePreviewChecker {

    /**
     * Longest side of a decoded preview bitmap. Larger images are subsampled by powers of two.
     */
    private static final int MAX_BITMAP_SIZE = 2048;

    /**
     * Decodes the image at path, subsampled so neither side exceeds MAX_BITMAP_SIZE. Returns null
     * when the file cannot be decoded.
     */
    public static Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_BITMAP_SIZE
                || options.outHeight / sampleSize > MAX_BITMAP_SIZE) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * An image is damaged when its header does not give a size.
     */
    public static boolean isDamagedImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth <= 0 || options.outHeight <= 0;
    }

    /**
     * Tells a GIF by its signature ("GIF87a" / "GIF89a"); a file that cannot be read is told by
     * its extension.
     */
    public static boolean isGif(String path) {
        if (path == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] header = new byte[4];
            int read = in.read(header);
            return read == 4 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8';
        } catch (IOException e) {
            return path.toLowerCase().endsWith(".gif");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
