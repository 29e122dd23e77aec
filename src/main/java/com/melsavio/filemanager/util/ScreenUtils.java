/*
 * Keeps screen facts in static fields shared across the app: the short side in pixels, the
 * density, and a layout mode flag. updateScreenMode recomputes all three from getScreenInfo, which
 * reads the real display size through reflection.
 */
package com.melsavio.filemanager.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * Static values that stay at their defaults until updateScreenMode runs.
     */
    public static int shortSide = 0;
    public static float density = 0f;

    /**
     * 当前界面使用的布局模式
     */
    public static int layoutMode = 1;

    /**
     * 更新屏幕模式
     */
    public static void updateScreenMode(Context ctx) {

        DeviceUtils.DeviceInfo deviceInfo = getScreenInfo(ctx);

        density = deviceInfo.density;

        // The short side is the smaller of the width and height, in pixels.
        if (deviceInfo.screenSize.x >= deviceInfo.screenSize.y) {
            shortSide = deviceInfo.screenSize.y;
        } else if (deviceInfo.screenSize.x < deviceInfo.screenSize.y) {
            shortSide = deviceInfo.screenSize.x;
        }

        // Low-density screens get mode 0, unless the short side is over 1000 dp and no plugin is
        // loaded. For example, density 1.0 with a 1200 px short side gives mode 1, and density 1.0
        // with 800 px gives mode 0. Any density above 1.0 gives mode 1.
        if (density <= 1.0f && shortSide / density > 1000f && !DeviceUtils.isPluginLoaded()) {
            layoutMode = 1;
        } else if (density <= 1.0f) {
            layoutMode = 0;
        } else if (density > 1.0f) {
            layoutMode = 1;
        }
    }

    public static DeviceUtils.DeviceInfo getScreenInfo(Context context) {
        DeviceUtils.DeviceInfo deviceInfo = new DeviceUtils.DeviceInfo();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager WM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = WM.getDefaultDisplay();
        Point point = new Point(0, 0);
        // 通过反射获取包含系统装饰在内的实际尺寸
        ReflectUtils.invoke(display, "getRealSize", new Object[]{point});
        // If the reflective getRealSize call fails and leaves the point at zero, the
        // DisplayMetrics width and height are used instead.
        if (point.x == 0) {
            point.x = dm.widthPixels;
            point.y = dm.heightPixels;
        }
        deviceInfo.screenSize = point;
        deviceInfo.density = dm.density;
        deviceInfo.resolution = point.x + " * " + point.y;

        return deviceInfo;
    }

}
