/*
 * Builds form maps for the SMS-code and login endpoints and posts them through Net.post, passing
 * results back to the attached view. After a login succeeds, it turns the response into a
 * UserBean, saves the token and raw user data in two preference stores and in the application
 * object, sets the push alias to the user id, and opens UIdentityActivity. Request errors only
 * show a toast with the exception message. mView and mContext come from BasePresent, and login
 * needs mContext set because it dereferences it with !!.
 */
package com.dorromex.jzfw.ui.login.present

import android.content.Intent

import cn.jpush.android.api.JPushInterface

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.MyApplication
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.login.UIdentityActivity
import com.dorromex.jzfw.ui.login.contract.LoginContract
import com.dorromex.jzfw.ui.main.UserBean
import com.dorromex.jzfw.util.PreferencesUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils

class LoginPresent : LoginContract.Present() {
    override fun getsmscode(phone: String) {

        val map = HashMap<String, String>()
        map.put("user_phone", phone)
        map.put("type", "1")
        // The request sends type "1" with the phone number; a failed send shows why and leaves
        // the view unchanged.
        Net.post(mContext, UrlUtils().APIHTTP + "Api/Sms/send_code", map, object : Net.Callback() {
            override fun onSuccess(t: Any?) {
                mView!!.getsmscode(true)
            }

            override fun onError(apiException: Throwable?) {
                ToastUtils.showShort(apiException?.message)
            }

            // The success toast is shown only when the server says the code was sent.
            override fun onMessage(status: Int, msg: String) {
                super.onMessage(status, msg)
                if (status == 1) ToastUtils.showShort("验证码发送成功")
            }
        })

    }

    /**
     * All storage and navigation happen in the success callback, so the view's login() runs before
     * the token is saved.
     */
    override fun login(phone: String, code: String) {
        val map = HashMap<String, String>()
        map.put("user_phone", phone)
        map.put("phone_code", code)
        map.put("login_type", "0")

        Net.post(mContext, UrlUtils().APIHTTP + "Api/Login/UserLogin", map, object : Net.Callback() {
            override fun onSuccess(t: Any?) {

                // The response is serialized back to JSON and parsed into a UserBean; a null
                // response hands the view null.
                mView?.login(if (t != null) JSON.parseObject(JSON.toJSONString(t),UserBean::class.java) else null)
                val result=JSON.parseObject(t.toString())

                SharedPreferencesUtil.getSPInstance(mContext!!).putSP("token", result.getString("token"))

                // The same token goes to SharedPreferencesUtil above and to PreferencesUtils here,
                // both under the key "token", so readers of either store see it.
                PreferencesUtils.putString(mContext, "token", result.getString("token"))
                PreferencesUtils.putString(mContext, "userInfo", t.toString())

                var bean = if (t != null) JSON.parseObject(JSON.toJSONString(t),UserBean::class.java) else null
                MyApplication.getInstance().setUser(bean)
                MyApplication.getInstance().setToken(bean?.token?:"")
                // Alias sequence 0 with the user id lets pushes target this user.
                JPushInterface.setAlias(mContext,0,bean?.user_id)

                mContext!!.startActivity(
                    Intent(
                        mContext,
                        UIdentityActivity::class.java
                    )
                )
            }

            override fun onError(apiException: Throwable?) {
                ToastUtils.showShort(apiException?.message)
            }
        })
    }
}
