/*
 * Shows toasts through the application context, so callers need no Activity.
 */
package com.dorromex.jzfw.util.utilcode;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorromex.jzfw.MyApplication;

public class ToastUtils {

    /**
     * Shows a short toast on the main thread; callable from any thread.
     */
    public static void showShort(final CharSequence text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
            }
        };
        // On the main thread the toast shows at once. Otherwise it is posted to the main looper,
        // because a toast must be shown from a thread with a looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
