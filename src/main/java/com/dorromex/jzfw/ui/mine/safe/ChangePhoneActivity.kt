/*
 * Lets a signed-in user move their account to a new phone number by proving control of both the
 * current and the new number with SMS codes. On start it loads the profile with the stored token,
 * keeps the current number in phone and shows it in the hint. Each code button sends a send_code
 * request (type "2" for the current number, "3" for the new one) and starts its own 60-second
 * countdown on that button. Submit sends both codes with the new number, closes the screen on
 * success and shows any server message as a toast.
 */
package com.dorromex.jzfw.ui.mine.safe

import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import kotlinx.android.synthetic.main.activity_change_phone.*

class ChangePhoneActivity : BaseActivity2() {
    // Holds the current number once the profile reply arrives; until then it stays an empty
    // string, and that is what the first code button sends.
    var phone: String? = ""
    override fun getLayoutRes(): Int {
        return R.layout.activity_change_phone
    }

    override fun initAll() {


        getUserInfo()
        // The countdown starts as soon as the request is sent, not when the server answers, so the
        // button locks even if sending fails.
        getcode.setOnClickListener {
            getCode("2", phone!!)
            // CountDownTimer calls onTick straight away on start, so the button is disabled at
            // once; 60000 ms with 1000 ms steps gives about one tick per second.
            var mc = MyCountDownFirst(getcode, 60000, 1000)
            mc.start()
        }
        getcode1.setOnClickListener {
            // The new number is read from nphone at the moment of the click, so editing it later
            // needs a new code.
            getCode("3", nphone.text.toString())
            var mc1 = MyCountDownSecond(getcode1, 60000, 1000)
            mc1.start()

        }
        submit.setOnClickListener {
            submit()
        }
        actionbar.backClick(View.OnClickListener { this.finish() })
    }

    private fun getUserInfo() {
        var map = HashMap<String, String>()
        map.put("token", SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
        // The hint is set through runOnUiThread, so the view change happens on the main thread
        // whichever thread delivers onSuccess.
        Net.post(this, UrlUtils().apihttp + "Api/User/getUserInfo", map, object : Net.Callback() {
            override fun onSuccess(t: Any?) {
                var data = JSON.parseObject(t.toString())
                phone = data.getString("user_phone")
                this@ChangePhoneActivity.runOnUiThread(object : Runnable {
                    override fun run() {
                        hint.text = "更换手机后，下次登录可使用新手机号登录。当前手机号：" + data.getString("user_phone")
                    }

                })
            }

            override fun onError(apiException: Throwable?) {
                ToastUtils.showShort(apiException?.message)
            }
        })
    }

    // The reply body is ignored; the user only sees the server's message through onMessage.
    private fun getCode(type: String, phone: String) {
        var map = HashMap<String, String>()
        map.put("user_phone", phone)
        map.put("type", type)
        Net.post(this, UrlUtils().apihttp + "Api/Sms/send_code", map, object : Net.Callback() {
            override fun onMessage(status: Int, msg: String) {
                super.onMessage(status, msg)
                ToastUtils.showShort(msg)
            }

            override fun onSuccess(t: Any?) {


            }

            override fun onError(apiException: Throwable?) {
            }
        })
    }

    // code proves the current number and new_code the new one; the number sent is whatever nphone
    // holds now, not the one the code was sent to.
    private fun submit() {
        var map = HashMap<String, String>()
        map.put("token", SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
        map.put("code", code.text.toString())
        map.put("new_user_phone", nphone.text.toString())
        map.put("new_code", ncode.text.toString())
        Net.post(this, UrlUtils().apihttp + "Api/User/UpdatePhone", map, object : Net.Callback() {
            override fun onSuccess(t: Any?) {
                this@ChangePhoneActivity.finish()
            }

            override fun onMessage(status: Int, msg: String) {
                super.onMessage(status, msg)
                ToastUtils.showShort(msg)
            }

            override fun onError(apiException: Throwable?) {
            }
        })
    }

    // Drives the first code button: blue while counting, grey with the retry label once done.
    class MyCountDownFirst(code: TextView, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        var getcode: TextView = code

        override fun onFinish() {
            getcode.text = "重新获取"
            getcode.isEnabled = true
            getcode.setTextColor(Color.parseColor("#999999"))
        }

        override fun onTick(millisUntilFinished: Long) {
            getcode.setTextColor(Color.parseColor("#5D88FF"))
            // Whole seconds by integer division, e.g. 59500 ms left shows "59s".
            getcode.text = "" + millisUntilFinished / 1000 + "s"
            getcode.isEnabled = false

        }
    }
    // Same behaviour as MyCountDownFirst, kept as a separate class bound to the new-number button.
    class MyCountDownSecond(code: TextView, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        var getcode: TextView = code

        override fun onFinish() {
            getcode.text = "重新获取"
            getcode.isEnabled = true
            getcode.setTextColor(Color.parseColor("#999999"))
        }

        override fun onTick(millisUntilFinished: Long) {
            getcode.setTextColor(Color.parseColor("#5D88FF"))
            getcode.text = "" + millisUntilFinished / 1000 + "s"
            getcode.isEnabled = false
        }


    }

    override fun setListener() {

    }

    override fun processLogic() {

    }


}
