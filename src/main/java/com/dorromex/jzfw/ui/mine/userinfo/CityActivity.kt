/*
 * Reads the id extra and posts it as parent_id, with the stored token, to the region endpoint.
 * Each element of the returned JSON array is added to mutableList as a string. onActivityResult
 * closes this screen with result code 0 when a request-code-0 child returns. editarea posts the
 * province, city and area fields to the user-info endpoint and finishes on success.
 */
package com.dorromex.jzfw.ui.mine.userinfo

import android.content.Intent

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil

import android.util.Log

import java.util.HashMap

/**
 * 修改地区--》城市
 */
class CityActivity : BaseActivity2() {

    override fun getLayoutRes(): Int {
        return R.layout.activity_city
    }

    override fun setListener() {

    }

    override fun initAll() {

        var pname = intent.getStringExtra("pname")
        var id = intent.getStringExtra("id")

        var map = HashMap<String, String>()
        // The token is read with !!, so if no token is stored this throws before any request is
        // made.
        map.put("token", SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
        map.put("parent_id", id)
        Net.post(this, UrlUtils().getAPIHTTP()+"Api/Region/getDataByParentId", map,object :Net.Callback() {
            override fun onSuccess(response: Any?) {
                Log.d("--",response.toString())
                // Parses the response's string form as a JSON array and appends each element's
                // toString to mutableList, one entry per array element.
                for (obj in JSON.parseArray(response.toString())){
                    Log.d("--",obj.toString())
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
     * Although it is declared after initAll, this is a property initialised at construction, so it
     * already exists when the network callback appends to it.
     */
    var mutableList :MutableList<String> = mutableListOf()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a child started with request code 0 returns, this screen passes result 0 upward
        // with an empty Intent and closes, so a chain of selection screens unwinds together.
        if(requestCode==0){
            setResult(0, Intent())
            finish()
        }
    }

    /**
     * 请求修改地区
     */
    private fun editarea(province: String, city: String, area: String) {
        // All three parts of the area go into one request; the screen finishes only on success,
        // and a failure leaves it open with no message.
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
