/*
 * Shows the agreed prices of one order and pays them either from the user's balance or through
 * Alipay or WeChat. processLogic asks the presenter for the prices of the order_no passed in the
 * intent, and the answer comes back through enter_price, which stores it in bean and fills the
 * labels. The balance path is a chain of two requests: valid_payment opens the password dialog
 * only after the server agrees, and the password then goes out with negotiatedPricePay, whose
 * success returns RESULT_OK and closes the screen. The other path sends the amount to ax_payment,
 * which starts the chosen payment app.
 */
package com.dorromex.jzfw.ui.order.confirm_money

import android.app.Activity
import android.content.Context

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.ui.mine.wallet.ChargeActivity
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.widget.DialogPayPwd
import com.luck.picture.lib.tools.DoubleUtils

import kotlinx.android.synthetic.main.activity_confirm_money.*
import org.jetbrains.anko.startActivity

class ConfirmMoneyActivity : BaseActivity<ConfirmMoneyContract.Present>() ,ConfirmMoneyContract.View{
    override fun getContext(): Context = mContext
    var bean : ConfirmOrderBean ?= null
    /**
     * 1 picks Alipay and 2 WeChat; it keeps its last value when the balance row is tapped, because
     * only isAccount decides the path on submit.
     */
    var paytype = 0;
    var order_no = ""
    /**
     * Starts true, so a submit before any payment row is tapped takes the balance path.
     */
    var isAccount = true

    override fun getMPresenter(): ConfirmMoneyContract.Present =
            ConfirmMoneyPresent().also {
                it.attachView(this)
            }

    override fun getLayoutRes() = R.layout.activity_confirm_money

    override fun initAll() {
        tv_title.text="确定价格"
        order_no = intent.getStringExtra("order_no")
    }

    override fun setListener() {
        iv_left.setOnClickListener { onBackPressed() }

        ll_charge.setOnClickListener { startActivity<ChargeActivity>() }

        rlalipay.setOnClickListener {
            paytype = 1
            isAccount = false
            aliybox.isSelected = true
            wxbox.isSelected = false
            acbox.isSelected = false
        }
        rlwx.setOnClickListener {
            paytype = 2
            isAccount = false
            aliybox.isSelected = false
            wxbox.isSelected = true
            acbox.isSelected = false
        }
        rlAccount.setOnClickListener {
            isAccount = true
            aliybox.isSelected = false
            wxbox.isSelected = false
            acbox.isSelected = true
        }

        btn_submit.setOnClickListener {
            // Drops a tap that follows the previous one too soon, so one press does not send two
            // payment requests.
            if (DoubleUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            if (isAccount){
                mPresenter?.valid_payment()
                return@setOnClickListener
            }
            var map = HashMap<String, String>()
            map["token"] = SharedPreferencesUtil.getSPInstance(this@ConfirmMoneyActivity).getSP("token").toString()
            // bean is set only once enter_price has answered with data; tapping before that, or
            // after a null answer, sends empty values and the server's refusal is shown.
            map["order_amount"] = bean?.task_total ?: ""
            map["order_no"] = bean?.order_no ?: ""
            map["pay_type"] = paytype.toString()
            mPresenter?.ax_payment(this@ConfirmMoneyActivity, this.paytype, map)
        }
    }

    override fun processLogic() {
        mPresenter?.enter_price(order_no)
    }

    override fun enter_price(confirmOrderBean: ConfirmOrderBean?) {
        bean = confirmOrderBean
        confirmOrderBean?.let {
            tv_task_price.text = "¥${it.task_price}"
            tv_make_price.text = "¥${it.make_price}"
            tv_task_total.text = it.task_total
            tv_user_money.text = "${it.user_money}元"
        }
    }

    override fun valid_payment() {
        // The dialog shows the total from bean and passes the entered password to its callback;
        // the order number sent here comes from the intent, while the third-party path takes it
        // from bean.
        DialogPayPwd(mContext,bean?.task_total?:"") {
            mPresenter?.negotiatedPricePay(order_no,bean?.task_total?:"",it)
        }.show()

    }

    override fun negotiatedPricePay() {
        // Lets the screen that opened this one know the order was paid before it closes.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onEmpty() {

    }

    override fun onError() {

    }
}
