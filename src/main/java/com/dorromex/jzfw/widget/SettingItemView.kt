/*
 * Lays out a fixed-style settings row in code. A left title is taken once from the android:text
 * attribute, and on the right a grey value and an arrow are grouped in one horizontal layout. Both
 * sides are vertically centred in a row at least 50 dp high. Only the value can change afterwards,
 * through setRightTitle.
 */
package com.dorromex.jzfw.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * A settings row: the title given by android:text on the left, a value set with setRightTitle
 * and an arrow on the right.
 */
class SettingItemView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    constructor(context: Context) : this(context, null)

    private val rightTitle = TextView(context)

    init {
        val density = resources.displayMetrics.density
        val padding = (15 * density).toInt()
        setPadding(padding, 0, padding, 0)
        minimumHeight = (50 * density).toInt()
        setBackgroundColor(Color.WHITE)

        // Reads the single android:text attribute at index 0. With no such attribute, or null
        // attrs, the title stays empty. The array is recycled right after the read, as TypedArray
        // requires.
        val array = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        val leftTitle = TextView(context)
        leftTitle.text = array.getText(0)
        array.recycle()
        leftTitle.textSize = 15f
        leftTitle.setTextColor(Color.parseColor("#333333"))
        val leftParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        leftParams.addRule(ALIGN_PARENT_LEFT)
        leftParams.addRule(CENTER_VERTICAL)
        addView(leftTitle, leftParams)

        // Grouping the value and the arrow keeps the arrow just after the value, whatever its
        // length, while the group stays pinned to the right edge.
        val right = LinearLayout(context)
        right.gravity = Gravity.CENTER_VERTICAL
        rightTitle.textSize = 14f
        rightTitle.setTextColor(Color.parseColor("#999999"))
        right.addView(rightTitle)
        val arrow = TextView(context)
        arrow.text = " ›"
        arrow.textSize = 18f
        arrow.setTextColor(Color.parseColor("#999999"))
        right.addView(arrow)
        val rightParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        rightParams.addRule(ALIGN_PARENT_RIGHT)
        rightParams.addRule(CENTER_VERTICAL)
        addView(right, rightParams)
    }

    fun setRightTitle(title: String?) {
        rightTitle.text = title
    }
}
