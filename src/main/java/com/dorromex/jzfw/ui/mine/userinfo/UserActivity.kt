/*
 * Shows the signed-in user's profile and lets them replace the avatar. initAll and onResume both
 * call getuserinfo, which posts the stored token and writes the returned fields into the row
 * views. Tapping the avatar opens a single-image picker with a square crop. Its result comes back
 * to onActivityResult under request code 1. upLoadFiles gives each picked image an object key,
 * uploads it through OSSOperUtils and, once every slot in its done list is true, passes the first
 * key with the storage host prefixed to editinfo, which saves it and refetches the profile.
 */
package com.dorromex.jzfw.ui.mine.userinfo

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import android.view.View
import com.alibaba.fastjson.JSON
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.Constants
import com.dorromex.jzfw.util.ImageLoader
import com.dorromex.jzfw.util.oss.OSSOperUtils
import com.dorromex.jzfw.util.utilcode.FileUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.TimeUtils
import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_user.*
import java.io.File
import java.text.SimpleDateFormat

class UserActivity : BaseActivity2() {
    /**
     * Listeners are attached in initAll instead, so this hook does nothing.
     */
    override fun setListener() = Unit

    override fun getLayoutRes(): Int = R.layout.activity_user

    override fun initAll() {

        // On first start this fetch and the one in onResume both run, so two identical requests go
        // out.
        getuserinfo()
        head.setOnClickListener {
            startchoose()
        }

        // Nickname and area are edited on separate screens; coming back triggers onResume, whose
        // refetch shows the new values.
        nickname.setOnClickListener {
            val intent = Intent(this, NickNameActivity::class.java)
            startActivity(intent)

        }

        area.setOnClickListener {
            val intent = Intent(this, ProvinceActivity::class.java)
            startActivity(intent)
        }

        actionbar.backClick(View.OnClickListener { finish() })
    }

