/*
 * Connects the finish-order screen with its presenter. The presenter's upLoadFiles sends the
 * picked media and reports through onUploadStart, onUploadProgress and onUploadFinish. It then
 * passes the uploaded paths to View.upLoadFiles with the same type, and finishService submits the
 * order.
 */
package com.dorromex.jzfw.ui.service.order.finish_order

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView
import com.luck.picture.lib.entity.LocalMedia

class FinishOrderContract {

    interface View : BaseView {

        fun finishService()

        fun onUploadStart()

        fun onUploadFinish()

        fun onUploadProgress(s: String)

        fun upLoadFiles(type: Int, arrayList: List<String>)
    }

    abstract class Present: BasePresent<View>() {

        abstract fun finishService(order_no:String,task_id:String,desc:String,image:String)

        abstract fun upLoadFiles(type: Int, arrayList: List<LocalMedia>)

    }
}
