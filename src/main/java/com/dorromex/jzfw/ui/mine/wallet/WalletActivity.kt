/*
 * Shows the wallet screen: an account label passed in by intent, buttons to the charge and
 * cash-out screens, and a paged bill history. getbills posts the token and the current page to the
 * bill endpoint and appends any returned records to a ConsumeAdapter. Pull-to-refresh resets page
 * to 1, empties the adapter and fetches again. Reaching the bottom after a downward scroll
 * increments page and fetches the next page. Both paths share the page counter with the error
 * handler, which steps it back.
 */
package com.dorromex.jzfw.ui.mine.wallet

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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
import com.dorromex.jzfw.widget.ActionBar

/*
 *
 *我的钱包
 * */
class WalletActivity : BaseActivity<DemoContract.Present>(), DemoContract.View {
    /**
     * This is the 1-based page number sent with each bill request. Refresh resets it and loadMore
     * advances it.
     */
    var page=1
    var result:JSONArray?=null
    var handler:Handler?=null
    override fun getContext(): Context {
        return mContext!!
    }

    override fun indexGoods1(mutableList: MutableList<DemoBean>) {

    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_wallet
    }

    override fun onEmpty() {
    }

    override fun onError() {
    }

    var consumeAdapter: ConsumeAdapter? = null
    var manager: LinearLayoutManager? = null
    override fun getMPresenter(): DemoContract.Present {
        return DemoPresent().also { it.attachView(this) }
    }

    override fun processLogic() {

    }

    override fun initAll() {
        getbills()
        // The account extra is optional. Without it, the label keeps the layout's text.
        var stringExtra = intent.getStringExtra("account")
        if (stringExtra != null) {
            findViewById<TextView>(R.id.account).text=stringExtra
        }

        manager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        consumeAdapter = ConsumeAdapter(mContext!!)
        findViewById<RecyclerView>(R.id.accountList).setLayoutManager(manager)
        findViewById<RecyclerView>(R.id.accountList).setAdapter(consumeAdapter)

        findViewById<RecyclerView>(R.id.accountList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var isSlidingToLast = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 当不滚动时
                val manager = recyclerView.getLayoutManager() as LinearLayoutManager?
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisibleItem = manager!!.findLastCompletelyVisibleItemPosition()
                    val totalItemCount = manager.getItemCount()
                    // Both conditions are needed. With 20 rows loaded,
                    // findLastCompletelyVisibleItemPosition must return 19, and the most recent
                    // onScrolled must have had dy > 0. Stopping at the bottom after scrolling up
                    // therefore does not load another page.
                    if (lastVisibleItem == totalItemCount - 1 && isSlidingToLast) {
                        loadMore()
                        Log.d("--", "滑动到底部")
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // This records only the direction of the latest scroll step. Upward or zero
                // movement clears it.
                isSlidingToLast = dy > 0
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                page=1
                // Clearing before the request leaves the list empty until page 1 returns, and that
                // reply is then appended to the empty adapter.
                consumeAdapter!!.clear()
                getbills()
            }
        })
    }
    fun loadMore(){
        // The counter is advanced before the request so that getbills sends the new number.
        // onError undoes the increment if that page fails.
        page++
        getbills()
    }


    override fun setListener() {
        findViewById<Button>(R.id.charge).setOnClickListener {
            startActivity(Intent(context,ChargeActivity::class.java))
        }

        findViewById<Button>(R.id.cashout).setOnClickListener {
            startActivity(Intent(context,CashoutActivity::class.java))
        }
        findViewById<ActionBar>(R.id.actionbar).backClick(View.OnClickListener {
            finish()
        })
    }
    //获取账单
    private fun getbills() {
        var params: HashMap<String, String> = HashMap()
        params.put("token", SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
        // page is read here, when the request is built, so a later change does not alter a request
        // already sent.
        params.put("page",page.toString())
        Net.post(this,UrlUtils().getAPIHTTP()+"Api/Wallet/bill",params, object : Net.Callback() {

            override fun onSuccess(response: Any?) {
                var result=JSONArray.parseArray(response.toString())
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing=false
                // An empty page leaves the list and the empty view as they are, and page keeps its
                // current value.
                if (result.size>0){
                    findViewById<View>(R.id.nodata).visibility= View.INVISIBLE
                    consumeAdapter!!.addData(result as MutableList<JSONObject>)
                }
            }

            // A failed page stops the refresh spinner, undoes the load-more increment and is shown.
            override fun onError(apiException: Throwable?) {
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing=false
                if (page>1) page--
                ToastUtils.showShort(apiException?.message)
            }

        })
    }
}
