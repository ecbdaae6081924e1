/*
 * Lets the user submit a company certification made of text fields and one business-licence image.
 * The image is picked or shot through PictureSelector, cropped square and compressed, then
 * uploaded to OSS. On success its full bucket URL is stored in companyCardUrl and previewed in the
 * upload view. Submit reads the form and the token, posts them with that URL to the certification
 * endpoint, and closes the screen on success. The upload has to finish before submit, because
 * submit refuses while companyCardUrl is empty.
 */
package com.dorromex.jzfw.ui.mine.identity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.bumptech.glide.Glide
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.base.BaseView
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.demo.DemoBean
import com.dorromex.jzfw.ui.demo.DemoContract
import com.dorromex.jzfw.ui.demo.DemoPresent
import com.dorromex.jzfw.util.Constants
import com.dorromex.jzfw.util.ImageLoader
import com.dorromex.jzfw.util.oss.OSSOperUtils
import com.dorromex.jzfw.util.utilcode.FileUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.TimeUtils
import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.dorromex.jzfw.widget.ActionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import java.text.SimpleDateFormat

class CompanyActivity : BaseActivity<DemoContract.Present>(), DemoContract.View {




    /**
     * Each call builds a new DemoPresent and attaches this activity as its view.
     */
    override fun getMPresenter(): DemoContract.Present =DemoPresent().apply { attachView(this@CompanyActivity) }


    /**
     * These DemoContract view callbacks have empty bodies, so this screen acts on nothing the
     * presenter reports.
     */
    override fun onEmpty() {
    }

    override fun getContext(): Context {
        return mContext
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_company
    }

    override fun onError() {
    }

    override fun indexGoods1(mutableList: List<DemoBean>) {
    }

    override fun initAll() {
    }

    override fun processLogic() {
    }

