/*
 * Runs a top-up screen where the user picks Alipay or WeChat and enters an amount. pay posts both
 * to the recharge endpoint, and the reply is handed to PaymentUtil: as a raw string for Alipay, or
 * parsed into WxPayInfo for WeChat. payType, set by the two option rows, decides both the pay_type
 * that is sent and how the reply is used.
 */
package com.dorromex.jzfw.ui.mine.wallet

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.demo.DemoBean
import com.dorromex.jzfw.ui.demo.DemoContract
import com.dorromex.jzfw.ui.demo.DemoPresent
import com.dorromex.jzfw.util.pay.PaymentUtil
import com.dorromex.jzfw.util.pay.WxPayInfo
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_charge.*

class ChargeActivity : BaseActivity<DemoContract.Present>(), DemoContract.View {
    override fun getMPresenter(): DemoContract.Present {
        var demosPresent = DemoPresent()
        demosPresent.attachView(this)
        return demosPresent
    }

    override fun indexGoods1(mutableList: MutableList<DemoBean>) {
    }

    override fun onEmpty() {
    }

    override fun onError() {
    }

    override fun initAll() {
        // Alipay is pre-selected, matching payType's starting value of 1. Each row click selects
        // its own box and clears the other, so exactly one stays marked.
        aliybox.isSelected = true
        rlalipay.setOnClickListener {
            aliybox.isSelected = true
            wxbox.isSelected = false
            payType = 1
        }
        rlwx.setOnClickListener {
            wxbox.isSelected = true
            aliybox.isSelected = false
            payType = 2
        }
        actionbar.backClick {
            finish()
        }
    }

    // 1 means Alipay and 2 means WeChat, both for the request's pay_type and for the reply
    // handling.
    var payType: Int? = 1
    override fun getLayoutRes(): Int = R.layout.activity_charge


    override fun setListener() {
        pay.setOnClickListener {
            // Only emptiness is checked here; the amount text is sent as typed, with no numeric or
            // range check.
            if (TextUtils.isEmpty(eaccount.text.toString())) {
                ToastUtils.showShort("请输入充值金额")
            } else {
                pay()
            }
        }
    }


    override fun processLogic() {

    }

    override fun getContext(): Context {
        return getMContext()
    }

    private fun pay() {
        val map = HashMap<String, String>()
        map["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token")!!
        map["pay_type"] = payType!!.toString()
        map["money"] = eaccount.text.toString()

        Net.post(
            this,
            UrlUtils().getAPIHTTP() + "api/recharge/recharge",
            map,
            object : Net.Callback() {
                override fun onSuccess(t: Any?) {
                    Log.d("--", t.toString())
                    // payType is read when the reply arrives, so switching the option while the
                    // request is pending changes how the reply is handled.
                    when (payType!!) {
                        1 -> {
                            PaymentUtil.payAlipay(this@ChargeActivity, t.toString())
                        }
                        2 -> {
                            val msgApi = WXAPIFactory.createWXAPI(
                                this@ChargeActivity,
                                null
                            )
                            // 将该app注册到微信
                            msgApi.registerApp("")
                            // Every "package" in the raw JSON text is rewritten to "packages"
                            // before Gson maps it onto WxPayInfo, so the key is read under that
                            // name. Any value containing the word is rewritten too.
                            PaymentUtil.payWxPayment(
                                msgApi,
                                Gson().fromJson(t.toString().replace("package", "packages"), WxPayInfo::class.java)
                            )
                        }
                    }
                }

                override fun onMessage(status: Int, msg: String) {
                    super.onMessage(status, msg)
                    ToastUtils.showShort(msg)
                }

                // The body is empty, so a failed request shows no message on this screen.
                override fun onError(apiException: Throwable?) {
                }

            })
    }

}
