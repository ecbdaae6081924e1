/*
 * Runs an order acceptance screen where the user types a note, picks up to eight images and
 * submits. If no images are picked, submitting calls the presenter's checkService directly. If
 * images are picked, it first asks the presenter to upload them. The view's upLoadFiles then
 * receives the uploaded keys, turns them into one comma-joined URL string and calls checkService.
 * A successful check sets RESULT_OK and closes the activity.
 */
package com.dorromex.jzfw.ui.order.check_order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.util.Constants
import com.dorromex.jzfw.util.ImageLoader
import com.dorromex.jzfw.widget.helper.FullyGridLayoutManager
import com.dorromex.jzfw.widget.helper.GridImageAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_check_order.*

import java.io.File

class CheckOrderActivity : BaseActivity<CheckOrderContract.Present>(), CheckOrderContract.View {
    override fun getMPresenter(): CheckOrderContract.Present {
        // Each call builds a new presenter and attaches this activity as its view, so upload and
        // check callbacks come back here.
        return CheckOrderPresent().apply {
            attachView(this@CheckOrderActivity)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_check_order
    }

    override fun setListener() {
        iv_left.setOnClickListener {
            onBackPressed()
        }

        tv_right.setOnClickListener {
            // With no images, img is sent as it stands, which is "" unless an earlier upload
            // already set it.
            if (selectList.isEmpty()) mPresenter?.checkService(order_no, task_id, et.text.toString(), img)
            else mPresenter.upLoadFiles(1, selectList)
        }
    }

    override fun initAll() {
        tv_title.text = "确认验收"
        tv_right.text = "提交"
        tv_right.visibility = View.VISIBLE
        // Missing extras fall back to empty strings, which are passed unchanged to checkService.
        order_no = intent?.getStringExtra("order_no") ?: ""
        task_id = intent?.getStringExtra("task_id") ?: ""
        picOrvideo()
    }

    override fun getContext(): Context {
        return mContext
    }

    override fun processLogic() {
    }

    override fun onEmpty() {
    }

    override fun onError() {
    }

    override fun checkService() {
        // RESULT_OK tells the launching screen that the acceptance went through.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onUploadStart() {
        showDialog()
    }

    override fun onUploadFinish() {
        hideDialog()
    }

    override fun onUploadProgress(s: String) {
        // getDialog may return null, and then the progress text is simply dropped.
        getDialog()?.setText(s)
    }

    override fun upLoadFiles(type: Int, arrayList: MutableList<String>) {
        // Only type 1, the value tv_right passes, is handled; any other type does nothing.
        if (type == 1) {
            //上传图片
            val listUrl = mutableListOf<String>()
            for (i in arrayList.indices) {
                listUrl.add("http://oss-bucket.example/" + arrayList[i])
            }
            // Reset so that a second submit does not append to URLs from an earlier one.
            img = ""

            for (s in listUrl) {
                img += "$s,"
            }
            // Drops the trailing comma. For example, keys a.png and b.png give
            // prefix+a.png,prefix+b.png. An empty list leaves img as "".
            if (img.isNotEmpty()) {
                img = img.substring(0, img.length - 1)
            }
            mPresenter?.checkService(order_no, task_id, et.text.toString(), img)
        }
    }

    var order_no = ""
    var task_id = ""
    var img = ""


    private fun picOrvideo() {
        val manager = FullyGridLayoutManager(this, 4, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = manager
        // The adapter is given the same selectList instance. Its limit of 8 matches maxSelectNum
        // in the picker.
        adapter = GridImageAdapter(this, onAddPicClickListener).apply {
            setList(selectList)
            setSelectMax(8)
        }
        recyclerView.adapter = adapter
    }

    private fun getPath(): String {
        val path = Constants.IMAGE_PATH
        val fileDir = File(path)

        // mkdirs returns false both when creation fails and when the directory already exists; in
        // every case the same path is returned.
        if (fileDir.mkdirs()) {

        } else {

        }

        return path
    }

    private var selectList = mutableListOf<LocalMedia>()

    private var adapter: GridImageAdapter? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 1 matches the forResult(1) used when the picker is launched.
            1 -> if (resultCode == Activity.RESULT_OK) {
                // onResult Callback
                selectList = PictureSelector.obtainMultipleResult(data)
                // selectList now points to the picker's new list, so the adapter must be handed it
                // again before it is refreshed.
                adapter?.setList(selectList)
                adapter?.notifyDataSetChanged()
            }
            else -> {
            }
        }
    }

    /**
     * Passing selectList to the picker pre-checks the current images. The returned result then
     * replaces the whole selection in onActivityResult.
     */
    var onAddPicClickListener: GridImageAdapter.onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {
            //相册
            PictureSelector.create(this@CheckOrderActivity)
                    .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .imageEngine(ImageLoader.ENGINE)
                    .maxSelectNum(8)// 最大图片选择数量 int
                    .minSelectNum(1)// 最小选择数量 int
                    .imageSpanCount(4)// 每行显示个数 int
                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                    .previewImage(true)// 是否可预览图片 true or false
                    .isCamera(true)// 是否显示拍照按钮 true or false
                    .imageFormat(".png")// 拍照保存图片格式后缀,默认jpeg
                    .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                    .setOutputCameraPath("/JZFW")// 自定义拍照保存路径
                    .enableCrop(false)// 是否裁剪
                    .compress(true)// 是否压缩 true or false
                    .isGif(true)// 是否显示gif图片 true or false
                    .compressSavePath(getPath())//压缩图片保存地址
                    .selectionMedia(selectList)// 是否传入已选图片 List<LocalMedia> list
                    .cropCompressQuality(50)// 裁剪压缩质量 默认100 int
                    .minimumCompressSize(60)// 小于60kb的图片不压缩
                    .synOrAsy(true) //同步执行
                    .forResult(1)
        }
    }

}
