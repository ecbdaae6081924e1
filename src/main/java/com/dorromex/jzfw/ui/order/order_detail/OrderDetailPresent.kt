/*
 * Implements the order detail presenter by posting order_no through Net.post to one endpoint per
 * action and passing the outcome to the attached view. Every failure goes to the view's onError.
 * Because each call uses mView?., results are dropped when no view is attached.
 */
package com.dorromex.jzfw.ui.order.order_detail

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.service.order.order_detail.OrderDetailBean

class OrderDetailPresent : OrderDetailContract.Present() {


    override fun getOrderInfo(order_no: String) {
        Net.post(mContext, UrlUtils().getGetOrderInfo(), mapOf("order_no" to order_no),
            object : Net.Callback(mContext, false){
                override fun onSuccess(t: Any?) {
                    // The untyped result is serialised back to JSON and parsed as OrderDetailBean.
                    // A null result reaches the view as null.
                    mView?.getOrderInfo(if (t != null) JSON.parseObject(JSON.toJSONString(t),OrderDetailBean::class.java) else  null)
                }

                override fun onError(apiException: Throwable?) {
                    mView?.onError()
                }
            })
    }

    override fun delOrder(order_no: String) {
        Net.post(mContext, UrlUtils().getDelOrder(), mapOf("order_no" to order_no),
            object : Net.Callback(mContext, true){
                override fun onSuccess(t: Any?) {
                    mView?.delOrder()
                }

                override fun onError(apiException: Throwable?) {
                    mView?.onError()
                }
            })
    }


    override fun cancelOrder(order_no: String) {
        Net.post(mContext, UrlUtils().getCancelOrder(), mapOf("order_no" to order_no),
            object : Net.Callback(mContext, true){
                override fun onSuccess(t: Any?) {
                    mView?.cancelOrder()
                }

                override fun onError(apiException: Throwable?) {
                    mView?.onError()
                }
            })
    }


}
