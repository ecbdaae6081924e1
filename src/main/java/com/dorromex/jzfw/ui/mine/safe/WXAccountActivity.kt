/*
 * Inflates activity_w_x_account and adds nothing more, because initAll, processLogic and
 * setListener are all empty.
 */
package com.dorromex.jzfw.ui.mine.safe

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2

class WXAccountActivity : BaseActivity2() {
    override fun getLayoutRes(): Int {
        return R.layout.activity_w_x_account
    }

    override fun initAll() {
    }

    override fun processLogic() {

    }

    override fun setListener() {
    }
}
