/*
 * The presenter's getUserInfo fetches the profile, and the view's getUserInfo receives the result
 * as a JSON object.
 */
package com.dorromex.jzfw.ui.mine

import com.alibaba.fastjson.JSONObject
import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView

class MineContract {
    interface View: BaseView{
        fun getUserInfo(user:JSONObject)
    }

    abstract class Present:BasePresent<View>(){
        abstract fun getUserInfo()
    }
}
