/*
 * Collects the three identity-card photos (front, back and handheld) plus a typed name and ID
 * number, then posts them as a personal authentication request. Tapping a photo slot opens an
 * image picker and records the slot in uploadType. The picker's result comes back through
 * onActivityResult, which hands the chosen image to upLoadFiles. That method uploads it to OSS
 * and, on success, stores the public URL in frontUrl, backUrl or handUrl and shows it in the slot.
 * Submitting needs all three URLs and closes the screen when the server reports success. Of the
 * DemoContract.View callbacks, only getContext does anything.
 */
package com.dorromex.jzfw.ui.mine.identity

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

class PersonalActivity : BaseActivity<DemoContract.Present>(), DemoContract.View {

    override fun getLayoutRes(): Int = R.layout.activity_personal

    override fun processLogic() {

    }

    override fun setListener() {
        findViewById<ActionBar>(R.id.actionbar).backClick(View.OnClickListener {
            finish()
        })
        // startchoose only launches the picker, and its result arrives later in onActivityResult,
        // so setting uploadType after the call still takes effect before upLoadFiles reads it. The
        // three slot handlers differ only in the value 0, 1 or 2.
        findViewById<ImageView>(R.id.front).setOnClickListener {
            startchoose()
            uploadType = 0
        }

        findViewById<ImageView>(R.id.backimg).setOnClickListener {
            startchoose()
            uploadType = 1
        }

        findViewById<ImageView>(R.id.hand).setOnClickListener {
            startchoose()
            uploadType = 2
        }

        // The checks run in slot order and stop at the first missing URL, so only one toast is
        // shown. The name and ID number fields are sent as typed, with no checks here.
        findViewById<Button>(R.id.submit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (TextUtils.isEmpty(frontUrl)){
                    ToastUtils.showShort("请上传身份证正面照")
                }else if (TextUtils.isEmpty(backUrl)){
                    ToastUtils.showShort("请上传身份证反面照")
                }else if (TextUtils.isEmpty(handUrl)){
                    ToastUtils.showShort("请上传手持身份证照片")
                }else{
                    var map= hashMapOf<String,String>()
                    // The !! throws if no token is stored in shared preferences.
                    var token:String=SharedPreferencesUtil.getSPInstance(this@PersonalActivity).getSP("token")!!
                    map["token"]=token
                    map["real_name"]=findViewById<EditText>(R.id.name).text.toString()
                    map["id_card"]=findViewById<EditText>(R.id.idcard).text.toString()
                    map["id_card_front"]=frontUrl!!
                    map["id_card_back"]=backUrl!!
                    map["id_card_img"]=handUrl!!
                    // Only onSuccess closes the screen. Server messages are toasted through
                    // onMessage, and onError does nothing, so the form stays open for another try.
                    Net.post(this@PersonalActivity,UrlUtils().getAPIHTTP()+"Api/User/authentication",map,object: Net.Callback() {
                        override fun onSuccess(t: Any?) {
                            finish()
                        }

                        override fun onError(apiException: Throwable?) {

                        }

                        override fun onMessage(status: Int, msg: String) {
                            super.onMessage(status, msg)
                            ToastUtils.showShort(msg)
                        }

                    })
                }
            }

        })
    }

    /**
     * Returns a DemoPresent that is already attached to this activity as its view.
     */
    override fun getMPresenter(): DemoContract.Present {
        return DemoPresent().apply {
            attachView(this@PersonalActivity)
        }
    }

    override fun initAll() {

    }

    override fun getContext(): Context {
        return mContext
    }

    override fun indexGoods1(mutableList: MutableList<DemoBean>) {

    }

    override fun onError() {

    }

    override fun onEmpty() {

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Each URL starts as an empty string, which the submit check treats as not yet uploaded.
     * upLoadFiles replaces it with the full OSS URL after a successful upload.
     */
    var frontUrl: String?=""
    var backUrl:String?=""
    var handUrl :String?=""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1 matches forResult(1) in startchoose. Cancelling the picker gives a result
        // other than RESULT_OK, so the slot is left unchanged.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1 -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    upLoadFiles(uploadType!!,selectList)
                }
            }
        }
    }

    /**
     * 选择图片
     */
    private fun startchoose() {
        // Single-selection mode means the result list normally holds one image, and upLoadFiles
        // reads only haveImage[0] for the slot URL. Images are cropped to a 1:1 square and
        // compressed into the folder returned by getPath.
        PictureSelector.create(this@PersonalActivity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(ImageLoader.ENGINE)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                .setOutputCameraPath("/JZFW")
                .enableCrop(true)// 是否裁剪
                .compress(true)// 是否压缩
                .withAspectRatio(1, 1)
                .cropCompressQuality(50)//裁剪质量
                .minimumCompressSize(60) // 小于60kb的图片不压缩
                .compressSavePath(getPath()) //压缩图片保存地址
                .freeStyleCropEnabled(false)// 是否裁剪后可以任意移动
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .rotateEnabled(false)  //是否可旋转图片
                .scaleEnabled(true)  //是否可放大缩小图片
                .isDragFrame(false)// 是否可拖动裁剪框(固定)
                .forResult(1)    //结果回调onActivityResult code
    }

    /**
     * Set by the slot click handlers, and passed to upLoadFiles as type when the picker returns.
     */
    var uploadType: Int? = 0 // 0 正面图 1 背面图 2手持图

    private fun getPath(): String {
        val path = Constants.IMAGE_PATH
        val file = File(path)
        // mkdirs creates the compression folder before the picker writes into it. Its return value
        // is ignored, so a folder that already exists is fine.
        file.mkdirs()
        return path
    }

    /**
     * type is copied from uploadType at call time, so the slot an upload fills does not change if
     * another slot is tapped before it finishes. haveImage and haveUpLoaded run parallel to
     * arrayList: entry i holds the object key (or existing URL) and the done flag for item i.
     */
    private fun upLoadFiles(type: Int,arrayList:MutableList<LocalMedia>){
        var fileList: ArrayList<File> = arrayListOf()
        val haveImage = ArrayList<String>()
        val haveUpLoaded = ArrayList<Boolean>()
        for (media in arrayList) {
            // A compressed image is uploaded from its compressed copy; otherwise the original path
            // is used.
            val path = if (media.isCompressed) media.compressPath else media.path
            // A path already on the OSS host is kept as it is and counted as done, with no upload.
            if (path.contains("http://files.oss.example/")) {
                haveImage.add(path)
                haveUpLoaded.add(true)
                continue
            }
            val file = File(path)
            fileList.add(file)
            // New object key: android_images/, then the current thread's CPU-time milliseconds,
            // then a yyyyMMddHHmmss stamp, an underscore and the file name. For a file a.jpg this
            // gives android_images/<millis>/<stamp>_a.jpg.
            haveImage.add("android_images/${SystemClock.currentThreadTimeMillis()}/${TimeUtils.getNowString(SimpleDateFormat("yyyyMMddHHmmss"))}_${FileUtils.getFileName(file)}")
            haveUpLoaded.add(false)
        }

        // Second pass: items already on the host are only flagged, and each of the others is sent
        // to OSS as one request under the key built above.
        arrayList.forEachIndexed { index, it ->
            if (haveImage[index].contains("http://files.oss.example/")) {
                haveUpLoaded[index] = true
                var flag = true
                for (b in haveUpLoaded) {
                    if (!b) {
                        flag = false
                    }
                }
                // When every flag is true, the whole list is reset to false.
                if (flag) {
                    for (mutableEntry in haveUpLoaded.withIndex()) {
                        haveUpLoaded[mutableEntry.index] = false
                    }
                }
                Log.d("--",haveImage.toString())
                return@forEachIndexed
            }
            // The local file is the compressed copy when compressPath is non-empty, and the
            // original path otherwise.
            OSSOperUtils.newInstance(this).putObjectMethod(haveImage[index], if (it.compressPath.isNullOrEmpty()) it.path else it.compressPath, object : OSSProgressCallback<PutObjectRequest> {
                override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {

                }
            }, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    // OSS callbacks may arrive off the main thread, so image loading below is
                    // posted with runOnUiThread, and skipped once the screen has been left.
                    haveUpLoaded[index] = true
                    // Completion check: the branch below runs only when no flag is false. With the
                    // single image the picker allows, the list has one entry, so the first
                    // callback passes it.
                    var flag = true
                    for (b in haveUpLoaded) {
                        if (!b) {
                            flag = false
                        }
                    }
                    if (flag) {
                        for (mutableEntry in haveUpLoaded.withIndex()) {
                            haveUpLoaded[mutableEntry.index] = false
                        }
                        haveImage.forEach {
                            Log.d("--", "http://files.oss.example/$it")
                        }

                        // Each slot's URL is the host prefix plus haveImage[0]. For example, with
                        // type 1 and key android_images/<millis>/<stamp>_a.jpg, backUrl becomes
                        // the host followed by that key, and the back ImageView loads it.
                        when(type){
                            0  -> {
                                frontUrl="http://files.oss.example/" + haveImage[0]
                                runOnUiThread {
                                    if (!isDestroyed) Glide.with(this@PersonalActivity)
                                            .load(frontUrl)
                                            .into(findViewById<ImageView>(R.id.front))
                                }
                            }
                            1 -> {
                                backUrl="http://files.oss.example/" + haveImage[0]
                                runOnUiThread {
                                    if (!isDestroyed) Glide.with(this@PersonalActivity)
                                            .load(backUrl)
                                            .into(findViewById<ImageView>(R.id.backimg))
                                }
                            }
                            2 -> {
                                handUrl="http://files.oss.example/" + haveImage[0]
                                runOnUiThread {
                                    if (!isDestroyed) Glide.with(this@PersonalActivity)
                                            .load(handUrl)
                                            .into(findViewById<ImageView>(R.id.hand))
                                }
                            }
                        }
                        Log.d("--",frontUrl+" "+backUrl+handUrl)
                    }

                }

                // A failure still counts as finished so the completion check can run, but no URL
                // is stored, the slot stays empty and the user is told.
                override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                    haveUpLoaded[index] = true
                    var flag = true
                    for (b in haveUpLoaded) {
                        if (!b) {
                            flag = false
                        }
                    }
                    if (flag) {
                        for (mutableEntry in haveUpLoaded.withIndex()) {
                            haveUpLoaded[mutableEntry.index] = false
                        }
                        Log.d("--",serviceException.toString())
                        // The client error's message is preferred; the service error's message is
                        // shown only when there is no client error.
                        ToastUtils.showShort((clientException ?: serviceException)?.message)
                    }
                }
            })

        }

    }
}
