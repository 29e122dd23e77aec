/*
 * Loads the keys of the tv_devices raw properties resource into the static deviceList field, once
 * per process; the method is synchronized, so concurrent callers wait for a single load.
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

public class DeviceListLoader {
    public final static String TAG = DeviceListLoader.class.getName();
    public static List<String> deviceList;

    public static synchronized void loadDeviceList() {
        Context context = FileManagerApplication.getInstance().getApplicationContext();

        // A non-null list means the load already ran; a failure before the list is created leaves
        // it null, so a later call retries.
        if (deviceList == null) {
            try {
                Properties properties = new Properties();
                InputStream in = context.getResources().openRawResource(R.raw.tv_devices);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
                // Keys only, values ignored, in the Properties key enumeration order rather than
                // the order in the file.
                deviceList = new ArrayList<String>(properties.size());
                Enumeration<Object> mimeTypes = properties.keys();
                while (mimeTypes.hasMoreElements()) {
                    try {
                        String mimeType = (String) mimeTypes.nextElement();
                        deviceList.add(mimeType);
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
