/*
 * Static wrappers over one private SharedPreferences store named by STORE_NAME; each getter reads
 * through getStore, and each setter writes one key with commit and returns whether the write
 * succeeded.
 */
package com.melsavio.filemanager.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The common preference store. PreferenceUtils moves values here from its legacy
 * "PhoenixCommon" store.
 */
public class Preferences {

    private static final String STORE_NAME = "common";

    private static SharedPreferences getStore(Context context) {
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getStore(context).getString(key, defValue);
    }

    public static boolean putString(Context context, String key, String value) {
        // commit writes synchronously, so the calling thread waits for the write, and its result
        // is what callers get back.
        return getStore(context).edit().putString(key, value).commit();
    }

    /**
     * Empty when the key is absent (the callers iterate it as it comes). The returned set is a copy
     * that the caller may change.
     */
    public static Set<String> getStringSet(Context context, String key) {
        // The empty default only covers an absent key; copying keeps the caller's edits away from
        // the set instance held by the store.
        return new HashSet<>(getStore(context).getStringSet(key, new HashSet<String>()));
    }

    public static boolean putStringSet(Context context, String key, Set<String> set) {
        // A null set is passed on as null, which the editor treats like removing the key;
        // otherwise a copy is stored, so later changes to the caller's set are not written.
        return getStore(context).edit().putStringSet(key, set == null ? null : new HashSet<>(set)).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getStore(context).getInt(key, defValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        return getStore(context).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getStore(context).getBoolean(key, defValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return getStore(context).edit().putBoolean(key, value).commit();
    }

    public static boolean remove(Context context, String key) {
        return getStore(context).edit().remove(key).commit();
    }
}
