/*
 * Drives the customer side of the app under Robolectric against a backend whose data is changed
 * directly. Orders are created in a chosen state, edited behind the app's back, and read back to
 * check what the screens did. Helpers reach the orders tab or an order's detail the way a user
 * would, tap views and idle the main looper, answer dialogs and the picture picker, and compare
 * uploaded files with what the backend stored. The customer's token is set on the application when
 * the test object is built; one test switches to the provider's.
 */
package com.dorromex.jzfw

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorromex.backend.Backend
import com.dorromex.backend.Orders
import com.dorromex.backend.Tasks
import com.dorromex.jzfw.base.CustomPicturePreviewActivity
import com.dorromex.jzfw.ui.main.MainActivity
import com.dorromex.jzfw.ui.mine.wallet.WalletActivity2
import com.dorromex.jzfw.ui.order.OrderChildFragment
import com.dorromex.jzfw.ui.order.OrderFragment
import com.dorromex.jzfw.ui.order.check_order.CheckOrderActivity
import com.dorromex.jzfw.ui.order.complain.ComplainActivity
import com.dorromex.jzfw.ui.order.confirm_money.ConfirmMoneyActivity
import com.dorromex.jzfw.ui.order.order_detail.OrderDetailActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The customer's orders tab, the order detail, confirming the price, acceptance and complaints. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class CustomerOrderTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own backend and sees
     * no other test's orders.
     */
    private val backend = Backend.startForApp()
    /**
     * Registers the customer and puts a token for them on the application before any screen
     * starts.
     */
    private val customer = backend.userFor("13800000008").also { MyApplication.getInstance().setToken(backend.issueToken(it)) }
    /**
     * This user takes orders from state 2 on; the name set here is what the detail screen is
     * expected to show.
     */
    private val provider = backend.userFor("13900000008").apply { user_realname = "王师傅" }


    /**
     * Each tap idles the looper, so the click's effects are done before the next assertion.
     */
    private fun click(v: View, id: Int) = v.findViewById<View>(id).performClick().also { AppHost.idle() }
    private fun click(a: Activity, id: Int) = click(a.window.decorView, id)
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /** Forgets the last tap the picture library's guard (DoubleUtils) saw, so that the next guarded tap counts. */
    private fun fresh() = DoubleUtils::class.java.getDeclaredField("lastClickTime").run { isAccessible = true; setLong(null, 0L) }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Taps the positive button of the newest dialog, whether it is an AppCompat or a framework
     * AlertDialog.
     */
    private fun positive() = ShadowDialog.getLatestDialog().let { (it as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)
        ?: (it as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE) }.performClick().also { AppHost.idle() }
    /**
     * Waits up to 30 s for a queued activity start, then launches it. If none comes, the !!
     * throws.
     */
    private fun next() = AppHost.idleUntil { shadowOf(AppHost.app).peekNextStartedActivity() != null }.let { AppHost.next()!! }

    /** A paid order of the customer in this state, taken by the provider from state 2 on. */
    private fun order(state: Int, priceType: String = "1") = Tasks.of(backend).add(customer, mapOf("type_id" to "3", "title" to "擦窗",
        "demand" to "擦三扇窗", "price_type" to priceType, "task_price" to "80", "region" to "东长安街", "address" to "1号楼", "duration" to "3")
    ).apply { this.state = state; if (state > 1) { provider = this@CustomerOrderTest.provider; task_time = start_time } }

    /** The orders tab as the customer side opens it; its list of this type. */
    private fun list(type: Int = 0): OrderChildFragment {
        val main = AppHost.launch(MainActivity::class.java, Intent(AppHost.app, MainActivity::class.java).putExtra("index", 1))
        // Among OrderFragment's child fragments, each OrderChildFragment serves one type; the one
        // asked for is picked.
        val tab = (main.supportFragmentManager.fragments.first { it is OrderFragment }).childFragmentManager.fragments
            .map { it as OrderChildFragment }.first { it.type == type }
        // itemCount also counts the empty view (the first test sees 1 item over 0 data), so this
        // returns once a type with no orders has loaded too.
        AppHost.idleUntil { tab.adapter!!.itemCount > 0 }
        return tab
    }

    /**
     * Waits until the RecyclerView has laid out more than i rows, then returns attached child i.
     * That child matches adapter position i only while the list is scrolled to the top.
     */
    private fun row(list: OrderChildFragment, i: Int): View =
        list.requireView().findViewById<RecyclerView>(R.id.rv).run { AppHost.idleUntil { childCount > i }; getChildAt(i) }

    private fun detail(t: Tasks.Task): OrderDetailActivity {
        // Opens the first row of a fresh list, so t has to be the newest order. The detail counts
        // as open once its bean has loaded and its order number matches.
        row(list(), 0).performClick()
        return (next() as OrderDetailActivity).also { d -> AppHost.idleUntil { d.orderDetailBean != null }; assertEquals(t.order_no, d.order_no) }
    }

    /** Taps the add cell of the picture grid and answers the picker with new files. */
    private fun pick(a: Activity, n: Int): List<File> {
        // Clears the picker's tap guard first, since a tap soon after an earlier guarded one would
        // be dropped.
        fresh()
        // With no pictures picked yet, child 0 is the grid's add cell.
        a.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        // Each file holds one distinct byte (1, 2, 3 …), so a stored upload can be traced back to
        // its source file.
        val files = (1..n).map { File.createTempFile("pic", ".jpg").apply { writeBytes(byteArrayOf(it.toByte())) } }
        shadowOf(a).receiveResult(shadowOf(AppHost.app).nextStartedActivity, Activity.RESULT_OK,
            PictureSelector.putIntentResult(files.map { f -> LocalMedia().apply { path = f.path } }))
        return files
    }

    /**
     * Pairs files with urls in order and compares bytes, so uploads stored in a different order
     * fail the check even when every file arrived.
     */
    private fun stored(urls: List<String>, files: List<File>) =
        files.zip(urls).forEach { (f, url) -> assertTrue(f.readBytes().contentEquals(backend.`object`(url.substringAfter(".example/")))) }

    @Test
    fun listShowsEachStatePagesAndTheEmptyView() {
        // Eleven open orders are created, then one taken one. Newest first, the taken order heads
        // the list and open[10] follows, and the first page of 10 leaves 2 for the next load.
        val open = (1..11).map { order(1) }
        val taken = order(2, priceType = "2")
        val all = list()
        // The taken price_type 2 order shows 50.00 and its take time, and the open one shows 80.00
        // and its deadline. Only the first row shows the deposit mark.
        assertEquals(listOf("已接单", "50.00", "接单时间：${taken.task_time}", "待接单", "80.00", "到期时间：${open[10].end_time}"),
            listOf(0, 1).flatMap { i -> listOf(R.id.tv_state, R.id.tv_price, R.id.tv_end_time).map { text(row(all, i), it) } })
        assertEquals(View.VISIBLE to View.GONE, row(all, 0).findViewById<View>(R.id.iv_deposit).visibility to row(all, 1).findViewById<View>(R.id.iv_deposit).visibility)
        // Scrolling far past the end triggers the next page, after which all 12 orders are loaded.
        all.requireView().findViewById<RecyclerView>(R.id.rv).scrollBy(0, 100000)
        AppHost.idleUntil { all.adapter!!.data.size == 12 }
        assertEquals(12, all.adapter!!.data.size)
        val checking = (all.parentFragment as OrderFragment).childFragmentManager.fragments.map { it as OrderChildFragment }.first { it.type == 4 }
        // Type 4 holds no order yet: one item, the empty view, over no data.
        assertEquals(1 to 0, checking.adapter!!.itemCount to checking.adapter!!.data.size)
        // Moving the order to FINISHED outside the app and then refreshing brings it into the type
        // 4 list.
        taken.state = Orders.FINISHED
        checking.requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        AppHost.idleUntil { checking.adapter!!.data.size == 1 }
        assertEquals("验收中", text(row(checking, 0), R.id.tv_state))
    }

    @Test
    fun rowButtonsCancelDeleteCheckConfirmAndComplain() {
        // From a zero balance, cancelling an open order refunds 85.00: the 80 price plus the 5
        // service fee shown in the detail.
        customer.setBalance("0")
        val waiting = order(1)
        val all = list()
        click(row(all, 0), R.id.btn_order_start)
        positive()
        AppHost.idleUntil { all.adapter!!.data[0].state == Orders.CANCELLED }
        assertEquals(listOf(Orders.CANCELLED, "85.00", "已取消"), listOf(waiting.state, customer.money, text(row(all, 0), R.id.tv_state)))
        // On a cancelled row, btn_pay deletes the order: it leaves the list and is marked deleted
        // for the user.
        click(row(all, 0), R.id.btn_pay)
        positive()
        AppHost.idleUntil { all.adapter!!.data.isEmpty() }
        assertTrue(waiting.user_deleted)
        val checking = order(Orders.FINISHED)
        all.requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        AppHost.idleUntil { all.adapter!!.data.size == 1 }
        click(row(all, 0), R.id.btn_refund_finish)
        // The complaint screen receives the order number, a title built from the order's type and
        // title, and the demand text.
        val complain = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(listOf(ComplainActivity::class.java.name, checking.order_no, "日常保洁-擦窗", "擦三扇窗"), listOf(complain.component!!.className,
            complain.getStringExtra("order_no"), complain.getStringExtra("task_title"), complain.getStringExtra("task_content")))
        click(row(all, 0), R.id.btn_check)
        AppHost.idleUntil { checking.state == Orders.DONE }
        assertEquals(Orders.DONE, checking.state)
        // A started order with a price waiting for confirmation (negotiated_type 1) is the newest,
        // so after the refresh it sits at row 0.
        val priced = order(Orders.STARTED, priceType = "2").apply { negotiated_type = 1; order_amount = "200" }
        all.requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        AppHost.idleUntil { all.adapter!!.data.size == 2 }
        click(row(all, 0), R.id.btn_apply_refund)
        val confirm = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(ConfirmMoneyActivity::class.java.name to priced.order_no, confirm.component!!.className to confirm.getStringExtra("order_no"))
    }

    @Test
    fun detailShowsTheOrderByStateAndPreviewsTheAcceptancePictures() {
        val t = order(Orders.DONE).apply { check_finish_desc = "很干净"; check_finish_img = mutableListOf("http://oss-bucket.example/a.jpg", "http://oss-bucket.example/b.jpg") }
        val d = detail(t)
        val v = d.window.decorView
        assertEquals(listOf("¥80.00", "平台服务费：¥5.00", "85.00", "王师傅", provider.user_phone, "很干净"),
            listOf(R.id.tv_price, R.id.tv_price_service, R.id.tv_price2, R.id.tv_name, R.id.tv_phone, R.id.tv_check_finish_desc).map { text(v, it) })
        assertEquals("订单状态：已完成", d.adapter!!.data.last().run { title + content })
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.tv_explain).visibility)
        d.findViewById<RecyclerView>(R.id.rv0).getChildAt(1).performClick()
        val preview = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(CustomPicturePreviewActivity::class.java.name to 1, preview.component!!.className to preview.getIntExtra("position", -1))
        t.state = Orders.CANCELLED
        d.findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        AppHost.idleUntil { d.orderDetailBean!!.state == Orders.CANCELLED }
        assertEquals(View.VISIBLE to View.GONE, v.findViewById<View>(R.id.tv_delete_order).visibility to v.findViewById<View>(R.id.tv_explain).visibility)
    }

    @Test
    fun cancelFromTheDetailAndARefusedCancelOfATakenOrder() {
        val t = order(1)
        val d = detail(t)
        t.state = Tasks.TAKEN // taken meanwhile
        click(d, R.id.tv_cancel_order)
        positive()
        // The backend refuses the cancel, so the state stays TAKEN and the detail stays open.
        assertEquals(Tasks.TAKEN to false, t.state to d.isFinishing)
        t.state = Tasks.OPEN
        click(d, R.id.tv_cancel_order)
        positive()
        // Once the order is open again, the same steps cancel it and close the detail.
        AppHost.idleUntil { d.isFinishing }
        assertEquals(Orders.CANCELLED to true, t.state to d.isFinishing)
    }

    @Test
    fun confirmThePriceAndPayFromTheBalanceWithThePassword() {
        // A balance of 300 against an agreed price of 200 leaves 100.00 after paying from the
        // balance.
        customer.setBalance("300")
        customer.pay_password = "123456"
        val t = order(Orders.STARTED, priceType = "2").apply { negotiated_type = 1; order_amount = "200" }
        click(detail(t), R.id.tv_confirm_price)
        val confirm = next() as ConfirmMoneyActivity
        AppHost.idleUntil { confirm.bean != null }
        val v = confirm.window.decorView
        assertEquals(listOf("¥200.00", "¥0.00", "200.00", "300.00元"), listOf(R.id.tv_task_price, R.id.tv_make_price, R.id.tv_task_total, R.id.tv_user_money).map { text(v, it) })
        // Tries a wrong password first, then the right one. Each round re-arms the tap guard and
        // waits for a showing dialog with the password field before typing.
        listOf("111111" to "支付密码错误", "123456" to "支付成功").forEach { (pwd, msg) ->
            fresh()
            click(v, R.id.btn_submit)
            AppHost.idleUntil { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.pswView) != null } == true }
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.pswView).setText(pwd)
            AppHost.idleUntil { toast() == msg }
            assertEquals(msg, toast())
        }
        // Paying marks the price confirmed (negotiated_type 2) and closes the screen.
        assertEquals(listOf(2, "100.00", true), listOf(t.negotiated_type, customer.money, confirm.isFinishing))
    }

    @Test
    fun weChatPaymentOfThePriceMakesAnOrderThatStaysUnpaid() {
        val t = order(Orders.STARTED, priceType = "2").apply { negotiated_type = 1; order_amount = "200" }
        val confirm = AppHost.launch(ConfirmMoneyActivity::class.java, Intent(AppHost.app, ConfirmMoneyActivity::class.java).putExtra("order_no", t.order_no))
        AppHost.idleUntil { confirm.bean != null }
        click(confirm, R.id.rlwx)
        fresh()
        click(confirm, R.id.btn_submit)
        // Choosing WeChat only records a payment number; the price stays unconfirmed and the
        // screen stays open.
        AppHost.idleUntil { t.pay_no != null }
        assertTrue(t.pay_no != null && t.negotiated_type == 1 && !confirm.isFinishing)
    }

    @Test
    fun payingAPriceThatIsNoLongerDueShowsTheRefusal() {
        val t = order(Orders.STARTED, priceType = "2").apply { negotiated_type = 2; order_amount = "200" } // paid meanwhile
        val confirm = AppHost.launch(ConfirmMoneyActivity::class.java, Intent(AppHost.app, ConfirmMoneyActivity::class.java).putExtra("order_no", t.order_no))
        click(confirm, R.id.rlalipay)
        fresh()
        click(confirm, R.id.btn_submit)
        AppHost.idleUntil { toast() != null }
        // The backend's refusal text reaches the user as a toast, and the screen stays open.
        assertEquals("订单没有待确认的价格" to false, toast() to confirm.isFinishing)
    }

    @Test
    fun acceptingUploadsThePicturesAndCompletesTheOrder() {
        val t = order(Orders.FINISHED)
        val d = detail(t)
        click(d, R.id.tv_yanshou)
        val check = next() as CheckOrderActivity
        // Two pictures are picked, so the order has to end with two stored images that match them
        // byte for byte.
        val files = pick(check, 2)
        check.findViewById<EditText>(R.id.et).setText("满意")
        click(check, R.id.tv_right)
        AppHost.idleUntil { t.state == Orders.DONE }
        // The progress dialog ends at 100% once both uploads are done.
        assertEquals(listOf(Orders.DONE, "满意", 2, "100%"), listOf(t.state, t.check_finish_desc, t.check_finish_img.size, check.dialog.findViewById<TextView>(R.id.tv_content).text.toString()))
        stored(t.check_finish_img, files)
        assertTrue(check.isFinishing)
    }

    @Test
    fun acceptancePaysTheProviderTheAgreedPriceAndGivesBackTheDeposit() {
        customer.setBalance("0")
        // From a zero balance, this price_type 2 order with an agreed 200.00 pays the provider
        // 200.00 and gives 50.00 back to the customer.
        val t = order(Orders.FINISHED, priceType = "2").apply { negotiated_type = 2; order_amount = "200.00" }
        click(row(list(), 0), R.id.btn_check)
        AppHost.idleUntil { t.state == Orders.DONE }
        // Switches to the provider's token, so the wallet lists the provider's bills; its first
        // row is the income from this order.
        MyApplication.getInstance().setToken(backend.issueToken(provider))
        val bill = AppHost.launch(WalletActivity2::class.java).findViewById<RecyclerView>(R.id.rv).getChildAt(0)
        assertEquals(listOf("200.00", "+200.00 订单收入 ${t.order_no}", "50.00"),
            listOf(provider.money, text(bill, R.id.tv_shell) + " " + text(bill, R.id.tv_remark), customer.money))
    }

    @Test
    fun complaintNeedsTheTypeTheTextAndPictures() {
        val t = order(Tasks.TAKEN)
        click(detail(t), R.id.tv_explain)
        val c = next() as ComplainActivity
        // Submitting checks the type, the text and the pictures in that order, and shows a
        // separate toast for each one missing.
        click(c, R.id.btn_submit)
        assertEquals("请选择类型", toast())
        click(c, R.id.ll_complain_type)
        AppHost.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Item 1 of the type list has to be sent as the type string checked in the stored
        // complaint.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        positive()
        click(c, R.id.btn_submit)
        assertEquals("请输入内容", toast())
        c.findViewById<EditText>(R.id.et).setText("迟到两小时")
        click(c, R.id.btn_submit)
        assertEquals("请选择图片", toast())
        val files = pick(c, 3)
        click(c, R.id.btn_submit)
        AppHost.idleUntil { Orders.complaints(backend).isNotEmpty() }
        val sent = Orders.complaints(backend).single()
        assertEquals(listOf(t.order_no, "未按时上门", "迟到两小时"), listOf("order_no", "type", "content").map { sent.getString(it) })
        // The images arrive as one comma-separated string of urls, in pick order.
        stored(sent.getString("img").split(","), files)
        assertTrue(c.isFinishing)
    }

    @Test
    fun aRefusedCancelOrAFailedRefreshKeepsThePagesLoaded() {
        // 31 open orders load in pages of 10, 10, 10 and 1, newest first, so open[30] is row 0.
        val open = (1..31).map { order(1) }
        val all = list()
        val rv = all.requireView().findViewById<RecyclerView>(R.id.rv)
        val srl = all.requireView().findViewById<SmartRefreshLayout>(R.id.srl)
        // Scrolls to the end to load the next page, waits until the count changes, then scrolls
        // back so row 0 is on screen again.
        fun more(size: Int) { row(all, 0); rv.scrollBy(0, 100000); AppHost.idleUntil { all.adapter!!.data.size != size }; rv.scrollBy(0, -100000) }
        more(10)
        open[30].state = Tasks.TAKEN // taken meanwhile
        // The cancel of row 0 is refused; the following more(20) still takes the list from 20 to
        // 30.
        click(row(all, 0), R.id.btn_order_start)
        positive()
        AppHost.idleUntil { toast() != null }
        assertEquals("订单已接单，不能取消", toast())
        more(20)
        // With a bad token the refresh fails and the 30 loaded orders stay. After the token is
        // restored, the last page brings the count to 31.
        MyApplication.getInstance().setToken("expired")
        srl.autoRefresh()
        // Child 0 of the SmartRefreshLayout is a SwipeRefreshLayout, whose isRefreshing shows when
        // the failed refresh has ended.
        AppHost.idleUntil { !(srl.getChildAt(0) as SwipeRefreshLayout).isRefreshing }
        MyApplication.getInstance().setToken(backend.issueToken(customer))
        more(30)
        // All 31 orders, newest first, with none lost or repeated across the refused cancel and
        // the failed refresh.
        assertEquals(open.reversed().map { it.order_no }, all.adapter!!.data.map { it.order_no })
    }

    @Test
    fun aPictureThatFailsToUploadStopsTheAcceptanceAndTheComplaint() {
        val t = order(Orders.FINISHED)
        val d = detail(t)
        click(d, R.id.tv_yanshou)
        val check = next() as CheckOrderActivity
        // Deleting the second picked file makes its upload fail.
        pick(check, 2)[1].delete()
        click(check, R.id.tv_right)
        AppHost.idleUntil { toast() != null }
        // The failed upload leaves the order FINISHED, hides the progress dialog and keeps the
        // screen open.
        assertEquals(listOf(Orders.FINISHED, false, false), listOf(t.state, check.dialog.isShowing, check.isFinishing))
        click(d, R.id.tv_explain)
        val c = next() as ComplainActivity
        click(c, R.id.ll_complain_type)
        AppHost.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        positive()
        c.findViewById<EditText>(R.id.et).setText("迟到两小时")
        // Here the first file is missing. A rise in the toast count, not the toast text, shows the
        // failure was reported.
        pick(c, 2)[0].delete()
        val shown = ShadowToast.shownToastCount()
        click(c, R.id.btn_submit)
        AppHost.idleUntil { ShadowToast.shownToastCount() > shown }
        // No complaint reaches the backend, and the screen stays open.
        assertEquals(listOf(0, false, false), listOf(Orders.complaints(backend).size, c.dialog.isShowing, c.isFinishing))
    }
}
