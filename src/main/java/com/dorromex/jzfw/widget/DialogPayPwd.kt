/*
 * A centered payment dialog that shows the amount as ¥ followed by money and collects a password
 * in a grid input. When the grid is filled, the password goes to the callback and the dialog
 * closes. The close icon dismisses the dialog without calling back. The overridden hooks supply
 * the layout, the amount text and the listeners.
 */
package com.dorromex.jzfw.widget

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.jungly.gridpasswordview.GridPasswordView
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseDialog

class DialogPayPwd(var mContext: Context, var money: String, var mActionListener: ((String) -> Unit?)) : BaseDialog(mContext, R.style.custom_dialog) {
    override fun show() {
        super.show()
        val defaultDisplay = (mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        window.apply {
            attributes.apply {
                // The width is 80% of the display width, so a 1080 px display gives an 864 px
                // dialog, and the height wraps the content.
                width = (defaultDisplay.width * 0.8).toInt()
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                // The changed params are assigned back to the window so that the new size takes
                // effect.
                window.attributes = this
            }
            setGravity(Gravity.CENTER)
        }
    }
    override fun getLayoutRes() = R.layout.dialog_pay_pwd

    override fun initLogic() {
        findViewById<TextView>(R.id.tv_money).text = "¥$money"
    }

    override fun setListener() {
        findViewById<GridPasswordView>(R.id.pswView).setOnPasswordChangedListener(object : GridPasswordView.OnPasswordChangedListener {
            // Partial input does nothing; only a full grid reaches the callback.
            override fun onTextChanged(psw: String?) {

            }
            override fun onInputFinish(psw: String?) {
                // A null password is passed on as an empty string, and the dialog is dismissed
                // only after the callback returns.
                mActionListener(psw ?: "")
                dismiss()
            }
        })

        findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }
    }

    override fun processLogic() {
    }
}
