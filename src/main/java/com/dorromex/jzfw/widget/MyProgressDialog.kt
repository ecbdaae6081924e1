/*
 * A progress dialog built from the custom_dialog2 style and the dialog_my_progress layout, with no
 * listeners or startup logic; setText changes its message.
 */
package com.dorromex.jzfw.widget

import android.content.Context
import android.widget.TextView

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseDialog

class MyProgressDialog(var mContext: Context?) : BaseDialog(mContext, R.style.custom_dialog2) {
    override fun getLayoutRes() = R.layout.dialog_my_progress

    override fun initLogic() {
    }

    /**
     * Finds tv_content on each call, so that view must already be in the dialog's content for the
     * lookup to succeed.
     */
    fun setText(s: String) {
        findViewById<TextView>(R.id.tv_content).text = s
    }

    override fun setListener() {

    }

    override fun processLogic() {
    }
}
