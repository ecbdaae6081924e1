/*
 * Shows the operator rules from the server and lets the user apply as an operator. It follows the
 * same pattern as the franchisee screen. rule() posts the stored token and shows only the reply's
 * "detail" field in tv1. tv_submit posts the token to the operator endpoint, toasts any server
 * message and finishes on success. A null token throws at the !! before either request is built.
 */
package com.dorromex.jzfw.ui.mine.operator

import android.util.Log
import android.view.View

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import kotlinx.android.synthetic.main.activity_operator.*

class OperatorActivity : BaseActivity2(){

    override fun initAll() {
        tv_submit.setOnClickListener {
            apply()
        }
        // The submit listener is set before the rule fetch, so the user can apply before the rule
        // text has loaded.
        rule()
        actionbar.backClick(onClickListener = View.OnClickListener { finish() })
    }

    fun apply() {
        val  params: HashMap<String,String> = HashMap<String,String>()
        params.put("token",SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
        Net.post(this,UrlUtils().getAPIHTTP()+"api/team/operator",params, object : Net.Callback(){
            // Network errors are dropped without a toast, so the screen stays open.
            override fun onError(apiException: Throwable?) {
            }
            override fun onSuccess(t: Any?) {
                finish()
            }
            override fun onMessage(status: Int, msg: String) {
                super.onMessage(status, msg)
                ToastUtils.showShort(msg)
            }
        })
    }
    fun rule() {
        val  params: HashMap<String,String> = HashMap<String,String>()
        params.put("token",SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
        Net.post(this,UrlUtils().getAPIHTTP()+"Api/User/agent_rule",params, object : Net.Callback(){
            override fun onError(apiException: Throwable?) {
            }
            override fun onSuccess(t: Any?) {
                Log.d("--运营商规则",t.toString())
                // The reply is parsed as a JSON object.
                val json = JSON.parseObject(t.toString())
                tv1.text = json.getString("detail")
            }
            override fun onMessage(status: Int, msg: String) {
                super.onMessage(status, msg)
            }

        })
    }


    override fun getLayoutRes(): Int {
        return R.layout.activity_operator
    }

    override fun setListener() {
    }

    override fun processLogic() {
    }


}
