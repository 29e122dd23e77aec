package com.melsavio.filemanager.util;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own.
 */
public class ContextHelper {

    private static Context appContext;

    /**
     * Keeps the application context of the given context; later calls replace it.
     */
    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
