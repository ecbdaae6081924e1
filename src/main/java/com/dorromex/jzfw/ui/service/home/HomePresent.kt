/*
 * Runs the home screen's three network requests. Each one posts through Net with the inherited
 * mContext, re-serialises the untyped success payload with fastjson and parses it into
 * ClassifyBean, BannerBean or TelBean, then hands the result to mView. A null payload reaches the
 * view as null. When mView is null, nothing is delivered. The error callbacks make no view call.
 */
package com.dorromex.jzfw.ui.service.home

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.home.BannerBean
import com.dorromex.jzfw.ui.home.TelBean
import com.dorromex.jzfw.ui.home.classify.ClassifyBean

class HomePresent : HomeContract.Present() {

    override fun regionList() {
        Net.post(mContext, UrlUtils().getClassifyList(), emptyMap<String, Any>(),object : Net.Callback(mContext,true){
            override fun onSuccess(t: Any?) {
                mView?.regionList(t?.let { JSON.parseArray(JSON.toJSONString(t),ClassifyBean::class.java) })
            }

            override fun onError(apiException: Throwable?) {
            }

        })
    }

    override fun AdList(show_position: Int) {
        // The position is the only request parameter for the ad list.
        val map=mapOf("show_position" to show_position)
        Net.post(mContext,UrlUtils().getAdList(),map,object :Net.Callback(mContext,false){
            override fun onSuccess(t: Any?) {
                mView?.AdList(t?.let { JSON.parseArray(JSON.toJSONString(t),BannerBean::class.java) })
            }

            override fun onError(apiException: Throwable?) {
            }

        })
    }

    override fun index() {
        val map=emptyMap<String, Any>()
        Net.post(mContext, UrlUtils().getIndex(),map,object : Net.Callback(mContext,false){
            override fun onSuccess(t: Any?) {
            // The two list calls use parseArray, but index expects one JSON object and parses it
            // with parseObject.
            mView?.index(t?.let { JSON.parseObject(JSON.toJSONString(it),TelBean::class.java) })
            }

            override fun onError(apiException: Throwable?) {
            }

        })
    }

    }
