/*
 * Lets the user apply for skill certification by picking a single square-cropped image, uploading
 * it to OSS storage, choosing skill types on a separate screen and then posting everything to the
 * server. The image picker returns with request code 1, which calls upLoadFiles; once its upload
 * completes, the image URL is stored in skillUrl and shown on the upload button.
 * SkillTypesActivity returns with request code 0 and result code 2, filling typelist. submit reads
 * skillUrl and typelist, so an image should finish uploading before submit is pressed, or
 * certification is sent as an empty string.
 */
package com.dorromex.jzfw.ui.mine.identity

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.bumptech.glide.Glide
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
import kotlinx.android.synthetic.main.activity_skll_add.*
import java.io.File
import java.text.SimpleDateFormat

class AddSkllActivity() : BaseActivity2() {

    override fun getLayoutRes(): Int = R.layout.activity_skll_add

    override fun processLogic() {

    }

    override fun setListener() {

    }

    /**
     * Wires the click handlers; submitting is allowed only while the confirmation checkbox is
     * checked, otherwise a toast asks the user to confirm the information.
     */
    override fun initAll() {
        upload.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                //上传
                startchoose()
            }
        })
        checkbox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            // Mirrors the checked state into isSelected so a selector drawable can follow it;
            // setting isChecked to its current value does not fire the listener again, so this
            // cannot loop.
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    checkbox.isSelected = true
                    checkbox.isChecked = true
                } else {
                    checkbox.isSelected = false
                    checkbox.isChecked = false
                }
            }
        })
        // Set after the listener is attached, so the box starts out agreed and selected.
        checkbox.isChecked = true
        checkbox.isSelected = true
        submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //提交
                if (checkbox.isChecked)
                    submit()
                else
                    ToastUtils.showShort("请确定以上信息是否真实有效")
            }

        })
        rls.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Request code 0 is matched in onActivityResult, which expects result code 2 and
                // an "id" string list.
                startActivityForResult(Intent(this@AddSkllActivity, SkillTypesActivity::class.java),0)
            }

        })
        titlebar.backClick(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()

            }
        })
    }

    private fun submit() {
        val params = HashMap<String?, String?>()
        // The token comes from shared preferences; the !! throws if it was never saved.
        params["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token")!!
        params["type_name"] = ""
        // The list's toString is sent with "[]" removed: an empty list gives "", while ["3","5"]
        // gives "[3, 5]", brackets included.
        params["type_id"] = typelist.toString().replace("[]","")
        params["skill_desc"] = detail.text.toString()
        // skillUrl is set only after an upload succeeds; before that it is still its initial empty
        // string.
        params["certification"] = skillUrl!!
        // On success the screen closes; server messages are shown as a toast, and errors are
        // ignored here.
        Net.post(this, UrlUtils().getAPIHTTP()+"Api/User/skill_certification", params as Map<String, Any>?, object : Net.Callback() {
            override fun onSuccess(t: Any?) {
                finish()

            }
            override fun onError(apiException: Throwable?) {}
            override fun onMessage(status: Int, msg: String) {
                super.onMessage(status, msg)
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * State shared between the picker result, the upload callbacks and submit.
     */
    var skillUrl: String?=""
    var id: String ?=""
    var typelist:ArrayList<String> =java.util.ArrayList()
    /**
     * Request code 1 is the image picker and request code 0 with result code 2 is the skill-type
     * screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // onResult Callback
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            upLoadFiles(0, selectList)
        }
        if (resultCode == 2 && requestCode == 0) {
            // Replaces the whole list rather than merging, so each visit to the type screen starts
            // fresh.
            typelist=data!!.getStringArrayListExtra("id")
            Log.e("--list",typelist.toString().replace("[]",""))

        }
    }
    /**
     * Opens a single-image gallery with a camera option, requiring a 1:1 crop and compression into
     * the path folder; the result returns with request code 1.
     */
    private fun startchoose() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(ImageLoader.ENGINE)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                .setOutputCameraPath("/JZFW")// 自定义拍照保存路径
                .enableCrop(true)// 是否裁剪
                .compress(true)// 是否压缩
                .withAspectRatio(1, 1)//裁剪比例
                .cropCompressQuality(50)// 裁剪压缩质量
                .minimumCompressSize(60)// 小于60kb的图片不压缩
                .compressSavePath(path)//压缩图片保存地址
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true) // 是否显示裁剪矩形边框
                .rotateEnabled(false)
                .scaleEnabled(true)
                .isDragFrame(false)//裁剪框可拖拽模式改为移动图片，隐藏裁剪框
                .forResult(1)

    }

    /**
     * Each read tries to create the folder and returns the path whether or not mkdirs succeeds.
     */
    private val path: String get() {
        val diskCacheDir = Constants.IMAGE_PATH
        val fileStorageDir = File(diskCacheDir)
        // 尝试创建目录，无论结果如何都使用此路径
        fileStorageDir.mkdirs()
        return diskCacheDir
    }

    /**
     * Builds parallel lists indexed like selectList: pics holds object keys or remote URLs, and
     * isDones holds per-item completion flags. The second loop then starts one upload per local
     * item, and the last callback to finish resets the flags and publishes the result.
     */
    private fun upLoadFiles(type: Int, selectList: MutableList<LocalMedia>) {
        val files = ArrayList<File>()//压缩图
        /*文件名列表*/
        val pics = ArrayList<String>()
        /*文件上传状态列表*/
        val isDones = ArrayList<Boolean>()
        /*处理文件名列表*/
        selectList.forEachIndexed { index, item ->
            val filepath = if (item.isCompressed) {
                item.compressPath
            } else {
                item.path
            }
            // A path already containing the bucket host counts as uploaded and is kept unchanged.
            if (filepath.contains("http://media-bucket.example/")) {
                pics.add(filepath)
                isDones.add(true)
            } else {
                //存入压缩图列表中
                val file = File(filepath)
                files.add(file)
                //将服务器的文件名存入图片名列表中  android_images 代表安卓客户端
                pics.add("android_images/" + SystemClock.currentThreadTimeMillis() + "/" + TimeUtils.getNowString(SimpleDateFormat("yyyyMMddHHmmss")) + "_" + FileUtils.getFileName(file))
                isDones.add(false)
            }
        }

        // Runs after every key exists, so each callback can index pics and isDones by the position
        // captured in its closure.
        selectList.forEachIndexed { index, item ->
            /*如果是已经上传过的图片直接更改上传状态为ture  进行下次循环*/
            if (pics[index].contains("http://media-bucket.example/")) {
                isDones[index] = true
                /*如果所有文件已经全部上传则重置上传状态（未上传）*/
                if (isDones.all { it }) {
                    // When every item was already remote, the flags are cleared and no upload is
                    // started.
                    isDones.indices.forEach { isDones[it] = false }
                }

            } else {
                // Each local item gets its own OSS helper instance and upload call.
                val mInstance = OSSOperUtils.newInstance(this)
                // The local file is the compressed path when it is non-empty, otherwise the
                // original path.
                mInstance.putObjectMethod(pics[index]/*存入服务器文件名*/, if (item.compressPath.isNullOrEmpty()) /*判断是否有压缩*/ item.path else /*有压缩用压缩地址*/ item.compressPath/* 本地文件路径*/, object : OSSProgressCallback<PutObjectRequest> {
                    override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {

                    }
                }, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                        //图片上传成功后将   isDones集合中对应的位置改为true 并遍历所有isDones 如果全是true则重置状态并显示图片
                        isDones[index] = true
                        // Only the last upload to finish sees every flag true; it clears them and
                        // publishes the URL.
                        if (isDones.all { it }) {
                            isDones.indices.forEach { isDones[it] = false }
                            pics.forEach{ Log.d("--", "http://media-bucket.example/" + it) }
                            // Only the first key becomes skillUrl, which with single selection is
                            // the picked image.
                            skillUrl = "http://media-bucket.example/" + pics[0]
                            // The upload callback may run off the main thread, and Glide must load
                            // into the view on the UI thread, unless the screen has been left.
                            runOnUiThread(object :Runnable{
                                override fun run() {
                                    if (!isDestroyed) Glide.with(this@AddSkllActivity).load(skillUrl).into(upload)
                                }

                            })
                        }
                    }

                    override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                        // A failed upload also counts as finished, so the all-done check can still
                        // reset the flags. skillUrl then keeps its previous value; the user is told.
                        isDones[index] = true
                        if (isDones.all { it }) {
                            isDones.indices.forEach { isDones[it] = false }
                            Log.d("--", serviceException.toString())
                            // Shows the client exception's message if there is one, otherwise the
                            // service exception's.
                            ToastUtils.showShort((clientException ?: serviceException)?.message)
                        }
                    }
                })

            }
        }
    }
}
