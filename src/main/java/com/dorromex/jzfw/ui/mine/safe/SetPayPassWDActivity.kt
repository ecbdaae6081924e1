/*
 * Lets the user set a pay password after confirming it with an SMS code. On start it fetches the
 * user info, keeps user_phone in phone and shows it in the hint. The code button requests a type-4
 * code for that phone and starts a one-minute countdown on the button. The password input stores
 * its value in passwd once entry is finished. Submit posts the token, phone, typed code and
 * passwd; on success it marks the cached user as having a pay password and closes. Server messages
 * from both posts are shown as toasts.
 */
package com.dorromex.jzfw.ui.mine.safe

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.MyApplication
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import kotlinx.android.synthetic.main.activity_set_pay_pass_w_d.*
import org.jetbrains.anko.textColor

class SetPayPassWDActivity : BaseActivity2() {
    override fun getLayoutRes(): Int {
        return R.layout.activity_set_pay_pass_w_d
    }

    override fun initAll() {
        getUserInfo()
        smscode.setOnClickListener {
            // Before the info response arrives, phone is still "" and the request goes out with an
            // empty number; if the response had no user_phone, phone is null and !! throws. The
            // countdown starts at once, without waiting for the send result.
            getCode("4", phone!!)
            val mMyCountDown = MyCountDown(smscode, 60000, 1000, this)
            mMyCountDown.start()
        }
        submit.setOnClickListener {
            submit()
        }
        passinput.setOnInputOverListener {
            passwd = it.toString()
        }
        actionbar.backClick {
            finish()
        }
    }

    var phone: String? = ""
    private fun getUserInfo() {
        val data = HashMap<String, String>()
        data["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token")!!
        Net.post(
            this,
            UrlUtils().getAPIHTTP() + "Api/User/getUserInfo",
            data,
            object : Net.Callback() {
                override fun onSuccess(t: Any?) {
                    val result = JSON.parseObject(t.toString())
                    phone = result.getString("user_phone")

                    runOnUiThread {
                        hint.text = "当前手机号：${result.getString("user_phone")}"
                    }
                }

                override fun onError(apiException: Throwable?) {
                    ToastUtils.showShort(apiException?.message)
                }

            })
    }

    /**
     * This stays "" until the input reports that entry is finished, so an early submit sends an
     * empty pay_password.
     */
    var passwd: String? = ""
    private fun getCode(type: String, phone: String) {
        val data: MutableMap<String, String> = HashMap()
        data["user_phone"] = phone
        data["type"] = type
        Net.post(this, UrlUtils().getAPIHTTP() + "Api/Sms/send_code", data, object : Net.Callback() {
            override fun onError(apiException: Throwable?) {
            }

            override fun onMessage(status: Int, msg: String) {
                super.onMessage(status, msg)
                ToastUtils.showShort(msg)
            }

            override fun onSuccess(t: Any?) {
            }
        })
    }

    /**
     * A nested class rather than an inner one, so it gets the button passed in. Each tick disables
     * the button and greys it, and onFinish enables it again but keeps the grey colour.
     */
    class MyCountDown(
        var smscode: TextView,
        millisInFuture: Long,
        countDownInterval: Long,
        var context: Context,
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            smscode.text = "重新获取"
            smscode.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 59,500 ms left shows "59s" and the last tick before
            // finishing shows "0s".
            smscode.text = "${millisUntilFinished / 1000}s"
            smscode.textColor = Color.parseColor("#666666")
            smscode.isEnabled = false
        }

    }

    private fun submit() {
        val data: MutableMap<String, String> = HashMap()
        data["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token")!!
        data["user_phone"] = phone!!
        data["code"] = edcode.text.toString()
        data["pay_password"] = passwd!!
        Net.post(
            this,
            UrlUtils().getAPIHTTP() + "Api/User/SetPaymentPwd",
            data,
            object : Net.Callback() {
                // Sets is_pay_pwd to 1 on the cached user and saves it through setUser. That is
                // the value SafeActivity treats as an existing password.
                override fun onSuccess(t: Any?) {
                    val user = MyApplication.getInstance().user
                    user.is_pay_pwd = 1
                    MyApplication.getInstance().setUser(user)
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

    override fun processLogic() {
    }

    override fun setListener() {
    }
}
