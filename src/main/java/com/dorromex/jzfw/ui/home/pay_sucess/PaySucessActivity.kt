/*
 * Success screen shown after publishing, with two links back to MainActivity. Each call to
 * getMPresenter builds a new PaySucessPresent and attaches this view to it. Both links start
 * MainActivity with an "index" extra and then post an EventBus message with code 102 and an empty
 * payload.
 */
package com.dorromex.jzfw.ui.home.pay_sucess

import android.content.Context

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.ui.main.MainActivity
import com.dorromex.jzfw.util.EventBusUtils

import kotlinx.android.synthetic.main.activity_pay_sucess.*
import org.jetbrains.anko.startActivity

class PaySucessActivity : BaseActivity<PaySucessContract.Present>(), PaySucessContract.View {
    override fun getContext(): Context = mContext
    override fun getLayoutRes(): Int = R.layout.activity_pay_sucess
    override fun getMPresenter(): PaySucessContract.Present {
        val present = PaySucessPresent()
        present.attachView(this)
        return present
    }

    override fun onEmpty() {
    }

    override fun onError() {
    }

    override fun processLogic() {
    }

    override fun initAll() {
        tv_title.text = "发布成功"
        tv_main.text = "< 返回首页"
    }

    override fun setListener() {
        iv_left.setOnClickListener { onBackPressed() }
        btn_submit.setOnClickListener {
            // Passes index 1, while the tv_main link below passes 0. Both then post the same 102
            // message.
            startActivity<MainActivity>("index" to 1)
            EventBusUtils.post(EventBusUtils.EventMessage(102, ""))
        }
        tv_main.setOnClickListener {
            startActivity<MainActivity>("index" to 0)
            EventBusUtils.post(EventBusUtils.EventMessage(102, ""))
        }
    }

}
