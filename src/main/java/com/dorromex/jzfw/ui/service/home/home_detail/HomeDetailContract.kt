/*
 * Pairs the home-detail presenter with its view. Each request method on Present has a same-named
 * callback on View. taskInfo and AdList receive nullable parsed results, while takeTask's callback
 * carries no data.
 */
package com.dorromex.jzfw.ui.service.home.home_detail

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView
import com.dorromex.jzfw.ui.home.BannerBean

public class HomeDetailContract {
    abstract class Present:BasePresent<View>(){
        abstract fun taskInfo(id: String)
        abstract fun AdList(show_position: Int)
        abstract fun takeTask(task_id: String)
    }

    public  interface  View : BaseView {
        fun taskInfo(homeDetailBean: HomeDetailBean?)
        fun AdList(mutableList: MutableList<BannerBean>?)
        fun takeTask()
    }
}
