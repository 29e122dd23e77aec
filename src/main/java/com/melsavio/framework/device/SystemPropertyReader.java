package com.melsavio.framework.device;

import com.common.reflect.ReflectUtils;

/**
 * Reads Android system properties (android.os.SystemProperties is hidden, so it is reached by
 * reflection).
 */
public class SystemPropertyReader {

    private SystemPropertyReader() {
    }

    /** The property's value, or "" when it is not set or cannot be read. */
    public static String getProperty(String key) {
        Object value = ReflectUtils.invokeStaticMethod("android.os.SystemProperties", "get",
                new Class[]{String.class, String.class}, new Object[]{key, ""});
        return value != null ? value.toString() : "";
    }
}
