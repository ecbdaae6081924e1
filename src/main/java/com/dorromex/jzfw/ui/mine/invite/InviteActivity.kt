/*
 * Shows the signed-in user's own invite code, lets them copy it, and lets them bind a superior by
 * entering that person's code. Both network calls post the stored token. The user-info request
 * runs when the screen starts and again after a successful bind, so one handler both fills in the
 * code and, once a superior exists, swaps the input row for the superior's name. The action bar's
 * right button opens the team list.
 */
package com.dorromex.jzfw.ui.mine.invite

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.dorromex.jzfw.widget.ActionBar
import java.io.IOException

class InviteActivity : BaseActivity2() {

    override fun getLayoutRes(): Int {
        return R.layout.activity_invite
    }

    override fun initAll() {
        getuserinfo()

        findViewById<ActionBar>(R.id.actionbar).setRightClick(View.OnClickListener {
            val intent = Intent(this@InviteActivity, TeamActivity::class.java)
            startActivity(intent)
        })

        findViewById<TextView>(R.id.copy).setOnClickListener(View.OnClickListener {
            val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies whatever the code view currently shows, so before the user-info response
            // arrives it copies the layout's initial text.
            cmb.setPrimaryClip(ClipData.newPlainText("invitecode",findViewById<TextView>(R.id.code).text.toString()))
            ToastUtils.showShort("内容已复制到粘贴板")
        })

        findViewById<Button>(R.id.add).setOnClickListener(View.OnClickListener {
            addsj()
        })

        findViewById<ActionBar>(R.id.actionbar).backClick(View.OnClickListener {
            finish()
        })
    }

    /**
     * Sends the typed code to bind a superior, exactly as typed and even when it is empty. Server
     * messages are shown as toasts, and of the failures only IOException ones reach the user.
     */
    fun addsj() {
        val map = HashMap<String, String>()
        // Needs a stored token: a null from getSP throws here through the !!.
        map["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token")!!
        map["invite_code"] = findViewById<EditText>(R.id.codeedit).text.toString()
        Net.post(this, UrlUtils().getAPIHTTP() + "api/team/addSuperior", map, object : Net.Callback() {
            override fun onMessage(code: Int, msg: String) {
                super.onMessage(code, msg)
                ToastUtils.showShort(msg)
            }

            override fun onSuccess(response: Any?) {
                Log.d("--", response.toString())
                // Refetching the user info is what hides the input row after a successful bind.
                getuserinfo()
            }

            override fun onError(apiException: Throwable?) {
                if (apiException is IOException) ToastUtils.showShort(apiException.message)
            }
        })
    }

    /**
     * Loads the current user and updates the screen from the invite_code and parent_user_nick_name
     * fields. Failures are ignored, which leaves the views unchanged.
     */
    private fun getuserinfo() {
        val map = HashMap<String, String>()
        map["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token")!!
        Net.post(this, UrlUtils().getAPIHTTP() + "Api/User/getUserInfo", map, object : Net.Callback() {
            override fun onError(apiException: Throwable?) {
            }

            override fun onSuccess(response: Any?) {
                var user = JSON.parseObject(response.toString())
                findViewById<TextView>(R.id.code).setText(user.getString("invite_code"))
                val parentName = user.getString("parent_user_nick_name").trim()
                // A bound superior hides the invite-code input and shows the superior's name
                if (!parentName.isEmpty()) {
                    runOnUiThread(Runnable {
                        findViewById<RelativeLayout>(R.id.rlcode).setVisibility(View.GONE)
                        findViewById<TextView>(R.id.pname).setText(user.getString("parent_user_nick_name"))
                    })
                }

            }
        })
    }

    override fun setListener() {
    }

    override fun processLogic() {
    }
}
