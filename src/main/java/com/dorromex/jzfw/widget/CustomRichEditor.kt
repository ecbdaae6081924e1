/*
 * A RichEditor whose insertImage puts an img tag with explicit width and height into the editor's
 * web content.
 */
package com.dorromex.jzfw.widget

import android.content.Context
import android.util.AttributeSet

import jp.wasabeef.richeditor.RichEditor

class CustomRichEditor : RichEditor{
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun insertImage(url: String, alt: String,w:Int,h:Int) {
        val img = "<img src=\"$url\" alt=\"$alt\" width=\"$w\" height=\"$h\" />"
        // escape for the single-quoted JavaScript string literal
        val jsImg = img.replace("\\", "\\\\").replace("'", "\\'")
        // The editor is prepared first, and the escaped tag is then inserted as a single-quoted
        // JavaScript string.
        exec("javascript:RE.prepareInsert();")
        // For example, alt it's reaches the script as it\'s, and the JavaScript parser reads it
        // back as it's.
        exec("javascript:RE.insertHTML('$jsImg');")
    }
}
