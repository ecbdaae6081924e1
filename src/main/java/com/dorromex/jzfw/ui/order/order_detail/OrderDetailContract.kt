/*
 * Declares the presenter and view halves of an order detail screen: the presenter takes an
 * order_no to load, delete or cancel an order, and the view receives each outcome.
 */
package com.dorromex.jzfw.ui.order.order_detail

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView
import com.dorromex.jzfw.ui.service.order.order_detail.OrderDetailBean

class OrderDetailContract {


    abstract class Present : BasePresent<View>() {

        abstract fun getOrderInfo(order_no: String)
        abstract fun delOrder(order_no: String)
        abstract fun cancelOrder(order_no: String)
    }

    interface View : BaseView {

        fun getOrderInfo(orderDetailBean: OrderDetailBean?)
        fun delOrder()
        fun cancelOrder()
    }
}
