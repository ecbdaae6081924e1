/*
 * Helpers for drawing content behind the status bar. One lays the window under the bar and tints
 * the bar black, one pushes a view down by the bar's height, and one reads that height from system
 * resources.
 */
package com.dorromex.jzfw.util.utilcode;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class BarUtils {

    /**
     * Lays the content under the status bar and tints the bar black at the given alpha (0-255).
     */
    public static void setStatusBarAlpha(Activity activity, int alpha) {
        // setStatusBarColor exists only from Lollipop (API 21), so older devices are left
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag would override the colour set below, so it is cleared first and
        // drawing of the system bar background is enabled.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN lets the layout extend under the status bar. Views that must stay
        // clear of the bar can be pushed down with addMarginTopEqualStatusBarHeight.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Alpha 0 gives a fully clear bar, 255 gives opaque black, and 128 gives roughly
        // half-dark.
        window.setStatusBarColor(Color.argb(alpha, 0, 0, 0));
    }

    /**
     * Adds the status bar height to the view's top margin (its parent must give MarginLayoutParams).
     */
    public static void addMarginTopEqualStatusBarHeight(View view) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Adds to the existing top margin, so calling this twice on one view pushes it down twice.
        params.setMargins(params.leftMargin, params.topMargin + getStatusBarHeight(),
                params.rightMargin, params.bottomMargin);
        view.setLayoutParams(params);
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the system dimension is not found.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
