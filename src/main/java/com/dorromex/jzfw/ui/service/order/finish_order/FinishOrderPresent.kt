/*
 * Finishes an order by posting its details and by uploading the chosen media to OSS before the
 * view receives the list of image paths. upLoadFiles first builds two index-aligned lists, urls
 * and isDone, with one slot per media item. It then starts one upload for each local item. Each
 * completion marks its slot, and when every slot is done the flags are cleared and the view gets
 * onUploadFinish and then upLoadFiles with urls in input order. The view and context are nullable,
 * so calls to them are skipped when they are absent.
 */
package com.dorromex.jzfw.ui.service.order.finish_order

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
import org.jetbrains.anko.runOnUiThread
import java.io.File
import java.text.SimpleDateFormat

class FinishOrderPresent : FinishOrderContract.Present() {


    override fun finishService(order_no: String, task_id: String, desc: String, image: String) {
        // Posts the four fields to the finish-service URL; the view hears of success through
        // finishService and of failure through onError, and the result body t is ignored.
        Net.post(mContext, UrlUtils().getFinishService(), mapOf("order_no" to order_no
                , "task_id" to task_id, "desc" to desc, "image" to image), object : Net.Callback(mContext, true) {

            override fun onSuccess(t: Any?) {
                mView?.finishService()
            }

            override fun onError(apiException: Throwable?) {
                mView?.onError()
            }
        })
    }

    /**
     * type plays no part in the upload and is handed back unchanged to the view with the final
     * urls list.
     */
    override fun upLoadFiles(type: Int, arrayList: List<LocalMedia>) {
        mView?.onUploadStart()
        val list = arrayListOf<File>()
        val urls = arrayListOf<String>()
        // One flag per input item at the same index as in urls; an item counts as finished once
        // its flag is true.
        var isDone = arrayListOf<Boolean>()
        arrayList.forEach {
            // An item marked compressed contributes its compressed file, otherwise its original
            // path.
            val comPath = if (it.isCompressed) it.compressPath else it.path
            // Images already on the server keep their remote URL and need no upload
            if (comPath.contains("http://image-bucket.example/")) {
                urls.add(comPath)
                isDone.add(true)
            } else {
                val file = File(comPath)
                list.add(file)
                // The object key is built from the user id, the current time, the slot's index and
                // the file name, e.g. android_images/42/20240101120000_0_a.jpg.
                urls.add("android_images/" + MyApplication.getInstance().user.user_id + "/" + TimeUtils.getNowString(SimpleDateFormat("yyyyMMddHHmmss")) + "_" + urls.size + "_" + FileUtils.getFileName(file))
                isDone.add(false)
            }

        }

        // Because urls and isDone were filled in the same order as arrayList, index addresses the
        // same item in all three.
        arrayList.forEachIndexed { index, it ->
            if (urls[index].contains("http://image-bucket.example/")) {
                // If every item is remote, this branch reports the result with no upload at all;
                // with two remote items it fires at index 0, and after the reset index 1 no longer
                // sees all flags true.
                isDone[index] = true
                if (isDone.all { it }) {
                    // Reset the flags so the finish callback fires only once
                    (0 until isDone.size).forEach {
                        isDone[it] = false
                    }
                    mContext?.runOnUiThread {
                        mView?.onUploadFinish()
                        mView?.upLoadFiles(type, urls)
                    }
                }

            } else {
                // The key is the one generated in the first pass; the file falls back to path when
                // compressPath is null or empty.
                OSSOperUtils.newInstance(mContext).putObjectMethod(urls[index], if (it.compressPath.isNullOrEmpty()) it.path else it.compressPath, object : OSSProgressCallback<PutObjectRequest> {
                    override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
                        mContext?.runOnUiThread {
                            // Integer percentage, e.g. 512 of 2048 bytes gives 25%.
                            mView?.onUploadProgress("${(currentSize * 100 / totalSize)}%")
                        }

                    }
                }, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                        // Callbacks may arrive on OSS worker threads, so the flags are set and
                        // checked under one lock and view calls are posted to the UI thread.
                        synchronized(isDone) {
                            isDone[index] = true
                            if (isDone.all { it }) {

                                (0 until isDone.size).forEach {
                                    isDone[it] = false
                                }


                                mContext?.runOnUiThread {
                                    mView?.onUploadFinish()
                                    // Remote URLs and new object keys stay at their items'
                                    // positions, so the caller can match them to the input.
                                    mView?.upLoadFiles(type, urls)
                                }

                            }
                        }

                    }

                    override fun onFailure(request: PutObjectRequest?, e: ClientException?, e2: ServiceException?) {
                        // A failed upload stays not done, so its key is never passed to
                        // upLoadFiles; the user is told.
                        mContext?.runOnUiThread {
                            // The view still ends its upload state; the service error's message is
                            // shown in preference to the client error's.
                            mView?.onUploadFinish()
                            ToastUtils.showShort((e2 ?: e)?.message)
                        }
                    }
                })
            }

        }

    }
}
