/*
 * Shows one paged list of orders for the "type" taken from the arguments, loading it through the
 * presenter and getting the results back through the View callbacks. Pull-to-refresh and load-more
 * move p, and userOrderList either replaces or extends the list and records pShown. Item and
 * button taps open other screens with request code 1, or send check, cancel and delete requests.
 * An OK result, or a finished delete or cancel, refreshes this list and posts event 102, which
 * every registered instance (this one included) answers with a refresh.
 */
package com.dorromex.jzfw.ui.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.dorromex.jzfw.R
import com.dorromex.jzfw.base.BaseFragment
import com.dorromex.jzfw.net.Net
import com.dorromex.jzfw.net.UrlUtils
import com.dorromex.jzfw.ui.order.complain.ComplainActivity
import com.dorromex.jzfw.ui.order.confirm_money.ConfirmMoneyActivity
import com.dorromex.jzfw.ui.order.order_detail.OrderDetailActivity
import com.dorromex.jzfw.util.EventBusUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.fragment_order_child.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivityForResult

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * 订单的子页面
 */
class OrderChildFragment : BaseFragment<OrderContract.Present>(), OrderContract.View {
    /**
     * Created and bound to rv in initAll; it stays null until then, hence the safe calls.
     */
    var adapter: OrderAdapter? = null
    /**
     * Sent unchanged with every list request.
     */
    var type = 0// 参数
    /**
     * The page most recently requested; it starts at 1 and is reset to 1 by each refresh.
     */
    var p = 1
    // The last page the list shows (0 while it shows none); a failed request puts p back to it.
    var pShown = 0
    override fun getMPresenter(): OrderContract.Present {
        return OrderPresent().apply { attachView(this@OrderChildFragment) }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_order_child
    }

    override fun initAll() {
        // 参数初始化
        EventBusUtils.register(this)
        // A missing arguments Bundle or a missing "type" key both give 0.
        type = arguments?.getInt("type") ?: 0
        rv.setLayoutManager(LinearLayoutManager(mContext))
        adapter = OrderAdapter(ArrayList())
        // Binding to rv is what lets setEmptyView in userOrderList place layout_empty inside the
        // list.
        adapter?.bindToRecyclerView(rv)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    override fun setListener() {
        srl?.run {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page is advanced before the request; onEmpty, onError and an empty later
                    // page put it back so the same page is asked for again next time.
                    p++
                    mPresenter?.userOrderList(type, p)
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Refresh always restarts from the first page, and userOrderList then replaces
                    // the list rather than appending; if it fails, onError puts back the pages shown.
                    p = 1
                    mPresenter?.userOrderList(type, p)
                }
            })
        }
        adapter?.run {
            onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
                val item = this@OrderChildFragment.adapter?.getItem(position)
                // Request code 1 is the one onActivityResult reacts to, so an OK return from the
                // detail screen reloads the list.
                startActivityForResult<OrderDetailActivity>(1, "order_no" to item?.order_no)
            }
        }
        adapter?.run {
            onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
                val bean: OrderBean? = this@OrderChildFragment.adapter?.getItem(position)
                when (view.id) {
                    R.id.btn_check -> {
                        // Sends the check with an empty desc and image; on success the list
                        // reloads, and on failure this callback does nothing.
                        Net.post(this@OrderChildFragment.mContext, UrlUtils().checkService, mapOf(
                                "order_no" to bean?.order_no,
                                "task_id" to bean?.task_id,
                                "desc" to "",
                                "image" to ""
                        ), object : Net.Callback(this@OrderChildFragment.mContext, true) {
                            override fun onSuccess(t: Any?) {
                                srl?.autoRefresh()
                            }

                            override fun onError(apiException: Throwable?) {}
                        })

                    }
                    R.id.btn_order_start -> {
                        // mContext!! throws if the fragment has no context when the button is
                        // tapped.
                        AlertDialog.Builder(this@OrderChildFragment.mContext!!)
                                .setMessage("确定取消订单吗？")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定") { _, _ ->
                                    mPresenter?.cancelOrder(bean?.order_no ?: "")
                                }
                                .show()

                    }
                    R.id.btn_pay -> {
                        AlertDialog.Builder(this@OrderChildFragment.mContext!!)
                                .setMessage("确定删除订单吗？")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定") { _, _ ->
                                    mPresenter?.delOrder(bean?.order_no ?: "")
                                }
                                .show()
                    }
                    // Like the detail screen, ConfirmMoneyActivity and ComplainActivity use
                    // request code 1, so an OK return from them also triggers a refresh.
                    R.id.btn_apply_refund -> {
                        startActivityForResult<ConfirmMoneyActivity>(1, "order_no" to bean?.order_no)
                    }
                    R.id.btn_refund_finish -> {
                        startActivityForResult<ComplainActivity>(
                                1,
                                ("order_no" to bean?.order_no),
                                ("task_title" to bean?.f_tname + "-" + bean?.task_title),
                                ("task_content" to bean?.task_content)
                        )
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Besides reloading this list, posting 102 makes every other registered tab reload too.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            srl?.autoRefresh()
            EventBusUtils.post(EventBusUtils.EventMessage(102, ""))
        }
    }

    override fun processLogic() {
        // This is the first load: autoRefresh goes through onRefresh, which sets p to 1.
        srl?.autoRefresh()
    }

    override fun getContext(): Context {
        // Throws if mContext is null.
        return mContext!!
    }

    override fun onEmpty() {
        // Both finish calls are made because the view can't tell whether a refresh or a load-more
        // started the request.
        srl?.finishRefresh()
        srl?.finishLoadMore()
        p--
    }

    override fun onError() {
        srl?.finishRefresh()
        srl?.finishLoadMore()
        // For example, with pages 1–2 shown, a refresh sets p to 1; if it fails, p goes back to 2,
        // so the next load-more still asks for page 3.
        p = pShown
    }

    override fun delOrder() {
        // This instance also receives the 102 it posts, so onReceiveEvent refreshes it as well.
        EventBusUtils.post(EventBusUtils.EventMessage(102, ""))
        srl?.autoRefresh()
    }

    override fun cancelOrder() {
        EventBusUtils.post(EventBusUtils.EventMessage(102, ""))
        srl?.autoRefresh()
    }

    override fun userOrderList(mutableList: MutableList<OrderBean>?) {
        srl?.finishRefresh()
        srl?.finishLoadMore()
        // Page 1 always replaces the list; an empty or null first page clears it and shows
        // layout_empty.
        if (p == 1) {
            if (mutableList != null && mutableList.size != 0) {
                adapter?.setNewData(mutableList)
            } else {
                adapter?.setNewData(ArrayList())
                adapter?.setEmptyView(R.layout.layout_empty)
            }
        } else if (mutableList != null && mutableList.size != 0) {
            adapter?.addData(mutableList)
        } else {
            // For example, with two pages shown, load-more asks for page 3; if it comes back
            // empty, p goes back to 2.
            p--
        }
        // After an empty first page this records 1, not 0.
        pShown = p
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: EventBusUtils.EventMessage<*>) {
        // Any running refresh is finished before a new one starts.
        if (event.code == 102) {
            srl?.finishRefresh()
            srl?.autoRefresh()
        }
    }

    companion object {
        fun newInstance(args: Bundle?): OrderChildFragment {
            val fragment = OrderChildFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
