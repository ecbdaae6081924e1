/*
 * Runs the payment screen for a task described by a PostResultBean passed in the intent, letting
 * the user choose Alipay, WeChat or the account balance. The row click handlers record the choice
 * in payType and isYue, and the submit button reads them. For the balance, the flow is: presenter
 * valid_payment, then this view's valid_payment opens the password dialog, then presenter
 * doAccountPay, then this view's doAccountPay opens the success screen. The other two choices go
 * through orderpay, which posts the order and hands the server's reply to the Alipay or WeChat
 * SDK.
 */
package com.dorromex.jzfw.ui.home.pay

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View

import com.google.gson.Gson
import com.dorromex.jzfw.MyApplication
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.home.pay_sucess.PaySucessActivity
import com.dorromex.jzfw.ui.home.post.PostResultBean
import com.dorromex.jzfw.ui.main.UserBean
import com.dorromex.jzfw.ui.mine.safe.SetPayPassWDActivity
import com.dorromex.jzfw.ui.mine.wallet.ChargeActivity
import com.dorromex.jzfw.util.pay.PaymentUtil
import com.dorromex.jzfw.util.pay.WxPayInfo
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.dorromex.jzfw.widget.DialogPayPwd
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_pay.*
import org.jetbrains.anko.startActivity

/**
 * 选择支付方式
 */
class PayActivity : BaseActivity<PayContract.Present>(), PayContract.View {
    /**
     * The presenter is bound to this activity as soon as it is created, so its callbacks can reach
     * valid_payment and doAccountPay here.
     */
    override fun getMPresenter(): PayContract.Present = PayPresent().apply { attachView(this@PayActivity) }

    override fun onEmpty() {
    }

    override fun onError() {
    }

    override fun processLogic() {
    }

    override fun initAll() {
        tv_title.text = "付款"
        // Callers must put a PostResultBean under "bean", because the non-null cast throws
        // otherwise.
        bean = intent.getSerializableExtra("bean") as PostResultBean
        stitle = intent.getStringExtra("stitle")
        shint = intent.getStringExtra("shint")

        bean?.apply {
            // Type 1 shows the fixed price and an information service fee, for example task_price
            // 100 with shint "元" gives "100 元". Type 2 shows an on-site agreement and a deposit.
            // Any other value leaves these rows as the layout defines them.
            when (price_type) {
                1 -> {
                    tv00.text = stitle
                    tv01.text = task_price.toString()+" "+shint
                    tv10.text = "信息服务费"
                    tv11.text = "￥$make_price"
                    tv_price_type2.visibility = View.GONE
                }
                2 -> {
                    tv00.text = "发布价格"
                    tv01.text = "现场协议"
                    tv10.text = "保证金"
                    tv11.text = "￥$deposit"
                    tv_price_type2.visibility = View.VISIBLE
                }
            }
            tv30.text = task_total
            tv40.text = "${user_money}元"
        }
        // Alipay is preselected to match the defaults payType = 1 and isYue = false.
        aliybox.isSelected = true
        rlalipay.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                payType = 1
                aliybox.isSelected = true
                wxbox.isSelected = false
                acbox.isSelected = false
                isYue = false
            }

        })
        rlwx.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                payType = 2
                wxbox.isSelected = true
                aliybox.isSelected = false
                acbox.isSelected = false
                isYue = false
            }

        })
        // Choosing the balance leaves payType at its last value, and this does no harm because
        // submit checks isYue first.
        rlAccount.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                acbox.isSelected = true
                wxbox.isSelected = false
                aliybox.isSelected = false
                isYue = true
            }

        })
    }

    override fun setListener() {
        iv_left.setOnClickListener {
            onBackPressed()
        }
        ll_charge.setOnClickListener {
            startActivity<ChargeActivity>()
        }
        btn_submit?.setOnClickListener {
            // The balance path takes priority over payType.
            if (isYue) {
                var bean: UserBean = MyApplication.getInstance().user
                // Only is_pay_pwd == 1 counts as having a payment password, and any other value
                // sends the user to set one first.
                if (bean.is_pay_pwd != 1) {
                    ToastUtils.showShort("请设置支付密码")
                    startActivity(Intent(this@PayActivity,SetPayPassWDActivity::class.java))
                    return@setOnClickListener
                }
                // On success, the presenter calls back into valid_payment below.
                mPresenter?.valid_payment()
            } else {
                orderpay()
            }
        }
    }

    override fun getContext(): Context = mContext

    override fun valid_payment() {
        // The dialog shows the total, and its callback receives the entered password as it. If
        // bean is null, the fallbacks are an empty amount and empty id and price type 1.
        DialogPayPwd(mContext, bean?.task_total ?: ""){
            mPresenter?.doAccountPay((bean?.task_total ?: ""),(bean?.task_id ?:""),(bean?.price_type ?:1),it,kaipiao.text.toString())
        }.show()
    }

    /**
     * Invoked by the presenter after the balance payment succeeds. RESULT_OK is set before finish
     * so the calling screen receives it.
     */
    override fun doAccountPay() {
        setResult(RESULT_OK)
        finish()
        startActivity<PaySucessActivity>()
    }


    /**
     * Read only by orderpay, and sent as pay_type.
     */
    var payType = 1//1支付宝 2微信
    /**
     * True when the balance row is selected, and it routes submit away from orderpay.
     */
    var isYue = false
    private fun orderpay() {
        val map = HashMap<String, String>()
        map["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token").toString()
        map["pay_type"] = payType.toString()
        // pay_way carries the price type, while pay_type carries the channel.
        map["pay_way"] = bean!!.price_type.toString()
        map["task_id"] = bean!!.task_id.toString()
        map["money"] = bean!!.task_total.toString()
        map["remark"] = kaipiao.text.toString()
        Net.post(this@PayActivity, UrlUtils().getChoose(), map, object : Net.Callback() {
            override fun onSuccess(t: Any?) {
                Log.e("--", t.toString())
                // For Alipay, the raw response string is passed on as is. Otherwise it is parsed
                // as JSON for WeChat.
                if (payType == 1) {
                    PaymentUtil.payAlipay(
                        this@PayActivity,
                        t.toString()
                    )
                } else {
                    val msgApi = WXAPIFactory.createWXAPI(this@PayActivity, null)
                    msgApi.registerApp("")
                    val gson = Gson()
                    // Every occurrence of "package" in the text is renamed, not just the key,
                    // before Gson maps it onto WxPayInfo.
                    val wxPayInfo = gson.fromJson(
                        t.toString().replace("package", "packages"),
                        WxPayInfo::class.java
                    )
                    PaymentUtil.payWxPayment(msgApi, wxPayInfo)
                }
            }

            override fun onError(apiException: Throwable?) {
            }
        })
    }
    override fun getLayoutRes(): Int {
        return R.layout.activity_pay
    }

    /**
     * Filled in initAll, and orderpay dereferences it with !!.
     */
    var bean: PostResultBean? = null
    var stitle: String = "服务费"
    var shint: String = "元"

}
