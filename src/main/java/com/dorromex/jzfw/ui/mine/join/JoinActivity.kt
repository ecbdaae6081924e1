/*
 * Shows the franchisee rules fetched from the server and lets the user apply to become a
 * franchisee. On setup, rule() posts the stored token and fills tmain and t1 with the reply's
 * "title" and "detail" fields. The apply button posts the same token to a second endpoint, shows
 * any server message as a toast and closes the screen on success. Both requests read the token
 * with !!, so a null token throws before anything is sent.
 */
package com.dorromex.jzfw.ui.mine.join

import android.util.Log
import android.view.View

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import kotlinx.android.synthetic.main.activity_join.*

class JoinActivity : BaseActivity2(){

    override fun initAll() {

        // The rule request starts before the listeners are attached, and its text fills in later
        // when the reply arrives.
        rule()



        apply.setOnClickListener {
            apply()
        }

        actionbar.backClick(onClickListener = View.OnClickListener { finish() })

    }

    fun apply() {
        val  params: HashMap<String,String> = HashMap<String,String>()
        params.put("token",SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
        Net.post(this,UrlUtils().getAPIHTTP()+"api/team/franchisee",params, object : Net.Callback(){
            // Errors are ignored here, so a failed request leaves the screen open with no message.
            override fun onError(apiException: Throwable?) {
            }
            override fun onSuccess(t: Any?) {
                Log.d("--",t.toString())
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
        Net.post(this,UrlUtils().getAPIHTTP()+"Api/User/franchisee_rule",params, object : Net.Callback(){
            override fun onError(apiException: Throwable?) {
            }
            override fun onSuccess(t: Any?) {
                Log.d("--加盟商规则",t.toString())
                // The reply is read as a JSON object, and the two text views are filled from it by
                // key.
                val json = JSON.parseObject(t.toString())
                tmain.text = json.getString("title")
                t1.text = json.getString("detail")
            }
            override fun onMessage(status: Int, msg: String) {
                super.onMessage(status, msg)
            }

        })
    }


    override fun getLayoutRes(): Int {
        return R.layout.activity_join
    }

    override fun setListener() {
    }

    override fun processLogic() {
    }


}
