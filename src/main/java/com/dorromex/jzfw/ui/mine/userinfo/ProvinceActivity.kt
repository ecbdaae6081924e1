/*
 * Lets the user pick an address one region level at a time and saves it to the user profile. The
 * top level is loaded first. Each tapped row records its name in `addr` and requests the children
 * of its `id` from the same endpoint. When a request returns no children, up to three recorded
 * names are posted to `editUserInfo`, and the screen closes once that succeeds. `mutableList`
 * buffers the JSON rows of the level being loaded before they go to the adapter.
 */
package com.dorromex.jzfw.ui.mine.userinfo

import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity2
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils

class ProvinceActivity : BaseActivity2() {
    /**
     * Created in `initAll`.
     */
    var pccAdapter: PCCAdapter? = null
    /**
     * Names tapped so far, in order, with one name per level descended.
     */
    var addr: MutableList<String> = mutableListOf()
    /**
     * Holds the JSON rows of the most recently loaded level; it is cleared before each child level
     * is filled.
     */
    var mutableList: MutableList<String> = mutableListOf()


    override fun getLayoutRes(): Int {

        return R.layout.activity_province
    }

    override fun setListener() {
    }

    override fun initAll() {
        getprovinces()
        var layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        this.findViewById<RecyclerView>(R.id.plist).layoutManager = layoutManager
        pccAdapter = PCCAdapter(this)
        this.findViewById<RecyclerView>(R.id.plist).adapter = pccAdapter
        // Each tap records the name first, then loads the next level.
        pccAdapter!!.setPCCItemClickListener(object : PCCAdapter.OnItemClickListener {
            override fun itemclick(id: String, province: String, city: String, area: String, click: Boolean) {
                addr.add(province)
                getSubArea(id)
            }

        })
    }

    override fun processLogic() {
    }


    override

    fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result code of 0 (`Activity.RESULT_CANCELED`) closes this screen as well.
        if (resultCode == 0) {
            finish()
        }
    }

    //@@Api/Region/getDataByParentId token
    fun getprovinces() {
        val map = HashMap<String, String>()
        // The `!!` throws if no token is stored.
        map["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token")!!
        // No `parent_id` is sent, so this request returns the top level.
        Net.post(this, UrlUtils().getAPIHTTP() + "Api/Region/getDataByParentId", map, object : Net.Callback() {
            override fun onSuccess(t: Any?) {
                // Each array element is kept as its own JSON text, which the adapter parses per
                // row.
                var array = JSON.parseArray(t.toString())
                array.forEach {
                    mutableList.add(it.toString())
                }
                runOnUiThread { pccAdapter!!.addData(mutableList) }
            }

            override fun onError(apiException: Throwable?) {
            }

        })

    }

    //获取下一级地址
    fun getSubArea(id: String) {
        val map = HashMap<String, String>()
        map["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token")!!
        map["parent_id"] = id
        Net.post(this, UrlUtils().getAPIHTTP() + "Api/Region/getDataByParentId", map, object : Net.Callback() {
            override fun onSuccess(t: Any?) {
                Log.d("--",t.toString())
                var srs = JSON.parseArray(t.toString())
                // Both the buffer and the adapter are emptied, so the new level replaces the old
                // one instead of being appended to it.
                mutableList.clear()
                pccAdapter!!.clearData()
                srs.forEach {
                    Log.d("--",it.toString())
                    mutableList.add(it.toString())
                }
                pccAdapter!!.addData(mutableList)
                runOnUiThread {
                    // An empty child list means the tapped region has no lower level, so the path
                    // collected so far is saved.
                    if (srs.size == 0) {
                        addr.forEach { it ->
                            Log.d("--",it)
                        }
                        // With one name the city is sent as a single space. With two names, for
                        // example [A, B], the call is `editarea(A, B, "")`. Any other count sends
                        // nothing.
                        if(addr.size == 1){
                            editarea(addr.get(0), " ", "")
                        }
                        if(addr.size == 2){
                            editarea(addr.get(0),addr.get(1), "")
                        }
                        if(addr.size == 3){
                            editarea(addr.get(0),addr.get(1), addr.get(2))
                        }
                    }
                }
            }

            override fun onError(apiException: Throwable?) {
                // The tapped name is dropped again, so tapping the row once more retries it.
                addr.removeAt(addr.size - 1)
                ToastUtils.showShort(apiException?.message)
            }

        })
    }

    //修改
    fun editarea(province: String, city: String, area: String) {
        Log.d("--", "$province c:$city c:$area")
        val map = HashMap<String, String>()
        map["token"] = SharedPreferencesUtil.getSPInstance(this).getSP("token")!!
        // Each address level is sent in its own field alongside the token.
        map["province"] = province
        map["city"] = city
        map["area"] = area
        Net.post(this, UrlUtils().getAPIHTTP() + "Api/User/editUserInfo", map, object : Net.Callback() {
            override fun onSuccess(t: Any?) {
                // The screen only closes after a successful save; on error it stays open and shows
                // the message.
                this@ProvinceActivity.finish()
            }

            override fun onError(apiException: Throwable?) {
                ToastUtils.showShort(apiException?.message)
            }

        })
    }
}
