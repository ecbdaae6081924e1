/*
 * Declares the presenter and view for a paged task list. taskList asks for one page by category,
 * coordinates, page number and region, and takeTask claims a task by its id.
 */
package com.dorromex.jzfw.ui.service.home

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView

class HomeChildContract {
    abstract class Present : BasePresent<View>() {
        abstract fun taskList(
            classify_id: String,
            latitude: String,
            longitude: String,
            p: Int,
            province: String,
            city: String,
            area: String
        )

        abstract fun takeTask(task_id: String)
    }

    interface View : BaseView {
        fun taskList(mutableList: MutableList<HomeBean>?)
        fun takeTask()

    }


}
