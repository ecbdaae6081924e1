/*
 * Runs a balance-withdrawal screen. On start it fetches the user's info and shows the withdrawable
 * balance. The user picks a payout account through SelectAccountActivity, and each withdraw tap
 * re-fetches the info to gate the request. getuserinfo's mode argument decides what the reply is
 * used for: 2 only fills the balance label, 1 fills the amount field with the whole balance, and 0
 * opens the pay-password dialog. The entered password goes first to checkpasswd for server
 * validation and, only if that succeeds, to cash, which posts the withdrawal and closes the
 * screen.
 */
package com.dorromex.jzfw.ui.mine.wallet

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.demo.DemoBean
import com.dorromex.jzfw.ui.demo.DemoContract
import com.dorromex.jzfw.ui.demo.DemoPresent
import com.dorromex.jzfw.ui.mine.identity.PersonalActivity
import com.dorromex.jzfw.ui.mine.safe.SetPayPassWDActivity
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.dorromex.jzfw.widget.PayPasswordDialog
import kotlinx.android.synthetic.main.activity_cashout.*

class CashoutActivity : BaseActivity<DemoContract.Present>(), DemoContract.View {
    // Builds a fresh DemoPresent bound to this view. The view callbacks below have empty bodies,
    // so this screen does its work through direct Net.post calls instead.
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

    // The account type string returned by the account picker; checkpasswd and cash both send it as
    // "type". selectedAccount becomes true once an account result arrives, and the withdraw button
    // checks it.
    var type: String? = ""
    var selectedAccount = false
    var allnumber: String? = ""
    override fun initAll() {

        actionbar.backClick {
            finish()
        }
        // Mode 2 only writes the balance into canuse and skips the real-name and pay-password
        // checks.
        getuserinfo(2)

    }

    override fun getLayoutRes(): Int = R.layout.activity_cashout


    override fun setListener() {
        // Request code 0; onActivityResult looks only at the result code, not this request code.
        rlone.setOnClickListener {
            startActivityForResult(Intent(getContext(), SelectAccountActivity::class.java), 0)
        }
        cash.setOnClickListener {
            // The checks run in order: empty amount, then an amount that is not a number or not
            // above zero (toFloatOrNull falls back to 0, so both "abc" and "0" stop here), then no
            // account chosen. Only when all of them pass does mode 0 re-check the user on the
            // server.
            if (TextUtils.isEmpty(editaccount.text)) {
                ToastUtils.showShort("请输入提现金额")
            } else if ((editaccount.text.toString().toFloatOrNull() ?: 0f) <= 0) {
                ToastUtils.showShort("提现金额必须大于0")
            } else if (!selectedAccount) {
                ToastUtils.showShort("请选择提现账户")
            } else if (editaccount.text.toString().toFloat() > 0) {
                getuserinfo(0)
            }

        }

        // Mode 1 copies the full balance into the amount field, after the same account-status
        // checks that mode 0 uses.
        cashall.setOnClickListener {
            getuserinfo(1)
        }
    }

    override fun processLogic() {

    }

    override fun getContext(): Context {
        return getMContext()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 0 with non-null data counts as a chosen account. Its "type", "name" and
        // "account" extras fill the account row, and the hints are hidden while keeping their
        // layout space.
        if (resultCode == 0 && data != null) {
            icon.visibility = View.VISIBLE
            name.visibility = View.VISIBLE
            ahint.visibility = View.VISIBLE
            account.visibility = View.VISIBLE
            shint.visibility = View.INVISIBLE
            shint1.visibility = View.INVISIBLE
            type = data.getStringExtra("type")
            // Type "1" shows the Alipay icon and "2" the WeChat icon; any other number leaves the
            // icon as it was.
            when (type!!.toInt()) {
                1 -> {
                    icon.setImageResource(R.mipmap.account_icon_alipay2)
                }
                2 -> {
                    icon.setImageResource(R.mipmap.account_icon_wechat2)
                }
            }
            name.text = data.getStringExtra("name")
            account.text = data.getStringExtra("account")
            // Set only after the row is filled, so the withdraw button can now pass its account
            // check.
            selectedAccount = true
            Log.d("--", type + name + account)


        }
    }

    // The first step after the password dialog sends the token, password and account type to
    // valid_payment. Only onSuccess moves on to cash with the same password, so a rejected
    // password never reaches the withdrawal request.
    fun checkpasswd(passwd: String) {
        val map = HashMap<String, String>()
        map["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token")!!
        map["pay_password"] = passwd
        map["type"] = type!!
        Net.post(
            this,
            UrlUtils().getAPIHTTP() + "Api/User/valid_payment",
            map,
            object : Net.Callback() {
                // Set once the server has replied; its message is then already shown by onMessage.
                var replied = false

                override fun onSuccess(t: Any?) {
                    Log.d("--", t.toString())
                    cash(passwd)
                }

                override fun onMessage(status: Int, msg: String) {
                    super.onMessage(status, msg)
                    replied = true
                    ToastUtils.showShort(msg)
                }

                override fun onError(apiException: Throwable?) {
                    if (!replied) ToastUtils.showShort(apiException?.message)
                }

            })
    }


