/*
 * Lets the user pick one bound payout account and hands it back to the calling screen. getAccounts
 * posts the stored token to the bindAccountList endpoint. When the reply holds any accounts, it
 * shows the submit button, hides the empty view and fills the list with a new AccountAdapter.
 * Tapping an account copies its type, name and account into this activity's fields, and submit
 * returns them as intent extras. The fetch runs again on each resume, so an account added on the
 * add-account screen appears after the user comes back.
 */
package com.dorromex.jzfw.ui.mine.wallet

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.demo.DemoBean
import com.dorromex.jzfw.ui.demo.DemoContract
import com.dorromex.jzfw.ui.demo.DemoPresent
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils

class SelectAccountActivity : BaseActivity<DemoContract.Present>(), DemoContract.View {
    /**
     * These hold the last account tapped in the list. All three start empty, which the submit
     * check treats as nothing chosen.
     */
    var atype=""
    var uname=""
    var uaccount=""
    override fun getContext(): Context {
        return mContext!!
    }

    override fun indexGoods1(mutableList: MutableList<DemoBean>) {

    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_select_account
    }

    override fun initAll() {
    }

    override fun onEmpty() {
    }

    override fun onError() {
    }

    override fun getMPresenter(): DemoContract.Present {
        return DemoPresent().also { it.attachView(this) }
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.addaccount).setOnClickListener {
            startActivity(Intent(context,AddPayAccountActivity::class.java))
        }
        findViewById<Button>(R.id.submit).setOnClickListener {
            // The choose-an-account toast shows only when both name and account are empty.
            // Otherwise the three values go back under the keys type, name and account.
            if (TextUtils.isEmpty(uname)&&TextUtils.isEmpty(uaccount)){
                ToastUtils.showShort("请选择提现账户")
            }else{
                val intent= Intent()
                intent.putExtra("type",atype)
                intent.putExtra("name",uname)
                intent.putExtra("account",uaccount)
                setResult(0,intent)
                finish()
            }

        }
    }

    override fun processLogic() {
        getAccounts()
    }

    override fun onResume() {
        super.onResume()
        getAccounts()
    }

    private fun getAccounts() {
        var params: HashMap<String, String> = HashMap()
        // A token must already be stored. If getSP returns null, the !! throws before any request
        // is sent.
        params.put("token", SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
        Net.post(this,UrlUtils().getAPIHTTP()+"Api/User/bindAccountList",params, object : Net.Callback() {

            override fun onSuccess(response: Any?) {
                val result=JSONArray.parseArray(response.toString())
                // An empty array changes nothing, so the submit button and the empty view keep the
                // state the layout or an earlier load left them in.
                if (result.size>0){
                    findViewById<Button>(R.id.submit).visibility=View.VISIBLE
                    findViewById<View>(R.id.nodata).visibility=View.INVISIBLE
                    val manager=LinearLayoutManager(this@SelectAccountActivity,LinearLayoutManager.VERTICAL,false)
                    findViewById<RecyclerView>(R.id.alist).layoutManager=manager
                    // The fastjson array is cast straight to a list of objects. Each load makes a
                    // new adapter, so the old click listener is dropped while the fields keep the
                    // last choice.
                    val ac = AccountAdapter(this@SelectAccountActivity,result as MutableList<JSONObject>, 0)
                    findViewById<RecyclerView>(R.id.alist).adapter=ac
                    ac.setAccountItemClickListener(object : AccountAdapter.OnItemClickListener {
                        override fun itemclick(type: String,name:String,account:String) {
                            atype=type
                            uname=name
                            uaccount=account
                        }
                    })
                }

            }
            override fun onError(apiException: Throwable?) {

            }

        })
    }
}
