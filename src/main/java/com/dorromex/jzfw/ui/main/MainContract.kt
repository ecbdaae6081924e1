/*
 * Pairs the main screen's view and presenter types; neither adds members.
 */
package com.dorromex.jzfw.ui.main

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView

class MainContract {
    interface View : BaseView {
    }

    abstract class Present : BasePresent<View>() {
    }
}
