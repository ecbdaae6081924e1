/*
 * Pairs the login presenter's two requests, SMS code by phone and login by phone plus code, with
 * the view callbacks that receive each result.
 */
package com.dorromex.jzfw.ui.login.contract

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView
import com.dorromex.jzfw.ui.main.UserBean

class LoginContract {
    abstract class Present : BasePresent<View>() {

        abstract fun getsmscode(phone:String)

        abstract fun login(phone:String,code:String)

    }


    interface View : BaseView {

        fun getsmscode(state:Boolean)
        fun login(userBean: UserBean?)

    }
}
