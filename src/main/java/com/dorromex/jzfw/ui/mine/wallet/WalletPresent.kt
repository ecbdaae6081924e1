/*
 * Posts the page number to Api/Wallet/bill. It re-serializes the result and parses it as a
 * WalletBean list for the view; a null result is passed on as null, which the view treats as an
 * empty page.
 */
package com.dorromex.jzfw.ui.mine.wallet

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.ToastUtils

class WalletPresent: WalletContract.Present() {
    override fun bill(p: Int) {
        Net.post(mContext, UrlUtils().getAPIHTTP() + "Api/Wallet/bill", mapOf("page" to p), object : Net.Callback() {
            override fun onSuccess(result: Any?) {
                mView?.bill( if (result != null){ JSON.parseArray(JSON.toJSONString(result), WalletBean::class.java)}  else null)
            }

            override fun onError(apiException: Throwable?) {
                ToastUtils.showShort(apiException?.message)
                // After the toast, onError lets the view stop its spinners and restore its page.
                mView?.onError()
            }
        })
    }

}