    // The amount is the raw text of editaccount, and account and realname are read back from the
    // labels filled in onActivityResult. An account must therefore be chosen before this runs.
    fun cash(passwd: String) {
        val map = HashMap<String, String>()
        map["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token")!!
        map["money"] = editaccount.text.toString()
        map["account"] = account.text.toString()
        map["realname"] = name.text.toString()
        map["pay_password"] = passwd
        map["type"] = type!!
        Net.post(
            this,
            UrlUtils().getAPIHTTP() + "Api/Alipay/balanceWithdraw",
            map,
            object : Net.Callback() {
                // Set once the server has replied; its message is then already shown by onMessage.
                var replied = false

                override fun onSuccess(t: Any?) {
                    Log.d("--", t.toString())
                    // On success the screen closes. A refusal shows the server message in onMessage,
                    // a failed request its error in onError.
                    finish()

                }

                override fun onMessage(status: Int, msg: String) {
                    super.onMessage(status, msg)
                    replied = true
                    ToastUtils.showShort(msg)
                }

                override fun onError(apiException: Throwable?) {
                    if (!replied) ToastUtils.showShort(apiException?.message)
                }

            })
    }

    // The Int parameter shadows the account-type field, so inside this method type means the mode:
    // 0 withdraw, 1 withdraw all, 2 show balance. Each call makes a new getUserInfo request.
    private fun getuserinfo(type: Int) {
        val map = HashMap<String, String>()
        map["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token")!!
        Net.post(
            this,
            UrlUtils().getAPIHTTP() + "Api/User/getUserInfo",
            map,
            object : Net.Callback() {
                override fun onSuccess(t: Any?) {
                    val userinfo = JSON.parseObject(t.toString())
                    // user_type and is_pay_pwd are converted to Int before any branching, in every
                    // mode.
                    val usertype = userinfo.getString("user_type").toInt()
                    val pay_pwd = userinfo.getString("is_pay_pwd").toInt()
                    if (type == 2) {
                        canuse.text = "可提现金额 ￥"+userinfo.getString("money")
                    } else {
                        if (userinfo != null) {
                            // Status gate for modes 0 and 1. user_type 0 or 3 opens
                            // PersonalActivity for real-name verification, 1 only shows a
                            // verification-in-progress message, and is_pay_pwd 0 opens
                            // SetPayPassWDActivity. The mode-specific step runs only after all of
                            // these pass.
                            if (usertype == 0 || usertype == 3) {
                                ToastUtils.showShort("请实名认证")
                                startActivity(Intent(this@CashoutActivity, PersonalActivity::class.java))
                            } else if (usertype == 1) {
                                ToastUtils.showShort("实名认证中...")
                            } else if (pay_pwd == 0) {
                                ToastUtils.showShort("请设置支付密码")
                                startActivity(Intent(this@CashoutActivity, SetPayPassWDActivity::class.java))
                            } else {
                                if (type == 1) {
                                    // The balance is written into the field even when it is zero
                                    // or less. For example, "0.00" still fills the field, and then
                                    // the insufficient-balance message is shown.
                                    editaccount.setText(userinfo.getString("money"))
                                    if (userinfo.getString("money").toFloat() <= 0) {
                                        ToastUtils.showShort("余额不足")
                                    } else if (userinfo.getString("money").toFloat() > 0) {

                                    }

                                } else if (type == 0) {
                                    // The amount is read again when the reply arrives, because the
                                    // field may have been edited while the request was pending.
                                    if ((editaccount.text.toString().toFloatOrNull() ?: 0f) <= 0) {
                                        ToastUtils.showShort("提现金额必须大于0")
                                    } else {
                                        val payPasswordDialog = PayPasswordDialog(this@CashoutActivity)
                                        payPasswordDialog.show()
                                        // The dialog is shown before its amount and listener are
                                        // set; the amount text is prefixed with "¥".
                                        payPasswordDialog.setNumber("¥" + editaccount.text.toString())
                                        payPasswordDialog.setResultListener(object : PayPasswordDialog.ResultListener {
                                            override fun result(passwd: String) {
                                                // The dialog is dismissed before validation, so
                                                // after a wrong password the user must tap withdraw
                                                // again to reopen it.
                                                payPasswordDialog.dismiss()
                                                checkpasswd(passwd)
                                            }
                                        })

                                    }
                                }
                            }
                        }
                    }

                }

                // Only failures are handled here; onMessage keeps the base Net.Callback behaviour.
                override fun onError(apiException: Throwable?) {
                    ToastUtils.showShort(apiException?.message)
                }

            })
    }

}
