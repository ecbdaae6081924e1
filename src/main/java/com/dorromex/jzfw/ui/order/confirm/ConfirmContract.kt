/*
 * Pairs a view, which gets upload start and finish signals and the final list of file strings,
 * with a presenter that takes the picked LocalMedia and uploads them under a type.
 */
package com.dorromex.jzfw.ui.order.confirm

import com.luck.picture.lib.entity.LocalMedia

class ConfirmContract {
    interface View : com.dorromex.jzfw.base.BaseView{
        /**
         * 上传文件列表
         */
        fun upLoadFiles(type: Int, arrayList: MutableList<String>)

        fun onUploadStart()

        fun onUploadFinish()

    }

    abstract class Present : com.dorromex.jzfw.base.BasePresent<View>(){

        /**
         * 上传文件列表
         */
        abstract fun upLoadFiles(type: Int,arrayList: MutableList<LocalMedia>)
    }
}
