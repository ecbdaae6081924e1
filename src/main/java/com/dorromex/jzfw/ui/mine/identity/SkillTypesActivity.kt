/*
 * A screen where the user picks skill categories and submits them. initAll wires the list to a
 * SkillTypeAdapter, and getSkillTypes then fetches the categories with the stored token. The
 * results load into the adapter on the UI thread. On submit, the chosen ids either go back to a
 * caller that started this screen for a result, or submit posts them to the server and closes the
 * screen on success.
 */
package com.dorromex.jzfw.ui.mine.identity

import android.content.Intent
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSONObject
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import kotlinx.android.synthetic.main.activity_skill_types.*

class SkillTypesActivity : BaseActivity2() {
    // Set in initAll; the later non-null assertions rely on initAll having run first.
    var skillTypeAdapter: SkillTypeAdapter? = null
    override fun getLayoutRes(): Int {
       return R.layout.activity_skill_types
    }

    override fun initAll() {
        titlebar.backClick(View.OnClickListener { finish() })
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        skillTypeAdapter = SkillTypeAdapter(this)
        skillTypeAdapter!!.setSkillTypeItemClickListener(object :SkillTypeAdapter.OnItemClickListener{
            override fun itemclick(type: String, id: String) {
            }

        })
        typeslist.setLayoutManager(linearLayoutManager)
        typeslist.setAdapter(skillTypeAdapter)
        getSkillTypes()
        submit1.setOnClickListener(View.OnClickListener {
            // An empty selection sends nothing and shows a toast asking the user to choose a
            // skill.
            if (skillTypeAdapter!!.skilllist.size > 0){
                // Picking for AddSkllActivity (started for a result): hand the ids back instead.
                if (callingActivity != null) { setResult(2, Intent().putStringArrayListExtra("id", skillTypeAdapter!!.skilllist)); finish() } else
                submit()
            }else{
                ToastUtils.showShort("请选择技能")
            }
        })

    }

    override fun processLogic() {

    }

    override fun setListener() {

    }
    private fun getSkillTypes() {
        val map = HashMap<String, String>()
        // The token comes from shared preferences, and the assertion throws if none is stored.
        map.put("token", SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
        Net.post(this, UrlUtils().getAPIHTTP() + "Api/Classify/classifyList", map, object : Net.Callback() {
            override fun onSuccess(t: Any?) {
                runOnUiThread {
                    // Clearing before addData makes a repeat fetch replace the rows instead of
                    // appending to them.
                    skillTypeAdapter!!.clear()
                    // The response is cast to a list of JSON objects; each needs "id" and "name"
                    // for binding.
                    skillTypeAdapter!!.addData(t as MutableList<JSONObject>)
                }
            }

            override fun onError(apiException: Throwable?) {
                // The message may be null when the error carries none.
                ToastUtils.showShort(apiException?.message)
            }
        })

    }
    private fun submit(){
        val s = skillTypeAdapter!!.skilllist.toString()
        // Drop the surrounding brackets of the list's string form, leaving comma-separated ids
        val substring = s.substring(1, skillTypeAdapter!!.skilllist.toString().length - 1)
        Log.e("--s", substring)
        val map = HashMap<String, String>()
        map.put("token", SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
        map.put("type_name", "")
        map.put("type_id", substring)
        map.put("skill_desc", "")
        map.put("certification", "")
        Net.post(this, UrlUtils().getAPIHTTP() + "Api/User/skill_certification", map, object : Net.Callback() {
            override fun onSuccess(t: Any?) {
                // The screen closes only on success. onError does nothing, so a failed post leaves
                // the user on the screen.
                finish()
            }

            override fun onError(apiException: Throwable?) {
            }

            // Any status message from the server is shown as a toast after the base handling.
            override fun onMessage(status: Int, msg: String) {
                super.onMessage(status, msg)
                ToastUtils.showShort(msg)
            }
        })
    }
}
