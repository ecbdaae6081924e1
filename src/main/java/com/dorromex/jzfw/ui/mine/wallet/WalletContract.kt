/*
 * Pairs a presenter that loads one bill page by number with a view that receives that page or an
 * error.
 */
package com.dorromex.jzfw.ui.mine.wallet

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView

class WalletContract {
    abstract class Present: BasePresent<View>() {
        abstract fun bill(p: Int)
    }

    interface View: BaseView {
        fun bill(beans: MutableList<WalletBean>?)
    }
}
