/*
 * Fetches the current user's team members with the stored token and lists them through
 * TeamAdapter. The response must be a JSON array of objects. Each element is cast to JSONObject
 * and copied into a new list, and the adapter keeps that same list, so its deletions edit it
 * directly.
 */
package com.dorromex.jzfw.ui.mine.invite

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.widget.ActionBar

class TeamActivity : BaseActivity2() {
    override fun getLayoutRes(): Int {
        return R.layout.activity_team
    }

    override fun initAll() {
        val map = HashMap<String, String>()
        map["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token")!!
        Net.post(this, UrlUtils().getAPIHTTP() + "api/team/myTeam", map, object : Net.Callback() {
            override fun onError(apiException: Throwable?) {
            }

            override fun onSuccess(response: Any?) {
                Log.d("--", response.toString())

                val list = JSON.parseArray(response.toString())
                // With an empty array nothing changes, so the nodata view keeps its layout state
                // and no adapter is attached. Request errors are ignored in the same way.
                if (list.size > 0) {
                    findViewById<View>(R.id.nodata).setVisibility(View.INVISIBLE)
                    val data = ArrayList<JSONObject>()
                    for (i in list) {
                        Log.d("--", i.toString())
                        // Any element that is not a JSON object makes this cast throw.
                        data.add(i as JSONObject)
                    }

                    runOnUiThread(Runnable {
                        val service_manager = LinearLayoutManager(this@TeamActivity, LinearLayoutManager.VERTICAL, false)
                        findViewById<RecyclerView>(R.id.teamlist).setLayoutManager(service_manager)
                        // A new layout manager and adapter are created on each successful
                        // response, replacing any earlier ones.
                        val adapter = TeamAdapter(this@TeamActivity, data, 1)
                        findViewById<RecyclerView>(R.id.teamlist).setAdapter(adapter)
                    })
                }
            }
        })

        findViewById<ActionBar>(R.id.actionbar).backClick(View.OnClickListener {
            finish()
        })
    }

    override fun setListener() {
    }

    override fun processLogic() {
    }
}
