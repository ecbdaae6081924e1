/*
 * Shows the layout for the Alipay account screen and wires the action bar back button to close it;
 * it loads and sends no data.
 */
package com.dorromex.jzfw.ui.mine.safe

import android.view.View

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import kotlinx.android.synthetic.main.activity_alipay_account.*

class AlipayAccountActivity : BaseActivity2(){


    override fun initAll() {
        actionbar.backClick(onClickListener = View.OnClickListener { finish() })


    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_alipay_account
    }

    override fun setListener() {
    }

    override fun processLogic() {
    }


}
