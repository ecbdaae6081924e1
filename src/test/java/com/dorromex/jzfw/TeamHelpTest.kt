/*
 * Robolectric tests that open the invite, team, franchisee, operator, help and settings screens
 * from the mine tab and check their toasts, texts and lists together with the state the Backend
 * keeps. signIn runs before each test: it starts a Backend, takes the user with phone 13800000014
 * and gives the app a token for it before any screen opens. fromMine launches MainActivity on the
 * mine tab, taps one entry and returns the activity that tap started. click then idles AppHost so
 * replies land before assertions read the screen. Some setup, such as binding team members, goes
 * straight to the server over OkHttp instead of through the UI.
 */
package com.dorromex.jzfw

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorromex.backend.Backend
import com.dorromex.backend.User
import com.dorromex.jzfw.base.WebViewActivity
import com.dorromex.jzfw.ui.main.MainActivity
import com.dorromex.jzfw.ui.mine.setting.AboutUsActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Invite and team, franchisee and operator, help, settings (feedback, about us, agreement). */
@RunWith(RobolectricTestRunner::class)
class TeamHelpTest {
    private lateinit var backend: Backend
    private lateinit var me: User

    @Before
    fun signIn() {
        backend = Backend.startForApp()
        me = backend.userFor("13800000014")
        // The token goes into MyApplication here, ahead of every launch, so each screen a test
        // opens runs as this user.
        MyApplication.getInstance().setToken(backend.issueToken(me))
    }

    /** Opens the main screen on the mine tab, as the app does after sign-in, and taps one of its entries. */
    private fun fromMine(id: Int): Activity {
        // Extra index 2 selects the mine tab.
        AppHost.launch(MainActivity::class.java, Intent(AppHost.app, MainActivity::class.java).putExtra("index", 2))
            .findViewById<View>(id).performClick()
        // The !! fails the test at once if the tap started no activity.
        return AppHost.next()!!
    }

