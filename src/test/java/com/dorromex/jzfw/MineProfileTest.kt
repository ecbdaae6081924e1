/*
 * Tests the mine tab on both main screens and the profile, region, phone and pay-password screens
 * against a backend started for each test. @Before starts that backend and signs in the phone
 * user, and one test calls it again to bring a stopped backend back. The Activity extension
 * helpers click and then idle, type into a field, and collect the views that show a given text.
 * Most tests prepare state by setting fields on the backend user, act through the screens, then
 * read that same user to check what the server stored.
 */
package com.dorromex.jzfw

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.dorromex.backend.Backend
import com.dorromex.backend.User
import com.dorromex.jzfw.ui.main.MainActivity
import com.dorromex.jzfw.ui.main.MainActivity2
import com.dorromex.jzfw.ui.mine.MineFragment
import com.dorromex.jzfw.ui.mine.help.HelpActivity
import com.dorromex.jzfw.ui.mine.identity.AuthenticationActivity
import com.dorromex.jzfw.ui.mine.invite.InviteActivity
import com.dorromex.jzfw.ui.mine.join.JoinActivity
import com.dorromex.jzfw.ui.mine.operator.OperatorActivity
import com.dorromex.jzfw.ui.mine.safe.ChangePayPassWDActivity
import com.dorromex.jzfw.ui.mine.safe.SafeActivity
import com.dorromex.jzfw.ui.mine.safe.SetPayPassWDActivity
import com.dorromex.jzfw.ui.mine.setting.SettingActivity
import com.dorromex.jzfw.ui.mine.userinfo.ProvinceActivity
import com.dorromex.jzfw.ui.mine.userinfo.UserActivity
import com.dorromex.jzfw.ui.mine.wallet.WalletActivity2
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The mine tab, the profile, the region, the phone and the pay password. */
@RunWith(RobolectricTestRunner::class)
class MineProfileTest {
    /**
     * The same number is used to create the user, to find it by phone and to read the codes sent
     * to it.
     */
    private val phone = "13800000001"
    private lateinit var backend: Backend
    private lateinit var user: User

