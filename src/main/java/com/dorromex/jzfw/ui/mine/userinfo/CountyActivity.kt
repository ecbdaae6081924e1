/*
 * Requests the child regions of the id extra from the region endpoint, authenticated with the
 * stored token, and appends each returned array element to mutableList as a string. editarea sends
 * province, city and area to the user-info endpoint and closes the screen once it succeeds. Unlike
 * the city step, returning from a child screen only calls the default handling, so this screen
 * does not close itself then.
 */
package com.dorromex.jzfw.ui.mine.userinfo

import android.content.Intent

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil

import java.util.HashMap

/**
 * 修改地区--》区县
 */
class CountyActivity : BaseActivity2() {

    override fun getLayoutRes(): Int {
        return R.layout.activity_county
    }

    override fun setListener() {

    }

    override fun initAll() {

        var pname = intent.getStringExtra("pname")
        var id = intent.getStringExtra("id")

        var map = HashMap<String, String>()
        // The !! on the stored token throws if the user has no saved token, before the request is
        // sent.
        map.put("token", SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
        map.put("parent_id", id)
        Net.post(this, UrlUtils().getAPIHTTP()+"Api/Region/getDataByParentId", map,object :Net.Callback() {
            override fun onSuccess(response: Any?) {
                // Each element of the parsed array is stored through its toString, so mutableList
                // holds one string per region entry in response order.
                for (obj in JSON.parseArray(response.toString())){
                    mutableList.add(obj.toString())
                }
                runOnUiThread {
                }
            }

            override fun onError(apiException: Throwable?) {

            }
        })

    }

    /**
     * Created with the activity, so it is ready before the region callback runs.
     */
    var mutableList :MutableList<String> = mutableListOf()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 请求修改地区
     */
    private fun editarea(province: String, city: String, area: String) {
        // The request carries the token plus all three area levels; success closes the screen, and
        // an error is ignored, so the screen stays open.
        var map = HashMap<String, String>()
        map.put("token", SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
        map.put("province", province)
        map.put("city", city)
        map.put("area", area)

        Net.post(this, UrlUtils().getAPIHTTP() + "Api/User/editUserInfo", map, object : Net.Callback() {
            override fun onSuccess(response: Any?) {
                finish()
            }

            override fun onError(apiException: Throwable?) {

            }
        })
    }

    override fun processLogic() {

    }
}
