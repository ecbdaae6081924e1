/*
 * Shows an agreement page in a WebView, with a back action that closes the screen; all setup
 * happens in initAll.
 */
package com.dorromex.jzfw.ui.mine.setting

import android.webkit.WebView

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.widget.ActionBar

class LegalProvisionActivity : BaseActivity2() {

    override fun processLogic() {

    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_legal_provision
    }

    override fun setListener() {

    }

    override fun initAll() {
        // The page address is fixed here rather than taken from UrlUtils or an intent extra.
        findViewById<WebView>(R.id.web).loadUrl("http://api.example/Home/Index/agreement/id/6")

        findViewById<ActionBar>(R.id.actionbar).backClick {
            finish()
        }
    }
}
