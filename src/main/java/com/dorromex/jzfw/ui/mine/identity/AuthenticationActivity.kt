/*
 * Each time the screen resumes, it posts getUserInfo with the stored token and shows the returned
 * user_type as a status line. The personal and company rows both go through open(), which branches
 * on that user_type and passes the row's label as the "type" extra to the shared review and
 * refusal screens. The skill row ignores user_type and always opens SkillActivity.
 */
package com.dorromex.jzfw.ui.mine.identity

import android.app.Activity
import android.content.Intent
import android.view.View

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.main.UserBean
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import kotlinx.android.synthetic.main.activity_authentication.*

/**
 * The verification hub. It reads the user's user_type ("0" none, "1" under review, "2" passed,
 * "3" refused) and, for the kind the user taps, opens the form, the review state or the refusal.
 */
class AuthenticationActivity : BaseActivity2() {

    // Stays null until the first reply arrives, so a tap before then falls to the else branch and
    // opens the form.
    private var userType: String? = null

    override fun getLayoutRes(): Int {
        return R.layout.activity_authentication
    }

    override fun initAll() {
    }

    override fun setListener() {
        actionbar.backClick(View.OnClickListener { finish() })
        rl_personal.setOnClickListener { open("个人认证", PersonalActivity::class.java) }
        rl_company.setOnClickListener { open("企业认证", CompanyActivity::class.java) }
        rl_skill.setOnClickListener { startActivity(Intent(this, SkillActivity::class.java)) }
    }

    override fun processLogic() {
    }

    override fun onResume() {
        super.onResume()
        // Read again on every return, since a submitted form changes the state.
        getUserInfo()
    }

    private fun getUserInfo() {
        val map = HashMap<String, String>()
        // A stored token is required: with none saved, !! throws before any request is sent.
        // Because the map already has a "token" key, Net.post does not add one of its own.
        map["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token")!!
        // The no-argument Callback is used, so no loading dialog appears on each resume.
        Net.post(this, UrlUtils().getAPIHTTP() + "Api/User/getUserInfo", map, object : Net.Callback() {
            override fun onSuccess(t: Any?) {
                // data arrives as an untyped fastjson value; serializing it and parsing it again
                // turns it into a UserBean.
                val user = JSON.parseObject(JSON.toJSONString(t), UserBean::class.java)
                userType = user?.user_type
                // Any other value, null included, shows the unverified text.
                tv_status.text = when (userType) {
                    "1" -> "认证审核中"
                    "2" -> "已通过实名认证"
                    "3" -> "认证未通过"
                    else -> "未实名认证"
                }
            }

            // A failed request leaves the previous status text and userType unchanged.
            override fun onError(apiException: Throwable?) {
            }
        })
    }

    private fun open(type: String, form: Class<out Activity>) {
        // For example, with userType "3", a tap on the company row opens PersonalFaileActivity
        // with the company label as its "type" extra.
        when (userType) {
            "1" -> startActivity(Intent(this, PersonalStatusActivity::class.java).putExtra("type", type))
            "2" -> ToastUtils.showShort("已通过实名认证")
            "3" -> startActivity(Intent(this, PersonalFaileActivity::class.java).putExtra("type", type))
            else -> startActivity(Intent(this, form))
        }
    }
}
