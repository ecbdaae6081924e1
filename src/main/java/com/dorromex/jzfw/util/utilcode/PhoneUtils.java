/*
 * Opens the phone dialer from any code, using the application context.
 */
package com.dorromex.jzfw.util.utilcode;

import android.content.Intent;
import android.net.Uri;

import com.dorromex.jzfw.MyApplication;

public class PhoneUtils {

    /**
     * Opens the dialer with the number filled in.
     */
    public static void dial(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        // Starting an activity from a non-Activity context requires NEW_TASK. ACTION_DIAL only
        // fills in the number and needs no call permission.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(intent);
    }
}
