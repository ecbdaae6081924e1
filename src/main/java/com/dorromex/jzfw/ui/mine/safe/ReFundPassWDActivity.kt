/*
 * Resets the user's payment password after an SMS check on the phone number on the account. On
 * start it loads the profile with the stored token, keeps the number in phone and shows it in the
 * hint. The code button sends a type "5" code to that number and starts a 60-second countdown. The
 * password widget reports each completed entry into newpwd, and submit sends token, code and
 * new_pwd, returning RESULT_OK and closing on success.
 */
package com.dorromex.jzfw.ui.mine.safe

import android.app.Activity
import android.content.Context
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
import kotlinx.android.synthetic.main.activity_re_fund_pass_w_d.*
import lsp.com.lib.PasswordInputEdt

class ReFundPassWDActivity : BaseActivity2() {
    /**
     * Filled by getUserInfo; the code button sends whatever it holds, an empty string before the
     * reply.
     */
    var phone: String? = ""
    /**
     * Only changes when the password widget reports a finished entry, so it keeps the last
     * completed value.
     */
    var newpwd: String? = ""
    override fun setListener() {
    }

    override fun processLogic() {
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_re_fund_pass_w_d
    }

    override fun initAll() {
        getUserInfo()
        smscode.setOnClickListener {
            getCode("5", phone!!)
            // The countdown starts before the send_code reply, independent of whether it succeeds.
            var mc = MyCountDown(smscode, 60000, 1000, this)
            mc.start()
        }
        // Fires when PasswordInputEdt decides the entry is complete; partial input never reaches
        // newpwd.
        passinput.setOnInputOverListener(object : PasswordInputEdt.onInputOverListener {
            override fun onInputOver(str: String) {
                newpwd = str
            }

        })
        submit.setOnClickListener {
            submit()
        }
        actionbar.backClick(View.OnClickListener {
            this.finish()
        })


    }

    private fun getUserInfo() {
        var map = HashMap<String, String>()
        map.put("token", SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
        // The hint update goes through runOnUiThread so the view is touched on the main thread
        // whichever thread calls onSuccess.
        Net.post(this, UrlUtils().apihttp + "Api/User/getUserInfo", map, object : Net.Callback() {
            override fun onSuccess(t: Any?) {
                var data = JSON.parseObject(t.toString())
                phone = data.getString("user_phone")
                this@ReFundPassWDActivity.runOnUiThread(object : Runnable {
                    override fun run() {
                        hint.text = "当前手机号：" + data.getString("user_phone")
                    }
                })
            }

            override fun onError(apiException: Throwable?) {
                ToastUtils.showShort(apiException?.message)
            }
        })
    }

    private fun getCode(type: String, phone: String) {
        var map = HashMap<String, String>()
        map.put("user_phone", phone)
        map.put("type", type)
        // Only onMessage gives feedback; a failed request ends silently in onError.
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

    private fun submit() {
        var map = HashMap<String, String>()
        map.put("token", SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
        map.put("code", code.text.toString())
        // newpwd starts as an empty string, so submitting before the
        // password is finished sends an empty new_pwd.
        map.put("new_pwd", newpwd!!)
        Net.post(this, UrlUtils().apihttp + "Api/User/forgotPaymentPwd", map, object : Net.Callback() {
            // Set once the server has replied; its message is then already shown by onMessage.
            var replied = false

            override fun onSuccess(t: Any?) {
                // Tells the caller the payment password was reset.
                this@ReFundPassWDActivity.setResult(Activity.RESULT_OK)
                this@ReFundPassWDActivity.finish()
            }

            override fun onMessage(status: Int, msg: String) {
                super.onMessage(status, msg)
                replied = true
                ToastUtils.showShort(msg)
            }

            // Shows the exception text only when no server message was toasted, so the user sees
            // one toast, not two.
            override fun onError(apiException: Throwable?) {
                if (!replied) ToastUtils.showShort(apiException?.message)
            }
        })
    }

    /**
     * onTick greys and disables the button each second; onFinish re-enables it and restores the
     * label but leaves the grey set by onTick.
     */
    class MyCountDown(var smscode: TextView, millisInFuture: Long, countDownInterval: Long, var context: Context) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            smscode.text = "重新获取"
            smscode.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division gives whole seconds, e.g. 42800 ms left shows "42s".
            smscode.text = "" + millisUntilFinished / 1000 + "s"
            smscode.setTextColor(Color.parseColor("#666666"))
            smscode.isEnabled = false
        }
    }

}
