/*
 * Sends the two balance-payment requests for the pay screen. Each request reports success back
 * through the view, which moves on to the next step: the password dialog, then the success screen.
 * Both requests build their callback with the presenter's context and true.
 */
package com.dorromex.jzfw.ui.home.pay

import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.ToastUtils

class PayPresent : PayContract.Present() {
    override fun valid_payment() {
        // The request body is an empty map, so the server's reply alone decides whether the
        // password dialog opens.
        Net.post(getMContext(), UrlUtils().valid_payment, mapOf(), object : Net.Callback(getMContext(), true) {
            override fun onSuccess(any: Any?) {
                mView?.valid_payment()
            }

            override fun onError(apiException: Throwable?) {
            }
        })
    }

    override fun doAccountPay(order_amount: String, task_id: String, type: Int, user_pay_pwd: String, remark: String) {
        // The type is sent as an Int, while the other fields are Strings.
        Net.post(getMContext(), UrlUtils().doAccountPay, mapOf(
            "order_amount" to order_amount, "task_id" to task_id
            , "user_pay_pwd" to user_pay_pwd, "type" to type, "remark" to remark
        ), object : Net.Callback(getMContext(), true) {
            override fun onSuccess(any: Any?) {
                mView?.doAccountPay()
            }

            // The error's message is shown to the user, or empty text if it has none.
            override fun onError(apiException: Throwable?) {
                ToastUtils.showShort(apiException?.message ?: "")
            }
        })
    }

}
