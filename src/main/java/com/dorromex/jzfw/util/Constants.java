/*
 * Computes the absolute path of an images folder in the app cache once, when the class first
 * loads.
 */
package com.dorromex.jzfw.util;

import java.io.File;

import com.dorromex.jzfw.MyApplication;

public class Constants {

    /**
     * Directory for compressed / cropped pictures (callers mkdirs() it).
     */
    public static final String IMAGE_PATH = imagePath();

    private static String imagePath() {
        File base = MyApplication.getInstance().getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache is used instead.
        if (base == null) {
            base = MyApplication.getInstance().getCacheDir();
        }
        return new File(base, "images").getAbsolutePath();
    }
}
