/*
 * Binds an empty presenter base to an empty view interface for the success screen.
 */
package com.dorromex.jzfw.ui.home.pay_sucess

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView

class PaySucessContract {
    public abstract class Present : BasePresent<View>() {

    }
    interface View : BaseView {

    }
}
