/*
 * Sends each order-detail request with Net.post to its endpoint from UrlUtils, passing the
 * arguments as form fields. Each response becomes one view call. Every failure goes to
 * mView.onError, and every success calls the view method of the same name. Only getOrderInfo
 * passes false to Net.Callback; the three order-changing requests pass true. All view calls use
 * mView?, so a detached view receives nothing.
 */
package com.dorromex.jzfw.ui.service.order.order_detail

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils

class OrderDetailPresent : OrderDetailContract.Present() {

    override fun getOrderInfo(order_no: String) {
        Net.post(
            mContext, UrlUtils().getOrderInfo,
            mapOf(
                "order_no" to order_no
            ), object : Net.Callback(mContext, false) {
                override fun onError(apiException: Throwable?) {
                    mView?.onError()
                }

                override fun onSuccess(t: Any?) {
                    // The callback gives an untyped object, so it is written back to JSON and
                    // parsed as OrderDetailBean; a null response reaches the view as null.
                    mView?.getOrderInfo(
                        if (t != null) JSON.parseObject(
                            JSON.toJSONString(t),
                            OrderDetailBean::class.java
                        ) else null
                    )

                }
            })
    }

    override fun rebackOrder(
        order_no: String,
        task_id: String,
        chargeback_reason: String
    ) {
        Net.post(
            mContext, UrlUtils().rebackOrder,
            mapOf(
                "order_no" to order_no,
                "task_id" to task_id,
                "chargeback_reason" to chargeback_reason
            ), object : Net.Callback(mContext, true) {
                override fun onError(apiException: Throwable?) {
                    mView?.onError()
                }

                // The response body is ignored; success alone is reported.
                override fun onSuccess(t: Any?) {
                    mView?.rebackOrder()
                }
            })
    }

    override fun delOrder(order_no: String) {
        Net.post(
            mContext, UrlUtils().delOrder,
            mapOf(
                "order_no" to order_no
            ), object : Net.Callback(mContext, true) {
                override fun onError(apiException: Throwable?) {
                    mView?.onError()
                }

                override fun onSuccess(t: Any?) {
                    mView?.delOrder()
                }
            })
    }

    override fun negotiatedPrice(order_no: String, order_amount: String) {
        Net.post(
            mContext, UrlUtils().negotiatedPrice,
            mapOf(
                "order_no" to order_no,
                "order_amount" to order_amount
            ), object : Net.Callback(mContext, true) {
                override fun onError(apiException: Throwable?) {
                    mView?.onError()
                }

                override fun onSuccess(t: Any?) {
                    mView?.negotiatedPrice()
                }
            })
    }
}
