/*
 * Fetches the current user's profile from the server and passes it to both the application and the
 * view.
 */
package com.dorromex.jzfw.ui.mine

import android.util.Log
import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.MyApplication
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.main.UserBean
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils

class MinePresent : MineContract.Present() {
    override fun getUserInfo() {

        Net.post(mContext, UrlUtils().getAPIHTTP() +"Api/User/getUserInfo", object :HashMap<String,String>(){
            init {
                // The stored token is required; a missing token or a null context throws here,
                // before any request is sent.
                put("token", SharedPreferencesUtil.getSPInstance(mContext!!).getSP("token")!!)
            }
        },object :Net.Callback() {
            override fun onSuccess(t: Any?) {
                var json=JSON.parseObject(t.toString())
                Log.d("--",json.toString())
                // The reply becomes a UserBean through a JSON round trip and is stored on the
                // application, while the view gets the separately parsed object.
                val userBean = if (t != null) JSON.parseObject(JSON.toJSONString(t),UserBean::class.java) else null
                MyApplication.getInstance().setUser(userBean)
                // This throws if the view was detached before the reply arrived.
                mView!!.getUserInfo(json)
            }

            // A failure is shown; the view keeps its previous values.
            override fun onError(apiException: Throwable?) {
                ToastUtils.showShort(apiException?.message)
            }

        })
    }
}
