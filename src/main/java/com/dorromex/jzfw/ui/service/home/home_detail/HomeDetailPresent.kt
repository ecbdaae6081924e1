/*
 * Drives the task detail screen by loading a task by id, loading ad banners and submitting a claim
 * on a task. Each of these posts through Net and reports back to mView. Success payloads are
 * re-serialised with fastjson and parsed into a HomeDetailBean or a BannerBean list, while
 * takeTask's success only signals the view. When a claim fails, the view is told first. The error
 * text is then checked for two server messages that open identity verification or skill
 * registration.
 */
package com.dorromex.jzfw.ui.service.home.home_detail

import android.app.Activity
import android.content.Intent

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.home.BannerBean
import com.dorromex.jzfw.ui.mine.identity.AuthenticationActivity
import com.dorromex.jzfw.ui.mine.identity.SkillTypesActivity

class HomeDetailPresent:HomeDetailContract.Present(){
    override fun taskInfo(id: String) {
        Net.post(mContext, UrlUtils().getTaskInfo(),mutableMapOf("id" to id),object :Net.Callback(mContext,true){
            override fun onSuccess(t: Any?) {
                mView?.taskInfo(t?.let { JSON.parseObject(JSON.toJSONString(it),HomeDetailBean::class.java) })
            }

            override fun onError(apiException: Throwable?) {
            }
        })

    }

    override fun AdList(show_position: Int) {
        val map=mapOf("show_position" to show_position)
        Net.post(mContext,UrlUtils().getAdList(),map,object : Net.Callback(mContext,false){
            override fun onSuccess(t: Any?) {
                mView?.AdList(t?.let { JSON.parseArray(JSON.toJSONString(t),BannerBean::class.java) })
            }

            override fun onError(apiException: Throwable?) {
            }
        })
    }

    override fun takeTask(task_id: String) {
        Net.post(mContext,UrlUtils().getTakeTask(), mapOf("task_id" to task_id),object :Net.Callback(mContext,false){
            override fun onSuccess(t: Any?) {
                mView?.takeTask()
            }

            override fun onError(apiException: Throwable?) {
                mView?.onError()

                // toString on the exception includes its message, so matching uses contains. The
                // checks run in order and return after a match, so at most one screen opens. If
                // neither text matches, only onError reaches the view.
                if(apiException.toString().contains("请先实名认证")){
                    (mContext!! as Activity).startActivity(Intent(mContext,AuthenticationActivity::class.java))
                    return
                }
                if(apiException.toString().contains("未认证当前服务技能")){
                    (mContext!! as Activity).startActivity(Intent(mContext,SkillTypesActivity::class.java))
                    return
                }
            }

            // Only delegates to the default onMessage handling in Net.Callback.
            override fun onMessage(status: Int, msg: String) {
                super.onMessage(status, msg)
            }

        })
    }


}
