/*
 * Robolectric checks of the provider's task hall on MainActivity2, the task detail and taking a
 * task, run against a Backend started for the app. task() posts open tasks for the customer, and
 * the provider's token is stored on MyApplication when the class is built. verify() carries the
 * provider through the real-name and skill checks. take() taps and waits for the app's toast
 * answer, while started() pops each recorded start once.
 */
package com.dorromex.jzfw

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.baidu.standin.StandInPlace
import com.dorromex.backend.Backend
import com.dorromex.backend.Identity
import com.dorromex.backend.Tasks
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.home.classify.ClassifyActivity2
import com.dorromex.jzfw.ui.main.MainActivity2
import com.dorromex.jzfw.ui.mine.identity.AuthenticationActivity
import com.dorromex.jzfw.ui.mine.identity.SkillTypesActivity
import com.dorromex.jzfw.ui.service.home.HomeChildFragment
import com.dorromex.jzfw.ui.service.home.HomeFragment
import com.dorromex.jzfw.ui.service.home.home_detail.HomeDetailActivity
import com.dorromex.jzfw.ui.service.order.order_detail.OrderDetailActivity
import com.dorromex.jzfw.util.PreferencesUtils
import com.flyco.tablayout.SlidingTabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The provider's task hall, task detail and taking a task. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp") // tall enough for two task rows
class TaskHallTest {
    /**
     * Initialized in order, backend then both users. Each check gets fresh ones because JUnit
     * builds one instance per check.
     */
    private val backend = Backend.startForApp()
    private val customer = backend.userFor("13900000009")
    /**
     * The provider's token becomes the app's, so the hall loads and takes tasks as this provider.
     */
    private val provider = backend.userFor("13800000009").also { MyApplication.getInstance().setToken(backend.issueToken(it)) }

    private fun click(v: View, id: Int) = v.findViewById<View>(id).performClick().also { AppHost.idle() }
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun started() = shadowOf(AppHost.app).run { AppHost.idleUntil { peekNextStartedActivity() != null }; nextStartedActivity }
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Taps a take button and waits for the app's answer, a toast. */
    private fun take(v: View, id: Int) {
        // Counted before the tap, so a repeated toast text still ends the wait.
        val shown = ShadowToast.shownToastCount()
        v.findViewById<View>(id).performClick()
        AppHost.idleUntil { ShadowToast.shownToastCount() > shown }
    }
    private fun positive() = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { AppHost.idle() }

    /** A paid task of this category at the stand-in place, as a customer posts it. */
    private fun task(typeId: String = "3", priceType: String = "1") = Tasks.of(backend).add(customer, mapOf("type_id" to typeId,
        "title" to "擦窗", "demand" to "擦三扇窗", "price_type" to priceType, "task_price" to "80", "region" to "东长安街",
        "address" to "1号楼", "city" to StandInPlace.city(), "latitude" to "39.916", "longitude" to "116.405", "duration" to "3")
    ).apply { state = Tasks.OPEN }

    /** The provider passes the real-name check and, through the skill endpoint and review, a skill. */
    private fun verify(skillTypeId: String) {
        // As the gate check shows, user_type "2" moves the take past the real-name gate.
        provider.user_type = "2"
        // Posts the skill request over HTTP with a newly issued token for the provider. execute
        // runs the call synchronously, and close releases the response.
        OkHttpClient().newCall(Request.Builder().url(backend.baseUrl() + "Api/User/skill_certification").post(FormBody.Builder()
            .add("token", backend.issueToken(provider)).add("type_id", skillTypeId).build()).build()).execute().close()
        // Approves the provider's review; after it, takes of tasks that skill covers go through.
        Identity.review(provider, true, "")
    }

