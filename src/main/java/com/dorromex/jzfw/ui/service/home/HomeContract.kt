/*
 * Pairs each home-screen request on the presenter with a view callback that receives its result,
 * which may be null.
 */
package com.dorromex.jzfw.ui.service.home

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView
import com.dorromex.jzfw.ui.home.BannerBean
import com.dorromex.jzfw.ui.home.TelBean
import com.dorromex.jzfw.ui.home.classify.ClassifyBean

class HomeContract {
    interface View : BaseView {
        fun index(telBean: TelBean?)
        fun AdList(mutableList: MutableList<BannerBean>?)
        fun regionList(mutableList:MutableList<ClassifyBean>?)


    }

    /**
     * Subclasses carry out the three requests, and BasePresent binds them to this View type.
     */
    abstract class Present : BasePresent<View>() {
        abstract fun index()
        abstract fun AdList(show_position: Int)
        abstract fun regionList()

    }
}
