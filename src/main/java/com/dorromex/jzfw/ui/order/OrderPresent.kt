/*
 * Sends the three order requests through Net.post and hands each outcome to mView. The list
 * response is turned into a list of OrderBean, and a failed list load goes to the view's onError.
 * Delete and cancel report success to the view, and their errors appear as a toast.
 */
package com.dorromex.jzfw.ui.order

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.ToastUtils

class OrderPresent : OrderContract.Present() {
    override fun userOrderList(type: Int, page: Int) {
        Net.post(mContext, UrlUtils().userOrderList, mapOf(
                "type" to type,
                "page" to page
        ), object : Net.Callback(mContext, false) {
            override fun onSuccess(t: Any?) {
                // The response is first written out as a JSON string and then parsed as an array
                // of OrderBean. A null response passes null on, which the view treats like an
                // empty page. The result is dropped if no view is attached.
                mView?.userOrderList(t?.let { JSON.parseArray(JSON.toJSONString(t),OrderBean::class.java) })
            }

            override fun onError(apiException: Throwable?) {
                // The exception is not passed on; the view only restores its page counter.
                mView?.onError()
            }

        })
    }

    override fun delOrder(order_no: String) {
        // Delete and cancel show their failure to the user; the view's onError is for list loading,
        // which puts back the page counter.
        Net.post(mContext, UrlUtils().delOrder, mapOf("order_no" to order_no), object : Net.Callback(mContext, true) {
            override fun onSuccess(t: Any?) {
                mView?.delOrder()
            }

            override fun onError(apiException: Throwable?) {
                ToastUtils.showShort(apiException?.message)
            }

        })
    }

    override fun cancelOrder(order_no: String) {
        // Follows the same pattern as delOrder but uses the cancelOrder endpoint and view
        // callback.
        Net.post(mContext, UrlUtils().cancelOrder, mapOf("order_no" to order_no), object : Net.Callback(mContext, true) {
            override fun onSuccess(t: Any?) {
                mView?.cancelOrder()
            }

            override fun onError(apiException: Throwable?) {
                ToastUtils.showShort(apiException?.message)
            }

        })
    }

}
