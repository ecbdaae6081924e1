/*
 * A progress dialog built from the custom_dialog2 style and the dialog_my_progress2 layout, with
 * no text, listeners or startup logic.
 */
package com.dorromex.jzfw.widget

import android.content.Context

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseDialog

class MyProgressDialog2(var mContext: Context?) : BaseDialog(mContext, R.style.custom_dialog2) {
    override fun getLayoutRes() = R.layout.dialog_my_progress2

    override fun initLogic() {
    }

    override fun setListener() {

    }

    override fun processLogic() {
    }
}
