/*
 * Wraps two preference stores: a common store reached through Preferences and a legacy
 * SharedPreferences file named by prefsName. String and string-set values are written to the
 * common store and read from it first. When a value is absent there, the legacy value is copied
 * over and deleted from the legacy file, so each key migrates on its first read. Int, long, float
 * and boolean values use the legacy file alone, with no migration.
 */
package com.melsavio.filemanager.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/*
 * Values are kept in the common store (Preferences) and in the legacy
 * "PhoenixCommon" SharedPreferences. The *Migrated getters move legacy
 * values into the common store.
 */
public class PreferenceUtils {
    public static String prefsName = "PhoenixCommon";

    /**
     * Store a string preference in the common store, removing the legacy copy first.
     *
     * @return true on success
     */
    public static boolean setString(Context context, String key, String value) {
        removeLegacy(context, key);
        return Preferences.putString(context, key, value);
    }

    /**
     * Remove this preference from all preference locations
     */
    public static boolean removeValue(Context context, String key) {
        // Both removals always run; the result is true only when each reports success.
        boolean common = Preferences.remove(context, key);
        boolean legacy = removeLegacy(context, key);
        return common && legacy;
    }

    public static boolean removeLegacy(Context context, String key) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        // commit writes synchronously and returns whether the write succeeded; it commits even
        // when the key was absent.
        return editor.commit();
    }

    /**
     * Returns null when neither store holds the key.
     */
    public static String getString(Context context, String key) {
        return getStringMigrated(context, key, null);
    }

    public static String getStringMigrated(Context context, String key, String defValue) {
        String value = Preferences.getString(context, key, (String) null);
        // A value in the common store wins even if the legacy file still holds the same key.
        if (value != null)  return value;
        value = getPrefString(context, key);
        // Migration happens once. For a key held only in the legacy file as x, this call returns
        // x, copies it to the common store and removes the legacy entry, so the next call returns
        // at the line above. defValue is returned only when both stores lack the key.
        if (value != null) {
            Preferences.putString(context, key, value);
            removeLegacy(context, key);
            return value;
        }
        return defValue;
    }

    public static String getPrefString(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    /**
     * Store a string set preference in the common store, removing the legacy copy first.
     *
     * @return true on success
     */
    public static boolean setStringSet(Context context, String key, Set<String> set) {
        removeLegacy(context, key);
        return Preferences.putStringSet(context, key, set);
    }

    public static Set<String> getStringSetMigrated(Context context, String key) {
        Set<String> set = Preferences.getStringSet(context, key);
        // An empty set in the common store counts as missing, so a non-empty legacy set replaces
        // it.
        if (set != null && !set.isEmpty()) return set;
        Set<String> legacySet = getStringSetFromPrefs(context, key);
        if (legacySet != null && !legacySet.isEmpty()) {
            Preferences.putStringSet(context, key, legacySet);
            removeLegacy(context, key);
            set = legacySet;
        }
        // When neither store has a non-empty set, this is the common store's result as it was
        // fetched.
        return set;
    }

    public static Set<String> getStringSetFromPrefs(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // Defaults to a new empty set, so this never returns null for an absent key.
        return preferences.getStringSet(key, new HashSet<>());
    }

    /**
     * Writes only to the legacy file; getIntOrDefault reads from there too, and getInt uses -1
     * when the key is absent.
     */
    public static boolean setInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getInt(Context context, String key) {
        return getIntOrDefault(context, key, -1);
    }

    public static int getIntOrDefault(Context context, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    public static boolean setLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLongOrDefault(Context context, String key, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    public static boolean setFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static float getFloatOrDefault(Context context, String key, float defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getFloat(key, defaultValue);
    }

    public static boolean setBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * An absent key reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBooleanOrDefault(context, key, false);
    }

    public static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }
}
