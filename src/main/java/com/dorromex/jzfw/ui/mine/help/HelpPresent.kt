/*
 * Posts the page number to the question-list endpoint, then gives the view a HelpBean list, or
 * calls the view's onError if the request fails.
 */
package com.dorromex.jzfw.ui.mine.help

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils

class HelpPresent : HelpContract.Present() {
    override fun get_question_list(p: Int) {
        Net.post(mContext, UrlUtils().getAPIHTTP() + "Api/User/get_question_list", mapOf(
            "page" to p
        ), object : Net.Callback() {
            override fun onSuccess(t: Any?) {
                // The reply is written back out as JSON and parsed as a HelpBean array; a null
                // reply passes null, and the view treats that as an empty page.
                mView?.get_question_list(t?.let { JSON.parseArray(JSON.toJSONString(t), HelpBean::class.java) })
            }

            override fun onError(apiException: Throwable?) {
                mView?.onError()
            }

        })
    }

}
