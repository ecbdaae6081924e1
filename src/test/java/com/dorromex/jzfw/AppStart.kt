/*
 * Runs the app end to end under Robolectric against a locally started backend, letting it follow
 * its own screens from the splash screen.
 */
package com.dorromex.jzfw

import android.app.Activity
import com.dorromex.backend.Backend
import com.dorromex.jzfw.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start command (`mvn test -Dtest=AppStart`): the host launches the app and it goes its own way. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        println("backend: " + Backend.startForApp().baseUrl())
        var screen: Activity? = AppHost.launch(SplashActivity::class.java)
        var step = 0
        // Takes at most 10 steps. At each step the screen is saved as a PNG named by step and
        // class, granted every permission it asked for, and replaced by the activity it started.
        // The loop ends early when none was started.
        while (screen != null && step < 10) {
            val name = screen.javaClass.simpleName
            AppHost.snapshot(screen, File("target/screens/${step}-$name.png"))
            println("screen: ${screen.javaClass.name} (target/screens/${step}-$name.png)")
            AppHost.answerPermissions(screen, true)
            screen = AppHost.next()
            step++
        }
    }
}
