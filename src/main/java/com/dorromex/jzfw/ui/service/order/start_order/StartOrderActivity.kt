/*
 * Start-service screen for an order: the user types a description, picks 1 to 8 images, and
 * submits. On submit the activity hands the images to the presenter for upload, and the presenter
 * reports progress through onUploadStart, onUploadProgress and onUploadFinish. It then passes the
 * uploaded names back through upLoadFiles. The activity turns those names into a comma-joined URL
 * string and asks the presenter to start the service. When the presenter calls startService, the
 * screen returns RESULT_OK to its caller and closes.
 */
package com.dorromex.jzfw.ui.service.order.start_order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.util.Constants
import com.dorromex.jzfw.util.ImageLoader
import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.dorromex.jzfw.widget.helper.FullyGridLayoutManager
import com.dorromex.jzfw.widget.helper.GridImageAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils

import kotlinx.android.synthetic.main.activity_start_order.*

import java.io.File

class StartOrderActivity : BaseActivity<StartOrderContract.Present>(), StartOrderContract.View {

    override fun getMPresenter(): StartOrderContract.Present {
        return StartOrderPresent().apply { attachView(this@StartOrderActivity) }
    }

    override fun getLayoutRes(): Int {

        return R.layout.activity_start_order
    }

    override fun onEmpty() {
    }

    override fun onError() {
    }


    /**
     * Both values come from intent extras in initAll and fall back to an empty string when
     * missing; they are passed on unchanged to the presenter's startService.
     */
    var order_no = ""
    var task_id = ""
    override fun initAll() {
        tv_title.text = "开始服务"
        tv_right.text = "提交"
        tv_right.visibility = View.VISIBLE

        //获取业务编号
        order_no = intent?.getStringExtra("order_no") ?: ""
        task_id = intent?.getStringExtra("task_id") ?: ""

        //图片选择init
        picOrvideo()
    }

    override fun getContext(): Context {
        return mContext
    }

    override fun processLogic() {

    }

    override fun setListener() {
        iv_left.setOnClickListener { onBackPressed() }
        // Submission is blocked by a fast double tap, an empty description or an empty image list,
        // in that order; only when all three checks pass does the upload begin.
        tv_right.setOnClickListener {

            if (DoubleUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            var content = et.text.toString()

            if (content.isEmpty()) {
                ToastUtils.showShort("请输入内容")
                return@setOnClickListener
            }

            if (selectList.isEmpty()) {
                ToastUtils.showShort("请选择图片")
                return@setOnClickListener
            }

            // The type 1 passed here must match the check in upLoadFiles below, otherwise the
            // uploaded names never lead to a startService call.
            mPresenter.upLoadFiles(1, selectList as MutableList<LocalMedia>)


        }
    }

    /**
     * Called by the presenter once the service has started; RESULT_OK lets the launching screen
     * know it succeeded.
     */
    override fun startService() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onUploadStart() {
        showDialog()
    }

    override fun onUploadFinish() {
        hideDialog()
    }

    /**
     * When no dialog is showing, dialog is null and the progress text is dropped.
     */
    override fun onUploadProgress(s: String) {
        dialog?.setText(s)
    }

    /**
     * Holds the comma-joined image URLs from the most recent upload callback.
     */
    var img: String = ""

    /**
     * For the names ["a.png", "b.png"] this builds "<prefix>a.png,<prefix>b.png,", then trims the
     * final comma. An empty list leaves img as "". The description is read from the field again
     * here, so any edit made during the upload is what gets sent.
     */
    override fun upLoadFiles(type: Int, arrayList: MutableList<String>) {
        if (type == 1) {

            val aliImages = ArrayList<String>()
            for (i in arrayList.indices) {
                aliImages.add("http://oss.example/" + arrayList[i])
            }

            img = ""
            for (s in aliImages) {
                img += "$s,"
            }
            if (img.isNotEmpty()) {
                img = img.substring(0, img.length - 1)
            }

            mPresenter?.startService(order_no,task_id,et.text.toString(),img)


        }
    }

    private var adapter: GridImageAdapter? = null
    /**
     * Shared by the grid adapter, the picker's preselection and the submit check; each picker
     * result replaces it as a whole.
     */
    private var selectList: List<LocalMedia> = ArrayList()

    /**
     * Sets up a 4-column grid whose limit of 8 matches the picker's maxSelectNum.
     */
    private fun picOrvideo() {

        val manager = FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = manager
        adapter = GridImageAdapter(this, onAddPicClickListener)
        adapter?.setList(selectList)
        adapter?.selectMax = 8
        recyclerView.adapter = adapter

    }

    /**
     * Makes sure the compression output directory exists before the picker writes into it; the
     * result of mkdirs is ignored.
     */
    private fun getPath(): String {
        val path: String = Constants.IMAGE_PATH
        val file: File? = File(path)
        file?.mkdirs()

        return path
    }

    /**
     * Only request code 1, the picker, is handled. A cancelled pick is not RESULT_OK, so it keeps
     * the earlier selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1 -> {
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data)

                    adapter?.setList(selectList)
                    adapter?.notifyDataSetChanged()


                }
            }
        }
    }

    /**
     * Opens the gallery with request code 1 so that onActivityResult picks up the result. It
     * allows 1 to 8 images with camera capture, and compressed copies are saved under getPath().
     */
    var onAddPicClickListener: GridImageAdapter.onAddPicClickListener =
        object : GridImageAdapter.onAddPicClickListener {
            override fun onAddPicClick() {

                PictureSelector.create(this@StartOrderActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(ImageLoader.ENGINE)
                    .maxSelectNum(8)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .isCamera(true)
                    .imageFormat(".png")
                    .isZoomAnim(true)
                    .setOutputCameraPath("/JZFW")
                    .enableCrop(false)
                    .compress(true)
                    .isGif(true)
                    .compressSavePath(getPath())
                    .selectionMedia(selectList)
                    .cropCompressQuality(50)
                    .minimumCompressSize(60)
                    .synOrAsy(true)
                    .forResult(1)

            }
        }

}
