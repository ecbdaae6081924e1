/*
 * Uploads an order's picked pictures to OSS and posts the start-service request, reporting each
 * stage to the view. upLoadFiles builds two parallel lists with one slot per picked item: imgUrls
 * holds either a remote URL or a new object key, and isDone records whether that slot is finished.
 * Every upload completion flags its slot. Once all slots are flagged, the view gets onUploadFinish
 * and the full list in pick order. startService is a separate post whose outcome goes to the
 * view's startService or onError.
 */
package com.dorromex.jzfw.ui.service.order.start_order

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

class StartOrderPresent : StartOrderContract.Present() {
    /**
     * The four values are sent as one form map. The view hears success or failure only through
     * these two callbacks.
     */
    override fun startService(order_no: String, task_id: String, desc: String, image: String) {
        Net.post(mContext, UrlUtils().getStartService(),
                mapOf("order_no" to order_no, "task_id" to task_id, "desc" to desc, "image" to image),
                object : Net.Callback(mContext, true) {
                    override fun onSuccess(t: Any?) {
                        mView?.startService()
                    }

                    override fun onError(apiException: Throwable?) {
                        mView?.onError()
                    }
                })
    }

    /**
     * type is not used here; it is handed back unchanged to the view's upLoadFiles. With an empty
     * list, neither loop runs, so the view gets onUploadStart but never onUploadFinish.
     */
    override fun upLoadFiles(type: Int, arrayList: MutableList<LocalMedia>) {
        mView?.onUploadStart()
        val files: ArrayList<File> = ArrayList()
        val imgUrls: ArrayList<String> = ArrayList()
        val isDone: ArrayList<Boolean> = ArrayList()

        arrayList.forEach {
            // The compressed file is preferred when the item says it was compressed. A path that
            // already holds the remote bucket prefix is kept as it is and counts as done.
            var path = if (it.isCompressed) it.compressPath else it.path
            if (path.contains("http://images-bucket.example/")) {
                imgUrls.add(path)
                isDone.add(true)
            } else {
                var file = File(path)
                files.add(file)
                var userInfo = MyApplication.getInstance().user
                // The object key uses the user id, a second-resolution timestamp and the slot's
                // index, so two files with the same name picked in the same second differ.
                var fileDir = "android_images/" + userInfo.user_id + "/" + TimeUtils.getNowString(SimpleDateFormat("yyyyMMddHHmmss")) + "_" + imgUrls.size + "_" + FileUtils.getFileName(file)
                // Local items store the object key, not a full URL, so the list given to the view
                // can mix full URLs and keys.
                imgUrls.add(fileDir)
                isDone.add(false)
            }
        }
        // 上传订单图片
        arrayList.forEachIndexed { index, localMedia ->
            if (imgUrls[index].contains("http://images-bucket.example/")) {
                isDone[index] = true
                if (isDone.all { it }) {
                    // Resetting the flags makes the finish fire only once. With two remote items,
                    // index 0 finds all flags true and fires, then resets them. Index 1 sets its
                    // own flag, but index 0 is now false, so it does not fire again.
                    isDone.forEachIndexed { index, b -> isDone[index] = false }
                    mContext?.runOnUiThread({
                        mView?.onUploadFinish()
                        mView?.upLoadFiles(type, imgUrls)
                    })
                }
            } else {

                // The file read is compressPath when that is non-empty, else path. It is stored
                // under the key built for this slot.
                OSSOperUtils.newInstance(mContext).putObjectMethod(imgUrls[index], if (localMedia.compressPath.isNullOrEmpty()) localMedia.path else localMedia.compressPath,
                        OSSProgressCallback { request, currentSize, totalSize ->
                            mContext?.runOnUiThread({
                                // Progress is per file and uses integer division: 512 of 2048
                                // bytes shows "25%".
                                mView?.onUploadProgress((currentSize * 100 / totalSize).toString() + "%")
                            })
                        },
                        object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                                // Uploads finish on several worker threads, so the flags are
                                // set and checked under one lock.
                                synchronized(isDone) {
                                    isDone[index] = true
                                    if (isDone.all { it }) {
                                        isDone.forEachIndexed { index, b -> isDone[index] = false }
                                        mContext?.runOnUiThread({
                                            mView?.onUploadFinish()
                                            mView?.upLoadFiles(type, imgUrls)
                                        })
                                    }
                                }
                            }

                            override fun onFailure(request: PutObjectRequest?, e: ClientException?, e1: ServiceException?) {
                                // A failed slot stays not done, so the order is not started with
                                // the key of a picture that was never stored; the user is told.
                                mContext?.runOnUiThread({
                                    mView?.onUploadFinish()
                                    // The service error's message is preferred, falling back to
                                    // the client error's. Other uploads still run, but the finish
                                    // check can no longer pass.
                                    ToastUtils.showShort((e1 ?: e)?.message)
                                })
                            }
                        })
            }
        }
    }

}