    /**
     * Idles AppHost after the tap, so work the click posted, such as a server reply and its toast,
     * is done before the caller asserts.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { AppHost.idle() }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Only the most recent toast is read, so each assertion must directly follow the step that
     * shows its message.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun inviteCopiesTheCodeAndBindsASuperior() {
        val boss = backend.userFor("13800000001")
        val invite = fromMine(R.id.rlinvite)
        // The invite screen shows the signed-in user's own code, the same text copy puts on the
        // clipboard.
        assertEquals(me.invite_code, invite.text(R.id.code))
        invite.click(R.id.copy)
        assertEquals("内容已复制到粘贴板", toast())
        // primaryClip!! fails the test if copy put nothing on the clipboard; item 0 holds the
        // copied text.
        val clip = (AppHost.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(me.invite_code, clip.getItemAt(0).text.toString())
        invite.findViewById<EditText>(R.id.codeedit).setText(boss.invite_code)
        invite.click(R.id.add)
        assertEquals("绑定成功", toast())
        // After binding, the superior's nickname replaces the placeholder and the code entry row
        // is hidden.
        assertEquals(boss.user_nick_name, invite.text(R.id.pname))
        assertEquals(View.GONE, invite.findViewById<View>(R.id.rlcode).visibility)
    }

    @Test
    fun aWrongInviteCodeBindsNobody() {
        val invite = fromMine(R.id.rlinvite)
        // The test expects 999999 to match no user's invite code.
        invite.findViewById<EditText>(R.id.codeedit).setText("999999")
        invite.click(R.id.add)
        assertEquals("邀请码错误", toast())
        assertEquals("暂无", invite.text(R.id.pname))
        // me is the backend's own record, so this checks that the server stored no superior, not
        // only the screen.
        assertEquals("", me.parent_user_nick_name)
    }

    @Test
    fun teamListsMembersAndRemovesOne() {
        // Phones 13800000001 to 13800000004, built by appending 1..4 to the prefix.
        val members = (1..4).map { backend.userFor("1380000000$it") }
        // Binds a member straight through api/team/addSuperior with that member's token; execute
        // is synchronous, so the bond exists before the next line, and close frees the response.
        val bind = { member: User, code: String ->
            val form = FormBody.Builder().add("token", backend.issueToken(member)).add("invite_code", code).build()
            OkHttpClient().newCall(Request.Builder().url(backend.baseUrl() + "api/team/addSuperior").post(form).build()).execute().close()
        }
        members.forEach { bind(it, me.invite_code) }
        // Opens the invite screen, taps its subtitle and takes the team screen that tap started.
        val team = fromMine(R.id.rlinvite).apply { click(R.id.subTitle) }.let { AppHost.next()!! }
        val list = team.findViewById<RecyclerView>(R.id.teamlist)
        // Reads only the rows the RecyclerView has laid out; the assertions below expect every
        // member to be among them.
        val names = { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.username).text.toString() } }
        // Taps a row's delete, then the dialog's negative button, which in this dialog confirms
        // the removal, as the success toast below shows.
        val remove = { row: Int ->
            list.getChildAt(row).findViewById<View>(R.id.delete).performClick()
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            AppHost.idle()
        }
        // Four rows, one per member bound above.
        assertEquals(listOf("用户0001", "用户0002", "用户0003", "用户0004"), names())
        bind(members[3], backend.userFor("13800000009").invite_code) // meanwhile the last one joins another team
        // The row is still on screen, but the server now refuses the removal, so only a toast
        // reports it.
        remove(3)
        assertEquals("该用户不是您的团队成员", toast())
        remove(0)
        assertEquals("解除成功", toast())
        // Removing row 0 succeeds, and the list then holds the other three, the refused 用户0004
        // included.
        assertEquals(listOf("用户0002", "用户0003", "用户0004"), names())
        // The removed member's record on the backend no longer names a superior.
        assertEquals("", members[0].parent_user_nick_name)
    }

    @Test
    fun franchiseeAndOperatorShowTheirRulesAndApply() {
        // The expected rule texts come from the backend's seed data, which the screens are
        // expected to show word for word.
        val rules = backend.seed().getJSONObject("rules")
        val join = fromMine(R.id.rljoin)
        assertEquals("加盟商规则", join.text(R.id.tmain))
        assertEquals(rules.getJSONObject("franchisee_rule").getString("detail"), join.text(R.id.t1))
        join.click(R.id.apply)
        assertEquals("申请已提交，请等待审核", toast())
        // A successful application closes the screen.
        assertTrue(join.isFinishing)
        val operator = fromMine(R.id.rloperator)
        assertEquals(rules.getJSONObject("agent_rule").getString("detail"), operator.text(R.id.tv1))
        operator.click(R.id.tv_submit)
        assertEquals("申请已提交，请等待审核", toast())
        assertTrue(operator.isFinishing)
    }

    @Test
    fun helpLoadsPagesAndOpensAQuestion() {
        val rv = fromMine(R.id.tohelp).findViewById<RecyclerView>(R.id.rv)
        // The first page holds 10 questions.
        assertEquals(10, rv.adapter!!.itemCount)
        // The first scroll brings two more; the second asks for a third page that is empty and
        // must leave the count at 12.
        repeat(2) { rv.scrollBy(0, 10000); AppHost.idle() } // the second page, then an empty third
        assertEquals(12, rv.adapter!!.itemCount)
        // Position 11 is the twelfth question, which the test expects to open question id 12 in a
        // WebViewActivity.
        rv.findViewHolderForAdapterPosition(11)!!.itemView.performClick()
        val page = AppHost.next() as WebViewActivity
        val url = shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl
        assertEquals(backend.baseUrl() + "Home/Index/question/id/12", url)
        // Fetches the page from the backend over HTTP to check that the URL serves that question's
        // text, not only that it was loaded.
        assertTrue(URL(url).readText().contains("如何联系客服？"))
    }

    @Test
    fun feedbackSendsTheChosenTypeTextAndUploadedPictures() {
        // Settings, then its first row, opens the feedback screen.
        val feedback = fromMine(R.id.setting).apply { click(R.id.rlone) }.let { AppHost.next()!! }
        val types = feedback.findViewById<RecyclerView>(R.id.typelist)
        val chips = (0 until types.childCount).map { types.getChildAt(it).findViewById<TextView>(R.id.name) }
        assertEquals(listOf("功能建议", "程序错误", "其他"), chips.map { it.text.toString() })
        // The first type starts selected, which shows as white text.
        assertEquals(Color.WHITE, chips[0].currentTextColor)
        chips[1].performClick()
        feedback.findViewById<EditText>(R.id.ftitle).setText("闪退")
        feedback.findViewById<EditText>(R.id.fcontent).setText("打开订单时闪退")
        // The first cell of the upload grid opens the picker; its intent is what
        // nextStartedActivity returns below.
        feedback.findViewById<RecyclerView>(R.id.uploadlist).getChildAt(0).performClick()
        // Two temp files of one byte each, 1 and 2, so each upload can be matched back to its file
        // by content.
        val files = (1..2).map { n -> File.createTempFile("pic", ".jpg").apply { writeBytes(byteArrayOf(n.toByte())) } }
        // Hands the picker's RESULT_OK back to the feedback screen, carrying both files as
        // LocalMedia through PictureSelector.putIntentResult.
        shadowOf(feedback).receiveResult(shadowOf(AppHost.app).nextStartedActivity, Activity.RESULT_OK,
            PictureSelector.putIntentResult(files.map { f -> LocalMedia().apply { path = f.path } }))
        AppHost.idle()
        feedback.click(R.id.submit)
        assertEquals("反馈成功", toast())
        assertTrue(feedback.isFinishing)
        // The submitted image list is found in the log under tag --: the last message naming
        // android_images with a comma, split into one entry per picture.
        val sent = ShadowLog.getLogsForTag("--").last { "android_images" in it.msg && "," in it.msg }.msg.split(",")
        assertEquals(2, sent.size)
        // Entries pair with files in pick order; substringAfter(".example/") strips whatever
        // precedes the object key, any log prefix on the first entry included, before the stored
        // bytes are compared.
        files.zip(sent).forEach { (f, url) -> assertArrayEquals(f.readBytes(), backend.`object`(url.substringAfter(".example/"))) }
    }

    @Test
    fun feedbackSendsOnlyThePicturesOfTheLastPick() {
        // Picks twice, two files and then one, and expects only the second pick to be sent.
        val feedback = fromMine(R.id.setting).apply { click(R.id.rlone) }.let { AppHost.next()!! }
        feedback.findViewById<EditText>(R.id.fcontent).setText("换了图片")
        val files = (1..2).map { n -> File.createTempFile("pic", ".jpg").apply { writeBytes(byteArrayOf(n.toByte())) } }
        for (picked in listOf(files, files.take(1))) {
            val grid = feedback.findViewById<RecyclerView>(R.id.uploadlist)
            Thread.sleep(900) // the picker ignores a tap within 800 ms of the last
            // Taps the last cell of the grid in both rounds, after the first round's pictures take
            // the cells before it.
            grid.getChildAt(grid.childCount - 1).performClick()
            shadowOf(feedback).receiveResult(shadowOf(AppHost.app).nextStartedActivity, Activity.RESULT_OK,
                PictureSelector.putIntentResult(picked.map { f -> LocalMedia().apply { path = f.path } }))
            AppHost.idle()
        }
        // Counting the logs first lets the search below skip messages from the picks and see only
        // what submit logged.
        val logged = ShadowLog.getLogsForTag("--").size
        feedback.click(R.id.submit)
        assertTrue(feedback.isFinishing)
        val sent = ShadowLog.getLogsForTag("--").drop(logged).first { "android_images" in it.msg }.msg
        // Only files[0], the single picture of the last pick, must have been uploaded.
        assertArrayEquals(files[0].readBytes(), backend.`object`(sent.substringAfter(".example/")))
    }

    @Test
    fun settingsOpenAboutUsAndTheAgreement() {
        val settings = fromMine(R.id.setting)
        // About us loads agreement id 5 in its web view.
        settings.click(R.id.rltwo)
        val about = AppHost.next() as AboutUsActivity
        assertEquals(backend.baseUrl() + "Home/Index/agreement/id/5", shadowOf(about.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // The third row opens agreement id 6 in a WebViewActivity, and the page fetched from that
        // URL must carry the legal terms heading.
        settings.click(R.id.rlthree)
        val terms = AppHost.next() as WebViewActivity
        val url = shadowOf(terms.findViewById<WebView>(R.id.webview)).lastLoadedUrl
        assertEquals(backend.baseUrl() + "Home/Index/agreement/id/6", url)
        assertTrue(URL(url).readText().contains("法律条款"))
    }
}
