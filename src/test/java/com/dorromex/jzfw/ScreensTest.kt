/*
 * Launches every activity that the app's package info lists under com.dorromex.jzfw., each with
 * one shared intent. It fails with a list of each screen that throws or has no content view. A
 * screen that throws is printed with its first twelve frames, and the check goes on to the next
 * one.
 */
package com.dorromex.jzfw

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.dorromex.backend.Backend
import com.dorromex.jzfw.ui.home.post.PostResultBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /** Every screen of the app comes up with its layout, each as the system would start it. */
    @Test
    fun everyScreenInflatesItsLayout() {
        Backend.startForApp()
        val activities = AppHost.app.packageManager
            .getPackageInfo(AppHost.app.packageName, PackageManager.GET_ACTIVITIES).activities!!
            .map { it.name }.filter { it.startsWith("com.dorromex.jzfw.") }
        val failed = activities.filter { name ->
            try {
                val cls = Class.forName(name).asSubclass(Activity::class.java)
                // One intent carries every extra the screens read, so each finds the values it
                // needs; a screen ignores the extras it does not read.
                val intent = Intent(AppHost.app, cls).putExtra("type", "个人认证").putExtra("url", "about:blank")
                    .putExtra("order_no", "1").putExtra("id", "1").putExtra("stitle", "保洁").putExtra("shint", "元").putExtra("bean", PostResultBean())
                val activity = AppHost.launch(cls, intent)
                activity.window.decorView.findViewById<android.view.View>(android.R.id.content) == null
            } catch (e: Throwable) {
                println("$name: $e"); e.stackTrace.take(12).forEach { println("    at $it") }; true
            }
        }
        // Comparing with an empty list puts the failing names in the assertion message.
        assertEquals(emptyList<String>(), failed)
    }
}
