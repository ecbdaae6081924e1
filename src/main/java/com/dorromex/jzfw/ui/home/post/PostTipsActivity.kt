/*
 * Static notice page shown before publishing. It sets the title and lets the back arrow close the
 * screen, with no presenter and no data loading.
 */
package com.dorromex.jzfw.ui.home.post

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2

import kotlinx.android.synthetic.main.activity_post_tips.*

/**
 * 发布前的注意项提示页面
 */
class PostTipsActivity : BaseActivity2() {

    override fun getLayoutRes(): Int = R.layout.activity_post_tips

    override fun processLogic() {
    }

    override fun initAll() {
        tv_title.text = "发布须知"

    }

    override fun setListener() {
        iv_left.setOnClickListener {
            onBackPressed()
        }

    }
}
