/*
 * Turns HTML text into styled text through Html.fromHtml, picking the call that fits the device's
 * API level.
 */
package com.dorromex.jzfw.util.utilcode;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

public class EncodeUtils {

    /**
     * Decodes HTML entities (e.g. "&amp;"); null or empty gives "".
     */
    public static CharSequence htmlDecode(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        // From API 24 the flagged overload is used; LEGACY mode keeps the old one-argument
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(input, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(input);
    }
}
