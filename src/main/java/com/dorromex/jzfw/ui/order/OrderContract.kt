package com.dorromex.jzfw.ui.order

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView

class OrderContract {
    /**
     * Callbacks the presenter uses to report request results back to the order list screen.
     */
    interface View : BaseView {
        fun userOrderList(mutableList: MutableList<OrderBean>?)
        fun delOrder()
        fun cancelOrder()
    }

    /**
     * Each request reports back through View; a failed list load goes to onError, a failed
     * delete or cancel is shown to the user.
     */
    abstract class Present : BasePresent<View>() {
        abstract fun userOrderList(type: Int, page: Int)
        abstract fun delOrder(order_no: String)
        abstract fun cancelOrder(order_no: String)
    }
}
