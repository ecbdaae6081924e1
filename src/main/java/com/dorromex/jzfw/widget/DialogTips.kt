/*
 * A centered confirmation dialog whose text is the string saved under the "notice" preference key.
 * Tapping tv0 only dismisses the dialog, while tapping tv1 runs the callback and then dismisses
 * it.
 */
package com.dorromex.jzfw.widget

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseDialog
import com.dorromex.jzfw.util.PreferencesUtils

class DialogTips(var mContext: Context, var mActionListener: (() -> Unit)) : BaseDialog(mContext, R.style.custom_dialog) {
    override fun getLayoutRes() = R.layout.dialog_tips

    override fun initLogic() {
        findViewById<TextView>(R.id.tv_content).text = PreferencesUtils.getString(mContext, "notice")
    }

    override fun setListener() {

        findViewById<TextView>(R.id.tv0).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv1).setOnClickListener {
            // The callback runs before dismiss, so the dialog is still showing while it runs.
            mActionListener()
            dismiss()
        }
    }

    override fun processLogic() {

    }

    override fun show() {
        super.show()
        val defaultDisplay = (mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        window.apply {
            attributes.apply {
                // The sizing works as in DialogPayPwd: a 720 px wide display gives a 576 px
                // dialog, and the height wraps the content.
                width = (defaultDisplay.width * 0.8).toInt()
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.attributes = this
            }
            setGravity(Gravity.CENTER)
        }
    }
}
