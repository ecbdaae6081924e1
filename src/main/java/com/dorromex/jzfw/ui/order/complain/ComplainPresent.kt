package com.dorromex.jzfw.ui.order.complain

import com.alibaba.fastjson.JSON
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.dorromex.jzfw.MyApplication
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.oss.OSSOperUtils
import com.dorromex.jzfw.util.utilcode.FileUtils
import com.dorromex.jzfw.util.utilcode.TimeUtils
import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import java.text.SimpleDateFormat
import org.jetbrains.anko.runOnUiThread

class ComplainPresent:ComplainContract.Present() {

    override fun complaint_type() {
        Net.post(mContext, UrlUtils().complaint_type, mapOf(), object : Net.Callback(mContext, true) {
            override fun onSuccess(t: Any?) {
                // A null result is passed on as null rather than an empty list.
                mView?.complaint_type(if (t!=null) JSON.parseArray(JSON.toJSONString(t),String::class.java) else null)
            }

            override fun onError(apiException: Throwable?) {
                mView?.onError()
            }

        })
    }

    override fun complaint(type: String, content: String, img: String, order_no: String) {
        val paramsMap = mapOf<String, String>(
                Pair("type", type),
                Pair("content", content),
                Pair("img", img),
                Pair("order_no", order_no)
        )
        Net.post(mContext, UrlUtils().complaint, paramsMap, object : Net.Callback(mContext, true) {
            override fun onSuccess(t: Any?) {
                mView?.complaint()
            }


            override fun onError(apiException: Throwable?) {
                mView?.onError()
            }
        })
    }

    /**
     * Calls onUploadFinish and upLoadFiles with urls in the order of arrayList; an empty list
     * never reaches either call, and a failed upload gets onUploadFinish and a toast instead.
     */
    override fun upLoadFiles(type: Int, arrayList:List<LocalMedia>) {
        mView?.onUploadStart()
        val files = mutableListOf<File>()
        val urls = mutableListOf<String>()
        // One flag per media item, in the same order as urls, so index ties each callback to its
        // slot.
        val isDones = mutableListOf<Boolean>()//上传结束判断依据
        arrayList.forEachIndexed { index, media ->
            val path = if (media.isCompressed) media.compressPath else media.path
            if (path.contains("http://bucket.oss.example/")) {
                urls.add(path)
                isDones.add(true)
            } else {
                val file = File(path)
                files.add(file)
                // Key is user id plus a second-resolution timestamp plus the item's index plus file
                // name, e.g. "android_images/7/20240101120000_0_a.jpg"; two files with the same name
                // picked together still get keys of their own.
                urls.add("android_images/" + MyApplication.getInstance().user.user_id + "/" + TimeUtils.getNowString(SimpleDateFormat("yyyyMMddHHmmss")) + "_" + index + "_" + FileUtils.getFileName(file))
                isDones.add(false)
            }
        }
        // Entries already on the bucket need no upload; marking them here lets a batch made only
        // of such entries finish without any OSS callback.
        arrayList.forEachIndexed {index, media ->
            if (urls[index].contains("http://bucket.oss.example/")) {
                // The flags are shared with the upload callbacks on OSS worker threads, so each
                // check-and-reset holds their lock.
                synchronized(isDones) {
                    isDones[index] = true
                    if (isDones .all { it }){
                        (0 until isDones.size).forEach {
                            isDones[it] = false
                        }

                        mContext?.runOnUiThread {
                            mView?.onUploadFinish()
                            mView?.upLoadFiles(type,urls)
                        }
                    }
                }
            } else {
                // The object key is urls[index] as built above, so the stored path equals the
                // returned entry; the upload source re-checks compressPath itself rather than
                // reusing the earlier isCompressed choice.
                OSSOperUtils.newInstance(mContext).putObjectMethod(urls[index], if (!media.compressPath.isNullOrEmpty()) media.compressPath else media.path,
                        OSSProgressCallback { request, currentSize, totalSize ->
                            mContext?.runOnUiThread {
                            }
                        }, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                        synchronized(isDones) {
                            isDones[index] = true
                            // Once every slot is done, all flags are reset to false so a later
                            // callback seeing all() true cannot report the same batch twice.
                            if (isDones .all { it }){
                                (0 until isDones.size).forEach {
                                    isDones[it] = false
                                }
                                mContext?.runOnUiThread {
                                    mView?.onUploadFinish()
                                    mView?.upLoadFiles(type,urls)
                                }
                            }
                        }
                    }

                    // A failed upload does not mark its slot done, so no finish callback goes out
                    // with the key of a file that was not stored; the dialog closes and the error
                    // shows.
                    override fun onFailure(request: PutObjectRequest?, e: ClientException?, e1: ServiceException?) {
                        mContext?.runOnUiThread {
                            mView?.onUploadFinish()
                            ToastUtils.showShort((e ?: e1)?.message)
                        }
                    }
                })
            }
        }
    }
}
