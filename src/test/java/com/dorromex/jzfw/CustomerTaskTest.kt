/*
 * Drives the customer side of the app under Robolectric against a backend started for the test:
 * the home tab with its location, banner and service phone, the category screens down to the post
 * form, posting a task, and paying for it by balance or WeChat. The private helpers build on each
 * other. home() opens the main screen and waits for its tabs and phone line. post() goes from
 * there to the post form, pay() fills that form and confirms it to reach the pay screen, and
 * password() drives the pay-password dialog. Every tap idles the main looper through AppHost, so
 * replies and queued activity starts exist before the next assertion.
 */
package com.dorromex.jzfw

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.model.LatLng
import com.baidu.standin.StandInPlace
import com.dorromex.backend.Backend
import com.dorromex.backend.Tasks
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.home.HomeFragment
import com.dorromex.jzfw.ui.service.home.HomeFragment as ServiceHome
import com.dorromex.jzfw.ui.home.classify.ClassifyActivity
import com.dorromex.jzfw.ui.home.pay.PayActivity
import com.dorromex.jzfw.ui.home.pay_sucess.PaySucessActivity
import com.dorromex.jzfw.ui.home.post.PostActivity
import com.dorromex.jzfw.ui.main.MainActivity
import com.dorromex.jzfw.ui.main.MainActivity2
import com.dorromex.jzfw.ui.mine.safe.SetPayPassWDActivity
import com.dorromex.jzfw.util.EventBusUtils
import com.flyco.tablayout.SlidingTabLayout
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The customer's home, categories, posting a task and paying for it. */
@RunWith(RobolectricTestRunner::class)
class CustomerTaskTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own backend and its
     * own user.
     */
    private val backend = Backend.startForApp()
    /**
     * The token is stored in the application before any screen is launched, so every request a
     * screen makes is signed in as this user; tests later change this object's balance and pay
     * password directly.
     */
    private val user = backend.userFor("13800000007").also { MyApplication.getInstance().setToken(backend.issueToken(it)) }

    /**
     * Idling after the click lets click handlers, replies and started activities settle before the
     * caller asserts.
     */
    private fun click(v: View, id: Int) = v.findViewById<View>(id).performClick().also { AppHost.idle() }
    private fun click(a: Activity, id: Int) = click(a.window.decorView, id)
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun text(a: Activity, id: Int) = text(a.window.decorView, id)
    /**
     * Waits until an activity start is queued, then takes its intent off the queue, so the next
     * call sees only later starts.
     */
    private fun started() = shadowOf(AppHost.app).run { AppHost.idleUntil { peekNextStartedActivity() != null }; nextStartedActivity }
    /**
     * Waits for the same queued start but returns what AppHost.next gives, for tests that need the
     * started screen itself rather than its intent.
     */
    private fun next() = AppHost.idleUntil { shadowOf(AppHost.app).peekNextStartedActivity() != null }.let { AppHost.next()!! }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Taps the positive button of the latest alert dialog and fails if no dialog was shown.
     */
    private fun positive() = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { AppHost.idle() }

    /** The signed-in customer side, as the splash opens it; the home tab's fragment. */
    private fun home(located: Boolean = true): HomeFragment {
        // Granting before launch lets the screen get a location fix; with located = false the
        // permission stays denied, which the settings test relies on.
        if (located) shadowOf(AppHost.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val home = AppHost.launch(MainActivity::class.java).supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        // The screen counts as loaded once the tab bar has at least two tabs and the phone line
        // has more than five characters, meaning the category and index replies have both been
        // shown.
        AppHost.idleUntil { home.requireView().findViewById<SlidingTabLayout>(R.id.ctl).tabCount > 1 && text(home.requireView(), R.id.tv_mobile).length > 5 }
        return home
    }

    /**
     * The click goes to the title view's parent, the tab container that takes the click, not to
     * the title text itself.
     */
    private fun tab(home: HomeFragment, i: Int) =
        (home.requireView().findViewById<SlidingTabLayout>(R.id.ctl).getTitleView(i).parent as View).performClick().also { AppHost.idle() }

    /** Home, the first category's tab, its first child: the post form. */
    private fun post(): PostActivity {
        // Index 1 is the second tab; tapping it starts a category screen, whose first list row
        // leads to the post form.
        tab(home(), 1)
        next().findViewById<RecyclerView>(R.id.rv).getChildAt(0).performClick()
        AppHost.idle()
        return next() as PostActivity
    }

    /** Fills the post form (priced, or on site with deposit) and confirms the notice: the pay screen. */
    private fun pay(onSite: Boolean = false): PayActivity {
        val post = post()
        // Tapping iv1 switches the form to on-site pricing with a deposit, which the WeChat test
        // sees as a total of 50.00.
        if (onSite) click(post, R.id.iv1)
        // Without this tick, submit only shows the agreement toast and no confirmation dialog
        // appears.
        click(post, R.id.iv_post_tips)
        // An empty detail address makes the confirmation end in a toast instead of opening the pay
        // screen.
        post.findViewById<EditText>(R.id.tv_address_detail).setText("3号楼201")
        click(post, R.id.btn_submit)
        // tv1 in the confirmation dialog is the tap that sends the task to the backend.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv1).performClick()
        AppHost.idle()
        return next() as PayActivity
    }

    /** Waits for the password dialog, enters the password and waits for the answer: a toast or the next screen. */
    private fun password(pwd: String) {
        // The dialog may appear only after a reply, so this waits for one that is showing and
        // holds the password field.
        AppHost.idleUntil { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.pswView) != null } == true }
        // Counting toasts lets the wait below notice a new toast even when its text matches an
        // earlier one.
        val shown = ShadowToast.shownToastCount()
        // No button is tapped after the text is set; the wait below expects the entered text alone
        // to bring a toast or a new screen.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.pswView).setText(pwd)
        AppHost.idleUntil { ShadowToast.shownToastCount() > shown || shadowOf(AppHost.app).peekNextStartedActivity() != null }
    }

    @Test
    fun homeShowsThePlaceTheBannerAndThePhone() {
        val home = home()
        val v = home.requireView()
        // The location line shows the address of the place the location service reports.
        assertEquals(StandInPlace.address(), text(v, R.id.tv_location))
        assertEquals(StandInPlace.latitude(), home.mBaiduMap.mapStatus.target.latitude, 1e-9)
        // Setting a new map status is what ends a pan; the fragment then takes the new centre as
        // its own latitude.
        home.mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(LatLng(39.93, 116.42), 18f)) // a pan ends
        AppHost.idle()
        assertEquals(39.93, home.latitude, 1e-6)
        // The index reads position over count, so two banners start at 1/2 and paging to item 1
        // gives 2/2.
        assertEquals("1/2", text(v, R.id.tv_index))
        (v.findViewById<ViewGroup>(R.id.banner).getChildAt(0) as ViewPager).currentItem = 1
        assertEquals("2/2", text(v, R.id.tv_index))
        assertEquals("服务电话：400-800-1234", text(v, R.id.tv_mobile))
        click(v, R.id.tv_mobile)
        // Tapping the phone line dials the number after the label as a tel: URI.
        assertEquals("tel:400-800-1234", started().dataString)
        click(v, R.id.tv_xieyi)
        // The agreement link opens a web screen with the h5_3 address as its url extra.
        assertEquals(UrlUtils().h5_3, started().getStringExtra("url"))
    }

    /** Home closed once loaded but within half a second of its first fix: nothing of it runs on. */
    @Test
    fun closingHomeStopsTheLocationFixes() {
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // buildActivity is used instead of AppHost.launch so the test controls when the screen is
        // paused, stopped and destroyed.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val v = main.get().window.decorView
        // Waits at most 30 seconds of real time for tabs, banner index and phone line, idling
        // without advancing the clock so no location timer fires early.
        val end = System.currentTimeMillis() + 30000
        while ((v.findViewById<SlidingTabLayout>(R.id.ctl).tabCount < 2 || text(v, R.id.tv_index).isEmpty()
                    || text(v, R.id.tv_mobile).length < 6) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle() // the replies, with the clock held
            Thread.sleep(10)
        }
        main.pause().stop().destroy()
        AppHost.idle(12)
        // Robolectric reports a zero duration when nothing is left on the main looper, so this
        // fails if any location or other delayed task is still scheduled after destruction.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    /** Replies that come after either side was left (the network may deliver them then) are dropped. */
    @Test
    fun repliesAfterEitherSideWasLeftAreDropped() {
        val customer = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = customer.get().supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        customer.pause().stop().destroy()
        // Each handler is called with a null reply after the screen is gone; the test passes only
        // if none of them throws.
        home.regionList(null); home.AdList(null); home.index(null)
        val provider = Robolectric.buildActivity(MainActivity2::class.java).setup()
        val hall = provider.get().supportFragmentManager.fragments.first { it is ServiceHome } as ServiceHome
        provider.pause().stop().destroy()
        // The provider side's home fragment gets the same three null replies after its main screen
        // is destroyed.
        hall.regionList(null); hall.AdList(null); hall.index(null)
    }

    @Test
    fun categoriesGoDownToThePostForm() {
        val home = home()
        click(home.requireView(), R.id.iv_post)
        // The post icon opens the screen with all service categories.
        assertEquals("服务总类", text(next(), R.id.tv_title))
        tab(home, 2)
        // Tab 2 opens the category screen for that tab, titled with the category's name.
        val classify = next() as ClassifyActivity
        assertEquals("维修安装", text(classify, R.id.tv_title))
        classify.findViewById<RecyclerView>(R.id.rv).getChildAt(1).performClick()
        AppHost.idle()
        // The second row of the category list opens the post form with that subcategory already
        // filled in.
        assertEquals("水电维修", text(next() as PostActivity, R.id.tv_classify))
    }

    @Test
    fun withoutLocationPostOffersTheSettings() {
        // Without the location permission, the post button opens a dialog whose positive button
        // leads to the system settings.
        click(home(located = false).requireView(), R.id.btn_post)
        positive()
        assertEquals(Settings.ACTION_SETTINGS, started().action)
    }

    @Test
    fun postFormChecksTheAgreementAndAddressThenSendsTheTask() {
        val post = post()
        // The form's defaults, in view order: category, reported address, service title, two
        // prices and the unit.
        assertEquals(listOf("日常保洁", StandInPlace.address(), "服务费", "50.00", "90.00", "元/2小时"),
            listOf(R.id.tv_classify, R.id.tv_address, R.id.service_title, R.id.tv_xy, R.id.et_task_price, R.id.shint).map { text(post, it) })
        post.findViewById<EditText>(R.id.et_demand).setText("擦窗户")
        // The counter shows typed characters over the limit: three characters of 60.
        assertEquals("3/60", text(post, R.id.tv_demand_length))
        click(post, R.id.ll_time)
        positive()
        // Confirming the time dialog without changing it gives its default of 3 days.
        assertEquals("3天", text(post, R.id.tv_time))
        val tips = post.findViewById<TextView>(R.id.tv_post_tips)
        (tips.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java)[0].onClick(tips) }
        assertEquals(UrlUtils().h5_4, started().getStringExtra("url"))
        click(post, R.id.btn_submit)
        assertEquals("请阅读并同意发布须知协议！", toast())
        click(post, R.id.tv_post_tips)
        click(post, R.id.btn_submit)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv1).performClick()
        // With the agreement ticked, the address is checked only after the confirmation dialog, so
        // the toast follows the tv1 tap.
        assertEquals("请输入详细地址", toast())
        post.findViewById<EditText>(R.id.tv_address_detail).setText("3号楼201")
        click(post, R.id.btn_submit)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv1).performClick()
        AppHost.idle()
        val pay = next() as PayActivity
        // single() proves that the two refused attempts sent no task and only the third one did.
        val task = Tasks.of(backend).tasks.single()
        // The total 95.00 is the 90.00 price plus the 5.00 the pay screen shows as a separate
        // line, and the task stays unpaid until payment.
        assertEquals(listOf("擦窗户", "3号楼201", "95.00", Tasks.UNPAID), listOf(task.demand, task.address, task.task_total, task.state))
        // The pay screen carries the posted task's id, which the payment refers to.
        assertEquals(task.id, pay.bean!!.task_id)
    }

    @Test
    fun balancePaymentNeedsThePasswordAndTheMoney() {
        // A balance of 10 is below the 95.00 total, so the first payment with a correct password
        // fails for lack of money.
        user.setBalance("10")
        val pay = pay()
        assertEquals(listOf("服务费", "90.00 元/2小时", "￥5.00", "95.00", "10.00元"),
            listOf(R.id.tv00, R.id.tv01, R.id.tv11, R.id.tv30, R.id.tv40).map { text(pay, it) })
        // rlAccount selects payment from the balance.
        click(pay, R.id.rlAccount)
        click(pay, R.id.btn_submit)
        // Without a pay password, submit shows a toast and starts the screen that sets one.
        assertEquals("请设置支付密码", toast())
        assertEquals(SetPayPassWDActivity::class.java.name, started().component!!.className)
        user.pay_password = "123456"
        // The pay screen checks the flag on the locally cached user, so setting the password on
        // the backend alone would still lead to the set-password screen.
        MyApplication.getInstance().user.is_pay_pwd = 1 // as SetPayPassWDActivity leaves it
        click(pay, R.id.btn_submit)
        password("111111")
        assertEquals("支付密码错误", toast())
        click(pay, R.id.btn_submit)
        password("123456")
        // Only after the password is accepted is the balance checked: 10.00 is less than 95.00.
        assertEquals("余额不足", toast())
        user.setBalance("100")
        click(pay, R.id.btn_submit)
        password("123456")
        assertTrue(pay.isFinishing)
        assertEquals(PaySucessActivity::class.java, next().javaClass)
        // Paying 95.00 from a balance of 100 leaves 5.00, and the task becomes open.
        assertEquals("5.00" to Tasks.OPEN, user.money to Tasks.of(backend).tasks.single().state)
    }

    @Test
    fun weChatPaymentMakesAnOrderThatStaysUnpaid() {
        val pay = pay(onSite = true)
        // On-site pricing shows a 50.00 deposit, which is also the whole total.
        assertEquals(listOf("发布价格", "现场协议", "￥50.00", "50.00"), listOf(R.id.tv00, R.id.tv01, R.id.tv11, R.id.tv30).map { text(pay, it) })
        click(pay, R.id.rlwx)
        click(pay, R.id.btn_submit)
        val task = Tasks.of(backend).tasks.single()
        // The backend sets pay_no once the app has created the WeChat order, so the wait ends when
        // the order exists.
        AppHost.idleUntil { task.pay_no != null }
        // Creating the order alone neither marks the task paid nor closes the pay screen.
        assertTrue(task.pay_no != null && task.state == Tasks.UNPAID && !pay.isFinishing)
    }

    @Test
    fun afterPayingTheButtonsReturnToTheOrdersOrHomeTab() {
        // The main screen is built first so the intents started by the success screen can be
        // delivered to it as new intents.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val events = mutableListOf<Int>()
        // The anonymous subscriber records the code of every posted event message.
        EventBusUtils.register(object { @Subscribe fun on(e: EventBusUtils.EventMessage<*>) { events += e.code } })
        val done = AppHost.launch(PaySucessActivity::class.java)
        // btn_submit should bring the main screen to tab 1 and tv_main to tab 0.
        listOf(R.id.btn_submit to 1, R.id.tv_main to 0).forEach { (button, tab) ->
            click(done, button)
            // The intent the button started is handed to the existing main screen, as happens when
            // that screen is brought back to the front.
            main.newIntent(started())
            assertEquals(tab, main.get().findViewById<ViewPager>(R.id.sp_main).currentItem)
        }
        // Each button posts one event, and both carry the same code.
        assertEquals(listOf(102, 102), events)
    }
}
