/*
 * Shows a dialog that asks the user for a reason and hands it to mActionListener. The close icon
 * only dismisses. Submit passes the field's text to the listener and then dismisses, but only when
 * the text is not empty. When the dialog is shown, it is resized to most of the screen width.
 */
package com.dorromex.jzfw.ui.service.order.order_reback

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseDialog
import com.dorromex.jzfw.util.utilcode.ToastUtils

class DialogOrderReback(var mContext:Context,
                        var mActionListener:(reason:String)->Unit):BaseDialog(mContext,R.style.custom_dialog) {
    override fun getLayoutRes(): Int {
        return R.layout.dialog_order_reback
    }

    override fun initLogic() {
    }

    override fun processLogic() {
    }

    override fun show() {
        super.show()
        //配置显示时的样式
        val manager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val d = manager.defaultDisplay // 为获取屏幕宽、高
        val p = getWindow().getAttributes() // 获取对话框当前的参数值
        // Sizing is applied after super.show(). For example, a 1080-pixel-wide display gives an
        // 864-pixel dialog (1080 × 0.8, truncated), and its height follows the content.
        p.width = (d.width * 0.8).toInt()
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.setAttributes(p)
        window.setGravity(Gravity.CENTER)
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            val editText = findViewById<EditText>(R.id.et)
            // Empty text shows a toast and leaves the dialog open. Whitespace-only text counts as
            // non-empty and is passed on unchanged.
            if (editText.text.isNullOrEmpty()){
                ToastUtils.showShort("请输入退单理由")
            }else{
                mActionListener.invoke(editText.text.toString())
                dismiss()
            }
        }

    }

}
