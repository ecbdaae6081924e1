/*
 * Robolectric tests of the wallet, top-up, payout account and cash-out screens, run against a
 * Backend whose user record the test edits directly to set balance, verification state and pay
 * password. The backend, the user with phone 13800000012 and the app token are made in property
 * initializers. JUnit builds a new instance per test, so each test gets its own, with the token in
 * place before any launch. pick and password drive the two steps a cash-out needs: choosing an
 * account on SelectAccountActivity and typing into the pay password dialog. The tests check
 * toasts, screen text and the balance the backend ends with.
 */
package com.dorromex.jzfw

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorromex.backend.Backend
import com.dorromex.backend.Identity
import com.dorromex.backend.Wallet
import com.dorromex.jzfw.ui.main.MainActivity
import com.dorromex.jzfw.ui.mine.MineFragment
import com.dorromex.jzfw.ui.mine.identity.PersonalActivity
import com.dorromex.jzfw.ui.mine.safe.SetPayPassWDActivity
import com.dorromex.jzfw.ui.mine.wallet.CashoutActivity
import com.dorromex.jzfw.ui.mine.wallet.SelectAccountActivity
import com.dorromex.jzfw.ui.mine.wallet.WalletActivity2
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The wallet, top-up, payout accounts and cash-out. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /**
     * Used both to find the user and, in the account test, to read the SMS code sent and to check
     * the prefilled mobile.
     */
    private val phone = "13800000012"
    private val backend = Backend.startForApp()
    private val user = backend.userFor(phone).also { MyApplication.getInstance().setToken(backend.issueToken(it)) }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { AppHost.idle() }
    private fun Activity.type(id: Int, text: String?) = findViewById<EditText>(id).setText(text)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Searches the whole window, so the same View.text lookup serves activities and list rows.
     */
    private fun Activity.text(id: Int) = window.decorView.text(id)
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Pops the next intent the app started, so each call consumes one; component!! fails if that
     * intent named no class.
     */
    private fun started() = shadowOf(AppHost.app).nextStartedActivity.component!!.className

    /** A verified user with a pay password, this balance and one Alipay account. */
    private fun ready(money: String) {
        // Type 2 is the state the cash-out checks accept as verified; type 1 gives the pending
        // message and type 3 the verify prompt, as the tests below show.
        user.user_type = "2"
        user.pay_password = "123456"
        // Both the password and is_pay_pwd are set, as the guard test does after the set-password
        // prompt.
        user.is_pay_pwd = 1
        user.money = money
        // Type 1 binds an Alipay account; the bill remark later reads 提现到支付宝 with this address.
        Wallet.bind(user, "1", "张三", "zs@alipay.example")
    }

    /** Picks the first bound account on SelectAccountActivity and hands it back to the cash-out screen. */
    private fun pick(cashout: Activity) {
        // Tapping rlone starts SelectAccountActivity; the request is taken from the app and
        // launched by hand, so the selection screen gets exactly the cash-out screen's intent.
        cashout.click(R.id.rlone)
        val request = shadowOf(AppHost.app).nextStartedActivity
        val select = AppHost.launch(SelectAccountActivity::class.java, request)
        select.findViewById<RecyclerView>(R.id.alist).getChildAt(0).performClick()
        select.click(R.id.submit)
        // Feeds the selection screen's result code and intent back as if it had returned, which
        // fills in the chosen account.
        shadowOf(cashout).receiveResult(request, shadowOf(select).resultCode, shadowOf(select).resultIntent)
    }

    /** Types the password into the pay password dialog. */
    private fun password(text: String) {
        // Relies on the password field being the third child of the dialog's content root; a
        // change to that dialog's layout breaks every test that pays.
        val root = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (root.getChildAt(2) as EditText).setText(text)
        // No confirm is tapped: the tests expect typing the six digits to submit, and idle lets
        // that request and its reply run.
        AppHost.idle()
    }

    @Test
    fun walletFromMineShowsTheBalanceAndPagesTheBill() {
        user.money = "12.50"
        val main = AppHost.launch(MainActivity::class.java, Intent(AppHost.app, MainActivity::class.java).putExtra("index", 2))
        (main as FragmentActivity).supportFragmentManager.fragments.first { it is MineFragment }
            .requireView().findViewById<View>(R.id.rlwallet).performClick()
        val wallet = AppHost.next() as WalletActivity2
        assertEquals("12.50", wallet.text(R.id.account))
        // Before any bill exists, exactly one 暂无数据 placeholder shows.
        assertEquals(1, ArrayList<View>().also { wallet.window.decorView.findViewsWithText(it, "暂无数据", View.FIND_VIEWS_WITH_TEXT) }.size)
        // Twelve bills alternate: an even it gives type 1 and 5.00, an odd one type 2 and -3.00;
        // it = 11, for example, is -3.00 with remark 账单11.
        repeat(12) { Wallet.bill(user, it % 2 + 1, if (it % 2 == 0) "5.00" else "-3.00", "账单$it") }
        // The screen loaded before the bills existed, so a refresh is needed to fetch page 1
        // again.
        wallet.findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        AppHost.idle()
        val rv = wallet.findViewById<RecyclerView>(R.id.rv)
        assertEquals(10, rv.adapter!!.itemCount)
        // Newest first: 账单11, then 账单10, and a positive amount shows with a leading plus, so 5.00
        // becomes +5.00.
        assertEquals(listOf("-3.00", "账单11", "+5.00", "账单10"), (0..1).flatMap { listOf(rv.getChildAt(it).text(R.id.tv_shell), rv.getChildAt(it).text(R.id.tv_remark)) })
        // The income row's amount has its own color, checked as an ARGB int.
        assertEquals(0xFFFFA929.toInt(), rv.getChildAt(1).findViewById<TextView>(R.id.tv_shell).currentTextColor)
        repeat(2) { rv.scrollBy(0, 10000); AppHost.idle() }
        assertEquals(12, rv.adapter!!.itemCount)
        // Page 2 held the last two bills and the third request came back empty, leaving p at 2.
        assertEquals(2, wallet.p)
    }

    @Test
    fun topUpMakesAnUnpaidOrderForEitherAppAndLeavesTheBalance() {
        AppHost.launch(WalletActivity2::class.java).click(R.id.charge)
        val charge = AppHost.next()!!
        charge.click(R.id.pay)
        // An empty amount is refused before any order is made.
        assertEquals("请输入充值金额", toast())
        charge.type(R.id.eaccount, "50")
        charge.click(R.id.pay)
        assertEquals("下单成功", toast())
        // rlwx switches the payment type, so the second order has pay_type 2.
        charge.click(R.id.rlwx)
        charge.click(R.id.pay)
        // Each order reads as pay_type, money and status: both are 50 with status 0.
        assertEquals(listOf("1 50 0", "2 50 0"), Wallet.orders(user).map { o ->
            listOf("pay_type", "money", "status").joinToString(" ") { (o as Map<*, *>)[it].toString() } })
        // Placing orders leaves the balance at 0.00.
        assertEquals("0.00", user.money)
    }

    @Test
    fun anAccountIsBoundWithACodeThenChosenForTheCashOut() {
        // The real name set here is what the add-account form prefills beside the phone.
        user.user_realname = "张三"
        val cashout = AppHost.launch(CashoutActivity::class.java)
        cashout.click(R.id.rlone)
        val select = AppHost.next()!!
        // With no account bound, the selection screen shows its empty view.
        assertEquals(View.VISIBLE, select.findViewById<View>(R.id.nodata).visibility)
        select.click(R.id.addaccount)
        val add = AppHost.next()!!
        assertEquals("张三 $phone", add.text(R.id.ename) + " " + add.text(R.id.emobile))
        add.click(R.id.rlwx)
        add.type(R.id.eaccount, "wx_zs")
        // Requests an SMS code; a wrong code is tried first and refused, then the one the backend
        // last issued for this phone.
        add.click(R.id.smscode)
        add.type(R.id.code, "wrong")
        add.click(R.id.save)
        assertEquals("验证码错误", toast())
        add.type(R.id.code, backend.lastCode(phone, "6"))
        add.click(R.id.save)
        assertTrue(add.isFinishing)
        pick(cashout)
        // wx_zs is the only bound account, so pick chooses it, and the cash-out screen shows it
        // with the real name.
        assertEquals("张三 wx_zs", cashout.text(R.id.name) + " " + cashout.text(R.id.account))
    }

    @Test
    fun cashOutTakesThePayPasswordDebitsTheBalanceAndWritesTheBill() {
        ready("100.00")
        AppHost.launch(WalletActivity2::class.java).click(R.id.cashout)
        val cashout = AppHost.next()!!
        // The available amount shown is the balance set by ready.
        assertEquals("可提现金额 ￥100.00", cashout.text(R.id.canuse))
        pick(cashout)
        cashout.type(R.id.editaccount, "30")
        cashout.click(R.id.cash)
        password("123456")
        assertTrue(cashout.isFinishing)
        // The backend balance drops by the amount: 100.00 - 30.00 = 70.00.
        assertEquals("70.00", user.money)
        // A fresh wallet screen lists the cash-out as its newest bill, with the account in the
        // remark.
        val row = AppHost.launch(WalletActivity2::class.java).findViewById<RecyclerView>(R.id.rv).getChildAt(0)
        assertEquals("-30.00 提现到支付宝 zs@alipay.example", row.text(R.id.tv_shell) + " " + row.text(R.id.tv_remark))
    }

    @Test
    fun cashOutWantsVerificationAnAmountAnAccountAndAPayPassword() {
        val wallet = AppHost.launch(WalletActivity2::class.java)
        wallet.click(R.id.cashout)
        // A new user is not verified, so cash-out shows a prompt and opens PersonalActivity
        // instead.
        assertEquals("请实名认证", toast())
        assertEquals(PersonalActivity::class.java.name, started())
        user.user_type = "1"
        wallet.click(R.id.cashout)
        // With type 1 the screen reports that verification is in progress.
        assertEquals("实名认证中...", toast())
        // Approving the review lets the next tap open the cash-out screen.
        Identity.review(user, true, "")
        wallet.click(R.id.cashout)
        val cashout = AppHost.next()!!
        // The amount checks come before the account check: null gives the enter-amount prompt, 0
        // and . both count as not above zero, and 5 passes on to the missing-account message.
        for ((amount, guard) in listOf(null to "请输入提现金额", "0" to "提现金额必须大于0", "." to "提现金额必须大于0", "5" to "请选择提现账户")) {
            cashout.type(R.id.editaccount, amount)
            cashout.click(R.id.cash)
            assertEquals(guard, toast())
        }
        Wallet.bind(user, "1", "张三", "zs@alipay.example")
        pick(cashout)
        // Type 3, set after the screen opened, is caught on submit, so verification is checked at
        // each tap, not only on entry.
        user.user_type = "3"
        cashout.click(R.id.cash)
        assertEquals("请实名认证" to PersonalActivity::class.java.name, toast() to started())
        user.user_type = "2"
        cashout.click(R.id.cash)
        assertEquals("请设置支付密码", toast())
        // Without a pay password, submit opens SetPayPassWDActivity.
        assertEquals(SetPayPassWDActivity::class.java.name, started())
        user.pay_password = "123456"
        user.is_pay_pwd = 1
        // The balance was never set here, so cash-all gives 余额不足 and fills the field with 0.00.
        cashout.click(R.id.cashall)
        assertEquals("余额不足" to "0.00", toast() to cashout.text(R.id.editaccount))
    }

    @Test
    fun aWrongPayPasswordOrAnAmountAboveTheBalanceTakesNothing() {
        // Balance 10.00: first a wrong password with 5, then the right one with 20, which exceeds
        // the balance.
        ready("10.00")
        val cashout = AppHost.launch(CashoutActivity::class.java)
        pick(cashout)
        cashout.type(R.id.editaccount, "5")
        cashout.click(R.id.cash)
        password("654321")
        assertEquals("支付密码错误", toast())
        cashout.type(R.id.editaccount, "20")
        cashout.click(R.id.cash)
        password("123456")
        assertEquals("余额不足", toast())
        assertFalse(cashout.isFinishing)
        // Neither attempt closes the screen or changes the backend balance.
        assertEquals("10.00", user.money)
    }

    @Test
    fun aBillPageThatFailsStopsTheSpinnersAndIsAskedForAgain() {
        repeat(12) { Wallet.bill(user, 1, "5.00", "账单$it") }
        val wallet = AppHost.launch(WalletActivity2::class.java)
        val rv = wallet.findViewById<RecyclerView>(R.id.rv)
        val srl = wallet.findViewById<SmartRefreshLayout>(R.id.srl)
        // Stopping the backend after page 1 loaded makes the page-2 request fail.
        backend.stop()
        rv.scrollBy(0, 10000)
        AppHost.idle()
        // The failed load leaves p at 1, so page 2 is still the one to ask for next.
        assertEquals(1, wallet.p)
        // The connection failure's message is what the toast shows.
        assertTrue(toast(), toast().orEmpty().startsWith("Failed to connect"))
        srl.autoRefresh()
        AppHost.idle()
        // A SwipeRefreshLayout is srl's first child here, and the failed refresh must stop its
        // spinner too.
        assertFalse((srl.getChildAt(0) as SwipeRefreshLayout).isRefreshing)
        // The failed refresh keeps the 10 rows already shown.
        assertEquals(10, rv.adapter!!.itemCount)
    }

    @Test
    fun aCashOutThatCannotReachTheServerSaysSo() {
        ready("100.00")
        val cashout = AppHost.launch(CashoutActivity::class.java)
        pick(cashout)
        cashout.type(R.id.editaccount, "30")
        cashout.click(R.id.cash)
        // Stopping the backend after the dialog opens makes only the password submit fail.
        backend.stop()
        password("123456")
        assertTrue(toast(), toast().orEmpty().startsWith("Failed to connect"))
        // The screen stays open after the failure.
        assertFalse(cashout.isFinishing)
    }
}
