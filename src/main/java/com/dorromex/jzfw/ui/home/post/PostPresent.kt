/*
 * Turns the posting form into a request map and sends it with Net.post to the add-task URL. The
 * server's data goes back to the attached view as a PostResultBean. The only local check is for an
 * empty address; every other field is sent as given.
 */
package com.dorromex.jzfw.ui.home.post

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.ToastUtils

class PostPresent : PostContract.Present() {
    override fun addTask(
            type_id: String,
            type_name: String,
            longitude: Double,
            latitude: Double,
            region: String,
            address: String,
            price_type: Int,
            task_price: String,
            title: String,
            demand: String,
            duration: String,
            province: String,
            city: String,
            area: String
    ) {
        // LinkedHashMap keeps insertion order, so the parameters go out in the order they are
        // written below.
        val map = LinkedHashMap<String, Any>()
        // An empty address shows a toast and returns before any map entry or request is made.
        if (address.isEmpty()) {
            ToastUtils.showShort("请输入详细地址")
            return
        }
        map["type_id"] = type_id
        map["type_name"] = type_name
        map["longitude"] = longitude
        map["latitude"] = latitude
        map["region"] = region
        map["address"] = address
        map["price_type"] = price_type
        // Any price_type other than 1 or 2 sends no price at all. For example, price_type 2 with
        // "50" sends deposit="50" and no task_price key.
        if (price_type == 1) {
            map["task_price"] = task_price
        }
        map["title"] = title
        map["demand"] = demand
        map["duration"] = duration
        if (price_type == 2) {
            map["deposit"] = task_price
        }
        map["province"] = province
        map["city"] = city
        map["area"] = area
        Net.post(mContext, UrlUtils().getAddTask(), map, object : Net.Callback(mContext, true) {
            override fun onSuccess(t: Any?) {
                mView?.addTask(
                        if (t != null) {
                            // The untyped result is serialised back to JSON and parsed into
                            // PostResultBean. If the view is detached, mView?. drops it.
                            val jsonObject = JSON.toJSONString(t)
                            JSON.parseObject(jsonObject, PostResultBean::class.java)
                        } else {
                            null
                        }
                )
            }

            // Status messages get the base handling first and are then shown as a toast.
            override fun onMessage(status: Int, msg: String) {
                super.onMessage(status, msg)
                ToastUtils.showShort(msg)
            }

            // Errors are not passed on to the view.
            override fun onError(apiException: Throwable?) {
            }
        })

    }
}
