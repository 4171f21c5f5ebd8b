/*
 * Typed static getters and setters over one private preferences file, opened from the passed
 * context on every call.
 */
package com.lorvotra.jinghua.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，全部存在同一个 SharedPreferences 文件里。
 */
public class SharedPreferencesUtil {

    private static final String PREFS_NAME = "jinghua_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The overload is chosen by the default's type: a default of 0 reads an int and 0L reads a
     * long, and reading a key stored with another type throws ClassCastException.
     */
    public static boolean getValue(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getValue(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getValue(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static String getValue(Context context, String key, String defValue) {
        // Returns defValue, which may be null, when the key is absent.
        return prefs(context).getString(key, defValue);
    }

    public static void putValue(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // following getValue sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putValue(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * After removal, every getter returns its default for this key.
     */
    public static void removeValue(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
