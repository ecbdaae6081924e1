/*
 * Loads the URL from the "url" intent extra into a web view, and closes the screen when the action
 * bar's back control is clicked.
 */
package com.dorromex.jzfw.ui.mine.help

import android.view.View
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import kotlinx.android.synthetic.main.activity_help_detail.*

class HelpDetailActivity : BaseActivity2() {
    override fun getLayoutRes() = R.layout.activity_help_detail
    override fun initAll() {
        var url = intent.getStringExtra("url")
        webview.loadUrl(url)
        actionbar.backClick(View.OnClickListener { finish() })
    }

    override fun setListener() {
    }

    override fun processLogic() {
    }
}
