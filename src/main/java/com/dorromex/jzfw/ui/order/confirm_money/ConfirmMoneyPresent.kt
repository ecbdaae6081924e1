/*
 * Sends the order-payment requests through Net and turns each answer into a view callback, a toast
 * or a payment app launch. enter_price, valid_payment and negotiatedPricePay report back through
 * mView, which the activity attaches when it creates the presenter. ax_payment instead uses the
 * context passed to it and starts Alipay or WeChat with the server's answer. Apart from
 * enter_price, which forwards failure to the view's onError, failures end in a toast.
 */
package com.dorromex.jzfw.ui.order.confirm_money

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.pay.PaymentUtil
import com.dorromex.jzfw.util.pay.WxPayInfo
import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.IOException

class ConfirmMoneyPresent : ConfirmMoneyContract.Present() {
    override fun enter_price(order_no : String) {
        Net.post(mContext, UrlUtils().enter_price,mapOf("order_no" to order_no),object : Net.Callback(mContext,true){
            override fun onError(apiException: Throwable?) {
                mView?.onError()
            }

            override fun onSuccess(t: Any?) {
                // Round-trips the untyped answer through fastjson text to map it onto
                // ConfirmOrderBean; a null answer is passed on as null, and the activity then
                // leaves its labels unchanged.
                mView?.enter_price(if (t != null) com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.toJSONString(t), ConfirmOrderBean::class.java) else null)
            }
        })
    }

    override fun valid_payment() {
        // Opens the password dialog only on success; on failure the reason is shown and the screen
        // stays as it is.
        Net.post(mContext, UrlUtils().valid_payment,emptyMap(),object : Net.Callback(mContext,true){
            override fun onError(apiException: Throwable?) {
                ToastUtils.showShort(apiException?.message)
            }

            override fun onSuccess(t: Any?) {
                mView?.valid_payment()
            }
        })
    }

    override fun ax_payment(context : Context,paytype : Int, map: HashMap<String, String>) {
        // Posts to enterprice, not the enter_price endpoint used to load the prices; the answer,
        // as text, is what the payment SDK call receives.
        Net.post(context, UrlUtils().enterprice, map, object : Net.Callback() {
            override fun onSuccess(t: Any?) {
                Log.e("--", t.toString())
                // Any value other than 1 takes the WeChat branch.
                if (paytype == 1) {
                    //阿里支付
                    PaymentUtil.payAlipay(context, t.toString())
                } else {
                    //微信支付
                    val api = WXAPIFactory.createWXAPI(context, null)
                    api.registerApp("")
                    // Every occurrence of "package" in the answer text, values included, becomes
                    // "packages" before Gson parses it, so a package key from the server is read
                    // under that name.
                    PaymentUtil.payWxPayment(api, Gson().fromJson(t.toString().replace("package", "packages"), WxPayInfo::class.java))
                }
            }

            override fun onError(apiException: Throwable?) {
                ToastUtils.showShort(apiException?.message)
            }
        })
    }

    override fun negotiatedPricePay(order_no: String, order_amount: String, user_pay_pwd: String) {
        Net.post(mContext, UrlUtils().negotiatedPricePay,mapOf("order_no" to order_no,"order_amount" to order_amount,"user_pay_pwd" to user_pay_pwd),
                object : Net.Callback(mContext,true) {
                    // The server's refusals are toasted by onMessage; a failed request is shown here.
                    override fun onError(apiException: Throwable?) {
                        if (apiException is IOException) ToastUtils.showShort(apiException.message)
                    }

                    override fun onSuccess(t: Any?) {
                        // Only this callback tells the activity that the balance payment went
                        // through.
                        mView?.negotiatedPricePay()
                    }

                    override fun onMessage(status: Int, msg: String) {
                        super.onMessage(status, msg)
                        ToastUtils.showShort(msg)
                    }
                })
    }
}
