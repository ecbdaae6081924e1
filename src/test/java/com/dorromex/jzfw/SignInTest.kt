/*
 * Robolectric checks of signing in and choosing a side. Each runs from SplashActivity through the
 * permission answer, the login screen and the identity screen, against a Backend started per check
 * and stopped after it. logIn() asks for a code, reads the one the backend issued and signs in.
 * The chosen side is kept in the forUser preference, which a later start reads to open
 * MainActivity or MainActivity2.
 */
package com.dorromex.jzfw

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import cn.jpush.android.api.JPushInterface
import com.dorromex.backend.Backend
import com.dorromex.jzfw.ui.login.LoginActivity
import com.dorromex.jzfw.ui.login.UIdentityActivity
import com.dorromex.jzfw.ui.main.MainActivity
import com.dorromex.jzfw.ui.main.MainActivity2
import com.dorromex.jzfw.ui.splash.SplashActivity
import com.dorromex.jzfw.util.PreferencesUtils
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val backend = Backend.startForApp()
    private val phone = "13800000001"
    /**
     * A getter, so the application instance is read on each use.
     */
    private val app get() = MyApplication.getInstance()

    @After
    fun stop() = backend.stop()

    /** Clicks a view of the screen and returns the screen the app opens next. */
    private fun click(screen: Activity, id: Int): Activity? {
        screen.findViewById<View>(id).performClick()
        AppHost.idle()
        // The result is nullable; callers add !! where a screen must open.
        return AppHost.next()
    }

    /** From the app's start: splash, permissions, login screen; asks for a code and logs in with [code]. */
    private fun logIn(code: (String) -> String = { it }): Activity {
        val splash = AppHost.launch(SplashActivity::class.java)
        // Granting lets the splash move on; refusing keeps it open with a toast, as checked below.
        AppHost.answerPermissions(splash, true)
        val login = AppHost.next()!!
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        val getCode = login.findViewById<TextView>(R.id.btn_code)
        getCode.performClick()
        // The button is disabled only once the code request succeeded, so this wait proves a code
        // exists before it is read.
        AppHost.idleUntil { !getCode.isEnabled }
        assertFalse(getCode.isEnabled)
        // code maps the issued code to what is typed. The default types it unchanged.
        login.findViewById<EditText>(R.id.et_code).setText(code(backend.lastCode(phone, "1")))
        login.findViewById<View>(R.id.btn_login).performClick()
        // Ends on either outcome: the login screen finishing on success, or a toast other than the
        // code-sent one on failure.
        AppHost.idleUntil { login.isFinishing || ShadowToast.getTextOfLatestToast() != "验证码发送成功" }
        return login
    }

    private fun assertSide(side: Class<*>, screen: Activity?, forUser: Boolean) {
        assertEquals(side, screen!!.javaClass)
        // The default is the opposite of the expected value, so a missing preference fails the
        // check instead of passing it.
        assertEquals(forUser, PreferencesUtils.getBoolean(app, "forUser", !forUser))
    }

    @Test
    fun startWithTokenOpensCustomerSideByDefault() {
        logIn()
        // Takes the identity screen opened by the sign-in, so the next start seen comes from the
        // relaunched splash.
        AppHost.next()
        val splash = AppHost.launch(SplashActivity::class.java)
        AppHost.answerPermissions(splash, true)
        // A stored token skips the login. With no side chosen yet, the customer side opens.
        assertEquals(MainActivity::class.java, AppHost.next()!!.javaClass)
    }

    @Test
    fun startWithPermissionRefusedToastsAndStays() {
        val splash = AppHost.launch(SplashActivity::class.java)
        AppHost.answerPermissions(splash, false)
        assertEquals("请开启相应权限", ShadowToast.getTextOfLatestToast())
        assertNull(AppHost.next())
        assertFalse(splash.isFinishing)
    }

    @Test
    fun signInStoresTheUserAndOpensIdentity() {
        logIn()
        assertEquals(UIdentityActivity::class.java, AppHost.next()!!.javaClass)
        val user = backend.userByToken(app.token)!!
        assertEquals(phone, user.user_phone)
        assertEquals(user.user_id, app.user.user_id)
        assertTrue(PreferencesUtils.getString(app, "userInfo").contains(app.token))
        // The push alias recorded for the device is the user's id.
        assertEquals(user.user_id, JPushInterface.getRecordedAlias())
    }

    @Test
    fun codeRequestWithServerDownSaysSoAndKeepsTheButton() {
        val splash = AppHost.launch(SplashActivity::class.java)
        AppHost.answerPermissions(splash, true)
        val login = AppHost.next()!!
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        backend.stop()
        // The backend is stopped before the tap, so the request fails and the button is never
        // disabled.
        login.findViewById<View>(R.id.btn_code).performClick()
        AppHost.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertNotNull(ShadowToast.getTextOfLatestToast())
        assertNotEquals("验证码发送成功", ShadowToast.getTextOfLatestToast())
        assertTrue(login.findViewById<View>(R.id.btn_code).isEnabled)
    }

    @Test
    fun signInWithWrongCodeShowsServerMsg() {
        // Prefixing "0" turns the issued code into a wrong one.
        val login = logIn { "0$it" }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertNull(AppHost.next())
        assertTrue(app.token.isNullOrEmpty())
        assertFalse(login.isFinishing)
    }

    @Test
    fun chooseCustomerSideTabsAndBackTwice() {
        logIn()
        val main = click(AppHost.next()!!, R.id.tv_customer)!!
        assertSide(MainActivity::class.java, main, true)
        val pager = main.findViewById<ViewPager>(R.id.sp_main)
        main.findViewById<View>(R.id.tab2).performClick()
        // Tapping tab2 selects pager page 2 directly.
        assertEquals(2, pager.currentItem)
        pager.setCurrentItem(1, true)
        // After swiping to page 1, tab1's title takes the highlight color.
        AppHost.idle(1)
        val title = main.findViewById<LinearLayout>(R.id.tab1).getChildAt(1) as TextView
        assertEquals(Color.parseColor("#FFA929"), title.currentTextColor)
        // The first back press only toasts; the second one finishes the screen.
        main.onBackPressed()
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun switchSidesFromHomeAndMine() {
        logIn()
        var screen = click(AppHost.next()!!, R.id.tv_customer)!!
        // iv_change switches sides in both directions, updating forUser each time. iv_switch on
        // the customer side also leads to the provider side.
        screen = click(screen, R.id.iv_change)!!
        assertSide(MainActivity2::class.java, screen, false)
        screen = click(screen, R.id.iv_change)!!
        assertSide(MainActivity::class.java, screen, true)
        assertSide(MainActivity2::class.java, click(screen, R.id.iv_switch), false)
    }

    @Test
    fun restartLandsOnChosenSide() {
        logIn()
        // The provider side, once chosen, is remembered, so a restart goes straight to
        // MainActivity2.
        assertSide(MainActivity2::class.java, click(AppHost.next()!!, R.id.tv_provider), false)
        val splash = AppHost.launch(SplashActivity::class.java)
        AppHost.answerPermissions(splash, true)
        assertEquals(MainActivity2::class.java, AppHost.next()!!.javaClass)
    }

    @Test
    fun signOutFromSettingsShowsLogin() {
        logIn()
        val main = click(AppHost.next()!!, R.id.tv_customer)!!
        val settings = click(main, R.id.setting)!!
        // The tap asks for confirmation. Its positive button signs out, clearing the token and
        // opening the login screen.
        settings.findViewById<View>(R.id.loginout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        assertTrue(app.token.isNullOrEmpty())
        assertEquals(LoginActivity::class.java, AppHost.next()!!.javaClass)
    }
}
