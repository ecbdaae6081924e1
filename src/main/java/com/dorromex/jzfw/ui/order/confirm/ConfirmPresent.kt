package com.dorromex.jzfw.ui.order.confirm

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.dorromex.jzfw.MyApplication
import com.dorromex.jzfw.util.oss.OSSOperUtils
import com.dorromex.jzfw.util.utilcode.FileUtils
import com.dorromex.jzfw.util.utilcode.TimeUtils
import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.luck.picture.lib.entity.LocalMedia
import org.jetbrains.anko.runOnUiThread
import java.io.File
import java.text.SimpleDateFormat

/**
 * Uploads each picked image to OSS and reports the full key/URL list once every entry is marked
 * done; a failed upload is not counted as done, and its error is shown instead.
 */
class ConfirmPresent : ConfirmContract.Present() {

    override fun upLoadFiles(type: Int,arrayList: MutableList<LocalMedia>) {

        mView?.onUploadStart()

        val mFiles:MutableList<File> = ArrayList()

        /** 图片url数组 */
        val mImages:MutableList<String> = ArrayList()
        /** 各图片是否已处理完成 */
        val mIsDone:MutableList<Boolean> = ArrayList()

        arrayList.forEachIndexed { index, localMedia ->

            val mFilePath = if (localMedia.isCompressed){
                localMedia.compressPath
            }else{
                localMedia.path
            }

            // Paths already on the asset host are treated as uploaded and kept as-is, so only
            // local files get sent.
            if (mFilePath.contains("http://assets.oss-storage.example/")){
                mImages.add(mFilePath)

                mIsDone.add(true)
            }else{
                val file = File(mFilePath)
                mFiles.add(file)
                // Object key is user id plus a second-resolution timestamp plus the pick's index
                // plus file name, so two picks with the same file name get keys of their own.
                mImages.add("android_images/${MyApplication.getInstance().user.user_id}/"+
                        TimeUtils.getNowString(SimpleDateFormat("yyyyMMddHHmmss"))+"_"+index+"_"
                        +FileUtils.getFileName(file))



                mIsDone.add(false)


            }
        }

        // Indexes of mImages, mIsDone and arrayList line up because the first loop adds exactly
        // one entry per item.
        arrayList.forEachIndexed { index, _ ->
            if (mImages[index].contains("http://assets.oss-storage.example/")){
                // The flags are shared with the upload callbacks on OSS worker threads, so each
                // check-and-reset holds their lock.
                synchronized(mIsDone) {
                    mIsDone[index] = true
                    // The list is complete once no false remains; then every flag is reset so the
                    // finish callbacks run only once.
                    if (mIsDone.firstOrNull{ !it } == null){

                        for (i in mIsDone.indices){
                            mIsDone[i] = false
                        }
                        mContext?.runOnUiThread {
                            mView?.onUploadFinish()
                            mView?.upLoadFiles(type,mImages)
                        }
                    }
                }

            }else{
                // Here compressPath is chosen by emptiness rather than isCompressed, so the
                // uploaded file can differ from the one named in the key.
                OSSOperUtils.newInstance(mContext).putObjectMethod(mImages[index],if(arrayList[index].compressPath.isNullOrEmpty()) arrayList[index].path else arrayList[index].compressPath,
                        OSSProgressCallback<PutObjectRequest> { _, _, _ ->
                            mContext?.runOnUiThread {
                                // 上传进度暂不处理
                            }

                        },
                        object :
                                OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                            // OSS callbacks arrive off the main thread, so the view is only
                            // touched inside runOnUiThread.
                            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                                synchronized(mIsDone) {
                                    mIsDone[index] = true
                                    if (mIsDone.firstOrNull{ !it } == null){

                                        for (i in mIsDone.indices){
                                            mIsDone[i] = false
                                        }
                                        mContext?.runOnUiThread {
                                            mView?.onUploadFinish()
                                            mView?.upLoadFiles(type,mImages)
                                        }
                                    }
                                }

                            }

                            // A failed upload does not count as done, so the view never receives the
                            // key of an image that was not stored; the error is shown instead.
                            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {

                                mContext?.runOnUiThread {
                                    mView?.onUploadFinish()
                                    ToastUtils.showShort((clientException ?: serviceException)?.message)
                                }

                            }
                        })
            }
        }

    }

}
