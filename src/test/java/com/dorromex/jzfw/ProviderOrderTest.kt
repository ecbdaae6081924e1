/*
 * Robolectric checks of the provider side's order screens, run against a Backend started for the
 * app. Each check uses order() to seed orders of the customer that the provider has already taken.
 * It then opens one of these: the orders tab of MainActivity2, the order detail reached from the
 * tab's first row, or StartOrderActivity or FinishOrderActivity directly. Next it taps views and
 * fills dialogs, and waits with AppHost.idleUntil until the adapters or the seeded backend objects
 * change. The provider's token is stored on MyApplication when the class is built, so the app's
 * requests go out as the provider. Taps that the picture library guards against repeats need
 * fresh() first.
 */
package com.dorromex.jzfw

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dorromex.backend.Backend
import com.dorromex.backend.Orders
import com.dorromex.backend.Tasks
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.base.CustomPicturePreviewActivity
import com.dorromex.jzfw.ui.main.MainActivity2
import com.dorromex.jzfw.ui.order.complain.ComplainActivity
import com.dorromex.jzfw.ui.service.home.home_detail.DialogMap
import com.dorromex.jzfw.ui.service.order.OrderChildFragment
import com.dorromex.jzfw.ui.service.order.OrderFragment
import com.dorromex.jzfw.ui.service.order.finish_order.FinishOrderActivity
import com.dorromex.jzfw.ui.service.order.order_detail.OrderDetailActivity
import com.dorromex.jzfw.ui.service.order.start_order.StartOrderActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The provider's orders tab, the order detail, starting, finishing, negotiating and returning an order. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // tall enough for five order rows
class ProviderOrderTest {
    /**
     * Property initializers run in order, so the backend exists before both users are made from
     * it. JUnit builds a new instance for each check, so each check gets its own backend and
     * users.
     */
    private val backend = Backend.startForApp()
    /**
     * The detail screen prints this real name, two spaces, then the customer's phone.
     */
    private val customer = backend.userFor("13900000010").apply { user_realname = "李女士" }
    /**
     * Unlike the customer, the provider gets a token issued and stored as the app's own, so the
     * screens load data as this user.
     */
    private val provider = backend.userFor("13800000010").also { MyApplication.getInstance().setToken(backend.issueToken(it)) }


