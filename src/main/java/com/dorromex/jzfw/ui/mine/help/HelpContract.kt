/*
 * Pairs the help-list presenter, which requests a page by number, with the view that receives that
 * page's list or null.
 */
package com.dorromex.jzfw.ui.mine.help

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView

class HelpContract {
    abstract class Present : BasePresent<View>() {
        abstract fun get_question_list(p: Int)
    }

    interface View : BaseView {
        fun get_question_list(mutableList: MutableList<HelpBean>?)
    }
}
