/*
 * Pairs the complaint screen with its presenter. The presenter loads complaint types, uploads
 * images and submits the complaint, and the view receives the types, upload start, progress and
 * finish, the uploaded names and completion.
 */
package com.dorromex.jzfw.ui.order.complain

import com.dorromex.jzfw.base.BasePresent
import com.dorromex.jzfw.base.BaseView
import com.luck.picture.lib.entity.LocalMedia

class ComplainContract {
    interface View : BaseView {
        fun complaint_type(mutableList: MutableList<String>?)
        fun complaint()
        fun onUploadStart()
        fun onUploadFinish()
        fun onUploadProgress(s: String)
        fun upLoadFiles(type: Int, arrayList: List<String>)
    }

    abstract class Present : BasePresent<View>() {
        abstract fun complaint_type()
        abstract fun complaint(
            type: String,
            content: String,
            img: String,
            order_no: String
        )

        abstract fun upLoadFiles(type: Int, arrayList: List<LocalMedia>)
    }
}
