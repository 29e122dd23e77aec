/*
 * Loads the keys of the tv_device_blacklist raw properties resource into the static blacklist
 * field, once per process; the method is synchronized, so concurrent callers wait for a single
 * load.
 */
package com.melsavio.television.util;

import android.content.Context;
import android.util.Log;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.lenovo.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class DeviceBlacklistLoader {
    public final static String TAG = DeviceBlacklistLoader.class.getName();
    public static List<String> blacklist;

    public static synchronized void loadBlacklist() {
        Context context = FileManagerApplication.getInstance().getApplicationContext();

        // Returns at once when the list is already set; if loading fails before the list is
        // created, it stays null and the next call tries again.
        if (blacklist == null) {
            try {
                Properties properties = new Properties();
                InputStream in = context.getResources().openRawResource(R.raw.tv_device_blacklist);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
                // Only the property keys are kept and values are ignored; their order follows the
                // Properties key enumeration, not the file.
                blacklist = new ArrayList<String>(properties.size());
                Enumeration<Object> deviceList = properties.keys();
                while (deviceList.hasMoreElements()) {
                    try {
                        String device = (String) deviceList.nextElement();
                        blacklist.add(device);
                    } catch (Exception e) {
                        // skip keys that are not strings and continue
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Fail to load mime types raw file.", e);
            }
        }
    }
}
