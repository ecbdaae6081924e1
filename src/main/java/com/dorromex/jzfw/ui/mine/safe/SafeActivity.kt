/*
 * Shows the account security screen. It posts the stored token to the user info endpoint, shows
 * the returned phone number on the change-phone row and stores is_pay_pwd in pwdType. A tap on the
 * pay password row uses pwdType to open the set screen (0) or the change screen (1), both with
 * request code 1. The info is fetched again in onResume, and a RESULT_OK for code 1 closes this
 * screen.
 */
package com.dorromex.jzfw.ui.mine.safe

import android.app.Activity
import android.content.Intent
import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import kotlinx.android.synthetic.main.activity_safe.*

class SafeActivity : BaseActivity2() {
    override fun getLayoutRes(): Int {
        return R.layout.activity_safe
    }

    override fun initAll() {
        getUserInfo()
        changephone.setOnClickListener {
            startActivity(Intent(this, ChangePhoneActivity::class.java))
        }
        paypasswd.setOnClickListener {
            when (pwdType) {
                0 -> {//去设置支付密码
                    startActivityForResult(Intent(this, SetPayPassWDActivity::class.java), 1)
                }

                1 -> {//去修改支付密码
                    startActivityForResult(Intent(this, ChangePayPassWDActivity::class.java), 1)
                }
            }
        }
        actionbar.backClick {
            finish()
        }
    }

    // This is null until the first info response arrives, so a tap before then matches neither
    // branch and opens nothing; any value other than 0 or 1 does the same.
    var pwdType: Int? = null
    override fun onResume() {
        super.onResume()
        getUserInfo()
    }

    // The !! throws if no token is stored, and toInt throws if is_pay_pwd is missing or not
    // numeric.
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
                    pwdType = result.getString("is_pay_pwd").toInt()
                    runOnUiThread {
                        changephone.setRightTitle(result.getString("user_phone"))
                    }
                }

                override fun onError(apiException: Throwable?) {
                    ToastUtils.showShort(apiException?.message)
                }

            })
    }

    // Both pay password launches use request code 1, so whichever one returns RESULT_OK closes
    // this screen; ChangePhoneActivity is started without a request code and never reaches here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Close this screen once the pay password screen reports success
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            finish()
        }
    }

    override fun processLogic() {
    }

    override fun setListener() {
    }
}
