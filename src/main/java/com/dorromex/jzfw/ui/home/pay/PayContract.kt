/*
 * Declares the calls between the payment screen and its presenter. The View methods are success
 * callbacks, and the Present methods start the matching requests.
 */
package com.dorromex.jzfw.ui.home.pay

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView

class PayContract {
    interface View : BaseView {
        fun valid_payment()
        fun doAccountPay()
    }

    abstract class Present : BasePresent<View>() {
        abstract fun valid_payment()
        abstract fun doAccountPay(order_amount: String, task_id: String, type: Int, user_pay_pwd: String, remark: String)
    }
}
