/*
 * Checks the phone and code fields locally and passes valid input to the presenter. It reacts to
 * the presenter's two callbacks: getsmscode starts a 60-second countdown on the code button, and
 * login closes the screen. BaseActivity calls getMPresenter before setListener, so mPresenter is
 * already set when any click handler runs.
 */
package com.dorromex.jzfw.ui.login

import android.content.Context
import android.os.CountDownTimer
import android.view.View

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.ui.login.contract.LoginContract
import com.dorromex.jzfw.ui.login.present.LoginPresent
import com.dorromex.jzfw.ui.main.UserBean
import com.dorromex.jzfw.util.utilcode.ToastUtils
import kotlinx.android.synthetic.main.activity_login.*

/**
 * Log in with the phone number and an SMS code. After a successful login the presenter opens
 * UIdentityActivity.
 */
class LoginActivity : BaseActivity<LoginContract.Present>(), LoginContract.View {

    private var timer: CountDownTimer? = null

    override fun getMPresenter(): LoginContract.Present {
        // attachView runs here so the presenter holds this view and its context before any request
        // is made.
        return LoginPresent().apply { attachView(this@LoginActivity) }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_login
    }

    override fun initAll() {
    }

    override fun setListener() {
        actionbar.backClick(View.OnClickListener { finish() })
        btn_code.setOnClickListener {
            // Trimming means a field holding only spaces counts as empty and gets the prompt.
            val phone = et_phone.text.toString().trim()
            if (phone.isEmpty()) {
                ToastUtils.showShort("请输入手机号")
            } else {
                // The safe call is needed because mPresenter is a Java field that Kotlin treats as
                // nullable.
                mPresenter?.getsmscode(phone)
            }
        }
        btn_login.setOnClickListener {
            val phone = et_phone.text.toString().trim()
            val code = et_code.text.toString().trim()
            if (phone.isEmpty()) {
                ToastUtils.showShort("请输入手机号")
            } else if (code.isEmpty()) {
                ToastUtils.showShort("请输入验证码")
            } else {
                mPresenter?.login(phone, code)
            }
        }
    }

    override fun processLogic() {
    }

    /**
     * The code was sent: the button waits 60 s before it can ask again.
     */
    override fun getsmscode(state: Boolean) {
        // When the send fails, the button stays enabled so the user can ask again straight away.
        if (!state) return
        btn_code.isEnabled = false
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down, so 59,400 ms left shows "59s".
                btn_code.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                btn_code.isEnabled = true
                // Restores the button's original label once the full 60 seconds have passed.
                btn_code.text = "获取验证码"
            }
        }.start()
    }

    /**
     * Logged in; the presenter goes on to the identity choice, so this screen closes.
     */
    override fun login(userBean: UserBean?) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops ticks from writing to the button after the screen is gone.
        timer?.cancel()
    }

    // mContext is this activity, set in BaseActivity.onCreate before getMPresenter runs, and it is
    // the context attachView stores.
    override fun getContext(): Context {
        return mContext
    }

    override fun onEmpty() {
    }

    override fun onError() {
    }
}
