/*
 * Binds the start-order screen to its presenter. The presenter uploads LocalMedia files and starts
 * the service. The view receives the uploaded names, the upload lifecycle callbacks and the final
 * startService signal.
 */
package com.dorromex.jzfw.ui.service.order.start_order

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView
import com.luck.picture.lib.entity.LocalMedia

class StartOrderContract  {

    interface View : BaseView {

        fun startService()

        fun upLoadFiles(type: Int, arrayList: MutableList<String>)

        fun onUploadStart()
        fun onUploadFinish()
        fun onUploadProgress(s: String)

    }

    abstract class Present : BasePresent<View>() {

        abstract fun startService(order_no: String,task_id: String,desc: String,image: String)

        abstract fun upLoadFiles(type: Int, arrayList: MutableList<LocalMedia>)

    }

}
