/*
 * Empty view and presenter types that give the splash screen its contract.
 */
package com.dorromex.jzfw.ui.splash

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView

class SplashContract {

    interface View :BaseView{
    }

    abstract class Present : BasePresent<View>()
}