    /** The provider side as the splash opens it; its task hall. */
    private fun hall(located: Boolean = true): HomeFragment {
        // Without the grant the hall has no location and offers the settings in a dialog, as
        // checked below.
        if (located) shadowOf(AppHost.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val hall = AppHost.launch(MainActivity2::class.java).supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        // The tabs and phone come from the server. More than one tab means the categories arrived,
        // and a phone text longer than five characters means the phone has loaded.
        AppHost.idleUntil { hall.requireView().findViewById<SlidingTabLayout>(R.id.ctl).tabCount > 1 && text(hall.requireView(), R.id.tv_mobile).length > 5 }
        return hall
    }

    /**
     * "-1" picks the list of every category, where the paging check finds all eleven tasks.
     */
    private fun list(hall: HomeFragment, classifyId: String = "-1") =
        hall.childFragmentManager.fragments.map { it as HomeChildFragment }.first { it.classify_id == classifyId }

    /**
     * getChildAt counts laid-out rows, so row i must fit on the screen at the current scroll.
     */
    private fun row(list: HomeChildFragment, i: Int): View =
        list.requireView().findViewById<RecyclerView>(R.id.rv).run { AppHost.idleUntil { childCount > i }; getChildAt(i) }

    private fun detail(): HomeDetailActivity {
        click(row(list(hall()), 0), R.id.tv_detail)
        return AppHost.next() as HomeDetailActivity
    }

    @Test
    fun hallHasTheCategoryTabsTheBannerAndThePhone() {
        val hall = hall()
        val v = hall.requireView()
        val tabs = v.findViewById<SlidingTabLayout>(R.id.ctl)
        assertEquals(listOf("全部", "家政保洁", "维修安装"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        // The hall stores the location it got, StandInPlace.latitude(), under latitude.
        assertEquals("${StandInPlace.latitude()}", PreferencesUtils.getString(AppHost.app, "latitude"))
        assertEquals("1/1", text(v, R.id.tv_index))
        assertEquals("服务电话：400-800-1234", text(v, R.id.tv_mobile))
        click(v, R.id.tv_mobile)
        assertEquals("tel:400-800-1234", started().dataString)
        click(v, R.id.tv_xieyi)
        assertEquals(UrlUtils().h5_3, started().getStringExtra("url"))
        // iv0 asks ClassifyActivity2 for a category. The recorded request is launched by hand, and
        // its result is handed back to the hall's activity.
        click(v, R.id.iv0)
        val request = started()
        val pick = AppHost.launch(ClassifyActivity2::class.java, request)
        pick.findViewById<RecyclerView>(R.id.rv).getChildAt(2).performClick()
        shadowOf(hall.requireActivity()).receiveResult(request, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        AppHost.idle()
        // Picking the third category moves the hall's pager to page 2.
        assertEquals(2, v.findViewById<ViewPager>(R.id.svp).currentItem)
    }

    @Test
    fun withoutLocationTheHallOffersTheSettings() {
        hall(located = false)
        // The no-location dialog's positive button opens the system settings.
        positive()
        assertEquals(Settings.ACTION_SETTINGS, started().action)
    }

    @Test
    fun listPagesShowsEmptyRefreshesAndOpensATask() {
        // Listed newest first, so row 0 is the priced ("2") task, which shows tv_unit, and row 1 a
        // fixed-price one, which hides it.
        repeat(10) { task() }
        task(priceType = "2")
        val hall = hall()
        val all = list(hall)
        assertEquals(View.VISIBLE to View.GONE, listOf(0, 1).map { row(all, it).findViewById<View>(R.id.tv_unit).visibility }.let { it[0] to it[1] })
        // Scrolling past the end loads the next page, until all eleven are in.
        all.requireView().findViewById<RecyclerView>(R.id.rv).scrollBy(0, 100000)
        AppHost.idleUntil { all.adapter!!.data.size == 11 }
        assertEquals(11, all.adapter!!.data.size)
        hall.requireView().findViewById<ViewPager>(R.id.svp).currentItem = 2
        val repairs = list(hall, "2")
        // Category "2" has no tasks yet, so its one item is the empty view with no data.
        AppHost.idleUntil { repairs.adapter!!.itemCount == 1 }
        assertEquals(1 to 0, repairs.adapter!!.itemCount to repairs.adapter!!.data.size)
        // A type "5" task lands under category "2" after a refresh. Its title joins its category
        // name to its own title.
        val t = task("5")
        repairs.requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        AppHost.idleUntil { repairs.adapter!!.data.size == 1 }
        assertEquals("家电维修-擦窗", text(row(repairs, 0), R.id.tv_title))
        click(row(repairs, 0), R.id.tv_detail)
        val open = started()
        assertEquals(listOf(HomeDetailActivity::class.java.name, t.id, t.order_no),
            listOf(open.component!!.className, open.getStringExtra("id"), open.getStringExtra("order_no")))
    }

    @Test
    fun detailShowsTheTaskAndOffersTheMapApps() {
        task()
        val detail = detail()
        val v = detail.window.decorView
        assertEquals(listOf("日常保洁-擦窗", "需求内容：擦三扇窗", "80.00", "1/1"), listOf(R.id.tv_title2, R.id.tv_demand, R.id.tv_price, R.id.tv_index).map { text(v, it) })
        // The map is centered on the task's latitude.
        assertEquals(39.916, detail.mBaiduMap.mapStatus.target.latitude, 1e-9)
        assertTrue(text(v, R.id.tv_location).endsWith(StandInPlace.address()))
        // With checkActivities on, starting an intent that nothing resolves throws, so each map
        // choice ends in a toast.
        shadowOf(AppHost.app).checkActivities(true) // no map app is installed here
        click(v, R.id.iv_location)
        listOf(R.id.tv0 to "请安装百度地图", R.id.tv1 to "请安装高德地图").forEach { (app, msg) ->
            ShadowDialog.getLatestDialog().findViewById<View>(app).performClick()
            assertEquals(msg, toast())
        }
    }

    @Test
    fun takingFromTheListMakesTheOrderUnlessAlreadyTaken() {
        // Posted in this order, so other is newer and sits in row 0, mine in row 1.
        val mine = task()
        val other = task()
        verify("1")
        val all = list(hall())
        // The state changes after the list has loaded, so row 0 still offers the take that the
        // backend now refuses.
        other.state = Tasks.TAKEN // taken meanwhile by someone else
        take(row(all, 0), R.id.tv_grap)
        assertEquals("该任务已被接单", toast())
        take(row(all, 1), R.id.tv_grap)
        assertEquals("接单成功", toast())
        val order = started()
        assertEquals(OrderDetailActivity::class.java.name to mine.order_no, order.component!!.className to order.getStringExtra("order_no"))
        // The successful take sets mine to TAKEN with this provider on it.
        assertEquals(Tasks.TAKEN to provider, mine.state to mine.provider)
    }

    @Test
    fun takingNeedsTheRealNameThenTheSkillOfThatCategory() {
        task()
        val all = list(hall())
        // Each gate pairs the toast with the screen the take opens: no real name, then no skill,
        // then a skill that does not cover this task's category.
        val gates = listOf("请进行实名认证" to AuthenticationActivity::class.java, "请进行技能认证" to SkillTypesActivity::class.java,
            "未认证当前服务技能" to SkillTypesActivity::class.java)
        gates.forEachIndexed { i, (msg, screen) ->
            if (i == 1) provider.user_type = "2"
            // The other checks verify skill "1" before a take of a type "3" task succeeds; "2" is
            // not enough.
            if (i == 2) verify("2") // a skill of another category
            take(row(all, 0), R.id.tv_grap)
            assertEquals(msg to screen.name, toast() to started().component!!.className)
        }
    }

    @Test
    fun detailTakeNeedsTheAgreementAndTheChecks() {
        val t = task()
        val v = detail().window.decorView
        // The take is refused until the agreement checkbox cb is ticked.
        take(v, R.id.tv_submit)
        assertEquals("请阅读并同意《服务协议》", toast())
        click(v, R.id.cb)
        take(v, R.id.tv_submit)
        assertEquals("请进行实名认证" to AuthenticationActivity::class.java.name, toast() to started().component!!.className)
        verify("1")
        // This take succeeds, so no toast is awaited. The order detail opens for this task's
        // order_no.
        click(v, R.id.tv_submit)
        assertEquals(OrderDetailActivity::class.java.name to t.order_no, started().let { it.component!!.className to it.getStringExtra("order_no") })
        assertEquals(Tasks.TAKEN, t.state)
    }

    @Test
    fun aRefusedTakeLeavesTheNextPageToLoad() {
        val newest = (1..12).map { task() }.last()
        verify("1")
        val all = list(hall())
        newest.state = Tasks.TAKEN // taken meanwhile by someone else
        take(row(all, 0), R.id.tv_grap)
        assertEquals("该任务已被接单", toast())
        all.requireView().findViewById<RecyclerView>(R.id.rv).scrollBy(0, 100000)
        AppHost.idleUntil { all.adapter!!.data.size > 10 }
        // Eleven tasks are still open, so page 2 adds one to the first page's ten.
        assertEquals(11, all.adapter!!.data.size) // page 2, not page 1 again
    }

    @Test
    fun takingAfterTheSignInExpiredShowsTheServersMessage() {
        task()
        val v = row(list(hall()), 0)
        // Set after the hall loaded with the real token, so only the takes use the expired one.
        MyApplication.getInstance().setToken("expired")
        take(v, R.id.tv_grap)
        assertEquals("请重新登录", toast())
        click(v, R.id.tv_detail)
        val detail = AppHost.next()!!.window.decorView
        click(detail, R.id.cb)
        take(detail, R.id.tv_submit)
        assertEquals("请重新登录", toast())
    }

    @Test
    fun leavingTheHallOrTheTaskDetailStopsLocating() {
        val t = task()
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Built with controllers so both screens can be driven through pause, stop and destroy.
        val main = Robolectric.buildActivity(MainActivity2::class.java).setup()
        val hall = main.get().supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        val detail = Robolectric.buildActivity(HomeDetailActivity::class.java, Intent(AppHost.app, HomeDetailActivity::class.java)
            .putExtra("id", t.id).putExtra("order_no", t.order_no)).setup()
        // Waits until both screens have had a location: the hall's tabs have loaded and the
        // detail's latitude is no longer 0.0.
        AppHost.idleUntil { hall.requireView().findViewById<SlidingTabLayout>(R.id.ctl).tabCount > 1 && detail.get().latitude != 0.0 }
        AppHost.idle()
        main.pause().stop().destroy()
        detail.pause().stop().destroy()
        // Reset to 0.0 after destroying, so any later location update would show up as a change.
        hall.latitude = 0.0
        detail.get().latitude = 0.0
        AppHost.idle(11) // past the hall's 10 s and the detail's 1 s between fixes
        assertEquals(0.0 to 0.0, hall.latitude to detail.get().latitude)
    }
}