    override fun processLogic() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks are ignored. Only request code 1, the one startchoose passes to
        // forResult, is handled.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 选择头像图片的请求码
                1 -> {

                    // The picker always returns a list, so the chosen image is handed to
                    // upLoadFiles as a batch.
                    var list = PictureSelector.obtainMultipleResult(data)
                    upLoadFiles(1, list)

                }

            }
        }
    }

    private fun startchoose() {
        // The request code given to forResult must stay 1 to match onActivityResult; compressed
        // crops are written under getPath().
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(ImageLoader.ENGINE)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                .setOutputCameraPath("/JZFW")//设置拍照路径
                .enableCrop(true)//开启裁剪
                .compress(true)//开启压缩
                .withAspectRatio(1, 1)//裁剪比例
                .cropCompressQuality(50)
                .minimumCompressSize(60)
                .compressSavePath(getPath())//压缩后保存路径
                .freeStyleCropEnabled(false)//裁剪是否可以拖动
                .circleDimmedLayer(false)//圆形截图、配合裁剪比例
                .showCropFrame(true)//是否显示截图框
                .rotateEnabled(false)//截图时是否可以旋转
                .scaleEnabled(true)//截图时是否可以缩放
                .isDragFrame(false)
                .forResult(1)
    }

    /**
     * Creates the image folder when missing and returns Constants.IMAGE_PATH whether or not mkdirs
     * succeeded.
     */
    private fun getPath(): String {
        var path = Constants.IMAGE_PATH
        var file = File(path)
        // 目录已存在时 mkdirs 返回 false，两种情况都返回同一路径
        if (file.mkdirs()) {

        } else {

        }
        return path
    }

    /**
     * Keeps three index-aligned lists: local files to send, each slot's target key or existing
     * URL, and each slot's completion flag.
     */
    private fun upLoadFiles(type: Int, arrayList: MutableList<LocalMedia>) {
        val files = ArrayList<File>()
        val urls = ArrayList<String>()
        val isDone = ArrayList<Boolean>()


        arrayList.forEach {
            var path: String = ""
            // The compressed output is preferred when the picker compressed the image; otherwise
            // the original path is used.
            if (it.isCompressed) {
                path = it.compressPath
            } else {

                path = it.getPath()
            }
            // A path already on the storage host is kept as its own URL and counted done; anything
            // else is a local file to upload.
            if (path.contains("http://photo-store.example/")) {
                urls.add(path)
                isDone.add(true)
            } else {
                val file = File(path)

                files.add(file)
                // Key layout example: thread CPU time 1532 ms and file photo.jpg give
                // android_images/1532/<yyyyMMddHHmmss time>_photo.jpg.
                urls.add("android_images/" + SystemClock.currentThreadTimeMillis() + "/" + TimeUtils.getNowString(SimpleDateFormat("yyyyMMddHHmmss")) + "_" + FileUtils.getFileName(file))
                isDone.add(false)
            }
        }

        // Second pass starts the uploads; i is valid for urls and isDone because the first pass
        // filled them in arrayList order.
        arrayList.forEachIndexed { i, media ->
            if (urls[i].contains("http://photo-store.example/")) {
                // For an already-hosted entry the batch check runs, but only a log follows; no
                // profile update is sent from this branch.
                isDone[i] = true
                var flag = true
                isDone.forEach {
                    if (!it) {
                        flag = false
                    }
                }
                //所有task完成
                if (flag) {
                    for (index in isDone.indices) {
                        isDone[index] = false
                    }
                }
                Log.d("--", urls.toString())
            } else {

                // Each upload gets its own OSSOperUtils instance built on this activity.
                val ossOperUtils = OSSOperUtils.newInstance(this)

                // The file sent is compressPath when it is non-empty, else the original path,
                // stored under key urls[i].
                ossOperUtils.putObjectMethod(urls[i], if (media.compressPath == null || media.compressPath.isEmpty()) media.path else media.compressPath, object : OSSProgressCallback<PutObjectRequest?> {
                    override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {

                    }
                }, object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                        // Callbacks can finish in any order, so each marks its slot and rescans
                        // all flags; clearing them afterwards stops a later callback on the same
                        // lists from seeing all-done again.
                        isDone[i] = true
                        var flag = true
                        isDone.forEach {
                            if (!it) {
                                flag = false
                            }
                        }
                        //所有task完成
                        if (flag) {
                            for (index in isDone.indices) {
                                isDone[index] = false
                            }
                            // With one picked image urls[0] is that image's key, so the storage
                            // host prefix plus the key becomes the new logo URL.
                            Log.d("--", "http://photo-store.example/" + urls[0])
                            editinfo("http://photo-store.example/" + urls[0])
                        }
                    }

                    // A failure also marks its slot done, so the batch can still finish; in that
                    // case it tells the user and never calls editinfo.
                    override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                        isDone[i] = true
                        var flag = true
                        isDone.forEach {
                            if (!it) {
                                flag = false
                            }
                        }
                        //所有task完成
                        if (flag) {
                            for (index in isDone.indices) {
                                isDone[index] = false
                            }
                            Log.d("--", serviceException.toString())
                            // The client exception's message is shown when present, otherwise the
                            // service exception's.
                            ToastUtils.showShort((clientException ?: serviceException)?.message)
                        }
                    }
                })

            }
        }


    }

    /**
     * Saves only the logo field; errors are dropped silently, and success refetches so the new
     * avatar appears.
     */
    internal fun editinfo(url: String) {
        val map = HashMap<String, String>()
        // The !! throws when no token has been stored.
        map["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token")!!
        map["user_logo"] = url
        Net.post(this, UrlUtils().getAPIHTTP() + "Api/User/editUserInfo", map, object : Net.Callback() {
            override fun onError(apiException: Throwable?) {}

            override fun onSuccess(t: Any?) {
                getuserinfo()
            }
        })

    }

    /**
     * Called from initAll, onResume and after a successful editinfo, so the views always reflect
     * the latest server reply.
     */
    private fun getuserinfo() {
        val map = HashMap<String, String>()
        map["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token")!!
        Net.post(this, UrlUtils().getAPIHTTP() + "Api/User/getUserInfo", map, object : Net.Callback() {
            override fun onError(apiException: Throwable?) {

            }

            override fun onSuccess(t: Any?) {
                // The reply is parsed from its string form, so t must render as a JSON object.
                val `object` = JSON.parseObject(t.toString())

                // The network callback may not run on the main thread, and views must be updated
                // there; nothing is loaded once the screen has been left.
                this@UserActivity.runOnUiThread(Runnable {
                    if (isDestroyed) return@Runnable
                    ImageLoader.loadHead(this@UserActivity, headimg, `object`.getString("user_logo"))
                    nickname.setRightTitle(`object`.getString("user_nick_name"))
                    mobile.setRightTitle(`object`.getString("user_phone"))
                    gender.setRightTitle(`object`.getString("sex"))
                    // A missing age shows as an empty title; the other fields are passed through
                    // as returned.
                    if (`object`.getString("age") != null) {
                        age.setRightTitle(`object`.getString("age"))
                    } else {
                        age.setRightTitle("")
                    }
                    // The three parts are joined with no separator, for example "A" + "B" + "C"
                    // shows "ABC".
                    area.setRightTitle(`object`.getString("province") + `object`.getString("city") + `object`.getString("area"))


                })
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume picks up edits made on the nickname and province screens.
        getuserinfo()

    }
}
