/*
 * Shows a status screen titled by the launching intent's "type" extra, with a back button that
 * closes it. initAll must run before setListener, which throws if that extra was missing.
 */
package com.dorromex.jzfw.ui.mine.identity

import android.view.View

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import kotlinx.android.synthetic.main.activity_personal_status.*

class PersonalStatusActivity : BaseActivity2() {
    var title: String? = null

    override fun getLayoutRes(): Int {
        return R.layout.activity_personal_status
    }

    override fun initAll() {
        this!!.title = intent.getStringExtra("type")
    }

    override fun setListener() {
        titlebar.setTitle(title!!)
        titlebar.backClick(View.OnClickListener { finish() })
    }

    override fun processLogic() {

    }
}