    override fun setListener() {
        // Back closes the screen and discards anything typed or uploaded.
        findViewById<ActionBar>(R.id.actionbar).backClick(View.OnClickListener { finish() })
        // The same ImageView that starts the picker later shows the uploaded licence.
        findViewById<ImageView>(R.id.upload).setOnClickListener {
            startchoose()
        }
        findViewById<Button>(R.id.submit).setOnClickListener {
            // The map is rebuilt from the current field texts on each tap, and fields go out as
            // typed, empty strings included. Only the licence URL is checked.
            var params=HashMap<String,String>()
            params.put("token",   SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
            params.put("company_name",   findViewById<EditText>(R.id.cname).text.toString())
            params.put("company_addr",   findViewById<EditText>(R.id.caddr).text.toString())
            params.put("real_name",   findViewById<EditText>(R.id.frname).text.toString())
            params.put("id_card",   findViewById<EditText>(R.id.fridcard).text.toString())
            params.put("user_phone",   findViewById<EditText>(R.id.frphone).text.toString())
            // Nothing is sent until the business licence has been uploaded.
            if (TextUtils.isEmpty(companyCardUrl)) {
                ToastUtils.showShort("请上传营业执照")
                return@setOnClickListener
            }
            params.put("business_card",   companyCardUrl!!)
            // onError does nothing, so a network failure gives no feedback. Server messages are
            // shown as a toast, and only onSuccess closes the screen.
            Net.post(this@CompanyActivity,UrlUtils().getAPIHTTP()+"Api/User/company_certification",params,object : Net.Callback(){
                override fun onError(apiException: Throwable?) {

                }

                override fun onMessage(status: Int, msg: String) {
                    super.onMessage(status, msg)
                    ToastUtils.showShort(msg)
                }

                override fun onSuccess(t: Any?) {
                    finish()
                }

            })
        }
    }
    /**
     * Request code 1 here must match the check in onActivityResult. Single selection means only
     * one image ever reaches upLoadFiles.
     */
    private fun startchoose() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(ImageLoader.ENGINE)
            .selectionMode(PictureConfig.SINGLE)
            .previewImage(true)
            .isCamera(true)
            .setOutputCameraPath("/JZFW")
            .enableCrop(true)
            .compress(true)
            .withAspectRatio(1, 1)
            .cropCompressQuality(50)
            .minimumCompressSize(60)
            .compressSavePath(getPath())
            .freeStyleCropEnabled(false)
            .circleDimmedLayer(false)
            .showCropFrame(true)
            .rotateEnabled(false)
            .scaleEnabled(true)
            .isDragFrame(false)
            .forResult(1)
    }
    /**
     * The result of mkdirs is ignored, so an existing folder is fine and the path is returned
     * either way.
     */
    private fun getPath():String{
        val path=Constants.IMAGE_PATH
        val file= File(path)
        file.mkdirs()
        return path
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or different request is ignored, and companyCardUrl keeps its last value.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            val mediaList  =PictureSelector.obtainMultipleResult(data)
            upLoadFiles(0,mediaList)
        }
    }
    /**
     * Holds the full bucket URL of the uploaded licence. The empty start value is what submit
     * reads as not uploaded, and each successful upload replaces it.
     */
    var companyCardUrl: String? = ""

    /**
     * The first pass fills three lists that share one index per picked item: the object key or
     * existing URL, the done flag, and the local file. The second pass uploads the items that are
     * not yet on the bucket.
     */
    private fun upLoadFiles(type:Int,arrayList: MutableList<LocalMedia>){
        var files=ArrayList<File>()
        var filesUrl= ArrayList<String>()
        var isDone= ArrayList<Boolean>()
        arrayList.forEachIndexed { index, localMedia ->
            val path=if(localMedia.isCompressed)
                localMedia.compressPath
            else
                localMedia.path
            // A path that already carries the bucket prefix is kept as its URL and counts as done
            // without uploading.
            if(path.contains("http://upload-bucket.example/")){
                filesUrl.add(path)
                isDone.add(true)
            }else{
                val file= File(path)
                files.add(file)
                // The object key joins the thread time in milliseconds, a yyyyMMddHHmmss timestamp
                // and the file name. For example, thread time 1234 and photo.jpg give
                // android_images/1234/<timestamp>_photo.jpg.
                filesUrl.add("android_images/"+SystemClock.currentThreadTimeMillis() +"/"+TimeUtils.getNowString(SimpleDateFormat("yyyyMMddHHmmss"))+"_"+FileUtils.getFileName(file))
                isDone.add(false)
            }
        }

        arrayList.forEachIndexed { index, localMedia ->
            val url=filesUrl[index]
            if(url.contains("http://upload-bucket.example/")){
                isDone[index]=true
                // When every item was already on the bucket, the flags are only reset, and
                // companyCardUrl is not set on this path.
                if(isDone.all{it}){
                    for (i in isDone.indices){
                        isDone[i] = false
                    }
                }
            }else{
                // The local file is chosen by whether compressPath is empty, while the first pass
                // checked isCompressed.
                OSSOperUtils.newInstance(this).putObjectMethod(filesUrl[index] , if(localMedia.compressPath.isNullOrEmpty())localMedia.path else localMedia.compressPath, object : OSSProgressCallback<PutObjectRequest> {
                    // Progress is not reported to the user.
                    override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {

                    }
                }, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onFailure(
                        request: PutObjectRequest?,
                        e: ClientException?,
                        e1: ServiceException?
                    ) {
                        // A failed upload still counts as finished so the batch can complete, but
                        // no URL is set on that path, so a failure of the only image leaves
                        // companyCardUrl unchanged; the user is told.
                        isDone[index]=true
                        // The callback that completes the batch resets every flag, logs the
                        // service error and shows the client or service exception message.
                        if(isDone.all{it}){
                            for (i in isDone.indices){
                                isDone[i] = false
                            }
                            Log.d("--", e1.toString())
                            ToastUtils.showShort((e ?: e1)?.message)
                        }
                    }

                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                        // Each finished upload marks its own index. Only the callback that finds
                        // every flag true acts on the batch, so the result is handled once.
                        isDone[index]=true
                        if(isDone.all{it}){
                            for (i in isDone.indices){
                                isDone[i] = false
                            }
                            for (url in filesUrl){
                                Log.d("--", "http://upload-bucket.example/"+url)
                            }
                            // The first key gets the bucket prefix, so a key
                            // android_images/1234/x_photo.jpg becomes the prefix followed by that
                            // key. With single selection this is the one uploaded image.
                            companyCardUrl="http://upload-bucket.example/"+filesUrl[0]
                            // OSS completion callbacks may run off the main thread, so the preview
                            // is loaded into the view through runOnUiThread, unless the screen has
                            // been left.
                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    if (!isDestroyed) Glide.with(this@CompanyActivity)
                                        .load(companyCardUrl)
                                        .into(findViewById<ImageView>(R.id.upload))
                                }

                            })

                        }
                    }
                })
            }

        }
    }
}