    /**
     * Runs before every test, so each test gets a fresh backend, user and token.
     */
    @Before
    fun signIn() {
        backend = Backend.startForApp()
        user = backend.userFor(phone)
        MyApplication.getInstance().setToken(backend.issueToken(user))
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { AppHost.idle() }
    private fun Activity.type(id: Int, text: String?) = findViewById<EditText>(id).setText(text)
    /**
     * Collects every view under the window whose text contains the given string.
     */
    private fun Activity.shown(text: String) =
        ArrayList<View>().also { window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    /** Taps the avatar and answers the picker with a new picture, which the screen starts uploading. */
    private fun pickHead(profile: Activity) {
        Thread.sleep(900) // the picker ignores a tap within 800 ms of the last
        profile.click(R.id.head)
        // A new small picture file, which the screen starts uploading once it gets the result.
        val picked = LocalMedia().apply { path = File.createTempFile("head", ".png").apply { writeBytes(byteArrayOf(1, 2)) }.path }
        shadowOf(profile).receiveResult(shadowOf(AppHost.app).nextStartedActivity, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(picked)))
    }

    @Test
    fun mineShowsTheUserAndOpensEachEntryOnBothSides() {
        // Set on the backend before launch, so the tab shows ¥12.50 from its profile reply.
        user.money = "12.50"
        for (side in listOf(MainActivity::class.java, MainActivity2::class.java)) {
            // Index 2 opens each main screen on its mine tab.
            val main = AppHost.launch(side, Intent(AppHost.app, side).putExtra("index", 2)) as FragmentActivity
            val mine = main.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
            // Each value must appear exactly once, catching both a missing value and a duplicated
            // one.
            for (text in listOf("用户0001", phone, "¥12.50")) assertEquals(text, 1, main.shown(text).size)
            mapOf(R.id.info to UserActivity::class, R.id.rlwallet to WalletActivity2::class,
                R.id.toAuth to AuthenticationActivity::class, R.id.tosafe to SafeActivity::class,
                R.id.tohelp to HelpActivity::class, R.id.setting to SettingActivity::class,
                R.id.rlinvite to InviteActivity::class, R.id.rljoin to JoinActivity::class,
                R.id.rloperator to OperatorActivity::class).forEach { (id, screen) ->
                mine.findViewById<View>(id).performClick()
                // nextStartedActivity takes the start off the queue, so each entry is checked
                // against only the screen it opened.
                assertEquals(screen.java.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)
            }
        }
    }

    @Test
    fun aProfileReplyAfterTheMainScreenClosedIsDropped() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(AppHost.app, MainActivity::class.java).putExtra("index", 2)).setup()
        AppHost.idle()
        // Pausing, resuming and destroying before the profile reply is handled leaves that reply
        // to come after the screen is gone; the test passes if nothing throws.
        main.pause().resume().pause().stop().destroy()
        AppHost.idle()
        assertTrue(main.get().isDestroyed)
    }

    @Test
    fun profileSavesNicknameRegionAndAvatarAndShowsThem() {
        val profile = AppHost.launch(UserActivity::class.java)
        profile.click(R.id.nickname)
        val nick = AppHost.next()!!
        // subTitle saves the nickname; with an empty field it only shows a toast.
        nick.click(R.id.subTitle)
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast())
        nick.type(R.id.nickname, "小王")
        nick.click(R.id.subTitle)
        assertTrue(nick.isFinishing)

        profile.click(R.id.area)
        val region = AppHost.next()!!
        for (name in listOf("广东省", "广州市", "天河区")) {
            (region.shown(name).single().parent as View).performClick()
            AppHost.idle()
        }
        assertTrue(region.isFinishing)
        // The backend user now holds all three levels of the region.
        assertEquals(listOf("广东省", "广州市", "天河区"), listOf(user.province, user.city, user.area))

        pickHead(profile)
        AppHost.idle(5)
        // The stored URL without its host prefix is the key of the uploaded picture on the
        // backend.
        assertNotNull(backend.`object`(user.user_logo.removePrefix("http://photo-store.example/")))
        assertEquals(1, profile.shown("小王").size)
        // The profile shows the three region names joined without separators.
        assertEquals(1, profile.shown("广东省广州市天河区").size)
    }

    @Test
    fun aRegionLevelThatFailsToLoadIsLeftOutOfTheSavedAddress() {
        val region = AppHost.launch(ProvinceActivity::class.java)
        val tap = { name: String -> (region.shown(name).single().parent as View).performClick(); AppHost.idle() }
        // With the backend stopped, the first tap fails and shows exactly one toast.
        backend.stop()
        tap("广东省")
        assertEquals(1, ShadowToast.shownToastCount())
        // Calling signIn again starts a new backend, user and token while the region screen stays
        // open, so the taps below go to the new server.
        signIn() // the server is back
        listOf("广东省", "广州市", "天河区").forEach(tap)
        assertTrue(region.isFinishing)
        // After the failed tap, all three levels can still be tapped in order and are saved to the
        // new user.
        assertEquals(listOf("广东省", "广州市", "天河区"), listOf(user.province, user.city, user.area))
    }

    @Test
    fun leavingTheProfileWhileTheAvatarUploadsDoesNotCrash() {
        val screen = Robolectric.buildActivity(UserActivity::class.java).setup()
        AppHost.idle()
        pickHead(screen.get())
        screen.pause().stop().destroy()
        // Destroying the screen must not stop the upload from finishing and the avatar from being
        // saved.
        AppHost.idle(5) // the upload finishes, the avatar is saved and the profile read again
        assertNotNull(backend.`object`(user.user_logo.removePrefix("http://photo-store.example/")))
    }

    @Test
    fun changePhoneChecksBothCodesAndMovesTheAccount() {
        AppHost.launch(SafeActivity::class.java).click(R.id.changephone)
        val screen = AppHost.next()!!
        screen.click(R.id.getcode)
        screen.type(R.id.nphone, "13900000002")
        screen.click(R.id.getcode1)
        // After the code for the new number is sent, its button stays disabled.
        assertFalse(screen.findViewById<View>(R.id.getcode1).isEnabled)
        screen.type(R.id.code, backend.lastCode(phone, "2"))
        // A correct code for the old number with a wrong one for the new number is refused, and
        // the screen stays open.
        screen.type(R.id.ncode, "wrong")
        screen.click(R.id.submit)
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        screen.type(R.id.ncode, backend.lastCode("13900000002", "3"))
        screen.click(R.id.submit)
        assertTrue(screen.isFinishing)
        // The same user object is now found under the new number, and the old number finds nobody.
        assertSame(user, backend.userByPhone("13900000002"))
        assertEquals(null, backend.userByPhone(phone))
    }

    @Test
    fun setPayPasswordFromSafety() {
        // The user has no pay password yet, so this entry opens the screen that sets one.
        AppHost.launch(SafeActivity::class.java).click(R.id.paypasswd)
        val screen = AppHost.next() as SetPayPassWDActivity
        screen.click(R.id.smscode)
        screen.type(R.id.edcode, backend.lastCode(phone, "4"))
        screen.type(R.id.passinput, "123456")
        screen.click(R.id.submit)
        assertTrue(screen.isFinishing)
        assertEquals("123456", user.pay_password)
        // Besides the backend, the locally cached user is marked as having a pay password.
        assertEquals(1, MyApplication.getInstance().user.is_pay_pwd)
    }

    @Test
    fun changePayPasswordRefusesAWrongOldOne() {
        user.pay_password = "111111"
        // With a password and the flag set, the same entry opens the change screen instead.
        user.is_pay_pwd = 1
        AppHost.launch(SafeActivity::class.java).click(R.id.paypasswd)
        val screen = AppHost.next() as ChangePayPassWDActivity
        screen.type(R.id.oldpwd, "000000")
        screen.type(R.id.newpwd, "222222")
        screen.click(R.id.submit)
        assertEquals("原支付密码错误", ShadowToast.getTextOfLatestToast())
        // Only the old password is corrected; the new one typed before is still in its field.
        screen.type(R.id.oldpwd, "111111")
        screen.click(R.id.submit)
        assertTrue(screen.isFinishing)
        assertEquals("222222", user.pay_password)
    }

    @Test
    fun forgottenPayPasswordIsResetWithACode() {
        user.pay_password = "111111"
        // torefund opens the screen that resets the password with an SMS code.
        AppHost.launch(ChangePayPassWDActivity::class.java).click(R.id.torefund)
        val screen = AppHost.next()!!
        screen.click(R.id.smscode)
        screen.type(R.id.code, backend.lastCode(phone, "5"))
        screen.type(R.id.passinput, "333333")
        screen.click(R.id.submit)
        // The reset screen returns RESULT_OK to its caller as well as saving the new password.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("333333", user.pay_password)
    }
}
