/*
 * Lets the user edit their nickname. The action bar's right button checks that the field is not
 * empty, then posts the text with the stored token to the user-info endpoint. The screen closes
 * when that succeeds, and on failure the error message is shown as a toast. The clear icon only
 * empties the field.
 */
package com.dorromex.jzfw.ui.mine.userinfo

import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView

import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.dorromex.jzfw.widget.ActionBar

import java.util.HashMap

/**
 * 修改昵称
 */
class NickNameActivity : BaseActivity2() {

    override fun getLayoutRes(): Int {
        return R.layout.activity_nick_name
    }

    override fun setListener() {
    }

    override fun initAll() {
        findViewById<ActionBar>(R.id.actionbar).setRightClick {
            // TextUtils.isEmpty rejects only zero-length text, so a name made only of spaces is
            // still sent.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.nickname).text)){
                ToastUtils.showShort("昵称不能为空")
            }else{
                editinfo(findViewById<EditText>(R.id.nickname).text.toString())
            }
        }
        //清除昵称
        findViewById<ImageView>(R.id.clear).setOnClickListener {
            // Clearing does not submit anything; the user must still press the right button to
            // save.
            findViewById<EditText>(R.id.nickname).setText("")
        }
        findViewById<ActionBar>(R.id.actionbar).backClick {
            finish()
        }
    }

    /**
     * 请求编辑昵称
     */
    private fun editinfo(name: String) {
        var map = HashMap<String, String>()
        // The !! makes a missing stored token throw here instead of sending an unauthenticated
        // request.
        map.put("token", SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
        map.put("user_nick_name", name)
        Net.post(this, UrlUtils().getAPIHTTP()+"Api/User/editUserInfo", map,object :Net.Callback() {
            override fun onSuccess(response: Any?) {
                finish()
            }

            override fun onError(apiException: Throwable?) {
                // The toast shows the failure's message, and the screen stays open so the user can
                // retry.
                ToastUtils.showShort(apiException?.message)
            }
        })
    }

    override fun processLogic() {

    }
}
