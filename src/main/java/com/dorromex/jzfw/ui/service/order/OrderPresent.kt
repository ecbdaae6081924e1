/*
 * Sends the service-order screen's network requests and hands the results back to the view. Each
 * method posts a parameter map to a UrlUtils endpoint through Net.post. On success it calls the
 * matching method on mView, and does nothing if mView is null. The list request passes false as
 * the Callback flag and sends failures to the view's onError. The three order actions pass true
 * and show failures as a short toast.
 */
package com.dorromex.jzfw.ui.service.order

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.ToastUtils

class OrderPresent : OrderContract.Present() {
    override fun serviceOrderList(type: Int, p: Int) {
        // The page number p goes under the "page" key, next to the order type, so each call
        // fetches one page of one type.
        Net.post(mContext, UrlUtils().serviceOrderList, mapOf("type" to type, "page" to p), object : Net.Callback(mContext, false) {
            override fun onSuccess(t: Any?) {
                // The untyped result is turned back into JSON text and parsed as a list of
                // OrderBean. A null result reaches the view as null, not as an empty list.
                mView?.serviceOrderList(
                    if (t != null) JSON.parseArray(
                        JSON.toJSONString(t),
                        OrderBean::class.java
                    ) else null
                )
            }

            // A failed page load goes to the view's onError, which puts back the page counter.
            override fun onError(apiException: Throwable?) {
                mView?.onError()
            }

        })
    }

    override fun rebackOrder(order_no: String, task_id: String, chargeback_reason: String) {
        // The refund request carries the order number, the task id and the reason as given, with
        // no checks here.
        Net.post(mContext, UrlUtils().rebackOrder, mapOf("order_no" to order_no, "task_id" to task_id, "chargeback_reason" to chargeback_reason), object : Net.Callback(mContext, true) {
            override fun onSuccess(t: Any?) {
                mView?.rebackOrder()
            }

            // Told to the user, not to the view's onError, which puts back the list's page
            // counter: an order action loads no page.
            override fun onError(apiException: Throwable?) {
                ToastUtils.showShort(apiException?.message)
            }

        })
    }

    override fun delOrder(order_no: String) {
        Net.post(mContext, UrlUtils().delOrder, mapOf("order_no" to order_no), object : Net.Callback(mContext, true) {
            override fun onSuccess(t: Any?) {
                mView?.delOrder()
            }

            // Same handling as rebackOrder: the error message is toasted, and the list page
            // counter is left alone.
            override fun onError(apiException: Throwable?) {
                ToastUtils.showShort(apiException?.message)
            }

        })
    }

    override fun negotiatedPrice(order_no: String, order_amount: String) {
        // The amount is sent as the caller's string, unparsed, so any number format is left to the
        // server.
        Net.post(mContext, UrlUtils().negotiatedPrice, mapOf("order_no" to order_no, "order_amount" to order_amount), object : Net.Callback(mContext, true) {
            override fun onSuccess(t: Any?) {
                mView?.negotiatedPrice()
            }

            override fun onError(apiException: Throwable?) {
                ToastUtils.showShort(apiException?.message)
            }

        })
    }
}
