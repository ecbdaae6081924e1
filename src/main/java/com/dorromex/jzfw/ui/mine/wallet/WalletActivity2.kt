/*
 * Shows a wallet screen with a balance, a paged list of bill entries, and buttons to charge or
 * cash out. The pull-to-refresh layout drives paging: refresh asks the presenter for page 1,
 * load-more asks for the next page, and the presenter answers through bill or onError, both of
 * which stop the spinners. The listener and these callbacks share p, the page requested, and
 * pShown, the last page on screen. Cash out first fetches the user info and then routes by
 * user_type.
 */
package com.dorromex.jzfw.ui.mine.wallet

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseActivity
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.mine.identity.PersonalActivity
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil
import com.dorromex.jzfw.util.utilcode.ToastUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_wallet2.*
import org.jetbrains.anko.startActivityForResult

class WalletActivity2: BaseActivity<WalletContract.Present>(), WalletContract.View {
    var adapter: WalletAdapter? = null
    /**
     * Page most recently asked for. onLoadMore raises it before the request, so bill reads it to
     * tell a fresh first page from an appended one.
     */
    var p = 1
    // The last page the list shows (0 while it shows none); a failed request puts p back to it.
    var pShown = 0
    override fun onEmpty() {
    }

    override fun onError() {
        // A failed page stops both spinners and puts p back to the last page shown, so the next
        // load-more asks for the page after it again.
        srl?.finishRefresh()
        srl?.finishLoadMore()
        // For example, with pShown at 2, load-more sets p to 3; if that request fails, p returns
        // to 2.
        p = pShown
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_wallet2
    }

    override fun getMPresenter(): WalletContract.Present {
        val walletPresent= WalletPresent()
        walletPresent.attachView(this)
        return walletPresent
    }

    override fun initAll() {
        tv_title.text= "我的钱包"

        rv.layoutManager=LinearLayoutManager(mContext)
        adapter= WalletAdapter(ArrayList())
        adapter?.bindToRecyclerView(rv)

        // The balance starts from the launching Intent's "account" extra, or "0.00" when that
        // extra is absent.
        account.text=intent?.getStringExtra("account")?: "0.00"


    }

    override fun setListener() {
        iv_left.setOnClickListener { onBackPressed() }

        charge.setOnClickListener { startActivityForResult<ChargeActivity>(1) }

        cashout.setOnClickListener {
           // Cash out does not open directly; getuserinfo decides where to go from the current
           // user_type.
           getuserinfo()
        }

        srl?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to page 1 makes bill replace the list instead of appending to it.
                p = 1
                mPresenter?.bill(p)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                p++
                mPresenter?.bill(p)
            }

        })
    }

    override fun processLogic() {
        // This fires onRefresh, so the first page loads as soon as the screen starts.
        srl?.autoRefresh()
    }

    override fun getContext(): Context = mContext

    override fun bill(beans: MutableList<WalletBean>?) {
        srl?.finishRefresh()
        srl?.finishLoadMore()
        // Page 1 replaces the list; an empty or null first page clears it and shows layout_empty.
        if (p==1){
            if (beans == null || beans.isEmpty()) {
                adapter?.setNewData(ArrayList())
                adapter?.setEmptyView(R.layout.layout_empty)
            } else {
                adapter?.setNewData(beans)
            }
        } else {
            if (beans == null || beans.isEmpty()) {
                // An empty later page adds nothing, so p steps back and the next load-more asks
                // for the same page again; for example, an empty page 3 leaves p and pShown at 2.
                p--
            } else {
                adapter?.addData(beans)
            }
        }
        // This is recorded after any step back, so onError restores a page the list really shows.
        pShown = p
    }




    /**
     * 获取当前用户信息
     */
    private fun getuserinfo(){
        val map = HashMap<String, String>()
        map.put("token", SharedPreferencesUtil.getSPInstance(this).getSP("token")!!)
        Net.post(this, UrlUtils().getAPIHTTP() + "Api/User/getUserInfo", map, object : Net.Callback() {
            override fun onSuccess(result: Any?) {
                val obj = JSON.parseObject(result.toString())
                val user_type=obj.getString("user_type").toInt()
                val is_pay_pwd=obj.getString("is_pay_pwd").toInt()
                // The balance text is refreshed from the response before routing.
                account.text=obj.getString("money")
                obj.apply {
                    // A value of 2 opens cash-out, 1 shows a "verification in progress" toast, and
                    // 0 or 3 prompts verification and opens PersonalActivity; any other value does
                    // nothing.
                    when(user_type) {
                        2->{
                            startActivityForResult<CashoutActivity>(1)
                        }
                        1-> {
                            ToastUtils.showShort("实名认证中...")
                        }
                        0,3->{
                            ToastUtils.showShort("请实名认证")
                            startActivity(Intent(this@WalletActivity2,PersonalActivity::class.java))
                        }

                    }


                }

            }

            override fun onError(apiException: Throwable?) {
                // On failure only the message is shown; the balance and the screen stay as they
                // were.
                ToastUtils.showShort(apiException?.message)
            }
        })
    }



}
