/*
 * Wraps a second private preferences file, separate from the one PreferencesUtils uses. Each
 * getSPInstance call makes a new wrapper over the same file, so instances share their data.
 */
package com.dorromex.jzfw.util.utilcode;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorromex.jzfw.MyApplication;

/**
 * String store for the token and the located province/city/area; a missing key reads "".
 */
public class SharedPreferencesUtil {

    private static final String NAME = "jzfw_sp";

    private final SharedPreferences sp;

    private SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getSPInstance(Context context) {
        return new SharedPreferencesUtil(context != null ? context : MyApplication.getInstance());
    }

    public String getSP(String key) {
        return sp.getString(key, "");
    }

    public void putSP(String key, String value) {
        // apply() writes to disk in the background, but a getSP right after already sees the
        // value.
        sp.edit().putString(key, value).apply();
    }
}
