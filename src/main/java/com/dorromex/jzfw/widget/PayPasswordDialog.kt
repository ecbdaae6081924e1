/*
 * Builds a plain white, title-less dialog in code: a heading, an amount line filled by setNumber,
 * and a masked numeric field capped at six characters. A text watcher on that field hands the
 * whole entry to the registered ResultListener once it reaches six characters. The dialog itself
 * neither closes nor clears the field, so the caller decides what happens next.
 */
package com.dorromex.jzfw.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Asks for the 6-digit pay password under an amount; the listener gets the password as soon as
 * the sixth digit is typed.
 */
class PayPasswordDialog(context: Context) : Dialog(context) {

    interface ResultListener {
        fun result(passwd: String)
    }

    private val tvNumber = TextView(context)
    private val etPassword = EditText(context)
    /**
     * Null until setResultListener is called. A six-digit entry typed before that is dropped.
     */
    private var resultListener: ResultListener? = null

    init {
        // This must run before setContentView, which the init block calls last.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        root.setPadding(padding, padding, padding, padding)
        root.setBackgroundColor(Color.WHITE)

        val tvTitle = TextView(context)
        tvTitle.text = "请输入支付密码"
        tvTitle.textSize = 16f
        tvTitle.setTextColor(Color.parseColor("#333333"))
        root.addView(tvTitle)

        tvNumber.textSize = 24f
        tvNumber.setTextColor(Color.parseColor("#333333"))
        tvNumber.setPadding(0, padding, 0, padding)
        root.addView(tvNumber)

        etPassword.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // The length filter keeps the text at six characters or fewer, so the check in
        // afterTextChanged can only ever meet exactly six.
        etPassword.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
        etPassword.hint = "6位数字密码"
        etPassword.gravity = Gravity.CENTER
        etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Fires on each change that leaves six characters. For example, deleting the last
                // digit and typing it again calls the listener a second time with the same text.
                if (s != null && s.length == 6) {
                    resultListener?.result(s.toString())
                }
            }
        })
        root.addView(etPassword, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        setContentView(root)
    }

    fun setNumber(number: String) {
        tvNumber.text = number
    }

    fun setResultListener(listener: ResultListener) {
        resultListener = listener
    }
}
