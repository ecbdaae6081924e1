/*
 * A dialog that asks for a price and passes the typed text to mActionListener. The close icon only
 * dismisses it. When shown, it is sized like the cancel dialog: 80% of the screen width, centred.
 */
package com.dorromex.jzfw.ui.service.order.discuss_price

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_discuss_price.*

class DialogDiscussPrice(var mContext: Context, var mActionListener: (String) -> Unit) : BaseDialog(mContext, R.style.custom_dialog) {
    override fun setListener() {
        btn_submit.setOnClickListener {
            // The dialog is dismissed before the listener runs, so a listener that opens another
            // screen or dialog starts from a closed one.
            dismiss()
            // The raw field text is passed on without trimming or a numeric check, so an empty
            // field gives an empty string.
            mActionListener?.invoke(et.text.toString())
        }
        iv_close.setOnClickListener {
            dismiss()
        }
    }

    override fun initLogic() {
    }

    override fun processLogic() {
    }

    override fun getLayoutRes() = R.layout.dialog_discuss_price

    override fun show() {
        super.show()
        val windowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay   // 为获取屏幕宽、高
        val lp = window.attributes
        // For example, a 720-pixel-wide display gives a 576-pixel dialog. The height follows the
        // content.
        lp.width = (display.width * 0.8).toInt() //dialog宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        window.setGravity(Gravity.CENTER)
    }
}
