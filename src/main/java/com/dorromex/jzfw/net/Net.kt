package com.dorromex.jzfw.net

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.MyApplication
import com.dorromex.jzfw.widget.MyProgressDialog

import okhttp3.Call
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import java.io.IOException

/**
 * Form-encoded POSTs to the app's server. The reply is the envelope
 * {"status": int, "msg": String, "data": ...}; status 1 is success. Every callback runs on the
 * main thread: onMessage(status, msg) for every reply, then onSuccess(data) on success or
 * onError(Exception(msg)) otherwise; a failed request gives onError(e) only.
 *
 * Kotlin, not Java: the callers pass untyped mapOf()/emptyMap() as well as HashMap<String, String>,
 * and only a read-only Map<String, Any?> parameter takes both.
 */
object Net {

    /**
     * One client for every request, so connections and threads are shared.
     */
    private val client = OkHttpClient()

    /**
     * Values are sent as toString(), null values are left out; the stored token is added as
     * "token" when params have no "token" key.
     */
    @JvmStatic
    fun post(context: Context?, url: String, params: Map<String, Any?>?, callback: Callback) {
        val form = FormBody.Builder()
        // Null values are dropped: mapOf("page" to 2, "id" to null) sends only page=2.
        params?.forEach { (key, value) ->
            if (value != null) {
                form.add(key, value.toString())
            }
        }
        // Any "token" key suppresses the stored token, even with a null value: mapOf("token" to
        // null) sends no token at all.
        if (params == null || !params.containsKey("token")) {
            val token = MyApplication.getInstance().token
            // A missing or empty stored token adds nothing.
            if (!token.isNullOrEmpty()) {
                form.add("token", token)
            }
        }
        val request = Request.Builder().url(url).post(form.build()).build()

        // Runs before enqueue. Off the main thread this and the reply are posted to the same main
        // Looper, so show still runs before hide.
        runOnMain(Runnable { callback.showLoading() })

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnMain(Runnable {
                    callback.hideLoading()
                    callback.onError(e)
                })
            }

            override fun onResponse(call: Call, response: Response) {
                val delivery = try {
                    // Parsing stays on the OkHttp thread. Any throw here, whether an empty body or
                    // text that is not JSON, still reaches hideLoading and onError.
                    val json = JSON.parseObject(response.body()!!.string())
                    // A missing status reads as 0, so the reply counts as a failure.
                    val status = json.getIntValue("status")
                    // A missing msg becomes "" so onMessage always gets a non-null string.
                    val msg = json.getString("msg") ?: ""
                    val data = json["data"]
                    Runnable {
                        callback.hideLoading()
                        callback.onMessage(status, msg)
                        if (status == 1) {
                            callback.onSuccess(data)
                        } else {
                            callback.onError(Exception(msg))
                        }
                    }
                } catch (e: Exception) {
                    Runnable {
                        callback.hideLoading()
                        callback.onError(e)
                    }
                }
                runOnMain(delivery)
            }
        })
    }

    private fun runOnMain(runnable: Runnable) {
        // On the main thread the work runs at once instead of waiting a loop turn.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            Handler(Looper.getMainLooper()).post(runnable)
        }
    }

    abstract class Callback {

        private var loadingContext: Context? = null
        private var withLoading = false
        private var loadingDialog: MyProgressDialog? = null

        /**
         * No loading dialog.
         */
        constructor()

        /**
         * withLoading: show the loading dialog while the request runs (when context is an Activity).
         */
        constructor(context: Context?, withLoading: Boolean) {
            this.loadingContext = context
            this.withLoading = withLoading
        }

        abstract fun onSuccess(t: Any?)

        abstract fun onError(apiException: Throwable?)

        open fun onMessage(status: Int, msg: String) {
        }

        internal fun showLoading() {
            val activity = loadingContext
            // A finishing activity gets no dialog, since showing one on it could fail.
            if (withLoading && activity is Activity && !activity.isFinishing) {
                loadingDialog = MyProgressDialog(activity).apply { show() }
            }
        }

        internal fun hideLoading() {
            if (loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
            }
            // Cleared even when not showing, so a later showLoading on the same callback makes a
            // new dialog.
            loadingDialog = null
        }
    }
}
