/*
 * A custom title bar that inflates the actionbar layout into itself and lets callers set the title
 * text and the click listeners for the back area and the right-hand subtitle. Only the
 * two-argument constructor, the one used when the view is inflated from XML, reads styled
 * attributes. In it, android:title sets the title, android:text sets the subtitle and
 * android:textColor colors the subtitle, defaulting to white.
 */
package com.dorromex.jzfw.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dorromex.jzfw.R

class ActionBar : RelativeLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.actionbar, this)
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        LayoutInflater.from(context).inflate(R.layout.actionbar, this)
        val array = context.obtainStyledAttributes(attr, R.styleable.ActionBar)
        findViewById<TextView>(R.id.title).text = array.getText(R.styleable.ActionBar_android_title)
        findViewById<TextView>(R.id.subTitle).text = array.getText(R.styleable.ActionBar_android_text)
        findViewById<TextView>(R.id.subTitle).setTextColor(array.getColor(R.styleable.ActionBar_android_textColor, Color.WHITE))
        // The TypedArray is recycled only after all three reads, because reading from it after
        // recycle is not allowed.
        array.recycle()
    }

    /**
     * This constructor reads no attributes, so the title and subtitle stay as the layout defines
     * them.
     */
    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(context, attr, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.actionbar, this)
    }

    fun setRightClick(onClickListener: View.OnClickListener) {
        findViewById<TextView>(R.id.subTitle).setOnClickListener(onClickListener)
    }

    fun backClick(onClickListener: View.OnClickListener) {
        findViewById<FrameLayout>(R.id.back).setOnClickListener(onClickListener)
    }

    fun setTitle(str: String) {
        findViewById<TextView>(R.id.title).text = str
    }
}
