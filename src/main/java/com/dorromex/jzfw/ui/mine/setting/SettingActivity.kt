/*
 * Builds the settings screen, where each row opens another screen: feedback, the about-us page,
 * the legal terms in a WebView, or a logout confirmation. All click handlers are wired in initAll.
 * The two agreement pages get their address by appending an agreement path to the base from
 * UrlUtils.
 */
package com.dorromex.jzfw.ui.mine.setting

import android.content.Intent
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog

import com.dorromex.jzfw.MyApplication
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.base.WebViewActivity
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.widget.ActionBar

import org.jetbrains.anko.startActivity

/**
 * 设置界面
 */
class SettingActivity : BaseActivity2() {

    override fun getLayoutRes(): Int {
        return R.layout.activity_setting
    }

    override fun setListener() {

    }

    override fun initAll() {
        //点击意见反馈
        findViewById<RelativeLayout>(R.id.rlone).setOnClickListener {
            startActivity(Intent(this, FeedBackActivity::class.java))
        }
        //关于我们
        findViewById<RelativeLayout>(R.id.rltwo).setOnClickListener {
          // The about-us and legal-terms addresses differ only in the trailing id, 5 versus 6;
          // each is passed to the next activity as the "url" extra.
          var url= UrlUtils().getAPIHTTP()+"Home/Index/agreement/id/5"
            startActivity<AboutUsActivity>("url" to url)
        }
        //法律条款
        findViewById<RelativeLayout>(R.id.rlthree).setOnClickListener {
            var url= UrlUtils().getAPIHTTP()+"Home/Index/agreement/id/6"
            startActivity<WebViewActivity>("url" to url)
        }
        findViewById<RelativeLayout>(R.id.loginout).setOnClickListener {
            // Logout first asks for confirmation. "取消" only dismisses the dialog, and "确定" hands
            // the logout to the application singleton's reLogin.
            AlertDialog.Builder(this)
                .setMessage("您确定要退出登录吗？")
                .also {
                    it.setNegativeButton("取消") { _, _ ->

                    }.setPositiveButton("确定") { _, _ ->
                        MyApplication.getInstance().reLogin()
                    }
                }
                .create()
                .show()
        }
        // The action bar's back arrow closes this screen in the same way as the system back key.
        findViewById<ActionBar>(R.id.actionbar).backClick {
            finish()
        }
    }

    override fun processLogic() {

    }

}
