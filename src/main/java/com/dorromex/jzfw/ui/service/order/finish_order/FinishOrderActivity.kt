/*
 * Runs the screen for completing a service order, where the user enters a description and may
 * attach images before submitting. The order_no and task_id come from the launching intent, and
 * picked images fill a 4-column grid capped at 8. On submit with no images, the presenter's
 * finishService goes out at once. Otherwise the presenter uploads selectList and calls back
 * upLoadFiles, which builds img and then submits. Upload callbacks drive the base dialog, and the
 * finishService callback sets RESULT_OK and closes the screen.
 */
package com.dorromex.jzfw.ui.service.order.finish_order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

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

import kotlinx.android.synthetic.main.activity_finish_order.*

import java.io.File

class FinishOrderActivity : BaseActivity<FinishOrderContract.Present>(), FinishOrderContract.View {

    var order_no = ""
    var task_id = ""
    /**
     * Comma-joined image URLs sent as the image parameter; it stays empty until an upload
     * completes.
     */
    var img = ""
    /**
     * Shared by the grid adapter, the picker (as its preselection) and the submit handler;
     * onActivityResult replaces it with a new list.
     */
    private var selectList: MutableList<LocalMedia> = mutableListOf()
    private var adapter: GridImageAdapter? = null


    override fun processLogic() {

    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_finish_order
    }

    override fun getMPresenter(): FinishOrderContract.Present {
        return FinishOrderPresent().apply { attachView(this@FinishOrderActivity) }
    }

    override fun initAll() {
        tv_title.text = "完成服务"
        tv_right.text = "提交"
        tv_right.visibility = View.VISIBLE
        // A missing extra becomes an empty string, which is then sent as-is in every request.
        order_no = intent?.getStringExtra("order_no")?:""
        task_id = intent?.getStringExtra("task_id")?:""
        picOrvideo()
    }

    override fun setListener() {
        iv_left.setOnClickListener { onBackPressed() }
        // With no images, img is sent unchanged, which is "" unless an earlier upload on this
        // screen set it.
        tv_right.setOnClickListener {
            // finishService goes out once the upload has given the pictures' URLs (upLoadFiles).
            if (selectList.isEmpty()) mPresenter?.finishService(order_no,task_id,et.text.toString(),img)
            else mPresenter.upLoadFiles(1,selectList)
        }
    }

    override fun getContext(): Context {
        return mContext
    }

    override fun finishService() {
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
        // Replaces the dialog text with the progress message; nothing happens if the dialog was
        // never created.
        dialog?.setText(s)
    }

    /**
     * Only type 1 is handled, matching the type the submit button passes; other types are ignored.
     * For the paths ["a.png", "b.png"], img becomes "<base>/a.png,<base>/b.png".
     */
    override fun upLoadFiles(type: Int, arrayList: List<String>) {
        if (type == 1) {
            // 拼接完整图片地址，以逗号分隔
            val result = ArrayList<String>()
            arrayList.forEach {
                result.add("http://image-bucket.example/$it")
            }
            // Cleared first so a repeated upload does not append to URLs from an earlier attempt.
            img = ""
            result.forEach {
                img+="$it,"
            }
            // Guarding on empty avoids subSequence(0, -1) when the upload returned no paths.
            if (img.isNotEmpty()) {
                // 去掉末尾的逗号
                img=img.subSequence(0, img.length - 1).toString();
            }
            mPresenter?.finishService(order_no,task_id,et.text.toString(),img)

        }
    }


    private fun picOrvideo() {
        val manager = FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = manager
        adapter = GridImageAdapter(this, onAddPicClickListener)
        adapter?.setList(selectList)
        // The cap of 8 matches maxSelectNum in the picker, so the grid and the gallery agree on
        // the limit.
        adapter?.setSelectMax(8)
        recyclerView.adapter = adapter
    }

    /**
     * Makes sure the compression output directory exists; the result of mkdirs is ignored and the
     * path is returned either way.
     */
    private fun getPath(): String {
        val path = Constants.IMAGE_PATH
        val file = File(path)
        file.mkdirs()
        return path
    }

    /**
     * Opens the image gallery with the current selection pre-ticked; request code 1 must match the
     * check in onActivityResult.
     */
    var onAddPicClickListener: GridImageAdapter.onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {
            PictureSelector.create(this@FinishOrderActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(ImageLoader.ENGINE)
                    .maxSelectNum(8)// 最大图片选择数量 int
                    .minSelectNum(1)// 最小选择数量 int
                    .imageSpanCount(4)// 每行显示个数int
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)// 是否可预览图片 true or false
                    .isCamera(true)// 是否显示拍照按钮 true or false
                    .imageFormat(".png")// 拍照保存图片格式后缀
                    .isZoomAnim(true)
                    .setOutputCameraPath("/JZFW")// 自定义拍照保存路径
                    .enableCrop(false)// 裁剪 true or false
                    .compress(true)// 是否压缩 true or false
                    .isGif(true)// 是否显示gif图片 true or false
                    .compressSavePath(getPath())//压缩图片保存地址
                    .selectionMedia(selectList)// 传入已选图片
                    .cropCompressQuality(50)// 裁剪压缩质量
                    .minimumCompressSize(60)// 小于多少kb的图片不压缩
                    .synOrAsy(true)//同步true或异步false 压缩
                    .forResult(1);
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelling the picker or any other request code leaves the previous selection untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // The adapter still holds the old list reference, so it has to be given the new list
            // before it is refreshed.
            selectList = PictureSelector.obtainMultipleResult(data)
            adapter?.setList(selectList)
            adapter?.notifyDataSetChanged()
        }
    }
    /**
     * Errors and empty results cause no visible change on this screen.
     */
    override fun onError() {

    }

    override fun onEmpty() {

    }
}
