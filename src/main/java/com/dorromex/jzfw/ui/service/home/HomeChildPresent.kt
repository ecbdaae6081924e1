/*
 * Sends the home task requests through Net.post and passes the results on to mView, which may be
 * null, so a detached view simply gets nothing. taskList posts the category, location, page and
 * region filters and turns the untyped reply into HomeBean objects. takeTask posts one task id and
 * tells the view when it succeeds. It shows server messages as toasts, and on failure it may open
 * a verification screen. mContext and mView are inherited from the base presenter and are used by
 * every callback.
 */
package com.dorromex.jzfw.ui.service.home

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.mine.identity.AuthenticationActivity
import com.dorromex.jzfw.ui.mine.identity.SkillTypesActivity
import com.dorromex.jzfw.util.utilcode.ToastUtils

class HomeChildPresent : HomeChildContract.Present() {

    /**
     * The Int page number goes out under the key "page", and the other arguments are sent as they
     * are, empty strings included.
     */
    override fun taskList(classify_id: String, latitude: String, longitude: String, p: Int, province: String, city: String, area: String) {
        Net.post(mContext, UrlUtils().getTaskList(),
                mapOf(
                        "classify_id" to classify_id,
                        "latitude" to latitude,
                        "longitude" to longitude,
                        "page" to p,
                        "province" to province,
                        "city" to city,
                        "area" to area
                ),
                object : Net.Callback(mContext, false) {
                    override fun onSuccess(t: Any?) {
                        // The reply comes as Any, so it is written back to a JSON string, letting
                        // fastjson map it onto a list of HomeBean. A null reply reaches the view
                        // as null rather than as an empty list.
                        mView?.taskList(if (t != null) JSON.parseArray(JSON.toJSONString(t), HomeBean::class.java) else null)
                    }

                    override fun onError(apiException: Throwable?) {
                        // The exception is dropped; the view only learns that the load failed.
                        mView?.onError()
                    }
                })
    }

    override fun takeTask(task_id: String) {
        Net.post(mContext, UrlUtils().getTakeTask(),
                mapOf(
                        "task_id" to task_id
                ),
                object : Net.Callback(mContext, false) {
                    override fun onSuccess(t: Any?) {
                        Log.e("--",t.toString())
                        mView?.takeTask()
                    }

                    // The base handling runs first, then the server's text is shown to the user.
                    override fun onMessage(status: Int, msg: String) {
                        super.onMessage(status, msg)
                        ToastUtils.showShort(msg)
                        Log.e("--eee",msg)
                    }

                    // The view's onError is left out: it is for list loads (it puts back the page
                    // counter), and a failed grab loaded no page. The message check needs a
                    // non-null exception, and navigation casts the context to an Activity.
                    override fun onError(apiException: Throwable?) {
                        // The checks below match against toString() of the exception, and the
                        // first phrase found wins. Any other error is only logged.
                        Log.e("--",apiException!!.localizedMessage )
                        // Send the user to the missing verification step named in the error
                        if (apiException.toString().contains("请先实名认证"))
                            (mContext!! as Activity).startActivity(Intent(mContext, AuthenticationActivity::class.java))
                        else if (apiException.toString().contains("未认证当前服务技能"))
                            (mContext!! as Activity).startActivity(Intent(mContext, SkillTypesActivity::class.java))
                    }
                })
    }
}
