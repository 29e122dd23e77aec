/*
 * Cuts horizontal strip images into one bitmap per character and joins those bitmaps side by side
 * to draw a text as an image. A shared instance holds three decoded strips.
 * setPhoneStorageResource loads one and loadNumberBitmaps loads the other two, and each must run
 * before splitDigitBitmaps is called with the matching tag. renderText then looks up each
 * character in the map from splitDigitBitmaps. It grows a result bitmap through appendBitmap,
 * which puts a fixed gap between glyphs.
 */
package com.melsavio.phone.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.lenovo.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class NumberBitmapRenderer {

    // Singleton
    private static NumberBitmapRenderer instance = null;

    /**
     * Each of these arrays lists the glyphs of one strip from left to right, so index i names
     * slice i in splitDigitBitmaps.
     */
    public static final Character[] phoneStorageChars = new Character[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0','T','G','B','M'};

    public static final Character[] dirChars = new Character[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9','G','B','M','/'};

    public static final Character[] categoryChars = new Character[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    private Bitmap phoneStorageBitmap;

    private Bitmap dirBitmap;

    private Bitmap categoryBitmap;

    private NumberBitmapRenderer() {
        // No public constructor
    }

    public static NumberBitmapRenderer getInstance() {
        if (instance == null) {
            // Check for instance again to prevent to create more than one instance
            // in a multithreaded environment
            synchronized (NumberBitmapRenderer.class) {
                if (instance == null) {
                    instance = new NumberBitmapRenderer();
                }
            }
        }
        return instance;
    }

    public void setPhoneStorageResource(Context context, int drawableId) {
        this.phoneStorageBitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
    }

    public Map<Character, Bitmap> splitDigitBitmaps(int digitCount, String tag) {
        Bitmap bmp = null;
        Character[] numberChars = null;
        // LinkedHashMap keeps the entries in the strip's left-to-right order.
        Map<Character, Bitmap> resultMap = new LinkedHashMap<>();

        switch (tag){
            case "phone_storage_":
                bmp = this.phoneStorageBitmap;
                numberChars = phoneStorageChars;
                break;
            case "tv_home_dir_":
                bmp = this.dirBitmap;
                numberChars = dirChars;
                break;
            case "tv_home_category_":
                bmp = this.categoryBitmap;
                numberChars = categoryChars;
                break;
        }

        // Slices have equal widths from integer division. With a 145-pixel strip and 14
        // characters, each slice is 10 pixels, slice i starts at x = 10 * i, and the rightmost 5
        // pixels are never used. An unrecognised tag leaves bmp null, so getWidth throws. A
        // digitCount above the array length throws at numberChars[i].
        int charWidth = bmp.getWidth() / digitCount;
        int charHeight = bmp.getHeight();

        for (int i = 0; i < digitCount; i++) {
            resultMap.put(numberChars[i], Bitmap.createBitmap(bmp, i * charWidth, 0, charWidth, charHeight));
        }

        return resultMap;
    }
    public void loadNumberBitmaps(Context context){
        Resources res = context.getResources();
        categoryBitmap = BitmapFactory.decodeResource(res, R.drawable.tv_category_number);
        dirBitmap = BitmapFactory.decodeResource(res, R.drawable.tv_storage_number);

    }
    public Bitmap appendBitmap(Bitmap first, Bitmap second) {
        int newHeight = Math.max(first.getHeight(), second.getHeight());
        Bitmap bmp;
        // A width of 1 marks the 1x1 seed bitmap from renderText, so the first glyph is copied in
        // with no gap before it.
        if (first.getWidth() == 1){
            bmp = Bitmap.createBitmap(second.getWidth(), newHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(second, 0, 0, null);
        }else{
            // The width is the sum of both bitmaps plus the spacing dimension: widths 20 and 10
            // with a 4-pixel space give 34. The height is the taller of the two, and a shorter
            // image is drawn from the top.
            bmp = Bitmap.createBitmap(first.getWidth() + second.getWidth()
                    + ResourceUtils.getDimensionRes(R.dimen.phone_home_dirs_space_dp), newHeight, Bitmap.Config.ARGB_8888);
            // A new blank bitmap fills the gap between the two images.
            Bitmap spaceBmp = Bitmap.createBitmap(ResourceUtils.getDimensionRes(R.dimen.phone_home_dirs_space_dp), newHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(first, 0, 0, null);
            canvas.drawBitmap(spaceBmp, first.getWidth(), 0, null);
            canvas.drawBitmap(second, first.getWidth() + spaceBmp.getWidth(), 0, null);
        }
        return bmp;
    }

    public static Bitmap renderText(String text, Map<Character, Bitmap> digitBitmaps) {
        char[] chars = text.toCharArray();

        Bitmap resultBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        for (char c : chars) {
            // Characters with no glyph in the map are skipped. An empty text, or one with no
            // matching characters, returns the 1x1 seed.
            Bitmap charBmp = digitBitmaps.get(c);
            if (charBmp != null && resultBitmap != null) {
                resultBitmap = getInstance().appendBitmap(resultBitmap,charBmp);
            }
        }

        return resultBitmap;
    }
}
