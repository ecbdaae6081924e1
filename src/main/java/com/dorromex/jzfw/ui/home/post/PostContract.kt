/*
 * Task-posting contract. The presenter takes the form's fields and submits them, and the view
 * receives the parsed result, or null when the server returns no data.
 */
package com.dorromex.jzfw.ui.home.post

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView

class PostContract {
    public abstract class Present : BasePresent<View>() {
        /**
         * price_type chooses the key that carries task_price: 1 sends it as task_price, and 2
         * sends it as deposit.
         */
        abstract fun addTask(
                type_id: String,
                type_name: String,
                longitude: Double,
                latitude: Double,
                region: String,
                address: String,
                price_type: Int,
                task_price: String,
                title: String,
                demand: String,
                duration: String,
                province: String,
                city: String,
                area: String
        )

    }

    interface View : BaseView {
        fun addTask(postResultBean: PostResultBean?)
    }
}
