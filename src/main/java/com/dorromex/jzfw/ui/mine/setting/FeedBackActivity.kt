/*
 * Runs a feedback form. It loads the feedback types from the server, lets the user pick up to nine
 * images, and uploads each newly picked image to OSS as soon as the pick returns. It then posts
 * the type, title, content and the comma-joined image addresses. getTypes sets feedType, and
 * onActivityResult replaces selectList2 and calls upLoadFiles, which rebuilds urlList. submit
 * reads urlList and feedType at the moment of the tap; urlList gets each address before its upload
 * finishes and loses it only if that upload fails.
 */
package com.dorromex.jzfw.ui.mine.setting

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.util.Log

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
import com.dorromex.jzfw.widget.ActionBar
import com.dorromex.jzfw.widget.helper.FullyGridLayoutManager
import com.dorromex.jzfw.widget.helper.GridImageAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_feed_back.*

import java.io.File
import java.text.SimpleDateFormat

class FeedBackActivity : BaseActivity2() {
    /**
     * Current selection, passed back to the picker as its preselection, so each new pick returns
     * the whole set.
     */
    private var selectList2: MutableList<LocalMedia> = mutableListOf()
    private var adapter2: GridImageAdapter? = null
    /**
     * Full public addresses sent as "img"; upLoadFiles rebuilds it and OSS failure callbacks
     * shrink it.
     */
    private var urlList = mutableListOf<String>()

    /**
     * Starts as an empty string; getTypes sets it to the first server type, and a tap on a type
     * replaces it.
     */
    var feedType: String? = ""
    var feedImgUrl: String? = ""
    override fun setListener() {

    }

    override fun initAll() {

        getTypes()
        // The four-column grid and its nine-image cap match the picker's imageSpanCount and
        // maxSelectNum.
        val manager = FullyGridLayoutManager(this, 4, FullyGridLayoutManager.VERTICAL, false)
        uploadlist.layoutManager = manager
        adapter2 = GridImageAdapter(this, object : GridImageAdapter.onAddPicClickListener {
            override fun onAddPicClick() {
                //进入相册
                startchoose()
            }
        })
        adapter2?.setList(selectList2)
        adapter2?.selectMax = 9
        uploadlist.adapter = adapter2
        submit.setOnClickListener { submit() }
        findViewById<ActionBar>(R.id.actionbar).backClick {
            finish()
        }
    }

