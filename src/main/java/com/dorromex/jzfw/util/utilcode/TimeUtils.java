/*
 * Formats the current moment with the caller's DateFormat.
 */
package com.dorromex.jzfw.util.utilcode;

import java.text.DateFormat;
import java.util.Date;

public class TimeUtils {

    public static String getNowString(DateFormat format) {
        return format.format(new Date());
    }
}