    /**
     * Idles after the tap so that work the click posts has run before the caller asserts.
     */
    private fun click(v: View, id: Int) = v.findViewById<View>(id).performClick().also { AppHost.idle() }
    private fun click(a: Activity, id: Int) = click(a.window.decorView, id)
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /** Forgets the last tap the picture library's guard (DoubleUtils) saw, so that the next guarded tap counts. */
    private fun fresh() = DoubleUtils::class.java.getDeclaredField("lastClickTime").run { isAccessible = true; setLong(null, 0L) }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Waits until a start has been recorded, then pops it. Each call uses up one start, so a
     * second call sees the start after it.
     */
    private fun started() = shadowOf(AppHost.app).run { AppHost.idleUntil { peekNextStartedActivity() != null }; nextStartedActivity }
    /**
     * Waits for a recorded start, then takes AppHost.next(), which must not be null.
     */
    private fun next() = AppHost.idleUntil { shadowOf(AppHost.app).peekNextStartedActivity() != null }.let { AppHost.next()!! }
    /**
     * Looks only in the latest shown dialog, so it must run after the tap that opens that dialog.
     */
    private fun dialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)

    /** An order of the customer taken by the provider, in this state. */
    private fun order(state: Int, priceType: String = "1", negotiated: Int = 0) = Tasks.of(backend).add(customer, mapOf("type_id" to "3",
        "title" to "擦窗", "demand" to "擦三扇窗", "price_type" to priceType, "task_price" to "80", "region" to "东长安街", "address" to "1号楼",
        "latitude" to "39.916", "longitude" to "116.405", "duration" to "3")
    ).apply { this.state = state; provider = this@ProviderOrderTest.provider; task_time = start_time; negotiated_type = negotiated }

    /** The orders tab of the provider side as the app opens it; its list of this type. */
    private fun list(type: Int = 0): OrderChildFragment {
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The index extra 1 selects the orders tab of the provider's main screen.
        val main = AppHost.launch(MainActivity2::class.java, Intent(AppHost.app, MainActivity2::class.java).putExtra("index", 1))
        // The order lists are children of OrderFragment. The cast expects each child there to be
        // an OrderChildFragment, and first throws if none has the wanted type.
        val tab = main.supportFragmentManager.fragments.first { it is OrderFragment }.childFragmentManager.fragments
            .map { it as OrderChildFragment }.first { it.type == type }
        // itemCount also counts the empty view: the type-4 tab below reports 1 item with 0 data.
        // So this returns once either rows or the empty view are in place.
        AppHost.idleUntil { tab.adapter!!.itemCount > 0 }
        return tab
    }

    /**
     * getChildAt counts laid-out views from the top. These match adapter positions only while the
     * list is not scrolled.
     */
    private fun row(list: OrderChildFragment, i: Int): View =
        list.requireView().findViewById<RecyclerView>(R.id.rv).run { AppHost.idleUntil { childCount > i }; getChildAt(i) }

    /**
     * Pull-to-refresh reloads the list from the backend. The wait ends when the data reaches the
     * expected size, e.g. 1 after a new order is seeded into an emptied list.
     */
    private fun refresh(list: OrderChildFragment, size: Int) {
        list.requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        AppHost.idleUntil { list.adapter!!.data.size == size }
    }

    private fun detail(): OrderDetailActivity {
        row(list(), 0).performClick()
        // The screen loads the order after it starts, so callers wait for orderDetailBean before
        // reading its views.
        return (next() as OrderDetailActivity).also { d -> AppHost.idleUntil { d.orderDetailBean != null } }
    }

    /**
     * Only VISIBLE gives true; INVISIBLE and GONE both give false.
     */
    private fun shown(v: View, vararg ids: Int) = ids.map { v.findViewById<View>(it).visibility == View.VISIBLE }

    /** Answers the picker of the screen's picture grid with new files (or, if gone, files deleted since), enters the note and submits. */
    private fun submit(a: Activity, note: String, n: Int, gone: Boolean = false): List<File> {
        // DoubleUtils guards the grid's cell tap. Without this reset, a tap soon after an earlier
        // guarded one would be dropped.
        fresh()
        a.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        // Each file holds one distinct byte, 1 for the first and 2 for the second, so stored() can
        // tell the uploads apart.
        val files = (1..n).map { File.createTempFile("pic", ".jpg").apply { writeBytes(byteArrayOf(it.toByte())) } }
        // Pops the picker's start and answers it with RESULT_OK and these paths, in the order of
        // files.
        shadowOf(a).receiveResult(shadowOf(AppHost.app).nextStartedActivity, Activity.RESULT_OK,
            PictureSelector.putIntentResult(files.map { f -> LocalMedia().apply { path = f.path } }))
        // Deleting the files after the pick leaves the screen holding paths to missing files, so
        // their upload has to fail.
        if (gone) files.forEach { it.delete() }
        a.findViewById<EditText>(R.id.et).setText(note)
        // The submit button tv_right is guarded the same way, so the guard is reset again.
        fresh()
        click(a, R.id.tv_right)
        return files
    }

    private fun stored(urls: List<String>, files: List<File>) =
        files.zip(urls).forEach { (f, url) -> assertTrue(f.readBytes().contentEquals(backend.`object`(url.substringAfter(".example/")))) }

    @Test
    fun listShowsTheButtonsPerStatePagesAndTheEmptyView() {
        // The orders are seeded oldest first and the list shows the newest first. So rows 0 to 4
        // are: the taken order, the plain started one, the priced one not yet negotiated, the
        // priced one with negotiated_type 2, then a done one.
        repeat(8) { order(Orders.DONE) }
        order(Orders.STARTED, priceType = "2", negotiated = 2)
        order(Orders.STARTED, priceType = "2")
        order(Orders.STARTED)
        order(Tasks.TAKEN)
        val all = list()
        val buttons = intArrayOf(R.id.tv_item, R.id.ll_negotiated_type, R.id.mTvQuote, R.id.tv_sure, R.id.tv_cancel, R.id.tv_contact)
        // Taken shows tv_item, tv_sure and tv_cancel. A started order shows tv_sure, tv_cancel and
        // mTvQuote. The exception is a priced ("2") order with negotiated_type 0, which shows
        // ll_negotiated_type instead of mTvQuote. Done shows only tv_cancel, and no row shows
        // tv_contact.
        assertEquals(listOf(listOf(true, false, false, true, true, false), listOf(false, false, true, true, true, false),
            listOf(false, true, false, true, true, false), listOf(false, false, true, true, true, false), listOf(false, false, false, false, true, false)),
            (0..4).map { shown(row(all, it), *buttons) })
        assertEquals(listOf("已接单", "进行中", "已完成"), listOf(0, 1, 4).map { text(row(all, it), R.id.tv_state) })
        all.requireView().findViewById<RecyclerView>(R.id.rv).scrollBy(0, 100000)
        AppHost.idleUntil { all.adapter!!.data.size == 12 }
        assertEquals(12, all.adapter!!.data.size)
        // Tab type 4 has no orders in these states, so its one item is the empty view with no data
        // behind it.
        val checking = (all.parentFragment as OrderFragment).childFragmentManager.fragments.map { it as OrderChildFragment }.first { it.type == 4 }
        assertEquals(1 to 0, checking.adapter!!.itemCount to checking.adapter!!.data.size)
    }

    @Test
    fun rowButtonsOpenTheirScreensAndDialogs() {
        // The same ids mean different actions per state. On a taken order, tv_item starts it,
        // tv_cancel opens a complaint and tv_sure returns it. On a returned order, tv_contact
        // deletes it.
        val t = order(Tasks.TAKEN)
        val all = list()
        click(row(all, 0), R.id.tv_item)
        val start = started()
        assertEquals(listOf(StartOrderActivity::class.java.name, t.order_no, t.id),
            listOf(start.component!!.className, start.getStringExtra("order_no"), start.getStringExtra("task_id")))
        click(row(all, 0), R.id.tv_cancel)
        // The complaint title joins the category of type_id "3" with the order's title.
        assertEquals(ComplainActivity::class.java.name to "日常保洁-擦窗", started().run { component!!.className to getStringExtra("task_title") })
        click(row(all, 0), R.id.tv_sure)
        // Submitting with no reason must first be refused with a toast.
        dialog(R.id.btn_submit).performClick()
        assertEquals("请输入退单理由", toast())
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et).setText("临时有事")
        dialog(R.id.btn_submit).performClick()
        // The list reloads after the return, so the wait is on its first row's data.
        AppHost.idleUntil { all.adapter!!.data.firstOrNull()?.state == Orders.RETURNED }
        assertEquals(listOf(Orders.RETURNED, "临时有事", "85.00", "已退单"), listOf(t.state, t.chargeback_reason, customer.money, text(row(all, 0), R.id.tv_state)))
        click(row(all, 0), R.id.tv_contact)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the delete dialog empties the provider's list and marks the order
        // provider_deleted on the backend.
        AppHost.idleUntil { all.adapter!!.data.isEmpty() }
        assertTrue(t.provider_deleted)
        val priced = order(Orders.STARTED, priceType = "2")
        refresh(all, 1)
        click(row(all, 0), R.id.ll_negotiated_type)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et).setText("200")
        // A quote of 200 sets negotiated_type 1 and is stored as order_amount with two decimals,
        // "200.00".
        dialog(R.id.btn_submit).performClick()
        AppHost.idleUntil { priced.negotiated_type == 1 }
        assertEquals(1 to "200.00", priced.negotiated_type to priced.order_amount)
        priced.negotiated_type = 2 // the customer confirmed and paid it
        refresh(all, 1)
        click(row(all, 0), R.id.mTvQuote)
        assertEquals(FinishOrderActivity::class.java.name to priced.order_no, started().run { component!!.className to getStringExtra("order_no") })
    }

    @Test
    fun detailShowsTheOrderDialsLocatesAndPreviews() {
        // One start picture and two finish pictures, so the finish grid has a second cell to tap.
        val t = order(Orders.FINISHED).apply {
            service_start_desc = "已到场"; service_start_img = mutableListOf("http://oss.example/a.jpg")
            service_finish_desc = "已擦完"; service_finish_img = mutableListOf("http://image-bucket.example/b.jpg", "http://image-bucket.example/c.jpg")
        }
        val d = detail()
        val v = d.window.decorView
        assertEquals(listOf("李女士  ${customer.user_phone}", "1号楼", "擦三扇窗", "服务分类：日常保洁", "80.00", "已到场", "已擦完"),
            listOf(R.id.tv_name_and_phone, R.id.tv_location, R.id.tv_task_content, R.id.tv_f_tname, R.id.tv_task_price, R.id.tv_service_start_desc, R.id.tv_service_finish_desc).map { text(v, it) })
        // The status list ends with the current state; its title and content are joined for the
        // check.
        assertEquals("订单状态：验收中", d.adapter!!.data.last().run { title + content })
        assertEquals(listOf(true, false, false), shown(v, R.id.tv_explain, R.id.tv_back_order, R.id.tv_start_task))
        click(v, R.id.iv_dial)
        assertEquals("tel:${customer.user_phone}", started().dataString)
        click(v, R.id.iv_location)
        assertTrue(ShadowDialog.getLatestDialog() is DialogMap)
        // rv1 holds the finish pictures. Tapping its second cell opens the preview at position 1
        // with the whole finish list.
        d.findViewById<RecyclerView>(R.id.rv1).getChildAt(1).performClick()
        val preview = started()
        assertEquals(CustomPicturePreviewActivity::class.java.name to 1, preview.component!!.className to preview.getIntExtra("position", -1))
        assertEquals(t.service_finish_img, (preview.getSerializableExtra("previewSelectList") as List<*>).map { (it as LocalMedia).path })
    }

    @Test
    fun startingGoesThroughTheStartScreenWithNoteAndPictures() {
        val t = order(Tasks.TAKEN)
        val d = detail()
        click(d, R.id.tv_start_task)
        // The request is peeked before next() uses it up, because it is needed later to hand the
        // start screen's result back to the detail.
        val request = shadowOf(AppHost.app).peekNextStartedActivity()
        val start = next() as StartOrderActivity
        fresh()
        click(start, R.id.tv_right)
        assertEquals("请输入内容", toast())
        val files = submit(start, "已到场", 2)
        AppHost.idleUntil { start.isFinishing }
        assertEquals(listOf(Orders.STARTED, "已到场", true), listOf(t.state, t.service_start_desc, start.isFinishing))
        stored(t.service_start_img, files)
        // Handing back the start screen's result code makes the detail reload. It then offers
        // finishing instead of starting.
        shadowOf(d).receiveResult(request, shadowOf(start).resultCode, null)
        AppHost.idleUntil { d.orderDetailBean!!.state == Orders.STARTED }
        assertEquals(listOf(false, true), shown(d.window.decorView, R.id.tv_start_task, R.id.tv_finish_task))
    }

    @Test
    fun finishingSendsTheUploadedPicturesOnceThePriceIsAgreed() {
        // negotiated_type 1 means a price of 200.00 has been quoted, but the customer has not paid
        // it, so finishing is refused.
        val t = order(Orders.STARTED, priceType = "2", negotiated = 1).apply { order_amount = "200.00" }
        val intent = Intent(AppHost.app, FinishOrderActivity::class.java).putExtra("order_no", t.order_no).putExtra("task_id", t.id)
        val refused = AppHost.launch(FinishOrderActivity::class.java, intent)
        submit(refused, "擦完了", 1)
        AppHost.idle()
        assertEquals(Orders.STARTED to false, t.state to refused.isFinishing) // the customer has not paid the price yet
        t.negotiated_type = 2
        // Both launches use the same intent. The refused screen stays open, and a new one is
        // launched for the retry.
        val finish = AppHost.launch(FinishOrderActivity::class.java, intent)
        val files = submit(finish, "擦完了", 2)
        AppHost.idleUntil { t.state == Orders.FINISHED }
        // The finish screen's upload dialog reads 100% once both pictures are sent.
        assertEquals(listOf(Orders.FINISHED, "擦完了", 2, "100%"), listOf(t.state, t.service_finish_desc, t.service_finish_img.size,
            finish.dialog.findViewById<TextView>(R.id.tv_content).text.toString()))
        stored(t.service_finish_img, files)
        assertTrue(finish.isFinishing)
    }

    @Test
    fun negotiatingFromTheDetailThenReturningTheOrder() {
        val t = order(Orders.STARTED, priceType = "2")
        val d = detail()
        click(d, R.id.tv_xie_shang)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et).setText("150")
        dialog(R.id.btn_submit).performClick()
        AppHost.idleUntil { d.orderDetailBean!!.negotiated_type == 1 }
        // After quoting, negotiating and finishing are hidden and only returning stays offered.
        assertEquals(listOf(false, false, true), shown(d.window.decorView, R.id.tv_xie_shang, R.id.tv_finish_task, R.id.tv_back_order))
        assertEquals("150.00", t.order_amount)
        click(d, R.id.tv_back_order)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et).setText("客户不在家")
        dialog(R.id.btn_submit).performClick()
        AppHost.idleUntil { d.isFinishing }
        assertEquals(Orders.RETURNED to true, t.state to d.isFinishing)
    }

    @Test
    fun aRefusedReturnIsToldAndLeavesTheNextPageToLoad() {
        // Ten older orders plus the taken one make eleven, one more than the first page holds, as
        // the final check expects.
        repeat(10) { order(Orders.DONE) }
        val t = order(Tasks.TAKEN)
        val all = list()
        // The state changes after the list has loaded, so the row still offers a return that the
        // backend now refuses.
        t.state = Orders.CANCELLED // cancelled meanwhile by the customer
        click(row(all, 0), R.id.tv_sure)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et).setText("临时有事")
        // Counting toasts before the tap lets the wait notice a new toast even if its text repeats
        // an earlier one.
        val shown = ShadowToast.shownToastCount()
        dialog(R.id.btn_submit).performClick()
        AppHost.idleUntil { ShadowToast.shownToastCount() > shown }
        assertEquals("订单当前状态不能退单", toast())
        // After the refusal, scrolling must still fetch the next page: ten plus one.
        all.requireView().findViewById<RecyclerView>(R.id.rv).scrollBy(0, 100000)
        AppHost.idleUntil { all.adapter!!.data.size > 10 }
        assertEquals(11, all.adapter!!.data.size) // page 2, not page 1 again
    }

    @Test
    fun aPictureThatFailsToUploadNeitherStartsNorFinishesTheOrder() {
        val t = order(Tasks.TAKEN)
        val intent = { screen: Class<*> -> Intent(AppHost.app, screen).putExtra("order_no", t.order_no).putExtra("task_id", t.id) }
        // Runs one failing submit on a screen, its picked file deleted first. The order keeps the
        // state it had, and the screen neither finishes nor keeps its progress dialog open.
        val refused = { a: BaseActivity<*> ->
            val state = t.state
            val shown = ShadowToast.shownToastCount()
            submit(a, "好了", 1, gone = true)
            AppHost.idleUntil { ShadowToast.shownToastCount() > shown }
            assertEquals(listOf(state, false, false), listOf(t.state, a.isFinishing, a.dialog.isShowing))
        }
        refused(AppHost.launch(StartOrderActivity::class.java, intent(StartOrderActivity::class.java)))
        // Finishing needs a started order, so the state is moved on by hand before the same
        // failure is tried on the finish screen.
        t.state = Orders.STARTED
        refused(AppHost.launch(FinishOrderActivity::class.java, intent(FinishOrderActivity::class.java)))
    }
}
