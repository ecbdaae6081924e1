/*
 * Gives a file's name, or "" for a null file.
 */
package com.dorromex.jzfw.util.utilcode;

import java.io.File;

public class FileUtils {

    public static String getFileName(File file) {
        return file == null ? "" : file.getName();
    }
}
