/*
 * Gives the screen size in pixels as a Point. getScreenSize tries the real display metrics, read
 * from Resources through reflection, only when DeviceUtils.isSpecialDevice() is true. When that
 * check is false, or the reflective read gives nothing, it uses the ordinary display metrics.
 */
package com.melsavio.filemanager.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

public class DisplayUtils {
    public static Point getDisplaySize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Null metrics give (0, 0) instead of null, so this method always returns a Point.
        return displayMetrics == null ? new Point(0, 0) :
                new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static Point getRealDisplaySize(Context context){
        Point point = null;
        try {
            Resources res = context.getResources();
            // The method is looked up by name at runtime. Any exception here, including a missing
            // method, leaves point null, and getScreenSize then falls back to getDisplaySize.
            Method method = res.getClass().getMethod("getRealDisplayMetrics");
            DisplayMetrics metrics = (DisplayMetrics) method.invoke(res);
            point = new Point (metrics.widthPixels,metrics.heightPixels);
        } catch (Exception e) {

        }
        return point;
    }

    public static Point getScreenSize(Context context){
        Point point;
        if (DeviceUtils.isSpecialDevice()){
            point = getRealDisplaySize(context);
            if (point != null){
                return point;
            }
        }
        point = getDisplaySize(context);
        return point;
    }
}
