/*
 * Lets the user pick up to nine images into a four-column grid and shows a "提交" button at the top
 * right. Tapping the grid's add tile opens PictureSelector with the current picks preselected. The
 * result comes back through onActivityResult, which replaces selectList and refreshes the adapter.
 * selectList is the state the picker and the grid share, and maxSelectNum sets the limit for both.
 */
package com.dorromex.jzfw.ui.order.confirm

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
import kotlinx.android.synthetic.main.activity_confirm.*
import java.io.File

class ConfirmActivity : BaseActivity<ConfirmContract.Present>(),ConfirmContract.View {

    /**
     * Null until initAll builds it, and every use goes through ?. so earlier calls do nothing.
     */
    private var adapter: GridImageAdapter? = null

    /**
     * Replaced by the picker's result rather than edited in place, and passed back to the picker
     * as its preselection on each open.
     */
    private var selectList: MutableList<LocalMedia> = ArrayList()

    /**
     * Given to both the adapter's setSelectMax and the picker's maxSelectNum, so the two limits
     * stay equal.
     */
    private var maxSelectNum = 9

    override fun getLayoutRes(): Int {
        return R.layout.activity_confirm
    }

    override fun getMPresenter(): ConfirmContract.Present {
        // The activity is attached as the view before the presenter is returned, so the presenter
        // holds its view from the start.
        return ConfirmPresent().apply {
            attachView(this@ConfirmActivity)
        }
    }

    override fun initAll() {
        tv_right.text = "提交"
        tv_right.visibility = View.VISIBLE

        // Four columns, matching imageSpanCount(4) in the picker.
        val manager = FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = manager

        // The listener property is set when the activity is constructed, which is before initAll
        // runs, so it is not null here.
        adapter = GridImageAdapter(this, onAddPicClickListener)
        adapter?.setList(selectList)
        adapter?.setSelectMax(maxSelectNum)
        recyclerView.adapter = adapter
    }

    override fun setListener() {
        iv_left.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * 图片选择
     */
    var onAddPicClickListener: GridImageAdapter.onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {

            // Compressed copies are written under getPath(). The picks return to onActivityResult
            // tagged with CHOOSE_REQUEST.
            PictureSelector.create(this@ConfirmActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(ImageLoader.ENGINE)
                    .maxSelectNum(maxSelectNum)
                    .minSelectNum(1) // 最小选择数量
                    .imageSpanCount(4) // 每行显示个数
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .isCamera(true)
                    .imageFormat(".png")
                    .isZoomAnim(true)
                    .setOutputCameraPath("/JZFW")// 自定义拍照保存路径
                    .enableCrop(false)// 是否裁剪
                    .compress(true)// 是否压缩
                    .isGif(true)// 是否显示gif图片
                    .compressSavePath(getPath())//压缩图片保存地址
                    .selectionMedia(selectList)// 是否传入已选图片
                    .cropCompressQuality(50)// 裁剪压缩质量
                    .minimumCompressSize(60)// 小于60kb的图片不压缩
                    .synOrAsy(true)//同步or异步压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    override fun upLoadFiles(type: Int, arrayList: MutableList<String>) {

    }

    override fun onUploadStart() {

    }

    override fun onUploadFinish() {

    }

    override fun onEmpty() {

    }

    override fun onError() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves selectList and the grid as they were.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 图片、视频、音频选择结果回调

                    selectList = PictureSelector.obtainMultipleResult(data)

                    // The adapter must be given the new list object before it is notified, because
                    // selectList now refers to a different list.
                    adapter?.setList(selectList)
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Creates the compression folder if it is missing, and returns the same path whether or not
     * mkdirs created anything.
     */
    private fun getPath(): String {
        val path = Constants.IMAGE_PATH
        val file = File(path)
        return if (file.mkdirs()) {
            path
        } else {
            path
        }
    }

    override fun processLogic() {

    }

    override fun getContext(): Context {
        return mContext
    }
}
