/*
 * A centred cancel-order dialog built from dialog_cancel_order. Each time it is shown, it is
 * resized to 80% of the screen width.
 */
package com.dorromex.jzfw.ui.service.order.cancel_order

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseDialog

class DialogCancelOrder(var mContext: Context, var mActionListener: (String) -> Unit) : BaseDialog(mContext, R.style.custom_dialog) {
    override fun setListener() {
    }

    override fun initLogic() {
    }

    override fun processLogic() {
    }

    override fun getLayoutRes() = R.layout.dialog_cancel_order

    override fun show() {
        // The window attributes are changed only after super.show(), so this size replaces the one
        // used on first display.
        super.show()
        val windowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay   // 为获取屏幕宽、高
        val lp = window.attributes
        // The width is taken from the display, not the parent, so a 1080-pixel-wide screen gives
        // 864.
        lp.width = (display.width * 0.8).toInt() //dialog宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        window.setGravity(Gravity.CENTER)
    }
}
