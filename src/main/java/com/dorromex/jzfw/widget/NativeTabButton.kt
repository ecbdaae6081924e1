/*
 * Draws one tab of a bottom bar as a vertical icon-over-title cell and turns a tap into a page
 * switch on the activity that hosts it. The owner sets title, index and the two drawables, then
 * calls setSelectedButton whenever the current tab changes. Every setter that changes the look
 * ends in refresh, so these calls can come in any order.
 */
package com.dorromex.jzfw.widget

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dorromex.jzfw.ui.main.MainActivity

/**
 * A bottom tab of MainActivity: an icon over a title. A tap shows the tab's page through the
 * hosting MainActivity's setFragmentShow(index).
 */
class NativeTabButton(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    constructor(context: Context) : this(context, null)

    private val imageView = ImageView(context)
    private val textView = TextView(context)
    /**
     * Selection state read by refresh. It starts false, so a new tab shows its unselected drawable
     * and grey text.
     */
    private var checked = false

    var title: String? = null
        set(value) {
            field = value
            textView.text = value
        }

    var index = 0

    var selectedImage: Drawable? = null
        set(value) {
            field = value
            refresh()
        }

    var unselectedImage: Drawable? = null
        set(value) {
            field = value
            refresh()
        }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // The icon side is 24 dp converted to pixels, e.g. 72 px at density 3.0.
        val size = (24 * resources.displayMetrics.density).toInt()
        addView(imageView, LayoutParams(size, size))
        textView.textSize = 11f
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        refresh()
        setOnClickListener {
            // The view's context can be a wrapper around the activity, so the chain of base
            // contexts is walked. If no MainActivity turns up, the tap does nothing.
            var c = getContext()
            while (c is ContextWrapper && c !is MainActivity) {
                c = c.baseContext
            }
            (c as? MainActivity)?.setFragmentShow(index)
        }
    }

    fun setSelectedButton(selected: Boolean) {
        checked = selected
        refresh()
    }

    /**
     * A null drawable for the current state leaves the icon empty.
     */
    private fun refresh() {
        imageView.setImageDrawable(if (checked) selectedImage else unselectedImage)
        textView.setTextColor(if (checked) Color.parseColor("#FFA929") else Color.parseColor("#999999"))
    }
}
