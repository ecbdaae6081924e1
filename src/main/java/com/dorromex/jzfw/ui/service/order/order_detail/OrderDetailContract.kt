/*
 * Pairs each order request (loading details, charging back, deleting, negotiating a price) with a
 * view callback of the same name. OrderDetailPresent calls these callbacks on success, and it
 * calls BaseView's onError on failure.
 */
package com.dorromex.jzfw.ui.service.order.order_detail

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView

class OrderDetailContract {
    interface View : BaseView {

        fun getOrderInfo(orderDetailBean: OrderDetailBean?)

        fun rebackOrder()

        fun delOrder()

        fun negotiatedPrice()
    }

    abstract class Present : BasePresent<View>() {

        abstract fun getOrderInfo(order_no: String)

        abstract fun rebackOrder(order_no: String, task_id: String, chargeback_reason: String)

        abstract fun delOrder(order_no: String)

        abstract fun negotiatedPrice(order_no: String, order_amount: String)

    }
}
