package com.dorromex.jzfw.ui.order.check_order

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

/**
 * Presenter for checking an order: it posts the check request and first uploads the check pictures
 * to OSS.
 */
class CheckOrderPresent:CheckOrderContract.Present() {

    /**
     * image is sent exactly as given. The view gets checkService on success and onError on any
     * failure, and the response body is not read.
     */
    override fun checkService(order_no: String, task_id: String, desc: String,image:String) {
        Net.post(mContext, UrlUtils().checkService, mapOf(
                "order_no" to order_no,
                "task_id" to task_id,
                "desc" to desc,
                "image" to image
        ),object : Net.Callback(mContext,true){
            override fun onSuccess(t: Any?) {
                mView?.checkService()
            }

            override fun onError(apiException: Throwable?) {
                mView?.onError()
            }

        } )
    }

    /**
     * Reports onUploadStart at once. Once every item is done, it reports onUploadFinish and then
     * upLoadFiles with one entry per item in input order. A failed upload reports onUploadFinish
     * and a toast instead.
     */
    override fun upLoadFiles(type:Int,arrayList: MutableList<LocalMedia>) {
        mView?.onUploadStart()
        var files = ArrayList<File>()
        var urls = ArrayList<String>()
        var isDone = ArrayList<Boolean>()
        // The first pass fills urls and isDone one entry per item in list order, so the second
        // pass can address both by the same index.
        arrayList.forEachIndexed{index,localMedia->
            val path: String
            val url: String
            if (localMedia.isCompressed) {
                path = localMedia.compressPath
            } else {
                path = localMedia.path
            }
            // A path that already holds the bucket address is passed on as its own URL and counts
            // as done from the start.
            if (path.contains("http://huaruirenli.oss-cn-beijing.aliyuncs.com/")){
                urls.add(path)
                isDone.add(true)
            }else{
                val file = File(path)
                files.add(file)
                // Each object key joins the user id, a second-resolution timestamp, the item's
                // index and the file name, e.g. android_images/42/20240101120000_0_a.jpg, so two
                // equally named files picked together still get keys of their own.
                url = "android_images/" + MyApplication.getInstance().user.user_id + "/" + TimeUtils.getNowString(SimpleDateFormat("yyyyMMddHHmmss")) + "_" + index + "_" + FileUtils.getFileName(file)

                // New uploads are listed by bare key, without the host, so the list the view gets
                // can mix keys with full URLs.
                urls.add(url)
                isDone.add(false)
            }
        }
        // An empty list never reaches a finish report, because no entry triggers the all-done
        // check; the screen submits directly when nothing is picked.
        arrayList.forEachIndexed { index,localMedia->
            if (urls[index].contains("http://huaruirenli.oss-cn-beijing.aliyuncs.com/")){
                // The flags are shared with the upload callbacks on OSS worker threads, so each
                // check-and-reset holds their lock.
                synchronized(isDone) {
                    isDone[index]=true
                    // report once every entry has finished
                    if (isDone.all {it==true  })
                    {
                        // Flags are reset to false after the finish report so that a later callback
                        // finding every entry true cannot report again; each entry thus counts toward
                        // only one report.
                        isDone.forEachIndexed { index, b ->
                            isDone[index] = false
                        }
                        // The view calls are posted to the UI thread, whichever thread set the
                        // last flag.
                        mContext?.runOnUiThread {
                            mView?.onUploadFinish()
                            mView?.upLoadFiles(type,urls)
                        }
                    }
                }
            }else{
                // The path is picked again here by compressPath being non-empty, not by
                // isCompressed as in the first pass, so the uploaded file can differ from the one
                // whose name built the key.
                OSSOperUtils.newInstance(mContext).putObjectMethod(urls[index], if (localMedia.compressPath.isNullOrEmpty()) localMedia.path else localMedia.compressPath,  object : OSSProgressCallback<PutObjectRequest> {
                    // Each upload reports its own share, so with several files the shown
                    // percentage jumps between them.
                    override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
                        mContext?.runOnUiThread {
                            // totalSize is assumed non-zero here; zero would make this long
                            // division throw.
                            mView?.onUploadProgress("${currentSize * 100 / totalSize}%")
                        }
                    }
                }, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                        synchronized(isDone) {
                            isDone[index]=true
                            if (isDone.all { it==true }){
                                isDone.forEachIndexed { index, b ->
                                    isDone[index]=false
                                }
                                mContext?.runOnUiThread {
                                    mView?.onUploadFinish()
                                    mView?.upLoadFiles(type,urls)
                                }
                            }
                        }
                    }
                    override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                        // A failed upload is not marked done, so no finish report goes out with the
                        // key of a file that was not stored; the dialog closes and the error shows.
                        mContext?.runOnUiThread {
                            mView?.onUploadFinish()
                            // The client error's message wins when both errors are given.
                            ToastUtils.showShort((clientException ?: serviceException)?.message)
                        }
                    }
                })
            }
        }
    }
}
