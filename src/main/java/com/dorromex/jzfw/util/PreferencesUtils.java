/*
 * Reads and writes booleans and strings in one private preferences file, which is looked up by
 * name on every call. A null context falls back to the application instance, so callers without a
 * context can still use it.
 */
package com.dorromex.jzfw.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorromex.jzfw.MyApplication;

/**
 * Static access to the app's preferences file.
 */
public class PreferencesUtils {

    private static final String NAME = "jzfw_preferences";

    private static SharedPreferences prefs(Context context) {
        Context c = context != null ? context : MyApplication.getInstance();
        return c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key gives null here, while SharedPreferencesUtil gives "" for its own file.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
