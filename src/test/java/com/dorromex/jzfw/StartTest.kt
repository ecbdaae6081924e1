/*
 * Launches SplashActivity and grants its permissions; with no token stored, the next screen is
 * LoginActivity.
 */
package com.dorromex.jzfw

import com.dorromex.jzfw.ui.login.LoginActivity
import com.dorromex.jzfw.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun splashWithPermissionsAndNoTokenReachesLogin() {
        val splash = AppHost.launch(SplashActivity::class.java)
        AppHost.answerPermissions(splash, true)
        assertEquals(LoginActivity::class.java, AppHost.next()!!.javaClass)
    }
}
