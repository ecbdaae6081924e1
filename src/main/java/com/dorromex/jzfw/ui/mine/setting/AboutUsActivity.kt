/*
 * Shows a web page whose address arrives in the "url" intent extra, under the title 关于我们 (about
 * us), with the left icon acting as back.
 */
package com.dorromex.jzfw.ui.mine.setting

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import kotlinx.android.synthetic.main.activity_about_us.*

/**
 * 关于我们界面
 */
class AboutUsActivity : BaseActivity2() {
    var url:String =""

    override fun setListener() {
        iv_left.setOnClickListener {
            onBackPressed()
        }
    }

    override fun initAll() {
        url=intent.getStringExtra("url")
        webview.loadUrl(url)
        tv_title.text="关于我们"
    }

    override fun processLogic() {
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_about_us
    }
}