    private fun getTypes() {
        val map = mutableMapOf<String, String>()
        // The `!!` throws if no token is stored.
        map["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token")!!

        Net.post(this, UrlUtils().getAPIHTTP() + "Api/User/feedback_type", map, object : Net.Callback() {
            override fun onSuccess(t: Any?) {
                // Assumes the callback delivers a list of strings; `t[0]` throws if the server
                // sends an empty list.
                t as MutableList<String>
                feedType = t[0]
                // View setup goes through runOnUiThread so it happens on the main thread whichever
                // thread delivers the callback.
                runOnUiThread {
                    val manager = FlowLayoutManager()
                    manager.setAutoMeasureEnabled(true)
                    val adapter = FeedBackTypeAdapter(this@FeedBackActivity, t, 0)
                    typelist.layoutManager = manager
                    typelist.adapter = adapter

                    adapter.setFeedBackItemClickListener(object :
                            FeedBackTypeAdapter.OnItemClickListener {
                        override fun itemclick(type: String) {

                            feedType = type

                        }
                    })
                }
            }

            override fun onError(apiException: Throwable?) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // 图片选择结果回调
            when (requestCode) {
                // Matches the request code given to forResult in startchoose.
                1 -> {

                    // Replaces rather than appends, because the picker was seeded with the old
                    // selection.
                    selectList2 = PictureSelector.obtainMultipleResult(data)
                    adapter2?.setList(selectList2)
                    adapter2?.notifyDataSetChanged()

                   upLoadFiles(1,selectList2)
                }
            }
        }
    }

    /**
     * 开启相册
     */
    private fun startchoose() {
        // Images only, one to nine, with the camera allowed; compressed copies go to the folder
        // from getPath.
        PictureSelector.create(this@FeedBackActivity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(ImageLoader.ENGINE)
            .maxSelectNum(9)
            .minSelectNum(1)
            .imageSpanCount(4)
            .selectionMode(PictureConfig.MULTIPLE)
            .previewImage(true)
            .isCamera(true)
            .imageFormat(PictureMimeType.PNG)
            .isZoomAnim(true)
            .setOutputCameraPath("/JZFW")
            .enableCrop(false) // 是否裁剪
            .compress(true) // 是否压缩
            .isGif(true)
            .compressSavePath(getPath())
            .selectionMedia(selectList2)
            .cropCompressQuality(50)
            .minimumCompressSize(60)
            .synOrAsy(true)
            .forResult(1)
    }

    private fun getPath(): String {
        val path: String = Constants.IMAGE_PATH
        val file = File(path)
        // mkdirs is false when the folder already exists or cannot be made; the path is returned
        // either way.
        if (file.mkdirs()) {
            return path
        }
        return path
    }

    override fun processLogic() {}
    override fun getLayoutRes(): Int {
        return R.layout.activity_feed_back
    }

    /**
     * Works in two passes over the same list. The first builds per-item object keys and done
     * flags; the second starts an upload for each item that is not yet hosted.
     */
    private fun upLoadFiles(type: Int, arrayList: MutableList<LocalMedia>) {
        // Each pick is the whole selection, so the addresses of the previous pick are dropped.
        this@FeedBackActivity.urlList.clear()
        var files = mutableListOf<File>()
        var urlList = mutableListOf<String>()
        var isDone = mutableListOf<Boolean>()
        arrayList.forEachIndexed { index, localMedia ->
            val p: String = if (localMedia.isCompressed()) {
                localMedia.getCompressPath()
            } else {
                localMedia.getPath()
            }
            // Items already hosted are marked done and keep their address, but they are not added
            // to the activity-level list.
            if (p.contains("http://media-bucket.oss.example/")) {
                urlList.add(p)
                isDone.add(true)
            } else {
                val file = File(p)
                files.add(file)
                val url = "android_images/${SystemClock.currentThreadTimeMillis()}/${TimeUtils.getNowString(SimpleDateFormat("yyyyMMddHHmmss"))}_${FileUtils.getFileName(file)}"
                urlList.add(url)
                isDone.add(false)

                // The activity-level list gets the full public address for each new upload.
                this@FeedBackActivity.urlList.add("http://media-bucket.oss.example/${url}")
            }
        }

        // Index positions line up with the first pass because both passes walk arrayList in the
        // same order and add exactly one entry per item.
        arrayList.forEachIndexed { index, localMedia ->

            if (urlList[index].contains("http://media-bucket.oss.example/")) {
                isDone[index] = true

                // Once every flag is true, all are reset to false and the list is logged; only
                // these blocks read the flags.
                if (isDone.all { it == true }) {
                    isDone.forEachIndexed { index, b ->
                        isDone[index] = false
                    }
                }
                Log.d("--", "$urlList")
            } else {

                OSSOperUtils.newInstance(this@FeedBackActivity)
                    .putObjectMethod(
                        urlList[index],
                        if (localMedia.getCompressPath().isNullOrEmpty()) localMedia.getPath() else localMedia.getCompressPath(),
                        object : OSSProgressCallback<PutObjectRequest?> {
                            override fun onProgress(
                                request: PutObjectRequest?,
                                currentSize: Long,
                                totalSize: Long
                            ) {
                            }
                        }, object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
                            override fun onSuccess(
                                request: PutObjectRequest?,
                                result: PutObjectResult?
                            ) {
                                // Uploads finish in any order, so each callback sets only its own
                                // index and then checks whether all are done.
                                isDone[index] = true

                                if (isDone.all { it == true }) {
                                    isDone.forEachIndexed { index, b ->
                                        isDone[index] = false
                                    }
                                    // Logs only the first item's address.
                                    Log.d("--", "http://media-bucket.oss.example/${urlList[0]}")
                                }
                            }

                            override fun onFailure(
                                request: PutObjectRequest?,
                                e: ClientException?,
                                e2: ServiceException?
                            ) {
                                // A failed upload is marked done too; its address is taken out of
                                // the submitted list and the user is told.
                                isDone[index] = true
                                runOnUiThread {
                                    // Removes the exact string the first pass added for this
                                    // index.
                                    this@FeedBackActivity.urlList.remove("http://media-bucket.oss.example/${urlList[index]}")
                                    ToastUtils.showShort((e ?: e2)?.message)
                                }

                                if (isDone.all { it == true }) {
                                    isDone.forEachIndexed { index, b ->
                                        isDone[index] = false
                                    }
                                    Log.d("--", "${e2}")
                                }
                            }
                        }

                    )
            }
        }
    }

    /**
     * Joins every address with a trailing comma and drops the last character. For example, [a, b]
     * becomes "a,b," and then "a,b", and an empty list gives "".
     */
    private fun submit() {

        var url = ""

        urlList.forEach {
            url += "${it},"
        }

        // 去掉末尾的逗号
        Log.d("--", url.dropLast(1))

        val map = mutableMapOf<String, String>()
        map["token"] = SharedPreferencesUtil.getSPInstance(this@FeedBackActivity).getSP("token")!!
        // feedType is never set to null here, so the `!!` holds; it is empty if the type list
        // never loaded.
        map["type"] = feedType!!
        map["title"] = ftitle.text.toString()
        map["content"] = fcontent.text.toString()
        map["img"] = url.dropLast(1)

        // Success closes the screen. A server message is shown as a toast, and errors are ignored.
        Net.post(this@FeedBackActivity, UrlUtils().getAPIHTTP() + "Api/User/feedback", map, object : Net.Callback() {
            override fun onSuccess(t: Any?) {
                finish()
            }

            override fun onMessage(status: Int, msg: String) {
                super.onMessage(status, msg)

                ToastUtils.showShort(msg)
            }

            override fun onError(apiException: Throwable?) {
            }
        })

    }
}
