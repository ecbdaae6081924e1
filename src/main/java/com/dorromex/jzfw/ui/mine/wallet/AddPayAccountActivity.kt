/*
 * Collects an Alipay or WeChat account to bind. On start it prefills the real name and phone from
 * the user-info endpoint. The SMS button requests a verification code and starts a 60-second
 * countdown. Save posts the token, the chosen type, name, account, phone and code to the bind
 * endpoint. The atype field, switched by the two option views, is the state shared between
 * selection and save; a successful bind closes the screen, and server messages are shown as
 * toasts.
 */
package com.dorromex.jzfw.ui.mine.wallet

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.Log
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.demo.DemoBean
import com.dorromex.jzfw.ui.demo.DemoContract
import com.dorromex.jzfw.ui.demo.DemoPresent
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import kotlinx.android.synthetic.main.activity_add_pay_account.*

class AddPayAccountActivity : BaseActivity<DemoContract.Present>(), DemoContract.View {

    var atype:Int?=1//1 alipay//2wx
    // The presenter is created with this activity attached as its view, while the view callbacks
    // below are left empty.
    override fun getMPresenter(): DemoContract.Present {
        return DemoPresent().apply { attachView(this@AddPayAccountActivity) }
    }

    override fun setListener() {
    }

    override fun initAll() {
        rlalipay.background=resources.getDrawable(R.drawable.pay_account_yes)
        // Each option sets both backgrounds, the account field's hint and atype, which save reads.
        rlalipay.setOnClickListener {
            rlalipay.background=resources.getDrawable(R.drawable.pay_account_yes)
            rlwx.background=resources.getDrawable(R.drawable.pay_account_no)
            eaccount.hint="请输入支付宝账号"
            atype=1
        }
        rlwx.setOnClickListener {
            rlwx.background=resources.getDrawable(R.drawable.wxlogin)
            rlalipay.background=resources.getDrawable(R.drawable.pay_account_no)
            atype=2
            eaccount.hint="请输入微信账号"
        }
        actionbar.backClick{
            finish()
        }
        smscode.setOnClickListener {
            getsmscode(emobile.text.toString())
            // The countdown starts right after the request is sent, without waiting for its
            // result.
            MyCountDown(smscode, 60000, 1000,this).start()

        }
        save.setOnClickListener {
            val map= HashMap<String,String>()
            // The token must already be stored; if it is absent, the !! throws before any request
            // is made.
            map.put("token", SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
            map.put("type", atype!!.toString())
            map.put("realname", ename.text.toString())
            map.put("account", eaccount.text.toString())
            map.put("phone", emobile.text.toString())
            map.put("code", code.text.toString())
            Net.post(this,UrlUtils().getAPIHTTP()+"Api/User/bind_account",map,object : Net.Callback(){
                override fun onSuccess(t: Any?) {
                    // Only success closes the screen; errors leave the form open, and status
                    // messages reach the user as a toast.
                    finish()
                }

                override fun onError(apiException: Throwable?) {
                }

                override fun onMessage(status: Int, msg: String) {
                    super.onMessage(status, msg)
                    ToastUtils.showShort(msg)
                }

            })
        }
    }

    // Drives the SMS button's countdown label: 60000 ms in 1000 ms steps shows the whole seconds
    // left, so 45500 ms remaining reads "45s".
    class MyCountDown(smscode: TextView, millisInFuture: Long, countDownInterval: Long,var context:Context) :
        CountDownTimer(millisInFuture, countDownInterval) {

        var smscode: TextView = smscode

        override fun onTick(millisUntilFinished: Long) {
            smscode.text = (millisUntilFinished / 1000).toString() + "s"
            smscode.setTextColor(Color.parseColor("#666666"))
            // The button stays disabled while ticking and is enabled again only in onFinish.
            smscode.isEnabled=false
        }

        override fun onFinish() {
            // Only the text and enabled state are reset; the grey color set in onTick remains.
            smscode.text = "重新获取"
            smscode.isEnabled=true

        }
    }

    override fun processLogic() {
        getuserinfo()
    }


    override fun indexGoods1(mutableList: MutableList<DemoBean>) {
    }

    override fun onEmpty() {
    }

    override fun onError() {
    }

    override fun getContext(): Context {
        return getMContext()
    }


    // Sends the phone number typed into emobile; success only shows a toast, and errors are
    // ignored.
    private fun getsmscode(phone:String) {
        Log.d("--","获取验证码")

        val map = HashMap<String, String>()
        map.put("user_phone", phone)
        map.put("type", "6")

        Net.post(getMContext(), UrlUtils().getAPIHTTP()+"Api/Sms/send_code", map, object : Net.Callback() {
            override fun onSuccess(t: Any?) {


                ToastUtils.showShort("验证码发送成功")
            }

            override fun onError(apiException: Throwable?) {
            }
        })
    }



    private fun getuserinfo() {
        val map = HashMap<String, String>()
        map.put("token", SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
        Net.post(this,UrlUtils().getAPIHTTP()+"Api/User/getUserInfo",map,object : Net.Callback(){
            override fun onError(apiException: Throwable?) {
                ToastUtils.showShort(apiException?.message)
            }

            override fun onSuccess(t: Any?) {
                // The result's string form is parsed as a JSON object, and the view updates are
                // posted to the UI thread.
                val  user= JSON.parseObject(t.toString())
                runOnUiThread {
                    ename.setText(user.getString("user_realname"))
                    emobile.setText(user.getString("user_phone"))
                }

            }
        })
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_add_pay_account
    }
}
