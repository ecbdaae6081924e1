/*
 * Starts a WeChat authorization login through the Tencent Open SDK. The constructor creates an API
 * handle; wxLogin registers the app, then either sends an auth request or, if WeChat is missing,
 * shows a toast.
 */
package com.dorromex.wzhr.util

import android.content.Context

import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class ThirdUtils(var context : Context) {

    var iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false)

    //微信登陆
    fun wxLogin() {
        iwxapi.registerApp("YOUR_WECHAT_APP_ID")
        if (iwxapi.isWXAppInstalled) {
            val req = SendAuth.Req()
            // The snsapi_userinfo scope asks for user-profile access, and the state value comes
            // back unchanged in the login response.
            req.scope = "snsapi_userinfo"
            req.state = "none"
            iwxapi.sendReq(req)
        } else {
            ToastUtils.showShort("请先安装微信")
        }
    }

    companion object {
        fun newInstance(context: Context): ThirdUtils {
            return ThirdUtils(context)
        }
    }

}
