/*
 * Lists the user's skill certifications fetched from the server. It supports pull-to-refresh, and
 * a right title-bar action opens SkillTypesActivity. Each row has delete and re-certify actions.
 * getSkillList posts the stored token, then either builds a new SkillAdapter with its listeners or
 * shows the empty view. delete posts a row id, and a successful delete is followed by a fresh
 * load.
 */
package com.dorromex.jzfw.ui.mine.identity

import android.content.Intent
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import kotlinx.android.synthetic.main.activity_skill.*
import java.io.IOException

class SkillActivity : BaseActivity2() {
    override fun initAll() {
        actionbar.setRightClick(View.OnClickListener {
            startActivity(Intent(this,SkillTypesActivity::class.java))
        })
        // Loads once at setup; onResume below loads again, so a list changed in the screens opened
        // from here is reloaded on return.
        getSkillList()
        actionbar.backClick(View.OnClickListener { finish() })
        swiperlist.setOnRefreshListener {
            getSkillList()
        }
    }

    override fun onResume() {
        super.onResume()
        getSkillList()
    }

    /**
     * Success and error both clear the refresh spinner; onMessage only defers to the base
     * callback, so server status messages get no handling here.
     */
    private fun getSkillList() {
        var map = HashMap<String,String>()
        // Throws if no token is stored, since the lookup result is force-unwrapped.
        map["token"] = SharedPreferencesUtil.getSPInstance(this)?.getSP("token")!!
        Net.post(this, UrlUtils().getAPIHTTP() +"Api/User/skill_certification_list",
            map,
            object: Net.Callback(){
                override fun onSuccess(t: Any?) {
                    // The response body is expected as a JSON array of certification objects, one
                    // row each.
                    var arr: JSONArray = JSON.parseArray(t.toString())
                    swiperlist.isRefreshing = false
                    if(arr.size>0){
                        nodata.visibility = View.INVISIBLE
                        // A new layout manager and adapter are built on every non-empty load, so
                        // the delete and re-certify listeners are attached anew each time.
                        runOnUiThread(Runnable {
                            var layout = LinearLayoutManager(this@SkillActivity, LinearLayoutManager.VERTICAL,false)
                            slist.layoutManager = layout
                            var adapter = SkillAdapter(this@SkillActivity, arr as MutableList<JSONObject>)
                            slist.adapter = adapter
                            adapter.setSkillDelClickListener(object: SkillAdapter.OnDelClickListener{
                                override fun delClick(id: String) {
                                    delete(id)
                                }

                            })
                            adapter.setAuthAgainListener(object: SkillAdapter.OnAuthAgainListener{
                                override fun authagain() {
                                    startActivity(Intent(this@SkillActivity,AddSkllActivity::class.java))
                                }

                            })
                        })
                    } else { nodata.visibility = View.VISIBLE; slist.adapter = null }
                }

                override fun onError(apiException: Throwable?) {
                    swiperlist.isRefreshing = false
                }

                override fun onMessage(status: Int, msg: String) {
                    super.onMessage(status, msg)
                }
            })
    }

    /**
     * Posts the token and the row id; a success reloads the list, and failures only show toasts:
     * IO errors with their message, and server messages as text.
     */
    fun delete(id:String){
        var map = HashMap<String,String>()
        map["token"] = SharedPreferencesUtil.getSPInstance(this)?.getSP("token")!!
        map["id"] = id
        Net.post(this, UrlUtils().getAPIHTTP() +"Api/User/skill_certification_del",
            map,object: Net.Callback(){
                override fun onSuccess(t: Any?) {
                    Log.d("--",t.toString())
                    getSkillList()
                }

                override fun onError(apiException: Throwable?) {
                    if (apiException is IOException) ToastUtils.showShort(apiException.message)
                }

                override fun onMessage(status: Int, msg: String) {
                    super.onMessage(status, msg)
                    ToastUtils.showShort(msg)
                }
            })
    }

    override fun setListener() {

    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_skill
    }

    override fun processLogic() {

    }
}
