/*
 * Defines the view and presenter pair for the acceptance screen. The view gets upload start,
 * progress and finish callbacks, the uploaded file keys as strings and the check result. The
 * presenter takes the picked LocalMedia for upload.
 */
package com.dorromex.jzfw.ui.order.check_order

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView
import com.luck.picture.lib.entity.LocalMedia

class CheckOrderContract {
    interface View : BaseView {
        abstract fun checkService()

        /**
         * 上传文件开始
         */
        abstract fun onUploadStart()

        /**
         * 上传文件结束
         */
        abstract fun onUploadFinish()

        /**
         * 上传文件进度
         */
        abstract fun onUploadProgress(s: String)
        /**
        * 文件上传
        */
        abstract fun upLoadFiles(type: Int, arrayList: MutableList<String>)
    }

    abstract class Present : BasePresent<View>() {
        /**
         * The image argument is a comma-joined URL string, or empty when nothing was uploaded.
         */
        abstract fun checkService(order_no: String, task_id: String, desc: String, image: String)

        /**
         * 文件上传
         */
        abstract fun upLoadFiles(type: Int, arrayList: MutableList<LocalMedia>)
    }

}
