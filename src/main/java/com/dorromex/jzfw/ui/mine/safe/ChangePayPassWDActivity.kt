/*
 * Changes the payment password. Each PasswordInputEdt stores its value in oldpass or newpass once
 * input is complete. submit() posts the token and both values to updatePaymentPwd, toasts any
 * server message and finishes on success. The refund link opens ReFundPassWDActivity with request
 * code 1, and a RESULT_OK reply closes this screen as well.
 */
package com.dorromex.jzfw.ui.mine.safe

import android.app.Activity
import android.content.Intent
import android.view.View

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import kotlinx.android.synthetic.main.activity_change_pay_pass_w_d.*

import lsp.com.lib.PasswordInputEdt

import org.jetbrains.anko.startActivityForResult

class ChangePayPassWDActivity : BaseActivity2() {


    override fun initAll() {
        torefund.setOnClickListener { startActivityForResult<ReFundPassWDActivity>(1) }
        oldpwd.setOnInputOverListener(object : PasswordInputEdt.onInputOverListener {
            override fun onInputOver(s: String?) {
                // Kotlin's toString on a null String? gives the text "null", so a null callback
                // value would be stored as that four-letter string.
                oldpass = s.toString()
            }
        })
        newpwd.setOnInputOverListener(object : PasswordInputEdt.onInputOverListener {
            override fun onInputOver(s: String?) {
                newpass = s.toString()
            }
        })
        submit.setOnClickListener { submit() }
        actionbar.backClick(onClickListener = View.OnClickListener { finish() })

    }

    /**
     * Both values start empty, so pressing submit before a field finishes input sends an empty
     * string for that field.
     */
    var oldpass : String? = ""
    var newpass : String? = ""
    private fun submit() {
        val params: HashMap<String, String> = HashMap<String, String>()
        params.put("token", SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
        params.put("payment_password", oldpass!!)
        params.put("new_pwd", newpass!!)

        Net.post(this, UrlUtils().getAPIHTTP() + "Api/User/updatePaymentPwd", params, object : Net.Callback() {
            // Set once the server has replied; its message is then already shown by onMessage.
            var replied = false

            override fun onError(apiException: Throwable?) {
                if (!replied) ToastUtils.showShort(apiException?.message)
            }

            override fun onSuccess(t: Any?) {
                finish()
            }

            override fun onMessage(status: Int, msg: String) {
                super.onMessage(status, msg)
                replied = true
                ToastUtils.showShort(msg)
            }
        })
    }


    override fun getLayoutRes(): Int {
        return R.layout.activity_change_pay_pass_w_d
    }

    override fun setListener() {
    }

    override fun processLogic() {
    }

    /**
     * Request code 1 matches the refund link in initAll, so a successful reset there also closes
     * this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1){
            finish()
        }
    }

}
