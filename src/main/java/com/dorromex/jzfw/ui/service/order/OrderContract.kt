/*
 * Pairs the order list's requests with their replies: each Present request has a View callback of
 * the same name for its result, and the list callback carries a page of orders.
 */
package com.dorromex.jzfw.ui.service.order

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView

class OrderContract {
    abstract class Present : BasePresent<View>() {

        abstract fun serviceOrderList(type: Int, p: Int)

        abstract fun rebackOrder(order_no: String, task_id: String, chargeback_reason: String)

        abstract fun delOrder(order_no: String)

        abstract fun negotiatedPrice(order_no: String, order_amount: String)
    }

    interface View : BaseView {

        fun serviceOrderList(mutableList: MutableList<OrderBean>?)

        fun rebackOrder()

        fun delOrder()

        fun negotiatedPrice()
    }
}
