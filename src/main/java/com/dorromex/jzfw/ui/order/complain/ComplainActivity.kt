/*
 * Collects a complaint about an order: it shows the task passed in the launching Intent, lets the
 * user pick a complaint type, enter text and choose up to three images, then submits. Submitting
 * runs in two stages through the presenter. First the picked LocalMedia are uploaded, and the
 * view's upLoadFiles callback receives the uploaded names. Those names are joined into one string
 * and sent with complaint, and the complaint callback closes the screen. selectList is shared by
 * the gallery result, the image grid and the upload.
 */
package com.dorromex.jzfw.ui.order.complain

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.qqtheme.framework.picker.OptionPicker

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.util.Constants
import com.dorromex.jzfw.util.ImageLoader
import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.dorromex.jzfw.widget.CustomOptionPicker
import com.dorromex.jzfw.widget.helper.FullyGridLayoutManager
import com.dorromex.jzfw.widget.helper.GridImageAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import java.io.File

/**
 * 投诉
 */
class ComplainActivity : BaseActivity<ComplainContract.Present>(), ComplainContract.View {
    /**
     * Attaches this activity as the view of a new ComplainPresent, so the presenter can call the
     * View methods back.
     */
    override fun getMPresenter(): ComplainContract.Present {
        var present = ComplainPresent()
        present.attachView(this)
        return present
    }

    /**
     * Stays null until the first complaint_type callback; the type row uses that null to choose
     * between fetching the types and reopening the cached picker.
     */
    var optionPicker_complain: OptionPicker? = null
    private var adapter: GridImageAdapter? = null
    /**
     * Replaced as a whole by each gallery result rather than changed in place, so the adapter must
     * be handed the new list every time.
     */
    private var selectList: List<LocalMedia> = ArrayList()

    /*-------------------------------------------相册选取-------------------------------------*/
    private var maxSelectNum = 3
    var complainArray: List<String> = ArrayList()
    var order_no: String = ""
    var task_title: String = ""
    var task_content: String = ""
    /**
     * Comma-joined image addresses, rebuilt on every upload callback.
     */
    var img: String = ""
    override fun getLayoutRes(): Int {
        return R.layout.activity_complain
    }

