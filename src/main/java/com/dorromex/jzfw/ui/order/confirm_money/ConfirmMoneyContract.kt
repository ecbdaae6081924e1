/*
 * Pairs the screen's callbacks with the presenter's requests: each View method receives the result
 * of the Present method of the same name, except ax_payment, which ends in a payment app rather
 * than a view callback.
 */
package com.dorromex.jzfw.ui.order.confirm_money

import android.content.Context

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView

class ConfirmMoneyContract {
    interface View : BaseView {
        fun enter_price(confirmOrderBean : ConfirmOrderBean?)
        fun valid_payment()
        fun negotiatedPricePay()
    }

    abstract class Present : BasePresent<View>() {
        abstract fun enter_price(order_no : String)
        abstract fun ax_payment(context : Context, paytype : Int, map : HashMap<String, String>)
        abstract fun valid_payment()
        abstract fun negotiatedPricePay(order_no: String, order_amount: String, user_pay_pwd: String)
    }
}