    override fun initAll() {
        initDialog()
        // Missing extras become empty strings, so an empty order_no can reach complaint.
        order_no = intent.getStringExtra("order_no") ?: ""
        task_title = intent.getStringExtra("task_title") ?: ""
        task_content = intent.getStringExtra("task_content") ?: ""
        findViewById<TextView>(R.id.tv_task_title).setText(task_title)
        findViewById<TextView>(R.id.tv_task_content).setText(task_content)
        findViewById<TextView>(R.id.tv_title).setText("申请投诉")
        findViewById<TextView>(R.id.tv_right).setText("提交")
        // The header text is set but hidden; btn_submit is the control that actually submits.
        findViewById<TextView>(R.id.tv_right).visibility = View.GONE

        // Four columns, matching imageSpanCount(4) in the gallery.
        val manager = FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        adapter = GridImageAdapter(this, onAddPicClickListener)
        adapter?.setList(selectList)
        adapter?.setSelectMax(maxSelectNum)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter


    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            onBackPressed()
        }
        findViewById<LinearLayout>(R.id.ll_complain_type).setOnClickListener {
            // The first tap only asks the presenter for types, and the picker opens later from
            // complaint_type; later taps reuse the picker without fetching again.
            if (optionPicker_complain == null) {
                mPresenter?.complaint_type()
            } else {
                optionPicker_complain?.show()

            }
        }
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // The type is read back from the label, which stays empty until a type is picked.
            var type = findViewById<TextView>(R.id.tv_complain_type).text.toString()
            if (type.isEmpty()) {
                ToastUtils.showShort("请选择类型")
                return@setOnClickListener
            }
            var content = findViewById<EditText>(R.id.et).text.toString()
            if (content.isEmpty()) {
                ToastUtils.showShort("请输入内容")
                return@setOnClickListener
            }
            // Images are required: with none picked only a toast appears. Upload type 1 is the
            // value the upLoadFiles callback checks before sending the complaint.
            if (selectList.isNotEmpty()) {
                mPresenter?.upLoadFiles(1, selectList)
            } else {
                ToastUtils.showShort("请选择图片")
            }
        }

    }

    override fun processLogic() {
    }

    override fun getContext(): Context {
        return mContext
    }

    override fun onUploadStart() {
        showDialog()
    }

    override fun onUploadFinish() {
        hideDialog()
    }

    override fun onUploadProgress(s: String) {
        dialog?.setText(s)
    }

    /**
     * Only type 1 continues. Each name gets a fixed base prefix, and the results are comma-joined,
     * so names a.png and b.png give "<base>a.png,<base>b.png". The type and text are then read
     * again from the views.
     */
    override fun upLoadFiles(type: Int, arrayList: List<String>) {
        if (type == 1) {
            var imgs = ArrayList<String>()
            for (i in 0 until arrayList.size) {
                imgs.add("http://media.example/" + arrayList[i])
            }
            img = ""
            for (item in imgs!!) {
                img += "$item,"
            }
            // Drops the trailing comma; the guard avoids substring(0, -1) when no names came back.
            if (img.length > 0)
                img = img.substring(0, img.length - 1)
            mPresenter?.complaint(findViewById<TextView>(R.id.tv_complain_type).text.toString(), findViewById<EditText>(R.id.et).text.toString(), img, order_no)
        }
    }

    override fun onError() {
    }

    override fun onEmpty() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves selectList and the grid unchanged.
        when (resultCode) {
            RESULT_OK ->

                when (requestCode) {
                    // Must match the request code passed to forResult in onAddPicClick, or picked
                    // images never reach selectList.
                    PictureConfig.CHOOSE_REQUEST -> {
                        selectList = PictureSelector.obtainMultipleResult(data)
                        adapter?.setList(selectList)
                        adapter?.notifyDataSetChanged()
                    }
                }
        }
    }

    /*--------------------------------------Action--------------------------------------*/
    var onAddPicClickListener: GridImageAdapter.onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {

            // selectionMedia(selectList) pre-checks the images already chosen, so the returned
            // list replaces the whole selection instead of adding to it.
            PictureSelector.create(this@ComplainActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(ImageLoader.ENGINE)
                    .maxSelectNum(maxSelectNum)
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数

                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)// 是否可预览图片
                    .isCamera(true)// 是否显示拍照按钮
                    .imageFormat(".png")// 拍照保存图片格式后缀
                    .isZoomAnim(true)  // 图片列表点击 缩放效果
                    .setOutputCameraPath("/JZFW")// 自定义拍照保存路径
                    .enableCrop(false)// 是否裁剪
                    .compress(true)// 是否压缩
                    .isGif(true)// 是否显示gif图片
                    .compressSavePath(path)//压缩图片保存地址
                    .selectionMedia(selectList)// 传入已选图片
                    .cropCompressQuality(50)// 裁剪压缩质量
                    .minimumCompressSize(60)// 小于60kb的图片不压缩
                    .synOrAsy(true)//同步true或异步false 压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调onActivityResult code
        }
    }

    /**
     * Creates the compression directory on every read; the mkdirs result is ignored, so the path
     * is returned even if creation fails.
     */
    private val path: String
        get() {
            val file = Constants.IMAGE_PATH
            val parent = File(file)
            parent.mkdirs()
            return file
        }

    override fun complaint_type(mutableList: MutableList<String>?) {
        // The presenter's type names become the picker options; a null list gives a null array.
        optionPicker_complain = CustomOptionPicker(this, mutableList?.toTypedArray())
        optionPicker_complain?.setCanceledOnTouchOutside(true)
        optionPicker_complain?.setSelectedIndex(0)
        optionPicker_complain?.setCycleDisable(true)
        optionPicker_complain?.setOnOptionPickListener(object : OptionPicker.OnOptionPickListener() {
            override fun onOptionPicked(index: Int, item: String) {
                // Only the label changes, and that label text is what submit validates and sends.
                findViewById<TextView>(R.id.tv_complain_type).setText(item)
            }
        })
        optionPicker_complain?.show()
    }

    override fun complaint() {
        // Runs once the complaint has been accepted, closing the screen.
        finish()
    }
}
